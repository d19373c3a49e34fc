/*
 * Builds the about screen from a layout whose root is a single TextView: the app name on one line
 * and, under it, the version string filled with the version EC2Delegate's config reports.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.utils.EC2Delegate;

/**
 * The app's name and version.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = (TextView) inflater.inflate(R.layout.about_fragment, container, false);
        about.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, EC2Delegate.getConfig().getVersion()));
        return about;
    }
}
