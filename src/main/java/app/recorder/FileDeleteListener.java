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
            // If immediate deletion fails, deletion is retried when the VM exits. Any error from
            // that request is ignored.
            try {
                owner.videoFile.deleteOnExit();
            } catch (Throwable ignored) {}
        }
        owner.pidLogFile.delete();
        owner.dashboardFile.delete();
        owner.noMediaFile.delete();
        owner.subtitleFile.delete();
        owner.thumbnailFile.delete();
        // The folder goes last because File.delete only removes an empty directory. The list entry
        // is removed even if some deletes failed.
        owner.folder.delete();

        //
        // Update the list
        //
        owner.adapter.removeItem(owner.folder);
        dialog.dismiss();

    }
}
