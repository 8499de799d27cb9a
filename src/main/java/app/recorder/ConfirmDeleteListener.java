/*
 * Deletes the file held by the row's delete-click listener, closes the dialog, then removes that
 * file from the listener's adapter so the list redraws without it.
 */
package app.recorder;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final LogFileDeleteClickListener clickListener;

	ConfirmDeleteListener(final LogFileDeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		clickListener.file.delete();
		dialog.dismiss();
		clickListener.adapter.removeFile(clickListener.file);

	}
}
