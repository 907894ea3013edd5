/*
 * Robolectric tests for the app's background services against the test backend. They cover install
 * reporting and its retry, shortcut pinning, push registration, the device-token bridge for the
 * page, push notifications, and the notification switch set from settings, page links and outside
 * links.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.MainActivity;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.NotificationSettingsUpdateActivity;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui.SettingsActivity;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@SuppressWarnings("deprecation")
public class AppServicesTest extends AppTestBase {
    /**
     * Each test appends true or false to turn notifications on or off.
     */
    private static final String SETTINGS_LINK = "pridenor://notifications?enabled=";

    private void runService( Intent intent ) {
        // Runs the service's intent handling synchronously on the test thread.
        Robolectric.buildIntentService( GCMIntentService.class, intent ).create().handleIntent();
    }

    /**
     * Delivers a push with the given message and payload, then returns the notifications currently
     * posted.
     */
    private List<Notification> pushMessage( String message, String payload ) {
        runService( new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "message", message ).putExtra( "payload", payload ) );
        return shadowOf( app.getSystemService( NotificationManager.class ) ).getAllNotifications();
    }

    private boolean pushEnabled() {
        // Idles the main looper first, so a settings broadcast queued there is applied before the
        // preference is read. The default of true matches GCMIntentService.
        shadowOf( Looper.getMainLooper() ).idle();
        return PreferenceManager.getDefaultSharedPreferences( app ).getBoolean( SettingsActivity.KEY_PUSH_NOTIFICATIONS, true );
    }

    @Test
    public void firstStartReportsTheInstallationOnce() {
        launch();
        // The report is sent in the background, so the test polls until it is recorded.
        waitFor( this::installReported );
        Map<String, String> report = backend.installs.get( 0 );
        assertEquals( "/install/" + app.getString( R.string.app_id ), report.get( "path" ) );
        assertEquals( "android", report.get( "client_type" ) );
        assertEquals( app.getString( R.string.application_token ), report.get( "application" ) );
        assertEquals( app.getString( R.string.pridenor_version ), report.get( "pridenor_version" ) );
        assertEquals( Locale.getDefault().getDisplayLanguage(), report.get( "device_language" ) );
        // udid and ip vary per device, so only their presence is checked.
        assertTrue( report.containsKey( "udid" ) && report.containsKey( "ip" ) );
        // A second launch after the first report must not report again.
        launch();
        waitForBackgroundTasks();
        assertEquals( 1, backend.installs.size() );
    }

    @Test
    public void installReportIsRetriedAfterAFailure() {
        // The backend refuses one request; the app is expected to retry, consuming that failure
        // and recording a single install.
        backend.failNext = 1;
        launch();
        waitFor( this::installReported );
        assertEquals( 0, backend.failNext );
        assertEquals( 1, backend.installs.size() );
    }

    @Test
    public void firstStartPinsOneShortcutToMainActivity() {
        launch();
        ShortcutManager shortcuts = app.getSystemService( ShortcutManager.class );
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals( 1, pinned.size() );
        assertEquals( MainActivity.class.getName(), pinned.get( 0 ).getIntent().getComponent().getClassName() );
        // a second request for the disabled shortcut would throw
        shortcuts.disableShortcuts( List.of( pinned.get( 0 ).getId() ) );
        // This second launch passes only if the app does not request the pin again.
        launch();
    }

    @Test
    public void deviceRegistersWithTheBackendAndIsUnregisteredWhenRefused() {
        launch();
        // Robolectric records started services without running them, so the intent that the launch
        // started is run by hand. Its onRegistered then posts the id through GCMServerUtilities.
        runService( shadowOf( app ).getNextStartedService() );
        String regId = GCMRegistrar.getRegistrationId( app );
        assertEquals( regId, backend.registrations.get( 0 ).get( "regid" ) );
        waitFor( this::installReported );

        launch();
        // Each later launch is expected to register again.
        waitFor( () -> backend.registrations.size() == 2 );
        // Three failures match MAX_ATTEMPTS in GCMServerUtilities, so every attempt of the next
        // registration fails, and the app is expected to clear its registration id.
        backend.failNext = 3;
        launch();
        waitFor( () -> GCMRegistrar.getRegistrationId( app ).isEmpty() );
    }

    @Test
    public void pageGetsTheDeviceToken() throws Exception {
        WebView webView = webView( launch().get() );
        String call = "wiziappj2app://getDeviceToken?" + URLEncoder.encode( "{\"success\":\"app.onToken\"}", "UTF-8" );
        assertTrue( shadowOf( webView ).getWebViewClient().shouldOverrideUrlLoading( webView, call ) );
        String js = shadowOf( webView ).getLastLoadedUrl();
        assertTrue( js.startsWith( "javascript:app.onToken(" ) );
        // Skipping the 23 characters of javascript:app.onToken( and the last two characters leaves
        // a JSON object. Its data field is itself a JSON string holding token and type.
        JSONObject token = new JSONObject( new JSONObject( js.substring( 23, js.length() - 2 ) ).getString( "data" ) );
        assertEquals( GCMRegistrar.getRegistrationId( app ), token.getString( "token" ) );
        assertEquals( "android", token.getString( "type" ) );

        // With a callback name that is not a plain function name, the test expects no call, so the
        // last loaded URL stays the same.
        shadowOf( webView ).getWebViewClient().shouldOverrideUrlLoading( webView, call.replace( "app.onToken", "alert(1)" ) );
        assertEquals( js, shadowOf( webView ).getLastLoadedUrl() );
    }

    @Test
    public void pushMessageNotifiesAndOpeningItReloadsThePage() {
        ActivityController<MainActivity> controller = launch();
        List<Notification> notifications = pushMessage( "News", "42" );
        assertEquals( "News", notifications.get( 0 ).extras.getString( Notification.EXTRA_TEXT ) );
        // The notification's saved intent is delivered to the running activity as a new intent and
        // triggers one reload.
        controller.newIntent( shadowOf( notifications.get( 0 ).contentIntent ).getSavedIntent() );
        assertEquals( 1, shadowOf( webView( controller.get() ) ).getReloadInvocations() );
        // A plain new intent without the payload extra must not trigger another reload.
        controller.newIntent( new Intent( app, MainActivity.class ) );
        assertEquals( 1, shadowOf( webView( controller.get() ) ).getReloadInvocations() );
    }

    @Test
    public void settingsShowTheSwitchWithItsValue() {
        MainActivity activity = launch().get();
        activity.onOptionsItemSelected( new RoboMenuItem( R.id.menu_settings ) );
        SettingsActivity settings = Robolectric.buildActivity( SettingsActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup().get();
        assertTrue( ( (SwitchPreference) settings.findPreference( SettingsActivity.KEY_PUSH_NOTIFICATIONS ) ).isChecked() );
    }

    @Test
    public void pageLinkTurnsPushNotificationsOffAndOn() {
        WebView webView = webView( launch().get() );
        shadowOf( webView ).getWebViewClient().shouldOverrideUrlLoading( webView, SETTINGS_LINK + "false" );
        assertFalse( pushEnabled() );
        // While notifications are off a push posts nothing; after switching back on, one
        // notification is posted.
        assertEquals( 0, pushMessage( "News", null ).size() );
        shadowOf( webView ).getWebViewClient().shouldOverrideUrlLoading( webView, SETTINGS_LINK + "true" );
        assertTrue( pushEnabled() );
        assertEquals( 1, pushMessage( "News", null ).size() );
    }

    @Test
    public void outsideLinkUpdatesTheSettingAndFinishes() {
        Intent link = new Intent( Intent.ACTION_VIEW, Uri.parse( SETTINGS_LINK + "false" ) ).addCategory( Intent.CATEGORY_BROWSABLE );
        // Resolving the link as a browser would checks that the scheme routes to
        // NotificationSettingsUpdateActivity.
        String target = app.getPackageManager().resolveActivity( link, 0 ).activityInfo.name;
        assertEquals( NotificationSettingsUpdateActivity.class.getName(), target );
        assertTrue( Robolectric.buildActivity( NotificationSettingsUpdateActivity.class, link ).setup().get().isFinishing() );
        assertFalse( pushEnabled() );
        // A link without the enabled parameter is still handled but must leave notifications off.
        link.setData( Uri.parse( "pridenor://notifications" ) );
        Robolectric.buildActivity( NotificationSettingsUpdateActivity.class, link ).setup();
        assertFalse( pushEnabled() );
    }
}
