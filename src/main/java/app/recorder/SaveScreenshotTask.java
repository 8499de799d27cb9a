/*
 * Background job that draws the dashboard into a bitmap the size of the root layout and stores it
 * as the thumbnail beside the saved .dash file.
 */
package app.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;

import org.soltetec.recorder.PluginActivity;

class SaveScreenshotTask implements Runnable {
    final SaveDashClickListener parent;
    final String fileName ;

    SaveScreenshotTask(SaveDashClickListener parent, String fileName ) {
        this.parent = parent ;
        this.fileName = fileName ;
    }

    @Override
    public void run() {
        try {
            // Create bitmap screen capture
            Bitmap bitmap = Bitmap.createBitmap( PluginActivity.getRootLayout( parent.activity ).getWidth(), PluginActivity.getRootLayout( parent.activity ).getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas( bitmap );
            PluginActivity.getDashboardOf(parent.activity).draw( canvas, parent.activity.displayRotation);
            RecordingsAdapter.saveThumbnail( bitmap, new File( PluginActivity.DASHBOARD_DIR, fileName+".dash.png" ));

        } catch (Throwable th) {
            Log2.recordException( th );
        }

    }
}
