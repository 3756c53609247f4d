/*
 * Tests PinpointService against the local API. A push-token registration must send the endpoint,
 * complete with the reply status and keep ids and credentials out of OkHttp's log. Refused
 * credentials, an unreachable API and an error status on the credentials fetch must each complete
 * the returned future exceptionally.
 */
package com.sylatia.common.retrofit.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.common.retrofit.pinpoint.model.Demographic;
import com.sylatia.common.retrofit.pinpoint.model.User;
import com.sylatia.sdk.SdkTestBase;

import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

public class PinpointServiceTest extends SdkTestBase {

    /**
     * Blocks up to ten seconds for the future; a failure surfaces as an ExecutionException
     * wrapping the cause.
     */
    private static String register() throws Exception {
        return PinpointService.getInstance().registerPushToken("push-token",
                new Demographic("1.0.0", "en", "maker", "model", "1", "Android", "15", "UTC"),
                null, null, null, new User("user-1", null), "endpoint-1").get(10, TimeUnit.SECONDS);
    }

    @Test
    public void registerPushTokenPutsTheSignedEndpointAndLogsNoIdOrCredential() throws Exception {
        // publish runs on whichever thread does the logging, so the records go into a thread-safe
        // list.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler recorder = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached to the java.util.logging logger named after OkHttpClient and is
        // removed in finally, so no later test records into it.
        Logger okHttpLog = Logger.getLogger(OkHttpClient.class.getName());
        okHttpLog.addHandler(recorder);
        try {
            assertEquals("202", register());
        } finally {
            okHttpLog.removeHandler(recorder);
        }
        // The API records the endpoint call first, as its path, a space, then a body holding the
        // push token as Address.
        assertTrue(api.getReceived().get(0).startsWith("/endpoints "));
        assertTrue(api.getReceived().get(0).contains("\"Address\":\"push-token\""));
        // An empty log would let the loop below pass without checking anything.
        assertFalse(logged.isEmpty());
        for (String line : logged) {
            // Each line is passed as the failure message, so a leak shows which line held it.
            assertFalse(line, line.contains("user-1") || line.contains("push-token") || line.contains("session_token")
                    || line.contains("X-Amz-Security-Token"));
        }
    }

    @Test
    public void refusedCredentialsCompleteExceptionally() throws Exception {
        storeCredentialsTheStandInNeverIssued();
        try {
            register();
            fail("refused credentials completed normally");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause().getMessage().contains("403"));
        }
    }

    @Test
    public void unreachableApiCompletesExceptionally() throws Exception {
        api.stop();
        try {
            register();
            fail("registration without credentials completed normally");
        } catch (ExecutionException expected) {
            // With the API stopped the connection itself fails, so the cause is an IOException
            // rather than a status message.
            assertTrue(expected.getCause() instanceof IOException);
        }
    }

    @Test
    public void credentialsAnsweredWithAnErrorStatusCompleteExceptionally() throws Exception {
        // The stand-in answers 404 under this path.
        GenericPersistenceManager.getInstance().putString(GenericPersistenceManager.KEY_ENVIRONMENT, api.getUrl() + "/missing");
        try {
            // getSdkCredentials is called directly, so the 404 can only come from the credentials
            // fetch.
            PinpointService.getInstance().getSdkCredentials().get(10, TimeUnit.SECONDS);
            fail("an error status gave credentials");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause().getMessage().contains("404"));
        }
    }
}
