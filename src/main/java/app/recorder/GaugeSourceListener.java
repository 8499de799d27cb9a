/*
 * Turns a localized source label chosen in a list dialog back into its key text and stores that
 * key as the gauge's source, then dismisses the dialog.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;

public class GaugeSourceListener implements AdapterView.OnItemClickListener {

	final PluginActivity activity;
	final ArrayAdapter adapter;
	final Widget gauge;
	final Dialog dialog;

	public GaugeSourceListener(PluginActivity activity, ArrayAdapter adapter, Widget gauge, Dialog dialog) {
		this.activity = activity;
		this.adapter = adapter;
		this.gauge = gauge;
		this.dialog = dialog;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String gaugettype = (String) adapter.getItem(position);


		if (gaugettype != null) {
			// On/off is the default, so an item matching none of the six lookups still sets the
			// on/off source.
			String gaugeType = PluginActivity.getOnOffText();
			// Each branch compares the chosen item with LocalStrings.lookup of one key; the key
			// itself, not the shown label, is what gets stored.
			if (gaugettype.equals(LocalStrings.lookup(PluginActivity.getOnOffText()))) {
				gaugeType = PluginActivity.getOnOffText();
			} else if (gaugettype.equals(LocalStrings.lookup(PluginActivity.getYesNoText()))) {
				gaugeType = PluginActivity.getYesNoText();
			} else if (gaugettype.equals(LocalStrings.lookup(PluginActivity.getCompleteText()))) {
				gaugeType = PluginActivity.getCompleteText();
			} else if (gaugettype.equals(LocalStrings.lookup(PluginActivity.getActiveText()))) {
				gaugeType = PluginActivity.getActiveText();
			} else if (gaugettype.equals(LocalStrings.lookup(PluginActivity.getStartedStoppedText()))) {
				gaugeType = PluginActivity.getStartedStoppedText();
			} else if (gaugettype.equals(LocalStrings.lookup(PluginActivity.getBusyIdleText()))) {
				gaugeType = PluginActivity.getBusyIdleText();
			}
			gauge.setSource(gaugeType);

		}

		// Also reached when the item is null, which leaves the source unchanged.
		dialog.dismiss();
	}
}
