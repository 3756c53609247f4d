package com.sylatia.sdk.presentation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws page-indicator dots over a horizontal RecyclerView. Every item gets an inactive dot, and
 * the first visible item gets an active dot drawn on top once scrolling has settled.
 */
public class DotIndicatorDecoration extends RecyclerView.ItemDecoration{
    /**
     * Uses the system display density, not the Context's density, so all lengths below are pixels
     * scaled from dp values.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    /** The top padding of the indicator, in pixels */
    private final float mIndicatorTopPadding = DP * 15;
    /** The length of the active indicator item, in pixels */
    private final float mIndicatorItemLengthActive = DP * 5;
    /** The length of the inactive indicator item, in pixels */
    private final float mIndicatorItemLengthInactive = DP * 4;
    /** The padding between indicator items, in pixels */
    private final float mIndicatorItemPadding = DP * 12;
    /** The full width of an inactive indicator item including padding, in pixels */
    private final float mItemFullWidth = mIndicatorItemLengthInactive + mIndicatorItemPadding;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mActivePaint = new Paint();
    private final Paint mInactivePaint = new Paint();


    /**
     * Both paints are strokes whose width equals the dot diameter, so the circles drawn with half
     * that radius come out filled.
     */
    DotIndicatorDecoration(Context context, int selectedIndicatorResource, int unSelectedIndicatorResource) {
        mActivePaint.setStrokeWidth(mIndicatorItemLengthActive);
        mActivePaint.setStyle(Paint.Style.STROKE);
        mActivePaint.setAntiAlias(true);
        mActivePaint.setColor(context.getResources().getColor(selectedIndicatorResource));
        mInactivePaint.setStrokeWidth(mIndicatorItemLengthInactive);
        mInactivePaint.setStyle(Paint.Style.STROKE);
        mInactivePaint.setAntiAlias(true);
        mInactivePaint.setColor(context.getResources().getColor(unSelectedIndicatorResource));

    }

    private void drawActiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int pos){
        // The active dot reuses the inactive spacing, so dot pos is centred at indicatorStartX +
        // pos * mItemFullWidth.
        c.drawCircle(indicatorStartX + mItemFullWidth * pos, indicatorPosY, mIndicatorItemLengthActive/2f, mActivePaint);
    }

    /**
     * Draws itemCount dots starting at indicatorStartX. It draws nothing when itemCount is zero.
     */
    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount){
        float curX = indicatorStartX;
        for(int i = 0; i < itemCount; ++i){
            c.drawCircle(curX, indicatorPosY, mIndicatorItemLengthInactive/2f, mInactivePaint);
            curX += mItemFullWidth;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state){
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if(adapter != null){
            int itemCount = parent.getAdapter().getItemCount();

            // Center indicators
            float totalLength = mIndicatorItemLengthInactive * itemCount;
            // Clamped at zero so an empty adapter does not produce negative padding.
            float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
            float indicatorTotalWidth = totalLength + paddingBetweenItems;
            // The dots are placed mItemFullWidth apart, and the first one's centre is half a dot in
            // from the row's left edge.
            float indicatorStartX = (parent.getWidth() - indicatorTotalWidth + mIndicatorItemLengthInactive)/2f;

            // Draw the indicators
            float indicatorPosY = mIndicatorTopPadding;
            // Inactive dots are drawn first so the active dot paints over its slot.
            drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

            // Find active page
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // The cast assumes a LinearLayoutManager, and a missing manager skips only the active
            // dot.
            if(layoutManager == null){
                return;
            }

            // A RecyclerView with no visible items reports NO_POSITION, and then no active dot is
            // drawn.
            int activePosition = layoutManager.findFirstVisibleItemPosition();
            if(activePosition == RecyclerView.NO_POSITION){
                return;
            }

            final View activeChild = layoutManager.findViewByPosition(activePosition);
            if(activeChild == null){
                return;
            }
            final int left = activeChild.getLeft();
            final int width = activeChild.getWidth();

            // Draw the active dot only once the page has settled
            float progress = mInterpolator.getInterpolation(left * -1/(float)width);
            // The fraction -left/width is zero only when the first visible child sits exactly at
            // the left edge. While a page is partly scrolled, no active dot is shown.
            if(progress == 0f && parent.getAdapter() != null){
                drawActiveIndicators(c, indicatorStartX, indicatorPosY, activePosition);
            }

        }
    }
}
