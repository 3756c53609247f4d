/*
 * Robolectric tests of Sylatia.init against ApiStandIn, which SdkTestBase sets up. Each test
 * starts a game activity and runs init with a trial length, a reminder frequency and an SDK key.
 * It then checks the PluginCallback calls recorded in callbacks, what SDKServiceBroker cached, and
 * which environment was stored under KEY_ENVIRONMENT and chosen by CommonNetworkBroker. Tests
 * about the environment call setEnvironment or resetSingletons before init, because the assertions
 * show that init is what stores the choice.
 */
package com.sylatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylatia.common.CommonNetworkBroker;
import com.sylatia.common.Environment;
import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.sdk.model.SDKServiceBroker;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class InitTest extends SdkTestBase {

    private static String storedEnvironment() {
        return GenericPersistenceManager.getInstance().getString(GenericPersistenceManager.KEY_ENVIRONMENT, null);
    }

    @Test
    public void initFetchesAndCachesThenReportsReadyAndStateChanged() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);
        SDKServiceBroker broker = SDKServiceBroker.getInstance();
        // initSdk returns after pluginReady alone, and pluginStateChanged comes later, so this
        // waits for both before their order is checked.
        waitUntil(() -> callbacks.size() == 2);
        waitUntilCached();

        assertEquals(Arrays.asList("pluginReady", "pluginStateChanged"), callbacks);
        assertEquals("$4.99", broker.getShazingInfo().getPrice());
        assertEquals("com.example.puzzle", broker.getAppIcons().get(1).getAppId());
        assertEquals(api.getUrl() + "/images/example-2.png", broker.getGameImageList().get(1).getGameImageUrl());
        // Under CUSTOM the stored value is the URL that the base class wrote, not a name such as
        // ENV_PROD.
        assertEquals(api.getUrl(), storedEnvironment());
        assertEquals(Environment.CUSTOM, CommonNetworkBroker.getInstance().getEnvironment());
    }

    @Test
    public void unknownAppGivesPluginReadyAlone() throws Exception {
        initSdk(startGame(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, "unknown-key");
        idle();

        assertEquals(Collections.singletonList("pluginReady"), callbacks);
        assertTrue(SDKServiceBroker.getInstance().isProjectActive());
    }

    @Test
    public void environmentNameInAnyCaseIsStoredByInitAndUnknownNamesChangeNothing() throws Exception {
        // The assertions expect the lower-case "test" to select TEST and the later "staging" to
        // leave that choice in place.
        Sylatia.setEnvironment("test");
        Sylatia.setEnvironment("staging");
        initSdk(startGame(), Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);

        assertEquals(CommonNetworkBroker.ENV_TEST, storedEnvironment());
        assertEquals(Environment.TEST, CommonNetworkBroker.getInstance().getEnvironment());
    }

    @Test
    public void withoutSetEnvironmentInitStoresProduction() throws Exception {
        // Dropping the singletons also drops the CUSTOM choice made in the base's @Before, so init
        // falls back to production.
        resetSingletons();
        initSdk(startGame(), Sylatia.NO_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, SDK_KEY);

        assertEquals(CommonNetworkBroker.ENV_PROD, storedEnvironment());
        assertEquals(Environment.PRODUCTION, CommonNetworkBroker.getInstance().getEnvironment());
    }
}
