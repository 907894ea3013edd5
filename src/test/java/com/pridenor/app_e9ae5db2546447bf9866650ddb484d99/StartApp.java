package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.LinearLayout;

import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

// Starts the app as a phone would, with the stand-in backend, and prints what the screen holds.
// Not part of the test run: mvn -q test -Dtest=StartApp
public class StartApp extends AppTestBase {
    /**
     * Prints instead of asserting; run on its own to look at the app's state by hand.
     */
    @Test
    public void start() {
        MainActivity activity = launch().get();
        // the host's part: run the push service with the intent that the app started
        Robolectric.buildIntentService( GCMIntentService.class, shadowOf( app ).getNextStartedService() ).create().handleIntent();
        // Waiting for the install report makes the backend listing include it.
        waitFor( this::installReported );

        Menu menu = new RoboMenu( activity );
        activity.onCreateOptionsMenu( menu );
        LinearLayout mainCenter = activity.findViewById( R.id.mainCenter );
        System.out.println( "WebView loaded: " + shadowOf( webView( activity ) ).getLastLoadedUrl() );
        System.out.println( "splash shown: " + activity.findViewById( R.id.splash ).isShown() );
        System.out.println( "banner under the WebView: " + mainCenter.getChildAt( 1 ).getClass().getName() );
        for( int i = 0; i < menu.size(); i++ )
            System.out.println( "menu item: " + menu.getItem( i ).getTitle() );
        // Lists every request the backend received during the run.
        System.out.print( "backend received:\n" + backend.listing() );
    }
}
