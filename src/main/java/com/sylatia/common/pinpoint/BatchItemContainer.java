/*
 * Wraps one BatchItem for JSON under the key "BatchItem", and carries an endpoint string and an
 * integer type that stay in memory only.
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

public class BatchItemContainer {
    @Expose
    @SerializedName("BatchItem")
    @Getter
    @Setter
    private
    BatchItem batchItem;
    /**
     * Gson skips transient fields by default, so type and endpoint never reach the JSON and stay
     * unset on an instance read back from it.
     */
    @Getter
    transient private int type;
    transient private String endpoint;

    public BatchItemContainer() {
    }

    public BatchItemContainer(BatchItem batchItem, String endpoint, int type) {
        super();
        this.batchItem = batchItem;
        this.type = type;
        this.endpoint = endpoint;
    }

    public String getEndPoint() {
        return endpoint;
    }
}
