/*
 * Tests how subscription state set on SubscriptionAppStandIn reaches the SDK.
 * hasActiveSubscription is asked after each change, and each of several inits by the same game is
 * checked for the reminder notification it posts, if any.
 */
package com.sylatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sylatia.stubs.SubscriptionAppStandIn;

import org.junit.Test;

import java.util.List;

public class SubscriptionTest extends SdkTestBase {

    @Test
    public void subscriptionComesFromTheSubscriptionApp() throws Exception {
        initSdk(startGame(), Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        assertFalse(Sylatia.hasActiveSubscription());

        // No new init is needed: the assertions show that hasActiveSubscription reads the state
        // each time it is called.
        SubscriptionAppStandIn.setUser("user-1", "family-1", true);
        assertTrue(Sylatia.hasActiveSubscription());

        SubscriptionAppStandIn.setUser("user-1", "family-1", false);
        assertFalse(Sylatia.hasActiveSubscription());
    }

    @Test
    public void subscriberGetsTheNextReminderAtMostOncePerInterval() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity game = startGame();
        initSdk(game, Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        SubscriptionAppStandIn.setUser("user-1", "family-1", true);
        // This second init, now as a subscriber, must post exactly one notification: the first
        // reminder.
        initSdk(game, Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notification_reminder_01_title),
                shadowOf(posted.get(0)).getContentTitle().toString());

        // Clearing the posted notifications shows that a third init inside the daily interval
        // posts nothing new.
        notifications.cancelAll();
        initSdk(game, Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // After 5 ms, an interval of 1 has passed, so this init posts the second reminder, looked
        // up by the id that the assertion names.
        Thread.sleep(5);
        initSdk(game, Sylatia.NO_GAME_TRIAL, 1, SDK_KEY);
        assertEquals(app.getString(R.string.notification_reminder_02_title),
                shadowOf(shadowOf(notifications).getNotification(43535)).getContentTitle().toString());
    }
}
