/*
 * Entry screen that skips login when both stored keys are present. If LoginUtil returns a
 * non-empty access key and secret key, it starts NavigationBaseActivity without setting a layout;
 * otherwise it shows the login layout and installs LoginFragment.
 */
package com.calvodex.ec2manager.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.Fragments.LoginFragment;
import com.calvodex.ec2manager.android.utils.LoginUtil;

public class LoginActivity extends FragmentActivity {

    LoginUtil loginUtil = LoginUtil.INSTANCE;
    static Activity currentActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accessKey = loginUtil.getAccessKey();
        String secretKey = loginUtil.getSecretKey();
        // Null and empty strings both count as missing. This activity is not finished after
        // startActivity, so it stays beneath the next screen.
        if (accessKey != null && accessKey.length() != 0 && secretKey != null && secretKey.length() != 0) {
            Intent intent = new Intent(LoginActivity.this, NavigationBaseActivity.class);
            startActivity(intent);

        } else {
            setContentView(R.layout.login_activity);
            startLoginFragment();

        }
    }

    private void startLoginFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_content_frame, new LoginFragment());
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }
}
