/*
 * Holds the SettingsItemClickListener it is built with and gives the click an empty body, so
 * pressing its button writes no minimum.
 */
package app.recorder;

import android.content.DialogInterface;

class MinValueCancelListener implements DialogInterface.OnClickListener {
	final SettingsItemClickListener owner;

	MinValueCancelListener(SettingsItemClickListener listener) {
		owner = listener;
	}

	/**
	 * Does nothing on click; any dismissal comes from the dialog itself.
	 */
	public void onClick(DialogInterface dialogInterface, int i) {
	}
}
