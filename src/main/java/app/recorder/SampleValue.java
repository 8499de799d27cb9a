package app.recorder;

/**
 * Mutable holder with public fields, all starting at zero.
 */
public class SampleValue {

    public int count;

    public int index;

    public float weight;

}
