/*
 * Shows which access key is signed in and runs the logout flow. The button opens MyDialogFragment
 * with the LOGOUT action, and only a RESULT_OK answer with that request code, coming back through
 * onActivityResult, wipes the keys and restarts at the login screen.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.LoginActivity;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.LoginUtil;

/**
 * Shows the access key id in use and logs out: after MyDialogFragment's confirmation the stored
 * keys are cleared and the login form is shown again.
 */
public class Account extends BaseFragment {

    /**
     * Serves twice: as the action code put into the dialog's arguments and as the request code the
     * result is matched on.
     */
    static final int LOGOUT = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_fragment, container, false);
        ((TextView) view.findViewById(R.id.tvAccessKey)).setText(getString(R.string.signed_in_as, LoginUtil.INSTANCE.getAccessKey()));
        view.findViewById(R.id.bLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(getString(R.string.chosenAction), LOGOUT);
                MyDialogFragment dialog = new MyDialogFragment();
                dialog.setArguments(bundle);
                // Making this fragment the dialog's target with request code LOGOUT is what routes
                // its answer to onActivityResult below.
                dialog.setTargetFragment(Account.this, LOGOUT);
                dialog.show(getFragmentManager(), "dialog");
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGOUT && resultCode == Activity.RESULT_OK) {
            // Both the in-memory keys in LoginUtil and the stored preference entries are
            // overwritten, so neither copy keeps the old pair.
            LoginUtil.INSTANCE.setAccessKey("");
            LoginUtil.INSTANCE.setSecretKey("");
            EC2Delegate.delegate.writeSharedPreferences("access_key", "");
            EC2Delegate.delegate.writeSharedPreferences("secret_key", "");
            Intent login = new Intent(getActivity(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK drops the task's current activities, so back from the login
            // screen cannot return to the signed-in screens.
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
        }
    }
}
