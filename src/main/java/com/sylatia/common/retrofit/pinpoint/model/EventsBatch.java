/*
 * Pairs one endpoint with its events. Endpoint is typed Object, so any request shape fits.
 */
package com.sylatia.common.retrofit.pinpoint.model;

public class EventsBatch {
    public final Object Endpoint;
    public final Events Events;

    public EventsBatch(Object endpoint, Events events) {
        this.Endpoint = endpoint;
        this.Events = events;
    }
}
