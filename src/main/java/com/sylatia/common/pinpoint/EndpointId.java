/*
 * Pairs one Endpoint with one Events object, which serialize side by side under the keys
 * "Endpoint" and "Events".
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EndpointId {
    @Expose
    @SerializedName("Endpoint")
    private Endpoint endpoint;
    @Expose
    @SerializedName("Events")
    private Events events;

    public EndpointId() {
    }

    public EndpointId(Endpoint endpoint, Events events) {
        super();
        this.endpoint = endpoint;
        this.events = events;
    }

}
