/*
 * Robolectric tests of the signed-in dashboard, each starting from Screen.signedIn() with the
 * instances, regions and alarms of AwsStandIn. They read group and child views straight from the
 * expandable list's adapter and call DashboardFragment's refresh and search hooks directly. Toasts
 * and started activities are checked through Robolectric's shadows. Background fetches are awaited
 * with Screen.waitFor and a condition. The retry test instead runs main looper tasks one at a
 * time, which controls when each answer reaches the shared observer.
 */
package com.calvodex.ec2manager.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.Screen;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.modal.ExListHeader;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.FetchAlarmsUtil;
import com.calvodex.ec2manager.android.utils.FetchInstancesUtil;
import com.calvodex.ec2manager.android.utils.LoginUtil;
import com.calvodex.ec2manager.android.utils.StartStopInstance;
import com.calvodex.ec2manager.android.utils.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import standin.AwsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DashboardTest {

    @Test
    public void regionsAreSortedWithTheirCountsAlarmBadgesAndInstances() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        // Builds one string per group from the texts of its header view. The expected list orders
        // groups by their first count, highest first, with ties broken by name. Every group
        // showing zero comes last in name order and has one value fewer.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            rows.add(Screen.texts(list.getExpandableListAdapter().getGroupView(g, false, null, list)).toString());
        }
        assertEquals(Arrays.asList("[eu-west-1, 2, 1, 1]", "[us-east-1, 2, 1, 1]", "[ap-southeast-1, 1, 1, 0]",
                "[us-west-2, 1, 1, 0]", "[ap-northeast-1, 0, 0]", "[eu-central-1, 0, 0]", "[sa-east-1, 0, 0]",
                "[us-west-1, 0, 0]"), rows);

        // In the sorted order group 1 is us-east-1, and its second child is the stopped instance,
        // whose icon must be built from the stopped drawable.
        View stopped = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
        assertEquals("i-0e5a1b2c3d4e5f602", ((TextView) stopped.findViewById(R.id.lblListItem)).getText().toString());
        assertEquals(R.drawable.status_stopped_icon, shadowOf(stopped.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        // Group 7, us-west-1, has no instances, so its single child is a placeholder row carrying
        // the no-instances text.
        View empty = list.getExpandableListAdapter().getChildView(7, 0, false, null, list);
        assertEquals(main.getString(R.string.no_instances), ((TextView) empty.findViewById(R.id.lblListItem)).getText().toString());
        // Hands the placeholder back as the view to reuse for a real instance row, and checks that
        // the row built from it is enabled.
        assertTrue(list.getExpandableListAdapter().getChildView(1, 1, false, empty, list).isEnabled());
    }

    /**
     * The answers of a failed round that come in after a new round has started are not counted in
     * it: the new round reports its own full result and no error.
     */
    @Test
    public void aRetryAfterAFailedFetchCountsOnlyItsOwnAnswers() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        final String[] endpoints = main.getResources().getStringArray(R.array.ec2_endpoints);
        final String[] regions = main.getResources().getStringArray(R.array.ec2_regions);
        // Collects every value the shared observer notifies, in arrival order. The observer stays
        // registered for the rest of the test.
        final List<Object> codes = new ArrayList<Object>();
        EC2Delegate.getConfig().getObserver().addObserver(new Observer() {
            public void update(Observable observable, Object code) {
                codes.add(code);
            }
        });
        // Wrapping each fetch in a Runnable lets retryAfterAFailure run the same call first with
        // the refused key and then with the good one.
        Runnable instances = new Runnable() {
            public void run() {
                FetchInstancesUtil.fetchInstances(endpoints, regions);
            }
        };
        Runnable alarms = new Runnable() {
            public void run() {
                FetchAlarmsUtil.fetchAlarms(regions);
            }
        };
        // The test treats 5 as the success code of the instance fetch and 1 as that of the alarm
        // fetch. After each retry the shared lists must hold eight regions and six alarms.
        retryAfterAFailure(instances, codes, 5);
        assertEquals(8, EC2Delegate.getConfig().getObserver().getRegionList().size());
        retryAfterAFailure(alarms, codes, 1);
        assertEquals(6, EC2Delegate.getConfig().getObserver().getAlarmList().size());
    }

    /**
     * Runs a fetch with a key AWS refuses, lets all its answers arrive but hands only the first to
     * the app, then fetches again with the right key; only the code of success may follow.
     */
    private static void retryAfterAFailure(Runnable fetch, final List<Object> codes, final int success) throws Exception {
        // Clears codes so that values from an earlier round are not checked against this one.
        codes.clear();
        LoginUtil.INSTANCE.setAccessKey("AKIAREVOKED000000000");
        fetch.run();
        // Sleeping off the main thread gives the refused round's background requests time to
        // answer, so their results sit queued on the main looper when the retry begins.
        Thread.sleep(1500);
        long end = System.currentTimeMillis() + 30000;
        // Runs queued main-thread tasks one by one and stops as soon as a code is seen, which
        // leaves the refused round's other answers still queued. If no code arrives within 30 s,
        // the test fails.
        while (codes.isEmpty()) {
            assertTrue("no answer in 30 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Drops that first failure code, so only what is recorded from the retry onward is
        // checked.
        codes.clear();
        LoginUtil.INSTANCE.setAccessKey(AwsStandIn.credential("accessKeyId"));
        fetch.run();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return codes.contains(success);
            }
        });
        // The success code must be the first value recorded after the retry starts, and every
        // recorded value must be 1, 2 or 5. A leftover refused answer that arrived first, or
        // surfaced as any other code, fails here.
        assertEquals(Arrays.asList(success), codes.subList(0, 1));
        for (Object code : codes) assertTrue(codes.toString(), Arrays.asList(1, 2, 5).contains(code));
    }

    @Test
    public void pullToRefreshFetchesAgain() throws Exception {
        final NavigationBaseActivity main = Screen.signedIn();
        // Starts the stopped us-east-1 instance in AwsStandIn so that the refresh has a changed
        // running count to pick up.
        StartStopInstance.startInstance("i-0e5a1b2c3d4e5f602", "us-east-1");
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "running".equals(AwsStandIn.state("i-0e5a1b2c3d4e5f602"));
            }
        });
        // Clearing the flag lets the wait tell this refresh's finished alarm fetch apart from the
        // one done at sign-in.
        main.setInitAlarmFetched(false);
        ((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks the region name as well as the count, since the test relies on us-east-1
                // still sorting to index 1.
                ExListHeader usEast = (ExListHeader) list.getExpandableListAdapter().getGroup(1);
                return main.isInitAlarmFetched() && usEast.getRegion().equals("us-east-1") && usEast.getNumRunningInstances() == 2;
            }
        });
    }

    @Test
    public void aSearchFiltersByInstanceIdAndATapOpensTheFoundInstance() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
        ((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onQueryTextChange("F602");
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        // The group must be expanded for its first child to get a flat list position that can be
        // clicked.
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

        // The tap must start DetailsBaseActivity, with the instance passed as a serializable extra
        // under the key object.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsBaseActivity.class.getName(), details.getComponent().getClassName());
        InstanceDetails instance = (InstanceDetails) details.getSerializableExtra("object");
        assertEquals("i-0e5a1b2c3d4e5f602", instance.getInstanceId());
        assertEquals("us-east-1", instance.getRegionName());
    }

    @Test
    public void errorCodesShowTheirMessagesAndOfflineShowsTheNetworkOne() {
        Context app = RuntimeEnvironment.getApplication();
        UIUtil.INSTANCE.showToastError(app, 503);
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        UIUtil.INSTANCE.showToastError(app, 100);
        assertEquals(app.getString(R.string.unable_to_fetch), ShadowToast.getTextOfLatestToast());
        // With no active network, even a 401 shows the network message, so the connectivity check
        // takes precedence over the code.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UIUtil.INSTANCE.showToastError(app, 401);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFetchShowsTheErrorToast() throws Exception {
        // Signing in with the refused key makes the fetches fail. The text of the latest toast is
        // only checked once the toast count reaches exactly 16.
        Screen.signedIn("AKIAREVOKED000000000");
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() == 16;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.client_error), ShadowToast.getTextOfLatestToast());
    }
}
