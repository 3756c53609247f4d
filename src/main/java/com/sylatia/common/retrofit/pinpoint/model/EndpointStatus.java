/*
 * Endpoint states whose getValue text equals the constant name, so ACTIVE yields "ACTIVE".
 */
package com.sylatia.common.retrofit.pinpoint.model;

public enum EndpointStatus {
    ACTIVE("ACTIVE"), INACTIVE("INACTIVE");

    private String value;

    EndpointStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
