package org.soltetec.recorder.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that shrinks to the largest size with the set aspect ratio that fits the space
 * offered.
 */
public class MyTextureView extends TextureView {
	public int aspectWidth = 0;
	public int aspectHeight = 0;

	public MyTextureView(Context context) {
		this(context, null);
	}

	public MyTextureView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public MyTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// is aspect ratio set?
		if (aspectWidth != 0 && aspectHeight != 0) {
			
			// For example, with 1080x1920 offered and a 16:9 ratio, 1920*16/9 = 3413 > 1080, so
			// the width limits the size: 1080 x (1080*9/16) = 1080x607, because integer division
			// drops the .5.
			if (width < ((height * aspectWidth) / aspectHeight)) {
				// set max width
				setMeasuredDimension(width, (width * aspectHeight) / aspectWidth);
			} else {
				// set max height
				setMeasuredDimension((height * aspectWidth) / aspectHeight, height);
			}
		} else {
			
			
			setMeasuredDimension(width, height);
		}
	}
	 /**
     * Sets the aspect ratio for this view. The size of the view will change accordingly.
     * @param width relative width
     * @param height relative height
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted. It switches aspect fitting off, because onMeasure then uses the full
        // offered size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative."); 
        }
        aspectWidth = width;
        aspectHeight = height; 
        requestLayout();
    }

}
