/*
 * Gives Retrofit access to PinpointAPI, with every request signed by AWS Signature Version 4 for
 * the mobiletargeting service in eu-central-1. getClient builds Gson and Retrofit over the OkHttp
 * client from getHttpClient. That client's interceptor adds a request time, the session token and
 * an Authorization header made by getAuthorizationHeader. The signature hashes a canonical form of
 * the request and its body, then signs a summary with a key derived through chained HMAC-SHA256
 * steps from the secret key and the day. The credentials from the constructor are read on every
 * request.
 */
package com.sylatia.common.retrofit.pinpoint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylatia.common.retrofit.sdkapi.model.SdkCredentials;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PinpointApiClient {
    private final static char[] hexArray = "0123456789abcdef".toCharArray();
    private PinpointAPI pinpointAPI;
    private String baseUrl = "https://pinpoint.eu-central-1.amazonaws.com/v1/apps/YOUR_TEST_APP_ID/";
    private SdkCredentials sdkCredentials;

    public PinpointApiClient() {
        init();
    }

    public PinpointApiClient(SdkCredentials sdkCredentials, String baseUrl) {
        this.sdkCredentials = sdkCredentials;
        this.baseUrl = baseUrl;
        init();
    }

    /**
     * Returns the 32-byte MAC of data's UTF-8 bytes under key. The argument order is data first,
     * then key, which is the order getSignatureKey nests it in.
     */
    static byte[] HmacSHA256(String data, byte[] key) throws Exception {
        String algorithm = "HmacSHA256";
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the body as UTF-8 text for the payload hash. A request without a body yields the empty
     * string, which is then hashed as no bytes.
     */
    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. Masking with 0xFF maps a
     * negative byte into 0..255, so -1 becomes 255 and prints as ff, and 10 prints as 0a.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Builds an AWS Signature Version 4 header for the mobiletargeting service
    private String getAuthorizationHeader(Request request, SdkCredentials sdkCredentials, String time) {
        // This day stamp, in yyyyMMdd form, feeds both the credential scope and the signing key.
        String dateStamp = getUTCTimestamp("yyyyMMdd");
        String scope = dateStamp + "/eu-central-1/mobiletargeting/aws4_request";
        // Removing the scheme and then the host from the full URL leaves the path, plus any query,
        // as the canonical URI. For host h and path /v1/apps/a/events, the result is
        // /v1/apps/a/events.
        String canonicalUri = request.url().toString().replace("https://", "").replace("http://", "").replace(request.url().host(), "");
        // Canonical headers in lowercase and alphabetical order, each ending in a newline. The
        // content type written here has to equal the one the request sends, which for the Gson
        // converter is application/json; charset=UTF-8.
        String amz = "content-type:application/json; charset=UTF-8" + "\n" + "host:" + request.url().host() + "\n" + "x-amz-date:" + time + "\n";
        String payloadHash = getSHA256Hash(bodyToString(request.body()));
        // Joins by newlines the method, the URI, an empty query string (hence the blank line), the
        // headers, a blank line after them, the signed header names and the payload hash.
        String canonicalRequest = request.method() + "\n" + canonicalUri + "\n\n" + amz + "\n" + "content-type;host;x-amz-date" + "\n" + payloadHash;
        // String to sign: the algorithm name, the request time, the scope, and the hex SHA-256 of
        // the canonical request.
        String content = "AWS4-HMAC-SHA256" + "\n" + time + "\n" + scope + "\n" + getSHA256Hash(canonicalRequest);

        byte[] signingKey = new byte[0];
        try {
            // The key is derived from the secret key, the day stamp, the region and the service.
            signingKey = getSignatureKey(sdkCredentials.secret_key, dateStamp, "eu-central-1", "mobiletargeting");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hash = null;
        try {
            hash = bytesToHex(HmacSHA256(content, signingKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The credential is the access key id followed by the scope. The signed header names
        // listed here must match the list inside the canonical request.
        return ("AWS4-HMAC-SHA256 Credential=" + sdkCredentials.access_key_id + "/" + scope + ", SignedHeaders=content-type;host;x-amz-date, Signature=" + hash);
    }

    /**
     * Returns the 64-character lowercase hex SHA-256 of the UTF-8 bytes of data.
     */
    private static String getSHA256Hash(String data) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            result = bytesToHex(hash); // make it printable
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return result;
    }

    static byte[] getSignatureKey(String key,
                                  String dateStamp, String regionName, String serviceName) throws Exception {
        // Nested from the inside out: HMAC the day under "AWS4" plus the secret, then the region,
        // then the service, then "aws4_request". Each step is keyed by the previous step's result.
        return HmacSHA256("aws4_request", HmacSHA256(serviceName, HmacSHA256(regionName, HmacSHA256(dateStamp, ("AWS4" + key).getBytes(StandardCharsets.UTF_8)))));
    }

    /**
     * Formats the current moment with a zero offset. "yyyyMMdd" gives eight digits, and
     * "yyyyMMdd'T'HHmmss'Z'" gives eight digits, a T, six digits and a Z. A new formatter is made
     * per call, so concurrent requests share none.
     */
    public static String getUTCTimestamp(String pattern) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("utc"));
        return formatter.format(date);
    }

    private void init() {

    }

    /**
     * Each call builds a new Gson, HTTP client and Retrofit proxy for the current base URL, and
     * stores the proxy in the field before returning it. Lenient Gson accepts slightly malformed
     * JSON in responses.
     */
    public PinpointAPI getClient() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return pinpointAPI = new Retrofit.Builder().baseUrl(baseUrl).client(getHttpClient()).addConverterFactory(GsonConverterFactory.create(gson)).build().create(PinpointAPI.class);
    }

    /**
     * A new OkHttp client that signs every request it sends with this object's credentials.
     */
    public OkHttpClient getHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC level logs the request line and the response status only: no header or body, so
        // no id, key or credential.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Application interceptors run in the order they are added, so the logger sees each
        // request before the signing headers are attached.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(chain -> {
                    // One timestamp serves both the x-amz-date header and the signature, so the
                    // two always agree.
                    String time = getUTCTimestamp("yyyyMMdd'T'HHmmss'Z'");
                    // The signature is computed from the original request, whose URL, method and
                    // body are the same as those of the rebuilt one.
                    Request newRequest = chain.request().newBuilder()
                            .addHeader("host", chain.request().url().host())
                            .addHeader("x-amz-date", time)
                            .addHeader("X-Amz-Security-Token", sdkCredentials.session_token)
                            .addHeader("Authorization", getAuthorizationHeader(chain.request(), sdkCredentials, time))
                            .build();
                    return chain.proceed(newRequest);
                })
                .build();

        return httpClient;
    }
}
