package app.recorder;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final LogFileDeleteClickListener clickListener;

	CancelDeleteListener(final LogFileDeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {

		// Only closes the dialog; the file and the list stay as they were.
		arg0.dismiss();
	}
}
