/*
 * Invisible entry point: forwards the data Uri of its launching intent to ShortcutsCreator's
 * notification-settings broadcast, then finishes at once. An intent without data just closes it.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.utils.ShortcutsCreator;

public class NotificationSettingsUpdateActivity extends AppActivity {
    private static final String TAG = "NotificationSettingsUpdateActivity";

    @Override
    public void onCreate( Bundle savedInstanceState ) {
    	Log.d( TAG, "NotificationSettingsUpdateActivityonCreate is Running" );
        super.onCreate( savedInstanceState );

        Uri data = getIntent().getData();
        if( data != null )
            ShortcutsCreator.getInstance().sendChangeNotificationSettingsBroadcast( this, data );

        finish();
    }
}
