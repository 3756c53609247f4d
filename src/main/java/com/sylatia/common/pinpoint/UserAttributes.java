/*
 * Holds user-level attributes where each value goes out as a JSON array. Every setter stores
 * exactly one element.
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class UserAttributes {
    @Expose
    @SerializedName("has_active_subscription")
    private List<Boolean> hasActiveSubscription;

    /**
     * Replaces any earlier list with a fresh one-element list, so a second call keeps only the
     * newest value. For example, setInTrial(true) gives "is_in_trial":[true].
     */
    public void setHasActiveSubscription(boolean hasActiveSubscription){
        this.hasActiveSubscription = new ArrayList<>();
        this.hasActiveSubscription.add(hasActiveSubscription);
    }

    @Expose
    @SerializedName("is_in_trial")
    private List<Boolean> isInTrial;

    public void setInTrial(boolean isInTrial) {
        this.isInTrial = new ArrayList<>();
        this.isInTrial.add(isInTrial);
    }

    @Expose
    @SerializedName("sdkkey")
    private List<String> sdkkey;

    public void setSDKKey(String sdkKey) {
        this.sdkkey = new ArrayList<>();
        this.sdkkey.add(sdkKey);
    }
}
