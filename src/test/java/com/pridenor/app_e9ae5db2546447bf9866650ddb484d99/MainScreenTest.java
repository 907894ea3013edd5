/*
 * Robolectric tests of MainActivity's screen. They cover the splash and banner at launch, the demo
 * address dialog, the options menu, and back handling with fullscreen video and history. They also
 * cover state across rotation, how page links, downloads and file pickers are handed to other
 * apps, and geolocation limited to the site.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.MainActivity;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.SettingsActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {
    /**
     * The address the app is expected to load at start and treat as its own site.
     */
    private static final String SITE = "https://www.example.com/";

    // A demo build, switched on from the test side only
    public static class DemoMainActivity extends MainActivity {
        @Override
        public Resources getResources() {
            // Wraps the real resources so that R.string.demo reads as 1, while every other string
            // lookup passes through.
            Resources resources = super.getResources();
            return new Resources( resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration() ) {
                @Override
                public String getString( int id ) {
                    return id == R.string.demo ? "1" : super.getString( id );
                }
            };
        }
    }

    @Test
    public void launchShowsSplashAndSiteWithBannerThenHidesSplash() {
        MainActivity activity = launch().get();
        WebView webView = webView( activity );
        View splash = activity.findViewById( R.id.splash );
        // The splash stays visible until the first page finishes loading.
        assertEquals( View.VISIBLE, splash.getVisibility() );
        assertEquals( SITE, shadowOf( webView ).getLastLoadedUrl() );
        LinearLayout mainCenter = activity.findViewById( R.id.mainCenter );
        // The ad banner is expected as the second child of mainCenter.
        assertTrue( mainCenter.getChildAt( 1 ) instanceof AdView );
        shadowOf( webView ).getWebViewClient().onPageFinished( webView, SITE );
        assertEquals( View.GONE, splash.getVisibility() );
    }

    private String demoLoads( String input ) {
        // Each call builds a new demo activity, whose start opens the address dialog that
        // getLatestAlertDialog then finds.
        MainActivity activity = Robolectric.buildActivity( DemoMainActivity.class ).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ( (EditText) shadowOf( dialog ).getView() ).setText( input );
        dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        // Idling lets any work posted by the click run before the URL is read.
        shadowOf( Looper.getMainLooper() ).idle();
        return shadowOf( webView( activity ) ).getLastLoadedUrl();
    }

    @Test
    public void demoDialogLoadsTheEnteredSite() {
        assertEquals( "http://example.com", demoLoads( "example.com" ) );
        assertEquals( "https://example.com", demoLoads( "https://example.com" ) );
        assertNull( demoLoads( "" ) );
    }

    @Test
    public void menuRefreshesAndOpensSettings() {
        MainActivity activity = launch().get();
        Menu menu = new RoboMenu( activity );
        activity.onCreateOptionsMenu( menu );
        // Two items are expected, refresh and settings.
        assertEquals( 2, menu.size() );
        shadowOf( webView( activity ) ).pushEntryToHistory( SITE + "news" );
        // Refresh reloads the page the WebView shows now, not the start address.
        activity.onOptionsItemSelected( menu.findItem( R.id.menu_refresh ) );
        assertEquals( SITE + "news", shadowOf( webView( activity ) ).getLastLoadedUrl() );
        activity.onOptionsItemSelected( menu.findItem( R.id.menu_settings ) );
        assertEquals( SettingsActivity.class.getName(), shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void backClosesVideoThenGoesBackThenLeaves() {
        MainActivity activity = launch().get();
        WebView webView = webView( activity );
        View wrapper = activity.findViewById( R.id.video_fullscreen_wrapper );
        boolean[] hidden = { false };
        // Showing a custom view, as fullscreen video does, brings in the wrapper and hides the
        // WebView. The callback records when the app dismisses the view.
        shadowOf( webView ).getWebChromeClient().onShowCustomView( new View( activity ), () -> hidden[ 0 ] = true );
        assertEquals( View.VISIBLE, wrapper.getVisibility() );
        assertEquals( View.INVISIBLE, webView.getVisibility() );

        shadowOf( webView ).pushEntryToHistory( SITE );
        shadowOf( webView ).pushEntryToHistory( SITE + "news" );
        // The first back press only leaves fullscreen, so the history position is unchanged.
        activity.onBackPressed();
        assertTrue( hidden[ 0 ] );
        assertEquals( View.GONE, wrapper.getVisibility() );
        assertEquals( View.VISIBLE, webView.getVisibility() );
        assertEquals( SITE + "news", webView.getUrl() );

        // After that, back walks the history, and the activity finishes only when no history is
        // left.
        activity.onBackPressed();
        assertEquals( SITE, webView.getUrl() );
        assertFalse( activity.isFinishing() );
        activity.onBackPressed();
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void rotationRestoresThePageWithoutReloadOrSplash() {
        ActivityController<MainActivity> controller = launch();
        shadowOf( webView( controller.get() ) ).pushEntryToHistory( SITE + "news" );
        // recreate runs a configuration-change restart. The page position must survive and the
        // splash must not return.
        MainActivity activity = controller.recreate().get();
        assertEquals( SITE + "news", webView( activity ).getUrl() );
        assertEquals( View.GONE, activity.findViewById( R.id.splash ).getVisibility() );
    }

    @Test
    public void linksOpenTheirApps() {
        MainActivity activity = launch().get();
        WebView webView = webView( activity );
        WebViewClient client = shadowOf( webView ).getWebViewClient();
        ShadowActivity shadow = shadowOf( activity );

        // A mailto link becomes a send intent with recipients, subject, copy and body taken from
        // its query.
        assertTrue( client.shouldOverrideUrlLoading( webView, "mailto:a@example.com?subject=Hi&cc=c@example.com&body=Text" ) );
        Intent mail = shadow.getNextStartedActivity();
        assertEquals( Intent.ACTION_SEND_MULTIPLE, mail.getAction() );
        assertArrayEquals( new String[] { "a@example.com" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
        assertEquals( "Hi", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "c@example.com", mail.getStringExtra( Intent.EXTRA_CC ) );
        assertEquals( "Text", mail.getStringExtra( Intent.EXTRA_TEXT ) );

        client.shouldOverrideUrlLoading( webView, "tel:5551234" );
        Intent dial = shadow.getNextStartedActivity();
        assertEquals( Intent.ACTION_DIAL, dial.getAction() );
        assertEquals( "tel:5551234", dial.getDataString() );

        // Play store web links are rewritten to the market scheme so that a store app can open
        // them.
        client.shouldOverrideUrlLoading( webView, "https://play.google.com/store/apps/details?id=org.example.app" );
        assertEquals( "market://details?id=org.example.app", shadow.getNextStartedActivity().getDataString() );

        client.shouldOverrideUrlLoading( webView, SITE + "song.mp3" );
        assertEquals( "audio/*", shadow.getNextStartedActivity().getType() );
        client.shouldOverrideUrlLoading( webView, SITE + "clip.mp4" );
        assertEquals( "video/*", shadow.getNextStartedActivity().getType() );

        // Links within the site stay in the WebView without a dialog. Links to other hosts also
        // stay in it, but a dialog shows until the page finishes.
        assertFalse( client.shouldOverrideUrlLoading( webView, SITE + "news" ) );
        assertNull( ShadowDialog.getLatestDialog() );
        assertFalse( client.shouldOverrideUrlLoading( webView, "https://other.example.org/" ) );
        assertTrue( ShadowDialog.getLatestDialog().isShowing() );
        client.onPageFinished( webView, SITE );
        assertFalse( ShadowDialog.getLatestDialog().isShowing() );
        // None of the loads kept in the WebView started another activity.
        assertNull( shadow.getNextStartedActivity() );
    }

    @Test
    public void downloadOpensWithView() {
        MainActivity activity = launch().get();
        // A download is handed to whatever app views its URL.
        shadowOf( webView( activity ) ).getDownloadListener().onDownloadStart( SITE + "a.pdf", "", "", "application/pdf", 1 );
        Intent intent = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, intent.getAction() );
        assertEquals( SITE + "a.pdf", intent.getDataString() );
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileChooserHandsThePickedFileOrNullToThePage() throws Exception {
        MainActivity activity = launch().get();
        WebChromeClient chrome = shadowOf( webView( activity ) ).getWebChromeClient();
        // openFileChooser is not in WebChromeClient's public API, so it is looked up by
        // reflection. setAccessible allows the call when the client's class is not public.
        Method openFileChooser = chrome.getClass().getMethod( "openFileChooser", ValueCallback.class, String.class );
        openFileChooser.setAccessible( true );
        // Starts non-null so that the later assertNull proves the callback really received null.
        Uri[] received = { Uri.EMPTY };
        Uri picked = Uri.parse( "content://files/1" );

        openFileChooser.invoke( chrome, (ValueCallback<Uri>) uri -> received[ 0 ] = uri, "image/*" );
        Intent chooser = shadowOf( activity ).getNextStartedActivityForResult().intent;
        // The chooser wraps an inner intent whose type is the accept type given by the page.
        assertEquals( "image/*", chooser.<Intent>getParcelableExtra( Intent.EXTRA_INTENT ).getType() );
        shadowOf( activity ).receiveResult( chooser, Activity.RESULT_OK, new Intent().setData( picked ) );
        assertEquals( picked, received[ 0 ] );

        openFileChooser.invoke( chrome, (ValueCallback<Uri>) uri -> received[ 0 ] = uri, "" );
        chooser = shadowOf( activity ).getNextStartedActivityForResult().intent;
        assertEquals( "*/*", chooser.<Intent>getParcelableExtra( Intent.EXTRA_INTENT ).getType() );
        shadowOf( activity ).receiveResult( chooser, Activity.RESULT_CANCELED, null );
        assertNull( received[ 0 ] );
    }

    @Test
    public void geolocationIsGrantedToTheSiteOnly() {
        MainActivity activity = launch().get();
        boolean[] granted = { false };
        WebChromeClient client = shadowOf( webView( activity ) ).getWebChromeClient();
        // The prompt is expected to allow the site's own origin and deny any other origin.
        client.onGeolocationPermissionsShowPrompt( SITE, ( origin, allow, retain ) -> granted[ 0 ] = allow );
        assertTrue( granted[ 0 ] );
        client.onGeolocationPermissionsShowPrompt( "https://other.example.org", ( origin, allow, retain ) -> granted[ 0 ] = allow );
        assertFalse( granted[ 0 ] );
    }
}
