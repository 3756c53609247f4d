/*
 * Declares two Retrofit calls, both relative to the client's base URL: a PUT of an endpoint batch
 * to "endpoints" and a POST of an event request to "events". Each returns the raw response body
 * and does nothing until enqueued or executed.
 */
package com.sylatia.common.retrofit.pinpoint;

import com.sylatia.common.retrofit.pinpoint.model.EndpointBatchRequest;
import com.sylatia.common.retrofit.pinpoint.model.EventRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface PinpointAPI {
    @PUT("endpoints")
    Call<ResponseBody> updateEndpoint(@Body EndpointBatchRequest endpointBatchRequest);

    @POST("events")
    Call<ResponseBody> sendEvent(@Body EventRequest eventRequest);

}
