/*
 * Handles a pick from the recordings list by clearing the activity's dialog-shown flag, loading
 * the chosen File with the flag true, and dismissing the dialog.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import org.soltetec.recorder.PlayActivity;

public class FileSelectListener implements AdapterView.OnItemClickListener {

    final PlayActivity activity;
    final RecordingsAdapter adapter;
    final Dialog dialog;

    public FileSelectListener(PlayActivity activity, RecordingsAdapter adapter, Dialog dialog) {
        this.activity = activity;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        
        PlayActivity.setDialogShown(activity,false);
        File file = (File) adapter.getItem(position);
        // A null item skips loading, but the flag is still cleared and the dialog still dismissed.
        if (file != null) {
            activity.loadRecording(file, true);
        }
        dialog.dismiss();
    }
}
