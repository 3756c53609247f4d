package com.sylatia.common.retrofit.sdkapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the SDK's own API. Unlike PinpointApiClient, requests are not signed.
 */
public class SdkAPIClient {
    private final String baseUrl;

    /**
     * The base URL has to end with a slash for SdkAPI's relative paths to resolve under it.
     */
    public SdkAPIClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Each call builds a new Gson, OkHttp client and Retrofit instance, so keep the returned
     * SdkAPI rather than calling this for every request.
     */
    public SdkAPI getClient() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response code and size, but not headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // Retrofit's baseUrl throws IllegalArgumentException unless the URL ends with "/".
        return new Retrofit.Builder().baseUrl(baseUrl).client(httpClient).addConverterFactory(GsonConverterFactory.create(gson)).build().create(SdkAPI.class);
    }
}
