/*
 * Full endpoint record for batch updates. The constructor stores all twelve values as given, with
 * no checks, so nulls pass through and the two maps stay shared with the caller rather than
 * copied.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.List;
import java.util.Map;

public class EndpointBatchItem {
    public final ChannelType ChannelType;
    public final String       Address;
    public final EndpointStatus EndpointStatus;
    public final OptOutType OptOut;
    public final String       RequestId;
    public final Location     Location;
    public final Demographic  Demographic;
    public final String       EffectiveDate;
    /**
     * Attributes map each name to a list of values, while Metrics holds a single string per key.
     */
    public final Map<String, List<String>> Attributes;
    public final Map<String, String> Metrics;
    public final User         User;
    public final String Id;

    /**
     * Several parameters reuse type names, so inside this constructor each such name means the
     * parameter, and this. is needed to reach the field.
     */
    public EndpointBatchItem(ChannelType ChannelType, String Address, EndpointStatus EndpointStatus, OptOutType OptOut, String RequestId, Location Location, Demographic Demographic, String EffectiveDate, Map<String, List<String>> Attributes, Map<String, String> Metrics, User User, String Id) {
        this.ChannelType  = ChannelType;
        this.Address      = Address;
        this.EndpointStatus = EndpointStatus;
        this.OptOut       = OptOut;
        this.RequestId    = RequestId;
        this.Location     = Location;
        this.Demographic  = Demographic;
        this.EffectiveDate = EffectiveDate;
        this.Attributes   = Attributes;
        this.Metrics      = Metrics;
        this.User         = User;
        this.Id           = Id;
    }
}
