package com.sylatia.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of /apps/{packageId}/{sdkKey}/status: whether the game's project is active.
 */
public class ProjectStatus {

    /**
     * Gson fills this final field by reflection from "is_active". If the key is missing, it stays
     * false.
     */
    @SerializedName("is_active")
    private final boolean isActive;

    public ProjectStatus(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsActive() {
        return isActive;
    }
}
