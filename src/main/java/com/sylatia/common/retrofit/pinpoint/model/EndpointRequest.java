/*
 * Single-endpoint payload. Unlike EndpointBatchItem, channel type and status are plain strings
 * here, so callers pass text such as EndpointStatus.ACTIVE.getValue().
 */
package com.sylatia.common.retrofit.pinpoint.model;

public class EndpointRequest {
    public final String Address;
    public final String ChannelType;
    public final Demographic Demographic;
    public final String EffectiveDate;
    public final String EndpointStatus;

    public EndpointRequest(String address, String channelType, Demographic demographic, String effectiveDate, String endpointStatus) {
        this.Address = address;
        this.ChannelType = channelType;
        this.Demographic = demographic;
        this.EffectiveDate = effectiveDate;
        this.EndpointStatus = endpointStatus;
    }
}
