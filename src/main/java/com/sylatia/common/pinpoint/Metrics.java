package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * Numeric values of an event; duration is the measured time in milliseconds.
 */
@Getter
@Setter
public class Metrics {
    /**
     * This is a long because an int of milliseconds overflows after 2^31 ms, about 24.8 days.
     */
    @Expose
    @SerializedName("duration")
    private long duration;

    public Metrics() {
    }
}
