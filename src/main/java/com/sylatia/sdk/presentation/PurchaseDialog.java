/*
 * Builds a themed dialog in onCreate by resolving the theme colour and inflating the offer layout,
 * whose text depends on a TrialPeriod read once from the SDKServiceBroker singleton. The offer
 * layout sets up a snapping image carousel with a dot indicator and a Handler-driven auto-pager
 * that stops for good once the user drags. onClick is the one listener for the buttons on both
 * layouts and dispatches by view id to start the trial, launch or install the companion app, log
 * an event or dismiss. setThemeColor must run before the success layout is shown, since its
 * confetti colour comes from themeColorResource.
 */
package com.sylatia.sdk.presentation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatia.common.ParticleView;
import com.sylatia.sdk.MasterAppMonitorService;
import com.sylatia.sdk.R;
import com.sylatia.sdk.Sylatia;
import com.sylatia.sdk.model.SDKServiceBroker;
import com.sylatia.sdk.model.TrialPeriod;

import java.util.Locale;

/**
 * Dialog that first shows the trial or purchase offer. While a trial is allowed and not started,
 * the action tap starts it and swaps in the trial-success layout through initLayout; otherwise it
 * opens the master app or its store listing.
 */
public class PurchaseDialog extends Dialog implements View.OnClickListener {
    private final String appName, packageId, sdkKey;
    private final Sylatia.ThemeColor themeColor;
    /**
     * Primary colour resource chosen by setThemeColor in onCreate; it holds 0 until then, and the
     * success layout's confetti reads it.
     */
    private int themeColorResource;
    /**
     * Read once when the dialog is constructed; onClick hands this same object back to the broker
     * when the trial is started.
     */
    private final TrialPeriod trialPeriod = SDKServiceBroker.getInstance().getTrialPeriod();
    private RecyclerView gameImageRecyclerView;
    /**
     * Next carousel position the auto-pager scrolls to, kept between runs of its runnable.
     */
    private int currentVisiblePageIndex = 0;
    /**
     * Created with no Looper argument, so its posts run on the looper of the thread that
     * constructs the dialog; the auto-pager and the drag listener both go through it.
     */
    private final Handler autoPageHandler = new Handler();


    public PurchaseDialog(Context context, String appName, String packageId, String sdkKey, Sylatia.ThemeColor themeColor) {
        super(context, R.style.PurchaseDialog);
        this.appName = appName;
        this.packageId = packageId;
        this.sdkKey = sdkKey;
        this.themeColor = themeColor;
    }

    /**
     * Maps the theme to its primary colour; GOLD and any other value both give gold.
     */
    private int getPrimaryColorResource() {
        switch (themeColor) {
            case PINK:
                return R.color.pink_primary;
            case GREEN:
                return R.color.green_primary;
            case BLUE:
                return R.color.blue_primary;
            case GOLD:
                return R.color.gold_primary;
            default:
                return R.color.gold_primary;
        }
    }

    /**
     * Same mapping as getPrimaryColorResource but for the secondary shade, which the dot indicator
     * uses for inactive dots.
     */
    private int getSecondaryColorResource() {
        switch (themeColor) {
            case PINK:
                return R.color.pink_secondary;
            case GREEN:
                return R.color.green_secondary;
            case BLUE:
                return R.color.blue_secondary;
            case GOLD:
                return R.color.gold_secondary;
            default:
                return R.color.gold_secondary;
        }
    }

    /**
     * Replaces the whole content view, then runs initTopBar for every layout, so each layout
     * passed here needs the title, close and logo views; only the two known layouts get their own
     * setup.
     */
    private void initLayout(int layoutId) {
        setContentView(layoutId);
        initTopBar();
        if (layoutId == R.layout.layout_purchase_dialog) {
            initTrialPurchaseLayout();
        } else if (layoutId == R.layout.layout_trial_success) {
            initSuccessLayout();
        }
    }

    private void initSuccessLayout() {
        final TextView returnToGameBtn = findViewById(R.id.success_return_game_btn);
        final TextView benefitsTv = findViewById(R.id.success_trial_benefits_tv);
        final TextView masterAppTv = findViewById(R.id.success_master_app_tv);
        final ParticleView confettiView = findViewById(R.id.success_confetti_lav);
        // Depends on themeColorResource having been set in onCreate before this layout appears.
        confettiView.setColor(getContext().getResources().getColor(themeColorResource));

        returnToGameBtn.setOnClickListener(this);
        benefitsTv.setText(getContext().getResources().getString(R.string.success_trial_benefits,
                SDKServiceBroker.getInstance().getTrialDays()));

        masterAppTv.setOnClickListener(this);
        // The button's window position is only known after layout, so the confetti origin is
        // computed in the first global layout pass.
        returnToGameBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] locations = new int[2];
                returnToGameBtn.getLocationInWindow(locations);
                // Confetti starts at the button's centre in window coordinates: a button at (100,
                // 800) sized 200 by 60 gives (200, 830).
                confettiView.playAnimation(new PointF(locations[0] + returnToGameBtn.getWidth() / 2f, locations[1] + returnToGameBtn.getHeight() / 2f));
                // Removing the listener keeps later layout passes from replaying the animation.
                returnToGameBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initTopBar() {
        final TextView titleTv = findViewById(R.id.purchase_title_tv);
        final ImageView closeBtn = findViewById(R.id.close_btn);
        final ImageView logoIv = findViewById(R.id.logo_iv);
        titleTv.setText(getContext().getString(R.string.top_bar_header, appName));
        int primaryColorResource = getPrimaryColorResource();
        ImageViewCompat.setImageTintList(closeBtn, ColorStateList.valueOf(getContext().getResources().getColor(primaryColorResource)));
        ImageViewCompat.setImageTintList(logoIv, ColorStateList.valueOf(getContext().getResources().getColor(primaryColorResource)));
        closeBtn.setOnClickListener(this);
    }

    private void initTrialPurchaseLayout() {
        gameImageRecyclerView = findViewById(R.id.game_image_rc);
        // Using the application context ties these Glide requests to the app rather than to this
        // dialog's lifecycle.
        GameImageAdapter gameImageAdapter = new GameImageAdapter(Glide.with(getContext().getApplicationContext()), SDKServiceBroker.getInstance().getGameImageList());
        gameImageRecyclerView.setAdapter(gameImageAdapter);
        gameImageRecyclerView.setHasFixedSize(true);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // Snapping lets each image settle as a full page, and the dot indicator only draws its
        // active dot once a page sits flush.
        pagerSnapHelper.attachToRecyclerView(gameImageRecyclerView);
        gameImageRecyclerView.addItemDecoration(new DotIndicatorDecoration(getContext(), getPrimaryColorResource(), getSecondaryColorResource()));
        gameImageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // A user drag cancels every pending auto-page post, and nothing in this
                        // class reposts them.
                        autoPageHandler.removeCallbacksAndMessages(null);
                        break;
                }
            }
        });

        final TextView aboutTv = findViewById(R.id.about_sylatia_tv);
        // LinkMovementMethod makes links in the text tappable, while the click listener separately
        // logs an event through onClick.
        aboutTv.setMovementMethod(LinkMovementMethod.getInstance());
        aboutTv.setOnClickListener(this);

        final TextView actBtn = findViewById(R.id.act_btn);
        actBtn.setOnClickListener(this);

        final TextView benefitsTv = findViewById(R.id.benefits_tv);
        final TextView additionalBenefitsTv = findViewById(R.id.additional_benefits_tv);
        Resources resources = getContext().getApplicationContext().getResources();
        // Three offers: not yet activated shows a free-trial button with the remaining time;
        // activated and expired shows the price; activated and still running shows time left plus
        // price.
        if (!trialPeriod.isTrialActivated()) {
            // Locale.US keeps the uppercasing independent of the device locale, such as the
            // Turkish dotted i.
            actBtn.setText(getContext().getString(R.string.try_x_for_free, trialPeriod.getTimeLeftFormatted(getContext(), true)).toUpperCase(Locale.US));
            // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            actBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.action_button_text));
            benefitsTv.setText(getContext().getString(R.string.trial_free_benefits));
            benefitsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.huge_text_size));
            additionalBenefitsTv.setVisibility(View.VISIBLE);
        } else {
            actBtn.setText(getContext().getString(R.string.act_btn));
            actBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.action_button_bigger_text));
            // The price comes from the broker and is shared by both activated branches.
            String price = SDKServiceBroker.getInstance().getShazingInfo().getPrice();
            additionalBenefitsTv.setVisibility(View.GONE);
            if (trialPeriod.hasExpired()) {
                benefitsTv.setText(getContext().getString(R.string.expired_trial_benefits, price));
                benefitsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.huge_text_size));
            } else {
                benefitsTv.setText(getContext().getString(R.string.trial_activated_x_left, trialPeriod.getTimeLeftFormatted(getContext(), false), price));
                benefitsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.bigger_text_size));
            }
        }

        // Started last, after the adapter is attached, so the first scroll has pages to move to.
        setupAutoScrolling();
    }

    private void openMasterApp() {
        // The launch intent is null when the companion package is not installed, which selects the
        // store branch.
        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(
                "com.multiscription.app");
        if (intent != null) {
            // These extras tell the launched app it was opened from within a game and which
            // package and SDK key sent it.
            intent.putExtra("MASTER_APP_OPENED_WITHIN_GAME", true);
            intent.putExtra("SOURCE_APPLICATION_PACKAGE_ID", packageId);
            intent.putExtra("SOURCE_APPLICATION_SDK_KEY", sdkKey);
            getContext().startActivity(intent);
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.multiscription.app"));
            // Restricting the view intent to the store app's package opens the listing there
            // rather than in a browser.
            marketIntent.setPackage("com.android.vending");
            getContext().startActivity(marketIntent);
            // After sending the user to the store, a service is started carrying the same source
            // package and SDK key.
            Intent monitorIntent = new Intent(getContext(), MasterAppMonitorService.class);
            monitorIntent.putExtra(MasterAppMonitorService.SOURCE_PACKAGE_ID, packageId);
            monitorIntent.putExtra(MasterAppMonitorService.SOURCE_SDK_KEY, sdkKey);
            getContext().startService(monitorIntent);
        }
        // Both branches close the dialog after handing off.
        dismiss();
    }

    /**
     * GOLD has no case of its own here and falls to the default, which gives the same gold
     * primary.
     */
    private void setThemeColor(Sylatia.ThemeColor themeColor) {
        switch (themeColor) {
            case PINK:
                themeColorResource = R.color.pink_primary;
                break;
            case GREEN:
                themeColorResource = R.color.green_primary;
                break;
            case BLUE:
                themeColorResource = R.color.blue_primary;
                break;
            default: // Gold
                themeColorResource = R.color.gold_primary;
                break;
        }
    }

    private void setupAutoScrolling() {
        // Each run scrolls to currentVisiblePageIndex, advances it and reposts itself after 2500
        // ms; the index resets to 0 on reaching 3, so the positions go 0, 1, 2, 0, 1 and so on.
        Runnable autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                currentVisiblePageIndex = (currentVisiblePageIndex >= 3) ? 0 : currentVisiblePageIndex;
                gameImageRecyclerView.smoothScrollToPosition(currentVisiblePageIndex);
                currentVisiblePageIndex++;
                autoPageHandler.postDelayed(this, 2500);
            }
        };
        // The first run fires at once and scrolls to position 0.
        autoPageHandler.post(autoScrollRunnable);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.act_btn) {
            // Only when the broker allows in-game trials and this trial is not yet active does the
            // button start the trial and swap to the success layout; every other case opens the
            // companion app.
            if (SDKServiceBroker.getInstance().inGameTrialAllowed() && !trialPeriod.isTrialActivated()) {
                SDKServiceBroker.getInstance().setTrialPeriod(trialPeriod);
                initLayout(R.layout.layout_trial_success);
            } else {
                openMasterApp();
            }
        } else if (view.getId() == R.id.success_master_app_tv) {
            openMasterApp();
        } else if (view.getId() == R.id.success_return_game_btn || view.getId() == R.id.close_btn) {
            dismiss();
        } else if (view.getId() == R.id.about_sylatia_tv) {
            // The about text only logs an event here; its links are handled by the movement
            // method.
            SDKServiceBroker.getInstance().registerEvent(SDKServiceBroker.EVENT_CLICK_WHAT_IS_SHAZING);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initLayout because the success layout's confetti colour reads
        // themeColorResource; the offer layout calls getPrimaryColorResource directly.
        setThemeColor(themeColor);
        initLayout(R.layout.layout_purchase_dialog);
    }

}
