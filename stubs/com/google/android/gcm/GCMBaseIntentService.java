// Stand-in for the GCM client library's base service: hands the push service's intents to the app.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService() {
        super( "GCMIntentService" );
    }

    protected abstract void onRegistered( Context context, String registrationId );

    protected abstract void onMessage( Context context, Intent intent );

    @Override
    protected final void onHandleIntent( Intent intent ) {
        // Unlike the GCM library, this stub ignores a registration intent's error and unregistered
        // extras.
        if( GCMRegistrar.ACTION_REGISTRATION.equals( intent.getAction() ) )
            onRegistered( this, intent.getStringExtra( "registration_id" ) );
        else if( GCMRegistrar.ACTION_RECEIVE.equals( intent.getAction() ) )
            onMessage( this, intent );
    }
}
