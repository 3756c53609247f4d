/*
 * Credential record holding an id, a key pair, a session token and an expiry, all strings. The
 * expiry is kept unparsed, and the snake_case field names stand as written.
 */
package com.sylatia.common.retrofit.sdkapi.model;

public class SdkCredentials {
    public final String id;
    public final String access_key_id;
    public final String secret_key;
    public final String session_token;
    public final String expiry;

    public SdkCredentials(String id, String access_key_id, String secret_key, String session_token, String expiry) {
        this.id = id;
        this.access_key_id = access_key_id;
        this.secret_key = secret_key;
        this.session_token = session_token;
        this.expiry = expiry;
    }
}
