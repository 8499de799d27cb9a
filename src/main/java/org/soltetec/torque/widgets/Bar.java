/*
 * Implements Widget with no behaviour at all. Drawing, animation and every setter do nothing, so
 * any value passed in is dropped. Every getter returns a fixed default: zero for size, position
 * and scale, and false for the border flag. Because the getters never reflect the setters, a
 * caller that sets a position and reads it back gets 0.
 */
package org.soltetec.torque.widgets;

import android.graphics.Canvas;

import app.recorder.Widget;

public class Bar extends Widget {


    @Override
    public void animate() {
        // NOOP
    }

    @Override
    public void draw(Canvas canvas) {
        // NOOP
    }

    @Override
    public void setValue(float value, long timestamp) {
        // NOOP
    }

    @Override
    public void setType(String meterType) {
        // NOOP
    }

    @Override
    public int getWidth() {
        // A zero width and height give this widget an empty area, whatever type or scale was set
        // before.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public void setX(int x) {
        // NOOP
    }

    @Override
    public void setY(int y) {
        // NOOP
    }

    @Override
    public void setShowBorder(boolean showBorder) {
        // NOOP
    }

    @Override
    public boolean isShowBorder() {
        return false;
    }

    @Override
    public void setScale(float scale) {
        // NOOP
    }

    @Override
    public void setUnit(String valueSource) {
        // NOOP
    }

    @Override
    public void setLabel(String title) {
        // NOOP
    }

    /**
     * Returns null rather than an empty string, as do getUnit and getLabel.
     */
    @Override
    public String getType() {
        return null;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }


}
