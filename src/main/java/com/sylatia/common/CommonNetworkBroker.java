package com.sylatia.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylatia.common.pinpoint.BatchItemContainer;
import com.sylatia.common.retrofit.pinpoint.PinpointApiClient;
import com.sylatia.common.retrofit.pinpoint.PinpointService;
import com.sylatia.common.retrofit.sdkapi.model.SdkCredentials;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's HTTP calls with OkHttp to the environment stored under
 * GenericPersistenceManager.KEY_ENVIRONMENT, read again on every call. Replies reach the
 * CallbackNetwork on the main thread.
 */
public class CommonNetworkBroker {

    /**
     * Base URLs of the SDK's API, without a trailing slash. Any other URL stored as the
     * environment is a custom one, which serves the SDK's API and Pinpoint alike.
     */
    public static final String ENV_PROD = "https://api.sdk-vendor.example/v1";
    public static final String ENV_TEST = "https://api.test.sdk-vendor.example/v1";

    /**
     * Media type of the Gson body that sendPinpointPost sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Each initInstance replaces this, and the new instance starts with no credentials until the
     * setters run again.
     */
    private static CommonNetworkBroker INSTANCE;

    /**
     * GETs share this client. Pinpoint posts use a signing client built for each call.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * OkHttp answers on its own threads, so every callback is posted here to reach the receiver on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private String sdkSecret;
    private String sdkAccessKey;
    private String amzSecurityToken;

    private CommonNetworkBroker(Context context) {
        // The environment is read through GenericPersistenceManager, so it has to be set up before
        // any call.
        GenericPersistenceManager.getInstance().initInstance(context);
    }

    public static void initInstance(Context context) {
        INSTANCE = new CommonNetworkBroker(context);
    }

    /**
     * Null until initInstance has run.
     */
    public static CommonNetworkBroker getInstance() {
        return INSTANCE;
    }

    /**
     * UTC time now in the given SimpleDateFormat pattern.
     */
    public static String getUTCTimestamp(String pattern) {
        return PinpointApiClient.getUTCTimestamp(pattern);
    }

    private String getBaseUrl() {
        // This is read on every call, so a newly stored environment redirects the next request
        // without a new broker. Unset means production.
        return GenericPersistenceManager.getInstance().getString(GenericPersistenceManager.KEY_ENVIRONMENT, ENV_PROD);
    }

    public Environment getEnvironment() {
        String baseUrl = getBaseUrl();
        // The match is exact, so a stored URL that differs only by a trailing slash counts as
        // CUSTOM.
        if (ENV_PROD.equals(baseUrl)) {
            return Environment.PRODUCTION;
        } else if (ENV_TEST.equals(baseUrl)) {
            return Environment.TEST;
        }
        return Environment.CUSTOM;
    }

    /**
     * Pinpoint's app URL for the environment, without a trailing slash.
     */
    private String getPinpointAppUrl() {
        switch (getEnvironment()) {
            case PRODUCTION:
                // The regex removes one final slash only, so the endpoint path is appended
                // directly after the host part.
                return PinpointService.PINPOINT_PROD_URL.replaceAll("/$", "");
            case TEST:
                return PinpointService.PINPOINT_TEST_URL.replaceAll("/$", "");
            default:
                // A custom environment's base URL is used unchanged for Pinpoint as well.
                return getBaseUrl();
        }
    }

    /**
     * GETs the path, which may hold its own query, under the environment's base URL; params, when
     * given, are added to the query.
     */
    public void sendGet(String path, Map<String, String> params, CallbackNetwork callback) {
        // The path is appended as it is, so it needs its leading slash. HttpUrl.get throws
        // IllegalArgumentException if the result is not a valid http or https URL.
        HttpUrl.Builder url = HttpUrl.get(getBaseUrl() + path).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes both the name and the value. A null value adds the
                // name without "=".
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        send(httpClient, new Request.Builder().url(url.build()).build(), callback);
    }

    /**
     * POSTs the container to its endpoint under Pinpoint's app URL, signed with AWS Signature V4
     * from the credentials set here.
     */
    public void sendPinpointPost(BatchItemContainer batchItemContainer, CallbackNetwork callback) {
        String appUrl = getPinpointAppUrl();
        // The credentials are taken from the fields at this moment, so a later setter affects only
        // later posts.
        SdkCredentials credentials = new SdkCredentials(null, sdkAccessKey, sdkSecret, amzSecurityToken, null);
        OkHttpClient signingClient = new PinpointApiClient(credentials, appUrl).getHttpClient();
        Request request = new Request.Builder()
                .url(appUrl + batchItemContainer.getEndPoint())
                .post(RequestBody.create(JSON, gson.toJson(batchItemContainer)))
                .build();
        send(signingClient, request, callback);
    }

    private void send(OkHttpClient client, Request request, final CallbackNetwork callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, whether a refused connection, a reset or a timeout, ends as
                // networkFailure, and the exception itself is dropped.
                mainHandler.post(callback::networkFailure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read in full on OkHttp's thread because it cannot be read after
                // close.
                final String body = response.body() != null ? response.body().string() : "";
                response.close();
                mainHandler.post(() -> {
                    // 401 and 403 are checked before the 5xx range, and everything else goes to
                    // failure. For example, 404 gives failure(404, body) and 503 gives
                    // serverFailure.
                    if (code >= 200 && code < 300) {
                        callback.success(body);
                    } else if (code == 401 || code == 403) {
                        callback.authFailure();
                    } else if (code >= 500) {
                        callback.serverFailure();
                    } else {
                        callback.failure(code, body);
                    }
                });
            }
        });
    }

    /**
     * Takes effect at the next sendPinpointPost, not on a post already sent.
     */
    public void setSDKSecret(String sdkSecret) {
        this.sdkSecret = sdkSecret;
    }

    public void setSDKAccessKey(String sdkAccessKey) {
        this.sdkAccessKey = sdkAccessKey;
    }

    public void setAmzSecurityToken(String amzSecurityToken) {
        this.amzSecurityToken = amzSecurityToken;
    }
}
