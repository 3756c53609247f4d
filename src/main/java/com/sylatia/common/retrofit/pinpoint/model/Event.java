/*
 * Immutable event holding a type, string attributes and metrics, a timestamp, app and SDK
 * descriptors, and a Session. The constructor stores each reference as given, so the maps are
 * shared with the caller, not copied.
 */
package com.sylatia.common.retrofit.pinpoint.model;

import java.util.Map;

public class Event {
    public final String EventType;
    public final Map<String, String> Attributes;
    public final Map<String, String> Metrics;
    /**
     * The timestamp is a string in whatever format the caller passes.
     */
    public final String Timestamp;
    public final String ClientSdkVersion;
    public final String AppPackageName;
    public final String AppTitle;
    public final String AppVersionCode;
    public final String SdkName;
    public final Session Session;

    public Event(String eventType, Map<String, String> attributes, Map<String, String> metrics, String timestamp, String clientSdkVersion, String appPackageName, String appTitle, String appVersionCode, String sdkName, Session session) {
        this.EventType = eventType;
        this.Attributes = attributes;
        this.Metrics = metrics;
        this.Timestamp = timestamp;
        this.ClientSdkVersion = clientSdkVersion;
        this.AppPackageName = appPackageName;
        this.AppTitle = appTitle;
        this.AppVersionCode = appVersionCode;
        this.SdkName = sdkName;
        this.Session = session;
    }
}
