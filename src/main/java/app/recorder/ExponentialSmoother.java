/*
 * Smooths a stream of floats exponentially. The first finite sample is kept as it is, and each
 * later one moves the result alpha of the way toward it. NaN and infinite samples are skipped.
 */
package app.recorder;

public class ExponentialSmoother {
	
	private boolean first = true;
	private double alpha;
	private double smoothed;
	
	public ExponentialSmoother(float alpha) {
		this.alpha = alpha;
	}
	
	public synchronized float smooth(float x) {
		
		if(Float.isInfinite(x)) {
			return (float) smoothed;
		}
		
		if(Float.isNaN(x)) {
			return (float) smoothed;
		}
		
		if(first) {
			first = false;
			smoothed = x;
		} else {
			smoothed = smoothed + alpha * (x - smoothed);
		}
				
		return (float) smoothed;
	}

}
