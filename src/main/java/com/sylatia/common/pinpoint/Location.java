package com.sylatia.common.pinpoint;

/**
 * The endpoint's location. No event sets one, so it carries nothing yet.
 */
public class Location {

    /**
     * It has no fields, so Gson writes an empty object for it.
     */
    public Location() {
    }
}
