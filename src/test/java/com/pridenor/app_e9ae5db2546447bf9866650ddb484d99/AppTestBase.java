/*
 * Base for Robolectric tests. Each test gets a fresh backend on a fixed port plus the application,
 * and helpers launch MainActivity, poll conditions and wait for AsyncTask work.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import backend.StandInBackend;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.MainActivity;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Runs the stand-in backend and launches MainActivity as the launcher does
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInBackend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend( StandInBackend.PORT );
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Background tasks are drained first, so no request from the app reaches a stopped backend or
     * spills into the next test.
     */
    @After
    public void stopBackend() {
        waitForBackgroundTasks();
        backend.stop();
    }

    protected static void waitForBackgroundTasks() {
        // AsyncTask's shared pool counts as idle when no thread runs a task and nothing waits in
        // its queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor( () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() );
    }

    protected ActivityController<MainActivity> launch() {
        // The package's launch intent mirrors a tap on the home-screen icon. Idling the main
        // looper afterwards runs work that the activity posted during setup.
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class, launchIntent ).setup();
        shadowOf( Looper.getMainLooper() ).idle();
        return controller;
    }

    /**
     * Reads the flag that the tests take as proof the install report reached the backend.
     */
    protected boolean installReported() {
        return app.getSharedPreferences( "ActivityControllerPrefs", 0 ).getBoolean( "isRegistered", false );
    }

    protected static WebView webView( MainActivity activity ) {
        return activity.findViewById( R.id.webView1 );
    }

    /**
     * Polls every 20 ms for up to 20 seconds and fails the test on timeout. An interrupt also
     * fails it.
     */
    protected static void waitFor( BooleanSupplier condition ) {
        long deadline = System.currentTimeMillis() + 20000;
        while( !condition.getAsBoolean() ) {
            if( System.currentTimeMillis() > deadline )
                fail( "timed out" );
            try {
                Thread.sleep( 20 );
            } catch( InterruptedException e ) {
                throw new AssertionError( e );
            }
        }
    }
}
