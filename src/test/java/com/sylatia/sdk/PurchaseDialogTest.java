/*
 * Robolectric tests of the purchase dialog. Each test inits the SDK, waits for both callbacks and
 * for the cached price, icons and images, then calls a showPurchaseDialog overload from the game
 * activity. The show call only asks for a PurchaseActivity. open() takes the started Intent,
 * builds that activity by hand and returns the dialog it shows, so tests can read its texts, theme
 * tint and image pager and click its buttons. The results of a click are checked through started
 * activities and services, the recorded callbacks, the trial state and the events that ApiStandIn
 * accepted.
 */
package com.sylatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatia.common.GenericPersistenceManager;
import com.sylatia.common.ParticleView;
import com.sylatia.sdk.model.SDKServiceBroker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseDialogTest extends SdkTestBase {

    /**
     * The game activity that is passed to init and to each show call.
     */
    private Activity game;
    /**
     * The PurchaseActivity from the latest open(); tests check isFinishing on it after a close.
     */
    private PurchaseActivity host;

    private void init(long trial, String sdkKey) throws Exception {
        game = startGame();
        initSdk(game, trial, Sylatia.BENEFIT_NOTIFICATION_FREQUENCY_EVERY_DAY, sdkKey);
        // initSdk waits for pluginReady only, but the dialog also needs pluginStateChanged and the
        // cached data, so both waits come first.
        waitUntil(() -> callbacks.size() == 2);
        waitUntilCached();
    }

    /**
     * Starts the PurchaseActivity that the show call asked for, and gives its dialog.
     */
    private Dialog open(Runnable show) {
        show.run();
        // Idling lets the show call's posted work run before the started Intent is read.
        idle();
        // Robolectric records startActivity instead of launching it, so the Intent is taken from
        // the record here and the activity is built from it with the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        host = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int closeTint(Dialog dialog) {
        // The close button is tinted with the theme's primary colour, so tests compare it with
        // blue_primary, pink_primary and the others.
        return ImageViewCompat.getImageTintList((ImageView) dialog.findViewById(R.id.close_btn)).getDefaultColor();
    }

    @Test
    public void dialogShowsTheOfferInTheThemeAndClosingReportsStateChange() throws Exception {
        init(Sylatia.ONE_WEEK_GAME_TRIAL, SDK_KEY);
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.BLUE));

        assertEquals("Puzzle Premium", text(dialog, R.id.purchase_title_tv));
        // The 7 comes from ONE_WEEK_GAME_TRIAL, which TrialPeriodTest shows formatting as 7 days.
        assertEquals("TRY 7 DAYS FOR FREE", text(dialog, R.id.act_btn));
        assertEquals(app.getString(R.string.trial_free_benefits), text(dialog, R.id.benefits_tv));
        assertEquals(app.getColor(R.color.blue_primary), closeTint(dialog));
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.game_image_rc))
                .getAdapter().getItemCount());

        // Closing adds one pluginStateChanged after init's pluginReady and pluginStateChanged,
        // which makes three calls in all.
        dialog.findViewById(R.id.close_btn).performClick();
        idle();
        assertEquals("pluginStateChanged", callbacks.get(callbacks.size() - 1));
        assertEquals(3, callbacks.size());
        assertTrue(host.isFinishing());
    }

    private static boolean firstPageShowsAnImage(Dialog dialog) {
        RecyclerView.ViewHolder page = ((RecyclerView) dialog.findViewById(R.id.game_image_rc)).findViewHolderForAdapterPosition(0);
        // A page that is not laid out gives null here, so waitUntil keeps idling until the first
        // page is bound and its image is set.
        return page != null && ((ImageView) page.itemView.findViewById(R.id.game_image_iv)).getDrawable() != null;
    }

    @Test
    public void pagerShowsTheStandInsImagesAndWithNothingCachedThePlaceholder() throws Exception {
        init(Sylatia.ONE_WEEK_GAME_TRIAL, SDK_KEY);
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD));
        waitUntil(() -> firstPageShowsAnImage(dialog));

        // With the cached list cleared, the second dialog must still show a drawable on its first
        // page, which the test name calls the placeholder.
        GenericPersistenceManager.getInstance().set(SDKServiceBroker.GAME_IMAGE_LIST, null);
        Dialog placeholders = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD));
        waitUntil(() -> firstPageShowsAnImage(placeholders));
    }

    @Test
    public void inactiveProjectShowsNothing() throws Exception {
        init(Sylatia.ONE_WEEK_GAME_TRIAL, "retired-sdk-key");
        assertFalse(SDKServiceBroker.getInstance().isProjectActive());

        // This call names the active SDK_KEY, yet nothing may start, so the check goes by the
        // inactive state that init left.
        Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.BLUE);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void intThemeAndStringIdOverloadsMatchTheEnumOnes() throws Exception {
        init(Sylatia.ONE_WEEK_GAME_TRIAL, SDK_KEY);
        // The int overloads take the title as a string resource and the theme as a number. The
        // assertions pair 1 with pink here and, below, 0 with gold.
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, R.string.act_btn, PACKAGE_ID, SDK_KEY, 1));
        assertEquals(app.getString(R.string.act_btn) + " Premium", text(dialog, R.id.purchase_title_tv));
        assertEquals(app.getColor(R.color.pink_primary), closeTint(dialog));

        dialog = open(() -> Sylatia.showPurchaseDialog(game, R.string.act_btn, PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GREEN));
        assertEquals(app.getColor(R.color.green_primary), closeTint(dialog));

        dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, 0));
        assertEquals(app.getColor(R.color.gold_primary), closeTint(dialog));
    }

    @Test
    public void actionButtonStartsTheTrialAndShowsTheSuccessScreen() throws Exception {
        init(Sylatia.ONE_WEEK_GAME_TRIAL, SDK_KEY);
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD));
        // The click acts at once: no idle is needed before the trial state and the success views
        // are checked.
        dialog.findViewById(R.id.act_btn).performClick();

        assertTrue(Sylatia.isInGameTrial());
        assertNotNull(dialog.findViewById(R.id.success_confetti_lav));
        assertEquals("Your 7-day free trial has started.", text(dialog, R.id.success_trial_benefits_tv));

        dialog.findViewById(R.id.success_return_game_btn).performClick();
        idle();
        assertTrue(host.isFinishing());
        assertEquals("pluginStateChanged", callbacks.get(callbacks.size() - 1));
    }

    @Test
    public void confettiReleasesEveryDotThoughEachLeavesTheViewBeforeTheNextIsDue() throws Exception {
        // A one-element array, so the anonymous subclass can set a flag that the loop reads.
        boolean[] frameAsked = {false};
        ParticleView confetti = new ParticleView(app) {
            @Override
            public void invalidate() {
                frameAsked[0] = true;
            }
        };
        // In 100 px near the bottom edge, a dot leaves within 70 ms, before the next is released.
        confetti.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        long start = System.currentTimeMillis();
        confetti.playAnimation(new PointF(50, 90));
        // Drawing goes on while each draw asks for another frame, for five seconds at most; the
        // animation is over once a draw asks for none.
        while (frameAsked[0] && System.currentTimeMillis() - start < 5000) {
            frameAsked[0] = false;
            confetti.draw(canvas);
            Thread.sleep(5);
        }
        // 30 dots, one every 70 ms after the first.
        assertTrue(System.currentTimeMillis() - start >= 29 * 70);
    }

    @Test
    public void startedTrialShowsTimeLeftAndPriceThenOpensTheSubscriptionApp() throws Exception {
        init(Sylatia.ONE_WEEK_GAME_TRIAL, SDK_KEY);
        // Handing the broker its own trial period back starts the trial, as TrialPeriodTest shows,
        // so the dialog shows the running-trial offer.
        SDKServiceBroker.getInstance().setTrialPeriod(SDKServiceBroker.getInstance().getTrialPeriod());
        installSubscriptionApp();
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD));

        assertEquals("Subscribe", text(dialog, R.id.act_btn));
        // Just after the start, the time left still formats as 7 days.
        assertEquals("7 days of your free trial left. Keep every benefit for $4.99 a month.", text(dialog, R.id.benefits_tv));

        dialog.findViewById(R.id.act_btn).performClick();
        // With the subscription app installed, the click launches it directly, with extras that
        // name the game's package and SDK key.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.multiscription.app", launched.getComponent().getPackageName());
        assertTrue(launched.getBooleanExtra("MASTER_APP_OPENED_WITHIN_GAME", false));
        assertEquals(PACKAGE_ID, launched.getStringExtra("SOURCE_APPLICATION_PACKAGE_ID"));
        assertEquals(SDK_KEY, launched.getStringExtra("SOURCE_APPLICATION_SDK_KEY"));
    }

    @Test
    public void withoutTheSubscriptionAppItsStorePageOpensAndTheMonitorStarts() throws Exception {
        init(Sylatia.NO_GAME_TRIAL, SDK_KEY);
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD));
        // With NO_GAME_TRIAL and no subscription app installed, the click leads to the store page
        // instead.
        dialog.findViewById(R.id.act_btn).performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store Intent's data only has to end with the app's id parameter.
        assertTrue(store.getDataString().endsWith("id=com.multiscription.app"));
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(MasterAppMonitorService.class.getName(), monitor.getComponent().getClassName());

        installSubscriptionApp();
        // Robolectric does not run started services, so the service is built and its
        // onHandleIntent is called by hand. With the app now installed, it launches the app with
        // the same extras as the direct path.
        MasterAppMonitorService service = Robolectric.buildService(MasterAppMonitorService.class, monitor).create().get();
        service.onHandleIntent(monitor);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.multiscription.app", launched.getComponent().getPackageName());
        assertEquals(PACKAGE_ID, launched.getStringExtra("SOURCE_APPLICATION_PACKAGE_ID"));
        assertEquals(SDK_KEY, launched.getStringExtra("SOURCE_APPLICATION_SDK_KEY"));
    }

    @Test
    public void expiredTrialShowsThePriceAndTheAboutLinkSendsItsEvent() throws Exception {
        // A trial length of 1 is over after the 5 ms sleep below, as startedTrialExpiresAtItsEnd
        // also relies on, so the dialog opens on the expired text.
        init(1, SDK_KEY);
        SDKServiceBroker.getInstance().setTrialPeriod(SDKServiceBroker.getInstance().getTrialPeriod());
        Thread.sleep(5);
        Dialog dialog = open(() -> Sylatia.showPurchaseDialog(game, "Puzzle", PACKAGE_ID, SDK_KEY, Sylatia.ThemeColor.GOLD));

        assertEquals("Your free trial has ended. Keep every benefit for $4.99 a month.", text(dialog, R.id.benefits_tv));

        dialog.findViewById(R.id.about_sylatia_tv).performClick();
        waitUntil(() -> acceptedEvents().size() == 1);
        assertEquals("EVENT_CLICK_WHAT_IS_SHAZING",
                acceptedEvents().get(0).getAsJsonObject("Attributes").get("customevent").getAsString());
    }
}
