package org.soltetec.torque.widgets;

import android.graphics.Canvas;

import app.recorder.Widget;

/**
 * A widget that draws nothing and reports a zero size at the origin. Of all its settings, only the
 * flasher state is stored and returned.
 */
public class Lamp extends Widget {

	private int index;

	private boolean showFlasher = false;
	
	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public float getUnitFactor() {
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
	public void setShowFlasher(boolean showFlasher) {
		this.showFlasher = showFlasher;		
	}


	@Override
	public void setType(String lampType) {

		
	}

	@Override
	public String getType() {
		return "";
	}

	@Override
	public void update(float value, long seconds) {
	}


	@Override
	public String getSource() {
		return "";
	}

	@Override
	public void animate() {
		
	}

	@Override
	public void setUnitFactor(float factor) {
		
	}

	@Override
	public void setX(int xPos) {
	}

	@Override
	public void setY(int yPos) {
	}

	@Override
	public void setSource(String sensorSource) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public boolean isShowFlasher() {
		return showFlasher;
	}

	@Override
	public String getTitle() {
		return "";
	}
}
