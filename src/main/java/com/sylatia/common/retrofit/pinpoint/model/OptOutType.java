/*
 * Two opt-out choices whose string values equal their constant names.
 */
package com.sylatia.common.retrofit.pinpoint.model;

public enum OptOutType {
    ALL("ALL"), NONE("NONE");

    private String value;

    OptOutType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
