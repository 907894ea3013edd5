/*
 * Handles push events. On registration it passes the device's registration id to
 * GCMServerUtilities, which sends it to the app server. On each message it posts a notification,
 * unless the push-notifications switch in the default SharedPreferences is off. SettingsActivity
 * and NotificationSettingsReceiver use the same switch key, so the settings screen and settings
 * links control what onMessage shows.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.gcm.GCMServerUtilities;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.MainActivity;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.SettingsActivity;

@SuppressWarnings("deprecation")
public class GCMIntentService extends GCMBaseIntentService {
    @Override
    protected void onRegistered( Context context, String registrationId ) {
        GCMServerUtilities.register( context, registrationId );
    }

    @Override
    protected void onMessage( Context context, Intent intent ) {
        // The default of true means a device that never touched the setting still gets
        // notifications.
        if( !PreferenceManager.getDefaultSharedPreferences( context ).getBoolean( SettingsActivity.KEY_PUSH_NOTIFICATIONS, true ) )
            return;

        String message = intent.getStringExtra( "message" );
        if( message == null )
            message = context.getString( R.string.app_name );
        // CLEAR_TOP together with SINGLE_TOP hands the tap to a MainActivity already on top
        // through onNewIntent, instead of stacking a new one. The payload extra is null when the
        // push carried none.
        Intent openIntent = new Intent( context, MainActivity.class ).putExtra( "payload", intent.getStringExtra( "payload" ) )
                .addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, and notify id 0 replaces the previous notification, so only the latest message
        // and payload stay visible.
        Notification notification = new Notification.Builder( context )
                .setSmallIcon( R.drawable.ic_launcher )
                .setContentTitle( context.getString( R.string.app_name ) )
                .setContentText( message )
                .setContentIntent( PendingIntent.getActivity( context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT ) )
                .setAutoCancel( true )
                .build();
        ( (NotificationManager) context.getSystemService( NOTIFICATION_SERVICE ) ).notify( 0, notification );
    }
}
