/*
 * Holds what one recording row needs for deletion, and when that row's delete button is tapped it
 * asks for confirmation in a dialog. The dialog names the recording by its date and time. OK
 * passes this listener to FileDeleteListener and Cancel passes it to KeepFilesListener, so the
 * fields stored here are what those listeners receive.
 */
package app.recorder;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class DeleteClickListener implements View.OnClickListener {
	
	final RecordingsAdapter adapter;
	final SimpleDateFormat dateFormat;
	final Date date;
	final SimpleDateFormat timeFormat;
	final File videoFile;
	final File videoDataFile;
	final File logFile;
	final File indexFile;
	final File irdFile;
	final File pngFile;
	final File folder;
	
	DeleteClickListener(RecordingsAdapter a, SimpleDateFormat f1, Date d, 
			SimpleDateFormat t, File v, File vd, File l, File idx, File f, File p, File fldr) {
		this.adapter = a;
		this.dateFormat = f1;
		this.date = d;
		this.timeFormat = t;
		this.videoFile = v;
		this.videoDataFile = vd;
		this.logFile = l;
		this.indexFile = idx;
		this.irdFile = f;
		this.pngFile = p;
		this.folder = fldr;
	}
	
    public void onClick(View view) {
        
        // The dialog is built from the adapter's context, so it appears over the screen that hosts
        // the list.
        AlertDialog dlg = new AlertDialog.Builder(adapter.context).create();
        dlg.setTitle("Delete file?");
        // Touching outside the dialog dismisses it without running either button's listener.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setMessage("Are you sure you want to delete:\n" + dateFormat.format(date) + " " + timeFormat.format(date));            
        dlg.setButton("OK", new FileDeleteListener(this));
        dlg.setButton2("Cancel", new KeepFilesListener(this));
        dlg.show();
    }
}
