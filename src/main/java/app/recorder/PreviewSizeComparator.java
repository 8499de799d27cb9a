/*
 * Sorts preview sizes by pixel area, largest first.
 */
package app.recorder;

import com.serenegiant.usb.Size;

import java.util.Comparator;

import org.soltetec.recorder.PluginActivity;

public class PreviewSizeComparator implements Comparator {

    final PluginActivity activity;

    public PreviewSizeComparator(PluginActivity activity){
        this.activity = activity;
    }

    @Override
    public int compare(Object x, Object y) {
        return compareArea((Size)x, (Size)y);
    }

    public int compareArea(Size x, Size y) {
        // Equal areas, such as 800x600 against 600x800, return 0, so their order is left to the
        // sort.
        return y.width * y.height - x.width * x.height;
    }

}
