package com.calvodex.ec2manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.ec2manager.android.activities.DetailsBaseActivity;
import com.calvodex.ec2manager.android.activities.LoginActivity;
import com.calvodex.ec2manager.android.activities.Metrics;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.modal.InstanceDetails;
import com.calvodex.ec2manager.android.utils.LoginUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.AwsStandIn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the launcher do to an app running under Robolectric. */
public final class Screen {

    private Screen() {
    }

    /**
     * Runs the main looper, where AsyncTask results and broadcasts arrive, until the condition holds;
     * its clock moves on too, so animations and delayed posts run.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app with the stand-in's key pair stored, as a returning user, and waits for the dashboard. */
    public static NavigationBaseActivity signedIn() throws Exception {
        return signedIn(AwsStandIn.credential("accessKeyId"));
    }

    /** The same with another access key id; the dashboard's fetches are left running. */
    public static NavigationBaseActivity signedIn(String accessKey) throws Exception {
        AwsStandIn.reset();
        LoginUtil.INSTANCE.setAccessKey(accessKey);
        LoginUtil.INSTANCE.setSecretKey(AwsStandIn.credential("secretAccessKey"));
        NavigationBaseActivity main = startNext(Robolectric.buildActivity(LoginActivity.class).setup().get());
        if (accessKey.equals(AwsStandIn.credential("accessKeyId"))) waitForDashboard(main);
        return main;
    }

    /** Taps a row of the navigation drawer. */
    public static <T extends Fragment> T openDrawerRow(NavigationBaseActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        waitFor(TRUE);
        @SuppressWarnings("unchecked")
        T shown = (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown;
    }

    public static final Callable<Boolean> TRUE = new Callable<Boolean>() {
        public Boolean call() {
            return true;
        }
    };

    /**
     * Opens an instance's details as the lists do, runs the Metrics service the screen starts, and
     * waits until all four ranges have arrived.
     */
    public static ActivityController<DetailsBaseActivity> details(String instanceId, String region) throws Exception {
        AwsStandIn.reset();
        LoginUtil.INSTANCE.setAccessKey(AwsStandIn.credential("accessKeyId"));
        LoginUtil.INSTANCE.setSecretKey(AwsStandIn.credential("secretAccessKey"));
        InstanceDetails instance = new InstanceDetails(instanceId);
        instance.setRegionName(region);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailsBaseActivity.class).putExtra("object", instance);
        ActivityController<DetailsBaseActivity> controller = Robolectric.buildActivity(DetailsBaseActivity.class, open).setup();
        final DetailsBaseActivity details = controller.get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Metrics.class, service).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.sendIntent().getdiskwriteList() != null && details.sendIntent().getdiskwriteList().size() == 4
                        && details.findViewById(R.id.progressBar_metrics).getVisibility() == View.GONE;
            }
        });
        return controller;
    }

    /** Waits until the dashboard has the instances and alarms of all regions. */
    public static void waitForDashboard(final NavigationBaseActivity main) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isInitDataFetched() && main.isInitAlarmFetched();
            }
        });
    }

    /** Starts the activity the given one asked for, as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of the visible text views, buttons and fields under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Draws the activity's window into a PNG file, as it shows once its view animations are over:
     * Robolectric draws no frames of its own to run them.
     */
    public static File savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
