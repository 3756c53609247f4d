/*
 * Retrofit interface with one GET for SDK credentials, relative to the configured base URL.
 */
package com.sylatia.common.retrofit.sdkapi;

import com.sylatia.common.retrofit.sdkapi.model.SdkCredentials;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SdkAPI {

    @GET("sdk-credentials")
    Call<SdkCredentials> getSdkCredentials();

}
