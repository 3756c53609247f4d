/*
 * Holds the list of endpoint items for one batch under the single field Item.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.List;

public class EndpointBatchRequest {
    public final List<EndpointBatchItem> Item;

    public EndpointBatchRequest(List<EndpointBatchItem> item) {
        this.Item = item;
    }
}
