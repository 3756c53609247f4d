/*
 * A particle holding a position, a unit-length heading and a radius; it moves by given offsets and
 * carries an active flag set by its owner.
 */
package com.sylatia.common;

import android.graphics.PointF;

class Dot {
    private PointF point;
    private float size;
    private PointF direction;
    private boolean isActive = false;

    /**
     * Keeps both PointF objects by reference: move changes the given position and normalizing
     * changes the given direction.
     */
    public Dot(PointF position, PointF direction, float size) {
        this.point = position;
        this.size = size;
        this.direction = direction;
        normalizeDirection();
    }

    private void normalizeDirection() {
        // Example: direction (3, 4) has magnitude 5 and becomes (0.6, 0.8).
        float magnitude = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);

        // A zero vector is left as is; angle then gives atan2(0, 0) = 0, so such a dot heads along
        // +x.
        if (magnitude > 0) {
            float inverseMagnitude = 1 / magnitude;
            direction.x *= inverseMagnitude;
            direction.y *= inverseMagnitude;
        }
    }

    public float angle() {
        return (float) Math.atan2(direction.y, direction.x);
    }

    public boolean getActive() {
        return isActive;
    }

    public PointF getPosition() {
        return point;
    }

    public float getSize() {
        return size;
    }

    public void move(float x, float y) {
        point.x += x;
        point.y += y;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
