package app.recorder;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Computes a time limited moving average
 *
 */
public class TimedAverage {

    /**
     * This is window in which samples are averaged
     */
    private double windowSeconds = 0;

    private double sum = 0;

    private int count = 0;

    private LinkedList<Sample> samples = new LinkedList<Sample>();

    public TimedAverage(double windowSeconds) {
        this.windowSeconds = windowSeconds;
    }

    private class Sample {

        long timestamp;

        float value;

        public Sample(long timestamp, float value) {
            this.timestamp = timestamp;
            this.value = value;
        }

    }

    /**
     * Infinite or NaN input is skipped, and the existing average is returned unchanged.
     */
    public synchronized float addTimedSample(float fv) {

        // Block out junk values
        if (!Float.isInfinite(fv) && !Float.isNaN(fv)) {
            // Current time in millis
            long time = System.currentTimeMillis();

            // The earliest time samples are not averaged
            long start = (long) (time - windowSeconds * 1000d);

            // Samples are appended in arrival order, so pruning from the head stops at the first
            // sample inside the window. With a 2.5 s window, anything older than now minus 2500 ms
            // is dropped. Pruning only happens when a valid sample arrives.
            Iterator<Sample> i = samples.iterator();
            while (i.hasNext()) {
                Sample s1 = i.next();
                // Discard the old ones
                if (s1.timestamp < start) {
                    sum -= s1.value;
                    count--;
                    i.remove();
                } else {
                    break;
                }
            }


            count++;
            sum += fv;

            Sample s = new Sample(time, fv);

            samples.addLast(s);

            // Constrain max number of samples collected
            if (samples.size() > 20000) {
                // Bounds memory at 20000 samples by dropping the oldest, even if it is still
                // inside the window.
                Sample removed = samples.removeFirst();
                sum -= removed.value;
                count--;
            }

        }


        // Only reached before the first valid sample, because each valid call adds its sample
        // after pruning.
        if (count == 0) {
            return 0;
        }
        return (float) (sum / count);
    }

}
