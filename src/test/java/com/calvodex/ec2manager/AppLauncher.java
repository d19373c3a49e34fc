package com.calvodex.ec2manager;

import android.app.Activity;
import android.widget.EditText;

import com.calvodex.ec2manager.android.activities.LoginActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * Starts the app under Robolectric as a device would: LoginActivity, the launcher activity of the
 * manifest, in the EC2Delegate application. Prints what shows and saves target/login.png. Given
 * -Dlaunch.accessKey and -Dlaunch.secretKey it logs in with them and saves target/dashboard.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login, "login");
        String accessKey = System.getProperty("launch.accessKey");
        if (accessKey == null) return;
        ((EditText) login.findViewById(R.id.etAccessId)).setText(accessKey);
        ((EditText) login.findViewById(R.id.etSecretAccess)).setText(System.getProperty("launch.secretKey", ""));
        login.findViewById(R.id.bAuthSubmit).performClick();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.bAuthSubmit).isEnabled();
            }
        });
        final NavigationBaseActivity dashboard = Screen.startNext(login);
        Screen.waitForDashboard(dashboard);
        show(dashboard, "dashboard");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + Screen.texts(activity.getWindow().getDecorView()));
        System.out.println("Screen: " + Screen.savePng(activity, name));
    }
}
