/*
 * Checks that CommonNetworkBroker sorts each reply by status into one CallbackNetwork method. A
 * local HTTP server answers GET /{code} with that code and the body "body", and requests go out
 * one at a time. A last request after the server stops covers the case with no reply.
 */
package com.sylatia.common;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.sylatia.sdk.SdkTestBase;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonNetworkBrokerTest extends SdkTestBase {

    /**
     * Sends GET /{status} to a server that answers each path with that status, and records which
     * callback method each reply reached.
     */
    @Test
    public void eachKindOfReplyReachesItsOwnCallbackMethod() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // stored.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "body".getBytes(StandardCharsets.UTF_8);
            // The status is the path without its leading slash, so GET /404 is answered with 404;
            // the 4-byte body length is declared before the body is written.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        GenericPersistenceManager.getInstance().putString(GenericPersistenceManager.KEY_ENVIRONMENT,
                "http://127.0.0.1:" + server.getAddress().getPort());
        CommonNetworkBroker.initInstance(app);
        List<String> replies = new ArrayList<>();
        CallbackNetwork recorder = new CallbackNetwork() {
            @Override
            public void success(Object result) {
                replies.add("success " + result);
            }

            @Override
            public void failure(int statusCode, String responseString) {
                replies.add("failure " + statusCode + " " + responseString);
            }

            @Override
            public void authFailure() {
                replies.add("authFailure");
            }

            @Override
            public void networkFailure() {
                replies.add("networkFailure");
            }

            @Override
            public void serverFailure() {
                replies.add("serverFailure");
            }
        };

        // Each request waits for its own reply before the next goes out, so the list follows the
        // order sent, not the order in which replies happen to land.
        for (String status : new String[]{"/200", "/401", "/403", "/503", "/404"}) {
            int sent = replies.size();
            CommonNetworkBroker.getInstance().sendGet(status, null, recorder);
            waitUntil(() -> replies.size() > sent);
        }
        server.stop(0);
        // Nothing listens on the port any more, so OkHttp's onFailure runs and networkFailure is
        // recorded as the sixth entry.
        CommonNetworkBroker.getInstance().sendGet("/200", null, recorder);
        waitUntil(() -> replies.size() == 6);

        // 401 and 403 both give authFailure without the body, 503 counts as 5xx, and only 404
        // comes through with its status and body.
        assertEquals(Arrays.asList("success body", "authFailure", "authFailure", "serverFailure", "failure 404 body",
                "networkFailure"), replies);
    }
}
