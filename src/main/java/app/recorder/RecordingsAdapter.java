/*
 * Lists recording folders one per row, each showing a thumbnail, date, time and size, plus a
 * delete button. Each folder name is a millisecond timestamp, optionally prefixed by Loop-, and
 * bindView finds the folder's files by fixed names. getView recycles rows through a holder that
 * stores the row position, and bindView reads that position to fill the row and attach a new
 * DeleteClickListener with the folder's files. A thumbnail comes from the cached PNG if present,
 * and otherwise it is generated from the video and saved.
 */
package app.recorder;

import org.soltetec.recorder.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

public class RecordingsAdapter extends BaseAdapter {
    
    public static final String EMPTY_TEXT = "";
    Context context;
    private LayoutInflater inflater;
    private Dialog dialog;
    private int redTint = Color.argb(255, 60, 0, 0);
    private int amberTint = Color.argb(255, 60, 51, 0);
    private int greenTint = Color.argb(255, 0, 96, 0);
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private Handler handler;
    /**
     * The constructor stores the caller's Vector itself, so changes the caller makes to it show
     * after notifyDataSetChanged.
     */
    Vector<File> recordings;
    final Timer timer = new Timer();

    public RecordingsAdapter(Context context, Vector<File> recordings) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.recordings = recordings;
        // Formats whole numbers with grouping separators for the size label.
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setGroupingUsed(true);        
    }
    
    /**
     * Compares folder names only, not full paths, so a folder with the same name anywhere counts
     * as present.
     */
    public boolean containsRecording(File loopFolder) {
        
        synchronized(recordings) {
            for(File file : recordings) {
                if(file.getName().equals(loopFolder.getName())) {
                    return true;
                }
            }
        }
        
        return false;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
    
    public void removeRecording(File file) {
        recordings.remove(file);
        notifyDataSetChanged();
    }
    
    public void refresh() {
    	notifyDataSetChanged();
    }
    
    public void clearRecordings() {
        // Swaps in a new list instead of clearing the old one, so the caller's Vector keeps its
        // entries while the adapter shows none.
        recordings = new Vector<File>();
        notifyDataSetChanged();
    }
    
    public int getCount() {
        return recordings.size();
    }

    public Object getItem(int i) {        
        return recordings.elementAt(i);
    }

    public long getItemId(int i) {        
        return i;
    }

    public View getView(final int index, View view, ViewGroup parent) {
                
        // Created on the first getView, which runs on the UI thread, so the Handler uses that
        // thread's looper.
        if(handler == null) {
            handler = new Handler();
        }
        
        RecordingHolder holder;
        
        if(view == null) {
            view = inflater.inflate(R.layout.recording, null);
            
            holder = new RecordingHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.icon);
            holder.dateText = (TextView) view.findViewById(R.id.datetext);
            holder.timeText = (TextView) view.findViewById(R.id.timetext);
            holder.sizeText = (TextView) view.findViewById(R.id.sizetext);
            holder.deleteButton = (Button) view.findViewById(R.id.delete_button);
            
            view.setTag(holder);
            holder.deleteButton.setText("Delete");
            bindView(view, holder);
            
        } else {
            holder = (RecordingHolder) view.getTag();
        }
        
        // bindView takes no index, so the position travels in the holder and is reset on each call
        // because rows are recycled.
        holder.position = index;
        
        bindView(view, holder);
        
        return view;
    }
    
    public void bindView(View view, RecordingHolder holder) {
                
        try {
            int index = holder.position;            
            File folder = recordings.elementAt(index);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String extra = EMPTY_TEXT;
            String dateTime = folder.getName();
            // For a Loop- folder the label gets the prefix "Loop " and only the rest of the name
            // is parsed, so Loop-12345 parses as 12345. A name that is not a number makes
            // parseLong throw, and the catch leaves the row unfilled.
            if(dateTime.startsWith("Loop-")) {
                dateTime = dateTime.substring(5);
                extra = "Loop ";
            }
            
            Date date = new Date(Long.parseLong(dateTime));
            
            File videoFile = new File(folder, "video.mp4");
            File pngFile = new File(folder, "thumbnail.png");
            File indexFile = new File(folder, ".nomedia");
            File irdFile = new File(folder, "video.srt");
            File videoDataFile = new File(folder, "pidlog.csv");
            File logFile = new File(folder, "dashboard.dat");
            
            // A new listener is attached on each bind, so a recycled row's button acts on the
            // folder the row currently shows.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, dateFormat, date, timeFormat, videoFile, videoDataFile, logFile, indexFile, irdFile, pngFile, folder));            
            // Adds the video and CSV sizes and divides by 1024 in whole numbers, so 1234567 bytes
            // show as 1,205K under a locale that groups with commas.
            String logDetails =  numberFormat.format((videoFile.length() + videoDataFile.length()) / 1024) + "K";
            
            // Thumbnail: cached PNG if present, otherwise generated from the video and cached
            Bitmap bitmap = null;
            // A PNG of 100 bytes or less counts as missing. A video of 10000 bytes or less gets no
            // thumbnail, and the image is cleared so a recycled row does not keep an old picture.
            if(pngFile.exists() && pngFile.length() > 100) {
                bitmap = BitmapLoader.load(context.getResources(), pngFile, BitmapLoader.DEFAULT_MODE, 512, 384, false);
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                if(videoFile.exists() && videoFile.length() > 10000) {                                       
                    // The thumbnail is generated within the bind call, then saved so later binds
                    // use the cached PNG branch.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    holder.thumbnail.setImageBitmap(bitmap);
                    saveThumbnail(bitmap, pngFile);                    
                } else {
                    holder.thumbnail.setImageBitmap(null);
                }
            }
            
            holder.dateText.setText(extra + dateFormat.format(date));
            holder.timeText.setText(timeFormat.format(date));
            holder.sizeText.setText(logDetails);

        } catch(Throwable t) {            
            // Any failure is logged, and the views not yet set keep whatever they showed before.
            Log.e("TorqueRecorder", t.getMessage(), t);
        }
    }
    
    
    /**
     * Per-row cache of views, plus the position of the recording the row currently shows.
     */
    static class RecordingHolder {
        ImageView thumbnail;
        Button deleteButton;
        TextView dateText;
        TextView timeText;
        TextView sizeText;
        int position;
    }

	/**
	 * Writes the bitmap as a PNG file. A null bitmap writes nothing, and errors are recorded
	 * rather than thrown.
	 */
	public static final void saveThumbnail(Bitmap bitmap, File outputFile) {
		
		if(bitmap == null) {
			return;
		}
		
		FileOutputStream fout = null;

		try {
			fout = new FileOutputStream(outputFile.toString());
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);

		} catch (Throwable t) {
			Log2.recordException(t);
		} finally {
			if(fout != null) {
				try {
					fout.close();
				} catch(IOException ioe) {
					Log2.recordException(ioe);
				}
			}
		}
	}
}
