/*
 * Singleton SDK broker: init stores the app context, keys and trial length, restores the trial
 * window, then starts three background fetches (price, benefit icons, game images) whose results
 * are cached in GenericPersistenceManager. While the app is visible, a daemon timer measures
 * foreground time in 30-second slices, and each slice is queued as a TIMEUSAGE event on the
 * inherited event queue. The getters read the cache or fall back to placeholders, and subscription
 * and trial state are read fresh for each event. Every method that touches mApplication, packageId
 * or sdkKey needs init to have run first. Each init call may also post a rotating reminder
 * notification to subscribers.
 */
package com.sylatia.sdk.model;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylatia.common.Callback;
import com.sylatia.common.CallbackNetwork;
import com.sylatia.common.CommonNetworkBroker;
import com.sylatia.common.CommonServiceBroker;
import com.sylatia.common.Environment;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.common.pinpoint.BatchItem;
import com.sylatia.common.pinpoint.BatchItemContainer;
import com.sylatia.common.pinpoint.Demographic;
import com.sylatia.common.pinpoint.Endpoint;
import com.sylatia.common.pinpoint.EndpointId;
import com.sylatia.common.pinpoint.EventId;
import com.sylatia.common.pinpoint.Events;
import com.sylatia.common.pinpoint.Metrics;
import com.sylatia.sdk.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SDKServiceBroker extends CommonServiceBroker {
    private static final String TAG = "SDKServiceBroker";

    /**
     * Created lazily by getInstance and shared by every caller; all broker state below lives on
     * this one object.
     */
    private static SDKServiceBroker INSTANCE;


    private final static String PATH_APPS = "/apps";
    private final static String PATH_BENEFITS = "/benefits";
    /**
     * Filled with packageId, then sdkKey; for example "com.example.game" and "k1" give
     * "/apps/com.example.game/k1/benefits".
     */
    private static final String PATH_GAME_IMAGE = "/apps/%s/%s/benefits";
    private final static String PATH_PRICE = "/price";
    private final static String CHANNEL_ID = "232875";

    public static final String PRODUCT_FAMILY = "monthly_family_subscription";
    /**
     * Sent as the iap_pid query value in fetchShazingPrice.
     */
    public static final String PRODUCT_SINGLEUSER = "monthly_singleuser_subscription";

    /**
     * Replaced on every hasActiveSubscription call; getUserId and getFamilyId return fields of the
     * last fetched user, or null before the first fetch.
     */
    private User mUser;

    /**
     * Written by appVisible and appInvisible; volatile so a write from one thread is seen by reads
     * on another.
     */
    private volatile boolean appIsRunning = false;
    private Application mApplication;
    private ApplicationVisibilityMonitor mApplicationMonitor;

    /**
     * Start of the interval being measured; reset by appVisible when a timer starts and by each
     * handleTimeDiff.
     */
    private long mLastTimeStamp;
    private long mInGameTrialDuration; // -1 = no trial
    private String appVersionName;

    /**
     * Changed only by useEnvironment; init compares it with the network broker's environment once,
     * on the first call.
     */
    private Environment mSelectedEnvironment = Environment.PRODUCTION;

    /**
     * Key under which setTrialPeriod stores the TrialPeriod that TrialPeriod.init reads back.
     */
    public final static String ENDING_TRIAL_TIME = "ENDING_TRIAL_TIME";
    public final static String SHAZING_INFO = "SHAZING_INFO";
    public final static String APP_ICONS = "APP_ICONS";
    public final static String GAME_IMAGE_LIST = "GAME_IMAGE_LIST";
    /**
     * Persisted running total of measured foreground milliseconds, added to on every
     * handleTimeDiff.
     */
    private static final String ACCUMULATED_MS = "ACCUMULATED_MS";

    private final static int NOTIFICATION_ID = 43535;
    /**
     * Persisted count of reminders shown so far; its value modulo 10 picks the next title.
     */
    private static final String CURRENT_NOTIFICATION_COUNT = "CURRENT_NOTIFICATION_COUNT";
    /**
     * Wall-clock millis of the last reminder; 0 means none has been shown yet.
     */
    private static final String LAST_NOTIFICATION_TIMESTAMP = "LAST_NOTIFICATION_TIMESTAMP";

    private Timer tickTimer;
    /**
     * The first tick runs 30 000 ms after appVisible, then every 30 000 ms.
     */
    private final static long TICK_INTERVAL = 30 * 1000;
    private String sdkKey;

    private String packageId;
    /**
     * Static and starting true, so isProjectActive reports active until a status response sets it.
     */
    private static boolean mIsActive = true;

    /**
     * Not synchronized; the first caller creates the instance, and later calls return the same
     * one.
     */
    public static SDKServiceBroker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SDKServiceBroker();
        }
        return INSTANCE;
    }

    /**
     * Measures the time since the last tick and queues it as a usage event. The running total is
     * kept in ACCUMULATED_MS and reset to zero on success. Synchronized, as the tick timer's
     * thread and appInvisible both run it.
     */
    private synchronized void handleTimeDiff() {
        final long timeStamp = System.currentTimeMillis();
        // With the timer firing every 30 s, diff is about 30 000; after an early appInvisible it
        // is the shorter partial slice.
        final long diff = timeStamp - mLastTimeStamp;
        // Advanced before sending, so the next slice starts here and no time is counted twice.
        mLastTimeStamp = timeStamp;

        // The total is persisted before the event is queued, so it survives a process restart.
        long accumulated = GenericPersistenceManager.getInstance().getLong(ACCUMULATED_MS, 0);
        accumulated += diff;
        GenericPersistenceManager.getInstance().putLong(ACCUMULATED_MS, accumulated);
        registerUsage(diff, new Callback() {
            @Override
            public void failure(String error) {
                Log.e(TAG, "Could send time diff");
            }

            @Override
            public void success(Object result) {
                Log.d(TAG, "Time usage sent: " + diff);
                GenericPersistenceManager.getInstance().putLong(ACCUMULATED_MS, 0);
            }
        });
    }

    /**
     * Builds a BatchItem whose EndpointId carries an Endpoint (device demographics plus an empty
     * user) and Events (one TIMEUSAGE EventId with identity, trial and subscription flags and the
     * duration). It queues the item for the "/events" path. The callback argument is not invoked
     * here.
     */
    private void registerUsage(final long diff, Callback callback) {
        BatchItem batchItem = new BatchItem();
        EndpointId endpointId = new EndpointId();
        batchItem.setEndpointId(endpointId);
        Endpoint endpoint = new Endpoint();
        Demographic demographic = new Demographic();
        demographic.setMake(Build.MANUFACTURER);
        demographic.setModel(Build.MODEL);
        demographic.setModelVersion(System.getProperty("os.version"));
        // Display name of the default time zone and the bare language code of the default locale,
        // not full tags.
        demographic.setTimezone(TimeZone.getDefault().getDisplayName());
        demographic.setLocale(Locale.getDefault().getLanguage());
        demographic.setAppVersion(getAppVersion());
        demographic.setPlatform("Android");
        demographic.setPlatformVersion(Build.VERSION.RELEASE);

        endpoint.setDemographic(demographic);
        com.sylatia.common.pinpoint.User user = new com.sylatia.common.pinpoint.User();
        endpoint.setUser(user);

        Events events = new Events();
        EventId usageEventId = new EventId();
        events.setEventId(usageEventId);
        // A null user or family id becomes an empty string. getUserId is read before
        // hasActiveSubscription refreshes mUser further down, so the id comes from the previous
        // refresh.
        usageEventId.setUserId(getUserId() == null ? "" : getUserId());
        usageEventId.setAndroidId(getAndroidId());
        usageEventId.setFamilyId(getFamilyId() == null ? "" : getFamilyId());
        usageEventId.setSDKKey(getSDKKey());
        usageEventId.setCustomEvent("TIMEUSAGE");
        // Trial and subscription state are evaluated at queue time, so each slice records the
        // state at the moment it was sent.
        usageEventId.setInTrial(isInTrial());
        usageEventId.setTriggeringGame(getTriggeringGame() != null ? getTriggeringGame() : "");
        usageEventId.setHasActiveSubscription(hasActiveSubscription());
        usageEventId.setEventType("TIMEUSAGE");
        usageEventId.setClientSdkVersion("1.0.0");
        // UTC time with milliseconds and a literal Z suffix.
        usageEventId.setTimestamp(CommonNetworkBroker.getUTCTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

        Metrics metrics = new Metrics();
        // Milliseconds, as measured by handleTimeDiff.
        metrics.setDuration(diff);
        usageEventId.setMetrics(metrics);

        endpointId.setEndpoint(endpoint);
        endpointId.setEvents(events);

        mConsumableEventQueue.add(new BatchItemContainer(batchItem, "/events", 1));
    }

    /**
     * Caches the list under GAME_IMAGE_LIST, where getGameImageList reads it back.
     */
    private void setGameImageList(List<GameImage> gameImages) {
        GenericPersistenceManager.getInstance().set(GAME_IMAGE_LIST, gameImages);
    }

    /**
     * Stops tick measurement and flushes the partial slice since the last tick. The flush only
     * happens when a timer existed, so repeated calls do not count time twice.
     */
    public void appInvisible() {
        appIsRunning = false;
        Log.d("DEBUG", " is set to running " + appIsRunning);

        if (tickTimer != null) {
            tickTimer.cancel();
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared for
            // appVisible to create a fresh one.
            tickTimer = null;

            handleTimeDiff();
        }
    }

    /**
     * Starts measurement only if no timer is running, so repeated calls while visible neither
     * restart the interval nor add timers.
     */
    public void appVisible() {
        appIsRunning = true;
        Log.d("DEBUG", " is set to running " + appIsRunning);

        if (tickTimer == null) {
            // Reset here so the time spent invisible since the last flush is not counted in the
            // first slice.
            mLastTimeStamp = System.currentTimeMillis();
            // A daemon timer, so it does not keep the process alive on its own.
            tickTimer = new Timer(true);
            tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handleTimeDiff();
                }
            }, TICK_INTERVAL, TICK_INTERVAL);
        }
    }

    /**
     * GETs /benefits and parses the JSON array into ShazingBenefit objects. General, network and
     * server failures go to the matching fire* hook and then to callback.failure(null). On
     * authFailure only a log line is written, and the callback is not called.
     */
    public void fetchAppIcons(final Callback callback) {
        CommonNetworkBroker.getInstance().sendGet(PATH_BENEFITS, null, new CallbackNetwork() {
            @Override
            public void authFailure() {
                Log.d(TAG, "PINPOINT authFailure");
            }

            @Override
            public void failure(int statusCode, String responseString) {
                SDKServiceBroker.this.fireGeneralFailure(Integer.toString(statusCode), responseString);
                if (callback != null) callback.failure(null);
            }

            @Override
            public void networkFailure() {
                SDKServiceBroker.this.fireNetworkFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void serverFailure() {
                SDKServiceBroker.this.fireServerFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type benefitListType = new TypeToken<List<ShazingBenefit>>() {
                }.getType();
                List<ShazingBenefit> list = gson.fromJson((String) result, benefitListType);
                callback.success(list);
            }
        });
    }

    /**
     * GETs /apps/{packageId}/{sdkKey}/status. On success the response's active flag is copied into
     * the static mIsActive before the ProjectStatus reaches the callback. Unlike the other
     * fetches, authFailure here reaches callback.failure, with no fire* hook.
     */
    public void fetchAppStatus(final Callback callback) {
        CommonNetworkBroker.getInstance().sendGet(PATH_APPS + "/" + packageId + "/" + sdkKey + "/status", null, new CallbackNetwork() {
            @Override
            public void authFailure() {
                if (callback != null) callback.failure(null);
            }

            @Override
            public void failure(int statusCode, String responseString) {
                SDKServiceBroker.this.fireGeneralFailure(Integer.toString(statusCode), responseString);
                if (callback != null) callback.failure(null);
            }

            @Override
            public void networkFailure() {
                SDKServiceBroker.this.fireNetworkFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void serverFailure() {
                SDKServiceBroker.this.fireServerFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type projectStatusType = new TypeToken<ProjectStatus>() {
                }.getType();
                ProjectStatus projectStatus = gson.fromJson((String) result, projectStatusType);
                SDKServiceBroker.mIsActive = projectStatus.getIsActive();
                callback.success(projectStatus);
            }
        });
    }

    /**
     * Same request and failure handling as fetchAppIcons, against the formatted game-image path,
     * parsing a JSON array of GameImage.
     */
    public void fetchGameImageList(final Callback callback) {

        String path = String.format(PATH_GAME_IMAGE, packageId, sdkKey);

        CommonNetworkBroker.getInstance().sendGet(path, null, new CallbackNetwork() {
            @Override
            public void authFailure() {
                Log.d(TAG, "Fetching game image list authFailure");
            }

            @Override
            public void failure(int statusCode, String responseString) {
                SDKServiceBroker.this.fireGeneralFailure(Integer.toString(statusCode), responseString);
                if (callback != null) callback.failure(null);
            }

            @Override
            public void networkFailure() {
                SDKServiceBroker.this.fireNetworkFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void serverFailure() {
                SDKServiceBroker.this.fireServerFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Type gameImageListType = new TypeToken<List<GameImage>>() {
                }.getType();
                List<GameImage> list = gson.fromJson((String) result, gameImageListType);
                callback.success(list);
            }
        });
    }

    /**
     * Needs init first, since it reads the TelephonyManager from mApplication.
     */
    public void fetchShazingPrice(String lang, final Callback callback) {
        TelephonyManager tm =
                (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);

        // The one network country ISO is sent as both country_sim and country_cell. For example,
        // lang "en" and ISO "fr" give
        // "/price?lang=en&country_sim=fr&country_cell=fr&iap_pid=monthly_singleuser_subscription".
        String countryISO = tm.getNetworkCountryIso();

        CommonNetworkBroker.getInstance().sendGet(PATH_PRICE + "?lang=" + lang + "&country_sim=" + countryISO + "&country_cell=" + countryISO + "&iap_pid=" + SDKServiceBroker.PRODUCT_SINGLEUSER, null, new CallbackNetwork() {
            @Override
            public void authFailure() {
                Log.d(TAG, "PINPOINT authFailure");
            }

            @Override
            public void failure(int statusCode, String responseString) {
                SDKServiceBroker.this.fireGeneralFailure(Integer.toString(statusCode), responseString);
                if (callback != null) callback.failure(null);
            }

            @Override
            public void networkFailure() {
                SDKServiceBroker.this.fireNetworkFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void serverFailure() {
                SDKServiceBroker.this.fireServerFailure();
                if (callback != null) callback.failure(null);
            }

            @Override
            public void success(Object result) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // A single JSON object, not a list, so it is parsed straight to ShazingPrice.
                ShazingPrice shazingPrice = gson.fromJson((String) result, ShazingPrice.class);
                callback.success(shazingPrice);
            }
        });
    }

    /**
     * Receives the HTTP status as a string from the fetch callbacks; errorCode must be non-null
     * because equals is called on it.
     */
    public void fireGeneralFailure(String errorCode, String errorMessage) {
        Log.e(TAG, "GeneralFailure triggered");
        if (errorCode.equals(Integer.toString(417))) {
            // do some stuff if certain error code
        }
    }

    public void fireNetworkFailure() {
        Log.e(TAG, "NetworkFailure triggered");
    }

    public void fireServerFailure() {
        Log.e(TAG, "ServerFailure triggered");
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the application context, so it needs init to have
     * set mApplication.
     */
    @Override
    public String getAndroidId() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the cached benefit list. If nothing is cached yet, it returns six placeholders with
     * an empty app id and the broken-image URI; these are built on each call and not stored.
     */
    public List<ShazingBenefit> getAppIcons() {
        Type benefitListType = new TypeToken<List<ShazingBenefit>>() {
        }.getType();
        List<ShazingBenefit> result = GenericPersistenceManager.getInstance().get(APP_ICONS, benefitListType);
        if (result == null) {
            result = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                result.add(new ShazingBenefit("", getBrokenImageUri()));
            }
        }

        return result;
    }

    /**
     * The broken-image drawable as an android.resource URI, which Glide loads like any URL.
     */
    private String getBrokenImageUri() {
        return "android.resource://" + mApplication.getPackageName() + "/" + R.drawable.broken_image;
    }

    @Override
    public String getAppVersion() {
        return appVersionName;
    }

    public Context getApplicationContext() {
        return mApplication;
    }

    /**
     * Reads the user last loaded by hasActiveSubscription; null if none was loaded or the provider
     * gave none.
     */
    @Override
    public String getFamilyId() {
        return mUser != null ? mUser.familyId : null;
    }


    /**
     * Same fallback as getAppIcons, but with three broken-image GameImage entries.
     */
    public List<GameImage> getGameImageList() {
        Type gameImageListType = new TypeToken<List<GameImage>>() {
        }.getType();

        List<GameImage> result = GenericPersistenceManager.getInstance().get(GAME_IMAGE_LIST, gameImageListType);
        if (result == null) {
            result = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                result.add(new GameImage(getBrokenImageUri()));
            }
        }

        return result;
    }

    @Override
    public String getSDKKey() {
        return sdkKey;
    }

    /**
     * Returns the price cached by init's fetch, or whatever get gives when nothing is stored yet.
     */
    public ShazingPrice getShazingInfo() {
        return GenericPersistenceManager.getInstance().get(SHAZING_INFO, ShazingPrice.class);
    }

    /**
     * Integer division truncates: 36 h of trial gives 1, and the -1 no-trial value gives 0.
     */
    public int getTrialDays() {
        return (int) (mInGameTrialDuration / TrialPeriod.ONE_DAY_GAME_TRIAL);
    }

    /**
     * The TrialPeriod singleton set up in init via TrialPeriod.init; before init it is whatever
     * TrialPeriod.getInstance holds.
     */
    public TrialPeriod getTrialPeriod() {
        return TrialPeriod.getInstance();
    }

    public long getTrialPeriodDuration() {
        return mInGameTrialDuration;
    }

    /**
     * The host app's package id given to init is reported as the triggering game.
     */
    @Override
    public String getTriggeringGame() {
        return packageId;
    }

    @Override
    public String getUserId() {
        return mUser != null ? mUser.userId : null;
    }

    /**
     * Loads the user from FetchUserFromProvider on every call and keeps it in mUser, which
     * getUserId and getFamilyId then read.
     */
    @Override
    public boolean hasActiveSubscription() {
        mUser = FetchUserFromProvider.getUser(mApplication);

        return mUser != null && mUser.access;
    }

    /**
     * Only an exact NO_GAME_TRIAL (-1) disables the trial; any other duration, including 0, counts
     * as allowed.
     */
    public boolean inGameTrialAllowed() {
        return getInstance().getTrialPeriodDuration() != TrialPeriod.NO_GAME_TRIAL;
    }

    /**
     * Initialises the SDK, so that it is ready to track events. Should be called early in the app lifecycle.
     *
     * @param context             Context of the app starting the tracking.
     * @param inGameTrialDuration The duraton of trial in milliseconds. Value of -1 means no trial.
     * @param notificationInterval The notification interval in milliseconds.
     */
    public void init(Context context, long inGameTrialDuration, long notificationInterval, String appVersionName, String sdkKey, String packageId) {
        // One-time setup runs only while mApplication is null, and mApplication is set first, so
        // later calls skip straight to the reminder check. Persistence is initialised before
        // TrialPeriod.init, which reads from it. packageId and sdkKey are assigned before the
        // fetches that build their paths from them.
        if (mApplication == null) {
            mApplication = (Application) context.getApplicationContext();

            GenericPersistenceManager.getInstance().initInstance(mApplication);

            TrialPeriod.init(inGameTrialDuration);

            /**
             *  Initialize the NetworkBroker
             */
            CommonNetworkBroker.initInstance(mApplication);

            // The selected environment is pushed to the persistence manager only when it differs
            // from the network broker's current one. useEnvironment therefore only matters before
            // the first init.
            Environment selectedEnv = CommonNetworkBroker.getInstance().getEnvironment();
            if (mSelectedEnvironment != selectedEnv) {
                GenericPersistenceManager.getInstance().setEnvironment(mSelectedEnvironment);
            }
            this.packageId = packageId;
            this.mInGameTrialDuration = inGameTrialDuration;
            this.appVersionName = appVersionName;
            this.sdkKey = sdkKey;
            mApplicationMonitor = new ApplicationVisibilityMonitor();
            // Registered once on the Application, so lifecycle events from every activity reach
            // the monitor.
            mApplication.registerActivityLifecycleCallbacks(mApplicationMonitor);

            // Fire-and-forget startup fetches whose failures are ignored. Until a fetch succeeds,
            // the getters serve the previously cached value or placeholders.
            fetchShazingPrice(Locale.getDefault().getLanguage(),
                    new Callback() {
                        @Override
                        public void failure(String errorCode) {
                        }

                        @Override
                        public void success(Object result) {
                            ShazingPrice shazingPrice = (ShazingPrice) result;

                            SDKServiceBroker.this.setShazingInfo(shazingPrice);
                        }
                    }
            );

            fetchAppIcons(
                    new Callback() {
                        @Override
                        public void failure(String errorCode) {
                        }

                        @Override
                        public void success(Object result) {
                            // instanceof guards the unchecked cast; a null result is simply not
                            // cached.
                            if (result instanceof List) {
                                SDKServiceBroker.this.setAppIcons((List<ShazingBenefit>) result);
                            }
                        }
                    }
            );

            fetchGameImageList(new Callback() {
                @Override
                public void failure(String errorCode) {

                }

                @Override
                public void success(Object result) {
                    if (result instanceof List) {
                        SDKServiceBroker.this.setGameImageList((List<GameImage>) result);
                    }
                }
            });
        }

        // Runs on every init call, not only the first, and refreshes mUser as a side effect.
        if (hasActiveSubscription()) {
            long lastNotificationTimestamp = GenericPersistenceManager.getInstance().getLong(LAST_NOTIFICATION_TIMESTAMP, 0);
            // Shown on first use or once the interval has passed. For example, with an interval of
            // 86 400 000 ms and a last reminder 25 h ago, the timestamp is older than now minus
            // the interval, so a reminder is posted.
            if (lastNotificationTimestamp == 0 || lastNotificationTimestamp < (System.currentTimeMillis() - notificationInterval)) {

                long currentCount = GenericPersistenceManager.getInstance().getLong(CURRENT_NOTIFICATION_COUNT, 0);
                int title = R.string.notification_reminder_01_title;
                // Cycles through ten titles by count. For example, a count of 13 gives 13 % 10 =
                // 3, which selects reminder_04.
                switch ((int) (currentCount % 10)) {
                    case 0:
                        title = R.string.notification_reminder_01_title;
                        break;
                    case 1:
                        title = R.string.notification_reminder_02_title;
                        break;
                    case 2:
                        title = R.string.notification_reminder_03_title;
                        break;
                    case 3:
                        title = R.string.notification_reminder_04_title;
                        break;
                    case 4:
                        title = R.string.notification_reminder_05_title;
                        break;
                    case 5:
                        title = R.string.notification_reminder_06_title;
                        break;
                    case 6:
                        title = R.string.notification_reminder_07_title;
                        break;
                    case 7:
                        title = R.string.notification_reminder_08_title;
                        break;
                    case 8:
                        title = R.string.notification_reminder_09_title;
                        break;
                    case 9:
                        title = R.string.notification_reminder_10_title;
                        break;
                }
                showReminder(title);
                // Count and timestamp are persisted only after posting, so the next init picks the
                // next title and waits a full interval.
                GenericPersistenceManager.getInstance().putLong(CURRENT_NOTIFICATION_COUNT, currentCount + 1);
                GenericPersistenceManager.getInstance().putLong(LAST_NOTIFICATION_TIMESTAMP, System.currentTimeMillis());
            }
        }
    }

    /**
     * Posts the benefit reminder under NOTIFICATION_ID, on the CHANNEL_ID channel where the
     * Android version has channels.
     */
    private void showReminder(int title) {
        // Needs init first, since it uses mApplication for the system service and strings.
        NotificationManager notificationManager =
                (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Re-creating an existing channel with the same
        // values has no effect, so calling this on every reminder is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mApplication.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Reusing NOTIFICATION_ID replaces any earlier reminder instead of stacking them, and
        // auto-cancel removes it when tapped.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(mApplication, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(mApplication.getString(title))
                .setAutoCancel(true)
                .build());
    }

    /**
     * True only after setTrialPeriod marked the trial activated and its end time has not passed;
     * the no-trial durations never expire.
     */
    @Override
    public boolean isInTrial() {
        return getTrialPeriod().isTrialActivated() && !getTrialPeriod().hasExpired();
    }

    public boolean isProjectActive() {
        return mIsActive;
    }

    /**
     * Overwrites the cached icon list that getAppIcons reads.
     */
    public void setAppIcons(List<ShazingBenefit> appIcons) {

        GenericPersistenceManager.getInstance().set(APP_ICONS, appIcons);
    }

    public void setShazingInfo(ShazingPrice shazingInfo) {
        GenericPersistenceManager.getInstance().set(SHAZING_INFO, shazingInfo);
    }

    /**
     * Sets in app trial period details.
     *
     * @param trialPeriod Object representing the trial period.
     */
    public void setTrialPeriod(TrialPeriod trialPeriod) {
        // Marked activated before storing, so the copy TrialPeriod.init restores later counts as
        // activated. The in-memory singleton is not replaced here.
        trialPeriod.setTrialActivated(true);
        GenericPersistenceManager.getInstance().set(ENDING_TRIAL_TIME, trialPeriod);
    }

    /**
     * Indicates a specific NetworkBroker to be used and stored in the persistent storage.
     * Should be used before init, or it is ignored. This is a debug method and should be used only in the development process.
     *
     * @param selectedEnvironment Environment type to be used.
     */
    public void useEnvironment(Environment selectedEnvironment) {
        this.mSelectedEnvironment = selectedEnvironment;
    }
}
