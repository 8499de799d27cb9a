/*
 * Mutable holder for one sample: integer lon and lat plus a float heading.
 */
package app.recorder;

public class SampleValue {

    public int lon;

    public int lat;

    public float heading;

}
