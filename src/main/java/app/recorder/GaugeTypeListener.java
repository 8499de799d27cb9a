/*
 * Handles a style choice from a labelled image list. The chosen label selects one of eight widget
 * classes, a new instance is built, the current gauge's settings are copied across, and the result
 * replaces that gauge in the dashboard. Unlike a size change, this leaves the size type and draw
 * scale as they were and does not make the new widget the dragged one. The dialog is dismissed
 * whether or not anything was replaced.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import org.soltetec.recorder.PluginActivity;
import org.soltetec.torque.widgets.BarMeter;
import org.soltetec.torque.widgets.Graph;
import org.soltetec.torque.widgets.HalfDial;
import org.soltetec.torque.widgets.HalfMeter;
import org.soltetec.torque.widgets.Histogram;
import org.soltetec.torque.widgets.Meter;
import org.soltetec.torque.widgets.MeterB;
import org.soltetec.torque.widgets.Readout;

public class GaugeTypeListener implements AdapterView.OnItemClickListener {

	final PluginActivity activity;
	final LabelledImageAdapter list;
	final Widget gauge;
	final Dialog dialog;

	public GaugeTypeListener(PluginActivity activity, LabelledImageAdapter list, Widget gauge, Dialog dialog) {
		this.activity = activity;
		this.list = list;
		this.gauge = gauge;
		this.dialog = dialog;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String gaugetype = (String) list.getItem(position);
		if (gaugetype != null) {

			String gaugeName = null;
			// Each label maps to one class; for example, the needle dial label gives Meter and the
			// digital label gives Readout. A label matching none leaves the name null, so the
			// lookup below throws and nothing is replaced.
			if (PluginActivity.NEEDLE_DIAL_LABEL.equals(gaugetype)) {
				gaugeName = Meter.class.getCanonicalName();
			} else if (PluginActivity.METER_DIAL_LABEL.equals(gaugetype)) {
				gaugeName = MeterB.class.getCanonicalName();
			} else if (PluginActivity.BAR_LABEL.equals(gaugetype)) {
				gaugeName = BarMeter.class.getCanonicalName();
			} else if (PluginActivity.HISTOGRAM_LABEL.equals(gaugetype)) {
				gaugeName = Histogram.class.getCanonicalName();
			} else if (PluginActivity.HALF_METER_DIAL_LABEL.equals(gaugetype)) {
				gaugeName = HalfMeter.class.getCanonicalName();
			} else if (PluginActivity.HALF_NEEDLE_DIAL_LABEL.equals(gaugetype)) {
				gaugeName = HalfDial.class.getCanonicalName();
			} else if (PluginActivity.GRAPH_LABEL.equals(gaugetype)) {
				gaugeName = Graph.class.getCanonicalName();
			} else if (PluginActivity.DIGITAL_LABEL.equals(gaugetype)) {
				gaugeName = Readout.class.getCanonicalName();
			}

			Widget newGauge;
			try {
				// Built by reflection through the no-argument constructor. Any exception here or
				// while copying is recorded, and the old gauge stays in the dashboard.
				newGauge = (Widget) Class.forName(gaugeName, false, getClass().getClassLoader()).getDeclaredConstructor().newInstance();

				// set settings
				newGauge.setColor(gauge.getColor());
				// A base scale of zero or less becomes 1. A max value of zero or less is not
				// copied, so the new widget's own default stays.
				if (gauge.getBaseScale() > 0) {
					newGauge.setBaseScale(gauge.getBaseScale());
				} else {
					newGauge.setBaseScale(1f);
				}
				if (gauge.getMaxValue() > 0) {
					newGauge.setMaxValue(gauge.getMaxValue(), false);
				}
				newGauge.setAccentColor(gauge.getAccentColor());
				newGauge.setMinValue(gauge.getMinValue(), false);
				newGauge.setLabel(gauge.getLabel());
				newGauge.setScale(gauge.getScale());
				newGauge.setX(gauge.getX());
				newGauge.setY(gauge.getY());
				newGauge.setX(gauge.getX());
				newGauge.setUnit(gauge.getUnit());
				// The sensor, its range and the decimal places stay with the display.
				newGauge.setPidKey(gauge.getPidKey());
				newGauge.setPid(gauge.getPid());
				newGauge.setMax(gauge.getMax());
				newGauge.setMin(gauge.getMin());
				newGauge.setDecimalPlaces(gauge.getDecimalPlaces());

				// The size type and scale are copied from the old widget. A style change never
				// resizes the gauge.
				newGauge.setType(gauge.getType());
				newGauge.drawScale = gauge.drawScale;
				newGauge.setPrefix(gauge.getPrefix());
				newGauge.setFormat(gauge.getFormat());
				newGauge.setShowBorder(gauge.isShowBorder());

				// replace it in the dashboard
				PluginActivity.getDashboardOf(activity).replaceWidget(gauge, newGauge);

			} catch (Throwable ioe) {
				Log2.recordException(ioe);
			}
		}

		// Runs after both a success and a caught failure.
		dialog.dismiss();
	}
}
