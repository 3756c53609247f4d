/*
 * Static entry points for a host app. init stores the plugin callback, then on the main thread
 * initializes the shared service broker and fetches app status before signalling readiness. The
 * query methods read trial and subscription state from that broker, and showPurchaseDialog
 * launches PurchaseActivity with the name, package, key and theme as extras. UI work is posted to
 * a main-looper handler, so callers may be on any thread, but that work runs later. The broker
 * singleton is the shared state, and PurchaseActivity reads pluginCallback when its dialog closes.
 */
package com.sylatia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylatia.common.Callback;
import com.sylatia.common.Environment;
import com.sylatia.sdk.model.SDKServiceBroker;

public class Sylatia {

    /**
     * Trial lengths in milliseconds, where one week is 7 × 86,400,000 = 604,800,000. The value -1
     * is the one named for no trial and differs from every positive duration.
     */
    public static final long NO_GAME_TRIAL = -1L;
    public static final long ONE_SECOND_GAME_TRIAL = 1000L;
    public static final long ONE_MINUTE_GAME_TRIAL = 60000L;
    public static final long ONE_HOUR_GAME_TRIAL = 3600000L;
    public static final long ONE_DAY_GAME_TRIAL = 86400000L;
    public static final long ONE_WEEK_GAME_TRIAL = 604800000L;

    /**
     * Notification intervals in milliseconds. Three days is 3 × 86,400,000 = 259,200,000. The
     * month value counts 30 days, 2,592,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647),
     * so the L suffix is required.
     */
    public static final long BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY = 86400000L;
    public static final long BENEFIT_NOTIFICATION_FREQUENCY_EVERY_3_DAYS = 259200000L;
    public static final long BENEFIT_NOTIFICATION_FREQUENCY_EVERY_WEEK = 604800000L;
    public static final long BENEFIT_NOTIFICATION_FREQUENCY_EVERY_MONTH = 2592000000L;

    /**
     * These are names that setEnvironment compares case-insensitively against each Environment's
     * name.
     */
    public static final String PRODUCTION = "PRODUCTION";
    public static final String TEST = "TEST";

    /**
     * The ordinal (GOLD 0, PINK 1, GREEN 2, BLUE 3) is what travels in the intent, so reordering
     * these constants changes which theme a caller's int selects.
     */
    public enum ThemeColor {
        GOLD,
        PINK,
        GREEN,
        BLUE;
    }

    // handler running on UI thread
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * This stays null until init runs, and PurchaseActivity checks for null before using it.
     */
    public static PluginCallback pluginCallback = null;

    /**
     * Switch to a different environment of the API
     *
     * @param environment "TEST", "PRODUCTION", or "CUSTOM" for the base URL stored under
     *                    GenericPersistenceManager.KEY_ENVIRONMENT
     */
    public static void setEnvironment(final String environment) {
        // The first Environment whose name matches case-insensitively wins. An unmatched string
        // leaves the broker's environment unchanged and raises no error.
        for (Environment env : Environment.values()) {
            if (env.getEnvName().equalsIgnoreCase(environment)) {
                SDKServiceBroker.getInstance().useEnvironment(env);
                return;
            }
        }
    }

    /**
     * init
     *
     * @param context        Android context
     * @param maxGameTrial   Game trial duration in milliseconds
     * @param maxBenefitFreq Benefit notification maximum frequency in milliseconds
     * @param releaseVersion Release version e.g. 1.1.0
     * @param sdkKey         SDK key
     * @param packageId      Target application package ID e.g. com.sylatia.demo
     */
    public static void init(
            final Context context,
            final long maxGameTrial,
            final long maxBenefitFreq,
            final String releaseVersion,
            final String sdkKey,
            final String packageId,
            final PluginCallback callback) {

        // The callback is stored synchronously, before the posted work runs.
        pluginCallback = callback;

        // This runs later on the main thread, so the broker is not yet initialized when init
        // returns. pluginReady signals that broker init and the status fetch have both finished.
        Sylatia.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                SDKServiceBroker.getInstance().init(
                        context, maxGameTrial, maxBenefitFreq, releaseVersion, sdkKey, packageId);

                // On failure only pluginReady fires. On success, appVisible is reported first,
                // then pluginReady and pluginStateChanged, so code that needs fetched status
                // should wait for pluginStateChanged.
                SDKServiceBroker.getInstance().fetchAppStatus(new Callback() {
                    @Override
                    public void failure(String message) {
                        callback.pluginReady();
                    }

                    @Override
                    public void success(Object result) {
                        SDKServiceBroker.getInstance().appVisible();

                        callback.pluginReady();
                        callback.pluginStateChanged();
                    }
                });
            }
        });
    }

    /**
     * No longer does anything.
     */
    @Deprecated
    public static void dismiss() {}

    public static boolean inGameTrialAllowed() {
        return SDKServiceBroker.getInstance().inGameTrialAllowed();
    }

    /**
     * This checks expiry alone, unlike isInGameTrial, which also requires the trial to have been
     * activated.
     */
    public static boolean isInGameTrialExpired() {
        return SDKServiceBroker.getInstance().getTrialPeriod().hasExpired();
    }

    /**
     * This is true only when the trial is activated and not expired. An activated but expired
     * trial yields false, and so does a trial that was never activated.
     */
    public static boolean isInGameTrial() {
        return SDKServiceBroker.getInstance().getTrialPeriod().isTrialActivated()
                && !SDKServiceBroker.getInstance().getTrialPeriod().hasExpired();
    }

    public static boolean hasActiveSubscription() {
        return SDKServiceBroker.getInstance().hasActiveSubscription();
    }

    /**
     * isProjectActive is checked on the calling thread at call time. When it is false, nothing is
     * shown and no error is reported. Otherwise the launch is posted to the main thread.
     */
    public static void showPurchaseDialog(
            final Context ctx,
            final String appName,
            final String packageId,
            final String sdkKey,
            final ThemeColor themeColor) {

        // Use theme to style PurchaseDialog
        if(SDKServiceBroker.getInstance().isProjectActive()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ctx, PurchaseActivity.class);
                    // The theme travels as its ordinal.
                    intent.putExtra(PurchaseActivity.EXTRA_APP_NAME, appName);
                    intent.putExtra(PurchaseActivity.EXTRA_PACKAGE_ID, packageId);
                    intent.putExtra(PurchaseActivity.EXTRA_SDK_KEY, sdkKey);
                    intent.putExtra(PurchaseActivity.EXTRA_THEME_COLOR, themeColor.ordinal());

                    ctx.startActivity(intent);
                }
            });
        }
    }

    /**
     * The theme arrives as a raw int and is forwarded unchecked. PurchaseActivity indexes
     * ThemeColor.values() with it, so only 0 to 3 are valid, and any other number makes that
     * lookup throw when the activity is created.
     */
    public static void showPurchaseDialog(
            final Context ctx,
            final String appName,
            final String packageId,
            final String sdkKey,
            final int themeColor) {

        // Use theme to style PurchaseDialog
        if(SDKServiceBroker.getInstance().isProjectActive()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ctx, PurchaseActivity.class);
                    intent.putExtra(PurchaseActivity.EXTRA_APP_NAME, appName);
                    intent.putExtra(PurchaseActivity.EXTRA_PACKAGE_ID, packageId);
                    intent.putExtra(PurchaseActivity.EXTRA_SDK_KEY, sdkKey);
                    // The int is put as-is, so 3 opens with BLUE and 0 with GOLD.
                    intent.putExtra(PurchaseActivity.EXTRA_THEME_COLOR, themeColor);

                    ctx.startActivity(intent);
                }
            });
        }
    }

    /**
     * The string resource is resolved on the calling thread, then the call goes to the enum
     * overload, which still applies the active-project check.
     */
    public static void showPurchaseDialog(
            final Context ctx,
            final int appNameId,
            final String packageId,
            final String sdkKey,
            final ThemeColor themeColor) {

        // Use theme to style PurchaseDialog
        showPurchaseDialog(ctx, ctx.getString(appNameId), packageId, sdkKey, themeColor);
    }

    /**
     * Same as the overload above but for an int theme. An invalid resource id throws from
     * getString before anything is posted.
     */
    public static void showPurchaseDialog(
            final Context ctx,
            final int appNameId,
            final String packageId,
            final String sdkKey,
            final int themeColor) {

        // Use theme to style PurchaseDialog
        showPurchaseDialog(ctx, ctx.getString(appNameId), packageId, sdkKey, themeColor);
    }
}
