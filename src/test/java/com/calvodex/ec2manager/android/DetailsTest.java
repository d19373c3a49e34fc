/*
 * Robolectric tests of the instance details screen, opened through Screen.details for an instance
 * and region held by AwsStandIn. They cover the fields the Metrics service fills and the five
 * metric tabs with their range buttons. They also cover the volume list and its details fragment,
 * the start, stop, reboot and terminate dialogs, and the report menu item. Finally they check how
 * leaving, returning and rotating treat both the screen and the service. Private state of
 * GraphView and Metrics is read by reflection through field, and menu builds the options menu by
 * hand so that items can be found by id or title.
 */
package com.calvodex.ec2manager.android;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.Screen;
import com.calvodex.ec2manager.android.Fragments.EBSDetailsFragment;
import com.calvodex.ec2manager.android.Fragments.SwipeMainFragment;
import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.Metrics;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AwsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DetailsTest {

    @Test
    public void theServiceFillsTheDetailsAndMoreOpensTheRest() throws Exception {
        // get() returns the activity Screen.details brought up, and the expected values are those
        // AwsStandIn holds for this eu-west-1 instance.
        DetailsBaseActivity details = Screen.details("i-0a9c3d4e5f6071804", "eu-west-1").get();
        assertEquals("i-0a9c3d4e5f6071804", text(details, R.id.tvInstanceId));
        assertEquals("running", text(details, R.id.tvStatus));
        assertEquals("eu-west-1a", text(details, R.id.tvZone));
        assertEquals("c4.large", text(details, R.id.tvInstanceType));
        assertEquals("batch-key", text(details, R.id.tvKeyName));
        assertEquals("52.16.8.4", text(details, R.id.tvIpAddress));
        assertEquals("2026-12-15  12:00:00", text(details, R.id.tvLaunchTime));
        assertEquals("aki-52a34525", text(details, R.id.tvKernelId));
        assertEquals("paravirtual", text(details, R.id.tvVirtualizationType));
        // The extra details start collapsed, and the more and less buttons toggle them.
        View more = details.findViewById(R.id.expandLayout1);
        assertEquals(View.GONE, more.getVisibility());
        details.findViewById(R.id.b_more_main_details).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        details.findViewById(R.id.b_less_main_details).performClick();
        // The collapse is only checked after a Screen.waitFor pass, while the expand is checked
        // directly after its click.
        Screen.waitFor(Screen.TRUE);
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void theFiveTabsDrawTheirSeriesAndTheRangeButtonsSwitchThem() throws Exception {
        DetailsBaseActivity details = Screen.details("i-0e5a1b2c3d4e5f601", "us-east-1").get();
        assertEquals(Arrays.asList("CPU UTILIZATION", "NETWORK IN", "NETWORK OUT", "DISK READ", "DISK WRITE"),
                Screen.texts(details.findViewById(R.id.indicator)));
        // The default range is two hours, 2 × 3600 × 1000 = 7,200,000 ms. Each of the five metric
        // pages must show a graph whose viewport has that size.
        assertEquals(5, graphs(details, 2 * 3600 * 1000d).size());
        // The indicator's first child holds one view per tab, so child 3 is DISK READ and clicking
        // it moves the pager to page 3.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) details.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) details.findViewById(R.id.pager)).getCurrentItem());

        // The week button sets the shared static interval to 2 and redraws every graph over 7 × 24
        // × 3600 × 1000 = 604,800,000 ms. The day button then redraws them over 86,400,000 ms.
        details.findViewById(R.id.bWeek).performClick();
        assertEquals(2, SwipeMainFragment.selectedInterval);
        assertEquals(5, graphs(details, 7 * 24 * 3600 * 1000d).size());
        details.findViewById(R.id.bDay).performClick();
        assertEquals(5, graphs(details, 24 * 3600 * 1000d).size());
        // The metrics progress bar must be hidden once the redraws are done.
        assertEquals(View.GONE, details.findViewById(R.id.progressBar_metrics).getVisibility());
    }

    @Test
    public void aVolumeTapOpensItsDetailsAndBackAndUpReturn() throws Exception {
        DetailsBaseActivity details = Screen.details("i-0e5a1b2c3d4e5f601", "us-east-1").get();
        ListView volumes = (ListView) details.findViewById(R.id.ebs_vol_list);
        // The us-east-1 instance has two volumes, and item 1 is the one whose details are checked
        // on each pass.
        assertEquals(2, volumes.getAdapter().getCount());
        // The first pass leaves the volume details with Back and the second with Up. The list is
        // looked up again each pass because leaving replaces the fragment in swipe_content_frame.
        for (int pass = 0; pass < 2; pass++) {
            volumes = (ListView) details.findViewById(R.id.ebs_vol_list);
            volumes.performItemClick(volumes.getAdapter().getView(1, null, volumes), 1, 1);
            Screen.waitFor(Screen.TRUE);
            assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.swipe_content_frame) instanceof EBSDetailsFragment);
            assertEquals(details.getString(R.string.ebs_details), details.getSupportActionBar().getTitle());
            // The details fragment's texts are compared in layout order, so adding or moving a
            // field in that layout changes this list.
            assertEquals(Arrays.asList("vol-0e5a000000000001b", "100 GiB", "2026-11-05  14:30:00", "in-use", "st1", "us-east-1a",
                    "-", "/dev/sdf", "2026-11-05  14:31:00", "i-0e5a1b2c3d4e5f601"),
                    Screen.texts(details.getSupportFragmentManager().findFragmentById(R.id.swipe_content_frame).getView()));
            if (pass == 0) details.onBackPressed();
            else details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
            Screen.waitFor(Screen.TRUE);
            // Both ways of leaving must put SwipeMainFragment back, with the instance id still
            // shown.
            assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.swipe_content_frame) instanceof SwipeMainFragment);
            assertEquals("i-0e5a1b2c3d4e5f601", text(details, R.id.tvInstanceId));
        }
    }

    @Test
    public void eachActionRunsAfterItsConfirmationAndCancelRunsNone() throws Exception {
        // The calls run in sequence and share AwsStandIn's instance state, because act opens and
        // destroys a new screen each time. Each call checks that the dialog shows the message for
        // its action, and then checks the state afterwards.
        assertEquals("stopped", act("i-0e5a1b2c3d4e5f601", "Start / Stop", R.string.dialog_message_stop, true));
        assertEquals("running", act("i-0e5a1b2c3d4e5f602", "Start / Stop", R.string.dialog_message_start, true));
        assertEquals("running", act("i-0e5a1b2c3d4e5f601", "Start / Stop", R.string.dialog_message_stop, false));
        assertEquals("running", act("i-0e5a1b2c3d4e5f601", "Reboot", R.string.dialog_message_reboot, true));
        // A reboot leaves the state running, so its effect is seen through the reboot counter
        // instead.
        assertEquals(1, AwsStandIn.reboots("i-0e5a1b2c3d4e5f601"));
        assertEquals("terminated", act("i-0e5a1b2c3d4e5f601", "Terminate", R.string.dialog_message_termiate, true));
    }

    /**
     * Robolectric has no native PDF backend (PdfDocument.startPage says "document is closed!"), so
     * this checks what runs up to it: the menu offers the report once data is in, the report reaches
     * the PDF, and the FileProvider serves the file it is written to.
     */
    @Test
    public void theReportIsOfferedAndGetsAsFarAsThePdf() throws Exception {
        DetailsBaseActivity details = Screen.details("i-0e5a1b2c3d4e5f601", "us-east-1").get();
        MenuItem report = menu(details).findItem(R.id.menu_generateReport);
        // Building the menu through create and then prepare must leave the report item visible on
        // this screen.
        assertTrue(report.isVisible());
        // Selecting the report must end in the PDF's IllegalStateException with exactly that
        // message. Reaching fail means the call completed instead.
        try {
            details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, report);
            fail("Robolectric wrote a PDF: check the file and the share intent instead");
        } catch (IllegalStateException e) {
            assertEquals("document is closed!", e.getMessage());
        }
        // The report file is files/pdfs/ec2Manager.pdf. The assertion pins both the provider's
        // authority and the pdfs path it maps that directory to.
        File file = new File(new File(details.getFilesDir(), "pdfs"), "ec2Manager.pdf");
        assertEquals("content://com.calvodex.ec2manager.fileprovider/pdfs/ec2Manager.pdf",
                FileProvider.getUriForFile(details, "com.calvodex.ec2manager.fileprovider", file).toString());
    }

    /**
     * Back finishes the screen; Up asks for NavigationBaseActivity, the manifest's parent, which
     * Robolectric does not carry out. Leaving stops the Metrics service.
     */
    @Test
    public void upAndBackLeaveTheScreenAndStopTheService() throws Exception {
        ActivityController<DetailsBaseActivity> screen = Screen.details("i-0e5a1b2c3d4e5f601", "us-east-1");
        // onMenuItemSelected must return true, meaning the screen handled Up itself.
        assertTrue(screen.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(NavigationBaseActivity.class.getName(), screen.get().getSupportParentActivityIntent().getComponent().getClassName());
        // Back only marks the activity as finishing. The lifecycle is then driven to destroy by
        // hand through the controller, and the shadow application records which service was
        // stopped.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Metrics.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The screen starts the service again when it comes back; the service is not restarted without
     * its intent, and a second start while a fetch runs leaves one fetch's lists.
     */
    @Test
    public void theServiceRunsAgainWhenTheScreenComesBack() throws Exception {
        ActivityController<DetailsBaseActivity> screen = Screen.details("i-0e5a1b2c3d4e5f601", "us-east-1");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stopping the screen on its own is enough to stop Metrics.
        screen.pause().stop();
        assertEquals(Metrics.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Starting and resuming the screen must start Metrics again, and its intent is reused to
        // build a service directly.
        screen.start().resume();
        Intent again = app.getNextStartedService();
        assertEquals(Metrics.class.getName(), again.getComponent().getClassName());

        // buildService with create() sets up the service without starting it, so onStartCommand
        // can be called by hand with chosen start ids.
        Metrics metrics = Robolectric.buildService(Metrics.class, again).create().get();
        // START_NOT_STICKY means that if the system kills the service, it does not recreate it
        // unless a start is still pending.
        assertEquals(Service.START_NOT_STICKY, metrics.onStartCommand(again, 0, 1));
        // A second start with id 2 arrives while the fetch from the first start may still be
        // running.
        metrics.onStartCommand(again, 0, 2);
        // The private task field is read after both starts, so it holds whatever task the latest
        // start left there, and the wait lasts until that task has finished.
        final AsyncTask<?, ?, ?> fetch = (AsyncTask<?, ?, ?>) field(Metrics.class, metrics, "metricsAsyncTask");
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fetch.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        // Four entries in each list show that the screen holds one fetch's points, not both
        // starts' points added together.
        assertEquals(4, screen.get().sendIntent().getcpuList().size());
        assertEquals(4, screen.get().sendIntent().getdiskwriteList().size());
    }

    /** A rotation rebuilds the screen on the instance's details, from volume details too. */
    @Test
    public void volumeDetailsComeThroughARotation() throws Exception {
        ActivityController<DetailsBaseActivity> screen = Screen.details("i-0e5a1b2c3d4e5f601", "us-east-1");
        ListView volumes = (ListView) screen.get().findViewById(R.id.ebs_vol_list);
        // Opens the details of volume 1 before the rotation.
        volumes.performItemClick(volumes.getAdapter().getView(1, null, volumes), 1, 1);
        Screen.waitFor(Screen.TRUE);
        // recreate() runs the configuration-change path, destroying the activity and building a
        // new one.
        screen.recreate();
        Screen.waitFor(Screen.TRUE);
        // After the rebuild, swipe_content_frame must hold the main swipe fragment rather than the
        // volume details shown before.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.swipe_content_frame) instanceof SwipeMainFragment);
    }

    /** The options menu as the action bar builds it. */
    private static Menu menu(DetailsBaseActivity details) {
        // Creating the panel menu adds the items, and preparing it afterwards, with no view, runs
        // the screen's per-state adjustments on those same items. Reversing the two calls would
        // prepare an empty menu.
        Menu menu = new MenuBuilder(details);
        details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        details.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Picks the instance menu item with this title, answers the dialog, and returns the instance's state then. */
    private static String act(final String instanceId, String title, int message, boolean confirm) throws Exception {
        // Each call opens its own screen for a us-east-1 instance and destroys it at the end, so
        // no two calls share a screen.
        ActivityController<DetailsBaseActivity> screen = Screen.details(instanceId, "us-east-1");
        DetailsBaseActivity details = screen.get();
        // State before the action, used to detect when a confirmed action has taken effect.
        final String before = AwsStandIn.state(instanceId);
        Menu menu = menu(details);
        // Every item whose title matches is selected. If none matches, no dialog is shown and the
        // lookup by tag below finds nothing.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        Screen.waitFor(Screen.TRUE);
        // The confirmation is a DialogFragment added under the tag dialog, and its AlertDialog is
        // read from it.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(details.getString(message), shadowOf(dialog).getMessage());
        // Confirming presses the positive button and cancelling presses the negative one.
        dialog.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Baseline for the reboot counter: a reboot only counts as done once the count rises above
        // this value.
        final int reboots = AwsStandIn.reboots(instanceId);
        if (confirm) {
            // A confirmed action counts as done when the state differs from before or the reboot
            // count has risen.
            Screen.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !before.equals(AwsStandIn.state(instanceId)) || AwsStandIn.reboots(instanceId) > reboots;
                }
            });
        } else {
            // After a cancel nothing should change. A request started anyway gets half a second
            // and a Screen.waitFor pass to land before the state is read.
            Thread.sleep(500);
            Screen.waitFor(Screen.TRUE);
        }
        // Tearing the screen down also stops its Metrics service before the next call opens
        // another screen.
        screen.pause().stop().destroy();
        return AwsStandIn.state(instanceId);
    }

    /** The graphs the metric pages show, each checked to span the given range and to hold a series. */
    private static List<GraphView> graphs(DetailsBaseActivity details, double range) throws Exception {
        List<GraphView> graphs = new ArrayList<GraphView>();
        for (Fragment page : details.getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, and SwipeMainFragment has no graph. Every
            // other fragment is taken to be a metric page whose graph1 layout holds the GraphView
            // as its first child.
            if (page == null || page instanceof SwipeMainFragment) continue;
            LinearLayout graph = (LinearLayout) page.getView().findViewById(R.id.graph1);
            GraphView shown = (GraphView) graph.getChildAt(0);
            // viewportSize must lie within 60,000 ms, one minute, of the expected range.
            assertEquals(range, (Double) field(GraphView.class, shown, "viewportSize"), 60000);
            assertTrue(((List<?>) field(GraphView.class, shown, "series")).size() == 1);
            graphs.add(shown);
        }
        return graphs;
    }

    private static Object field(Class<?> type, Object object, String name) throws Exception {
        // getDeclaredField only finds fields declared on type itself, not inherited ones, and
        // setAccessible lets a private field be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static String text(DetailsBaseActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
