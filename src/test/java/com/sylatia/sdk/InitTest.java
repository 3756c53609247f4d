package com.sylatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sylatia.common.CommonNetworkBroker;
import com.sylatia.common.Environment;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.sdk.model.SDKServiceBroker;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class InitTest extends SdkTestBase {

    @Test
    public void initFetchesAndCachesThenReportsReadyAndStateChanged() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        SDKServiceBroker broker = SDKServiceBroker.getInstance();
        waitUntil(() -> callbacks.size() == 2 && broker.getShazingInfo() != null
                && GenericPersistenceManager.getInstance().getString(SDKServiceBroker.APP_ICONS, null) != null
                && GenericPersistenceManager.getInstance().getString(SDKServiceBroker.GAME_IMAGE_LIST, null) != null);

        assertEquals(Arrays.asList("pluginReady", "pluginStateChanged"), callbacks);
        assertEquals("$4.99", broker.getShazingInfo().getPrice());
        assertEquals("com.example.puzzle", broker.getAppIcons().get(1).getAppId());
        assertEquals("http://127.0.0.1/images/example-2.png", broker.getGameImageList().get(1).getGameImageUrl());
        assertTrue(broker.isProjectActive());
    }
}
