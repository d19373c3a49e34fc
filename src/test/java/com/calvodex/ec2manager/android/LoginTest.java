package com.calvodex.ec2manager.android;

import android.widget.EditText;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
        activity.findViewById(R.id.bAuthSubmit).performClick();
        assertTrue(accessKey.hasFocus());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
