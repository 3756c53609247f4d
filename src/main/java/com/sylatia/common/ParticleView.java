/*
 * Draws a burst of dots that fly from an origin point toward eight anchors on the view's edges.
 * playAnimation builds the anchors and a list of 30 pending dots. Each onDraw releases at most one
 * dot once DOT_DELAY milliseconds have built up, moves the active dots by elapsed time, and draws
 * those still inside the view. It keeps invalidating until no dot is pending or active.
 * Even-numbered dots get the large radius and odd-numbered ones the small.
 */
package com.sylatia.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ParticleView extends FrameLayout {
    /**
     * Milliseconds between dot releases, since dotTimer grows by frame time in milliseconds.
     */
    private final float DOT_DELAY = 70;
    private final int DOT_COUNT = 30;
    /**
     * Used as a drawCircle radius; with density 2 this is 60 px. Field initializers run after the
     * super constructor, so getContext is already set.
     */
    private final float DOT_SIZE = 30 * getContext().getResources().getDisplayMetrics().density;
    private final float SMALL_DOT_SIZE = 15 * getContext().getResources().getDisplayMetrics().density;

    /**
     * Pixels per millisecond, not scaled by density: a 16 ms frame moves a dot 40 px.
     */
    private float dotVelocity = 2.5f;
    /**
     * Starts at DOT_DELAY so the first dot is released on the first frame.
     */
    private float dotTimer = DOT_DELAY;
    private long lastTime = 0;

    private Paint dotPaint = new Paint();

    private PointF emitterOrigin = new PointF(0, 0);
    private ArrayList<Dot> dots = new ArrayList<>();
    private ArrayList<Dot> activeDots = new ArrayList<>();
    private ArrayList<PointF> anchors = new ArrayList<>();

    public ParticleView(Context context) {
        super(context);
        setupParticleView();
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupParticleView();
    }

    private PointF createDirection(PointF position, PointF center) {
        float deltaX = position.x - center.x;
        float deltaY = position.y - center.y;
        return new PointF(deltaX, deltaY);
    }
    
    /**
     * Cycles through the anchors: 30 dots over 8 anchors gives 4 dots each to anchors 0 to 5 and 3
     * each to anchors 6 and 7. Each dot gets its own copy of the origin because move mutates it,
     * and repeated calls append to any dots still pending.
     */
    private void generateDots() {
        int anchorIndex = 0;

        for (int i = 0; i < DOT_COUNT; i++) {
            if (anchorIndex >= anchors.size()) {
                anchorIndex = 0;
            }

            float size = (i % 2 == 0) ? DOT_SIZE : SMALL_DOT_SIZE;
            // A dot whose anchor equals the origin has a zero direction and so travels along +x.
            PointF direction = createDirection(anchors.get(anchorIndex), emitterOrigin);
            dots.add(new Dot(new PointF(emitterOrigin.x, emitterOrigin.y), direction, size));
            anchorIndex++;
        }
    }
    
    private boolean isOutOfBounds(Dot dot) {
        float x = dot.getPosition().x;
        float y = dot.getPosition().y;
        // Strict comparisons keep dots lying exactly on an edge inside; a dot released from an
        // origin outside the view is deactivated on its first update.
        return x > getWidth() || y > getHeight() || x < 0 || y < 0;
    }

    /**
     * Collects first and removes afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeInactiveDots() {
        ArrayList<Dot> inactiveDots = new ArrayList<>();

        for (Dot dot: activeDots) {
            if (!dot.getActive()) {
                inactiveDots.add(dot);
            }
        }

        activeDots.removeAll(inactiveDots);
    }

    /**
     * Four corners and four edge midpoints from the current size; before layout, every anchor is
     * (0, 0).
     */
    private void setupAnchors() {
        anchors.clear();
        anchors.add(new PointF(0, 0));
        anchors.add(new PointF(getWidth(), 0));
        anchors.add(new PointF(getWidth() / 2f, 0));
        anchors.add(new PointF(0, getHeight() / 2f));
        anchors.add(new PointF(getWidth(), getHeight()));
        anchors.add(new PointF(getWidth() / 2f, getHeight()));
        anchors.add(new PointF(getWidth(), getHeight() / 2f));
        anchors.add(new PointF(0, getHeight()));
    }

    private void setupParticleView() {
        int color = getContext().getResources().getColor(R.color.gold_primary);
        dotPaint.setColor(color);
        setWillNotDraw(false);
    }

    /**
     * Only one dot is released per call, so frames longer than DOT_DELAY slow the release rate.
     * Every active dot is re-checked after moving, and a dot that has left never returns because
     * it no longer moves.
     */
    private void update(float delta) {
        if (dots.size() > 0) {
            if (dotTimer >= DOT_DELAY) {
                dotTimer = 0;
                Dot newDot = dots.remove(0);
                newDot.setActive(true);
                activeDots.add(newDot);
            }
        }

        for (Dot dot: activeDots) {
            if (dot.getActive()){
                // cos and sin of the heading's angle rebuild the unit direction, so each step is
                // dotVelocity × delta pixels.
                dot.move((float) Math.cos(dot.angle()) * dotVelocity * delta, (float) Math.sin(dot.angle()) * dotVelocity * delta);
            }

            dot.setActive(!isOutOfBounds(dot));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clock stays in whole nanoseconds, so only the delta, in milliseconds, is a float.
        long currentTime = System.nanoTime();
        // Example: a frame 16,666,667 ns after the last gives a delta of 16.67 ms.
        float delta = (currentTime - lastTime) / 1000000f;

        update(delta);

        for (Dot dot: activeDots) {
            if (dot.getActive()){
                canvas.drawCircle(dot.getPosition().x, dot.getPosition().y, dot.getSize(), dotPaint);
            }
        }

        lastTime = currentTime;

        // The animation stops once every dot has been released and has left.
        if (!activeDots.isEmpty() || !dots.isEmpty()) {
            dotTimer += delta;
            // Dots that left during this frame are pruned only after drawing, which skips them
            // anyway.
            removeInactiveDots();
            invalidate();
        }
    }

    /**
     * Needs the view to be laid out, since the anchors come from its width and height; the origin
     * PointF is kept by reference.
     */
    public void playAnimation(PointF origin) {
        emitterOrigin = origin;
        // The first frame's delta runs from here, not from an earlier animation or from zero.
        lastTime = System.nanoTime();
        setupAnchors();
        generateDots();
        invalidate();
    }
    
    /**
     * Replaces the gold colour set at construction, from the next draw on.
     */
    public void setColor(int color) {
        dotPaint.setColor(color);
    }
}
