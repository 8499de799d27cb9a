/*
 * Backs a list of log files, one row per entry of the Vector passed in. Each row shows the name
 * with a trailing ".dash" cut off, the size in kilobytes, a thumbnail from a sibling "<name>.png"
 * if a large enough one exists, and a Delete button. The adapter keeps the caller's Vector itself,
 * so add and remove change that same object, and each of them calls notifyDataSetChanged to
 * redraw. Each delete button gets a LogFileDeleteClickListener built from this adapter and the
 * row's file, which the confirm listener later uses to call removeFile.
 */
package app.recorder;

import org.soltetec.recorder.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.Vector;

public class LogFileAdapter extends BaseAdapter {
	/**
	 * Created lazily on the first getView call, so it binds to the looper of the thread that first
	 * draws a row.
	 */
	private Handler handler;
	private Bitmap thumbnailBitmap;
	private Bitmap defaultBitmap;
	private Bitmap fallbackBitmap;
	private Bitmap selectedBitmap;
	Vector<File> files;
	private int errorColor = Color.argb(255, 60, 0, 0);
	@SuppressWarnings("unused")
	private int warningColor = Color.argb(255, 60, 51, 0);
	@SuppressWarnings("unused")
	private int okColor = Color.argb(255, 0, 96, 0);
	private LayoutInflater inflater;
	public static final String EMPTY = "";
	/**
	 * Follows the default locale's grouping and decimal symbols; the constructor caps it at two
	 * fraction digits.
	 */
	private NumberFormat sizeFormat;
	private Dialog dialog;
	final Timer timer = new Timer();
	Context context;

	public LogFileAdapter(final Context context, final Vector<File> files) {
		sizeFormat = NumberFormat.getInstance();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.files = files;
		sizeFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Matches by name only, so a same-named file in another directory counts as present; an empty
	 * list gives false. Locking the vector keeps other Vector calls from changing it mid-loop.
	 */
	public boolean containsFileName(final File file) {

		synchronized (files) {
			for (final File f : files) {
				if (f.getName().equals(file.getName())) {
					return true;
				}
			}
			return false;
		}
	}

	public void setDialog(final Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * With checkContains, a file already present by File.equals (same path) is skipped with no
	 * redraw; without it, the file is appended even if it is a duplicate.
	 */
	public void addFile(final File file, final boolean checkContains) {

		if (checkContains) {
			if (!files.contains(file)) {
				files.add(file);
				this.notifyDataSetChanged();
			}
		}
		if (!checkContains) {
			files.add(file);
			this.notifyDataSetChanged();
		}
	}

	public Vector<File> getFiles() {
		return files;
	}

	public void removeFile(final File file) {
		files.remove(file);
		this.notifyDataSetChanged();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Replaces the vector rather than emptying it, so the vector given to the constructor
		// keeps its entries.
		files = new Vector<File>();
		this.notifyDataSetChanged();
	}

	/**
	 * Stored as the row's tag so a recycled row skips findViewById; position is the index the row
	 * last showed.
	 */
	static class ViewHolder {
		Button deleteButton;
		ImageView thumbnail;
		TextView nameText;
		TextView detailsText;
		TextView sizeText;
		int position;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(final int index) {
		return files.elementAt(index);
	}

	@Override
	public long getItemId(final int index) {
		// The index doubles as the id, so ids shift when an earlier file is removed.
		return index;
	}

	@Override
	public View getView(final int position, final View oldConvertView, final ViewGroup parent) {
		if (handler == null) {
			handler = new Handler();
		}

		ViewHolder holder = null;
		View convertView = oldConvertView;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.row_layout, null);

			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.nameText = (TextView) convertView.findViewById(R.id.thumbnail_name);
			holder.detailsText = (TextView) convertView.findViewById(R.id.thumbnail_details);
			holder.sizeText = (TextView) convertView.findViewById(R.id.thumbnail_size);
			holder.deleteButton = (Button) convertView.findViewById(R.id.button_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;
		// Any failure while filling the row, such as an index gone after a removal, is logged and
		// the partly filled row is still returned.
		try {

			final File file = files.elementAt(position);

			String name = file.getName();
			if (name == null || name.length() == 0) {
				name = "[Unnamed]";
			}
			// Five is the length of ".dash", so "run1.dash" shows as "run1".
			if (name.endsWith(".dash")) {
				name = name.substring(0, name.length() - 5);
			}

			// Determine the label for button
			holder.deleteButton.setText("Delete");

			// Set the clickListener for button
			holder.deleteButton.setOnClickListener(new LogFileDeleteClickListener(this, file));

			// Integer division truncates first: 1536 bytes shows "1K", under 1024 shows "0K", and
			// 2048000 bytes becomes 2000, shown as "2,000K" in a comma-grouping locale.
			String size = sizeFormat.format(file.length() / 1024) + "K";

			/** Load the thumbnail for the trace */
			final File thumbFile = new File(file.getParent(), file.getName() + ".png");
			// Files of 100 bytes or less count as missing; a real one is decoded at a quarter of
			// its width and height.
			if (thumbFile.exists() && thumbFile.length() > 100) {
				BitmapFactory.Options options = null;
				options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				final Bitmap thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
				holder.thumbnail.setImageBitmap(thumb);
			} else {
				// Needed for recycled rows, which would otherwise keep the previous file's
				// thumbnail.
				holder.thumbnail.setImageBitmap(null);
			}
			holder.nameText.setText(name);
			holder.detailsText.setText("");
			holder.sizeText.setText(size);
		} catch (final Throwable e) {
			Log2.recordException(e);
		}
		return convertView;
	}
}
