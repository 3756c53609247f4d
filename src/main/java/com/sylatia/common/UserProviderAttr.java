/*
 * Holds five key names, each the lowercase form of its constant's name.
 */
package com.sylatia.common;

public class UserProviderAttr {
    public static final String TIME="time";
    public static final String USERID="userid";
    public static final String FAMILYID="familyid";
    public static final String AUTHTOKEN="authtoken";
    public static final String ACCESS="access";
}
