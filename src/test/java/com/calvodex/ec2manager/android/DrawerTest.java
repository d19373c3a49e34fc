/*
 * Robolectric tests of the navigation drawer and the Account screen in a signed-in session.
 * Screen.openDrawerRow opens a row by its index and returns the fragment it shows, so each check
 * can reach that screen's views and the action bar title. Started activities are read back from
 * the shadow application, which is how the rate, share and logout paths are checked.
 */
package com.calvodex.ec2manager.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.Screen;
import com.calvodex.ec2manager.android.Fragments.AboutFragment;
import com.calvodex.ec2manager.android.Fragments.Account;
import com.calvodex.ec2manager.android.Fragments.DashboardFragment;
import com.calvodex.ec2manager.android.Fragments.FavoritesFragment;
import com.calvodex.ec2manager.android.Fragments.ShareFragment;
import com.calvodex.ec2manager.android.activities.LoginActivity;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.AwsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DrawerTest {

    /**
     * The store page that the rate row must open and that the share text must end with. Both
     * checks compare against it exactly.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.calvodex.ec2manager";

    @Test
    public void eachRowOpensItsScreenWithItsTitle() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        // Rows 1 and 3 are opened only to leave their screens behind before the other rows are
        // checked.
        Screen.openDrawerRow(main, 1);
        Screen.openDrawerRow(main, 3);
        assertTrue(Screen.openDrawerRow(main, 2) instanceof FavoritesFragment);
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        assertTrue(Screen.openDrawerRow(main, 0) instanceof DashboardFragment);
        assertEquals("Dashboard", main.getSupportActionBar().getTitle());
        // The screens left behind no longer listen for fetch results, only the one shown does.
        assertEquals(1, EC2Delegate.getConfig().getObserver().countObservers());

        // A row's view that the list hands back for another row shows that row.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Row 0's view is passed as the view to reuse for row 7. Only the single text About may
        // remain, so nothing bound for row 0 survives.
        View reused = drawer.getAdapter().getView(7, drawer.getAdapter().getView(0, null, drawer), drawer);
        assertEquals(Arrays.asList("About"), Screen.texts(reused));

        // Row 7 is About, and its screen must show one text holding the app name and version on
        // two lines.
        AboutFragment about = Screen.openDrawerRow(main, 7);
        assertEquals("About", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("EC2 Manager\nVersion 1.0"), Screen.texts(about.getView()));

        // Row 6 does not open a screen here. It starts a view intent aimed at the store page.
        Screen.openDrawerRow(main, 6);
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        // Row 8 is titled More. Its share button starts a chooser whose wrapped EXTRA_INTENT is
        // the send intent checked below.
        ShareFragment more = Screen.openDrawerRow(main, 8);
        assertEquals("More", main.getSupportActionBar().getTitle());
        more.getView().findViewById(R.id.bShare).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
    }

    @Test
    public void accountShowsTheKeyIdAndLogsOutAfterConfirming() throws Exception {
        NavigationBaseActivity main = Screen.signedIn();
        // Writes the key id into preferences so that the Account screen has a key to show.
        EC2Delegate.getConfig().writeSharedPreferences("access_key", AwsStandIn.credential("accessKeyId"));
        Account account = Screen.openDrawerRow(main, 5);
        assertEquals("Account", main.getSupportActionBar().getTitle());
        assertTrue(Screen.texts(account.getView()).get(0).endsWith(AwsStandIn.credential("accessKeyId")));

        // Logout asks for confirmation through a DialogFragment tagged dialog before anything is
        // cleared.
        account.getView().findViewById(R.id.bLogout).performClick();
        Screen.waitFor(Screen.TRUE);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(main.getString(R.string.dialog_logout_warning), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(Screen.TRUE);

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly new task plus clear task, so the login screen replaces the
        // signed-in task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // After logout the key is an empty string both in LoginUtil and in encrypted storage,
        // where reading returns the empty value rather than the default unset.
        assertEquals("", LoginUtil.INSTANCE.getAccessKey());
        assertEquals("", EC2Delegate.getConfig().readEncryptedValue("access_key", "unset"));

        // Resets the key and runs the config's onCreate again, then checks that a LoginActivity
        // built from the logout intent shows its access id field.
        LoginUtil.INSTANCE.setAccessKey(null);
        EC2Delegate.getConfig().onCreate();
        assertNotNull(Robolectric.buildActivity(LoginActivity.class, login).setup().get().findViewById(R.id.etAccessId));
    }
}
