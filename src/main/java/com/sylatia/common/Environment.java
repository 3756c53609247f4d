/*
 * Lists three environments, each carrying an uppercase name equal to its constant's name.
 */
package com.sylatia.common;

public enum Environment {
    PRODUCTION("PRODUCTION"), TEST("TEST"), CUSTOM("CUSTOM");

    private final String envName;

    Environment(String envName) {
        this.envName = envName;
    }

    public String getEnvName() {
        return envName;
    }
}
