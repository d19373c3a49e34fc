/*
 * Offers one share button that sends a plain-text message, the share_text template filled with
 * store_url, through a system chooser titled share_app.
 */
package com.calvodex.ec2manager.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvodex.ec2manager.R;

/**
 * "More": shares the app's store link as text.
 */
public class ShareFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment, container, false);
        view.findViewById(R.id.bShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, getString(R.string.store_url)));
                // Wrapping the intent in createChooser makes Android ask which app to use each
                // time instead of going straight to a default handler.
                startActivity(Intent.createChooser(share, getString(R.string.share_app)));
            }
        });
        return view;
    }
}
