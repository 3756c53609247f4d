/*
 * Registers a device's push token as an endpoint, after first obtaining short-lived SDK
 * credentials. getSdkCredentials looks for credentials in memory, then in the persistence store,
 * and also starts a fetch from the SDK API; fetched credentials replace the cache and are stored.
 * registerPushToken waits on that future, builds a one-item endpoint batch and sends it through a
 * PinpointApiClient signed with those credentials. Both methods hand results back as
 * CompletableFutures that network callbacks complete.
 */
package com.sylatia.common.retrofit.pinpoint;

import com.sylatia.common.CommonNetworkBroker;
import com.sylatia.common.CommonServiceBroker;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.common.retrofit.pinpoint.model.ChannelType;
import com.sylatia.common.retrofit.pinpoint.model.Demographic;
import com.sylatia.common.retrofit.pinpoint.model.EndpointBatchItem;
import com.sylatia.common.retrofit.pinpoint.model.EndpointBatchRequest;
import com.sylatia.common.retrofit.pinpoint.model.Location;
import com.sylatia.common.retrofit.pinpoint.model.OptOutType;
import com.sylatia.common.retrofit.pinpoint.model.User;
import com.sylatia.common.retrofit.sdkapi.SdkAPIClient;
import com.sylatia.common.retrofit.sdkapi.model.SdkCredentials;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Consumer;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lazy singleton with no synchronization; the base URLs are fixed once, from the environment
 * stored when the instance is created: PRODUCTION, TEST, or a custom URL for both.
 */
public class PinpointService {
    public static final String PINPOINT_PROD_URL = "https://pinpoint.eu-central-1.amazonaws.com/v1/apps/YOUR_PROD_APP_ID/";
    public static final String PINPOINT_TEST_URL = "https://pinpoint.eu-central-1.amazonaws.com/v1/apps/YOUR_TEST_APP_ID/";

    private static PinpointService pinpointService;
    /**
     * Cached credentials, null until loaded from the store or fetched. Both methods share this
     * field, and the fetch callback overwrites it.
     */
    SdkCredentials sdkCredentials;
    private String sdkApiBaseUrl;
    private String pinpointBaseUrl;

    private PinpointService() {
        // The environment is read once from the persistence store and defaults to production when
        // unset.
        String env = GenericPersistenceManager.getInstance().getString(GenericPersistenceManager.KEY_ENVIRONMENT, CommonNetworkBroker.ENV_PROD);
        if (env.equals(CommonNetworkBroker.ENV_PROD)) {
            this.sdkApiBaseUrl = "https://api.sdk-vendor.example/v1/";
            this.pinpointBaseUrl = PINPOINT_PROD_URL;
        } else if (env.equals(CommonNetworkBroker.ENV_TEST)) {
            this.sdkApiBaseUrl = "https://api.test.sdk-vendor.example/v1/";
            this.pinpointBaseUrl = PINPOINT_TEST_URL;
        } else {
            // A custom URL stored as the environment serves both, with the slash Retrofit needs.
            this.sdkApiBaseUrl = env + "/";
            this.pinpointBaseUrl = env + "/";
        }
    }

    private void ensureValidSdkCredentials() throws Exception {
        if (sdkCredentials == null) {
            sdkCredentials = GenericPersistenceManager.getInstance().get(CommonServiceBroker.SDK_CREDENTIALS, SdkCredentials.class);
        }
        if (sdkCredentials != null) {
            DateTime expiry = new DateTime(sdkCredentials.expiry, DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
            if (new DateTime().isBefore(expiry)) {
                return;
            }
        }

        getSdkCredentials().thenAccept(new Consumer<SdkCredentials>() {
            @Override
            public void accept(SdkCredentials sdkCredentials) {
                PinpointService.this.sdkCredentials = sdkCredentials;
                GenericPersistenceManager.getInstance().set(CommonServiceBroker.SDK_CREDENTIALS, sdkCredentials);
            }
        });


    }

    public static PinpointService getInstance() {
        if (pinpointService == null)
            pinpointService = new PinpointService();
        return pinpointService;
    }

    /**
     * When valid cached credentials exist, the future completes with them at once, but a fresh
     * fetch is started anyway. A CompletableFuture completes only once, so that fetch's later
     * result or failure cannot change it. A successful fetch still replaces and stores the cache.
     */
    public CompletableFuture<SdkCredentials> getSdkCredentials() throws Exception {
        final CompletableFuture<SdkCredentials> future = new CompletableFuture<>();

        // Checks memory first, then the persistence store. A miss in the store leaves the field
        // null.
        if (sdkCredentials == null) {
            sdkCredentials = GenericPersistenceManager.getInstance().get(CommonServiceBroker.SDK_CREDENTIALS, SdkCredentials.class);
        }
        if (sdkCredentials != null) {
            // The stored expiry is read as a UTC instant. Credentials count as valid only while
            // now is strictly before it. Changing the zone does not affect the check, which
            // compares instants.
            DateTime expiry = new DateTime(sdkCredentials.expiry, DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
            if (new DateTime().isBefore(expiry)) {
                future.complete(sdkCredentials);
            }
        }

        // A new executor on each call, shut down once its one task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The task only enqueues the call, so its thread is free again at once. Completion comes
        // later, from Retrofit's callback.
        executor.submit(
                () -> {
                    // A new SdkAPIClient is made per fetch, aimed at the environment's SDK base
                    // URL.
                    new SdkAPIClient(sdkApiBaseUrl).getClient().getSdkCredentials().enqueue(new Callback<SdkCredentials>() {
                        @Override
                        public void onFailure(Call<SdkCredentials> call, Throwable t) {
                            future.completeExceptionally(t);
                        }

                        @Override
                        public void onResponse(Call<SdkCredentials> call, Response<SdkCredentials> response) {
                            // An error status leaves the cached credentials as they are.
                            if (!response.isSuccessful()) {
                                future.completeExceptionally(new IOException("HTTP " + response.code()));
                                return;
                            }
                            // A 2xx reply with no body sets the cache, the store and the future to
                            // null.
                            sdkCredentials = response.body();
                            GenericPersistenceManager.getInstance().set(CommonServiceBroker.SDK_CREDENTIALS, sdkCredentials);

                            future.complete(sdkCredentials);
                        }
                    });

                });
        // shutdown lets the one submitted task finish but does not wait for it, so the future is
        // returned before the fetch ends.
        executor.shutdown();

        return future;
    }


    /**
     * Completes with the HTTP status code as a string on a 2xx response, and exceptionally on any
     * other status or when no credentials can be had.
     */
    public CompletableFuture<String> registerPushToken(String subscriptionId, Demographic demographic, Map<String, List<String>> user_customKeywords, Map<String, String> user_customTraits, Location location, User user, String appId) {


        final CompletableFuture<String> future = new CompletableFuture<>();
        try {
            // Runs once credentials arrive: at once with valid cached ones, otherwise after the
            // fetch.
            getSdkCredentials().thenAccept(sdkCredentials -> {
                // A null credential can arrive from a reply with no body in getSdkCredentials.
                if (sdkCredentials == null) {
                    future.completeExceptionally(new IOException("Bad credentials"));
                    return;
                }
                // One GCM endpoint addressed by the subscription id, with opt-out set to NONE. It
                // carries the caller's location, demographic, custom keywords and traits, user and
                // app id.
                EndpointBatchItem endpointBatchItem = new EndpointBatchItem(ChannelType.GCM, subscriptionId, null, OptOutType.NONE, null, location, demographic, null, user_customKeywords, user_customTraits, user, appId);
                // Arrays.asList gives a fixed-size list holding this one item.
                EndpointBatchRequest endpointBatchRequest = new EndpointBatchRequest(Arrays.asList(endpointBatchItem));

                // A new signing client per registration, bound to these credentials and the
                // environment's base URL.
                PinpointApiClient pinpointApiClient = new PinpointApiClient(sdkCredentials, pinpointBaseUrl);
                pinpointApiClient.getClient().updateEndpoint(endpointBatchRequest).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        future.completeExceptionally(t);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // For example, 202 completes with "202", while 400 or 500 fails with an
                        // IOException naming the code.
                        if (response.code() >= 200 && response.code() < 300) {
                            future.complete("" + response.code());
                        } else {
                            future.completeExceptionally(new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }).exceptionally(failure -> {
                // Credentials that could not be fetched fail the registration as well.
                future.completeExceptionally(failure);
                // This stage also catches anything thrown inside the credentials callback above,
                // such as while building the request. The null it returns is discarded.
                return null;
            });
        } catch (Exception e) {
            // Catches what getSdkCredentials throws before it returns its future.
            future.completeExceptionally(e);
        }

        return future;
    }
}
