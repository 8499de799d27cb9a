/*
 * Half meter that turns on ring mode when it is constructed.
 */
package org.soltetec.torque.widgets;

public class HalfDial extends HalfMeter {
    public HalfDial() {
        ringMode = true;
    }


}
