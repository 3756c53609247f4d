/*
 * Keeps the in-game trial window as a singleton. init restores the stored period from
 * GenericPersistenceManager, or starts a new one ending duration ms from now; a restored period
 * keeps its times and only takes duration if none was recorded. hasExpired compares now with the
 * end time, and getTimeLeftFormatted turns the remaining time into a day, hour or minute plural
 * string.
 */
package com.sylatia.sdk.model;

import android.content.Context;

import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.sdk.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TrialPeriod {

    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_DAY = ONE_HOUR * 24;

    public static final long ONE_SECOND_GAME_TRIAL = 1000;
    public static final long ONE_MINUTE_GAME_TRIAL = ONE_MINUTE;
    public static final long ONE_HOUR_GAME_TRIAL = ONE_HOUR;
    public static final long ONE_DAY_GAME_TRIAL = ONE_DAY;
    public static final long ONE_WEEK_GAME_TRIAL = ONE_DAY * 7;

    /**
     * NO_GAME_TRIAL means no trial was configured; NO_GAME_TRIAL_SET is the field default, meaning
     * no duration has been recorded yet.
     */
    public static final long NO_GAME_TRIAL = -1;
    public static final long NO_GAME_TRIAL_SET = -2;

    private static TrialPeriod instance;

    private long startTime;
    private long endTime;
    private boolean trialActivated;
    private long duration = NO_GAME_TRIAL_SET;


    private TrialPeriod() {

    }

    private long getDifferenceMilliseconds(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();

        return TimeUnit.MILLISECONDS.convert(diff, TimeUnit.MILLISECONDS);
    }

    private long getEndTime() {
        return endTime;
    }

    public static TrialPeriod getInstance() {
        return instance;
    }

    /**
     * A new period is neither activated nor persisted here; only setTrialPeriod stores one. A
     * duration of -1 gives an end time one millisecond before the start.
     */
    static void init(long duration) {
        TrialPeriod period = GenericPersistenceManager.getInstance().get(SDKServiceBroker.ENDING_TRIAL_TIME, TrialPeriod.class);
        if (period == null) {
            period = new TrialPeriod();

            period.startTime = new Date().getTime();
            period.endTime = period.startTime + duration;
            period.duration = duration;
        } else {
            if (period.duration == NO_GAME_TRIAL_SET) {
                period.duration = duration;
            }
        }
        instance = period;
    }

    /**
     * Before activation this shows the full duration; after it, the time until the end, clamped at
     * 0. With roundUp true, 36 h shows 1 day; with roundUp false it shows 2 days, and 90 min shows
     * 2 hours.
     */
    public String getTimeLeftFormatted(Context context, boolean roundUp) {
        long t = 0;
        if (!isTrialActivated()) {
            t = duration;
        } else {
            t = getDifferenceMilliseconds(new Date(), new Date(getEndTime()));
        }

        if (t < 0) t = 0;

        long v = 0;

        // One extra unit is added when roundUp is false
        int roundUpDays = roundUp ? 0 : 1;
        v = t / ONE_DAY;
        if (v != 0) {
            int quantity = (int) (v + roundUpDays);
            return context.getResources().getQuantityString(R.plurals.trial_period_days_left, quantity, quantity);
        }

        int roundUpHours = roundUp ? 0 : 1;
        v = t / ONE_HOUR;
        if (v != 0) {
            int quantity = (int) (v + roundUpHours);
            return context.getResources().getQuantityString(R.plurals.trial_period_hours_left, quantity, quantity);
        }

        // Below one hour, minutes are shown, so zero remaining time with roundUp true gives a
        // quantity of 0.
        int quantity = (int) (t / ONE_MINUTE + (roundUp ? 0 : 1));
        return context.getResources().getQuantityString(R.plurals.trial_period_minutes_left, quantity, quantity);
    }

    public boolean hasExpired() {
        // Neither no-trial value ever expires.
        if (duration == NO_GAME_TRIAL || duration == NO_GAME_TRIAL_SET) {
            return false;
        } else {
            Date now = new Date();
            return now.getTime() > getEndTime();
        }
    }

    public boolean isTrialActivated() {
        return trialActivated;
    }

    void setTrialActivated(boolean trialActivated) {
        this.trialActivated = trialActivated;
    }

}
