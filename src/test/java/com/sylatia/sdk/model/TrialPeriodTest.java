/*
 * Tests TrialPeriod's state and its time-left text, both through Sylatia after init and directly
 * on the TrialPeriod singleton. A trial counts as started once it is handed to
 * SDKServiceBroker.setTrialPeriod, and the start survives a reset of the singletons and a new
 * init. getTimeLeftFormatted's flag picks between whole units (true) and one more unit (false).
 * Units are days, hours or minutes, depending on how much time is left.
 */
package com.sylatia.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylatia.sdk.SdkTestBase;
import com.sylatia.sdk.Sylatia;

import org.junit.Test;

public class TrialPeriodTest extends SdkTestBase {

    @Test
    public void trialStateFollowsTheStoredPeriodAcrossRestarts() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        SDKServiceBroker broker = SDKServiceBroker.getInstance();
        assertTrue(Sylatia.inGameTrialAllowed());
        assertFalse(Sylatia.isInGameTrial());
        assertFalse(Sylatia.isInGameTrialExpired());
        assertEquals(7, broker.getTrialDays());
        // Before the start, the text gives the full length.
        assertEquals("7 days", broker.getTrialPeriod().getTimeLeftFormatted(app, true));

        // Handing the broker its own period back is what starts the trial.
        broker.setTrialPeriod(broker.getTrialPeriod());
        assertTrue(Sylatia.isInGameTrial());

        // Waits for the first init's caching before the singletons are replaced.
        waitUntilCached();
        resetSingletons();
        // The reset also drops the CUSTOM choice, so it is made again before the second init.
        Sylatia.setEnvironment("CUSTOM");
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        assertTrue(Sylatia.isInGameTrial());
        // Time has passed since the start: six whole days left, or seven with the extra unit.
        assertEquals("6 days", SDKServiceBroker.getInstance().getTrialPeriod().getTimeLeftFormatted(app, true));
        assertEquals("7 days", SDKServiceBroker.getInstance().getTrialPeriod().getTimeLeftFormatted(app, false));
    }

    @Test
    public void noTrialIsNeitherAllowedNorExpired() throws Exception {
        initSdk(startGame(), Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);

        assertFalse(Sylatia.inGameTrialAllowed());
        assertFalse(Sylatia.isInGameTrialExpired());
        assertEquals(0, SDKServiceBroker.getInstance().getTrialDays());
    }

    @Test
    public void startedTrialExpiresAtItsEnd() throws Exception {
        // Works on the TrialPeriod singleton directly, without Sylatia.init. A length of 1 is over
        // after the 5 ms sleep.
        TrialPeriod.init(1);
        SDKServiceBroker.getInstance().setTrialPeriod(TrialPeriod.getInstance());
        Thread.sleep(5);

        assertTrue(Sylatia.isInGameTrialExpired());
        assertFalse(Sylatia.isInGameTrial());
        // An ended trial shows zero, not a negative amount.
        assertEquals("0 minutes", TrialPeriod.getInstance().getTimeLeftFormatted(app, true));
    }

    @Test
    public void timeLeftIsInHoursOrMinutesBelowADay() {
        // Five hours, not yet started, is below a day, so hours are shown. Whole units give 5, and
        // the flag false adds one to give 6. Likewise, 30 minutes gives 30 and 31.
        TrialPeriod.init(5 * TrialPeriod.ONE_HOUR_GAME_TRIAL);
        assertEquals("5 hours", TrialPeriod.getInstance().getTimeLeftFormatted(app, true));
        assertEquals("6 hours", TrialPeriod.getInstance().getTimeLeftFormatted(app, false));

        TrialPeriod.init(30 * TrialPeriod.ONE_MINUTE_GAME_TRIAL);
        assertEquals("30 minutes", TrialPeriod.getInstance().getTimeLeftFormatted(app, true));
        assertEquals("31 minutes", TrialPeriod.getInstance().getTimeLeftFormatted(app, false));
    }
}
