/*
 * Describes one event: its type, client SDK version, timestamp, metrics, and a nested attributes
 * object. Most attribute setters on this class write straight into that nested object, so callers
 * fill the whole event through one type. Events wraps an instance for JSON under "EventId".
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

public class EventId {
    @Getter
    @Expose
    @SerializedName("EventType")
    private String eventType;
    @Getter
    @Expose
    @SerializedName("ClientSdkVersion")
    private String clientSdkVersion;
    @Getter
    @Expose
    @SerializedName("Timestamp")
    private String timestamp;
    /**
     * Created by the field initializer, which runs under either constructor, so the delegating
     * setters below never meet a null holder. There is no getter, so only serialization reads it.
     */
    @Expose
    @SerializedName("Attributes")
    private EventAttributes attributes = new EventAttributes();
    @Expose
    @SerializedName("Metrics")
    @Setter
    @Getter
    private Metrics metrics;

    public EventId() {
    }

    /**
     * Attributes start empty here and are filled through the set methods below.
     */
    public EventId(String eventType,String clientSdkVersion, String timestamp, Metrics metrics) {
        super();
        this.eventType = eventType;
        this.clientSdkVersion = clientSdkVersion;
        this.timestamp = timestamp;
        this.metrics = metrics;
    }

    /**
     * Like the other attribute setters, this writes into the nested attributes object rather than
     * into a field of this class.
     */
    public void setAndroidId(String android_id) {
        this.attributes.setAndroidId(android_id);
    }

    public void setClientSdkVersion(String clientSdkVersion) {
        this.clientSdkVersion = clientSdkVersion;
    }

    public void setCustomEvent(String customEvent) {
        this.attributes.setCustomEvent(customEvent);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFamilyId(String familyId) {
        this.attributes.setFamilyId(familyId);
    }

    public void setHasActiveSubscription(boolean hasActiveSubscription) {
        this.attributes.setHasActiveSubscription(hasActiveSubscription);
    }

    public void setInTrial(boolean inTrial) {
        this.attributes.setInTrial(inTrial);
    }

    public void setSDKKey(String sdkKey) {
        this.attributes.setSDKKey(sdkKey);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTriggeringGame(String triggeringGame) {
        this.attributes.setTriggeringGame(triggeringGame);
    }

    public void setUserId(String userId) {
        this.attributes.setUserId(userId);
    }

}
