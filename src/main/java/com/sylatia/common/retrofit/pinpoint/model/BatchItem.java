/*
 * Map created with one entry that links a caller's id to its events batch.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.HashMap;

public class BatchItem extends HashMap<String, EventsBatch> {

    public BatchItem(String id, EventsBatch batch) {
        this.put(id, batch);
    }
}
