/*
 * Each row's listener keeps its adapter and file. A click builds a Yes/No alert whose buttons get
 * ConfirmDeleteListener and CancelDeleteListener, both handed this listener so they reach the same
 * adapter and file.
 */
package app.recorder;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

/**
 * Bound to one row's file. Nothing is deleted here; the file goes only on "Yes" in the dialog,
 * which is built on the adapter's context.
 */
class LogFileDeleteClickListener implements View.OnClickListener {
	LogFileDeleteClickListener(final LogFileAdapter adapter, final File file) {
		this.adapter = adapter;
		this.file = file;
	}

	final LogFileAdapter adapter;
	final File file;

	@Override
	public void onClick(final View v) {

		final AlertDialog alertDialog = new AlertDialog.Builder(adapter.context).create();
		alertDialog.setTitle("Delete logfile?");
		// The message and button texts go through LocalStrings.lookup, while the title is set as
		// fixed text.
		alertDialog.setMessage(LocalStrings.lookup("Are you sure you want to delete this file?"));
		alertDialog.setButton(LocalStrings.lookup("Yes"), new ConfirmDeleteListener(this));
		alertDialog.setButton2(LocalStrings.lookup("No"), new CancelDeleteListener(this));

		alertDialog.show();

	}

}
