/*
 * A user id plus attributes, where each attribute name maps to a list of string values.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.List;
import java.util.Map;

public class User {
    public final String UserId;
    public final Map<String, List<String>> UserAttributes;

    public User(String UserId, Map<String, List<String>> UserAttributes) {
        this.UserId         = UserId;
        this.UserAttributes = UserAttributes;
    }
}
