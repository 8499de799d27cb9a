/*
 * Creates a dashboard widget once a size is picked. The style label given at construction picks
 * the widget class, which is loaded by name, built with its no-argument constructor and filled
 * from the PID's range, unit and source. The new widget is added to the dashboard and made the
 * dragged widget for the user to place. Any failure, from an unmatched style to a failing
 * constructor, is logged and nothing is added; the size dialog is dismissed afterwards.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.pid.PID;
import org.soltetec.torque.widgets.Meter;
import org.soltetec.torque.widgets.MeterB;

public class WidgetTypeClickListener implements AdapterView.OnItemClickListener {

    final PluginActivity activity ;
    final ArrayAdapter adapter ;
    final String widgetType ;
    final PID pid ;
    final Dialog dialog ;

    public WidgetTypeClickListener(PluginActivity activity, ArrayAdapter adapter, String widgetType, PID pid, Dialog dialog) {
        this.activity = activity ;
        this.adapter = adapter ;
        this.widgetType = widgetType ;
        this.pid = pid ;
        this.dialog = dialog ;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) adapter.getItem(position);
        if (str != null) {
            // An unmatched style leaves this null, and Class.forName then throws, which the catch
            // below logs.
            String widgetClass = null;
            if (PluginActivity.NEEDLE_DIAL_LABEL.equals(widgetType)) {
                widgetClass = Meter.class.getCanonicalName();
            } else if (PluginActivity.METER_DIAL_LABEL.equals(widgetType)) {
                widgetClass = MeterB.class.getCanonicalName(   );
            } else if (PluginActivity.BAR_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.BarMeter.class.getCanonicalName(   );
            } else if (PluginActivity.HISTOGRAM_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.Histogram.class.getCanonicalName(   );
            } else if (PluginActivity.HALF_METER_DIAL_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.HalfMeter.class.getCanonicalName(   );
            } else if (PluginActivity.HALF_NEEDLE_DIAL_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.HalfDial.class.getCanonicalName(   );
            } else if (PluginActivity.GRAPH_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.Graph.class.getCanonicalName(   );
            } else if (PluginActivity.DIGITAL_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.Readout.class.getCanonicalName(   );
            } else if (PluginActivity.ON_OFF_LABEL.equals(widgetType)) {
                widgetClass = org.soltetec.torque.widgets.OnOff.class.getCanonicalName(   );
            }

            try {
                // Passing false loads the class without initialising it; initialisation then
                // happens at the constructor call.
                Widget widget = (Widget) Class.forName(widgetClass, false, getClass().getClassLoader()).getDeclaredConstructor().newInstance() ;
                float dialMax = pid.getMaxValue();
                float dialMin = pid.getMinValue();
                // pidMax is the divisor for the stored range: min and max are kept as fractions of
                // it. For example, a range of 0 to 8000 with pidMax 8000 gives min 0 and max 1.
                float pidMax = PluginActivity.getValueOrOverride( pid.getPid(), pid.getScale());
                float upperLimit = dialMax;
                // Only PID 12 with a non-persistent definition takes its upper bound from the
                // max-RPM setting; the low and high values still use the PID's own range.
                if ( pid.getPid() == 12 && pid.isPersistent() == false) {
                    upperLimit = TorqueData.createSettings().getMaxRpm();
                }
                widget.setPid(pid.getPid());
                widget.setPidKey(pid.getSource());
                widget.setUnit(pid.getUnit());
                widget.setIndex(Widget.indexFor(pid.getPid()));
                widget.setGroup(pid.getGroup());
                widget.setMin(dialMin / pidMax);
                widget.setMax(upperLimit / pidMax);
                widget.setScale(pidMax);
                // The activity turns the size text into a type code, and the same text also sets
                // drawScale below.
                widget.setType(PluginActivity.getSizeCode(str));
                widget.setLowValue(pid.getMinValue());
                widget.setHighValue(pid.getMaxValue());
                // Medium keeps the default 0.5, and small, larger and extra large set 0.25, 1 and
                // 1.5, as a size change does. Any other text also keeps 0.5.
                widget.drawScale = 0.5f;
                if ( str.equals(PluginActivity.SIZE_SMALL_LABEL)) {
                    widget.drawScale = 0.25f ;
                }
                if ( str.equals(PluginActivity.SIZE_LARGER_LABEL)) {
                    widget.drawScale = 1f ;
                }
                if ( str.equals(PluginActivity.SIZE_EXTRA_LARGE_LABEL)) {
                    widget.drawScale = 1.5f ;
                }


                if ( pid.isPersistent() ) {
                    // Store PID Def
                    widget.setPidDef( pid );
                }

                // Add the widget, and enable..
                PluginActivity.getDashboardOf( activity ).addWidget( widget );
                // Making it the dragged widget straight after adding it means the user's next
                // touch places it, as the move option of the widget menu does.
                PluginActivity.setDraggedWidget( activity, widget );
                PluginActivity.getDraggedWidget( activity ).setDragging(true);

            } catch (Throwable e) {
                Log2.recordException(e);
            }
        }
        dialog.dismiss();
    }
}
