/*
 * Runs a full-screen, landscape video player that lists saved recordings, plays the chosen
 * recording's video.mp4 through a MediaPlayer drawn on a SurfaceView, and overlays a
 * MediaController. onCreate sets up paints, icons, the handler and the gesture detector, then
 * setupVideoView builds the surface and the controller. onResume creates a new MediaPlayer each
 * time. It then either posts PlayResumeTask or reloads the last recording at the position that
 * onPause saved before stopping and releasing the player. Static accessors let the separate
 * listener and task classes read and change this activity's private state.
 */
package org.soltetec.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import android.widget.Toolbar;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import app.recorder.SystemUiVisibilityListener;
import app.recorder.HideSystemUiRunnable;
import app.recorder.CancelFinishListener;
import app.recorder.FileSelectListener;
import app.recorder.LongToastRunnable;
import app.recorder.ShortToastRunnable;
import app.recorder.PlayerControlAdapter;
import app.recorder.PlayStopTask;
import app.recorder.PlaybackCompletionListener;
import app.recorder.PlayResumeTask;
import app.recorder.RecordingManager;
import app.recorder.RecordingsAdapter;
import app.recorder.SampleValue;
import app.recorder.DeviceUtils;
import app.recorder.TorqueData;
import app.recorder.Log2;
import app.recorder.PrefCache;
import app.recorder.LocalStrings;
import app.recorder.BitmapLoader;
import android.app.Activity;

public class PlayActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, SurfaceHolder.Callback {

    private static final String SHOW_HIDE_MAP_LABEL = "Show/Hide map";
    private static final String SELECT_RECORDING_LABEL = "Select Recording";

    public static final int STATE_PLAYING = 2;
    public static final int STATE_LOADED = 1;
    public static final int STATE_IDLE = 0;

    private static final String MAP_ATTRIBUTION = "Map data \ufffd OpenStreetMap contributors, CC BY-SA";

    private LinearLayout toolbarLayout;

    private MapView overlayContainer;

    private GeoPoint geoTarget;

    private GeoPoint otherGeoTarget;

    private Bitmap poweredByBitmap;

    /**
     * Flipped by onSingleTapUp when a tap lands inside the map toggle icon area.
     */
    private boolean mapVisible = true;

    private GestureDetector gestureDetector;

    private TextView placeholderText;

    public boolean controlsShown = true;

    private MediaController mediaController;
    /**
     * hideControlsDelayed waits twice this value, 2000 ms.
     */
    private static int baseDelayMs = 1000;

    private MediaPlayer mediaPlayer;

    private FrameLayout videoContainer;

    private Bitmap mapOnIcon;

    private Bitmap mapOffIcon;

    private Dialog recordingDialog;

    private SurfaceView surfaceView;

    public Paint textPaint = new Paint();
    public Paint outlinePaint = new Paint();
    public Paint shadowPaint = new Paint();

    /**
     * Written by helper classes through setPlayerReady.
     */
    private boolean playerReady = true;

    /**
     * Starts true and stays true until onResume. markPlaying clears it. onPause, markPaused and
     * playbackFinished set it again.
     */
    private boolean paused = true;

    /** Set while the user drags the seek bar, cleared when playing resumes */
    public boolean seeking = false;

    /**
     * Holds the recording's directory, not the video file. loadRecording and shareVideo both
     * append "video.mp4" to it. Null until a load succeeds.
     */
    private File currentVideo;

    /**
     * Decides what the back key does: while false, back opens the recording list; once true, back
     * finishes the activity.
     */
    private boolean dialogShown = false;

    /**
     * Playback position in milliseconds, saved in onPause and used when a load does not autoplay.
     */
    private int resumePosition = 0;

    private Handler handler;

    private SurfaceHolder surfaceHolder;

    private Timer playbackTimer;

    private Timer updateTimer;

    /**
     * Given to mediaController in loadRecording so the controller's buttons and seek bar reach the
     * player.
     */
    private MediaController.MediaPlayerControl playerControl = new PlayerControlAdapter(this);

    // Accessors used by the listener and task classes
    public static MediaPlayer getPlayer(PlayActivity activity) {
        return activity.mediaPlayer;
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setPlayerReady(PlayActivity activity, boolean ready) {
        activity.playerReady = ready;
        return ready;
    }

    public static MediaController getMediaControls(PlayActivity activity) {
        return activity.mediaController;
    }

    /**
     * Like setPlayerReady, returns the stored value for use in an expression.
     */
    public static boolean setDialogShown(PlayActivity activity, boolean shown) {
        activity.dialogShown = shown;
        return shown;
    }

    public static FrameLayout getVideoContainer(PlayActivity activity) {
        return activity.videoContainer;
    }

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView in setupVideoView. Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // These statics are shared with other classes and must be filled in before anything reads
        // displayScale.
        TorqueData.appContext = getApplicationContext();
        PrefCache.displayScale = getResources().getDisplayMetrics().density;

        placeholderText = new TextView(PlayActivity.this);
        placeholderText.setText(LocalStrings
                .lookup("This is the video player\n\nTo record a video, start the Torque Pro app, then tap the 'Track Recorder' plugin to record a video"));
        placeholderText.setTextSize(20f);
        // Thirty density-independent pixels on each side: at density 2.0 this is 60 px.
        placeholderText.setPadding((int) (30 * PrefCache.displayScale),
                (int) (30 * PrefCache.displayScale),
                (int) (30 * PrefCache.displayScale),
                (int) (30 * PrefCache.displayScale));
        placeholderText.setTextColor(Color.GRAY);
        placeholderText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);


        PlayActivity.this.textPaint.setColor(Color.WHITE);
        PlayActivity.this.textPaint.setAntiAlias(true);
        // The text size is in raw pixels, unlike shadowPaint's size, which is scaled by display
        // density.
        PlayActivity.this.textPaint.setTextSize(33);

        PlayActivity.this.outlinePaint.setColor(Color.BLACK);
        PlayActivity.this.outlinePaint.setAntiAlias(true);
        PlayActivity.this.outlinePaint.setTextSize(33);
        // Same size as textPaint but stroked at width 3 with alpha 180 of 255, so it draws only a
        // semi-transparent black edge around glyphs.
        PlayActivity.this.outlinePaint.setStrokeWidth(3);
        PlayActivity.this.outlinePaint.setAlpha(180);
        PlayActivity.this.outlinePaint.setStyle(Paint.Style.STROKE);

        PlayActivity.this.shadowPaint.setStyle(Paint.Style.STROKE);
        PlayActivity.this.shadowPaint.setColor(Color.LTGRAY);
        PlayActivity.this.shadowPaint.setAntiAlias(true);
        PlayActivity.this.shadowPaint.setTextSize(10 * PrefCache.displayScale);
        PlayActivity.this.shadowPaint.setShadowLayer(3f, 0f, 0f, Color.BLACK);

        // Must exist before hideControlsDelayed posts it.
        hideControlsRunnable = new PlayStopTask(this);

        // The icons are 32 dp square; onSingleTapUp uses mapOnIcon's width as the tap target size.
        mapOnIcon = BitmapLoader.load(getResources(), R.drawable.maptoggleon,
                BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
        mapOffIcon = BitmapLoader.load(getResources(), R.drawable.maptoggleoff,
                BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
        poweredByBitmap = BitmapLoader.load(getResources(), R.drawable.poweredby,
                BitmapLoader.DEFAULT_MODE, 10 * PrefCache.displayScale, 15 * PrefCache.displayScale);

        // A Handler built with no looper binds to the main thread here, so every runnable posted
        // through it runs on the UI thread.
        handler = new Handler();
        gestureDetector = new GestureDetector(this, this, handler);

        setupVideoView();
    }

    /**
     * Replaces the whole content view. It inflates the player layout, installs the toolbar as the
     * action bar, puts a new SurfaceView under the other children of the video container, and
     * anchors a new MediaController to that container. Registering this activity as the surface
     * callback lets surfaceCreated attach the player once the surface exists.
     */
    public void setupVideoView() {
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.playerlayout);

        // hideSystemUi later calls getActionBar, which depends on this toolbar being installed.
        setActionBar((Toolbar) findViewById(R.id.map_container));

        videoContainer = (FrameLayout) findViewById(R.id.video_container);

        // Drops a SurfaceView left by an earlier call so two surfaces are never stacked.
        if (surfaceView != null) {
            videoContainer.removeView(surfaceView);
        }

        mediaController = new MediaController(PlayActivity.this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;

        surfaceView = new SurfaceView(this);
        surfaceView.setOnClickListener(this);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Deprecated and ignored on current Android versions, where the buffer type is chosen
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        videoContainer.setKeepScreenOn(true);

        // Index 0 keeps the video surface behind every other child of the container.
        videoContainer.addView(surfaceView, 0);

        mediaController.setEnabled(true);
        mediaController.setClickable(true);
        mediaController.setFocusable(true);

        mediaController.setAnchorView(videoContainer);

    }

    private SampleValue helpWindow;


    /**
     * Removing first prevents addView from throwing when the text is already attached; removeView
     * does nothing if it is not a child.
     */
    public void showPlaceholderText() {
        videoContainer.removeView(placeholderText);
        videoContainer.addView(placeholderText);
    }

    /**
     * Any error is recorded and reported as not playing, for example when the player is null or
     * has been released.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_load:
                showRecordingDialog();
                return true;
            case R.id.action_share:
                shareVideo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gesture callbacks other than onSingleTapUp do nothing and report the event as unhandled.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * Touches that no view consumes go to the detector, which calls onSingleTapUp for taps.
     */
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    /**
     * Back stops playback, then either opens the recording list or, once the list has been shown,
     * finishes. So two back presses in a row leave the player. Every other key goes to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Throwable t) {
                    Log2.recordException(t);
                }

                if (dialogShown) {
                    finish();
                } else {
                    showRecordingDialog();
                }
                return true;
            }
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tap on the video surface brings up the playback controls.
     */
    @Override
    public void onClick(View v) {
        try {
            mediaController.show();
        } catch (Throwable t) {
            Log.e("TorqueRecorder", t.getMessage(), t);
        }
    }


    /**
     * A new player is needed here because onPause released the previous one.
     */
    protected void onResume() {
        paused = false;
        super.onResume();
        PrefCache.clearCache();


        videoContainer.removeView(placeholderText);

        mediaPlayer = new MediaPlayer();
        // With nothing loaded yet, the startup task is posted so that it runs after onResume
        // returns. Otherwise the last recording is reloaded without autoplay and cued at
        // resumePosition.
        if (currentVideo == null) {
            handler.post(new PlayResumeTask(this));
        } else {
            loadRecording(currentVideo, false);
        }
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener
                        (new SystemUiVisibilityListener(this));

    }

    protected void onPause() {
        paused = true;

        if (playbackTimer != null) {
            playbackTimer.cancel();
        }

        try {
            // The next resume reloads the video at this position
            resumePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            // Kept in its own try block so the player is still released when getting the position
            // or stopping throws.
            mediaPlayer.release();
        } catch (Throwable t) {
            Log2.recordException(t);
        }

        super.onPause();
    }

    /**
     * Releases the player again after onPause has already done so; any error is caught and
     * recorded.
     */
    protected void onStop() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        super.onStop();
    }

    /**
     * Hides the system UI on every tap and returns true only when the map toggle was hit. The hit
     * test shifts the tap up by one icon height. It then needs x between 0 and iconSize plus 10
     * dp, and y inside a band iconSize plus twice offset tall that ends 192 dp above mapOffsetY.
     * For example, at density 1.0 with a 32 px icon and mapOffsetY 500, y must be between 261 and
     * 323, so raw taps with y from 293 to 355 and x from 0 to 42 toggle the map.
     */
    public final boolean onSingleTapUp(MotionEvent e) {
        hideSystemUi();
        int iconSize = mapOnIcon.getWidth();
        float x = e.getX();
        float y = e.getY() - iconSize;
        int offset = (int) (15 * PrefCache.displayScale);

        // Toggle the map when the tap lands on the map toggle icon
        if (x > 0 && x < iconSize + 10 * PrefCache.displayScale
                && y - offset < mapOffsetY - 192 * PrefCache.displayScale
                && y + offset > mapOffsetY - iconSize - 192
                * PrefCache.displayScale) {
            mapVisible = !mapVisible;
            if (mapVisible) {
                showAlert("Map on", PlayActivity.this);
            } else {
                showAlert("Map off", PlayActivity.this);
            }

            return true;
        }

        return false;
    }

    /**
     * Scans the recording base folder under each storage root. Each subfolder whose name, after an
     * optional "Loop-" prefix, parses to a positive long counts as a recording. Folders whose
     * video is missing or too small are deleted. The rest are sorted newest first, shown in a
     * full-screen list dialog, and dismissing the dialog is handled by CancelFinishListener.
     */
    public void showRecordingDialog() {
        if (recordingDialog != null) {
            try {
                recordingDialog.dismiss();
            } catch (Throwable t) {
                Log2.recordException(t);
            }
        }

        // Accumulates recordings from every storage root, so the list can mix roots.
        Vector<File> dirs = new Vector<>();
        recordingDialog = new Dialog(PlayActivity.this);
        recordingDialog.setTitle("Select file to playback");

        ListView listView = new ListView(PlayActivity.this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Map<String, String> files = new HashMap<String, String>();

        for (File root : DeviceUtils.getStorageDirs(this, true)) {
            Log2.logMessage("File:" + root);
            File dir = RecordingManager.getBaseDirUnder(this, root);

            // listFiles returns null when the folder does not exist or cannot be read; that root
            // is then skipped.
            File[] potentials = dir.listFiles();
            if (potentials != null) {
                for (File potential : potentials) {
                    if (potential.isDirectory() == false) {
                        continue;
                    }
                    try {
                        String name = potential.getName();
                        if (name.startsWith("Loop-")) {
                            name = name.substring(5);
                        }

                        // A name such as "Loop-42" is read as 42. A name that is not a number
                        // throws and is logged by the catch below, and names that are zero or
                        // negative are ignored.
                        if (Long.parseLong(name) > 0) {
                            File videofile = new File(potential, "video.mp4");
                            File subsfile = new File(potential, "video.srt");
                            File thumbnail = new File(potential, "thumbnail.png");
                            File mediaFile = new File(potential, ".nomedia");
                            File screenLog = new File(potential, "pidlog.csv");
                            File dashLog = new File(potential, "dashboard.dat");

                            // Recordings without a usable video are removed
                            if (videofile.exists() == false || videofile.length() <= 10000) {
                                Log.d("TorqueRecorder", "Housekeeping: Removing partially deleted/empty recording:" + potential.getName());
                                videofile.delete();
                                mediaFile.delete();
                                thumbnail.delete();
                                subsfile.delete();
                                screenLog.delete();
                                dashLog.delete();
                                // Deleting a directory only works once it is empty, so a folder
                                // holding any other file stays on disk.
                                potential.delete();
                            } else {
                                // The key is the name without its prefix, so a recording found
                                // under a second root, or "42" beside "Loop-42", is listed only
                                // once, from the first root scanned.
                                if (files.containsKey(name) == false) {
                                    Log2.logMessage("Adding:" + name + "  "
                                            + potential);
                                    dirs.add(potential);
                                    files.put(name, "1");
                                }
                            }
                        }

                    } catch (Throwable t) {
                        Log.e("TorqueRecorder", "Invalid recording:" + potential, t);
                    }
                }

                // Runs once per readable root, re-sorting everything gathered so far and
                // installing a new adapter; the last root's pass determines what the list shows.
                Collections.sort(dirs, new RecordingComparator());


                RecordingsAdapter adapter = new RecordingsAdapter(this, dirs);
                listView.setAdapter(adapter);
                adapter.setDialog(recordingDialog);

                recordingDialog.setOnCancelListener(new CancelFinishListener(this));

                listView.setOnItemClickListener(
                        new FileSelectListener(this, adapter, recordingDialog));
            }
        }
        // With nothing found, the flag is still set, so the next back press closes the activity
        // instead of reopening an empty list.
        if (dirs.size() > 0) {

            recordingDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recordingDialog.setContentView(listView);
            dialogShown = true;
            recordingDialog.show();
        } else {
            showPlaceholderText();
            showToast("No recorded files found on this storage area - record something first", PlayActivity.this);
            dialogShown = true;
        }

    }



    /**
     * Orders recording folders newest first by their numeric name. After removing "Loop-", a name
     * that still starts with "Loop" sorts ahead of one that does not. If either name does not
     * parse, the pair counts as equal. For example, "Loop-42" and "7" become 42 and 7; 7 minus 42
     * is negative, so 42 comes first.
     */
    public class RecordingComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            File f1 = (File) arg0;
            File f2 = (File) arg1;
            String s1 = f1.getName();
            String s2 = f2.getName();

            if (s1.startsWith("Loop-")) {
                s1 = s1.substring(5);
            }
            if (s2.startsWith("Loop-")) {
                s2 = s2.substring(5);
            }

            if (s1.startsWith("Loop") && s2.startsWith("Loop") == false) {
                return -1;
            } else if (s2.startsWith("Loop") && s1.startsWith("Loop") == false) {
                return 1;
            }

            long l1 = 0;
            try {
                l1 = Long.parseLong(s1);
            } catch (Throwable t) {
                Log.e("TorqueRecorder", "Invalid file detected", t);
                return 0;
            }

            long l2 = 0;
            try {
                l2 = Long.parseLong(s2);
            } catch (Throwable t) {
                Log.e("TorqueRecorder", "Invalid file detected", t);
                return 0;
            }

            // Newest recordings first
            if (l2 - l1 < 0) {
                return -1;
            } else if (l2 - l1 > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private Rect bounds = new Rect();

    private Runnable hideControlsRunnable;

    /**
     * Posting through the handler lets this be called from any thread. The toast itself is shown
     * on the UI thread, long here and short in showAlert.
     */
    public void showToast(String msg, Context context) {
        handler.post(new LongToastRunnable(this,
                context, msg));
    }

    /**
     * Removing the pending runnable first makes repeated calls restart one 2000 ms countdown
     * instead of queuing several.
     */
    public void hideControlsDelayed() {
          handler.removeCallbacks(hideControlsRunnable);
          handler.postDelayed(hideControlsRunnable, baseDelayMs * 2);
    }

    public void showAlert(String msg, Context context) {
        handler.post(new ShortToastRunnable(this,
                context, msg));
    }

    float scrollOffset = 0;
    int mapOffsetX = 0;
    int scrollX = 0;
    /**
     * Vertical reference for the map toggle hit area in onSingleTapUp.
     */
    int mapOffsetY = 0;
    int scrollY = 0;

    /**
     * Takes a recording directory. Holding the player's monitor, it stops playback, resets the
     * player (setDataSource needs the idle state), and prepares the video synchronously, so this
     * call blocks until the file is ready. It then wires up the controller, display and completion
     * listener. It either starts playing or cues resumePosition and shows the paused controls.
     * currentVideo changes only after all of this succeeds; any failure leaves it as it was and
     * shows a short alert.
     */
    public void loadRecording(File path, final boolean autoPlay) {
        try {
            synchronized (mediaPlayer) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path.getAbsolutePath() + File.separator
                        + "video.mp4");

                mediaPlayer.prepare();

                mediaController.setMediaPlayer(playerControl);
                try {
                    // May fail when the surface does not exist yet; surfaceCreated attaches it
                    // later.
                    mediaPlayer.setDisplay(surfaceHolder);
                } catch (Throwable t) {
                    Log2.recordException(t);
                }
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

                if (autoPlay) {
                    mediaPlayer.start();
                    startProgressUpdates();
                } else {
                    // resumePosition is 0 until the first onPause, so before that a non-autoplay
                    // load starts from the beginning.
                    mediaPlayer.seekTo(resumePosition);
                    mediaController.show();
                }

                currentVideo = path;

            }
        } catch (Throwable t) {
            Log.e("TorqueRecorder", t.getMessage(), t);
            showAlert("Unable to load file - parts missing or corrupt?", PlayActivity.this);
        }
    }

    /**
     * Posts HideSystemUiRunnable to run on the UI thread.
     */
    public void startProgressUpdates() {
        handler.post(new HideSystemUiRunnable(this));
    }

    /**
     * Gray with alpha 100 of 255.
     */
    private static final int ovColour = Color.argb(100, 162, 162, 162);

    /** Playing stopped at the end of the video */
    public void playbackFinished() {
        markPaused();
    }

    public void markPaused() {
        paused = true;
    }

    public void markPlaying() {
        paused = false;
        seeking = false;
    }

    /**
     * Relies on the toolbar that setupVideoView installed as the action bar. The flags hide the
     * status bar while keeping the layout size stable.
     */
    public void hideSystemUi() {
        getActionBar().hide();
        getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.actionmenu, menu);
        return true;
    }

    /**
     * Does nothing when no recording is loaded. The content URI is the provider authority followed
     * directly by the video's absolute path. The read-permission flag lets the chosen app open
     * that URI.
     */
    public void shareVideo() {
        if (currentVideo != null) {
            Log2.logMessage("URI:" + currentVideo.toURI().toString());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            sendIntent.setType("video/mp4");

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Track Recorder Upload");
            sendIntent
                    .putExtra(
                            Intent.EXTRA_STREAM,
                            Uri.parse("content://org.soltetec.recorder.fileprovider" + currentVideo.getAbsolutePath() + File.separator + "video.mp4"));
            startActivity(Intent.createChooser(sendIntent, "Upload video via:"));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Attaches the player to each newly created surface, which matters when loadRecording ran
     * before the surface was ready.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setDisplay(holder);
        } catch (Throwable t) {
            Log2.recordException(t);
        }
    }

    /**
     * Nothing to do here; the player is released in onPause.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


}
