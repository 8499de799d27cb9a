package app.recorder;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
	final SettingsItemClickListener owner;

	NoOpClickListener2(SettingsItemClickListener listener) {
		owner = listener;
	}

	/**
	 * Does nothing on click; any dismissal comes from the dialog itself.
	 */
	public void onClick(DialogInterface dialogInterface, int i) {
	}
}
