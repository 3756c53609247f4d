/*
 * Holds one immutable game image URL. Gson fills it from the "img" JSON field, and
 * getGameImageList also builds it directly as a broken-image placeholder.
 */
package com.sylatia.sdk.model;

import com.google.gson.annotations.SerializedName;

public class GameImage {

    @SerializedName("img")
    private final String gameImageUrl;

    public GameImage(String gameImageUrl) {
        this.gameImageUrl = gameImageUrl;
    }

    public String getGameImageUrl() {
        return gameImageUrl;
    }
}
