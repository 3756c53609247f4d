package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * The endpoint entry of a batch, written under the EndpointId key.
 */
@Getter
@Setter
public class BatchItem {
    @Expose
    @SerializedName("EndpointId")
    private EndpointId endpointId;

    public BatchItem() {
    }
}
