/*
 * Screen shown while offline. Each tap on the refresh button rechecks connectivity and closes this
 * activity once the network is back.
 */
package com.calvodex.ec2manager.android.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvodex.ec2manager.R;

public class OfflineCheck extends Activity{

    Button bRefresh;
    TextView tvErrorMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline);

        bRefresh = (Button)findViewById(R.id.bOfflineRefresh);
        bRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline a tap does nothing, so the user stays on this screen and can
                // try again.
                if (NetworkUtil.checkNetworkConnectivity()){
                    finish();
                    onBackPressed();
                }
            }
        });

    }

}
