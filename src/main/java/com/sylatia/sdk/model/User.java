package com.sylatia.sdk.model;

/**
 * The subscription app's user, as FetchUserFromProvider reads it. access is true while the
 * subscription is active.
 */
public class User {
    /**
     * The fields are package-private, so they are read directly only within com.sylatia.sdk.model.
     */
    final String userId;
    final String familyId;
    final boolean access;

    User(String userId, String familyId, boolean access) {
        this.userId = userId;
        this.familyId = familyId;
        this.access = access;
    }
}
