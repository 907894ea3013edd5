/*
 * Plain Activity subclass that adds no behavior of its own.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui;

import android.app.Activity;

public class AppActivity extends Activity {
}
