/*
 * Content provider that hands out read-only file descriptors for paths inside the app's data
 * folder, with resolveUri turning relative paths into URIs under this provider. The table
 * operations change nothing and return 0 or null, so reading files is the only service it gives.
 */
package app.recorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Allows us to provide a URI to any file in the app, which external devices can then view.
 */
public class RecorderFileProvider extends ContentProvider {

    private static final String BASE_URI = "content://org.soltetec.recorder.fileprovider";

    /**
     * A URI that already has a scheme is returned unchanged; a relative path such as "/video.mp4"
     * is appended to the base URI.
     */
    public static String resolveUri(String uri) {
        if (Uri.parse(uri).isAbsolute()) {
            return uri;
        }
        return BASE_URI + uri;
    }

    @Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(
				resolveFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		return fileDescriptor;   
	}

	/**
	 * Both paths are made canonical before they are compared, so "/data/rec/../other" resolves
	 * outside a base of "/data/rec" and is rejected. The separator added to the prefix stops
	 * "/data/rec2" from matching that base.
	 */
	private File resolveFile(Uri uri) throws FileNotFoundException {
		String path = uri.getPath();
		if (path == null) {
			throw new FileNotFoundException("No path in " + uri);
		}
		try {
			File base = DashboardLayout.getDataFolder(getContext()).getCanonicalFile();
			File file = new File(path).getCanonicalFile();
			String basePath = base.getPath();
			String filePath = file.getPath();
			if (filePath.equals(basePath) || filePath.startsWith(
					basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			throw new FileNotFoundException(path);
		}
		throw new FileNotFoundException(path);
	}
    
	@Override
	public boolean onCreate() {
		return true;
	}


	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		return 0;
	}
    @Override
    public String getType(Uri url) {
        // .mp4 files are served as video
        if(url.toString().toLowerCase().endsWith(".mp4")) return "video/mp4";
        // Every other file is reported with a generic data type.
        return "application/data";
    }
    
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
