package com.sylatia.sdk;

/**
 * The game's side of Sylatia.init, called on the main thread.
 */
public interface PluginCallback {
    /**
     * Setup has finished, whether or not the project status could be fetched.
     */
    void pluginReady();

    /**
     * The project status arrived, or the purchase dialog was closed.
     */
    void pluginStateChanged();
}
