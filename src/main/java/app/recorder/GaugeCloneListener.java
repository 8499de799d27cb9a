/*
 * Handles a size choice from a list dialog by building a fresh widget of the same class as the
 * current gauge. It copies the gauge's look, position, sensor binding and formatting, then sets
 * the size code and draw scale from the chosen label. The new widget replaces the old one in the
 * dashboard and becomes the dragged widget. The dialog is dismissed in every case.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;

public class GaugeCloneListener implements AdapterView.OnItemClickListener {

	final PluginActivity activity;
	final ArrayAdapter adapter;
	final Widget gauge;
	final Dialog dialog;

	public GaugeCloneListener(PluginActivity a, ArrayAdapter l, Widget g, Dialog d) {
		activity = a;
		adapter = l;
		gauge = g;
		dialog = d;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String gaugetype = (String) adapter.getItem(position);

		if (gaugetype != null) {

			String gaugeName = gauge.getClass().getCanonicalName();

			Widget newGauge;
			try {
				// The class is looked up by canonical name and built with its no-argument
				// constructor. Any failure is recorded and happens before the dashboard is
				// touched.
				newGauge = (Widget) Class.forName(gaugeName, false, getClass().getClassLoader()).getDeclaredConstructor().newInstance();

				// set settings
				newGauge.setColor(gauge.getColor());
				// A base scale of zero or less becomes 1. A max value of zero or less is not
				// copied, so the new widget keeps its own default.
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

				newGauge.setPrefix(gauge.getPrefix());
				newGauge.setFormat(gauge.getFormat());
				newGauge.setShowBorder(gauge.isShowBorder());

				// Draw scale starts at 0.5, and only the small, larger and extra large labels
				// change it, to 0.25, 1 and 1.5.
				newGauge.setType(PluginActivity.getSizeCode(gaugetype));
				newGauge.drawScale = 0.5f;
				if (gaugetype.equals(PluginActivity.SIZE_SMALL_LABEL)) {
					newGauge.drawScale = 0.25f;
				}
				if (gaugetype.equals(PluginActivity.SIZE_LARGER_LABEL)) {
					newGauge.drawScale = 1f;
				}
				if (gaugetype.equals(PluginActivity.SIZE_EXTRA_LARGE_LABEL)) {
					newGauge.drawScale = 1.5f;
				}

				// replace it in the dashboard
				PluginActivity.getDashboardOf(activity).replaceWidget(gauge, newGauge);

				// set new gauge active
				PluginActivity.setDraggedWidget(activity, newGauge);
				// Dragging is switched on so the replacement can be moved straight away.
				PluginActivity.getDraggedWidget(activity).setDragging(true);
			} catch (Throwable ioe) {
				Log2.recordException(ioe);
			}
		}
		dialog.dismiss();
	}
}
