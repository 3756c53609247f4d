/*
 * Hosts the purchase dialog. onCreate reads the app name, package, SDK key and theme ordinal from
 * the launching intent, applies the matching style and shows a PurchaseDialog. Dismissing the
 * dialog notifies the shared plugin callback and closes the activity. While the window has focus,
 * it stays full screen with navigation hidden.
 */
package com.sylatia.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sylatia.sdk.presentation.PurchaseDialog;

public class PurchaseActivity extends AppCompatActivity {

    /**
     * Sylatia.showPurchaseDialog writes these extras with the same constants, and the theme key
     * holds a ThemeColor ordinal.
     */
    public static final String EXTRA_APP_NAME = "sylatia.appName";
    public static final String EXTRA_PACKAGE_ID = "sylatia.packageId";
    public static final String EXTRA_SDK_KEY = "sylatia.sdkKey";
    public static final String EXTRA_THEME_COLOR = "sylatia.themeColor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Intent intent = getIntent();
        String appName = intent.getStringExtra(EXTRA_APP_NAME);
        String packageId = intent.getStringExtra(EXTRA_PACKAGE_ID);
        String sdkKey = intent.getStringExtra(EXTRA_SDK_KEY);
        // A missing theme extra falls back to GOLD's ordinal, 0. A value outside 0 to 3 makes the
        // array index below throw ArrayIndexOutOfBoundsException.
        int themeColor = intent.getIntExtra(EXTRA_THEME_COLOR, Sylatia.ThemeColor.GOLD.ordinal());
        Sylatia.ThemeColor colorTheme = Sylatia.ThemeColor.values()[themeColor];

        Log.d("PurchaseActivity", "Theme: " + colorTheme.name());

        // Each ordinal picks its style, so 2 maps to GREEN and AppTheme_Green. The default branch
        // also catches any constant later added without its own case.
        switch (colorTheme) {
            case BLUE:
                setTheme(R.style.AppTheme_Blue);
                break;
            case PINK:
                setTheme(R.style.AppTheme_Pink);
                break;
            case GREEN:
                setTheme(R.style.AppTheme_Green);
                break;
            case GOLD:
            default:
                setTheme(R.style.AppTheme_Gold);
                break;
        }

        PurchaseDialog dialog = new PurchaseDialog(this, appName, packageId, sdkKey, colorTheme);
        // The callback is read at dismiss time, so it reflects whatever init last stored. finish
        // runs whether or not a callback is set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PluginCallback callback = Sylatia.pluginCallback;
                if (callback != null) {
                    callback.pluginStateChanged();
                }

                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time focus returns, because the system clears immersive
        // mode when the user swipes the bars in.
        if (hasFocus) {
            getWindow().
                    getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
