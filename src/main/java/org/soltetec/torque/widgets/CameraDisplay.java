/*
 * Pairs a camera preview view with the widget layout. The preview itself is not painted here. When
 * not recording, draw covers the view's area with a black rounded box holding centred yellow text
 * if overlay text is set or the view is invisible. When highlighted, it adds a navy fill and
 * orange outline. Value, scale, unit and label calls are ignored.
 */
package org.soltetec.torque.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.soltetec.recorder.utils.MyTextureView;
import app.recorder.PaintPalette;
import app.recorder.Widget;

import org.soltetec.recorder.PluginActivity;

/**
 * Widget that wraps a MyTextureView: position and size are read from and written to the view itself.
 */
public class CameraDisplay extends Widget {

    private MyTextureView view;
    private boolean highlighted = false;
    private String type = "";

    private RectF bounds = new RectF();
    /**
     * When this is null, the box is still drawn, empty, if the view is invisible.
     */
    private String overlayText = null;
    private Rect textBounds = new Rect();

    public void setOverlayText(String text) {
        this.overlayText = text;
    }

    public MyTextureView getView() {
        return view;
    }


    public CameraDisplay(MyTextureView view) {
        this.view = view;
    }



    @Override
    public void draw(Canvas canvas) {

        // While recording, nothing is drawn here except the highlight.
        if (!PluginActivity.getInstance().recording) {

            if(overlayText!=null || view.getVisibility()==View.INVISIBLE) {

                bounds.left = getX();
                bounds.right = getX() + getWidth();
                bounds.top = getY();
                bounds.bottom = getY() + getHeight();



                canvas.drawRoundRect(bounds, 4, 4, PaintPalette.blackRoundPaint);
                canvas.save();
                canvas.translate(getX(), getY());

                String text = overlayText == null ? "" : overlayText;
                PaintPalette.yellowTextPaint17.getTextBounds(text, 0, text.length(), textBounds);
                // Text is centred by its measured bounds. A 200 by 100 area with text 60 wide and
                // 20 high puts x at 70 and the baseline at 60.
                canvas.drawText(text, (getWidth()/2)-(textBounds.width()/2f), (getHeight()/2f)+(textBounds.height()/2f), PaintPalette.yellowTextPaint17);


                canvas.restore();
            }

        }
        // The highlight is drawn after the overlay, so it lies on top of it.
        if(highlighted) {
            bounds.left = getX();
            bounds.right = getX() + getWidth();
            bounds.top = getY();
            bounds.bottom = getY() + getHeight();
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(bounds, 4, 4, PaintPalette.orangeStrokePaint);
        }
    }

    @Override
    public void animate() {
        // NOOP
    }

    @Override
    public void setValue(float value, long updateTime) {
        // NOOP
    }

    @Override
    public void setType(String type) {
        // The type is only stored and handed back by getType.
        this.type = type;
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }

    @Override
    public int getX() {
        // The view's float position is truncated to int.
        return (int) view.getX();
    }

    @Override
    public int getY() {
        return (int) view.getY();
    }

    @Override
    public void setX(int x) {
        view.setX(x);
    }

    @Override
    public void setY(int y) {
        view.setY(y);
    }

    @Override
    public void setShowBorder(boolean showBorder) {
        // isShowBorder reports false regardless of this flag, which only controls the highlight in
        // draw.
        highlighted = showBorder;

    }

    @Override
    public boolean isShowBorder() {
        return false;
    }

    @Override
    public void setScale(float value) {
        // NOOP
    }

    @Override
    public void setUnit(String value) {
        // NOOP
    }

    @Override
    public void setLabel(String value) {
        // NOOP
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public float getScale() {
        // A fixed scale of 1 is reported, since setScale stores nothing.
        return 1;
    }

    @Override
    public String getUnit() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }


}
