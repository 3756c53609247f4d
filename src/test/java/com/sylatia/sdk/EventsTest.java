/*
 * Tests the SDK's event queue against the local API. Usage time must be sent only when the last
 * activity stops, and registered events must arrive in order with user and trial attributes.
 * Events that could not reach the API must go out later, and refused credentials must be replaced
 * without holding up later events. useApiAt can switch the API between requests, since
 * CommonNetworkBroker reads the stored environment on each call.
 */
package com.sylatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.sylatia.common.CommonServiceBroker;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.sdk.model.SDKServiceBroker;
import com.sylatia.stubs.SubscriptionAppStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsTest extends SdkTestBase {

    /**
     * Metrics.duration, in milliseconds.
     */
    private static long duration(JsonObject event) {
        return event.getAsJsonObject("Metrics").get("duration").getAsLong();
    }

    private static String customEvent(JsonObject event) {
        return event.getAsJsonObject("Attributes").get("customevent").getAsString();
    }

    private static void useApiAt(String url) {
        GenericPersistenceManager.getInstance().putString(GenericPersistenceManager.KEY_ENVIRONMENT, url);
    }

    /**
     * Waits until the SDK has logged the message under the tag, which it does in the same main
     * thread step that hands the failed item back to the queue.
     */
    private static void waitUntilLogged(String tag, String message) throws InterruptedException {
        waitUntil(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message)));
    }

    @Test
    public void visibleTimeIsSentWhenTheLastActivityStopsAndHiddenTimeIsNot() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        initSdk(game.get(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        waitUntil(() -> callbacks.size() == 2);
        // The 200 ms slept while visible sets the lower bound checked on the first event's
        // duration.
        Thread.sleep(200);
        // The stop takes the started count from one to zero, which calls appInvisible and queues
        // one TIMEUSAGE event.
        game.pause().stop();
        waitUntil(() -> acceptedEvents().size() == 1);

        JsonObject event = acceptedEvents().get(0);
        assertEquals("TIMEUSAGE", event.get("EventType").getAsString());
        assertEquals("TIMEUSAGE", event.getAsJsonObject("Attributes").get("customevent").getAsString());
        assertTrue(duration(event) >= 200);

        Thread.sleep(300);
        // restart starts the activity again and takes the count back to one. The 300 ms slept
        // while hidden must not be counted, so the second duration stays under 300.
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
        // The host's start took the count to two and its stop below brings it back to one, so
        // closing the dialog leaves the game visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        host.pause().stop().destroy();

        // The queue sends in order, so a TIMEUSAGE flushed by the dialog's close would come first.
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_OPEN);
        // Only this stop reaches zero, so TIMEUSAGE must arrive after EVENT_OPEN, as the second of
        // the two events.
        game.pause().stop();
        waitUntil(() -> acceptedEvents().size() == 2);
        assertEquals("EVENT_OPEN", acceptedEvents().get(0).getAsJsonObject("Attributes").get("customevent").getAsString());
        assertEquals("TIMEUSAGE", acceptedEvents().get(1).get("EventType").getAsString());
    }

    @Test
    public void registeredEventsArriveInOrderWithUserAndTrialAttributes() throws Exception {
        // access true is what makes has_active_subscription true in the attributes below.
        SubscriptionAppStandIn.setUser("user-1", "family-1", true);
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_OPEN);
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_SUBSCRIBE_FROM_GAME);
        waitUntil(() -> acceptedEvents().size() == 2);

        // Registered events are typed ANALYTICS, unlike usage time's TIMEUSAGE. They carry the
        // user and family ids read from the subscription app.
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
        // Stored after init, so the event's post goes out with these credentials first.
        storeCredentialsTheStandInNeverIssued();
        SDKServiceBroker.getInstance().registerEvent(CommonServiceBroker.EVENT_OPEN);
        waitUntil(() -> acceptedEvents().size() == 1);

        // The event got through and the stored access key id is no longer ASIASTALE, so the
        // refused set was replaced by newly fetched credentials.
        assertNotEquals("ASIASTALE", ((CommonServiceBroker.SDKCredentialsInfo) GenericPersistenceManager.getInstance()
                .get(CommonServiceBroker.SDK_CREDENTIALS, CommonServiceBroker.SDKCredentialsInfo.class)).getAccessKeyId());
    }

    @Test
    public void eventsThatCouldNotReachTheApiGoOutWithTheNextOne() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        String unreachable;
        // Binding port 0 and then closing the socket leaves a port where nothing listens, so
        // connections to it are refused and end in networkFailure.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable = "http://127.0.0.1:" + closed.getLocalPort();
        }

        // With no credentials yet, their fetch fails.
        useApiAt(unreachable);
        SDKServiceBroker.getInstance().registerEvent("EVENT_A");
        // EVENT_A fails at the credentials fetch, logged under DEBUG::; only after that is the
        // working API restored.
        waitUntilLogged("DEBUG::", "networkFailure");
        useApiAt(api.getUrl());
        SDKServiceBroker.getInstance().registerEvent("EVENT_B");
        // EVENT_A goes out again with EVENT_B, so both are accepted, A first.
        waitUntil(() -> acceptedEvents().size() == 2);

        // With credentials stored, the post itself fails.
        useApiAt(unreachable);
        SDKServiceBroker.getInstance().registerEvent("EVENT_C");
        // A failed post is logged under its own tag and message, unlike a failed credentials
        // fetch.
        waitUntilLogged("CommonServiceBroker", "PINPOINT networkFailure");
        useApiAt(api.getUrl());
        SDKServiceBroker.getInstance().registerEvent("EVENT_D");
        waitUntil(() -> acceptedEvents().size() == 4);

        // All four arrive in registration order, so an event that failed in either way is sent
        // ahead of the one registered after it.
        assertEquals("EVENT_A", customEvent(acceptedEvents().get(0)));
        assertEquals("EVENT_B", customEvent(acceptedEvents().get(1)));
        assertEquals("EVENT_C", customEvent(acceptedEvents().get(2)));
        assertEquals("EVENT_D", customEvent(acceptedEvents().get(3)));
    }

    @Test
    public void refusedCredentialsAndEventsRefusedWithFreshOnesHoldUpNoLaterEvent() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        // Answers /sdk-credentials with the status set here, and refuses every event.
        AtomicInteger credentialsStatus = new AtomicInteger(401);
        // Counts only the requests that are not credentials fetches, each of which is answered
        // 403.
        AtomicInteger refusedEvents = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Both kinds of request get the same credentials JSON. Only the status differs:
            // credentialsStatus for /sdk-credentials, 403 for anything else.
            boolean credentials = exchange.getRequestURI().getPath().equals("/sdk-credentials");
            byte[] body = ("{\"id\":\"r\",\"access_key_id\":\"ASIAREFUSED\",\"secret_key\":\"s\","
                    + "\"session_token\":\"t\",\"expiry\":\"2999-01-01T00:00:00Z\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(credentials ? credentialsStatus.get() : 403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the reply is closed, so the client may act on a refusal
            // slightly before it is counted.
            if (!credentials) {
                refusedEvents.incrementAndGet();
            }
        });
        refusing.start();
        useApiAt("http://127.0.0.1:" + refusing.getAddress().getPort());

        SDKServiceBroker.getInstance().registerEvent("EVENT_A");
        // EVENT_A's credentials fetch is answered 401 and logged as authFailure under DEBUG::, so
        // no post has been made for it yet.
        waitUntilLogged("DEBUG::", "authFailure");
        credentialsStatus.set(200);
        // EVENT_A is refused with fresh credentials; EVENT_B with the stored ones, then with fresh.
        SDKServiceBroker.getInstance().registerEvent("EVENT_B");
        // Waiting for the third refusal, not the second, lets both of EVENT_B's posts finish
        // before the API is switched back.
        waitUntil(() -> refusedEvents.get() == 3);

        useApiAt(api.getUrl());
        SDKServiceBroker.getInstance().registerEvent("EVENT_C");
        // EVENT_C must be the first accepted event, so neither refused event stayed ahead of it in
        // the queue.
        waitUntil(() -> acceptedEvents().size() == 1);
        assertEquals("EVENT_C", customEvent(acceptedEvents().get(0)));
        refusing.stop(0);
    }
}
