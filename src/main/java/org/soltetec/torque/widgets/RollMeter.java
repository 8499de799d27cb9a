/*
 * Renders a roll-angle dial widget. Each draw reads an orientation value and then one of two
 * readings from TorqueData, possibly negated, and smooths it into angle. It then paints the
 * background, a title, the angle text and an overlay, and last a face bitmap turned by
 * displayedAngle. animate runs between draws: it eases displayedAngle toward angle and the widget
 * rotation toward its target, calling invalidate while either still differs. setType fixes the
 * size and calls prepare, which decodes any bitmap that is still null; recycle clears them so the
 * next prepare decodes them again.
 */
package org.soltetec.torque.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.NumberFormat;

import app.recorder.BitmapLoader;
import app.recorder.DialSettings;
import app.recorder.LocalStrings;
import app.recorder.Log2;
import app.recorder.PaintPalette;
import app.recorder.PrefCache;
import app.recorder.ResourceIds;
import org.soltetec.recorder.R;
import app.recorder.TimedAverage;
import app.recorder.TorqueData;
import app.recorder.Widget;

public final class RollMeter extends Widget {
    /**
     * The display scale is captured once at construction and used as the unit for the text offsets
     * in draw.
     */
    private final float scale = PrefCache.displayScale;
    float spareScale = 1.0F;
    float spareOffset;
    /**
     * Written by each draw from the smoothed reading and read by animate as the target for
     * displayedAngle.
     */
    float angle = 0.0F;
    private int meterWidth = (int) ((float) 100 * PrefCache.displayScale);
    private int meterHeight = (int) ((float) 60 * PrefCache.displayScale);
    private int centerX;
    private int centerY;
    private int sizeCode;
    private Bitmap backgroundBitmap;
    private Bitmap faceBitmap;
    private Bitmap overlayBitmap;
    private NumberFormat numberFormat;
    /**
     * Size codes chosen by setType: "7" gives 2, "11" gives 1, "8" gives 0.
     */
    private int smallSizeCode = 2;
    private int mediumSizeCode = 1;
    private int largeSizeCode = 0;
    private RectF bounds;
    private boolean borderVisible = false;
    private String meterType;
    private String label;
    private String rollName;
    private String valueText;
    private float textLineY;
    private String angleLabel;
    private final Rect textBounds;
    private final Rect labelBounds;
    private final Rect labelUnitBounds;
    private final Rect rollNameBounds;
    private final Rect rollNameSubBounds;
    private final Rect rollNameUnitBounds;
    private final Rect valueBounds;
    private final Rect valueTextBounds;
    private final Rect valueUnitBounds;
    private int spareIndex;
    private float scratchFloat;
    private long lastTick;
    private boolean needsLayout;
    private float pendingAngle;
    TimedAverage smoother;
    /**
     * The angle the face bitmap is actually rotated by; animate moves it toward angle a step per
     * frame.
     */
    float displayedAngle;

    public RollMeter() {
        this.meterType = "7";
        this.sizeCode = this.smallSizeCode;
        this.bounds = new RectF();
        this.numberFormat = NumberFormat.getInstance();
        this.label = "";
        this.textBounds = new Rect();
        this.labelBounds = new Rect();
        this.labelUnitBounds = new Rect();
        this.rollName = "Roll";
        this.rollNameBounds = new Rect();
        this.rollNameSubBounds = new Rect();
        this.rollNameUnitBounds = new Rect();
        this.valueText = "-";
        this.valueBounds = new Rect();
        this.valueTextBounds = new Rect();
        this.valueUnitBounds = new Rect();
        // The prefix is localized once here and reused for every frame's angle text.
        this.angleLabel = LocalStrings.lookup("Angle: ");
        this.lastTick = 0L;
        this.needsLayout = false;
        this.smoother = new TimedAverage(0.4D);
        this.spareOffset = 0.0F;
        this.displayedAngle = 0.0F;
        // With no fraction digits, angles are shown as whole degrees, so 12.6 is formatted as
        // "13".
        this.numberFormat.setMaximumFractionDigits(0);
        this.numberFormat.setMinimumFractionDigits(0);
    }
    @Override
	public final void setScale(float value) {
      
    }

    @Override
	public final void setShowBorder(boolean visible) {
        this.borderVisible = visible;
    }

    @Override
	public final void setType(String type) {
        this.meterType = type;
        // Sizes are in unscaled units and are multiplied by the display scale below; for example,
        // "11" at scale 2.0 gives a 440 by 440 widget centered at 220, 220.
        if(type.equals("7")) {
            this.meterHeight = 150;
            this.meterWidth = 150;
            this.sizeCode = this.smallSizeCode;
        } else if(type.equals("11")) {
            this.meterHeight = 220;
            this.meterWidth = 220;
            this.sizeCode = this.mediumSizeCode;
        } else if(type.equals("8")) {
            this.meterHeight = 300;
            this.meterWidth = 300;
            this.sizeCode = this.largeSizeCode;
        }

        this.meterWidth = (int)((float)this.meterWidth * PrefCache.displayScale);
        this.meterHeight = (int)((float)this.meterHeight * PrefCache.displayScale);
        this.centerX = this.meterWidth / 2;
        this.centerY = this.meterHeight / 2;
        // Only null bitmaps are decoded, so a new size takes effect only after recycle()
        // has cleared them.
        this.prepare();
    }

    @Override
	public final String getType() {
        return this.meterType;
    }

    @Override
	public final void setUnit(String label) {
        this.label = label;
        // Measures the unit text at three paint sizes and keeps the results in the bounds rects,
        // so later layout can read them without measuring again.
        PaintPalette.whiteTextPaint55.getTextBounds(label, 0, label.length(), this.textBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(label, 0, label.length(), this.labelBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(label, 0, label.length(), this.labelUnitBounds);
    }

    @Override
	public final String getUnit() {
        return this.label;
    }

    @Override
    public final void setLabel(String name) {
        this.rollName = name;
        // Caches the label's size at the same three paint sizes as setUnit.
        PaintPalette.whiteTextPaint55.getTextBounds(this.rollName, 0, this.rollName.length(), this.rollNameBounds);
        PaintPalette.whiteTextPaint40.getTextBounds(this.rollName, 0, this.rollName.length(), this.rollNameSubBounds);
        PaintPalette.whiteTextPaint24d.getTextBounds(this.rollName, 0, this.rollName.length(), this.rollNameUnitBounds);
    }

    @Override
	public final String getLabel() {
        return this.rollName;
    }

    @Override
	public final void setValue(float value, long time) {
        // Only stored here. The angle draw shows comes from its own readings.
        this.pendingAngle = value;
    }

    @Override
	public final void draw(Canvas canvas) {
        // A position of -9999 means not yet placed, so the widget is centered on the canvas. For
        // example, a 1080-wide canvas and a 300-wide meter give posX 390.
        if(this.posX == -9999) {
            this.posY = canvas.getHeight() / 2 - this.meterHeight / 2;
            this.posX = canvas.getWidth() / 2 - this.meterWidth / 2;
        }

        // This save is paired with the restore after the face is drawn. The widget rotation turns
        // everything about the widget's center.
        canvas.save();
        if(super.rotation != 0.0F) {
            canvas.rotate(super.rotation, (float)(this.posX + this.centerX), (float)(this.posY + this.centerY));
        }

        this.bounds.left = (float)this.posX;
        this.bounds.right = (float)(this.posX + this.meterWidth);
        this.bounds.top = (float)this.posY;
        this.bounds.bottom = (float)(this.posY + this.meterHeight);
        // The background is skipped if it is null or has already been recycled.
        if(this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(this.backgroundBitmap, (float)this.posX, (float)this.posY, null);
        }

        try {
            // The first value selects which reading the roll angle is taken from and its sign
            int orientation = ((Float)TorqueData.getPidValueWithTimeout(16716441, 300L)).intValue();
            // Any other orientation value, such as 2, leaves angle at its previous value, and that
            // value is still fed to the smoother. A missing or non-Float reading throws here, so
            // the text, overlay and rotation steps are skipped for that frame.
            if(orientation == 0) {
                angle = -(Float) TorqueData.getPidValueWithTimeout(16716362, 100L);
            } else if(orientation == 1) {
                angle = (Float)TorqueData.getPidValueWithTimeout(16716363, 100L);
            } else if(orientation == 3) {
                angle = -(Float)TorqueData.getPidValueWithTimeout(16716363, 100L);
           }

            // angle holds the smoother's output, so animate eases toward the smoothed value rather
            // than the raw reading.
            angle = smoother.addTimedSample(angle);
            canvas.save();
            canvas.translate((float)(this.posX + this.centerX), (float)(this.posY + this.centerY));
            // Scales drawing so text is laid out for a 300-unit dial. A type "7" meter is 150
            // times scale wide, so the factor is 0.5 and the offsets of -85 and 95 units shrink to
            // match.
            canvas.scale((float)this.meterWidth / (300.0F * this.scale), (float)this.meterHeight / (300.0F * this.scale));
            PaintPalette.whiteTextPaint17.getTextBounds("Roll Meter", 0, "Roll Meter".length(), this.textBounds);
            canvas.drawText("Roll Meter", (float)(-this.textBounds.width() / 2), -85.0F * this.scale, PaintPalette.whiteTextPaint17);
            String angleText = this.angleLabel + this.numberFormat.format(this.angle) + "°";
            PaintPalette.whiteTextPaint17.getTextBounds(angleText, 0, angleText.length(), this.textBounds);
            canvas.drawText(angleText, (float)(-this.textBounds.width() / 2), 95.0F * this.scale, PaintPalette.whiteTextPaint17);
            canvas.restore();
            if(this.overlayBitmap != null) {
                canvas.drawBitmap(this.overlayBitmap, (float)(this.posX + (this.meterWidth - this.overlayBitmap.getWidth()) / 2), (float)(this.posY + (this.meterHeight - this.overlayBitmap.getHeight()) / 2), null);
            }

            // Only what is drawn after this turns with the roll angle, which is the face bitmap.
            // The title, angle text and overlay above stay upright.
            canvas.rotate(this.displayedAngle, (float)(this.posX + this.centerX), (float)(this.posY + this.centerY));
        } catch (Throwable e) {
            Log2.logError(e);
        }

        // Moves the origin to the widget corner so the face is centered inside the meter size.
        canvas.translate((float)this.posX, (float)this.posY);
        this.textLineY = 38.0F * this.scale;

        // If the readings failed, the rotation above was never applied and the face is drawn
        // unturned.
        try {
            if(this.faceBitmap != null) {
                canvas.drawBitmap(this.faceBitmap, (float)((this.meterWidth - this.faceBitmap.getWidth()) / 2), (float)((this.meterHeight - this.faceBitmap.getHeight()) / 2), null);
            }
        } catch (Throwable e) {
            Log2.logError(e);
        }

        // Undoes the angle rotation, the widget rotation and the translate, so the border is drawn
        // in plain canvas coordinates.
        canvas.restore();
        if(this.borderVisible) {
            this.bounds.left = (float)this.posX;
            this.bounds.right = (float)(this.posX + this.meterWidth);
            this.bounds.top = (float)this.posY;
            this.bounds.bottom = (float)(this.posY + this.meterHeight);
            // The fill is drawn first and the stroke second, both with 4-pixel corner radii.
            canvas.drawRoundRect(this.bounds, 4.0F, 4.0F, PaintPalette.navyFillPaint);
            canvas.drawRoundRect(this.bounds, 4.0F, 4.0F, PaintPalette.orangeStrokePaint);
        }

    }
    public final void drawCenteredText(Canvas canvas, String text, float posY) {
        PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), this.textBounds);
        // Centers on centerX, which is relative to the widget and not to the canvas.
        canvas.drawText(text, (float)(this.centerX - this.textBounds.width() / 2), posY, PaintPalette.whiteTextPaint17);
    }

    public final void drawMultilineText(Canvas canvas, String text, float posY) {
        // After each line, textLineY (reset to 38 times scale by draw) moves down 18 times the
        // display scale and becomes the next baseline. So only the first line uses the posY that
        // was passed in. For example, "A\nB" draws A at posY and B at the new textLineY.
        if(text.contains("\n")) {
            String rest;
            for(; text.contains("\n"); text = rest) {
                String line = text.substring(0, text.indexOf("\n"));
                rest = text.substring(text.indexOf("\n") + 1, text.length());
                PaintPalette.whiteTextPaint17.getTextBounds(line, 0, line.length(), this.textBounds);
                // Each line is measured with the white paint but drawn with the yellow one.
                canvas.drawText(line, (float)(this.centerX - this.textBounds.width() / 2), posY, PaintPalette.yellowTextPaint17);
                this.textLineY += 18.0F * PrefCache.displayScale;
                posY = this.textLineY;
            }

            // An empty remainder after a trailing newline draws nothing.
            if(text.length() > 0) {
                String line = text;
                PaintPalette.whiteTextPaint17.getTextBounds(line, 0, line.length(), this.textBounds);
                canvas.drawText(line, (float)(this.centerX - this.textBounds.width() / 2), posY, PaintPalette.yellowTextPaint17);
            }
        } else {
            PaintPalette.whiteTextPaint17.getTextBounds(text, 0, text.length(), this.textBounds);
            canvas.drawText(text, (float)(this.centerX - this.textBounds.width() / 2), posY, PaintPalette.yellowTextPaint17);
        }

    }

    // Returns bitCount bits of the byte value, starting at bit startBit counted from the least significant bit
    public final int extractBits(int value, int startBit, int bitCount) {
        // Worked case: 180 is "10110100". With startBit 2 and bitCount 3, end is 6 and
        // substring(3, 6) is "101", which is 5. startBit plus bitCount must not exceed 8, or
        // substring throws.
        int end = 8 - startBit;
        String binary = Integer.toBinaryString(value);
        // Left-pads with zeros to 8 characters so that positions count from the byte's most
        // significant bit.
        if(binary.length() < 8) {
            for(int length = binary.length(); length < 8; length++) {
                binary = "0" + binary;
            }
        }

        return Integer.parseInt(binary.substring(end - bitCount, end), 2);
    }

    @Override
    public final void setX(int posX) {
        this.posX = posX;
        // Marks the widget dirty so the new position is picked up.
        this.dirty = true;
    }

    @Override
    public final void setY(int posY) {
        this.posY = posY;
        this.dirty = true;
    }

    @Override
	public final int getX() {
        return this.posX;
    }

    @Override
	public final int getY() {
        return this.posY;
    }

    @Override
	public final int getHeight() {
        return this.meterHeight;
    }

    @Override
	public final int getWidth() {
        return this.meterWidth;
    }

    @Override
	public final void prepare() {
        // The background and face are checked separately; the overlay is loaded only together with
        // the face. Both are decoded at 80 percent of the meter size, so 300 by 300 gives 240 by
        // 240.
        if(this.backgroundBitmap == null) {
            this.backgroundBitmap = this.createDialBitmap(this.meterWidth, this.meterHeight);
        }

        if(this.faceBitmap == null) {
            this.faceBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.inclinometer1, BitmapLoader.DEFAULT_MODE, (int)(0.8D * (double)this.meterWidth), (int)((double)this.meterHeight * 0.8D));
            this.overlayBitmap = BitmapLoader.load(TorqueData.appContext.getResources(), R.drawable.inclinometer3, BitmapLoader.DEFAULT_MODE, (int)(0.8D * (double)this.meterWidth), (int)((double)this.meterHeight * 0.8D));
        }

    }

    public Bitmap createDialBitmap(int width, int height) {
        // A disabled widget gets no background at all.
        if(this.disabled) {
            return null;
        } else {
            Bitmap bitmap = null;
            DialSettings settings = TorqueData.getDataProvider();
            if(settings != null && settings.getDialBackgroundFile() != null) {
                bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), settings.getDialBackgroundFile(), BitmapLoader.DEFAULT_MODE, width, height);
            }

            // Falls back to the default dial when no background file is configured or when loading
            // that file yields null.
            if(bitmap == null) {
                bitmap = BitmapLoader.load(TorqueData.appContext.getResources(), ResourceIds.Drawable.defaultdial, BitmapLoader.DEFAULT_MODE, width, height);
            }

            return bitmap;
        }
    }

    @Override
	public final void recycle() {
        // Clearing all three fields makes the next prepare() decode them again at the current
        // size.
        this.faceBitmap = null;
        this.overlayBitmap = null;
        this.backgroundBitmap = null;

    }

    @Override
    public final void animate() {
        super.frameCounter = super.frameCounter + 1;
        // Ease the displayed angle towards the measured one
        if(this.displayedAngle != this.angle) {
            this.invalidate();
            // Each frame closes 1/20 of the gap, e.g. 10° moves 0.5°. Below 0.02 it snaps, so the
            // easing ends. invalidate() asks for a redraw while they differ.
            float difference = Math.abs(this.displayedAngle - this.angle);
            if(difference >= 0.02F) {
                if(this.displayedAngle < this.angle) {
                    this.displayedAngle += difference / 20.0F;
                } else {
                    this.displayedAngle -= difference / 20.0F;
                }
            } else {
                this.displayedAngle = this.angle;
            }
        }

        // frameCounter is incremented a second time here, so it counts twice per frame while the
        // rotation is changing.
        if(super.rotation != super.targetRotation) {
            this.invalidate();
            // During the first frames the rotation jumps straight to its target
            if(super.frameCounter++ < 55) {
                super.rotation = super.targetRotation;
            }

            // Outside the first frames, each frame closes a tenth of the gap and then snaps once
            // the gap is under 0.1. For example, from 0 toward 90 the steps are 9, then 8.1, and
            // so on.
            float difference = Math.abs(super.rotation - super.targetRotation);
            if(difference >= 0.1F) {
                if(super.rotation < super.targetRotation) {
                    super.rotation += difference / 10.0F;
                } else {
                    super.rotation -= difference / 10.0F;
                }
            } else {
                super.rotation = super.targetRotation;
            }
        }

    }
    @Override
	public final boolean isShowBorder() {
        return this.borderVisible;
    }
    /**
     * The scale is fixed at 1, and setScale ignores its argument; the size comes from setType and
     * the display scale instead.
     */
    @Override
	public final float getScale() {
        return 1.0F;
    }
}
