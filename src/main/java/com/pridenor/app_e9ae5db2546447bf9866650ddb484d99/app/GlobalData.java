/*
 * Holds process-wide shared state: one Random, which GCMServerUtilities uses for its retry delays,
 * and a single GlobalData instance reached through getInstance.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.app;

import java.util.Random;

public class GlobalData {
    public static final Random random = new Random();

    private static final GlobalData instance = new GlobalData();

    // This program ships no search widget
    private boolean searchWidgetInstalled;

    public static GlobalData getInstance() {
        return instance;
    }

    public boolean isSearchWidgetInstalled() {
        return searchWidgetInstalled;
    }
}
