package com.sylatia.common;

/**
 * Outcome of an SDK operation: the parsed result, or a failure with an optional message.
 */
public interface Callback {
    /**
     * Typed as Object, so the receiver has to know what the operation yields.
     */
    void success(Object result);

    void failure(String message);
}
