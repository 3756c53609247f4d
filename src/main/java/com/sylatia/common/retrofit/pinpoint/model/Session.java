/*
 * Session descriptor for events. Duration is a boxed Integer, so it may be null, and the
 * timestamps are strings in the caller's format.
 */
package com.sylatia.common.retrofit.pinpoint.model;

public class Session {
    public final String  Id;
    public final Integer Duration;
    public final String  StartTimestamp;
    public final String  StopTimestamp;

    public Session(String Id, Integer duration, String startTimestamp, String stopTimestamp) {
        this.Id             = Id;
        this.Duration       = duration;
        this.StartTimestamp = startTimestamp;
        this.StopTimestamp  = stopTimestamp;
    }
}
