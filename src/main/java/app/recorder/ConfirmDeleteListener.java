package app.recorder;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final LogFileDeleteClickListener clickListener;

	ConfirmDeleteListener(final LogFileDeleteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		// Deletes from disk, then drops the row. The row is removed even if delete() returns
		// false.
		clickListener.file.delete();
		arg0.dismiss();
		clickListener.adapter.removeFile(clickListener.file);

	}
}
