package com.sylatia.common;

/**
 * Outcome of one HTTP call, on the main thread: the body text of a 2xx reply, or which kind of
 * failure ended it.
 */
public interface CallbackNetwork {
    /**
     * From CommonNetworkBroker, result is the whole body as a String, and it is empty rather than
     * null when the reply had none.
     */
    void success(Object result);

    /**
     * Any status that is neither 2xx, 401, 403 nor 5xx.
     */
    void failure(int statusCode, String responseString);

    /**
     * 401 or 403.
     */
    void authFailure();

    /**
     * No reply: the connection failed or was cut.
     */
    void networkFailure();

    /**
     * 5xx.
     */
    void serverFailure();
}
