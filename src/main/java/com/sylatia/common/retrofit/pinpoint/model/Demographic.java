/*
 * Device and app descriptors for an endpoint, all strings that the constructor sets once. Nothing
 * is validated, so null or empty values pass through unchanged.
 */
package com.sylatia.common.retrofit.pinpoint.model;

public class Demographic {
    public final String AppVersion;
    public final String Locale;
    public final String Make;
    public final String Model;
    public final String ModelVersion;
    public final String Platform;
    public final String PlatformVersion;
    public final String Timezone;

    public Demographic(String appVersion, String locale, String make, String model, String modelVersion, String platform, String platformVersion, String timezone) {
        this.AppVersion = appVersion;
        this.Locale = locale;
        this.Make = make;
        this.Model = model;
        this.ModelVersion = modelVersion;
        this.Platform = platform;
        this.PlatformVersion = platformVersion;
        this.Timezone = timezone;
    }
}
