package app.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists writable external storage locations for this app: each app files directory and, where the
 * path allows, the volume root above it.
 */
public class StorageDirs {
    /*
     * Collects the writable external storage directories, together with the
     * root directory of each of them where that can be derived from the path.
     */
    @SuppressLint("NewApi")
    public static final File[] getWritableDirs(Context ctx, boolean filterDesktop) {
        Environment.getExternalStorageDirectory();

        // getExternalFilesDirs exists from API 19; older devices get an empty array, never null.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            File files[] = ctx.getExternalFilesDirs(null);
            ArrayList<File> lst = new ArrayList<File>();
            for (File f : files) {
                Log2.logMessage("PATH: " + f);
                // An entry is null when its volume is not currently available, so it is skipped.
                if (f != null) {
                    if (f.canWrite()) {
                        lst.add(f);
                    }
                    // Strip Android directory off the end to get root
                    // directory
                    if (f.toString().contains(
                            "Android" + File.separator + "data" + File.separator + "org.soltetec.recorder"
                                    + File.separator + "files")) {
                        // Example: "/storage/sdcard1/Android/data/org.soltetec.recorder/files"
                        // becomes "/storage/sdcard1". The files directory is added before its
                        // root.
                        f = new File(f
                                .toString()
                                .replace(
                                        File.separator + "Android" + File.separator + "data" + File.separator
                                                + "org.soltetec.recorder" + File.separator + "files", ""));
                    }
                    // File equality compares paths, so a root reached twice is listed once. A root
                    // that cannot be written is left out, even when its files directory is kept.
                    if (!lst.contains(f) && f.canWrite()) {
                        lst.add(f);
                    }

                }
            }
            return lst.toArray(new File[0]);
        } else {
            return new File[] {};

        }

    }

}
