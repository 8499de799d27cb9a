/*
 * Item-click handler for the recordings chooser. It maps the clicked position to a File through
 * the adapter, asks the owner activity to load it, and closes the dialog in every case.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class RecordingSelectListener implements AdapterView.OnItemClickListener {
    final RecordingPlayerActivity owner;

    final RecordingsAdapter adapter;
    final Dialog dialog;
    RecordingSelectListener(RecordingPlayerActivity owner, RecordingsAdapter adapter, Dialog dialog) {
        this.owner=owner;
        this.adapter= adapter;
        this.dialog= dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Cleared on any pick, even when the item yields no file.
        owner.finishOnBack = false;
        // The cast expects the adapter's items to be File objects or null.
        File f = (File) adapter.getItem(position);
        // A null item skips loading, but the dialog is still dismissed.
        if (f != null) {
            owner.loadRecording(f);
        }
        dialog.dismiss();
    }
}
