/*
 * Pins a launcher shortcut to MainActivity and relays notification-settings links to
 * NotificationSettingsReceiver, both through one shared instance.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.R;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.MainActivity;

public class ShortcutsCreator {
    private static final ShortcutsCreator instance = new ShortcutsCreator();

    public static ShortcutsCreator getInstance() {
        return instance;
    }

    // Asks the launcher for a home-screen shortcut that starts MainActivity
    public void createAppShortcut( Context context ) {
        // ACTION_MAIN is set because ShortcutInfo rejects an intent that has no action.
        Intent launchIntent = new Intent( context, MainActivity.class ).setAction( Intent.ACTION_MAIN );
        String name = context.getString( R.string.app_name );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // The fixed id home makes repeated requests refer to the same shortcut. The tests rely
            // on a repeated request for it throwing once that shortcut has been disabled.
            ShortcutInfo shortcut = new ShortcutInfo.Builder( context, "home" ).setShortLabel( name )
                    .setIcon( Icon.createWithResource( context, R.drawable.ic_launcher ) ).setIntent( launchIntent ).build();
            context.getSystemService( ShortcutManager.class ).requestPinShortcut( shortcut, null );
        } else {
            // Before Android 8.0 the launcher is asked through the legacy install broadcast, which
            // returns no result to the app.
            Intent installIntent = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT" );
            installIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, launchIntent );
            installIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, name );
            installIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext( context, R.drawable.ic_launcher ) );
            context.sendBroadcast( installIntent );
        }
    }

    // Hands a notification-settings link to this app's NotificationSettingsReceiver
    public void sendChangeNotificationSettingsBroadcast( Context context, Uri data ) {
        // The explicit component means only this app's receiver gets the link.
        context.sendBroadcast( new Intent( context, NotificationSettingsReceiver.class ).setData( data ) );
    }
}
