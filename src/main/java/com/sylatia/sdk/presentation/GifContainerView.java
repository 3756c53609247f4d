/*
 * A RelativeLayout whose three constructors all call an empty init hook and whose onMeasure only
 * defers to the parent class, so it measures and lays out exactly like a plain RelativeLayout.
 */
package com.sylatia.sdk.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GifContainerView extends RelativeLayout {
    public GifContainerView(Context context) {
        super(context);
        init();
    }

    public GifContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
