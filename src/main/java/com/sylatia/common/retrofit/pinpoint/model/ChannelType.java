package com.sylatia.common.retrofit.pinpoint.model;

public enum ChannelType {
    /**
     * The value string equals the constant's name, so getValue matches name().
     */
    GCM("GCM");

    /**
     * getValue returns exactly the string given to the constant, here "GCM".
     */
    private String value;

    ChannelType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
