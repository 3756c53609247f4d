package com.sylatia.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A benefit app entry: JSON fields app_id and icon_url. Placeholders use an empty app id.
 */
public class ShazingBenefit {

    @SerializedName("app_id")
    private final String appId;

    @SerializedName("icon_url")
    private final String iconUrl;

    public ShazingBenefit(String appId, String iconUrl) {
        this.appId = appId;
        this.iconUrl = iconUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

}
