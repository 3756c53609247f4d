/*
 * Holds the custom attributes of one event under the snake-case or lowercase keys the JSON needs.
 * Only setters exist, so the values are read only through serialization. EventId forwards its
 * attribute setters to an instance of this class.
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventAttributes {
    @Expose
    @SerializedName("android_id")
    private  String android_id;

    public void setAndroidId(String android_id) {
        this.android_id = android_id;
    }

    @Expose
    @SerializedName("customevent")
    private String customEvent;

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    @Expose
    @SerializedName("familyid")
    private String familyid;

    public void setFamilyId(String familyId) {
        this.familyid = familyId;
    }

    /**
     * The two flags are primitives, so they default to false and are written as false even when
     * never set. Unset strings stay null and are left out.
     */
    @Expose
    @SerializedName("has_active_subscription")
    private boolean hasActiveSubscription;

    public void setHasActiveSubscription(boolean hasActiveSubscription) {
        this.hasActiveSubscription = hasActiveSubscription;
    }

    @Expose
    @SerializedName("is_in_trial")
    private boolean isInTrial;

    public void setInTrial(boolean inTrial) {
        this.isInTrial = inTrial;
    }

    @Expose
    @SerializedName("sdkkey")
     private String sdkkey;

    public void setSDKKey(String sdkKey) {
        this.sdkkey = sdkKey;
    }
    @Expose
    @SerializedName("triggering_game")
     private String triggeringGame;

    public void setTriggeringGame(String triggeringGame) {
        this.triggeringGame = triggeringGame;
    }

    @Expose
    @SerializedName("userid")
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
