// Stand-in for the GCM client library and the device's push service, which can't be had here:
// register issues a registration id, keeps it and delivers it to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String KEY_REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    // The stand-in push service is there on every device
    public static void checkDevice( Context context ) {
    }

    public static String getRegistrationId( Context context ) {
        return preferences( context ).getString( KEY_REGISTRATION_ID, "" );
    }

    public static void register( Context context, String... senderIds ) {
        String registrationId = UUID.randomUUID().toString();
        preferences( context ).edit().putString( KEY_REGISTRATION_ID, registrationId ).commit();
        context.startService( new Intent( ACTION_REGISTRATION )
                .setClassName( context, context.getPackageName() + ".GCMIntentService" )
                .putExtra( "registration_id", registrationId ) );
    }

    /**
     * Unlike the library, only the kept id is cleared; GCMIntentService hears nothing.
     */
    public static void unregister( Context context ) {
        preferences( context ).edit().remove( KEY_REGISTRATION_ID ).commit();
    }

    private static SharedPreferences preferences( Context context ) {
        return context.getSharedPreferences( "com.google.android.gcm", Context.MODE_PRIVATE );
    }
}
