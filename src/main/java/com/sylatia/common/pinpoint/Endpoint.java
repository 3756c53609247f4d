/*
 * Groups an address, channel type and opt-out string with nested Location, Demographic and User
 * objects into one JSON object whose keys are capitalized.
 */
package com.sylatia.common.pinpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Endpoint {
    @Expose
    @SerializedName("Address")
    private String address;
    @Expose
    @SerializedName("ChannelType")
    private String channelType;
    @Expose
    @SerializedName("OptOut")
    private String optOut;
    @Expose
    @SerializedName("Location")
    private Location location;
    @Expose
    @SerializedName("Demographic")
    private Demographic demographic;
    @Expose
    @SerializedName("User")
    private User user;

    public Endpoint() {
    }

    /**
     * Leaves address, channel type and opt-out null. Gson omits null fields by default, so those
     * keys are absent until they are set.
     */
    public Endpoint(Location location, Demographic demographic, User user) {
        this.location = location;
        this.demographic = demographic;
        this.user = user;
    }

}
