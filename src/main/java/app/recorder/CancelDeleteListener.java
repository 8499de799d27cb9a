/*
 * Dismisses the dialog it is attached to and does nothing else, so the file and the adapter's list
 * stay as they were.
 */
package app.recorder;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final LogFileDeleteClickListener clickListener;

	CancelDeleteListener(final LogFileDeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();
	}
}
