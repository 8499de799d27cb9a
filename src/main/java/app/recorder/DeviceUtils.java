package app.recorder;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DeviceUtils {


    /**
     * Cache of numbers already converted to hex strings
     */
    public static final HashMap<Integer, String> hexCache = new HashMap<Integer, String>();

    /**
     * Copies one stream across to another stream
     */
    public static final boolean copyStream(InputStream pInput, OutputStream pOutput) throws IOException {
        // Reads until end of stream. Neither stream is closed or flushed here, and the method
        // returns true unless an exception is thrown.
        byte[] buffer = new byte[20240];
        int size;
        do {
            size = pInput.read(buffer);
            if (size != -1) {
                pOutput.write(buffer, 0, size);
            }
        } while (size != -1);
        return true;
    }

    public static String toHex(int i) {

        // Each value's result is kept for the life of the process, because the map is never
        // cleared.
        String fn = hexCache.get(i);
        if (fn != null)
            return fn;
        fn = Integer.toString(i, 16);
        // Pads to an even number of digits: 10 gives "0a", 255 gives "ff", 256 gives "0100".
        if (fn.length() % 2 == 1) {
            fn = "0" + fn;
        }
        hexCache.put(i, fn);
        return fn;
    }


    /**
     * Determines if this device is one of the models that need special handling
     *
     * @return true if the device model is LG-H850 or F3211
     */
    public static boolean isSpecialLgModel() {
        // Exact, case-sensitive model comparison.
        return (Build.MODEL.equals("LG-H850") || Build.MODEL.equals("F3211"));
    }

    /**
     * Reads a textfile from the assets directory
     *
     * @param asset   the asset filename to read
     * @param context the context used to fetch this info
     * @return the data in the text file
     */
    public static final String readAsset(String asset, Context context) {
        StringBuffer r = new StringBuffer(1000);
        try (DataInputStream instream = new DataInputStream(context.getAssets().open(asset))) {
            String s = null;
            // Lines are rejoined with "\n" whatever their original endings. On any failure the
            // exception is logged and the text read so far is returned, possibly empty.
            while ((s = instream.readLine()) != null) {
                r.append(s);
                r.append("\n");
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
        return r.toString();
    }

    /**
     * Fetches the directory to save files in
     */
    public static final File getSaveLocation(Context context) {
        // Falls back to the external storage root when nothing has been stored under this
        // preference key.
        return new File(SettingsActivity.getStringPref(context, "saveLocationNewB", Environment.getExternalStorageDirectory().toString()));
    }



    /**
     * Attempts to return a list of all SD cards installed on this device
     */
    public static final File[] getStorageDirs(Context context, boolean write) {


        // Candidates are probed in a fixed order and the list keeps insertion order, so earlier
        // candidates come first in the result. Hard-coded paths are added only if they exist, are
        // directories and are writable. If none qualify, the result is an empty array.
        List<File> list = new ArrayList<File>();


        File extDir;


        extDir = new File(File.separator + "storage", "sdcard0");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "storage", "sdcard1");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "storage", "sdcard2");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        // Only on API level 19 and above
        if (DeviceUtils.getSdkInt() >= 19) {
            // Added before the system-reported dirs so that primary external storage leads the
            // list on API 19 and above. The write flag is only passed on to StorageDirs.
            addUniqueCanonical(list, Environment.getExternalStorageDirectory());
            // Add the directories reported by the system
            File[] kitkat = StorageDirs.getWritableDirs(context, write);
            for (File f : kitkat) {
                addUniqueCanonical(list, f);
            }


        }
        // Below API 19 this is the only entry added without an existence or write check. On 19 and
        // above it resolves to the same file as the earlier entry and is dropped.
        addUniqueCanonical(list, Environment.getExternalStorageDirectory());



        extDir = new File(File.separator + "storage", "externalSdCard");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }


        extDir = new File(File.separator + "mnt", "extSdCard");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "mnt", "sdcard");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "mnt", "sdcard0");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "mnt", "sdcard1");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "mnt", "sdcard2");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "sdcard");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "sdcard0");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "sdcard1");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "sdcard2");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "mnt", "externalSdCard");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "mnt", "external_sd");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        extDir = new File(File.separator + "sdcard-ext");
        if (extDir.exists() && extDir.isDirectory() && extDir.canWrite()) {
            addUniqueCanonical(list, extDir);
        }

        return list.toArray(new File[]{});
    }


    /**
     * Returns if this device is a Samsung SM-N900 running below API level 22
     */
    public static final boolean isOldSamsungN900() {
        Log2.logMessage("BUILD.MODEL:" + Build.MODEL + "   " + Build.MANUFACTURER);

        // A prefix match, so every SM-N900 model variant counts. The manufacturer comparison
        // ignores case.
        if ((Build.MODEL.startsWith("SM-N900") && getSdkInt() < 22 && Build.MANUFACTURER.equalsIgnoreCase("samsung"))) {
            return true;
        }

        return (Build.MODEL.startsWith("SM-N900") && getSdkInt() < 22 && Build.MANUFACTURER.equalsIgnoreCase("samsung"));


    }

    /**
     * Returns if this device is a Samsung SM-N950 running API level 22 or above
     */
    public static final boolean isSamsungN950() {
        return (Build.MODEL.startsWith("SM-N950") && getSdkInt() >= 22 && Build.MANUFACTURER.equalsIgnoreCase("samsung"));
    }


    /**
     * Returns if this device is an LG-D855
     */
    public static final boolean isLgD855() {
        Log2.logMessage("BUILD:" + Build.MODEL + "  " + Build.MANUFACTURER);
        return (Build.MODEL.equals("LG-D855"));
    }


    /**
     * Resolves symlinks and relative parts before comparing, so two paths to the same mount are
     * kept once, at the position where they were first seen. A path that fails to resolve is
     * logged and skipped.
     */
    private static final void addUniqueCanonical(List<File> fileList, File file) {
        try {
            file = file.getCanonicalFile();
            if (!fileList.contains(file)) {
                fileList.add(file);
            }
        } catch (Throwable t) {
            Log2.recordException(t);
        }
    }

    public static int getSdkInt() {
        int ver = 3;
        try {
            Class buildClass = Class.forName("android.os.Build$VERSION");
            Field sdk = buildClass.getField("SDK_INT");
            // SDK_INT is static, so the object passed to getInt is ignored. If the reflective
            // lookup fails, 3 is returned.
            ver = sdk.getInt(sdk);
        } catch (Throwable t) {
            // Fall back to the default level
        }
        return ver;
    }

    /**
     * Wrap text to sections that fit the given number of characters
     *
     * @param s The source string
     * @param l The max length before a wrap is initiated
     * @return A list of strings, wrapped to the given length
     */
    public static final String[] wrapText(String s, int l) {
        if (s == null) {
            return new String[]{};
        }
        if (l <= 0) {
            return new String[]{s};
        }
        if (s.length() <= l) {
            return new String[]{s};
        }
        // Now process the string
        char[] chars = s.toCharArray();
        // Example: "aa bb cc" with l = 5 gives "aa " and "bb cc". Trailing spaces stay on their
        // line, and a single word longer than l is never split.
        Vector list = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            word.append(chars[i]);
            if (chars[i] == ' ' || chars[i] == '\n') {
                // word holds the current word with its trailing space or newline. Before the word
                // joins line, line is stored if the word would push it past l, or if the word
                // ends in a newline. An empty line is never stored.
                if (line.length() > 0 && (line.length() + word.length() > l || chars[i] == '\n')) {
                    // Store what we got already
                    list.add(line.toString());
                    line.delete(0, line.length());
                }
                // Add what we have to line
                line.append(word);
                // Clear word
                word.delete(0, word.length());
            }
        }
        // The last word has no terminating space, so it is placed here by the same length rule.
        if (word.length() > 0) {
            if (line.length() > 0 && line.length() + word.length() > l) {
                // Store what we got already
                list.add(line.toString());
                line.delete(0, line.length());
            }

            // Add what we have to line
            line.append(word);
        }
        if (line.length() > 0) {
            // Store what we got already
            list.add(line.toString());
        }
        // Finally, build a list of all this data
        String[] r = new String[list.size()];
        int p = 0;
        for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
            r[p] = (String) e.nextElement();
            p++;
        }
        return r;
    }
}
