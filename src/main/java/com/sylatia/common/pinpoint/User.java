package com.sylatia.common.pinpoint;

/**
 * The endpoint's user. It carries nothing yet: the user and family ids travel in the event
 * attributes.
 */
public class User {

    /**
     * It has no fields, so nothing about the user is sent through it.
     */
    public User() {
    }
}
