/*
 * Drives LoginActivity under Robolectric through its credential form: empty fields, no network, a
 * key pair AwsStandIn accepts, one it rejects, leaving during the check, and keys already stored
 * at start. Each test fills the form fields by view id and clicks submit. The private submit
 * helper then blocks until that button is enabled again, which these tests read as the end of the
 * key check. Outcomes are read from the latest Robolectric toast, the next started activity, the
 * dashboard fragment and the values EC2Delegate's config gives back. Valid keys come from
 * AwsStandIn.credential, so they always match the credentials record of its data file.
 */
package com.calvodex.ec2manager.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.Screen;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.activities.LoginActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.AwsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void emptyAccessKeyKeepsTheFormAndFocusesIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText accessKey = (EditText) activity.findViewById(R.id.etAccessId);
        ((EditText) activity.findViewById(R.id.etSecretAccess)).setText("secret");
        // Only the secret was filled, so this click meets an empty access key; the form must move
        // focus to that field and start no other activity.
        activity.findViewById(R.id.bAuthSubmit).performClick();
        assertTrue(accessKey.hasFocus());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineTheFormSaysSoAndSendsNothing() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes Robolectric's ConnectivityManager report no
        // connection, and it is done before the activity is built.
        shadowOf(network).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccessId)).setText(AwsStandIn.credential("accessKeyId"));
        ((EditText) login.findViewById(R.id.etSecretAccess)).setText(AwsStandIn.credential("secretAccessKey"));
        login.findViewById(R.id.bAuthSubmit).performClick();
        assertEquals(login.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // The button staying enabled shows that the offline path leaves the form ready for another
        // try.
        assertTrue(login.findViewById(R.id.bAuthSubmit).isEnabled());
    }

    @Test
    public void theStandInKeyPairIsStoredEncryptedAndOpensTheDashboard() throws Exception {
        // submit returns only once the check has ended, so whatever the login started is already
        // recorded for Screen.startNext.
        LoginActivity login = submit(AwsStandIn.credential("accessKeyId"), AwsStandIn.credential("secretAccessKey"));
        NavigationBaseActivity main = Screen.startNext(login);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        Screen.waitForDashboard(main);

        // Dumps every entry of ec2_prefs as one string; neither the plain name access_key nor the
        // access key value may appear in it, yet readEncryptedValue must give both keys back, so
        // names and values are both stored transformed.
        String stored = main.getSharedPreferences("ec2_prefs", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("access_key"));
        assertFalse(stored.contains(AwsStandIn.credential("accessKeyId")));
        assertEquals(AwsStandIn.credential("accessKeyId"), EC2Delegate.getConfig().readEncryptedValue("access_key", ""));
        assertEquals(AwsStandIn.credential("secretAccessKey"), EC2Delegate.getConfig().readEncryptedValue("secret_key", ""));
    }

    @Test
    public void anUnknownKeyShowsInvalidCredentialsAndKeepsTheForm() throws Exception {
        // This id differs from the data file's credentials record, so AwsStandIn answers 401
        // AuthFailure, which the form must report as invalid_credentials.
        LoginActivity login = submit("AKIAUNKNOWN000000000", "some-secret");
        assertEquals(login.getString(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The empty default is returned when nothing is stored, so an empty result shows the
        // rejected key was never saved.
        assertEquals("", EC2Delegate.getConfig().readEncryptedValue("access_key", ""));
    }

    @Test
    public void leavingWhileTheKeyIsCheckedDropsTheAnswer() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.etAccessId)).setText("AKIAUNKNOWN000000000");
        ((EditText) login.findViewById(R.id.etSecretAccess)).setText("some-secret");
        final View submit = login.findViewById(R.id.bAuthSubmit);
        submit.performClick();
        // The activity is torn down while the check is still running; the held button view is then
        // polled until it is enabled, marking the end of the check, and the late answer must
        // produce no toast at all.
        screen.pause().stop().destroy();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return submit.isEnabled();
            }
        });
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withKeysStoredTheNextStartSkipsTheForm() throws Exception {
        // Writes the pair through the config, nulls the access key LoginUtil holds and reruns the
        // config's onCreate, so the next start has to come from the stored values rather than from
        // state left in memory.
        EC2Delegate.getConfig().writeSharedPreferences("access_key", AwsStandIn.credential("accessKeyId"));
        EC2Delegate.getConfig().writeSharedPreferences("secret_key", AwsStandIn.credential("secretAccessKey"));
        LoginUtil.INSTANCE.setAccessKey(null);
        EC2Delegate.getConfig().onCreate();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null etAccessId shows the form layout was never shown; the stored keys must lead
        // straight on to the dashboard.
        assertNull(login.findViewById(R.id.etAccessId));
        Screen.waitForDashboard(Screen.<NavigationBaseActivity>startNext(login));
    }

    /**
     * Fills both fields on a fresh LoginActivity, clicks submit and blocks until submit is enabled
     * again, so callers can assert on toasts, prefs and the next activity.
     */
    private static LoginActivity submit(String accessKey, String secretKey) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccessId)).setText(accessKey);
        ((EditText) login.findViewById(R.id.etSecretAccess)).setText(secretKey);
        login.findViewById(R.id.bAuthSubmit).performClick();
        Screen.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.bAuthSubmit).isEnabled();
            }
        });
        return login;
    }
}
