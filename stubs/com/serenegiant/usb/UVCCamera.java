package com.serenegiant.usb;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the UVC camera library's camera (a device, not rebuilt here). It accepts the sizes
 * it lists and fills the preview surface with a plain frame while the preview runs.
 */
public class UVCCamera {
    private static final List<Size> SIZES = Arrays.asList(new Size(640, 480), new Size(1280, 720), new Size(1920, 1080));

    private USBMonitor.UsbControlBlock ctrlBlock;
    private Surface surface;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) {
            throw new IllegalArgumentException("no connection");
        }
        this.ctrlBlock = ctrlBlock;
    }

    public List<Size> getSupportedSizeList() {
        return new ArrayList<Size>(SIZES);
    }

    public void setPreviewSize(int width, int height, int mode) {
        for (Size s : SIZES) {
            if (s.width == width && s.height == height) {
                return;
            }
        }
        throw new IllegalArgumentException("unsupported size " + width + "x" + height);
    }

    public void setPreviewDisplay(Surface surface) {
        this.surface = surface;
    }

    /**
     * Draws a single dark grey frame once, whereas the library's camera streams the device's
     * frames to the surface until stopped.
     */
    public void startPreview() {
        if (ctrlBlock == null || surface == null) {
            throw new IllegalStateException("not open");
        }
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.DKGRAY);
        surface.unlockCanvasAndPost(canvas);
    }

    /**
     * Does nothing here, whereas the library stops streaming.
     */
    public void stopPreview() {
    }

    public void close() {
        ctrlBlock = null;
    }

    public void destroy() {
        close();
        surface = null;
    }
}
