package com.sylatia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylatia.common.CommonNetworkBroker;
import com.sylatia.common.CommonServiceBroker;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.common.retrofit.pinpoint.PinpointService;
import com.sylatia.sdk.model.SDKServiceBroker;
import com.sylatia.sdk.model.TrialPeriod;
import com.sylatia.stubs.ApiStandIn;
import com.sylatia.stubs.SubscriptionAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Runs each test as a game would: the API and Pinpoint stand-in started, its URL stored as the
 * custom environment, the subscription app's provider registered, and the SDK's singletons new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String PACKAGE_ID = "com.example.game";
    protected static final String SDK_KEY = "example-sdk-key";

    protected ApiStandIn api;
    protected Application app;
    /**
     * Callback names in the order they arrived. The list is never cleared within a test, so
     * repeated inits keep adding to it.
     */
    protected final List<String> callbacks = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        // Clearing first means no instance built by an earlier test carries its state into this
        // one.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which getUrl then reports.
        api = ApiStandIn.start(0);
        SubscriptionAppStandIn.removeUser();
        SubscriptionAppStandIn.install();
        // The manager must be initialised with the application before the environment URL can be
        // stored in it.
        GenericPersistenceManager.getInstance().initInstance(app);
        GenericPersistenceManager.getInstance().putString(GenericPersistenceManager.KEY_ENVIRONMENT, api.getUrl());
        Sylatia.setEnvironment("CUSTOM");
    }

    @After
    public void stopStandIns() throws Exception {
        // tickTimer is read by reflection and cancelled so its tasks stop running after the test.
        // It is null when nothing started it.
        Timer tickTimer = (Timer) field(SDKServiceBroker.class, "tickTimer").get(SDKServiceBroker.getInstance());
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        api.stop();
    }

    /**
     * Setting a static field to null makes the next getInstance build a new object. mIsActive goes
     * back to true, so a test that saw an inactive project does not leave later tests inactive.
     */
    public static void resetSingletons() throws Exception {
        field(SDKServiceBroker.class, "INSTANCE").set(null, null);
        field(SDKServiceBroker.class, "mIsActive").set(null, true);
        field(TrialPeriod.class, "instance").set(null, null);
        field(GenericPersistenceManager.class, "INSTANCE").set(null, null);
        field(CommonNetworkBroker.class, "INSTANCE").set(null, null);
        field(PinpointService.class, "pinpointService").set(null, null);
        Sylatia.pluginCallback = null;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself and throws
        // NoSuchFieldException if a name changes, which fails every test at setup.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling runs the tasks posted to the main thread, and the short sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Activity startGame() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sylatia.init from the game's activity, recording each PluginCallback call, then waits for
     * its pluginReady.
     */
    protected void initSdk(Activity game, long trial, long reminderInterval, String sdkKey) throws InterruptedException {
        // Earlier pluginReady calls are counted so that a repeated init waits for a new one. For
        // example, with one already recorded, the wait lasts until there are two.
        int ready = Collections.frequency(callbacks, "pluginReady");
        Sylatia.init(game, trial, reminderInterval, "1.0.0", sdkKey, PACKAGE_ID, new PluginCallback() {
            @Override
            public void pluginReady() {
                callbacks.add("pluginReady");
            }

            @Override
            public void pluginStateChanged() {
                callbacks.add("pluginStateChanged");
            }
        });
        waitUntil(() -> Collections.frequency(callbacks, "pluginReady") > ready);
    }

    /**
     * Stores unexpired credentials with the access key ASIASTALE, which the stand-in refuses.
     */
    protected static void storeCredentialsTheStandInNeverIssued() {
        GenericPersistenceManager.getInstance().putString(CommonServiceBroker.SDK_CREDENTIALS,
                "{\"id\":\"old\",\"access_key_id\":\"ASIASTALE\",\"secret_key\":\"s\",\"session_token\":\"t\",\"expiry\":\"2999-01-01T00:00:00Z\"}");
    }

    /**
     * Waits until init's price, benefit icons and game images are cached.
     */
    protected static void waitUntilCached() throws InterruptedException {
        // All three must be present: the price on the broker, and the icons and images in
        // persistence.
        waitUntil(() -> SDKServiceBroker.getInstance().getShazingInfo() != null
                && GenericPersistenceManager.getInstance().getString(SDKServiceBroker.APP_ICONS, null) != null
                && GenericPersistenceManager.getInstance().getString(SDKServiceBroker.GAME_IMAGE_LIST, null) != null);
    }

    /**
     * The Pinpoint events that the stand-in accepted, as JSON: each one's EventId.
     */
    protected List<JsonObject> acceptedEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (String call : api.getReceived()) {
            // Only /events calls count; accepted /endpoints calls are skipped.
            if (call.startsWith("/events ")) {
                // substring(8) drops "/events ", which is 8 characters, leaving the JSON body. A
                // body without this nesting makes getAsJsonObject return null and the chain throw
                // a NullPointerException.
                events.add(JsonParser.parseString(call.substring(8)).getAsJsonObject().getAsJsonObject("BatchItem")
                        .getAsJsonObject("EndpointId").getAsJsonObject("Events").getAsJsonObject("EventId"));
            }
        }
        return events;
    }

    /**
     * Makes com.multiscription.app installed, with a launcher activity.
     */
    protected void installSubscriptionApp() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.multiscription.app";
        launcher.activityInfo.name = "com.multiscription.app.MainActivity";
        // Registers the launcher activity for a MAIN/LAUNCHER intent limited to that package, so
        // the package manager's lookups of the subscription app's launcher find it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.multiscription.app"), launcher);
    }
}
