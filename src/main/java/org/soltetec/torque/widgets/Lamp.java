/*
 * Placeholder widget: every getter returns a fixed answer (zero size and position, scale 1, empty
 * strings), and every setter except setShowBorder() discards its argument. Readings passed to
 * setValue() change nothing, and no drawing or animation happens.
 */
package org.soltetec.torque.widgets;

import android.graphics.Canvas;

import app.recorder.Widget;

/**
 * A widget that draws nothing and reports a zero size at the origin. Of all its settings, only the
 * border flag is stored and returned.
 */
public class Lamp extends Widget {

	private int index;

	/**
	 * The only state this widget keeps; isShowBorder() returns it.
	 */
	private boolean showBorder = false;
	
	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public float getScale() {
		// Fixed at 1, since setScale() keeps nothing.
		return 1f;
	}


	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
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
	public void setShowBorder(boolean showBorder) {
		this.showBorder = showBorder;		
	}


	@Override
	public void setType(String lampType) {

		
	}

	@Override
	public String getType() {
		return "";
	}

	@Override
	public void setValue(float value, long seconds) {
	}


	@Override
	public String getUnit() {
		return "";
	}

	@Override
	public void animate() {
		
	}

	@Override
	public void setScale(float factor) {
		
	}

	@Override
	public void setX(int xPos) {
	}

	@Override
	public void setY(int yPos) {
	}

	@Override
	public void setUnit(String sensorSource) {
	}

	@Override
	public void setLabel(String title) {
	}

	@Override
	public boolean isShowBorder() {
		return showBorder;
	}

	@Override
	public String getLabel() {
		return "";
	}
}
