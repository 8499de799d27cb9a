/*
 * Keeps a running sum over a fixed ring of samples, so each call returns the mean of the last
 * numSamples valid values without re-adding them.
 */
package app.recorder;

/**
 * Moving average over a fixed number of samples
 */
public class MovingAverage {

    double[] samples;
    double sum;
    int index = 0;
    boolean firstSample = true;

    public MovingAverage(int numSamples) {
        samples = new double[numSamples];
    }

    public synchronized float addSample(float fv) {

        // Block out junk values
        if (!Float.isInfinite(fv) && !Float.isNaN(fv)) {
            // The first valid sample fills every slot, so early averages equal that value rather
            // than being pulled toward zero.
            if (firstSample) {
                sum = 0;
                firstSample = false;
                double v = fv;
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = v;
                    sum += samples[i];
                }
            }

            // Slots are overwritten oldest first; with 3 slots, calls write slots 0, 1, 2, then 0
            // again.
            int i = (index++) % samples.length;

            sum -= samples[i];
            samples[i] = fv;
            sum += samples[i];
        }
        if (samples.length == 0) {
            return 0;
        }
        return (float) (sum / samples.length);
    }
}
