/*
 * Place data for an endpoint. The coordinates are boxed Doubles, so either may be null, and the
 * address parts are free strings.
 */
package com.sylatia.common.retrofit.pinpoint.model;

public class Location {
    public final Double  Latitude;
    public final Double  Longitude;
    public final String  PostalCode;
    public final String  City;
    public final String  Region;
    public final String  Country;

    public Location(Double latitude, Double longitude, String postalCode, String city, String region, String country) {
        this.Latitude   = latitude;
        this.Longitude  = longitude;
        this.PostalCode = postalCode;
        this.City       = city;
        this.Region     = region;
        this.Country    = country;
    }
}
