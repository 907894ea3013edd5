/*
 * Sends a device registration to the app server and retries with a randomized delay that doubles
 * between attempts.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.gcm;

import android.content.Context;
import android.util.Log;

import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.R;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.app.GlobalData;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.webutils.WebHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class GCMServerUtilities {
    private final static String TAG = "GCMServerUtilities";
    private final static int MAX_ATTEMPTS = 3;

    // Registers the device's registration id with the app server; false when every attempt failed
    public static boolean register( Context context, String regId ) {
        // The three pairs travel as request headers, not as a form body, because
        // stringFromUrlPostHeader sets each pair with setRequestProperty.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 3 );
        nameValuePairs.add( new BasicNameValuePair( "regId", regId ) );
        nameValuePairs.add( new BasicNameValuePair( "app_id", context.getString( R.string.app_id ) ) );
        nameValuePairs.add( new BasicNameValuePair( "application", context.getString( R.string.application_token ) ) );

        // The first delay is 1000 to 1499 ms and doubles after each failure. With 1200 the waits
        // are 1200 ms and then 2400 ms, and after the third failure the loop breaks without
        // sleeping.
        long backoff = GlobalData.random.nextInt( 500 ) + 1000;
        for( int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++ ) {
            try {
                WebHelper.getInstance().stringFromUrlPostHeader( new WebHelper.StringResult(), context.getString( R.string.server_url ), nameValuePairs );
                return true;
            } catch( Exception e ) {
                Log.e( TAG, "Failed to register on attempt " + attempt, e );
                if( attempt == MAX_ATTEMPTS )
                    break;
                try {
                    Thread.sleep( backoff );
                } catch( InterruptedException innerException ) {
                    // Restores the interrupt flag so the caller can still see it, then gives up
                    // without further attempts.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoff *= 2;
            }
        }
        return false;
    }
}
