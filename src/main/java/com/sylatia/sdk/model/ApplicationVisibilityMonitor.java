package com.sylatia.sdk.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the game's started activities: the game becomes visible when the first one starts and
 * invisible when the last one stops, which starts and stops usage tracking.
 */
class ApplicationVisibilityMonitor implements Application.ActivityLifecycleCallbacks {
    /** Starts at one: the game's activity that called init has started before this is registered. */
    private int startedActivities = 1;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment means only the step from 0 to 1 reports visible, which is when an
        // activity starts after all had stopped.
        if (startedActivities++ == 0) {
            SDKServiceBroker.getInstance().appVisible();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the step from 1 to 0 reports invisible. With the game and the purchase activity
        // both started the count is 2, so stopping either one leaves 1 and reports nothing.
        if (--startedActivities == 0) {
            SDKServiceBroker.getInstance().appInvisible();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
