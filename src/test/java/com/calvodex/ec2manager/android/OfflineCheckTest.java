/*
 * Checks that OfflineCheck's refresh button finishes the screen while Robolectric reports an
 * active network and keeps it open once that network is cleared.
 */
package com.calvodex.ec2manager.android;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calvodex.ec2manager.AppTestRunner;
import com.calvodex.ec2manager.R;
import com.calvodex.ec2manager.android.utils.OfflineCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OfflineCheckTest {

    @Test
    public void refreshClosesTheScreenOnlyWhenANetworkIsThere() {
        OfflineCheck online = Robolectric.buildActivity(OfflineCheck.class).setup().get();
        online.findViewById(R.id.bOfflineRefresh).performClick();
        assertTrue(online.isFinishing());

        OfflineCheck offline = Robolectric.buildActivity(OfflineCheck.class).setup().get();
        // The network is cleared after setup, so the screen is created online and only the click
        // sees no connection.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.findViewById(R.id.bOfflineRefresh).performClick();
        assertFalse(offline.isFinishing());
    }
}
