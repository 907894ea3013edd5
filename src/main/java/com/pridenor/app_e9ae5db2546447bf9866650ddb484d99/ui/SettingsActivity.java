package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.R;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
    // Key of the push-notifications switch in res/xml/settings.xml, kept in the default SharedPreferences
    public static final String KEY_PUSH_NOTIFICATIONS = "push_notifications";

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The switch reads and writes KEY_PUSH_NOTIFICATIONS in the default SharedPreferences, the
        // same store GCMIntentService checks before notifying.
        addPreferencesFromResource( R.xml.settings );
    }
}
