package com.calvodex.ec2manager.android;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.Screen;
import com.calvodex.ec2manager.android.Fragments.AlarmDetailsFragment;
import com.calvodex.ec2manager.android.Fragments.AlarmFragment;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.modal.CloudWatchAlarmItem;
import com.jjoe64.graphview.LineGraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AlarmsTest {

    @Test
    public void alarmsOfAllRegionsNewestFirstFilteredByStateAndName() throws Exception {
        final NavigationBaseActivity main = Screen.signedIn();
        // Row 3 of the drawer opens AlarmFragment; the cast inside openDrawerRow fails if another
        // screen is shown.
        AlarmFragment alarms = Screen.openDrawerRow(main, 3);
        final ListView list = (ListView) alarms.getView().findViewById(R.id.list_alarms);
        assertEquals(Arrays.asList("batch-disk-write", "api-network-out", "web-high-cpu", "db-network-in", "api-cpu", "cache-cpu-low"), names(list));

        // Picks the state filter at navigation index 2, which keeps two of the six.
        main.getSupportActionBar().setSelectedNavigationItem(2);
        waitForNames(list, "batch-disk-write", "web-high-cpu");
        // Upper-case WEB still matching web-high-cpu shows that the name filter ignores case.
        alarms.onQueryTextChange("WEB");
        waitForNames(list, "web-high-cpu");
        // Clearing the text brings back the state-filtered list, not all six, so the state choice
        // outlives the text filter.
        alarms.onQueryTextChange("");
        waitForNames(list, "batch-disk-write", "web-high-cpu");

        // Without resetting the flag, the wait below would pass at once, before the refresh fetch
        // completes.
        main.setInitAlarmFetched(false);
        alarms.onRefresh();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isInitAlarmFetched();
            }
        });
        // After the refetch the state filter still applies.
        waitForNames(list, "batch-disk-write", "web-high-cpu");
    }

    @Test
    public void alarmDetailsShowTheFieldsAndAGraphForAnAlarmOutsideUsEast1() throws Exception {
        final NavigationBaseActivity main = Screen.signedIn();
        AlarmFragment alarms = Screen.openDrawerRow(main, 3);
        ListView list = (ListView) alarms.getView().findViewById(R.id.list_alarms);
        // Row 0 comes from eu-west-1, so the details fetch must go to that region rather than
        // us-east-1.
        assertEquals("eu-west-1", ((CloudWatchAlarmItem) list.getAdapter().getItem(0)).getRegion());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screen.waitFor(Screen.TRUE);
        Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(details instanceof AlarmDetailsFragment);
        assertEquals(main.getString(R.string.alarm_details), main.getSupportActionBar().getTitle());
        final View view = details.getView();
        // The progress bar goes away when the details fetch ends, and the texts and graph are
        // checked only after that.
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.findViewById(R.id.progressBar_alarm_details).getVisibility() == View.GONE;
            }
        });
        List<String> texts = Screen.texts(view);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("batch-disk-write", "ALARM", "DiskWriteBytes",
                "300 seconds", "Average", "2000000.0 Bytes", "Bytes")));
        LinearLayout graph = (LinearLayout) view.findViewById(R.id.graph1);
        assertEquals(1, graph.getChildCount());
        assertTrue(graph.getChildAt(0) instanceof LineGraphView);

        main.onBackPressed();
        Screen.waitFor(Screen.TRUE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AlarmFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // An alarm on the Sum statistic graphs its datapoints too.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Screen.waitFor(Screen.TRUE);
        final View sum = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sum.findViewById(R.id.progressBar_alarm_details).getVisibility() == View.GONE;
            }
        });
        assertTrue(Screen.texts(sum).containsAll(Arrays.asList("api-network-out", "Sum")));
        assertTrue(((LinearLayout) sum.findViewById(R.id.graph1)).getChildAt(0) instanceof LineGraphView);
        // The action bar's up navigation takes the same way back to the list as the back key.
        main.onSupportNavigateUp();
        Screen.waitFor(Screen.TRUE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AlarmFragment);
    }

    /** A rotation rebuilds the screen on the dashboard, wherever it was, and crashes none of them. */
    @Test
    public void theAlarmScreensAndTheDashboardComeThroughARotation() throws Exception {
        Screen.signedIn();
        // A second activity, built directly with the keys signedIn stored, gives a controller that
        // can recreate it.
        ActivityController<NavigationBaseActivity> screen = Robolectric.buildActivity(NavigationBaseActivity.class).setup();
        Screen.waitForDashboard(screen.get());
        // recreate runs the rotation lifecycle: the activity is destroyed and rebuilt from its
        // saved state.
        screen.recreate();
        Screen.waitFor(Screen.TRUE);
        AlarmFragment alarms = Screen.openDrawerRow(screen.get(), 3);
        screen.recreate();
        Screen.waitFor(Screen.TRUE);
        // The fragment from before the rotation belongs to the old activity, so the list is opened
        // again on the new one.
        alarms = Screen.openDrawerRow(screen.get(), 3);
        ListView list = (ListView) alarms.getView().findViewById(R.id.list_alarms);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screen.waitFor(Screen.TRUE);
        // Rotating from the alarm details must land on the dashboard as well, with its data
        // fetched again.
        screen.recreate();
        Screen.waitForDashboard(screen.get());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }

    /**
     * Builds each row through the adapter, so every alarm counts, not just the rows on screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_alarm_name)).getText().toString());
        }
        return names;
    }

    /**
     * Polls until the names match exactly, order included, since the list only changes once the
     * main looper runs.
     */
    private static void waitForNames(final ListView list, final String... expected) {
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).equals(Arrays.asList(expected));
            }
        });
    }
}
