/*
 * Map created holding one event under the fixed key event_id.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.HashMap;

public class Events extends HashMap<String, Event> {

    public Events(Event event) {
        this.put("event_id", event);
    }
}
