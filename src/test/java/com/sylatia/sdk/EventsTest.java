package com.sylatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.sylatia.common.CommonServiceBroker;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.sdk.model.SDKServiceBroker;
import com.sylatia.stubs.SubscriptionAppStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EventsTest extends SdkTestBase {

    private static long duration(JsonObject event) {
        return event.getAsJsonObject("Metrics").get("duration").getAsLong();
    }

    @Test
    public void visibleTimeIsSentWhenTheLastActivityStopsAndHiddenTimeIsNot() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        initSdk(game.get(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        waitUntil(() -> callbacks.size() == 2);
        Thread.sleep(200);
        game.pause().stop();
        waitUntil(() -> acceptedEvents().size() == 1);

        JsonObject event = acceptedEvents().get(0);
        assertEquals("TIMEUSAGE", event.get("EventType").getAsString());
        assertEquals("TIMEUSAGE", event.getAsJsonObject("Attributes").get("customevent").getAsString());
        assertTrue(duration(event) >= 200);

        Thread.sleep(300);
        game.restart().pause().stop();
        waitUntil(() -> acceptedEvents().size() == 2);
        assertTrue(duration(acceptedEvents().get(1)) < 300);
    }

    @Test
    public void closingThePurchaseDialogOverTheGameSendsNoTimeUntilTheGameStops() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        initSdk(game.get(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        waitUntil(() -> callbacks.size() == 2);
        Sylatia.showPurchaseDialog(game.get(), "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD);
        idle();
        ActivityController<PurchaseActivity> host =
                Robolectric.buildActivity(PurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        host.pause().stop().destroy();

        // The queue sends in order, so a TIMEUSAGE flushed by the dialog's close would come first.
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_OPEN);
        game.pause().stop();
        waitUntil(() -> acceptedEvents().size() == 2);
        assertEquals("EVENT_OPEN", acceptedEvents().get(0).getAsJsonObject("Attributes").get("customevent").getAsString());
        assertEquals("TIMEUSAGE", acceptedEvents().get(1).get("EventType").getAsString());
    }

    @Test
    public void registeredEventsArriveInOrderWithUserAndTrialAttributes() throws Exception {
        SubscriptionAppStandIn.setUser("user-1", "family-1", true);
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_OPEN);
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_SUBSCRIBE_FROM_GAME);
        waitUntil(() -> acceptedEvents().size() == 2);

        JsonObject attributes = acceptedEvents().get(0).getAsJsonObject("Attributes");
        assertEquals("EVENT_OPEN", attributes.get("customevent").getAsString());
        assertEquals("user-1", attributes.get("userid").getAsString());
        assertEquals("family-1", attributes.get("familyid").getAsString());
        assertEquals(SDK_KEY, attributes.get("sdkkey").getAsString());
        assertEquals(PACKAGE_ID, attributes.get("triggering_game").getAsString());
        assertTrue(attributes.get("has_active_subscription").getAsBoolean());
        assertEquals(false, attributes.get("is_in_trial").getAsBoolean());
        assertEquals("ANALYTICS", acceptedEvents().get(0).get("EventType").getAsString());
        assertEquals("EVENT_SUBSCRIBE_FROM_GAME",
                acceptedEvents().get(1).getAsJsonObject("Attributes").get("customevent").getAsString());
    }

    @Test
    public void refusedStoredCredentialsAreClearedAndFetchedAgain() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        storeCredentialsTheStandInNeverIssued();
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_OPEN);
        waitUntil(() -> acceptedEvents().size() == 1);

        assertNotEquals("ASIASTALE", ((CommonServiceBroker.SDKCredentialsInfo) GenericPersistenceManager.getInstance()
                .get(CommonServiceBroker.SDK_CREDENTIALS, CommonServiceBroker.SDKCredentialsInfo.class)).getAccessKeyId());
    }
}
