/*
 * Holds a device's make, model, versions, timezone, locale and platform as plain strings. Each
 * field maps to a capitalized JSON key, so an instance serializes to one flat "Make"/"Model"/…
 * object.
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Demographic {
    @Expose
    @SerializedName("Make")
    private String make;
    @Expose
    @SerializedName("Model")
    private String model;
    @Expose
    @SerializedName("ModelVersion")
    private String modelVersion;
    @Expose
    @SerializedName("Timezone")
    private String timezone;
    @Expose
    @SerializedName("Locale")
    private String locale;
    @Expose
    @SerializedName("AppVersion")
    private String appVersion;
    @Expose
    @SerializedName("Platform")
    private String platform;
    @Expose
    @SerializedName("PlatformVersion")
    private String platformVersion;

    public Demographic() {
    }

    /**
     * Takes the eight values in field order. All are strings, so versions and the timezone go out
     * in whatever text form the caller passes.
     */
    public Demographic(String make, String model, String modelVersion, String timezone, String locale, String appVersion, String platform, String platformVersion) {
        super();
        this.make = make;
        this.model = model;
        this.modelVersion = modelVersion;
        this.timezone = timezone;
        this.locale = locale;
        this.appVersion = appVersion;
        this.platform = platform;
        this.platformVersion = platformVersion;
    }

}
