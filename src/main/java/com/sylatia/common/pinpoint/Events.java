/*
 * Wraps a single EventId under the JSON key "EventId", so that EndpointId can nest it under
 * "Events".
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Events {
    @Expose
    @SerializedName("EventId")
    private EventId eventId;

    public Events() {
    }

    public Events(EventId eventId) {
        super();
        this.eventId = eventId;
    }

}
