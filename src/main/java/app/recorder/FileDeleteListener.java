/*
 * Confirm handler that removes one recording. It deletes the video, data, log, index, ird and png
 * files, then the folder, then drops the recording from the list adapter and closes the dialog.
 */
package app.recorder;

import android.content.DialogInterface;

class FileDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;
    FileDeleteListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //
        // Delete the files and the folder
        //
        if (! owner.videoFile.delete()) {
            // If the video can't be deleted now, it is queued for deletion when the VM exits.
            try {
                owner.videoFile.deleteOnExit();
            } catch (Throwable ignored) {}
        }
        owner.videoDataFile.delete();
        owner.logFile.delete();
        owner.indexFile.delete();
        owner.irdFile.delete();
        owner.pngFile.delete();
        // The folder goes last because File.delete on a directory only succeeds once the directory
        // is empty.
        owner.folder.delete();

        //
        // Update the list
        //
        owner.adapter.removeRecording(owner.folder);
        dialog.dismiss();

    }
}
