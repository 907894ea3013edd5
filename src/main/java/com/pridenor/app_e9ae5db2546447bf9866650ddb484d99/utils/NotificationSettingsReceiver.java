/*
 * Writes the push-notifications switch from the query of the data in a received intent.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.SettingsActivity;

// Applies a notification-settings link such as <scheme>://notifications?enabled=false
@SuppressWarnings("deprecation")
public class NotificationSettingsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( Context context, Intent intent ) {
        // The intent must carry data. A link without an enabled parameter leaves the stored
        // setting as it is.
        String enabled = intent.getData().getQueryParameter( "enabled" );
        // Boolean.parseBoolean is true only for true in any letter case, so enabled=yes turns
        // notifications off.
        if( enabled != null )
            PreferenceManager.getDefaultSharedPreferences( context ).edit()
                    .putBoolean( SettingsActivity.KEY_PUSH_NOTIFICATIONS, Boolean.parseBoolean( enabled ) ).commit();
    }
}
