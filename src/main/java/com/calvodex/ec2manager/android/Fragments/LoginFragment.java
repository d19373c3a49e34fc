/*
 * Collects an access key id and a secret key, checks them with one describeInstances call on a
 * background AsyncTask, and on success stores them and opens the navigation activity. An empty
 * field makes that field shake instead of submitting, and a missing network connection only shows
 * a toast. CheckTask turns the call's outcome into an integer, which onPostExecute maps to a toast
 * or to the dashboard. The submit button is disabled and relabeled while the check runs, and the
 * inflated view is cached so a back-stack return reuses it.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.activities.NavigationBaseActivity;
import com.calvodex.ec2manager.android.utils.EC2Delegate;
import com.calvodex.ec2manager.android.utils.LoginUtil;
import com.calvodex.ec2manager.android.utils.NetworkUtil;
import com.calvodex.ec2manager.android.utils.UIUtil;

/**
 * Login fragment reads the access keys from the users and validates the credentials
 * based on the server response.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {


    /**
     * Cached so the typed text survives a return through the back stack; initFragment runs only on
     * first inflation.
     */
    View view = null;

    Activity currentActivity = null;

    EditText accessId, secretKey;
    Button awsSubmit;
    /**
     * Trimmed input captured at submit time; these values are what writeToPrefs stores on success.
     */
    String tId, tKey;
    int titleId;
    LoginUtil loginUtil = LoginUtil.INSTANCE;
    UIUtil uiUtil = UIUtil.INSTANCE;
    boolean exitPressedOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        currentActivity = getActivity();

        if (view == null) {
            view = inflater.inflate(R.layout.login_fragment, null, false);
        initFragment();
        } else {
            //parent view check and removal for navigation backstack
            ViewGroup parent = (ViewGroup) view.getParent();
            // The cached view must leave its old parent before the new container can hold it.
            if (parent != null)
                parent.removeView(view);
        }

        return view;
    }


    /**
     * UI - init input edittext fields and action buttons
     */
    private void initFragment() {

        accessId = (EditText) view.findViewById(R.id.etAccessId);
        secretKey = (EditText) view.findViewById(R.id.etSecretAccess);
        awsSubmit = (Button) view.findViewById(R.id.bAuthSubmit);
        awsSubmit.setOnClickListener(this);

    }

    /**
     * UI callback
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bAuthSubmit:
                validateLogin();
                break;
        }

    }

    /**
     * Validates the user entered input and add those credentials to the shared preference
     * if authentication succeeds.
     *
     *
     */
    private void validateLogin() {

        tId = accessId.getText().toString().trim();
        tKey = secretKey.getText().toString().trim();

        // The id is checked before the key, so one click flags at most one empty field.
        if (tId.length() == 0) {
            accessId.requestFocus();
            animate(accessId);
        } else if (tKey.length() == 0) {
            secretKey.requestFocus();
            animate(secretKey);
        } else {
            if (!NetworkUtil.checkNetworkConnectivity())
                uiUtil.showToast(getActivity(), getResources().getString(R.string.no_network));
            else {
                // The string argument is not read by doInBackground.
                new CheckTask().execute("");
            }
        }

    }

    /**
     * animate the views
     *
     * @param view - target view
     */
    private void animate(View view) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(
                currentActivity, R.anim.shake_view);
        view.startAnimation(shakeAnimation);

    }


    /**
     * Task to send a request to server
     * and validate the credentials.
     */
    private class CheckTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            awsSubmit.setText(getActivity().getResources().getString(R.string.loading));
            // The button stays disabled until onPostExecute, so repeated taps can't start
            // overlapping checks.
            awsSubmit.setEnabled(false);

        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The fields are read again here and trimmed the same way as tId and tKey; the
                // call succeeds only if the credentials are accepted.
                AmazonEC2Client ec2Client = new AmazonEC2Client(new BasicAWSCredentials(accessId.getText().toString().trim(), secretKey.getText().toString().trim()));
                ec2Client.describeInstances();

            } catch (AmazonServiceException e) {
                e.printStackTrace();
                // Integer division groups status codes by class: 403 / 100 = 4 gives 0 (invalid
                // credentials), and 503 / 100 = 5 gives -1 (server error).
                if (e.getStatusCode() / 100== 4)
                    return 0;
                if (e.getStatusCode() / 100 == 5)
                    return -1;
            } catch (AmazonClientException e) {
                e.printStackTrace();
                // A client exception, raised when no service response is obtained, becomes -2; any
                // other exception becomes -3 and shows the unknown-error toast.
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The button is re-enabled before the isAdded check, so it is enabled again even when
            // the result is dropped.
            awsSubmit.setEnabled(true);
            // The screen was left while the check ran: there is nothing to show the result on.
            if (!isAdded())
                return;

            if (result == -1) {
                uiUtil.showToast(getActivity(), getResources().getString(R.string.server_error));
            } else if (result == -2) {
                uiUtil.showToast(getActivity(), getResources().getString(R.string.client_error));
            } else if (result == 0) {
                uiUtil.showToast(getActivity(), getResources().getString(R.string.invalid_credentials));
            } else if (result == 1) {
                // Stores the values captured at click time, then leaves for the dashboard.
                writeToPrefs(tId, tKey);
                showDashBoard();
            } else {
                uiUtil.showToast(getActivity(), getResources().getString(R.string.unknown_error));

            }
            awsSubmit.setText(getActivity().getResources().getString(R.string.b_login_submit));
        }
    }

    /**
     * persist the credentials in the shared preference
     *
     * @param aId,  access key id
     * @param sKey, secret access key
     *
     */
    private void writeToPrefs(String aId, String sKey) {
        // The keys are kept in the in-memory LoginUtil and also persisted under "access_key" and
        // "secret_key", so both copies match.
        loginUtil.setAccessKey(aId);
        loginUtil.setSecretKey(sKey);
        EC2Delegate.delegate.writeSharedPreferences("access_key", aId);
        EC2Delegate.delegate.writeSharedPreferences("secret_key", sKey);
    }


    /**
     * Navigate to the dashboard
     */
    private void showDashBoard() {
        Intent i = new Intent(getActivity(), NavigationBaseActivity.class);
        // Started with request code 1.
        startActivityForResult(i, 1);
    }


}
