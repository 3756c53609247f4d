/*
 * Runs the SDK the way a game would, under Robolectric, with the API and the subscription app set
 * up locally. It initializes the SDK and opens and completes the purchase dialog. It then stops
 * the game so the visible time is sent, printing each step instead of asserting it.
 */
package com.sylatia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.sdk.PluginCallback;
import com.sylatia.sdk.PurchaseActivity;
import com.sylatia.sdk.R;
import com.sylatia.sdk.SdkTestBase;
import com.sylatia.sdk.Sylatia;
import com.sylatia.stubs.ApiStandIn;
import com.sylatia.stubs.SubscriptionAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A game as Robolectric runs it, doing the host's part: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void play() throws Exception {
        SdkTestBase.resetSingletons(); // a fresh process, as the game's own would be
        Application app = RuntimeEnvironment.getApplication();

        // The SDK's API with Pinpoint, and the subscription app, stand in on this machine.
        ApiStandIn api = ApiStandIn.start(0);
        SubscriptionAppStandIn.removeUser();
        SubscriptionAppStandIn.install();
        // The store needs the application before putString. Any URL other than ENV_PROD or
        // ENV_TEST makes CommonNetworkBroker report CUSTOM and send Pinpoint posts to that same
        // URL.
        GenericPersistenceManager.getInstance().initInstance(app);
        GenericPersistenceManager.getInstance().putString(GenericPersistenceManager.KEY_ENVIRONMENT, api.getUrl());
        Sylatia.setEnvironment("CUSTOM");

        // setup takes the activity through create, start and resume, so the game's activity has
        // started before init, as ApplicationVisibilityMonitor's starting count of one requires.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        List<String> calls = new ArrayList<>();
        Sylatia.init(game.get(), Sylatia.ONE_WEEK_GAME_TRIAL, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY,
                "1.0.0", "example-sdk-key", "com.example.game", new PluginCallback() {
                    @Override
                    public void pluginReady() {
                        System.out.println("game: pluginReady");
                        calls.add("pluginReady");
                    }

                    @Override
                    public void pluginStateChanged() {
                        System.out.println("game: pluginStateChanged");
                        calls.add("pluginStateChanged");
                    }
                });
        // The two calls are pluginReady and pluginStateChanged for the fetched status; their order
        // is not checked.
        SdkTestBase.waitUntil(() -> calls.size() == 2);

        System.out.println("game: inGameTrialAllowed " + Sylatia.inGameTrialAllowed()
                + ", isInGameTrial " + Sylatia.isInGameTrial()
                + ", isInGameTrialExpired " + Sylatia.isInGameTrialExpired()
                + ", hasActiveSubscription " + Sylatia.hasActiveSubscription());

        Sylatia.showPurchaseDialog(game.get(), "Example Game", "com.example.game", "example-sdk-key", Sylatia.ThemeColor.BLUE);
        // The purchase activity's start is queued on the main looper. Idling it lets
        // getNextStartedActivity return that intent, from which PurchaseActivity is built and set
        // up here.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<PurchaseActivity> purchase =
                Robolectric.buildActivity(PurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The purchase screen is a Dialog, so its views are read through the latest dialog rather
        // than through the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + text(dialog, R.id.purchase_title_tv) + " | " + text(dialog, R.id.act_btn)
                + " | " + text(dialog, R.id.benefits_tv));

        // After the click the success views are read from the same dialog.
        dialog.findViewById(R.id.act_btn).performClick();
        System.out.println("success screen: " + text(dialog, R.id.success_trial_benefits_tv)
                + " | " + text(dialog, R.id.success_return_game_btn) + " | " + text(dialog, R.id.success_master_app_tv));
        dialog.findViewById(R.id.success_return_game_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase activity's start took the monitor's count from one to two and its stop
        // brings it back to one, so the game still counts as visible.
        purchase.pause().stop().destroy(); // the finished purchase activity goes, the game stays
        System.out.println("game: isInGameTrial " + Sylatia.isInGameTrial());

        // Leaving the game sends the time it was visible.
        game.pause().stop();
        // Stopping the game drops the count to zero, which calls appInvisible; the wait ends at
        // the first request the API records.
        SdkTestBase.waitUntil(() -> !api.getReceived().isEmpty());
        for (String event : api.getReceived()) {
            System.out.println("stand-in got: " + event);
        }
        api.stop();
    }
}
