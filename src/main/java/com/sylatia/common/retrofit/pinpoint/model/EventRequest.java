/*
 * Outer map created with one entry, keyed "BatchItem", that holds the id-to-batch map.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.HashMap;

public class EventRequest extends HashMap<String, BatchItem> {

    public EventRequest(BatchItem batch) {
        this.put("BatchItem", batch);
    }
}
