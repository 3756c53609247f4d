/*
 * Turns named analytics events into batch items and sends them one at a time through a
 * ConsumableQueue, which calls handleObject back on the main thread for each item. handleObject
 * reloads the stored SDK credentials. When none are stored, it fetches them from /sdk-credentials,
 * persists them and then posts. Otherwise it posts with the stored ones. The outcome of each post
 * tells the queue whether to advance, hand the item back, or retry it with fresh credentials.
 * Subclasses supply the user, device, subscription and SDK key values that each event carries.
 */
package com.sylatia.common;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sylatia.common.pinpoint.BatchItem;
import com.sylatia.common.pinpoint.BatchItemContainer;
import com.sylatia.common.pinpoint.Demographic;
import com.sylatia.common.pinpoint.Endpoint;
import com.sylatia.common.pinpoint.EndpointId;
import com.sylatia.common.pinpoint.EventId;
import com.sylatia.common.pinpoint.Events;
import com.sylatia.common.pinpoint.User;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as the queue's handler, so every object added to mConsumableEventQueue must be a
 * BatchItemContainer or the cast in handleObject fails.
 */
public abstract class CommonServiceBroker implements ConsumableQueue.ObjectHandler {

    /**
     * Read once per registerEvent call; a null user id, family id or triggering game is sent as an
     * empty string, while the Android id and SDK key are passed on as returned.
     */
    public abstract String getTriggeringGame();
    public abstract String getUserId();
    public abstract String getFamilyId();
    public abstract String getAndroidId();
    public abstract boolean hasActiveSubscription();
    public abstract boolean isInTrial();

    public abstract String getAppVersion();
    public abstract String getSDKKey();

    /**
     * Names passed to registerEvent, which sends them as the event's custom event value.
     */
    public static final String EVENT_OPEN = "EVENT_OPEN";
    public static final String EVENT_SUBSCRIBE_FROM_GAME = "EVENT_SUBSCRIBE_FROM_GAME";
    public static final String EVENT_SUBSCRIBE_FROM_MASTER_APP = "EVENT_SUBSCRIBE_FROM_MASTER_APP";
    public static final String EVENT_TRIAL_FROM_GAME = "EVENT_TRIAL_FROM_GAME";
    public static final String EVENT_CLICK_WHAT_IS_SHAZING = "EVENT_CLICK_WHAT_IS_SHAZING";

    private static final String PATH_SDK_CREDENTIALS = "/sdk-credentials";

    /**
     * Built in a field initializer with this as handler, so each broker instance starts its own
     * queue thread.
     */
    protected ConsumableQueue mConsumableEventQueue = new ConsumableQueue(this);

    /**
     * Overwritten from persistence at the start of every handleObject call and by each successful
     * fetch.
     */
    private SDKCredentialsInfo mSDKCredentialsInfo;
    /**
     * Key under which GenericPersistenceManager keeps the credentials as JSON; setting it to null
     * clears them.
     */
    public static final String SDK_CREDENTIALS = "SDK_CREDENTIALS";

    /**
     * Every failure kind reaches the callback as failure(null), so callers cannot tell a network
     * error from an auth error.
     */
    private void fetchSDKCredentials(final Callback callback) {

        CommonNetworkBroker commonNetworkBroker = CommonNetworkBroker.getInstance();

        // With credentials held, their id goes out as the id query parameter; otherwise the path
        // is bare.
        String query ="";
        if  (mSDKCredentialsInfo!=null ) {
            query = "?id=" + mSDKCredentialsInfo.getId();
        }
        String requestPath = PATH_SDK_CREDENTIALS+query;

        commonNetworkBroker.sendGet(requestPath, null , new CallbackNetwork() {
            @Override public void failure(int statusCode, String e) {
                Log.d("DEBUG::", "failure:"+statusCode+"/"+e);
                if (callback!=null) {
                    callback.failure(null);
                }
            }

            @Override public void authFailure() {
                Log.d("DEBUG::", "authFailure");
                if (callback!=null) {
                    callback.failure(null);
                }
            }

            @Override public void networkFailure() {
                Log.d("DEBUG::", "networkFailure");
                if (callback!=null) {
                    callback.failure(null);
                }
            }

            @Override public void serverFailure() {
                Log.d("DEBUG::", "serverFailure");
                if (callback!=null) {
                    callback.failure(null);
                }
            }

            @Override public void success(Object response) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // The response must be the JSON body as a String; Gson fills the fields by their
                // @SerializedName keys.
                mSDKCredentialsInfo = gson.fromJson((String)response,SDKCredentialsInfo.class);
                // Stored before the callback runs, so the post that follows and later handleObject
                // calls both see these credentials.
                GenericPersistenceManager.getInstance().set(SDK_CREDENTIALS,mSDKCredentialsInfo);
                if (callback!=null) {
                    callback.success(response);
                }
            }
        });



    }

    /**
     * Requires mSDKCredentialsInfo to be non-null. retryAfterAuthError is true only when the
     * credentials came from storage, where a rejection may mean they are stale.
     */
    private void pushNextEventQueueContinuedAfterAuth(final BatchItemContainer batchItemContainer, final boolean retryAfterAuthError) {
        CommonNetworkBroker commonNetworkBroker = CommonNetworkBroker.getInstance();
        // The network broker is a shared singleton, so these three values stay set for any later
        // request it signs.
        commonNetworkBroker.setSDKSecret(mSDKCredentialsInfo.getSecretKey());
        commonNetworkBroker.setSDKAccessKey(mSDKCredentialsInfo.getAccessKeyId());
        commonNetworkBroker.setAmzSecurityToken(mSDKCredentialsInfo.getSessionToken());

        commonNetworkBroker.sendPinpointPost(batchItemContainer, new CallbackNetwork() {
            @Override
            public void failure(int statusCode, String e) {
                Log.d("CommonServiceBroker", "PINPOINT error:" + statusCode + ":" + e);
                // Refused again with fresh credentials, the item is dropped so the queue goes on.
                if (retryAfterAuthError) {
                    // Example: stored credentials are rejected with retry true, so they are
                    // cleared and the same item re-enters handleObject, which finds nothing
                    // stored, fetches fresh credentials and posts again with retry false; a second
                    // refusal then drops the item.
                    GenericPersistenceManager.getInstance().set(SDK_CREDENTIALS, null);
                    Log.d("CommonServiceBroker", "PINPOINT auth reauth");
                    mConsumableEventQueue.triggerCurrentEvent();
                } else {
                    mConsumableEventQueue.triggerNextEvent();
                }
            }

            @Override public void authFailure() {
                Log.d("CommonServiceBroker", "PINPOINT authFailure");
                if (retryAfterAuthError) {
                    GenericPersistenceManager.getInstance().set(SDK_CREDENTIALS, null);
                    Log.d("CommonServiceBroker", "PINPOINT auth reauth");
                    // triggerCurrentEvent keeps the item as current, so the queue dequeues nothing
                    // else until this retry ends.
                    mConsumableEventQueue.triggerCurrentEvent();
                } else {
                    mConsumableEventQueue.triggerNextEvent();
                }
            }

            @Override public void networkFailure() {
                Log.d("CommonServiceBroker", "PINPOINT networkFailure");
                // readdEvent appends the item to the tail and releases it; it goes out again once
                // the next item is added.
                mConsumableEventQueue.readdEvent();
            }

            @Override public void serverFailure() {
                Log.d("CommonServiceBroker", "PINPOINT serverFailure");
                // A server failure is treated like a network failure: the item is kept, not
                // dropped.
                mConsumableEventQueue.readdEvent();
            }

            @Override public void success(Object response) {
                Log.d("CommonServiceBroker", "PINPOINT:" + response);
                // Releasing the current item lets the queue dequeue the next one, if any.
                mConsumableEventQueue.triggerNextEvent();
            }
        });
    }

    @Override
    public void handleObject(final Object obj) {
        // Reading storage here, not reusing the field, is what makes a clear in the post callbacks
        // force a fresh fetch on retry.
        mSDKCredentialsInfo = GenericPersistenceManager.getInstance().get(SDK_CREDENTIALS, SDKCredentialsInfo.class);
        if (mSDKCredentialsInfo==null) {
            fetchSDKCredentials(new Callback() {
                // A failed fetch hands the item back to the queue, like a failed post.
                @Override public void failure(String e) {
                    Log.e("DEBUG:::","FAILURE:"+e);
                    mConsumableEventQueue.readdEvent();
                }

                @Override public void success(Object response) {
                    // Fresh credentials are posted with retry false, so one more rejection cannot
                    // start an endless fetch loop.
                    pushNextEventQueueContinuedAfterAuth((BatchItemContainer) obj, false);
                }
            });
        } else {
            pushNextEventQueueContinuedAfterAuth((BatchItemContainer) obj, true);
        }
    }

    /**
     * Builds one BatchItem whose EndpointId holds an Endpoint with device demographics and an
     * empty User, plus one EventId. It enqueues the item under the "/events" path and returns at
     * once, and sending happens later on the queue's schedule.
     */
    public void registerEvent(String eventId) {

        BatchItem batchItem = new BatchItem();

        EndpointId endpointId = new EndpointId();
        batchItem.setEndpointId(endpointId);

        Endpoint endpoint = new Endpoint();
        Demographic demographic = new Demographic();
        demographic.setMake(Build.MANUFACTURER);
        demographic.setModel(Build.MODEL);
        // The JVM's os.version property; the Android release string goes to platformVersion
        // instead.
        demographic.setModelVersion(System.getProperty("os.version"));
        // The zone's long display name in the default locale, not its zone ID.
        demographic.setTimezone(TimeZone.getDefault().getDisplayName());
        // Language code only, so a default locale of en_US is sent as "en".
        demographic.setLocale(Locale.getDefault().getLanguage());
        demographic.setAppVersion(getAppVersion());
        demographic.setPlatform("Android");
        demographic.setPlatformVersion(Build.VERSION.RELEASE);
        endpoint.setDemographic(demographic);

        User user = new User();
        endpoint.setUser(user);

        Events events = new Events();

        EventId event = new EventId();
        events.setEventId(event);

        event.setUserId(getUserId()==null?"":getUserId());
        event.setAndroidId(getAndroidId());
        event.setFamilyId(getFamilyId()==null?"":getFamilyId());
        event.setSDKKey(getSDKKey());
        event.setTriggeringGame(getTriggeringGame() != null ? getTriggeringGame() : "");
        event.setCustomEvent(eventId);
        event.setEventType("ANALYTICS");
        event.setClientSdkVersion("1.0.0");
        // Captured when the event is registered, so a retried item keeps its original time.
        event.setTimestamp(CommonNetworkBroker.getUTCTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        // Trial and subscription state are also captured now; a later resend carries these values,
        // not current ones.
        event.setInTrial(isInTrial());
        event.setHasActiveSubscription(hasActiveSubscription());

        //add event to batch
        endpointId.setEndpoint(endpoint);
        endpointId.setEvents(events);
        mConsumableEventQueue.add(new BatchItemContainer(batchItem, "/events", 1));
    }

    /**
     * Holds what /sdk-credentials returns, mapped from snake_case JSON keys; the same JSON form is
     * written to and read back from persistence.
     */
    public class SDKCredentialsInfo {
        @SerializedName("id")private String id;
        @SerializedName("access_key_id")private String accessKeyId;
        @SerializedName("secret_key")private String secretKey;
        @SerializedName("session_token")private String sessionToken;
        @SerializedName("expiry")private String expiry;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getId() {
            return id;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public void setExpiry(String expiry) {
            this.expiry = expiry;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }
    }


}
