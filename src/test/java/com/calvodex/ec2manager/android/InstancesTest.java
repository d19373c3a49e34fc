/*
 * Robolectric tests of the per-region instance list and the favorites list. A test opens drawer
 * row 1, picks a region from the action bar's list with selectRegion, and reads rows that row
 * builds fresh from the adapter. A view returned for one row is then passed back for another, to
 * check that a reused row is rebound completely. Favorites go through FavoriteFileutil, the
 * favoriteInstances.txt file in the files directory, and the favorite set the shared observer
 * holds. Terminating the stopped us-east-1 instance and refreshing gives a row whose state and
 * alarm count differ from the running one's.
 */
package com.calvodex.ec2manager.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.Screen;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.Fragments.FavoritesFragment;
import com.calvodex.ec2manager.android.Fragments.InstancesFragment;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.modal.ExListItem;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FavoriteFileutil;
import com.calvodex.ec2manager.android.utils.StartStopInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.AwsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class InstancesTest {

    @Test
    public void theRegionListShowsThatRegionsInstancesAndATapOpensDetails() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        // Row 1 shows InstancesFragment, and position 1 in the dashboard's region order is
        // us-east-1.
        Screen.openDrawerRow(main, 1);
        final ListView list = selectRegion(main, 1);
        // The running instance's row carries a third text, 1, which the stopped instance's row
        // lacks.
        assertEquals(Arrays.asList("i-0e5a1b2c3d4e5f601", "web-key", "1"), Screen.texts(row(list, 0)));
        assertEquals(Arrays.asList("i-0e5a1b2c3d4e5f602", "db-key"), Screen.texts(row(list, 1)));
        assertEquals(R.drawable.status_running_icon,
                shadowOf(row(list, 0).findViewById(R.id.instance_status_icon).getBackground()).getCreatedFromResId());

        // Tapping a row opens details for exactly that instance and its region.
        list.performItemClick(row(list, 1), 1, 1);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InstanceDetails instance = (InstanceDetails) details.getSerializableExtra("object");
        assertEquals("i-0e5a1b2c3d4e5f602", instance.getInstanceId());
        assertEquals("us-east-1", instance.getRegionName());

        // Terminated and refreshed, it is bound onto the running instance's row as the list
        // recycles rows, and shows its own state and no alarm count there.
        terminateTheStoppedInstance();
        // Cleared so that the wait below sees this refresh's own alarm fetch finish.
        main.setInitAlarmFetched(false);
        ((InstancesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The refresh counts as applied once alarms are fetched again and item 1's icon
                // value has become 48.
                return main.isInitAlarmFetched() && ((ExListItem) list.getAdapter().getItem(1)).getIcon() == 48;
            }
        });
        // Row 0's view, bound to the running instance with its alarm count and running icon, is
        // handed back for row 1.
        View recycled = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals(Arrays.asList("i-0e5a1b2c3d4e5f602", "db-key"), Screen.texts(recycled));
        assertEquals(R.drawable.status_intermediate_icon,
                shadowOf(recycled.findViewById(R.id.instance_status_icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aStarredInstanceIsSavedListedUnderFavoritesAndRemovedThere() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        Screen.openDrawerRow(main, 1);
        // Position 2 in the dashboard's order is ap-southeast-1, and its first row's star button
        // adds that instance to favorites.
        ListView list = selectRegion(main, 2);
        row(list, 0).findViewById(R.id.instances_right).performClick();
        File saved = new File(main.getFilesDir(), "favoriteInstances.txt");
        // The file holds each saved id followed by a comma.
        assertEquals("i-0b1d4e5f607182906,", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // Empties the in-memory set so that only readFromFile can refill it. The trailing comma
        // must not produce an empty entry.
        EC2Delegate.getConfig().getObserver().setFavoriteInstances(Collections.<String>emptySet());
        new FavoriteFileutil(main).readFromFile();
        assertEquals(Collections.singleton("i-0b1d4e5f607182906"), EC2Delegate.getConfig().getObserver().getFavoriteInstances());

        FavoritesFragment favorites = Screen.openDrawerRow(main, 2);
        ListView favs = (ListView) favorites.getView().findViewById(R.id.favs_list_view);
        // A favorite's row shows the id followed by its region.
        assertEquals(Arrays.asList("i-0b1d4e5f607182906", "ap-southeast-1"), Screen.texts(row(favs, 0)));
        favs.performItemClick(row(favs, 0), 0, 0);
        InstanceDetails instance = (InstanceDetails) shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getSerializableExtra("object");
        assertEquals("i-0b1d4e5f607182906", instance.getInstanceId());

        // The remove button drops the favorite from the list and rewrites the file to empty, and
        // the empty view must then be shown.
        row(favs, 0).findViewById(R.id.favs_right).performClick();
        assertEquals(0, favs.getAdapter().getCount());
        assertEquals("", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(favorites.getView().findViewById(R.id.emptyView).isShown());
    }

    /** A favorite's row that the list hands back for another favorite shows that one's state and alarms. */
    @Test
    public void aReusedFavoriteRowShowsItsOwnStateAndAlarms() throws Exception {
        final NavigationBaseActivity main = Screen.signedIn();
        // Two us-east-1 favorites: 601 stays running while 602 is terminated below.
        new FavoriteFileutil(main).appendToFile("i-0e5a1b2c3d4e5f601");
        new FavoriteFileutil(main).appendToFile("i-0e5a1b2c3d4e5f602");
        terminateTheStoppedInstance();
        // Both init flags are cleared before the refresh, so that both the instances and the
        // alarms are loaded again after the termination.
        main.setInitDataFetched(false);
        main.setInitAlarmFetched(false);
        ((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        Screen.waitForDashboard(main);
        FavoritesFragment favorites = Screen.openDrawerRow(main, 2);
        ListView favs = (ListView) favorites.getView().findViewById(R.id.favs_list_view);
        // The test does not fix the order of the favorites, so the running instance's index is
        // found from item 0's name.
        int running = ((ExListItem) favs.getAdapter().getItem(0)).getInstanceName().endsWith("601") ? 0 : 1;
        assertEquals(Arrays.asList("i-0e5a1b2c3d4e5f601", "us-east-1", "1"), Screen.texts(row(favs, running)));
        // The running row, which shows an alarm count, is reused for the terminated favorite. That
        // favorite must show only its id and region, with the intermediate icon.
        View recycled = favs.getAdapter().getView(1 - running, row(favs, running), favs);
        assertEquals(Arrays.asList("i-0e5a1b2c3d4e5f602", "us-east-1"), Screen.texts(recycled));
        assertEquals(R.drawable.status_intermediate_icon,
                shadowOf(recycled.findViewById(R.id.instance_status_icon).getBackground()).getCreatedFromResId());
    }

    /** Terminates the stopped us-east-1 instance as the details screen does, and waits until AWS has. */
    private static void terminateTheStoppedInstance() {
        // Issues the termination through StartStopInstance and then polls AwsStandIn until the
        // instance reads terminated.
        StartStopInstance.terminateInstance("i-0e5a1b2c3d4e5f602", "us-east-1");
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AwsStandIn.state("i-0e5a1b2c3d4e5f602").equals("terminated");
            }
        });
    }

    /** Picks a region, by its place in the dashboard's order, from the action bar's list. */
    private static ListView selectRegion(final NavigationBaseActivity main, final int position) {
        // Instances load after the selection, so the wait needs both the selected index and a
        // non-empty adapter before the list is returned.
        main.getSupportActionBar().setSelectedNavigationItem(position);
        final InstancesFragment instances = (InstancesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final ListView list = (ListView) instances.getView().findViewById(R.id.list_instances);
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportActionBar().getSelectedNavigationIndex() == position && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    private static View row(ListView list, int position) {
        // Passing no view to reuse makes the adapter build a new row on each call, independent of
        // what the list has on screen.
        return list.getAdapter().getView(position, null, list);
    }
}
