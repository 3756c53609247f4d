/*
 * Background service that opens the launcher activity of a fixed other package. It passes along
 * the caller's package id and SDK key under renamed keys, plus a boolean flag.
 */
package com.sylatia.sdk;

import android.app.IntentService;
import android.content.Intent;

public class MasterAppMonitorService extends IntentService {

    public static final String SOURCE_PACKAGE_ID = "SOURCE_PACKAGE_ID";
    public static final String SOURCE_SDK_KEY = "SOURCE_SDK_KEY";

    public MasterAppMonitorService() {
        super("MasterAppMonitorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The platform can hand an IntentService a null intent, and then nothing is launched.
        if (intent != null) {

            // This returns null when that package is not installed or has no launcher activity,
            // and in that case the service does nothing.
            Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(
                    "com.multiscription.app");

            if (launchIntent != null) {

                launchIntent.putExtra("MASTER_APP_OPENED_WITHIN_GAME", true);
                launchIntent.putExtra("SOURCE_APPLICATION_PACKAGE_ID", intent.getStringExtra(SOURCE_PACKAGE_ID));
                launchIntent.putExtra("SOURCE_APPLICATION_SDK_KEY", intent.getStringExtra(SOURCE_SDK_KEY));
                // NEW_TASK is required because a Service has no activity task to start into.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(launchIntent);
            }
        }
    }
}
