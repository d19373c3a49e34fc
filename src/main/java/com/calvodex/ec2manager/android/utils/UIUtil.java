/*
 * Small UI helpers shared as an enum singleton. They set a refresh spinner color scheme, convert
 * dp and read scaled density from EC2Delegate.delegate's resources, and show toasts that map an
 * error code to a message.
 */
package com.calvodex.ec2manager.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.views.MySwipeRefreshLayout;

public enum UIUtil {
    INSTANCE;

    public void setColorSchemeResources(MySwipeRefreshLayout mySwipeRefreshLayout){
        // Four colors are passed as two repeated pairs, so the spinner cycles refresh_1,
        // refresh_1, refresh_2, refresh_2.
        mySwipeRefreshLayout.setColorSchemeResources(R.color.refresh_1, R.color.refresh_1, R.color.refresh_2, R.color.refresh_2);
    }

    public float dpToPixel(int dp){
        // Uses the delegate's display metrics rather than a passed Context; e.g. at density 2.0,
        // 16 dp returns 32.0 px.
        Resources resources = EC2Delegate.delegate.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
        return px;
    }

    public float getScaledDensity(){
        Resources resources = EC2Delegate.delegate.getResources();
        float scaleDensity = resources.getDisplayMetrics().scaledDensity;
        return scaleDensity;
    }

    public void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //Function to handle error messages
    public void showToastError(Context context,int errorCode){
        // Connectivity is checked first, so with no network the error code is ignored.
        if(!NetworkUtil.checkNetworkConnectivity()){
            Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }else{
            // Integer division picks the class: 404 gives 4 for client_error and 503 gives 5 for
            // server_error. Codes such as 200, 0, -404 (giving -4) or 1000 (giving 10) fall to
            // unable_to_fetch.
            if(errorCode/100==4){
                Toast.makeText(context, context.getResources().getString(R.string.client_error), Toast.LENGTH_SHORT).show();
            }
            else if(errorCode/100==5){
                Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, context.getResources().getString(R.string.unable_to_fetch), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
