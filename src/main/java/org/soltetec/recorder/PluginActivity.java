/*
 * Runs a full-screen dashboard of gauge widgets drawn over up to three camera previews and an
 * optional map, and records the whole screen, with or without microphone audio, into one MP4 per
 * session. onCreate builds the view stack. onResume binds the remote ITorqueService, starts the
 * poll, disk-space, map and 2-second timers, a StartupTask thread and one handler thread per
 * camera, and onPause cancels and releases them again. A record tap starts a RecordTask thread;
 * requestScreenCapture opens the system consent screen, after which onActivityResult starts the
 * foreground service, the MediaProjection, the MediaRecorder from prepareRecorder and a
 * VirtualDisplay mirroring into it, and stopRecording tears all four down. Camera ids starting
 * "usb:" are served by UVCCamera through the USBMonitor callbacks, all others by camera2 sessions,
 * and the static accessors give outside classes read and write access to private fields and
 * helpers.
 */
package org.soltetec.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.usb.UsbDevice;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import app.recorder.AspectRatioTask;
import org.soltetec.recorder.utils.MyTextureView;
import app.recorder.BitmapLoader;
import app.recorder.CameraSizeComparator;
import app.recorder.CameraStateCallback;
import app.recorder.NoOpClickListener;
import app.recorder.CancelDismissListener;
import app.recorder.DisplayConfigCancelListener;
import app.recorder.StorageUpdateTask;
import app.recorder.DashboardLayout;
import app.recorder.DeviceUtils;
import app.recorder.DialSettings;
import app.recorder.DiskSpaceTimerTask;
import app.recorder.DismissClickListener;
import app.recorder.DismissOnCancelListener;
import app.recorder.ExponentialSmoother;
import app.recorder.FinishOnClickListener;
import app.recorder.FrontAspectRatioTask;
import app.recorder.FrontCameraStateCallback;
import app.recorder.GaugeCloneListener;
import app.recorder.GaugeSourceListener;
import app.recorder.GaugeTypeListener;
import org.osmdroid.util.GeoPoint;
import app.recorder.HideOverlayTask;
import app.recorder.HideNavigationRunnable;
import app.recorder.HideVideoViewTask;
import app.recorder.ImportFileClickListener;
import app.recorder.ChartMenuClickListener;
import app.recorder.LabelledImageAdapter;
import app.recorder.LogFileAdapter;
import app.recorder.LayoutFileComparator;
import app.recorder.SecondaryMenuClickListener;
import app.recorder.LocalStrings;
import app.recorder.Log2;
import app.recorder.MainCaptureSessionCallback;
import app.recorder.MainMenuClickListener;
import app.recorder.SurfaceTextureHandler;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.Projection;
import org.osmdroid.api.IMapController;
import app.recorder.MediaRecorderErrorListener;
import org.osmdroid.views.MapView;
import app.recorder.PaintPalette;
import app.recorder.PendingStopTask;
import app.recorder.PeriodicUpdateTask;
import app.recorder.PictureSizeComparator;
import app.recorder.PidAdapter;
import app.recorder.PidNameComparator;
import app.recorder.PidSelectClickListener;
import app.recorder.PrefCache;
import app.recorder.PreviewAspectRunnable;
import app.recorder.PreviewAspectTask;
import app.recorder.PreviewSizeComparator;
import app.recorder.RecordTask;
import app.recorder.RecordingInfoListener;
import app.recorder.RecordingManager;
import app.recorder.ActionClickListener;
import app.recorder.SaveDashClickListener;
import app.recorder.ScaledTileSource;
import app.recorder.SecondCaptureSessionCallback;
import app.recorder.SecondPreviewSurfaceListener;
import app.recorder.GaugeOptionClickListener;
import app.recorder.SensorUpdateTask;
import app.recorder.SetSecondaryTransformAction;
import app.recorder.SetTertiaryTransformAction;
import app.recorder.SetTransformAction;
import app.recorder.SettingsActivity;
import app.recorder.SettingsItemClickListener;
import app.recorder.ShortToastRunnable;
import app.recorder.ShowMessageRunnable;
import app.recorder.ShowPreviewTask;
import app.recorder.ShowVideoViewTask;
import app.recorder.PluginItemClickListener;
import app.recorder.StartupTask;
import app.recorder.StoragePermissionRunnable;
import app.recorder.SurfaceAspectRunnable;
import app.recorder.SystemUiVisibilityHandler;
import app.recorder.TextureAspectRunnable;
import app.recorder.ThirdAspectRatioTask;
import app.recorder.ThirdCameraStateCallback;
import app.recorder.ThirdCaptureSessionCallback;
import app.recorder.PreviewSurfaceListener;
import app.recorder.ThumbnailTask;
import app.recorder.ChannelPollTask;
import app.recorder.TorqueData;
import app.recorder.TorqueServiceConnection;
import app.recorder.UsbDeviceConnectTask;
import app.recorder.UsbDeviceScanTask;
import app.recorder.UsbFrontConnectTask;
import app.recorder.UsbThirdConnectTask;
import app.recorder.Widget;
import app.recorder.WidgetTypeClickListener;

import org.soltetec.torque.pid.PID;
import org.soltetec.torque.remote.ITorqueService;
import org.soltetec.torque.widgets.Accelerator;
import org.soltetec.torque.widgets.BarMeter;
import org.soltetec.torque.widgets.CameraDisplay;
import org.soltetec.torque.widgets.Clock;
import org.soltetec.torque.widgets.Compass;
import org.soltetec.torque.widgets.GPSPosition;
import org.soltetec.torque.widgets.Graph;
import org.soltetec.torque.widgets.HalfMeter;
import org.soltetec.torque.widgets.Histogram;
import org.soltetec.torque.widgets.MapWidget;
import org.soltetec.torque.widgets.Meter;
import org.soltetec.torque.widgets.MeterB;
import org.soltetec.torque.widgets.OnOff;
import org.soltetec.torque.widgets.PitchMeter;
import org.soltetec.torque.widgets.Readout;
import org.soltetec.torque.widgets.Readyness;
import org.soltetec.torque.widgets.RollMeter;

/**
 * A dashboard layout that allows multiple displays of different kinds to be put on screen at the same time,
 * together with up to three camera previews, whilst allowing the screen to be recorded (with the microphone if enabled).
 */
public class PluginActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, SurfaceHolder.Callback, USBMonitor.OnDeviceConnectListener {

    /**
     * Text alignment values for drawLabel
     */
    public static final int ALIGN_LEFT = 2;
    /**
     * drawLabel compares its align argument against these three values only, so any other number
     * draws no text at all.
     */
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_CENTER = 0;
    /**
     * Each decimal value equals the hexadecimal code in its name, e.g. 0xFF1005 = 16715781;
     * MapPositionTask reads the ff1005 and ff1006 entries by their string keys instead.
     */
    public static final int PID_FF1005 = 16715781;
    public static final int PID_FF1006 = 16715782;
    public static final int PID_FF1007 = 16715783;
    public static final int PID_FF1001 = 16715777;
    private static final int SENSOR_ORIENTATION_DEFAULT = 90;
    private static final int SENSOR_ORIENTATION_INVERSE = 270;
    /**
     * Tag passed to android.util.Log when neither size chooser finds a size it likes.
     */
    private static final String LOG_TAG = "Camera2VideoFragment";
    /**
     * Current instance of this activity
     */
    private static PluginActivity sInstance;
    /**
     * Request code for the combined camera and microphone request; onRequestPermissionsResult
     * tells it apart from STORAGE_PERMISSION_REQUEST_CODE by this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Public, so a permission request for storage made elsewhere with this code also lands in the
     * storage branch of onRequestPermissionsResult and runs the stored task.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 112;
    /** The task that waits for the storage permission */
    private Runnable storageTask;
    private static final String MAP_ATTRIBUTION = "Map data(c)OpenStreetMap,CCBYSA";
    private static final String PROFILE_TITLE_PREFIX = "Torque Pro - Profile: ";
    private static final String FREE_LABEL = "Free";
    /**
     * onActivityResult dispatches on this code and SETTINGS_REQUEST_CODE; any other result code is
     * ignored.
     */
    private static final int PROJECTION_REQUEST_CODE = 19292;
    /**
     * When an activity started with this code returns, onActivityResult re-reads the microphone
     * and map preferences and applies the map visibility at once.
     */
    public static final int SETTINGS_REQUEST_CODE = 19293;
    /**
     * Folder for exported .dash layouts; showImportDialog lists only names ending in .dash from
     * it, and runWithStoragePermission creates it together with a .nomedia file before running its
     * task.
     */
    public static final File DASHBOARD_DIR = new File(Environment.getExternalStorageDirectory() + File.separator
            + "torqueRecorder" + File.separator + "dashboards");
    /**
     * Both tables are keyed by display rotation index; nothing in this class reads them after the
     * static block fills them.
     */
    private static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    private static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();
    /**
     * Both must be granted before any camera opens; each open method checks them with
     * hasAllPermissions and asks for them as one batch otherwise.
     */
    private static final String[] REQUIRED_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    static {
        // Keys 0 to 3 are Surface.ROTATION_0 to ROTATION_270. The default table gives 90, 0, 270,
        // 180 and the inverse table adds 180 to each modulo 360, e.g. key 2: 270 + 180 = 450, and
        // 450 - 360 = 90.
        DEFAULT_ORIENTATIONS.append(0, 90);
        DEFAULT_ORIENTATIONS.append(1, 0);
        DEFAULT_ORIENTATIONS.append(2, 270);
        DEFAULT_ORIENTATIONS.append(3, 180);
        INVERSE_ORIENTATIONS.append(0, 270);
        INVERSE_ORIENTATIONS.append(1, 180);
        INVERSE_ORIENTATIONS.append(2, 90);
        INVERSE_ORIENTATIONS.append(3, 0);
    }

    /**
     * The display strings start in English and are replaced by translateLabels with LocalStrings
     * lookups; being static, one translation applies to every instance and survives the activity
     * being recreated.
     */
    private static String ADD_DISPLAY_LABEL = "Add display";
    private static String MOVE_DISPLAY_LABEL = "Move display";
    private static String DELETE_DISPLAY_LABEL = "Delete display";
    /**
     * Public and static; onCreate overwrites it with 150 scaled by the display density.
     */
    public static int DEFAULT_WIDGET_SIZE = 150;
    public static int DEFAULT_TIMEOUT_MS = 7000;
    public static Vector<String> ERROR_LOG = new Vector<>();
    /**
     * drawDashboard picks one of these for the bottom-left status label: looping first, then
     * starting, then recording, else ready.
     */
    public static String STATUS_STARTING = "Starting...";
    public static String STATUS_LOOPING = "Looping...";
    public static String STATUS_RECORDING = "Recording";
    public static String STATUS_READY = "Ready";
    public static String TOGGLE_RECORDING_LABEL = "Toggle Recording";
    public static String BROWSE_VIDEOS_LABEL = "Browse videos";
    public static String SETTINGS_LABEL = "Settings";
    public static String SHOW_MAP_LABEL = "Show/Hide map";
    public static String SIZE_TINY_LABEL = "Tiny";
    public static String SIZE_SMALL_LABEL = "Small";
    public static String SIZE_MEDIUM_LABEL = "Medium";
    public static String SIZE_LARGE_LABEL = "Large";
    public static String SIZE_LARGER_LABEL = "Larger";
    public static String SIZE_EXTRA_LARGE_LABEL = "Extra Large";
    public static String MAP_LABEL = "Map";
    public static String NEEDLE_DIAL_LABEL = "Dial (Needle)";
    public static String METER_DIAL_LABEL = "Dial (Meter)";
    public static String SLIDER_DIAL_LABEL = "Dial (Slider)";
    public static String HALF_METER_DIAL_LABEL = "Half Dial (Meter)";
    public static String HALF_NEEDLE_DIAL_LABEL = "Half Dial (Needle)";
    public static String GRAPH_LABEL = "Graph";
    public static String DIGITAL_LABEL = "Digital Display";
    public static String RAW_DATA_LABEL = "Raw Data display";
    public static String ECO_WARRIOR_LABEL = "Eco Warrior";
    public static String DRIVE_CYCLE_SINCE_DTC_LABEL = "Drive cycle status since DTC clear";
    public static String CURRENT_DRIVE_CYCLE_LABEL = "Current Drive cycle status";
    public static String FUEL_AIR_STATUS_LABEL = "Fuel & Air status";
    public static String FUEL_STATUS_LABEL = "Fuel status";
    public static String SECONDARY_AIR_STATUS_LABEL = "Secondary air status";
    public static String CLOCK_LABEL = "Clock";
    public static String GPS_LABEL = "GPS Positioning";
    public static String ROLL_METER_LABEL = "Roll Meter";
    public static String ON_OFF_LABEL = "On/Off display";
    public static String PITCH_METER_LABEL = "Pitch Meter";
    public static String COMPASS_LABEL = "Compass(GPS Bearing)";
    public static String BAR_LABEL = "Bar display";
    public static String ACCELERATION_LABEL = "Acceleration Widget";
    public static String HISTOGRAM_LABEL = "Histogram";
    public static String CALIBRATE_LABEL = "Calibrate Accelerometer";
    public static String RESET_DIALS_LABEL = "Reset dials to default layout";
    /**
     * The private labels reach other classes through the static getters such as getSetMaxLabel,
     * which return whatever translateLabels last stored.
     */
    private static String RESET_MINMAX_LABEL = "Reset recorded min/max/times";
    private static String READY_LABEL = "Ready";
    private static String FAULTY_ADAPTER_LABEL = "Faulty OBD Adapter";
    private static String CHANGE_TITLE_LABEL = "Change title";
    private static String SET_MAX_LABEL = "Set Maximum Value";
    private static String SET_MIN_LABEL = "Set Minimum Value";
    private static String CHANGE_TYPE_LABEL = "Change display type";
    private static String CHANGE_SIZE_LABEL = "Change size";
    private static String SET_COMMAND_LABEL = "Set command to send";
    private static String SET_INTENT_LABEL = "Set intent to send";
    private static String CHANGE_ONOFF_LABEL = "Change On/Off wording";
    private static String DECIMAL_PLACES_LABEL = "Number of decimal places";
    private static String DISPLAY_CONFIG_LABEL = "Display Configuration...";
    private static String SET_HIGH_WARNING_LABEL = "Set High Warning";
    private static String SET_LOW_WARNING_LABEL = "Set Low Warning";
    /**
     * Word pairs offered by showOnOffTextPicker for an OnOff display, in the order they appear in
     * that list.
     */
    private static String ON_OFF_TEXT = "On/Off";
    private static String YES_NO_TEXT = "Yes/No";
    private static String COMPLETE_TEXT = "Complete/Incomplete";
    private static String ACTIVE_TEXT = "Active/Inactive";
    private static String BUSY_TEXT = "Busy/Idle";
    private static String STARTED_TEXT = "Started/Stopped";
    public static String LAYOUT_SETTINGS_LABEL = "Layout Settings";
    public static String EXPORT_LAYOUT_LABEL = "Export Layout";
    public static String IMPORT_LAYOUT_LABEL = "Import Layout";
    /**
     * Guards cancelling and replacing generalTimer, which both onResume and onPause do; being
     * static, the one lock is shared by every instance.
     */
    private static final Object SYNC_LOCK = new Object();
    /**
     * 64% opaque white
     */
    private static final int TRANSLUCENT_WHITE = Color.argb(164, 255, 255, 255);
    private static boolean displayDebug = false;

    /**
     * onScroll sets at most one of this and widgetDragging to true; onTouchEvent clears both on
     * ACTION_UP.
     */
    boolean pageScrolling = false;
    /**
     * Fill level (percent) of the storage bar
     */
    public int fillPercent = 0;

    int currentPageVisible = 0;

    /**
     * true if a widget can be dragged around
     */
    boolean widgetDragging = false;
    /**
     * Current display orientation
     */
    public int displayRotation = 0;
    /**
     * Subtracted from the drag position in DashboardView.onTouchEvent when placing the dragged
     * widget; this class never changes it from 0.
     */
    int widgetOffsetX = 0;
    private int spareCounterA;
    private int spareCounterB;
    int spareOffsetA = 0;
    /**
     * Time the last screen capture was requested
     */
    long captureRequestTime = 0;
    /**
     * Current status of the app
     */
    private String statusMessage = null;
    /**
     * Spare text bounds holder
     */
    public final Rect textBounds = new Rect();
    /**
     * Used to indicate that a start is pending
     */
    private boolean startPending = false;
    /**
     * Time the current recording started
     */
    private long recordStartTime = 0;
    /**
     * Used if we are getting ready to start a recording sequence
     */
    public Thread recordStartThread = null;
    /**
     * Set by requestScreenCapture before the consent screen opens and cleared in onResume. While
     * it is set, onPause keeps the recording, the map overlays and the service binding, because
     * the consent screen itself pauses this activity.
     */
    private boolean projectionRequested = false;
    /**
     * Canvas dimensions from the last draw
     */
    int canvasHeight = 0;
    /**
     * The canvas size from the last draw is what onSingleTapUp measures the icon strip against, so
     * taps only reach icons after the first draw has happened.
     */
    int canvasWidth = 0;

    /**
     * Shared by drawLabel and drawDashboard; drawLabel rewrites the text size of textPaint and
     * strokePaint and the colour of textPaint on every call, so any caller has to set those itself
     * before drawing.
     */
    public Paint textPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Paint shadowPaint = new Paint();
    public Paint labelPaint = new Paint();
    /**
     * When false and recording, drawDashboard skips the status label and all icons; onSingleTapUp
     * does not read it and still reacts to taps on the icon positions.
     */
    public boolean showControls = true;

    /**
     * Set while the dashboard is being drawn
     */
    volatile boolean drawing = false;
    /**
     * DashboardView.draw clears this and holds drawing true for the length of one draw; onResume
     * resets both. volatile makes a write on one thread visible to other threads without a lock.
     */
    volatile boolean drawRequested = false;
    /**
     * Spare date formatting objects
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Current warning message, or null if it has been cleared
     */
    private String warningMessage = null;
    /**
     * True if timestamps should be rendered on screen
     */
    private boolean showTimestamps = false;


    /**
     * Set just before the recorder starts in onActivityResult and cleared by stopRecording or
     * surfaceDestroyed; the draw code, the tap handler and onPause all branch on it.
     */
    public boolean recording = false;

    /**
     * Recreated on every resume under SYNC_LOCK and carries DiskSpaceTimerTask every 5 s.
     */
    private Timer generalTimer;
    public Timer updateTimer;
    /**
     * Handler on the UI thread
     */
    private Handler uiHandler;


    /**
     * Passed to bindService in onResume and to unbindService in onPause, unless a screen capture
     * consent is pending at pause time.
     */
    private ServiceConnection torqueConnection = new TorqueServiceConnection(this);

    /**
     * One listener per preview texture; this class attaches none of them to a view, and the static
     * getters hand them out.
     */
    private TextureView.SurfaceTextureListener mainTextureListener = new SurfaceTextureHandler(this);
    private TextureView.SurfaceTextureListener secondTextureListener = new SecondPreviewSurfaceListener(this);
    private TextureView.SurfaceTextureListener thirdTextureListener = new PreviewSurfaceListener(this);


    private GestureDetector gestureDetector;
    private RelativeLayout rootLayout;
    private DashboardLayout dashboardLayout;
    private DashboardView dashboardView;
    /**
     * Created once and kept across buildLayout calls, so its tile source and controller survive a
     * rebuild; only its overlays and child views are cleared.
     */
    private MapView mapView;

    private CarOverlay carOverlay;

    private Bitmap carIcon;
    private IMapController mapController;
    private GeoPoint currentPosition;
    /**
     * The last pair MapPositionTask read; the map only moves when a new pair differs from it.
     */
    float[] lastPosition = new float[2];
    /**
     * While true, the first fix with both values non-zero centres the map at once and later fixes
     * animate; onResume sets it back to true.
     */
    boolean firstFix = true;
    boolean mapVisible = false;
    /**
     * Attribution text drawn at the bottom-left, one string for when the map is shown and one for
     * hidden; the static setters can replace either.
     */
    private String mapLabelVisible = MAP_ATTRIBUTION;
    private String mapLabelHidden = MAP_ATTRIBUTION;

    /**
     * Loaded together in onResume at 32 dp square, e.g. 64 px on a density of 2.0; drawDashboard
     * stacks them up the left edge.
     */
    private Bitmap micOnIcon;
    private Bitmap micOffIcon;
    private Bitmap itemOptionsIcon;
    private Bitmap mapOnIcon;
    private Bitmap mapOffIcon;
    private Bitmap stopRecordIcon;
    private Bitmap startRecordIcon;
    private Bitmap browseVideosIcon;

    /**
     * Read in buildLayout from the display metrics; DashboardView uses screenWidthPx to mirror
     * touches when displayRotation is 90.
     */
    private float screenWidthPx;
    private float screenHeightPx;
    private long lastCheckTime;
    float lastScale;
    /**
     * Set by DashboardView.draw to the elapsedRealtime when each draw ends.
     */
    private long lastDrawTime = 0;
    private int overlayAlpha = 255;

    /**
     * cameraDisplay1 wraps cameraTexture2 and cameraDisplay2 wraps cameraTexture3, so overlay text
     * for the second camera goes through cameraDisplay1 and for the third through cameraDisplay2.
     */
    private CameraDisplay cameraDisplay1;
    private CameraDisplay cameraDisplay2;
    /**
     * cameraTexture1 fills the screen for the main camera; cameraTexture2 and cameraTexture3 are
     * the quarter-screen insets.
     */
    private MyTextureView cameraTexture1;
    private MyTextureView cameraTexture2;
    private MyTextureView cameraTexture3;
    /**
     * Replaced on every touch-down by onDown with the widget under the finger, or null; the
     * long-press menu and the display configuration dialog act on it.
     */
    private Widget selectedWidget;
    /**
     * The widget that follows the finger in DashboardView.onTouchEvent until ACTION_UP; each add
     * method sets it, so a new widget is placed by dragging.
     */
    private Widget draggedWidget;

    /**
     * Per-session folder from RecordingManager.createSessionDir; it receives video.mp4 and
     * dashboard.dat.
     */
    private File recordingDir;
    /**
     * mediaRecorder, mediaProjection, virtualDisplay and projectionCallback are created together
     * in onActivityResult; stopRecording releases the first three and sets them back to null.
     */
    private MediaRecorder mediaRecorder;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ProjectionCallback projectionCallback;
    private Surface recorderSurface;
    /**
     * Read only when prepareRecorder builds the recorder, so a change during a recording applies
     * to the next one; the tap toggle is refused while recording for that reason.
     */
    private boolean micEnabled = true;
    /**
     * Period of the dash timer in ms. 41 is about 24 updates a second, and prepareRecorder sets it
     * to 1000 divided by the chosen frame rate using integer division.
     */
    private long dashUpdatePeriodMs = 41L;
    private long frameTimeMs;

    /**
     * One permit each; the release methods hold their camera's permit while closing it, and the
     * static getters hand the semaphores to other classes.
     */
    private Semaphore cam1CloseLock = new Semaphore(1);
    private Semaphore cam2CloseLock = new Semaphore(1);
    private Semaphore cam3CloseLock = new Semaphore(1);

    /**
     * General scheduler timers
     */
    private Timer tickTimer;
    /**
     * tickTimer runs ChannelPollTask every 20 ms, dashTimer SensorUpdateTask, mapUpdateTimer
     * MapPositionTask every 350 ms and reopenTimer PeriodicUpdateTask every 2 s. A cancelled
     * java.util.Timer accepts no new tasks, so each is replaced by a new Timer when restarted.
     */
    private Timer dashTimer;
    private Timer mapUpdateTimer;
    private Timer reopenTimer;

    /**
     * If true, the activity is paused
     */
    private boolean paused = false;

    /**
     * A PendingStopTask created once in onCreate; keeping one object lets removeCallbacks in
     * onTouchEvent find the earlier posts of it. Its static getter is named
     * getHideControlsRunnable.
     */
    private Runnable pendingStopHandler;
    private int spareAlpha = 255;
    /**
     * When true, drawDashboard shows STATUS_LOOPING ahead of every other status; onResume and a
     * successful recording start clear it.
     */
    private boolean looping = false;

    /**
     * The static accessors below hold no logic. The setters store a value into a private field and
     * return that same value, so they can be used inside an expression.
     */
    public static String getStartedStoppedText() {
        return STARTED_TEXT;
    }

    public static String getBusyIdleText() {
        return BUSY_TEXT;
    }

    public static CameraDevice getMainCameraDevice(PluginActivity activity) {
        return activity.mainCameraDevice;
    }

    public static boolean isPreviewActive(PluginActivity activity) {
        return activity.previewActive;
    }

    public static TextureView.SurfaceTextureListener getCamera3TextureListener(PluginActivity activity) {
        return activity.thirdTextureListener;
    }

    public static void startThirdRepeatingFor(PluginActivity activity, CameraCaptureSession session) {
        activity.startThirdRepeating(session);
    }

    public static void createMainPreviewFor(PluginActivity activity) {
        activity.createMainPreview();
    }

    public static void createSecondPreviewFor(PluginActivity activity) {
        activity.createSecondPreview();
    }

    public static Semaphore getCam2CloseLock(PluginActivity activity) {
        return activity.cam2CloseLock;
    }

    public static CameraDevice getSecondCameraDevice(PluginActivity activity) {
        return activity.secondCameraDevice;
    }

    public static boolean isSecondCameraOpen(PluginActivity activity) {
        return activity.secondCameraOpen;
    }

    public static MyTextureView getCameraTexture2(PluginActivity activity) {
        return activity.cameraTexture2;
    }

    public static Handler getUiHandler(PluginActivity activity) {
        return activity.uiHandler;
    }

    public static CameraCaptureSession setMainSession(PluginActivity activity, CameraCaptureSession session) {
        activity.mainSession = session;
        return session;
    }

    public static CameraDevice setMainCameraDevice(PluginActivity activity, CameraDevice device) {
        activity.mainCameraDevice = device;
        return device;
    }

    public static UsbDevice setMainUsbDevice(PluginActivity activity, UsbDevice device) {
        activity.mainUsbDevice = device;
        return device;
    }

    public static USBMonitor setUsbMonitor(PluginActivity activity, USBMonitor monitor) {
        activity.usbMonitor = monitor;
        return monitor;
    }

    public static File getRecordingDir(PluginActivity activity) {
        return activity.recordingDir;
    }

    public static String setWarningMessage(PluginActivity activity, String message) {
        activity.warningMessage = message;
        return message;
    }

    public static List<UsbDevice> setScannedUsbDevices(PluginActivity activity, List<UsbDevice> list) {
        activity.scannedUsbDevices = list;
        return list;
    }

    public static DashboardLayout setDashboardLayout(PluginActivity activity, DashboardLayout layout) {
        activity.dashboardLayout = layout;
        return layout;
    }

    public static Widget setDraggedWidget(PluginActivity activity, Widget widget) {
        activity.draggedWidget = widget;
        return widget;
    }

    public static void configureMainTransformFor(PluginActivity activity, int viewWidth, int viewHeight) {
        activity.configureMainTransform(viewWidth, viewHeight);
    }

    /**
     * Returns false when the storage permission had to be requested; the runnable then waits and
     * runs from onRequestPermissionsResult once the permission is granted.
     */
    public static boolean ensureStorageThenFor(PluginActivity activity, Activity target, Runnable runnable) {
        return activity.runWithStoragePermission(target, runnable);
    }

    public static boolean setLooping(PluginActivity activity, boolean value) {
        activity.looping = value;
        return value;
    }

    public static CameraDevice setSecondCameraDevice(PluginActivity activity, CameraDevice device) {
        activity.secondCameraDevice = device;
        return device;
    }

    public static UsbDevice setSecondUsbDevice(PluginActivity activity, UsbDevice device) {
        activity.secondUsbDevice = device;
        return device;
    }

    public static String setMapVisibleLabel(PluginActivity activity, String label) {
        activity.mapLabelVisible = label;
        return label;
    }

    public static List<UsbDevice> setPendingUsbDevices(PluginActivity activity, List<UsbDevice> list) {
        activity.pendingUsbDevices = list;
        return list;
    }

    public static Widget setSelectedWidget(PluginActivity activity, Widget widget) {
        activity.selectedWidget = widget;
        return widget;
    }

    public static void configureSecondTransformFor(PluginActivity activity, int viewWidth, int viewHeight) {
        activity.configureSecondTransform(viewWidth, viewHeight);
    }

    public static void startMainRepeatingFor(PluginActivity activity, CameraCaptureSession session) {
        activity.startMainRepeating(session);
    }

    public static boolean setShowTimestamps(PluginActivity activity, boolean value) {
        activity.showTimestamps = value;
        return value;
    }

    public static CameraDisplay getCameraDisplay1For(PluginActivity activity) {
        return activity.cameraDisplay1;
    }

    public static void createThirdPreviewFor(PluginActivity activity) {
        activity.createThirdPreview();
    }

    public static CameraCaptureSession setSecondSession(PluginActivity activity, CameraCaptureSession session) {
        activity.secondSession = session;
        return session;
    }

    public static CameraDevice setThirdCameraDevice(PluginActivity activity, CameraDevice device) {
        activity.thirdCameraDevice = device;
        return device;
    }

    public static UsbDevice setThirdUsbDevice(PluginActivity activity, UsbDevice device) {
        activity.thirdUsbDevice = device;
        return device;
    }

    public static String setMapHiddenLabel(PluginActivity activity, String label) {
        activity.mapLabelHidden = label;
        return label;
    }

    public static void configureThirdTransformFor(PluginActivity activity, int viewWidth, int viewHeight) {
        activity.configureThirdTransform(viewWidth, viewHeight);
    }

    public static boolean setPreviewActive(PluginActivity activity, boolean value) {
        activity.previewActive = value;
        return value;
    }

    public static String setStatusMessage(PluginActivity activity, String message) {
        activity.statusMessage = message;
        return message;
    }

    public static void startSecondRepeatingFor(PluginActivity activity, CameraCaptureSession session) {
        activity.startSecondRepeating(session);
    }

    public static boolean setSecondCameraOpen(PluginActivity activity, boolean value) {
        activity.secondCameraOpen = value;
        return value;
    }

    public static Semaphore getCam3CloseLock(PluginActivity activity) {
        return activity.cam3CloseLock;
    }

    public static CameraDevice getThirdCameraDevice(PluginActivity activity) {
        return activity.thirdCameraDevice;
    }

    public static boolean isUsbCameraRequested(PluginActivity activity) {
        return activity.usbCameraRequested;
    }

    public static Semaphore getCam1CloseLock(PluginActivity activity) {
        return activity.cam1CloseLock;
    }

    public static DashboardLayout getDashboardOf(PluginActivity activity) {
        return activity.dashboardLayout;
    }

    /**
     * Returns the PendingStopTask that onTouchEvent posts with a 1 s delay.
     */
    public static Runnable getHideControlsRunnable(PluginActivity activity) {
        return activity.pendingStopHandler;
    }

    public static MyTextureView getCameraTexture3(PluginActivity activity) {
        return activity.cameraTexture3;
    }

    public static DashboardView getDashboardView(PluginActivity activity) {
        return activity.dashboardView;
    }

    public static Size getPreviewSize1(PluginActivity activity) {
        return activity.previewSize1;
    }

    public static CameraCaptureSession setThirdSession(PluginActivity activity, CameraCaptureSession session) {
        activity.thirdSession = session;
        return session;
    }

    public static boolean setUsbCameraRequested(PluginActivity activity, boolean value) {
        activity.usbCameraRequested = value;
        return value;
    }

    public static String getChangeTypeLabel() {
        return CHANGE_TYPE_LABEL;
    }

    public static Size getPreviewSize2(PluginActivity activity) {
        return activity.previewSize2;
    }

    public static String getChangeSizeLabel() {
        return CHANGE_SIZE_LABEL;
    }

    public static Size getPreviewSize3(PluginActivity activity) {
        return activity.previewSize3;
    }

    public static CameraDisplay getCameraDisplay2For(PluginActivity activity) {
        return activity.cameraDisplay2;
    }

    public static RelativeLayout getRootLayout(PluginActivity activity) {
        return activity.rootLayout;
    }

    public static Widget getDraggedWidget(PluginActivity activity) {
        return activity.draggedWidget;
    }

    public static String getChangeOnOffLabel() {
        return CHANGE_ONOFF_LABEL;
    }

    public static String getChangeTitleLabel() {
        return CHANGE_TITLE_LABEL;
    }

    public static String getDecimalPlacesLabel() {
        return DECIMAL_PLACES_LABEL;
    }

    public static String getSetMaxLabel() {
        return SET_MAX_LABEL;
    }

    public static String getAddDisplayLabel() {
        return ADD_DISPLAY_LABEL;
    }

    public static String getSetMinLabel() {
        return SET_MIN_LABEL;
    }

    public static boolean isPaused(PluginActivity activity) {
        return activity.paused;
    }

    public static String getSetHighWarningLabel() {
        return SET_HIGH_WARNING_LABEL;
    }

    public static String getSetLowWarningLabel() {
        return SET_LOW_WARNING_LABEL;
    }

    public static String getOnOffText() {
        return ON_OFF_TEXT;
    }

    public static String getYesNoText() {
        return YES_NO_TEXT;
    }

    public static Timer getDashTimer(PluginActivity activity) {
        return activity.dashTimer;
    }

    public static CameraCaptureSession getMainSession(PluginActivity activity) {
        return activity.mainSession;
    }

    public static String getDeleteDisplayLabel() {
        return DELETE_DISPLAY_LABEL;
    }

    public static String getCompleteText() {
        return COMPLETE_TEXT;
    }

    public static CameraCaptureSession getSecondSession(PluginActivity activity) {
        return activity.secondSession;
    }

    public static String getDisplayConfigLabel() {
        return DISPLAY_CONFIG_LABEL;
    }

    public static MyTextureView getCameraTexture1(PluginActivity activity) {
        return activity.cameraTexture1;
    }

    public static CameraCaptureSession getThirdSession(PluginActivity activity) {
        return activity.thirdSession;
    }

    public static String getMoveDisplayLabel() {
        return MOVE_DISPLAY_LABEL;
    }

    public static String getResetMinMaxLabel() {
        return RESET_MINMAX_LABEL;
    }

    public static TextureView.SurfaceTextureListener getCamera1TextureListener(PluginActivity activity) {
        return activity.mainTextureListener;
    }

    public static USBMonitor getUsbMonitor(PluginActivity activity) {
        return activity.usbMonitor;
    }

    public static List<UsbDevice> getPendingUsbDevices(PluginActivity activity) {
        return activity.pendingUsbDevices;
    }

    public static List<UsbDevice> getScannedUsbDevices(PluginActivity activity) {
        return activity.scannedUsbDevices;
    }

    public static TextureView.SurfaceTextureListener getCamera2TextureListener(PluginActivity activity) {
        return activity.secondTextureListener;
    }

    public static String getActiveText() {
        return ACTIVE_TEXT;
    }


    /**
     * Set up the media recorder for screen recording, with the microphone if enabled
     */
    public void prepareRecorder() {
        // A fresh session folder for each recording; the video path below and the dashboard.dat
        // written in onActivityResult both go into it.
        recordingDir = RecordingManager.createSessionDir(this);
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before setOutputFormat and its encoders after it.
        // With micEnabled false, both the audio source and the audio encoder are skipped, which
        // gives a video-only file.
        if (micEnabled) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (micEnabled) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(96000);
        }


        // Each quality level sets the video bit rate, the frame rate and the dashboard refresh
        // period together. Any other value, including the default "Medium", takes the last branch
        // at 8 Mbit/s and 24 fps.
        String prefString = SettingsActivity.getStringPref(this, "recordQuality", "Medium");
        if (prefString.equals("Extreme")) {
            mediaRecorder.setVideoEncodingBitRate(18 * 1000000);
            mediaRecorder.setVideoFrameRate(30);
            // Integer division: 1000 / 30 = 33 ms between dash updates.
            dashUpdatePeriodMs = 1000 / 30;
            frameTimeMs = 17;
        } else if (prefString.equals("High")) {
            mediaRecorder.setVideoEncodingBitRate(11 * 1000000);
            mediaRecorder.setVideoFrameRate(24);
            dashUpdatePeriodMs = 1000 / 24;
            frameTimeMs = 21;
        } else if (prefString.equals("Low")) {
            mediaRecorder.setVideoEncodingBitRate(2000000);
            mediaRecorder.setVideoFrameRate(20);
            dashUpdatePeriodMs = 1000 / 20;
            frameTimeMs = 25;
        } else {
            mediaRecorder.setVideoEncodingBitRate(8000000);
            mediaRecorder.setVideoFrameRate(24);
            dashUpdatePeriodMs = 1000 / 24;
            frameTimeMs = 21;
        }
        // When DeviceUtils.isLgD855() is true, the recorded size is the layout size divided by
        // 1.35 and truncated, e.g. 1920 x 1080 becomes 1422 x 800.
        if (DeviceUtils.isLgD855()) {
            mediaRecorder.setVideoSize((int) (rootLayout.getWidth() / 1.35), (int) (rootLayout.getHeight() / 1.35));
        } else {
            mediaRecorder.setVideoSize(rootLayout.getWidth(), rootLayout.getHeight());
        }
        // The output name is fixed as video.mp4, so each session's folder holds exactly one video
        // file.
        mediaRecorder.setOutputFile(recordingDir.toString() + File.separator + "video.mp4");
        // With loopRecording on, the recorder stops itself after 600000 ms (10 min) and reports it
        // through the OnInfoListener; -1 means no duration limit.
        if (SettingsActivity.getBooleanPref(this, "loopRecording", false)) {
            mediaRecorder.setMaxDuration(10 * 60 * 1000); // 10mins
        } else {
            mediaRecorder.setMaxDuration(-1);
        }
        mediaRecorder.setOnInfoListener(new RecordingInfoListener(this));
        mediaRecorder.setOnErrorListener(new MediaRecorderErrorListener(this));
    }

    /**
     * Ask the user to allow screen capture; the recording is started in onActivityResult.
     */
    public void requestScreenCapture() {
        // elapsedRealtime is used because it keeps counting through sleep and does not jump when
        // the wall clock is changed.
        captureRequestTime = SystemClock.elapsedRealtime();
        // Must be set before startActivityForResult, because the consent screen pauses this
        // activity and onPause reads the flag.
        projectionRequested = true;
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), PROJECTION_REQUEST_CODE);
        // Posts HideNavigationRunnable so the dashboard shows the new state after the consent
        // screen closes.
        invalidateDashboard();
    }

    /**
     * Stop the current screen recording and release the recorder, projection and virtual display.
     */
    public void stopRecording() {
        // Logging and the foreground service are stopped whether or not a recording is running;
        // the release steps below only run when recording is true and a recorder exists.
        RecordingManager.getInstance(this).cancel();
        stopService(new Intent(this, RecordService.class));
        Log2.logMessage("Media STOP method called:" + mediaRecorder);
        try {
            if (recording) {
                if (mediaRecorder != null) {
                    // recording is cleared first, so the draw code and a second call already see
                    // the stopped state even if a later release throws.
                    recording = false;
                    if (virtualDisplay != null) {
                        // The virtual display is released first, so it stops rendering into the
                        // recorder's surface before the recorder is stopped.
                        virtualDisplay.getSurface().release();
                        virtualDisplay.release();
                    }
                    if (mediaProjection != null) {
                        mediaProjection.unregisterCallback(projectionCallback);
                        mediaProjection.stop();
                    }
                    if (mediaRecorder != null) {
                        // stop() throws when no frame was recorded yet; the recorder is released
                        // all the same.
                        try {
                            mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            Log2.recordException(e);
                        }
                        mediaRecorder.release();
                    }
                    // The references are dropped so a later start or onPause does not reuse
                    // released objects.
                    mediaProjection = null;
                    mediaRecorder = null;
                    virtualDisplay = null;
                }
            }
        }catch(Throwable e){
            Log2.recordException(e);
        }

        // A ThumbnailTask runs on a new thread after every call, including calls made when nothing
        // was recording.
        new Thread(new ThumbnailTask(this)).start();
    }


    /**
     * Replaces the static English labels with LocalStrings lookups. The lookup keys equal the
     * initial values except for STATUS_RECORDING, looked up as "Recording...", and STATUS_READY,
     * looked up as "Not Recording".
     */
    public void translateLabels() {

        ADD_DISPLAY_LABEL = LocalStrings.lookup("Add display");
        MOVE_DISPLAY_LABEL = LocalStrings.lookup("Move display");
        DELETE_DISPLAY_LABEL = LocalStrings.lookup("Delete display");

        RESET_MINMAX_LABEL = LocalStrings.lookup("Reset recorded min/max/times");

        SIZE_TINY_LABEL = LocalStrings.lookup("Tiny");
        SIZE_SMALL_LABEL = LocalStrings.lookup("Small");
        SIZE_MEDIUM_LABEL = LocalStrings.lookup("Medium");
        SIZE_LARGE_LABEL = LocalStrings.lookup("Large");
        SIZE_LARGER_LABEL = LocalStrings.lookup("Larger");
        SIZE_EXTRA_LARGE_LABEL = LocalStrings.lookup("Extra Large");

        MAP_LABEL = LocalStrings.lookup("Map");
        NEEDLE_DIAL_LABEL = LocalStrings.lookup("Dial (Needle)");
        METER_DIAL_LABEL = LocalStrings.lookup("Dial (Meter)");
        SLIDER_DIAL_LABEL = LocalStrings.lookup("Dial (Slider)");
        HALF_METER_DIAL_LABEL = LocalStrings.lookup("Half Dial (Meter)");
        HALF_NEEDLE_DIAL_LABEL = LocalStrings.lookup("Half Dial (Needle)");
        GRAPH_LABEL = LocalStrings.lookup("Graph");
        DIGITAL_LABEL = LocalStrings.lookup("Digital Display");
        RAW_DATA_LABEL = LocalStrings.lookup("Raw Data display");
        ECO_WARRIOR_LABEL = LocalStrings.lookup("Eco Warrior");

        DRIVE_CYCLE_SINCE_DTC_LABEL = LocalStrings.lookup("Drive cycle status since DTC clear");
        CURRENT_DRIVE_CYCLE_LABEL = LocalStrings.lookup("Current Drive cycle status");
        FUEL_AIR_STATUS_LABEL = LocalStrings.lookup("Fuel & Air status");
        FUEL_STATUS_LABEL = LocalStrings.lookup("Fuel status");
        SECONDARY_AIR_STATUS_LABEL = LocalStrings.lookup("Secondary air status");
        CLOCK_LABEL = LocalStrings.lookup("Clock");
        GPS_LABEL = LocalStrings.lookup("GPS Positioning");
        ROLL_METER_LABEL = LocalStrings.lookup("Roll Meter");
        ON_OFF_LABEL = LocalStrings.lookup("On/Off display");
        PITCH_METER_LABEL = LocalStrings.lookup("Pitch Meter");
        COMPASS_LABEL = LocalStrings.lookup("Compass(GPS Bearing)");
        BAR_LABEL = LocalStrings.lookup("Bar display");
        ACCELERATION_LABEL = LocalStrings.lookup("Acceleration Widget");
        HISTOGRAM_LABEL = LocalStrings.lookup("Histogram");

        STATUS_STARTING = LocalStrings.lookup("Starting...");
        STATUS_RECORDING = LocalStrings.lookup("Recording...");
        STATUS_READY = LocalStrings.lookup("Not Recording");
        TOGGLE_RECORDING_LABEL = LocalStrings.lookup("Toggle Recording");
        BROWSE_VIDEOS_LABEL = LocalStrings.lookup("Browse videos");
        SETTINGS_LABEL = LocalStrings.lookup("Settings");

        SHOW_MAP_LABEL = LocalStrings.lookup("Show/Hide map");
        RESET_DIALS_LABEL = LocalStrings.lookup("Reset dials to default layout");

        CALIBRATE_LABEL = LocalStrings.lookup("Calibrate Accelerometer");
        READY_LABEL = LocalStrings.lookup("Ready");
        FAULTY_ADAPTER_LABEL = LocalStrings.lookup("Faulty OBD Adapter");

        CHANGE_TITLE_LABEL = LocalStrings.lookup("Change title");
        SET_MAX_LABEL = LocalStrings.lookup("Set Maximum Value");
        SET_MIN_LABEL = LocalStrings.lookup("Set Minimum Value");
        CHANGE_TYPE_LABEL = LocalStrings.lookup("Change display type");
        CHANGE_SIZE_LABEL = LocalStrings.lookup("Change size");
        SET_COMMAND_LABEL = LocalStrings.lookup("Set command to send");
        SET_INTENT_LABEL = LocalStrings.lookup("Set intent to send");
        CHANGE_ONOFF_LABEL = LocalStrings.lookup("Change On/Off wording");
        DECIMAL_PLACES_LABEL = LocalStrings.lookup("Number of decimal places");

        DISPLAY_CONFIG_LABEL = LocalStrings.lookup("Display Configuration...");
        SET_HIGH_WARNING_LABEL = LocalStrings.lookup("Set High Warning");
        SET_LOW_WARNING_LABEL = LocalStrings.lookup("Set Low Warning");

        ON_OFF_TEXT = LocalStrings.lookup("On/Off");
        YES_NO_TEXT = LocalStrings.lookup("Yes/No");
        COMPLETE_TEXT = LocalStrings.lookup("Complete/Incomplete");
        ACTIVE_TEXT = LocalStrings.lookup("Active/Inactive");
        BUSY_TEXT = LocalStrings.lookup("Busy/Idle");
        STARTED_TEXT = LocalStrings.lookup("Started/Stopped");

        LAYOUT_SETTINGS_LABEL = LocalStrings.lookup("Layout Settings");
        EXPORT_LAYOUT_LABEL = LocalStrings.lookup("Export Layout");
        IMPORT_LAYOUT_LABEL = LocalStrings.lookup("Import Layout");
    }

    /**
     * Starts the screen recording once the user has allowed screen capture
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen-capture consent result and the return from settings. projectionRequested
        // stays set until the next onResume, so the pause caused by the consent dialog does not
        // tear anything down.
        if (requestCode == PROJECTION_REQUEST_CODE) {
            // A refused or cancelled consent only clears the pending state; nothing has been
            // created yet, so nothing needs releasing.
            if (resultCode != Activity.RESULT_OK) {
                startPending = false;
            } else {

                try{
                    // The foreground service of type mediaProjection has to run before the
                    // projection is taken; stopRecording stops it.
                    startForegroundService(new Intent(this, RecordService.class));
                    // registerCallback with a null handler delivers onStop on the calling thread's
                    // looper.
                    projectionCallback = new ProjectionCallback();
                    mediaProjection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
                    mediaProjection.registerCallback(projectionCallback, null);
                    // prepareRecorder and prepare() must run before createVirtualDisplay, because
                    // the display renders into mediaRecorder.getSurface(), which a surface-source
                    // recorder only provides after prepare().
                    prepareRecorder();
                    mediaRecorder.prepare();
                    virtualDisplay = createVirtualDisplay();
                    recording = true;
                    RecordingManager.getInstance(this).startLogging(recordingDir);
                    // Saves the current layout next to the video as dashboard.dat before recording
                    // begins.
                    dashboardLayout.saveToFile(this, new File(recordingDir.getAbsolutePath() + File.separator + "dashboard.dat"));
                    // Waits up to 50 x 80 ms = 4 s for RecordingManager to report that it is
                    // recording; after the last try the recorder starts anyway.
                    int count = 50;
                    while (count-- > 0) {
                        if (RecordingManager.getInstance(this).isRecording()) {
                            break;
                        }
                        try {
                            Thread.sleep(80);
                        } catch (Throwable e) {

                        }
                    }
                    startPending = false;
                    looping = false;
                    // startPending and looping are cleared and the dashboard redrawn before the
                    // recorder starts, so the first recorded frames already show the recording
                    // status.
                    invalidateDashboard();
                    mediaRecorder.start();
                    RecordingManager.getInstance(this).requestStop();
                    // Wall-clock start time; drawDashboard subtracts it from
                    // System.currentTimeMillis() to show the elapsed time.
                    recordStartTime = System.currentTimeMillis();
                }catch(Throwable e){
                    Log2.recordException(e);
                    stopService(new Intent(this, RecordService.class));
                }
                // startPending is cleared on both the success and the failure path of the OK
                // branch.
                startPending = false;
            }
        } else if (requestCode == SETTINGS_REQUEST_CODE) {
            // Defaults changed in the settings screen apply when the dashboard comes back from it
            micEnabled = !SettingsActivity.getBooleanPref(this, "micMute", false);
            // mapView exists by now because buildLayout, run from onCreate, always creates it.
            mapVisible = SettingsActivity.getBooleanPref(this, "showMap", false);
            mapView.setVisibility(mapVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirrors the screen into the recorder's input surface at the layout's size and the screen
     * density; the name string only labels the virtual display.
     */
    private VirtualDisplay createVirtualDisplay() {
        return mediaProjection.createVirtualDisplay("MainActivity",
                rootLayout.getWidth(), rootLayout.getHeight(), getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }

    public CameraDisplay getFirstCameraDisplay() {
        return cameraDisplay1;
    }

    public CameraDisplay getSecondCameraDisplay() {
        return cameraDisplay2;
    }


    /**
     * An INVISIBLE view still takes part in layout and gets a size without being shown;
     * removeHidden takes it out again.
     */
    public void addHidden(View v, int width, int height) {
        v.setVisibility(View.INVISIBLE);
        rootLayout.addView(v, width, height);
    }

    public void removeHidden(View v) {
        rootLayout.removeView(v);
    }

    public DashboardLayout getDashboard() {
        return dashboardLayout;
    }

    /**
     * Return the current instance of this activity.
     *
     * @return
     */
    public static final PluginActivity getInstance() {
        // Returns the instance stored by the latest onCreate or onResume; it is static and never
        // cleared on pause.
        return sInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before any content is set; buildLayout at the end of
        // onCreate is what calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cache the context
        TorqueData.appContext = getApplicationContext();
        // density is the dp-to-px factor, e.g. 2.0 on a 320 dpi screen; every product with
        // PrefCache.displayScale in this class turns dp into px.
        PrefCache.displayScale = getResources().getDisplayMetrics().density;

        // Created once per activity, because removeCallbacks in onTouchEvent matches earlier posts
        // by object identity.
        pendingStopHandler = new PendingStopTask(this);


        sInstance = this;

        // Created on the UI thread, so it is bound to the main looper; every view change this
        // class makes from another thread is posted through it.
        uiHandler = new Handler();

        // E.g. 150 x 2.0 = 300 px on a density of 2.0.
        DEFAULT_WIDGET_SIZE = (int) (PrefCache.displayScale * 150.0F);
        // This activity is the gesture listener; DashboardView forwards touches to the detector
        // unless a widget is being dragged.
        gestureDetector = new GestureDetector(this, this, uiHandler);

        carIcon = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        // These text sizes are only starting values; drawLabel resets the size of both paints on
        // every call.
        textPaint.setTextSize(33);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(33);
        strokePaint.setStrokeWidth(3);
        // strokePaint draws the dark outline that drawLabel puts under textPaint: alpha 180 of 255
        // and a 3 px stroke.
        strokePaint.setAlpha(180);
        strokePaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setAlpha(80);
        shadowPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setColor(Color.LTGRAY);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(10 * PrefCache.displayScale);
        // labelPaint is also the paint for the icon bitmaps in drawDashboard, so its alpha fades
        // the icons as well as labels.
        labelPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS");
        // Pinned to UTC because it formats a duration, not a time of day; e.g. 3725000 ms prints
        // as 01:02:05.000 with no zone offset added. dateTimeFormat keeps the local zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A jump-cut rotation swaps orientation without the animated turn.
        if (DeviceUtils.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            disableRotationAnimation();
        }


        if (DeviceUtils.isLgD855()) {
            showAlert("Legacy firmware problem", "Your android device is known to have a problem with its firmware that prevents correct recording and there is no fix available from the manufacturer.\n\nTo workaround the issue, the recording area will be reduced", false);
        }

        // buildLayout creates the map and texture views that onResume uses, so it must stay last
        // here.
        buildLayout();
    }

    private void disableRotationAnimation() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
        window.setAttributes(params);
    }

    /**
     * Configures the {@link Matrix} transformation of the main camera texture for the current rotation.
     *
     * @param viewWidth  The width of the main camera texture
     * @param viewHeight The height of the main camera texture
     */
    private void configureMainTransform(int viewWidth, int viewHeight) {
        // Returns until both the texture and a preview size exist; openMainCamera sets
        // previewSize1.
        if (null == cameraTexture1 || null == previewSize1) {
            return;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // The buffer rectangle takes the preview's height as its width, i.e. the preview size
        // turned a quarter turn, before it is compared with the view.
        RectF bufferRect = new RectF(0, 0, previewSize1.getHeight(), previewSize1.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // Only the landscape rotations get scaling and rotation; for ROTATION_0 and ROTATION_180
        // the matrix stays the identity.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two ratios makes the preview cover the view; e.g. a 1920 x 1080
            // view with a 1280 x 960 preview gives max(1080 / 960, 1920 / 1280) = max(1.125, 1.5)
            // = 1.5.
            float scale = Math.max(
                    (float) viewHeight / previewSize1.getHeight(),
                    (float) viewWidth / previewSize1.getWidth());

            // When DeviceUtils.isOldSamsungN900() is true, the horizontal scale is multiplied by a
            // further 1.8.
            if (DeviceUtils.isOldSamsungN900()) {
                matrix.postScale(scale * 1.8f, scale, centerX, centerY);
            } else {
                matrix.postScale(scale, scale, centerX, centerY);
            }
            // 90 x (rotation - 2): ROTATION_90 (1) turns by -90 degrees and ROTATION_270 (3) by
            // +90, both about the view centre.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        // The matrix is posted so SetTransformAction applies it on the UI thread.
        uiHandler.post(new SetTransformAction(this, matrix));
    }

    /**
     * Configures the {@link Matrix} transformation of the second camera texture for the current rotation.
     *
     * @param viewWidth  The width of the second camera texture
     * @param viewHeight The height of the second camera texture
     */
    private void configureSecondTransform(int viewWidth, int viewHeight) {
        // Same steps as configureMainTransform, for cameraTexture2 and previewSize2 and without
        // the device-specific stretch.
        if (null == cameraTexture2 || null == previewSize2) {
            return;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize2.getHeight(), previewSize2.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / previewSize2.getHeight(),
                    (float) viewWidth / previewSize2.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        uiHandler.post(new SetSecondaryTransformAction(this, matrix));
    }

    /**
     * Configures the {@link Matrix} transformation of the third camera texture for the current rotation.
     *
     * @param viewWidth  The width of the third camera texture
     * @param viewHeight The height of the third camera texture
     */
    private void configureThirdTransform(int viewWidth, int viewHeight) {
        // Same steps as configureSecondTransform, for cameraTexture3 and previewSize3.
        if (null == cameraTexture3 || null == previewSize3) {
            return;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize3.getHeight(), previewSize3.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / previewSize3.getHeight(),
                    (float) viewWidth / previewSize3.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        uiHandler.post(new SetTertiaryTransformAction(this, matrix));
    }


    protected boolean shouldShowMenu() {
        return false;
    }

    public void onDashboardIdle() {

    }

    /**
     * Call this to construct the layout that we will use for drawing stuff on
     */
    public void buildLayout() {
        // Microphone on or off
        micEnabled = !SettingsActivity.getBooleanPref(this, "micMute", false);
        // The screen size in pixels sets the inset camera sizes and margins below.
        screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        screenHeightPx = getResources().getDisplayMetrics().heightPixels;

        // On a rebuild the map's overlays are cleared, which also removes carOverlay until
        // onResume adds it back.
        if (mapView != null) {
            try {
                mapView.getOverlayManager().clear();
                mapView.removeAllViews();
            } catch (Throwable e) {
                Log2.recordException(e);
            }
        } else {
            mapView = new MapView(this);
            mapView.setTilesScaledToDpi(true);
            final ScaledTileSource tileSource = new ScaledTileSource(
                    "TorqueMap5",
                    0, 19, 256, ".png",
                    new String[]{"http://tiles.example/map/"});
            mapView.setTileSource(tileSource);
            // CarOverlay reads mapView's projection in its constructor, so mapView must be
            // assigned before this line.
            carOverlay = new CarOverlay(this, getResources().getDrawable(R.drawable.carmarker));
            mapView.getOverlays().add(carOverlay);
            // Alpha 0.4 lets the camera preview behind the map show through it.
            mapView.setAlpha(0.4f);
        }

        // A new MapView starts VISIBLE, so only the hidden case needs a call here.
        mapVisible = SettingsActivity.getBooleanPref(this, "showMap", false);
        if (!mapVisible) {
            mapView.setVisibility(View.GONE);
        }

        // Old children are removed first; the new rootLayout below then replaces the old one as
        // content.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        dashboardView = new DashboardView(this);
        cameraTexture1 = new MyTextureView(this);
        cameraTexture2 = new MyTextureView(this);
        cameraTexture3 = new MyTextureView(this);
        mapView.setClickable(false);
        mapController = mapView.getController();
        mapController.setZoom(16);

        rootLayout = new RelativeLayout(this);
        rootLayout.setHapticFeedbackEnabled(true);
        rootLayout.setKeepScreenOn(true);

        RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        fill.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Each inset is a quarter of the screen in both directions; camera 2 sits 30 dp in from
        // the right and top. E.g. width 1920 px at density 2: lp2 is 480 px wide with left margin
        // 1920 - (480 + 60) = 1380.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (screenWidthPx / 4.0), (int) (screenHeightPx / 4.0));
        lp2.leftMargin = (int) (screenWidthPx - (lp2.width + (PrefCache.displayScale * 30)));
        lp2.topMargin = (int) (PrefCache.displayScale * 30);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) (screenWidthPx / 4.0), (int) (screenHeightPx / 4.0));
        // Camera 3 sits 250 dp in from the right, e.g. 1920 - (480 + 500) = 940 px at density 2.
        lp3.leftMargin = (int) (screenWidthPx - (lp3.width + (PrefCache.displayScale * 250)));
        lp3.topMargin = (int) (PrefCache.displayScale * 30);

        cameraTexture1.setLayoutParams(fill);
        mapView.setLayoutParams(fill);
        dashboardView.setLayoutParams(fill);
        cameraTexture2.setLayoutParams(lp2);
        cameraTexture3.setLayoutParams(lp3);
        cameraDisplay1 = new CameraDisplay(cameraTexture2);
        cameraDisplay2 = new CameraDisplay(cameraTexture3);
        rootLayout.setLayoutParams(fill);

        // Add order is stacking order: main camera at the back, then the two insets, the map, and
        // the dashboard on top, which is why the dashboard view gets touches first.
        rootLayout.addView(cameraTexture1);
        rootLayout.addView(cameraTexture2);
        rootLayout.addView(cameraTexture3);
        rootLayout.addView(mapView);
        rootLayout.addView(dashboardView);
        setContentView(rootLayout);
    }

    /**
     * Feeds every display the values Torque has now, so a log row holds fresh readings
     */
    public void updateValues() {
        // Does nothing until the service is bound and a layout with a widget array exists.
        if (TorqueData.service != null && dashboardLayout != null && dashboardLayout.getWidgets() != null) {
            for (Widget w : dashboardLayout.getWidgets()) {
                // Widgets whose pid key is null are skipped.
                if (w.getPidKey() != null) {
                    // The lock is taken once per widget, so another holder waits for one widget's
                    // read, not the whole loop; the same 50 is passed to both getters.
                    synchronized (TorqueData.lock) {
                        w.setValue(TorqueData.getFloatValue(w.getPidKey(), 50), TorqueData.getLongValue(w.getPidKey(), 50));
                    }
                }
            }
        }
    }

    /**
     * Only posts HideNavigationRunnable to the UI thread; this method calls no invalidate itself.
     */
    public void invalidateDashboard() {
        uiHandler.post(new HideNavigationRunnable(this));
    }

    @Override
    protected void onResume() {
        sInstance = this;
        // Read before it is cleared below, then handed to StartupTask so the return from the
        // consent screen can be told apart from a normal resume.
        boolean projectionWasRequested = projectionRequested;
        paused = false;
        looping = false;
        firstFix = true;
        // onPause clears the map's overlays, so the car is put back on each resume.
        if (!mapView.getOverlays().contains(carOverlay)) {
            mapView.getOverlays().add(carOverlay);
        }
        // Reset so a draw interrupted by the pause does not leave either flag set.
        drawing = false;
        drawRequested = false;
        super.onResume();
        Log2.logMessage("ON RESUME CALLED");

        // onPause cancels the old timer, so a new one is made each resume; PeriodicUpdateTask runs
        // at once and then every 2000 ms.
        reopenTimer = new Timer("Help, I'm trapped in a software factory, in 3D!");
        reopenTimer.schedule(new PeriodicUpdateTask(this), 0, 2000);
        // First clear out any potential settings cache
        PrefCache.clearCache();
        TorqueData.clearAllCaches();

        cameraTexture3.setVisibility(View.VISIBLE);cameraTexture2.setVisibility(View.VISIBLE);
        projectionRequested = false;

        // Any earlier timer is cancelled before being replaced, so two resumes do not leave two
        // disk-space tasks running.
        synchronized (SYNC_LOCK) {
            if (generalTimer != null) {
                generalTimer.cancel();
            }
            generalTimer = new Timer("General");
        }

        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("org.soltetec.torque", "org.soltetec.torque.remote.TorqueService");
        // Flags 0 leave out BIND_AUTO_CREATE, so binding does not start the service by itself; a
        // false return shows a toast and the activity carries on without data.
        if (bindService(serviceIntent, torqueConnection, 0)) {
            Log2.logMessage("Bind ok:" + TorqueData.service);
        } else {
            showToast(LocalStrings.lookup("Unable to connect to Torque Pro"), this);
        }


        // mapOnIcon stands for all eight icons, which are loaded together on the first resume and
        // reused afterwards.
        if (mapOnIcon == null) {
            micOnIcon = BitmapLoader.load(getResources(), R.drawable.mic_on, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
            micOffIcon = BitmapLoader.load(getResources(), R.drawable.mic_off, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
            itemOptionsIcon = BitmapLoader.load(getResources(), R.drawable.menu_options, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);

            mapOnIcon = BitmapLoader.load(getResources(), R.drawable.map_on, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
            mapOffIcon = BitmapLoader.load(getResources(), R.drawable.map_off, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
            stopRecordIcon = BitmapLoader.load(getResources(), R.drawable.record_stop, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
            startRecordIcon = BitmapLoader.load(getResources(), R.drawable.record_start, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
            browseVideosIcon = BitmapLoader.load(getResources(), R.drawable.browse, BitmapLoader.DEFAULT_MODE, 32 * PrefCache.displayScale, 32 * PrefCache.displayScale, true);
        }
        // StartupTask runs on its own thread and receives whether a screen capture consent was
        // pending.
        StartupTask startupTask = new StartupTask(this, projectionWasRequested);
        new Thread(startupTask).start();
        // startTickTimer cancels any earlier tick timer itself before making a new one.
        startTickTimer();
        // First disk-space check after 10 ms, then every 5000 ms.
        generalTimer.schedule(new DiskSpaceTimerTask(this), 10, 5000); // 5s
        mapUpdateTimer = new Timer("MapUpdate");
        // First map update after 10 ms, then every 350 ms; onPause cancels this timer.
        mapUpdateTimer.schedule(new MapPositionTask(), 10, 350);
        // Each camera gets its own handler thread, started here and stopped and joined in onPause.
        startCameraBackground();
        startFrontCameraBackground();
        startThirdCameraBackground();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityHandler(this));
        Log2.logMessage("resume completed");

    }

    /**
     * The period is fixed when the task is scheduled, so a later change to dashUpdatePeriodMs only
     * takes effect on the next call.
     */
    public void startDashTimer() {
        if (dashTimer != null) {
            dashTimer.cancel();
        }
        dashTimer = new Timer("dashUpdate");
        // First run after 1000 / 24 = 41 ms, then every dashUpdatePeriodMs.
        dashTimer.schedule(new SensorUpdateTask(this), 1000 / 24, dashUpdatePeriodMs);
    }

    /**
     * Start the main camera preview
     */
    private void createMainPreview() {
        // Needs the open device, an available texture and a chosen size; if any is missing this
        // returns, and a later call builds the session.
        if (null == mainCameraDevice || !cameraTexture1.isAvailable() || null == previewSize1) {
            return;
        }
        try {
            // Any previous session is closed before a new one is created on the same device.
            closeMainSession();
            SurfaceTexture texture = cameraTexture1.getSurfaceTexture();
            assert texture != null;

            // We configure the size of default buffer to be the size of camera preview we want.
            texture.setDefaultBufferSize(selectedPreviewSize.getWidth(), selectedPreviewSize.getHeight());

            // TEMPLATE_PREVIEW gives the device's default preview settings; the steps below only
            // change focus, face detection and stabilization.
            mainRequestBuilder = mainCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            try {
                // With the focus preference on, autofocus is switched off and a fixed focus
                // distance of 0 diopters (infinity) is requested. Devices that reject this only get a log entry.
                if (SettingsActivity.getBooleanPref(this, "focus", false)) {
                    mainRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    mainRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
                }
            } catch (Throwable e) {
                // Could not set manual focus, not important
                Log2.recordException(e);
            }
            // Characteristics are looked up again by mainCameraId, which openMainCamera stored.
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(mainCameraId);
            int[] supportedFaceModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);

            // Face detection is switched off only when the device reports the list of face detect
            // modes at all.
            if (supportedFaceModes != null) {
                // No face detection
                mainRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
            }
            // Try optical stabilization first, then video, then none at all
            if (SettingsActivity.getBooleanPref(this, "videoStabB", false)) {
                applyStabilization(mainRequestBuilder, characteristics);
            }
            // One Surface over the texture is both the request target and the only session output;
            // camera2 requires every target to be among the session's outputs.
            Surface surface = new Surface(texture);
            mainRequestBuilder.addTarget(surface);
            // Here, we create a CameraCaptureSession for camera preview.
            mainCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new MainCaptureSessionCallback(this), cameraHandler
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Optical stabilization wins when the device lists it; each choice switches the other mode off
     * so both are never on together, and the method returns after the first mode it sets.
     */
    private void applyStabilization(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
        int test[] = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        if (test != null) {
            for (int i : test) {
                if (i == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    // Turn off video stab
                    builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                    Log2.logMessage("VIDEO: Using optical stabilization.");
                    return;
                }
            }
        }
        // Not available, try video stabilization
        test = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        for (int i : test) {
            if (i == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                // Turn off optical stab
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                Log2.logMessage("VIDEO: Using video stabilization.");
                return;
            }
        }
        Log2.logMessage("VIDEO: no stabilization available.");
    }

    /**
     * Start the second camera preview
     */
    private void createSecondPreview() {
        // Same guard as createMainPreview, for the second camera's device, texture and size.
        if (null == secondCameraDevice || !cameraTexture2.isAvailable() || null == previewSize2) {
            return;
        }
        try {
            closeSecondSession();
            SurfaceTexture texture = cameraTexture2.getSurfaceTexture();
            assert texture != null;

            // The buffer takes the inset view's own size, which openSecondCamera also stores as
            // previewSize2.
            texture.setDefaultBufferSize(cameraTexture2.getWidth(), cameraTexture2.getHeight());

            secondRequestBuilder = secondCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface surface = new Surface(texture);
            secondRequestBuilder.addTarget(surface);

            secondCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new SecondCaptureSessionCallback(this), frontCameraHandler);
        } catch (Throwable e) {
            // A failure shows as overlay text on the second camera's inset instead of a dialog.
            cameraDisplay1.setOverlayText("Cam 2 Error");
            e.printStackTrace();
        }

    }

    /**
     * Same steps as createSecondPreview, for cameraTexture3, thirdCameraHandler and
     * cameraDisplay2.
     */
    private void createThirdPreview() {
        if (null == thirdCameraDevice || !cameraTexture3.isAvailable() || null == previewSize3) {
            return;
        }
        try {
            closeThirdSession();
            SurfaceTexture texture = cameraTexture3.getSurfaceTexture();
            assert texture != null;

            texture.setDefaultBufferSize(cameraTexture3.getWidth(), cameraTexture3.getHeight());

            thirdRequestBuilder = thirdCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface surface = new Surface(texture);
            thirdRequestBuilder.addTarget(surface);

            thirdCameraDevice.createCaptureSession(Arrays.asList(surface),
                    new ThirdCaptureSessionCallback(this), thirdCameraHandler);
        } catch (Throwable e) {
            cameraDisplay2.setOverlayText("Cam 3 Error");
            e.printStackTrace();
        }

    }

    /**
     * CONTROL_MODE_AUTO lets the device run its automatic exposure, focus and white balance
     * routines for each request built after this.
     */
    private void applyAutoMode(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    }

    /**
     * Builds the repeating request from mainRequestBuilder, which createMainPreview filled, so
     * createMainPreview must have run first; a null capture callback means no per-frame results
     * are delivered.
     */
    private void startMainRepeating(CameraCaptureSession session) {
        if (null == mainCameraDevice) {
            return;
        }
        try {
            applyAutoMode(mainRequestBuilder);
            // Finally, we start displaying the camera preview.
            session.setRepeatingRequest(mainRequestBuilder.build(),
                    null, cameraHandler
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startMainRepeating, with secondRequestBuilder on frontCameraHandler.
     */
    private void startSecondRepeating(CameraCaptureSession session) {
        if (null == secondCameraDevice) {
            return;
        }
        try {
            applyAutoMode(secondRequestBuilder);
            session.setRepeatingRequest(secondRequestBuilder.build(),
                    null, frontCameraHandler
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startMainRepeating, with thirdRequestBuilder on thirdCameraHandler.
     */
    private void startThirdRepeating(CameraCaptureSession session) {
        if (null == thirdCameraDevice) {
            return;
        }
        try {
            applyAutoMode(thirdRequestBuilder);
            session.setRepeatingRequest(thirdRequestBuilder.build(),
                    null, thirdCameraHandler
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and forgets the session; an error is only logged, so the release paths that call this
     * keep going.
     */
    private void closeMainSession() {
        try {
            if (mainSession != null) {
                mainSession.close();
                mainSession = null;
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    private void closeSecondSession() {
        try {
            if (secondSession != null) {
                secondSession.close();
                secondSession = null;
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    private void closeThirdSession() {
        try {
            if (thirdSession != null) {
                thirdSession.close();
                thirdSession = null;
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    /**
     * Get the torque service object that can be used to retrieve data values
     *
     * @return
     */
    public ITorqueService getTorqueService() {
        return TorqueData.service;
    }

    @Override
    protected void onPause() {
        // paused is set first; isPaused lets other classes see it during the teardown below.
        paused = true;
        try {
            // The 2 s task is stopped first, so it does not run while cameras and timers are torn
            // down below.
            reopenTimer.cancel();
        } catch (Throwable e) {
            Log2.recordException(e);
        }

        Log2.logMessage("ON PAUSE CALLED");
        // While the consent screen is on top, projectionRequested is true and the recording is
        // left running.
        if (!projectionRequested) {
            if (recording) {
                RecordingManager.getInstance(this).cancel();
                // Release media recording if it's still running
                if (mediaRecorder != null) {
                    stopRecording();
                }
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
            }
        }
        synchronized (SYNC_LOCK) {
            if (generalTimer != null) {
                generalTimer.cancel();
            }
        }

        if (tickTimer != null) {
            tickTimer.cancel();
        }

        if (dashTimer != null) {
            dashTimer.cancel();
        }
        // super.onPause runs in the middle; the layout save, map and service teardown follow it.
        super.onPause();
        if (dashboardLayout != null) {
            // clearDashboardLayout runs StorageUpdateTask when storage may be written, otherwise
            // it asks for the permission and defers the task.
            clearDashboardLayout();
        }
        if (mapUpdateTimer != null) {
            mapUpdateTimer.cancel();
        }
        // The map overlays and the service binding are kept while consent is pending, matching the
        // recording kept above.
        if (!projectionRequested) {
            try {
                mapView.getOverlayManager().clear();
            } catch (Throwable e) {
                Log2.recordException(e);
            }
            try {
                unbindService(torqueConnection);
            } catch (Throwable e) {

            }
        }

        // Cameras and their handler threads are released on every pause, even with consent
        // pending; onResume starts the handler threads again.
        releaseMainCamera();
        releaseSecondCamera();
        releaseThirdCamera();
        stopCameraBackground();
        stopFrontCameraBackground();
        stopThirdCameraBackground();
    }

    private void releaseMainCamera() {
        try {
            // The permit is held for the whole close, so this waits while another holder of
            // cam1CloseLock is closing or opening the same camera.
            cam1CloseLock.acquire();
            closeMainSession();
            if (null != mainCameraDevice) {
                mainCameraDevice.close();
                mainCameraDevice = null;
            }
            try {
                // usbMonitor is unregistered in the main camera's release, which stops USB events
                // for all three slots, not just the main one.
                if (usbMonitor != null) {
                    usbMonitor.unregister();
                }
            } catch (Throwable e) {
                Log2.recordException(e);
            }
            try {
                if (uvcCamera1 != null) {
                    // stopPreview, close and destroy in that order, then null, so onConnect makes
                    // a fresh UVCCamera for the slot.
                    uvcCamera1.stopPreview();
                    uvcCamera1.close();
                    uvcCamera1.destroy();
                    uvcCamera1 = null;
                }
            } catch (Throwable e) {
                Log2.recordException(e);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cam1CloseLock.release();
        }
    }

    /**
     * The USB camera is closed before the camera2 session and device, the reverse of the main
     * camera's order; each step logs its error and carries on.
     */
    private void releaseSecondCamera() {
        try {
            cam2CloseLock.acquire();
            try {
                if (uvcCamera2 != null) {
                    uvcCamera2.stopPreview();
                    uvcCamera2.close();
                    uvcCamera2.destroy();
                    uvcCamera2 = null;
                }
            } catch (Throwable e) {
                Log2.recordException(e);
            }
            closeSecondSession();
            if (null != secondCameraDevice) {
                secondCameraDevice.close();
                secondCameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cam2CloseLock.release();
        }
    }


    /**
     * Same steps as releaseSecondCamera, for the third slot under cam3CloseLock.
     */
    private void releaseThirdCamera() {
        try {
            cam3CloseLock.acquire();
            try {
                if (uvcCamera3 != null) {
                    uvcCamera3.stopPreview();
                    uvcCamera3.close();
                    uvcCamera3.destroy();
                    uvcCamera3 = null;
                }
            } catch (Throwable e) {
                Log2.recordException(e);
            }
            closeThirdSession();
            if (null != thirdCameraDevice) {
                thirdCameraDevice.close();
                thirdCameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cam3CloseLock.release();
        }
    }

    /**
     * Writes nothing itself; it hands StorageUpdateTask to runWithStoragePermission.
     */
    public void clearDashboardLayout() {
        runWithStoragePermission(this, new StorageUpdateTask(this));
    }


    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startCameraBackground() {
        // The handler thread gives the main camera's session callbacks and repeating requests a
        // looper off the UI thread.
        cameraThread = new HandlerThread("CameraBackground");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopCameraBackground() {
        if (cameraThread != null) {
            try {
                // quitSafely lets messages already queued finish, then join waits for the thread
                // to end, so nothing runs on the handler after this returns.
                cameraThread.quitSafely();
                cameraThread.join();
                cameraThread = null;
                cameraHandler = null;
            } catch (Throwable e) {
                Log2.recordException(e);
            }
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startFrontCameraBackground() {
        // Same as startCameraBackground, for the second camera.
        frontCameraThread = new HandlerThread("CameraBackgroundFront");
        frontCameraThread.start();
        frontCameraHandler = new Handler(frontCameraThread.getLooper());
    }


    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopFrontCameraBackground() {
        // Same as stopCameraBackground, for the second camera's thread.
        if (frontCameraThread != null) {
            try {
                frontCameraThread.quitSafely();
                frontCameraThread.join();
                frontCameraThread = null;
                frontCameraHandler = null;
            } catch (Throwable e) {
                Log2.recordException(e);
            }
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startThirdCameraBackground() {
        // Same as startCameraBackground, for the third camera.
        thirdCameraThread = new HandlerThread("CameraBackgroundThird");
        thirdCameraThread.start();
        thirdCameraHandler = new Handler(thirdCameraThread.getLooper());
    }


    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopThirdCameraBackground() {
        // Same as stopCameraBackground, for the third camera's thread.
        if (thirdCameraThread != null) {
            try {
                thirdCameraThread.quitSafely();
                thirdCameraThread.join();
                thirdCameraThread = null;
                thirdCameraHandler = null;
            } catch (Throwable e) {
                Log2.recordException(e);
            }
        }
    }

    /**
     * requestLayout asks the texture to remeasure before a new session is built for it.
     */
    public void restartMainPreview() {
        cameraTexture1.requestLayout();
        createMainPreview();
    }

    public void restartSecondPreview() {
        cameraTexture2.requestLayout();
        createSecondPreview();
    }

    public void restartThirdPreview() {
        cameraTexture3.requestLayout();
        createThirdPreview();
    }

    /**
     * Called to draw the actual dashboard on screen
     *
     * @param canvas
     */
    private final void drawDashboard(Canvas canvas) {
        // Widgets are drawn first, so the status text and icons below are painted over them.
        if (dashboardLayout != null) {
            dashboardLayout.draw(canvas, displayRotation);
        }
        // The canvas size is kept for the icon hit tests in onSingleTapUp.
        canvasHeight = canvas.getHeight();
        canvasWidth = canvas.getWidth();
        Bitmap recordIcon = startRecordIcon;
        int w = rootLayout.getWidth();
        int h = rootLayout.getHeight();
        // While recording, text fades to alpha 164 of 255; the same labelPaint alpha also fades
        // the icons.
        if (recording) {
            // Fade out text when recording
            strokePaint.setAlpha(164);
            textPaint.setAlpha(164);
            labelPaint.setAlpha(164);
        } else {
            strokePaint.setAlpha(255);
            textPaint.setAlpha(255);
            labelPaint.setAlpha(255);
        }
        // The first true case wins: looping, then start pending, then recording, then ready. With
        // the controls hidden the label still shows when not recording.
        if (showControls || !recording) {
            if (looping) {
                drawLabel(canvas, PrefCache.displayScale * 34, canvas.getHeight() - 34 * PrefCache.displayScale, STATUS_LOOPING, ALIGN_LEFT, Color.GREEN, 28, false, true);
            } else if (startPending) {
                drawLabel(canvas, PrefCache.displayScale * 34, canvas.getHeight() - 34 * PrefCache.displayScale, STATUS_STARTING, ALIGN_LEFT, Color.RED, 28, false, true);
            } else if (recording) {
                // Only the recording case swaps in the stop icon; while looping or starting, the
                // start icon stays.
                recordIcon = stopRecordIcon;
                drawLabel(canvas, PrefCache.displayScale * 34, canvas.getHeight() - 34 * PrefCache.displayScale, STATUS_RECORDING, ALIGN_LEFT, Color.RED, 28, false, true);
            } else if (!recording) {
                drawLabel(canvas, PrefCache.displayScale * 34, canvas.getHeight() - 34 * PrefCache.displayScale, STATUS_READY, ALIGN_LEFT, Color.WHITE, 28, false, true);
            }
        }
        Bitmap mapIcon = mapOffIcon;
        if (mapVisible) {
            mapIcon = mapOnIcon;
            // If the map is shown then we need to display the attribution text
            drawLabel(canvas, 10, canvas.getHeight() - 2 * PrefCache.displayScale, mapLabelVisible, ALIGN_LEFT, TRANSLUCENT_WHITE, 10, false, true);
        } else {
            drawLabel(canvas, 10, canvas.getHeight() - 2 * PrefCache.displayScale, mapLabelHidden, ALIGN_LEFT, TRANSLUCENT_WHITE, 10, false, true);
        }

        // The bottom-right text only shows when not recording: a warning first, else the status
        // message, else the ready label.
        if (!recording) {
            if (warningMessage != null) {
                int alpha = 255;
                // The warning blinks with a 2 s period: alpha 255 for the first 1000 ms and 192
                // for the next, e.g. a time ending in 1500 ms gives 192.
                if ((System.currentTimeMillis() % 2000) > 1000) {
                    alpha = 192;
                }
                drawLabel(canvas, canvas.getWidth(), canvas.getHeight() - 2 * PrefCache.displayScale, warningMessage, ALIGN_RIGHT, Color.argb(alpha, 255, 255, 0), 10, false, true);
            } else if (statusMessage != null) {
                drawLabel(canvas, canvas.getWidth(), canvas.getHeight() - 2 * PrefCache.displayScale, statusMessage, ALIGN_RIGHT, Color.argb(255, 255, 255, 0), 10, false, true);
            } else {
                drawLabel(canvas, canvas.getWidth(), canvas.getHeight() - 2 * PrefCache.displayScale, READY_LABEL, ALIGN_RIGHT, Color.argb(255, 128, 255, 128), 10, false, true);
            }
        }
        // Timestamps only appear while recording: the elapsed time 80 dp from the right edge and
        // the wall-clock date and time 220 dp from it.
        if (recording) {
            if (showTimestamps) {
                drawLabel(canvas, canvas.getWidth() - 80 * PrefCache.displayScale, canvas.getHeight() - 2 * PrefCache.displayScale, timeFormat.format(System.currentTimeMillis() - recordStartTime), ALIGN_LEFT, TRANSLUCENT_WHITE, 10, false, true);
                drawLabel(canvas, canvas.getWidth() - 220 * PrefCache.displayScale, canvas.getHeight() - 2 * PrefCache.displayScale, dateTimeFormat.format(System.currentTimeMillis()), ALIGN_LEFT, TRANSLUCENT_WHITE, 10, false, true);
            }
        }
        Bitmap micIcon = micOffIcon;
        if (micEnabled) {
            micIcon = micOnIcon;
        }
        // Icons stack upward from the bottom left, with their tops at 60 (record), 128 (map), 192
        // (mic), 256 (browse) and 320 (options) dp above the bottom; onSingleTapUp tests the same
        // offsets.
        if (showControls) {
            canvas.drawBitmap(micIcon, 2 * PrefCache.displayScale, canvas.getHeight() - 192 * PrefCache.displayScale, labelPaint);

            canvas.drawBitmap(itemOptionsIcon, 2 * PrefCache.displayScale, canvas.getHeight() - 320 * PrefCache.displayScale, labelPaint);
            canvas.drawBitmap(mapIcon, 2 * PrefCache.displayScale, canvas.getHeight() - 128 * PrefCache.displayScale, labelPaint);
            canvas.drawBitmap(recordIcon, 2 * PrefCache.displayScale, canvas.getHeight() - 60 * PrefCache.displayScale, labelPaint);
            canvas.drawBitmap(browseVideosIcon, 2 * PrefCache.displayScale, canvas.getHeight() - 256 * PrefCache.displayScale, labelPaint);
            // The storage bar is 10 dp wide at the right edge, from 30 dp below the top to 30 dp
            // above the bottom.
            float rLeft = w - 30 * PrefCache.displayScale;
            float rBot = h - 30 * PrefCache.displayScale;
            float rRight = w - 20 * PrefCache.displayScale;
            float rTop = 30 * PrefCache.displayScale;
            // One percent of the bar's height; e.g. an 1000 px bar with fillPercent 25 gives y =
            // 250, so the fill starts 250 px below the top and covers the lower 750 px.
            float percentScale = (rBot - rTop) / 100.0f;
            float y = percentScale * fillPercent;
            canvas.drawRect(rLeft, rBot, rRight, rTop, PaintPalette.whiteStrokeThinPaint);
            // The fill colour follows fillPercent: red above 90, orange above 40, else white.
            canvas.drawRect(rLeft + 1, rTop + y + 1, rRight - 1, rBot - 1, fillPercent > 90 ? PaintPalette.redFillAlphaPaint : (fillPercent > 40 ? PaintPalette.orangeFillPaint : PaintPalette.whiteFillThinPaint));
            // The label is measured into freeLabelBounds on each draw and placed under the bar, 5
            // dp below its bottom.
            PaintPalette.whiteTextPaint17.getTextBounds(FREE_LABEL, 0, FREE_LABEL.length(), freeLabelBounds);
            canvas.drawText(FREE_LABEL, rRight - (freeLabelBounds.width() / 2) - (10 * PrefCache.displayScale) / 2, rBot + freeLabelBounds.height() + 5 * PrefCache.displayScale, PaintPalette.whiteTextPaint17);
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Only posts AspectRatioTask to the UI thread; this class registers no SurfaceHolder
        // callback itself.
        uiHandler.post(new AspectRatioTask(this));
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag is cleared here; the recorder, projection and display stay as they are.
        if (recording) {
            recording = false;
        }
    }

    /**
     * The {@link android.util.Size} of camera preview.
     */
    private Size previewSize1;
    /**
     * previewSize1 comes from chooseSizeForScreen over the camera's MediaRecorder sizes;
     * previewSize2 and previewSize3 are the inset views' own sizes.
     */
    private Size previewSize2;
    private Size previewSize3;

    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread cameraThread;
    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread frontCameraThread;
    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private HandlerThread thirdCameraThread;

    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler cameraHandler;
    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler frontCameraHandler;
    /**
     * A {@link Handler} for running tasks in the background.
     */
    private Handler thirdCameraHandler;

    /**
     * Posts UsbDeviceScanTask to the UI thread.
     */
    public void reopenCameras() {
        uiHandler.post(new UsbDeviceScanTask(this));
    }

    public void openMainCamera(int width, int height) {
        // Synchronized on this activity, so two opens of the main camera do not overlap; the
        // device is cleared first, dropping any earlier reference.
        synchronized (this) {
            mainCameraDevice = null;
            // A stored id of "disabled" leaves the main camera closed; an empty default means a
            // missing setting does not disable it.
            if (SettingsActivity.getStringPref(this, "mainCameraId", "").equals("disabled")) {
                return;
            }
            // Without both permissions the request is made and this returns; the camera opens on a
            // later call once they are granted.
            if (!hasAllPermissions(REQUIRED_PERMISSIONS)) {
                requestCameraPermissions();
                return;
            }
            try {
                CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                mainCameraId = SettingsActivity.getStringPref(this, "mainCameraId", null);
                // With no stored id the first id in the system list is used; an empty list throws
                // and ends in the last catch with a toast.
                if (mainCameraId == null) mainCameraId = manager.getCameraIdList()[0];
                // Ids starting with "usb:" name a USB camera, opened through UsbDeviceConnectTask
                // instead of CameraManager.
                if (mainCameraId.startsWith("usb:")) {
                    // USB device to open
                    uiHandler.post(new UsbDeviceConnectTask(this, mainCameraId));
                    return;
                }
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(mainCameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // sensorOrientation is shared by all three open methods, so it holds the value of
                // whichever camera opened last.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                // The size is chosen against the whole layout, since the main preview fills the
                // screen; selectedPreviewSize and previewSize1 hold the same Size.
                this.selectedPreviewSize = chooseSizeForScreen(map.getOutputSizes(MediaRecorder.class), rootLayout.getWidth(), rootLayout.getHeight());
                this.previewSize1 = selectedPreviewSize;
                int orientation = getResources().getConfiguration().orientation;
                uiHandler.post(new PreviewAspectTask(this, orientation, width, height));

                // We use this without checking because we've already confirmed the user has permissions
                manager.openCamera(mainCameraId, mainCameraCallback, uiHandler);
            } catch (CameraAccessException e) {
                // Only CameraAccessException also finishes the activity; the other failures just
                // show the toast.
                showToast("Unable to access camera", this);
                finish();
            } catch (NullPointerException e) {
                Log2.recordException(e);
                showToast("Unable to access camera", this);
            } catch (SecurityException e) {
                Log2.recordException(e);
                showToast("Unable to access camera", this);
            } catch (Throwable e) {
                showToast("Unable to access camera", this);
                Log2.recordException(e);
            }
        }

    }

    /**
     * State callbacks for the three cameras.
     */
    private CameraDevice.StateCallback mainCameraCallback = new CameraStateCallback(this);

    private CameraDevice.StateCallback secondCameraCallback = new FrontCameraStateCallback(this);

    private CameraDevice.StateCallback thirdCameraCallback = new ThirdCameraStateCallback(this);

    public void openSecondCamera(int width, int height) {
        secondCameraDevice = null;

        // With DeviceUtils.isSpecialLgModel() true, a missing setting falls back to "" and the
        // lookup below then uses camera index 1; otherwise a missing setting means "disabled".
        if (SettingsActivity.getStringPref(this, "secondCameraId", DeviceUtils.isSpecialLgModel() ? "" : "disabled").equals("disabled")) {
            // Second camera disabled
            uiHandler.post(new HideOverlayTask(this));
            return;
        }
        // The inset is shown before the permission check, so it appears even when the camera
        // cannot open yet.
        uiHandler.post(new ShowPreviewTask(this));
        if (!hasAllPermissions(REQUIRED_PERMISSIONS)) {
            requestCameraPermissions();
            return;
        }
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String cameraId = SettingsActivity.getStringPref(this, "secondCameraId", null);
            // With no stored id the second system camera is used; on a device with one camera this
            // throws and the last catch shows "Not ready".
            if (cameraId == null) cameraId = manager.getCameraIdList()[1]; // Use second camera
            if (cameraId.startsWith("usb:")) {
                // USB device to open
                cameraDisplay1.setOverlayText("USB Connecting...");
                uiHandler.post(new UsbFrontConnectTask(this, cameraId));
                return;
            }
            cameraDisplay1.setOverlayText("Connecting...");

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            // previewSize2 is the view's current size, so the view must already be laid out;
            // before layout getWidth and getHeight return 0.
            this.previewSize2 = new Size(cameraTexture2.getWidth(), cameraTexture2.getHeight());

            int orientation = getResources().getConfiguration().orientation;
            uiHandler.post(new FrontAspectRatioTask(this, orientation));

            // previewSize2 is set just above, otherwise configureSecondTransform would return
            // without doing anything.
            configureSecondTransform(width, height);
            manager.openCamera(cameraId, secondCameraCallback, uiHandler);
        } catch (CameraAccessException e) {
            // CameraAccessException finishes the whole activity, as it does for the main camera.
            finish();
        } catch (SecurityException se) {
            cameraDisplay1.setOverlayText("No Permission");
            Log2.recordException(se);
        } catch (Throwable ne) {
            cameraDisplay1.setOverlayText("Not ready");
            Log2.recordException(ne);
        }

    }

    public void openThirdCamera(int width, int height) {
        Log2.logMessage("Opening third camera:" + width + "," + height);
        thirdCameraDevice = null;

        // Off unless a thirdCameraId is stored, since the default here is "disabled".
        if (SettingsActivity.getStringPref(this, "thirdCameraId", "disabled").equals("disabled")) {
            // Third camera disabled
            uiHandler.post(new HideVideoViewTask(this));
            return;
        }
        uiHandler.post(new ShowVideoViewTask(this));
        if (!hasAllPermissions(REQUIRED_PERMISSIONS)) {
            requestCameraPermissions();
            return;
        }
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String cameraId = SettingsActivity.getStringPref(this, "thirdCameraId", null);
            // With no stored id this also falls back to index 1, the same camera as the second
            // slot's default.
            if (cameraId == null) cameraId = manager.getCameraIdList()[1]; // Use second camera
            if (cameraId.startsWith("usb:")) {
                // USB device to open
                cameraDisplay2.setOverlayText("USB Connecting...");
                uiHandler.post(new UsbThirdConnectTask(this, cameraId));
                return;
            }
            cameraDisplay2.setOverlayText("Connecting...");

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            this.previewSize3 = new Size(cameraTexture3.getWidth(), cameraTexture3.getHeight());

            int orientation = getResources().getConfiguration().orientation;
            uiHandler.post(new ThirdAspectRatioTask(this, orientation));

            configureThirdTransform(width, height);
            manager.openCamera(cameraId, thirdCameraCallback, uiHandler);
        } catch (CameraAccessException e) {
            finish();
        } catch (SecurityException se) {
            cameraDisplay2.setOverlayText("No Permission");
            Log2.recordException(se);
        } catch (Throwable ne) {
            cameraDisplay2.setOverlayText("Not Ready");
            Log2.recordException(ne);
        }
    }

    /**
     * Chooses the size that best matches the aspect ratio and height of the screen area.
     *
     * @param choices The list of available sizes of cameras
     * @return The video size
     */
    private static synchronized Size chooseSizeForScreen(Size[] choices, double actualWidth, double actualHeight) {
        // Optimum check
        for (Size size : choices) {
            // Pass 1: aspect within 0.01 of the screen's and height equal to the screen height.
            // Aspect compares width / height, e.g. 1920 x 1080 and 1280 x 720 both give 1.7778.
            Log2.logMessage("1Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if (size.getHeight() == actualHeight) {
                    Log2.logMessage("1Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // Under check
        for (Size size : choices) {
            // Pass 2: same aspect tolerance, height at most the screen's; the first match in list
            // order wins, so the list's order decides between e.g. 1280 x 720 and 640 x 360.
            Log2.logMessage("4Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if (size.getHeight() <= actualHeight) {
                    Log2.logMessage("4Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // Looser aspect check
        for (Size size : choices) {
            // Pass 3: aspect within 0.1; e.g. 1440 x 1080 (1.333) fails against a 1.778 screen
            // because the difference is 0.444.
            Log2.logMessage("2Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.1) {
                if (size.getHeight() <= actualHeight) {
                    Log2.logMessage("2Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // At least 720 minimum
        for (Size size : choices) {
            // Pass 4: aspect within 0.3 and height at least 720, whatever the screen height. E.g.
            // a 2160 x 1080 screen (2.0) and sizes 1920 x 1080 (1.778) and 1280 x 720 fail the
            // first three passes and 1920 x 1080 is taken here.
            Log2.logMessage("3Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.3) {
                if (size.getHeight() >= 720) {
                    Log2.logMessage("3Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }

            }
        }
        Log2.logMessage("no match on screen aspect");
        Log.e(LOG_TAG, "Couldn't find any suitable video size");
        // The fallback is the last size in the array; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        return choices[choices.length - 1];
    }

    /**
     * Chooses a size matching the aspect ratio of the view, limited in height (640 when lesshp is set, else 800).
     *
     * @param choices The list of available sizes of cameras
     * @return The video size
     */
    private static synchronized Size chooseSizeForScreenLimited(Size[] choices, double actualWidth, double actualHeight, boolean lesshp) {
        // maxHeight caps the first two passes at 800, or at 640 when lesshp is set; the later
        // passes use fixed limits or the view height.
        int maxHeight = 800;
        if (lesshp) {
            maxHeight = 640;
        }
        // Pass 1: aspect within 0.01, height over 400 and at most maxHeight; e.g. a 16:9 view with
        // lesshp rejects 1280 x 720 (720 > 640) and takes 960 x 540.
        for (Size size : choices) {
            Log2.logMessage("4Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if ((size.getHeight() <= maxHeight) && (size.getHeight() > 400)) {
                    Log2.logMessage("4Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // Pass 2: aspect within 0.1 and height at most maxHeight, with no lower bound.
        for (Size size : choices) {
            Log2.logMessage("2Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.1) {
                if (size.getHeight() <= maxHeight) {
                    Log2.logMessage("2Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // Pass 3: aspect within 0.01 and height at most 800, whatever lesshp is.
        for (Size size : choices) {
            Log2.logMessage("4Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if (size.getHeight() <= 800) {
                    Log2.logMessage("4Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // Pass 4: aspect within 0.01 and height exactly 800.
        for (Size size : choices) {
            Log2.logMessage("1Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if (size.getHeight() == 800) {
                    Log2.logMessage("1Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // Pass 5: aspect within 0.01 and height at most the view height.
        for (Size size : choices) {
            Log2.logMessage("4Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if (size.getHeight() <= actualHeight) {
                    Log2.logMessage("4Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }

        // Optimum check
        for (Size size : choices) {
            // Pass 6: aspect within 0.01 and height equal to the view height.
            Log2.logMessage("1Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.01) {
                if (size.getHeight() == actualHeight) {
                    Log2.logMessage("1Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // At most 720
        for (Size size : choices) {
            // Pass 7: aspect within 0.2 and height at most 720.
            Log2.logMessage("3Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.2) {
                if (size.getHeight() <= 720) {
                    Log2.logMessage("3Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }
            }
        }
        // At least 720 minimum
        for (Size size : choices) {
            // Pass 8: aspect within 0.2 and height at least 720.
            Log2.logMessage("3Size check:" + size.getWidth() + " " + size.getHeight() + "   ma:" + Math.abs((double) size.getWidth() / (double) size.getHeight() - (actualWidth / actualHeight)) + "   " + (((double) size.getHeight() * actualHeight) / (double) actualWidth) + "   scr:" + actualWidth + "," + actualHeight);
            if (Math.abs((double) size.getWidth() / size.getHeight() - (actualWidth / actualHeight)) < 0.2) {
                if (size.getHeight() >= 720) {
                    Log2.logMessage("3Size chosen:" + size.getWidth() + " " + size.getHeight());
                    return size;
                }

            }
        }
        Log2.logMessage("no match on screen aspect");
        Log.e(LOG_TAG, "Couldn't find any suitable video size");
        // As in chooseSizeForScreen, the fallback is the last element, so the sort onConnect
        // applies before calling decides which size that is.
        return choices[choices.length - 1];
    }

    /**
     * Draws a text label with the given alignment, colour and size, optionally with an outline.
     *
     * @return the width of the text
     */
    public final int drawLabel(Canvas canvas, float x, float y, String text, int align, int colour, float size, boolean scaled, boolean outlined) {
        // size is in dp and both paints get it in px, e.g. size 28 at density 2 draws 56 px text.
        strokePaint.setTextSize(PrefCache.displayScale * size);
        textPaint.setTextSize(PrefCache.displayScale * size);
        // The bounds are measured after the size is set, so the alignment offset matches the drawn
        // text.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textPaint.setColor(colour);
        float scale = 1.0F;
        // scaled multiplies the position, not the text size, by the density; every call in this
        // class passes false, so positions are raw pixels.
        if (scaled) {
            scale = PrefCache.displayScale;
        }
        // Centre subtracts half the text width and right the whole width; e.g. x = 1000 with a 200
        // px wide text draws from 900 centred or 800 right-aligned.
        if (align == ALIGN_CENTER) {
            // The outline is drawn first, so the filled text lands on top of it.
            if (outlined) {
                canvas.drawText(text, x * scale - textBounds.width() / 2, y * scale, strokePaint);
            }
            canvas.drawText(text, x * scale - textBounds.width() / 2, y * scale, textPaint);
        } else if (align == ALIGN_RIGHT) {
            if (outlined) {
                canvas.drawText(text, x * scale - textBounds.width(), y * scale, strokePaint);
            }
            canvas.drawText(text, x * scale - textBounds.width(), y * scale, textPaint);
        } else if (align == ALIGN_LEFT) {
            if (outlined) {
                canvas.drawText(text, x * scale, y * scale, strokePaint);
            }
            canvas.drawText(text, x * scale, y * scale, textPaint);
        }
        // The measured width is returned even when align matched no branch and nothing was drawn.
        return textBounds.width();
    }

    public void showNotice(String message) {
    }

    public void showToast(String message, Context context) {
        // Posting to the UI thread lets this be called from timer and camera threads; the context
        // argument is passed through unchanged.
        uiHandler.post(new ShortToastRunnable(this, context, message));
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Every touch-down replaces selectedWidget, so a long press acts on the widget under that
        // press, and a press on empty space clears it.
        selectedWidget = findWidgetAt(event);
        return true;
    }

    /**
     * Returns the visible widget under the touch position, or null
     */
    public final Widget findWidgetAt(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (dashboardLayout != null) {
            Widget[] widgets = dashboardLayout.getWidgets();
            if (widgets != null) {
                for (Widget widget : widgets) {
                    // CameraDisplay widgets whose view is GONE are skipped, so a hidden inset
                    // cannot be picked.
                    if (!(widget instanceof CameraDisplay) || ((CameraDisplay) widget).getView().getVisibility() != View.GONE) {
                        // The hit box is the widget size times drawScale from its top-left corner,
                        // borders excluded, and the first match in array order wins; e.g. a 150 x
                        // 150 widget at (100, 200) with drawScale 2 covers x 100 to 400 and y 200
                        // to 500.
                        float width = widget.getWidth() * widget.drawScale;
                        float height = widget.getHeight() * widget.drawScale;
                        float left = widget.getX();
                        float top = widget.getY();
                        if (x > left && x < left + width && y > top && y < top + height) {
                            return widget;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        showItemOptions();
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At displayRotation 90, distanceX is replaced by -distanceY before the tests below.
        if (displayRotation == 90) {
            distanceX = -distanceY;
        }
        // Dragging needs a selected widget and either rotation 90 or vertical motion over three
        // times the horizontal; otherwise horizontal motion over three times the vertical switches
        // to page scrolling, and anything in between changes neither flag. Returning false leaves
        // the scroll unconsumed.
        if (!(Math.abs(distanceY) > Math.abs(distanceX) * 3.0F) && displayRotation != 90 || selectedWidget == null) {
            if (Math.abs(distanceX) > Math.abs(distanceY) * 3.0F) {
                widgetDragging = false;
                pageScrolling = true;
            }
        } else {
            widgetDragging = true;
            pageScrolling = false;
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        // All hit tests use the browse icon's width as the icon size, since all icons are loaded
        // at the same size.
        int iconSize = browseVideosIcon.getWidth();
        float x = event.getX();
        // y is shifted up by one icon, so a tap counts for an icon when it lies within the icon's
        // height plus slop on either side.
        float y = event.getY() - iconSize;
        // 15 dp of slop, e.g. 30 px at density 2.
        int slop = (int) (PrefCache.displayScale * 15.0F);
        // Only taps in the left strip, up to the icon width plus 10 dp, can hit an icon.
        if (x > 0.0F && x < iconSize + PrefCache.displayScale * 10.0F) {
            // E.g. density 2, icon 64 px, slop 30, canvas height 1080: the browse icon is drawn
            // from 568 to 632, and touches with event y between 538 and 662 reach this branch.
            if (y - slop < canvasHeight - PrefCache.displayScale * 256.0F && slop + y > canvasHeight - iconSize - PrefCache.displayScale * 256.0F) {
                // Browse videos
                if (recording) {
                    stopRecording();
                }
                rootLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                startActivity(new Intent(this, PlayActivity.class));
            } else if (y - slop < canvasHeight - PrefCache.displayScale * 128.0F && slop + y > canvasHeight - iconSize - PrefCache.displayScale * 128.0F) {
                // Show/hide map
                mapVisible = !mapVisible;
                // Only the view's visibility changes; the showMap setting is not written here.
                if (mapVisible) {
                    mapView.setVisibility(View.VISIBLE);
                } else {
                    mapView.setVisibility(View.GONE);
                }
                rootLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (y - slop < canvasHeight - PrefCache.displayScale * 60.0F && slop + y > canvasHeight - iconSize - PrefCache.displayScale * 60.0F) {
                // Toggle recording
                if (SystemClock.elapsedRealtime() < captureRequestTime + 2000L) {
                    // Taps within 2000 ms of the last screen-capture request are ignored.
                    // requestScreenCapture stamps captureRequestTime, so a double tap cannot launch
                    // the consent dialog twice.
                    return true;
                }
                // startPending shows "Starting..." until onActivityResult clears it; a tap while
                // already recording leaves it false.
                if (!recording) {
                    startPending = true;
                }
                // While recordStartThread is still set, another tap starts no new thread; this
                // class never sets it back to null.
                if (recordStartThread == null) {
                    recordStartThread = new Thread(new RecordTask(this));
                    recordStartThread.start();
                }
            } else if (y - slop < canvasHeight - PrefCache.displayScale * 320.0F && slop + y > canvasHeight - iconSize - PrefCache.displayScale * 320.0F) {
                rootLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                showMainMenu();
            } else if (y - slop < canvasHeight - PrefCache.displayScale * 192.0F && slop + y > canvasHeight - iconSize - PrefCache.displayScale * 192.0F && !recording) {
                // Microphone on/off
                rootLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The mic toggle is refused while recording, because prepareRecorder already fixed
                // the audio setting for the running recorder.
                micEnabled = !micEnabled;
            }
        }
        // Every tap triggers a redraw, whether or not it hit an icon; false leaves the event
        // unconsumed.
        dashboardView.postInvalidate();
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Each move while recording restarts a 1000 ms countdown: the earlier post of
        // pendingStopHandler is removed and a new one posted.
        if (event.getAction() == MotionEvent.ACTION_MOVE && recording) {
            uiHandler.removeCallbacks(pendingStopHandler);
            uiHandler.postDelayed(pendingStopHandler, 1000L);
        }
        // The end of any gesture clears both scroll modes.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pageScrolling = false;
            widgetDragging = false;
        }
        return false;
    }

    /**
     * Four fixed entries in this order; MainMenuClickListener receives the adapter and the dialog
     * to act on the chosen entry.
     */
    public final void showMainMenu() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Item options"));
        ListView listView = new ListView(this);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{ADD_DISPLAY_LABEL, CALIBRATE_LABEL, SETTINGS_LABEL, LAYOUT_SETTINGS_LABEL});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MainMenuClickListener(this, adapter, dialog));
        // FLAG_FULLSCREEN on the dialog's window keeps the status bar hidden while the dialog is
        // open.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void confirmResetLayout() {
        // setButton fills the positive slot and setButton2 the negative one.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(RESET_DIALS_LABEL);
        dialog.setMessage(LocalStrings.lookup("Are you sure you want to reset the dials to the default layout?"));
        // Yes runs ActionClickListener; No only dismisses the dialog.
        dialog.setButton(LocalStrings.lookup("Yes"), new ActionClickListener(this));
        dialog.setButton2(LocalStrings.lookup("No"), new DismissClickListener(this));
        dialog.show();
    }

    public void showLayoutOptions() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Dashboard Layout Options:"));
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Three entries, import, export and reset, handled by SecondaryMenuClickListener.
        String[] options = {IMPORT_LAYOUT_LABEL, EXPORT_LAYOUT_LABEL, RESET_DIALS_LABEL};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SecondaryMenuClickListener(this, adapter, dialog));
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void showExportDialog() {
        // The typed name goes to SaveDashClickListener on Ok; Cancel uses NoOpClickListener.
        EditText input = new EditText(this);
        input.setText("");
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this).setTitle(LocalStrings.lookup("Enter filename to save as")).setView(input)
                .setPositiveButton(LocalStrings.lookup("Ok"), new SaveDashClickListener(this, input)).setNegativeButton(LocalStrings.lookup("Cancel"), new NoOpClickListener(this))
                .show();
    }

    public static final File[] listDashboardFiles() {
        // File.listFiles returns null when the folder does not exist or cannot be read, which
        // showImportDialog checks for.
        return DASHBOARD_DIR.listFiles();
    }

    public void showImportDialog() {
        // A raw Vector of File; only .dash names are kept and then sorted with
        // LayoutFileComparator.
        Vector files = new Vector<>();
        File[] found = listDashboardFiles();
        if (found != null) {
            for (File file : found) {
                if (file.getName().endsWith(".dash")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new LayoutFileComparator());
        // With no layouts, a toast explains it instead of an empty dialog.
        if (files.size() == 0) {
            showToast(LocalStrings.lookup("No dashboard layouts found - export a layout first"), this);
        } else {
            Dialog dialog = new Dialog(this);
            dialog.setTitle(LocalStrings.lookup("Select dashboard layout"));
            ListView listView = new ListView(this);
            listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            LogFileAdapter adapter = new LogFileAdapter(this, files);
            listView.setAdapter(adapter);
            adapter.setDialog(dialog);
            listView.setOnItemClickListener(new ImportFileClickListener(this, adapter, dialog));
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(listView);
            dialog.setContentView(container);
            dialog.show();
        }
    }

    public final void showItemOptions() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Item options"));
        ListView listView = new ListView(this);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Widget widget = selectedWidget;
        // With a widget under the press the menu has five entries; without one, only Add display.
        ArrayAdapter<String> adapter = widget != null
                ? new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{ADD_DISPLAY_LABEL, MOVE_DISPLAY_LABEL, DISPLAY_CONFIG_LABEL, RESET_MINMAX_LABEL, DELETE_DISPLAY_LABEL})
                : new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{ADD_DISPLAY_LABEL});
        listView.setAdapter(adapter);
        // The widget captured above is passed on, so a later touch changing selectedWidget does
        // not change what this menu acts on.
        listView.setOnItemClickListener(new ChartMenuClickListener(this, adapter, widget, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void showSensorPicker(String displayType, int position) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Add sensor (Green  = active sensor)"));
        ListView listView = new ListView(this);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Vector pids = new Vector<>();
        try {
            // Fields of each PID info entry are read by position: 0 full name, 1 short name, 2
            // unit, 3 maximum, 4 minimum, 5 scale factor. A malformed entry is skipped alone. A
            // failure, or no Torque, still shows the dialog with the PIDs already read.
            String[] pidIds = TorqueData.service.getPidIds();
            String[] pidInfo = TorqueData.getPidValues(pidIds);
            for (int i = 0; i < pidIds.length; i++) {
                try {
                    String[] parts = pidInfo[i].split(",");
                    PID pid = new PID(pidIds[i]);
                    pid.setName(parts[0]);
                    pid.setShortName(parts[1]);
                    pid.setScale(Float.parseFloat(parts[5]));
                    pid.setMaxValue(Float.parseFloat(parts[3]));
                    pid.setMinValue(Float.parseFloat(parts[4]));
                    pid.setUnit(parts[2]);
                    pid.setPersistent(false);
                    pids.add(pid);
                } catch (Throwable e) {
                    Log2.recordException(e);
                }
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
        // The entries are sorted with PidNameComparator before they are listed.
        Collections.sort(pids, new PidNameComparator());
        PidAdapter adapter = new PidAdapter(this, pids);
        listView.setAdapter(adapter);
        // The chosen display type and position travel with the listener to the next step.
        listView.setOnItemClickListener(new PidSelectClickListener(this, adapter, displayType, position, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void showPidSizeDialog(Context context, PID pid, String displayType, int position) {
        // Uses the passed context rather than this activity for the dialog and its views, and
        // offers all six sizes.
        Dialog dialog = new Dialog(context);
        dialog.setTitle(LocalStrings.lookup("Select size of display"));
        ListView listView = new ListView(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Cancelling is handled by DismissOnCancelListener with this dialog.
        dialog.setOnCancelListener(new DismissOnCancelListener(this, dialog));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{SIZE_TINY_LABEL, SIZE_SMALL_LABEL, SIZE_MEDIUM_LABEL, SIZE_LARGE_LABEL, SIZE_LARGER_LABEL, SIZE_EXTRA_LARGE_LABEL});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new WidgetTypeClickListener(this, adapter, displayType, pid, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    /**
     * Returns the dial setting override for type 12 when one is set, otherwise the given value
     */
    public static final float getValueOrOverride(int type, float value) {
        // E.g. type 12 with a forceRPMScale of 8000 returns 8000 whatever value was passed; any
        // other type, or no provider, returns value unchanged.
        DialSettings settings = TorqueData.getDataProvider();
        // Only type 12 is overridden, and a forceRPMScale of 0 means no override is set.
        return settings != null && type == 12 && settings.forceRPMScale != 0 ? settings.forceRPMScale : value;
    }

    public void showAlert(String title, String message, boolean finishOnDismiss) {
        // Posted, so it can be called off the UI thread; with finishOnDismiss true,
        // ShowMessageRunnable receives that choice.
        uiHandler.post(new ShowMessageRunnable(this, finishOnDismiss, message, title));
    }

    public void showDisplayTypeDialog(int position) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Select type of display"));
        ListView listView = new ListView(this);
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The labels and icons are parallel arrays of 14 each: entry i of one belongs with entry i
        // of the other.
        LabelledImageAdapter adapter = new LabelledImageAdapter(this, new String[]{NEEDLE_DIAL_LABEL, METER_DIAL_LABEL, HALF_METER_DIAL_LABEL, HALF_NEEDLE_DIAL_LABEL, DIGITAL_LABEL, COMPASS_LABEL, PITCH_METER_LABEL, ROLL_METER_LABEL, GRAPH_LABEL, HISTOGRAM_LABEL, ON_OFF_LABEL, BAR_LABEL, ACCELERATION_LABEL, MAP_LABEL},
                new int[]{R.drawable.type_needle, R.drawable.type_meter, R.drawable.type_halfmeter, R.drawable.type_halfneedle, R.drawable.type_digital, R.drawable.type_compass, R.drawable.type_pitch,
                R.drawable.type_roll, R.drawable.type_graph, R.drawable.type_histogram, R.drawable.type_onoff, R.drawable.type_bar, R.drawable.type_acceleration, R.drawable.type_map});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new GaugeOptionClickListener(this, adapter, position, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void showSizeDialog(String displayType, int position) {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Select size of display"));
        // Only three sizes here, unlike the six in showPidSizeDialog; cancelling goes to
        // CancelDismissListener with the position.
        dialog.setOnCancelListener(new CancelDismissListener(this, dialog, position));
        ListView listView = new ListView(this);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The order Small, Medium, Large is what the adapter shows to PluginItemClickListener.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{SIZE_SMALL_LABEL, SIZE_MEDIUM_LABEL, SIZE_LARGE_LABEL});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PluginItemClickListener(this, adapter, displayType, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void addReadynessWidget() {
        // Each add method follows one pattern: build the widget, set its type, pid or pid key and
        // scale 1, add it to the layout, and make it the dragged widget so the next finger
        // movement places it. Failures, such as a null dashboardLayout, are only logged.
        try {
            Widget widget = new Readyness();
            // "8" is the code getSizeCode returns for the large sizes.
            widget.setType("8");
            widget.setPid(-1);
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addClockWidget(String size) {
        try {
            Widget widget = new Clock();
            // The size string is stored as the widget type without any mapping.
            widget.setType(size);
            widget.setPid(-1);
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addGpsWidget() {
        try {
            Widget widget = new GPSPosition();
            widget.setType("8");
            widget.setPid(-1);
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addMapWidget(String size) {
        try {
            Widget widget = new MapWidget();
            // Map and sensor widgets start at display scale 0.5.
            widget.setDisplayScale(0.5F);
            widget.setType(size);
            widget.setPid(-1);
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addCompassWidget(String size) {
        try {
            Widget widget = new Compass();
            widget.setDisplayScale(0.5F);
            widget.setType(size);
            // The pid key is DeviceUtils.toHex of a fixed id followed by ",0", the same key shape
            // MapPositionTask uses.
            widget.setPidKey(DeviceUtils.toHex(16716347) + ",0");
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addRollMeterWidget(String size) {
        try {
            Widget widget = new RollMeter();
            widget.setDisplayScale(0.5F);
            widget.setType(size);
            widget.setPidKey(DeviceUtils.toHex(16716363) + ",0");
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addAcceleratorWidget(String size) {
        try {
            Widget widget = new Accelerator();
            widget.setDisplayScale(0.5F);
            widget.setType(size);
            widget.setPidKey(DeviceUtils.toHex(16716370) + ",0");
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    public void addPitchMeterWidget(String size) {
        try {
            Widget widget = new PitchMeter();
            widget.setDisplayScale(0.5F);
            widget.setType(size);
            widget.setPidKey(DeviceUtils.toHex(16716364) + ",0");
            widget.setScale(1.0F);
            dashboardLayout.addWidget(widget);
            draggedWidget = widget;
            draggedWidget.setDragging(true);
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    /**
     * Maps a size label to the size code used by widgets
     */
    public static String getSizeCode(String label) {
        // Small gives "7", Medium "11", Large, Larger and Extra Large "8", and any other label,
        // Tiny included, "7". The comparison is against the current, possibly translated, labels.
        return label.equals(SIZE_SMALL_LABEL) ? "7"
                : label.equals(SIZE_MEDIUM_LABEL) ? "11" : label.equals(SIZE_LARGE_LABEL) ? "8" : label.equals(SIZE_LARGER_LABEL) ? "8" : label.equals(SIZE_EXTRA_LARGE_LABEL) ? "8" : "7";
    }

    public void startTickTimer() {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        tickTimer = new Timer("TickThread");
        // scheduleAtFixedRate keeps a 20 ms rhythm, about 50 runs a second, by running late
        // executions back to back instead of drifting.
        tickTimer.scheduleAtFixedRate(new ChannelPollTask(this), 10L, 20L);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Runs the task if storage can be written, otherwise asks for the storage permission
     */
    private boolean runWithStoragePermission(Activity activity, Runnable runnable) {
        // Without write permission, the permission is requested, false is returned and the
        // runnable waits; the permission result handler runs it once the permission is granted.
        if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Only one pending task is kept; a second request before the result arrives replaces
            // the first.
            storageTask = runnable;
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, STORAGE_PERMISSION_REQUEST_CODE);
            return false;
        }
        try {
            // The folder and a .nomedia file are written before every run; a .nomedia file keeps
            // the media scanner from indexing the folder.
            DASHBOARD_DIR.mkdirs();
            File file = new File(DASHBOARD_DIR, ".nomedia");
            FileOutputStream stream = new FileOutputStream(file);
            stream.write("\n\n".getBytes());
            stream.flush();
            stream.close();
        } catch (Throwable e) {
            Log2.recordException(e);
        }
        // The runnable runs on the calling thread, after the folder is ready.
        runnable.run();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Camera and microphone: a result of the expected length with any denial shows one
                // toast, and a result of another length, such as after a cancelled request, shows
                // the other. Nothing here opens a camera.
                if (grantResults.length == REQUIRED_PERMISSIONS.length) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            showToast(LocalStrings.lookup("Permission not granted - cannot start recording"), this);
                            break;
                        }
                    }
                    break;
                }
                showToast(LocalStrings.lookup("Permissions not granted"), this);
                break;
            case STORAGE_PERMISSION_REQUEST_CODE:
                // Storage: on grant the stored task goes through runWithStoragePermission again,
                // which now passes its check; on denial StoragePermissionRunnable is posted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DASHBOARD_DIR.mkdirs();
                    if (storageTask != null) {
                        runWithStoragePermission(this, storageTask);
                    }
                    break;
                }
                uiHandler.post(new StoragePermissionRunnable(this));
                break;
            default:
                break;
        }
    }


    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class SizeAreaComparator implements Comparator {
        /**
         * A raw Comparator, so both arguments are cast to Size; a non-Size argument throws
         * ClassCastException.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareArea((Size) lhs, (Size) rhs);
        }

        /**
         * Long.signum turns the area difference into -1, 0 or 1; e.g. 1920 x 1080 = 2073600
         * against 1280 x 720 = 921600 gives 1.
         */
        public int compareArea(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Shows an error message dialog.
     */
    public static class MessageDialogFragment extends DialogFragment {
        private static final String MESSAGE_KEY = "message";

        /**
         * The message is kept in the arguments bundle, which the platform restores when it
         * recreates the fragment.
         */
        public static MessageDialogFragment newInstance(String message) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString(MESSAGE_KEY, message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            // OK runs FinishOnClickListener with the hosting activity.
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(MESSAGE_KEY))
                    .setPositiveButton(android.R.string.ok, new FinishOnClickListener(this, activity))
                    .create();
        }
    }

    /**
     * Bounds of the label under the storage bar
     */
    private Rect freeLabelBounds = new Rect();

    /**
     * Returns true if the permissions passed in have all been granted
     *
     * @param permissions
     * @return
     */
    private boolean hasAllPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String p : permissions) {
            int result = checkSelfPermission(p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldExplainPermissions(String[] permissions) {
        // True as soon as the system suggests a rationale for any one of the permissions.
        for (String p : permissions) {
            boolean shouldExplain = shouldShowRequestPermissionRationale(p);
            if (shouldExplain) {
                return true;
            }
        }
        return false;
    }

    private void requestCameraPermissions() {
        if (shouldExplainPermissions(REQUIRED_PERMISSIONS)) {
            requestPermissions(REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            requestPermissions(REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * The device currently in use for the main camera, can be null.
     */
    private CameraDevice mainCameraDevice;
    /**
     * The device currently in use for the second camera, can be null.
     */
    private CameraDevice secondCameraDevice;
    /**
     * The device currently in use for the third camera, can be null.
     */
    private CameraDevice thirdCameraDevice;
    /**
     * The USB device each slot uses; onConnect and onDettach match an event against these with
     * equals to pick the slot, checking main, then second, then third.
     */
    private UsbDevice mainUsbDevice;
    private UsbDevice secondUsbDevice;

    private UsbDevice thirdUsbDevice;

    private List<UsbDevice> pendingUsbDevices;
    private List<UsbDevice> scannedUsbDevices = null;
    /**
     * This class only stores and returns these flags through the static accessors.
     */
    private boolean previewActive = false;
    private boolean secondCameraOpen = false;
    private boolean usbCameraRequested = false;

    @Override
    public void onAttach(UsbDevice usbDevice) {

    }

    @Override
    public void onDettach(UsbDevice usbDevice) {
        // An unplugged camera is closed in its slot; the next scan reopens the slot.
        if (usbDevice.equals(mainUsbDevice)) {
            // Releasing the main slot also unregisters usbMonitor, as releaseMainCamera does, and
            // sets no overlay text.
            releaseMainCamera();
        } else if (usbDevice.equals(secondUsbDevice)) {
            releaseSecondCamera();
            cameraDisplay1.setOverlayText("Cam 2 Offline");
        } else if (usbDevice.equals(thirdUsbDevice)) {
            releaseThirdCamera();
            cameraDisplay2.setOverlayText("Cam 3 Offline");
        }
    }

    @Override
    public void onConnect(UsbDevice usbDevice, USBMonitor.UsbControlBlock usbControlBlock, boolean createNew) {
        try {
            // Each slot runs the same steps: drop any old UVCCamera, open a new one on the control
            // block, list and sort its sizes, pick one with chooseSizeForScreenLimited, post an
            // aspect update, set the size and start the preview on the slot's texture.
            if (usbDevice.equals(mainUsbDevice)) {
                try {
                    if (uvcCamera1 != null) {
                        // The earlier instance is destroyed first, so a reconnect does not leave
                        // two cameras open for one slot.
                        uvcCamera1.destroy();
                    }
                    uvcCamera1 = new UVCCamera();
                    uvcCamera1.open(usbControlBlock);

                    List<com.serenegiant.usb.Size> sizes = uvcCamera1.getSupportedSizeList();
                    // The sort order matters, because every pass of the chooser takes the first
                    // match and its fallback takes the last element.
                    Collections.sort(sizes, new CameraSizeComparator(this));

                    Size[] previewSizes = new Size[sizes.size()];
                    int pos = 0;
                    for (com.serenegiant.usb.Size s : sizes) {
                        previewSizes[pos++] = new Size(s.width, s.height);
                    }

                    // The main slot measures against the whole layout with the 800 cap (lesshp
                    // false).
                    final Size chosenSize = chooseSizeForScreenLimited(previewSizes, rootLayout.getWidth(), rootLayout.getHeight(), false);
                    uiHandler.post(new SurfaceAspectRunnable(this, chosenSize));
                    try {
                        // If the chosen size is refused, 640 x 480 is tried with 0 instead of 1 as
                        // the third argument; if that throws IllegalArgumentException the camera
                        // is destroyed and the slot left empty.
                        uvcCamera1.setPreviewSize(chosenSize.getWidth(), chosenSize.getHeight(), 1);
                    } catch (Throwable e) {
                        Log2.recordException(e);
                        try {
                            uvcCamera1.setPreviewSize(640, 480, 0);
                        } catch (IllegalArgumentException ee) {
                            uvcCamera1.destroy();
                            uvcCamera1 = null;
                            Log2.recordException(e);
                        }
                    }
                    // The preview only starts when one of the two sizes was accepted.
                    if (uvcCamera1 != null) {
                        SurfaceTexture st = cameraTexture1.getSurfaceTexture();
                        // With no SurfaceTexture yet, the preview display is set to null.
                        Surface surface = st != null ? new Surface(st) : null;
                        uvcCamera1.setPreviewDisplay(surface);
                        uvcCamera1.startPreview();
                    }
                } catch (Throwable e) {
                    Log2.recordException(e);
                }
            } else if (usbDevice.equals(secondUsbDevice)) {
                try {
                    if (uvcCamera2 != null) {
                        uvcCamera2.destroy();
                    }
                    uvcCamera2 = new UVCCamera();
                    uvcCamera2.open(usbControlBlock);

                    List<com.serenegiant.usb.Size> sizes = uvcCamera2.getSupportedSizeList();
                    Collections.sort(sizes, new PreviewSizeComparator(this));

                    Size[] previewSizes = new Size[sizes.size()];
                    int pos = 0;
                    for (com.serenegiant.usb.Size s : sizes) {
                        previewSizes[pos++] = new Size(s.width, s.height);
                    }
                    // The insets measure against their own view and use the 640 cap (lesshp true).
                    final Size chosenSize = chooseSizeForScreenLimited(previewSizes, cameraTexture2.getWidth(), cameraTexture2.getHeight(), true);
                    uiHandler.post(new PreviewAspectRunnable(this, chosenSize));
                    try {
                        uvcCamera2.setPreviewSize(chosenSize.getWidth(), chosenSize.getHeight(), 1);
                    } catch (Throwable e) {
                        Log2.recordException(e);
                        try {
                            uvcCamera2.setPreviewSize(640, 480, 0);
                        } catch (IllegalArgumentException ee) {
                            uvcCamera2.destroy();
                            uvcCamera2 = null;
                            Log2.recordException(e);
                        }
                    }
                    if (uvcCamera2 != null) {
                        SurfaceTexture st = cameraTexture2.getSurfaceTexture();
                        Surface surface = st != null ? new Surface(st) : null;
                        uvcCamera2.setPreviewDisplay(surface);
                        uvcCamera2.startPreview();
                        // The overlay text is cleared once the preview runs; a camera lost in the
                        // fallback above shows "Cam 2 Offline" instead.
                        cameraDisplay1.setOverlayText(null);
                    } else {
                        cameraDisplay1.setOverlayText("Cam 2 Offline");
                    }
                } catch (Throwable e) {
                    Log2.recordException(e);
                    cameraDisplay1.setOverlayText("Cam 2 Offline");
                }
            } else if (usbDevice.equals(thirdUsbDevice)) {
                try {
                    if (uvcCamera3 != null) {
                        uvcCamera3.destroy();
                    }
                    uvcCamera3 = new UVCCamera();
                    uvcCamera3.open(usbControlBlock);

                    List<com.serenegiant.usb.Size> sizes = uvcCamera3.getSupportedSizeList();
                    Collections.sort(sizes, new PictureSizeComparator(this));

                    Size[] previewSizes = new Size[sizes.size()];
                    int pos = 0;
                    for (com.serenegiant.usb.Size s : sizes) {
                        previewSizes[pos++] = new Size(s.width, s.height);
                    }

                    // Same choice as the second slot, against cameraTexture3's size.
                    final Size chosenSize = chooseSizeForScreenLimited(previewSizes, cameraTexture3.getWidth(), cameraTexture3.getHeight(), true);
                    uiHandler.post(new TextureAspectRunnable(this, chosenSize));
                    try {
                        uvcCamera3.setPreviewSize(chosenSize.getWidth(), chosenSize.getHeight(), 1);
                    } catch (Throwable e) {
                        Log2.recordException(e);
                        try {
                            uvcCamera3.setPreviewSize(640, 480, 0);
                        } catch (IllegalArgumentException ee) {
                            uvcCamera3.destroy();
                            uvcCamera3 = null;
                            Log2.recordException(e);
                        }
                    }
                    if (uvcCamera3 != null) {
                        SurfaceTexture st = cameraTexture3.getSurfaceTexture();
                        Surface surface = st != null ? new Surface(st) : null;
                        uvcCamera3.setPreviewDisplay(surface);
                        uvcCamera3.startPreview();
                        cameraDisplay2.setOverlayText(null);
                    } else {
                        cameraDisplay2.setOverlayText("Cam 3 Offline");
                    }
                } catch (Throwable e) {
                    Log2.recordException(e);
                    cameraDisplay2.setOverlayText("Cam 3 Offline");
                }
            }
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }

    @Override
    public void onDisconnect(UsbDevice usbDevice, USBMonitor.UsbControlBlock usbControlBlock) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * The current {@link android.hardware.camera2.CameraCaptureSession} for camera preview.
     */
    private CameraCaptureSession mainSession;
    /**
     * The current {@link android.hardware.camera2.CameraCaptureSession} for camera preview.
     */
    private CameraCaptureSession secondSession;
    /**
     * The current {@link android.hardware.camera2.CameraCaptureSession} for camera preview.
     */
    private CameraCaptureSession thirdSession;

    /**
     * The {@link android.hardware.camera2.CaptureRequest.Builder} for camera preview
     */
    private CaptureRequest.Builder mainRequestBuilder;
    /**
     * The {@link android.hardware.camera2.CaptureRequest.Builder} for camera preview
     */
    private CaptureRequest.Builder secondRequestBuilder;
    /**
     * The {@link android.hardware.camera2.CaptureRequest.Builder} for camera preview
     */
    private CaptureRequest.Builder thirdRequestBuilder;

    /**
     * One USB camera per slot, created in onConnect and destroyed in the matching release method.
     */
    private UVCCamera uvcCamera1;
    private UVCCamera uvcCamera2;
    private UVCCamera uvcCamera3;
    /**
     * Set from outside through setUsbMonitor; releaseMainCamera unregisters it.
     */
    private USBMonitor usbMonitor;

    private String mainCameraId;
    /**
     * Holds the same Size as previewSize1; createMainPreview takes the buffer size from this one.
     */
    private Size selectedPreviewSize;
    /**
     * An Integer, so it is null until a camera2 camera has been opened.
     */
    private Integer sensorOrientation;

    public final void showDisplayConfigDialog() {
        final Dialog alert = new Dialog(this);
        alert.setTitle(LocalStrings.lookup("Display configuration"));

        final ListView gaugeListView = new ListView(this);
        gaugeListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        gaugeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Works on the widget from the last touch-down.
        final Widget currentEditItem = this.selectedWidget;

        Vector<String> availableActions = new Vector<String>();

        // Cancelling is handled by DisplayConfigCancelListener with this dialog.
        alert.setOnCancelListener(new DisplayConfigCancelListener(this, alert));

        // OnOff displays get the wording option first.
        if (currentEditItem != null && (currentEditItem instanceof OnOff)) {
            availableActions.add(CHANGE_ONOFF_LABEL);
        }
        // Meter-like displays get seven options, from title to size; any other widget gets only
        // Change title.
        if (((currentEditItem != null) && (currentEditItem instanceof Meter)) ||
                (currentEditItem instanceof BarMeter) ||
                (currentEditItem instanceof Histogram) ||
                (currentEditItem instanceof MeterB) ||
                (currentEditItem instanceof HalfMeter) ||
                (currentEditItem instanceof Readout) ||
                ((currentEditItem instanceof Graph))) {
            availableActions.add(CHANGE_TITLE_LABEL);
            availableActions.add(SET_MAX_LABEL);
            availableActions.add(SET_MIN_LABEL);
            availableActions.add(SET_HIGH_WARNING_LABEL);
            availableActions.add(SET_LOW_WARNING_LABEL);
            availableActions.add(CHANGE_TYPE_LABEL);
            availableActions.add(CHANGE_SIZE_LABEL);
        } else if (currentEditItem != null) {
            availableActions.add(CHANGE_TITLE_LABEL);
        }
        // Decimal places is added whenever the widget reports that it shows a number.
        if (currentEditItem.showsNumber()) {
            availableActions.add(DECIMAL_PLACES_LABEL);
        }

        // Options appear in the order they were added; SettingsItemClickListener receives the
        // adapter and the widget.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                availableActions.toArray(new String[availableActions.size()]));

        gaugeListView.setAdapter(adapter);
        gaugeListView.setOnItemClickListener(new SettingsItemClickListener(this, adapter, currentEditItem, this, alert));

        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        container.addView(gaugeListView);
        alert.setContentView(container);
        // A failure to show the dialog is logged rather than thrown.
        try {
            alert.show();
        } catch (Throwable e) {
            Log2.recordException(e);
        }
    }


    public void showDisplaySizePicker(final Widget widget) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Choose display size"));
        final ListView gaugeListView = new ListView(this);
        gaugeListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        gaugeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Six sizes; GaugeCloneListener receives the widget and the chosen entry.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{

                SIZE_TINY_LABEL,
                SIZE_SMALL_LABEL,
                SIZE_MEDIUM_LABEL,
                SIZE_LARGE_LABEL,
                SIZE_LARGER_LABEL,
                SIZE_EXTRA_LARGE_LABEL,
        });
        gaugeListView.setAdapter(adapter);
        gaugeListView.setOnItemClickListener(new GaugeCloneListener(this, adapter, widget, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        container.addView(gaugeListView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void showDisplayTypePicker(final Widget widget) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Select type of display"));
        final ListView gaugeListView = new ListView(this);
        gaugeListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        gaugeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Seven types with matching icons in parallel arrays, a subset of the list in
        // showDisplayTypeDialog.
        final LabelledImageAdapter adapter = new LabelledImageAdapter(this, new String[]{
                NEEDLE_DIAL_LABEL,
                METER_DIAL_LABEL,
                HALF_METER_DIAL_LABEL,
                HALF_NEEDLE_DIAL_LABEL,
                BAR_LABEL,
                GRAPH_LABEL,
                DIGITAL_LABEL,
        }, new int[]{
                R.drawable.type_needle,
                R.drawable.type_meter,
                R.drawable.type_halfmeter,
                R.drawable.type_halfneedle,
                R.drawable.type_bar,
                R.drawable.type_graph,
                R.drawable.type_digital,
        });
        gaugeListView.setAdapter(adapter);
        gaugeListView.setOnItemClickListener(new GaugeTypeListener(this, adapter, widget, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        container.addView(gaugeListView);
        dialog.setContentView(container);
        dialog.show();
    }

    public void showOnOffTextPicker(final Widget widget) {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(LocalStrings.lookup("Select On/Off text"));
        final ListView gaugeListView = new ListView(this);
        gaugeListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        gaugeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Six wording pairs; GaugeSourceListener receives the widget and the chosen entry.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                LocalStrings.lookup(ON_OFF_TEXT),
                LocalStrings.lookup(YES_NO_TEXT),
                LocalStrings.lookup(ACTIVE_TEXT),
                LocalStrings.lookup(STARTED_TEXT),
                LocalStrings.lookup(BUSY_TEXT),
                LocalStrings.lookup(COMPLETE_TEXT),
        });
        gaugeListView.setAdapter(adapter);
        gaugeListView.setOnItemClickListener(new GaugeSourceListener(this, adapter, widget, dialog));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        container.addView(gaugeListView);
        dialog.setContentView(container);
        dialog.show();
    }

    /**
     * Map overlay that draws the car icon at the current GPS position
     */
    private class CarOverlay extends Overlay {
        private final OverlayItem markerItem = new OverlayItem("Data point", "snippet", new GeoPoint(0, 0));
        private boolean highlighted = false;
        private final RectF bounds = new RectF();
        private final Rect rect = new Rect();
        private final Point point = new Point();
        private final Point screenPoint = new Point();
        int selectedIndex = -1;
        int markerSize = 110;
        private final Rect textRect = new Rect();
        private Drawable marker;
        private Projection projection;

        public CarOverlay(Context context, Drawable drawable) {
            super(context);
            marker = drawable;
            // mapView's projection is read in the constructor, so the map must exist first; draw
            // uses the view's projection at draw time instead.
            projection = PluginActivity.this.mapView.getProjection();
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        @Override
        public final void draw(Canvas canvas, MapView view, boolean shadow) {
            try {
                if (PluginActivity.this.currentPosition != null) {
                    // The position is converted with the projection current at draw time, so the
                    // icon follows pans and zooms.
                    view.getProjection().toPixels(PluginActivity.this.currentPosition, screenPoint);
                    // The bitmap's top-left corner is drawn 8 px left of and 9 px above the point,
                    // with no paint.
                    canvas.drawBitmap(PluginActivity.this.carIcon, screenPoint.x - 8, screenPoint.y - 9, null);
                }
            } catch (Throwable e) {
                Log.e("Torque", e.getMessage(), e);
            }
        }

        public final void drawCenteredText(Canvas canvas, float x, float y, String text, Paint paint) {
            paint.getTextBounds(text, 0, text.length(), textRect);
            // Centred on x by half the measured width and moved down by half the height; e.g. a 40
            // x 12 text at (100, 50) starts at x 80 with its baseline at 56.
            canvas.drawText(text, x - textRect.width() / 2, textRect.height() / 2 + y, paint);
        }
    }

    /**
     * View that draws the dashboard and handles dragging of widgets
     */
    public class DashboardView extends ImageView {
        /**
         * Factor passed to both smoothers; they are rebuilt with it after each drag, so the next
         * drag does not start from old positions.
         */
        private static final float SMOOTHING = 0.5F;
        private Bitmap buffer;
        Canvas bufferCanvas;
        private Paint paint = new Paint();
        private ExponentialSmoother xSmoother = new ExponentialSmoother(SMOOTHING);
        private ExponentialSmoother ySmoother = new ExponentialSmoother(SMOOTHING);
        float touchX = 0.0F;
        float touchY = 0.0F;
        /**
         * Positions are reduced to multiples of 20 px by subtracting the remainder, e.g. 137
         * becomes 120.
         */
        boolean snapToGrid = true;

        public DashboardView(Context context) {
            super(context);
            // No background, so the camera and map views behind show through.
            setBackgroundDrawable(null);
        }

        @Override
        public void draw(Canvas canvas) {
            // drawing brackets the whole draw; the catch only logs, so the flag is cleared even
            // when drawing fails.
            PluginActivity.this.drawing = true;
            PluginActivity.this.drawRequested = false;
            try {
                PluginActivity.this.drawDashboard(canvas);
            } catch (Throwable e) {
                Log2.recordException(e);
            }
            // lastDrawTime is stamped when each draw ends.
            PluginActivity.this.lastDrawTime = SystemClock.elapsedRealtime();
            PluginActivity.this.drawing = false;
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            // ACTION_UP ends a drag: the widget is released and fresh smoothers made before the
            // check below, so that event goes on to the gesture detector.
            if (event.getAction() == MotionEvent.ACTION_UP && draggedWidget != null) {
                draggedWidget.setDragging(false);
                draggedWidget = null;
                xSmoother = new ExponentialSmoother(SMOOTHING);
                ySmoother = new ExponentialSmoother(SMOOTHING);
            }
            if (draggedWidget != null) {
                // At displayRotation 90 the axes are swapped: x becomes screenWidthPx minus the
                // touch y, and y becomes the touch x.
                if (PluginActivity.this.displayRotation == 90) {
                    touchX = -event.getY() + PluginActivity.this.screenWidthPx;
                    touchY = event.getX();
                } else {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                touchX = xSmoother.smooth(touchX);
                touchY = ySmoother.smooth(touchY);
                // The widget is centred on the smoothed touch point, minus widgetOffsetX; e.g. a
                // touch at (500, 300) with a 150 px widget at drawScale 1 gives (425, 225),
                // snapped to (420, 220).
                int x = (int) (touchX - draggedWidget.getWidth()
                        * draggedWidget.drawScale / 2.0F - PluginActivity.this.widgetOffsetX);
                int y = (int) (touchY - draggedWidget.getHeight()
                        * draggedWidget.drawScale / 2.0F);
                if (snapToGrid) {
                    x -= x % 20;
                    y -= y % 20;
                }
                draggedWidget.setX(x);
                draggedWidget.setY(y);
                // true consumes the event, so no gesture runs while dragging.
                return true;
            }
            // Without a drag, every touch goes to the activity's gesture detector.
            return PluginActivity.this.gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Moves the map to the current GPS position
     */
    public class MapPositionTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Runs every 350 ms on mapUpdateTimer's thread and does nothing until the service
                // and the map controller exist.
                if (TorqueData.service != null && PluginActivity.this.mapController != null) {
                    // Both values are read in one call, by the keys ff1005,0 and ff1006,0.
                    float[] values = TorqueData.service.getFloatValues(new String[]{"ff1005,0", "ff1006,0"});
                    // The map moves when either value differs from the last ones read. The stored
                    // pair is updated at the same time.
                    if (values[0] != PluginActivity.this.lastPosition[0] || values[1] != PluginActivity.this.lastPosition[1]) {
                        PluginActivity.this.lastPosition[0] = values[0];
                        PluginActivity.this.lastPosition[1] = values[1];
                        // The values become an integer GeoPoint in millionths of a degree, the
                        // second value first, as osmdroid's int constructor takes latitude then
                        // longitude; e.g. 51.5 becomes 51500000.
                        PluginActivity.this.currentPosition = new GeoPoint((int) (values[1] * 1E06), (int) (values[0] * 1E06));
                        // The first fix with both values non-zero centres the map at once and
                        // later ones animate; a pair with a zero value is animated to rather than
                        // centred.
                        if (PluginActivity.this.firstFix && values[1] != 0.0F && values[0] != 0.0F) {
                            PluginActivity.this.firstFix = false;
                            PluginActivity.this.mapController.setCenter(PluginActivity.this.currentPosition);
                        } else {
                            PluginActivity.this.mapController.animateTo(PluginActivity.this.currentPosition);
                        }
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException cancels this task for good; the next resume schedules a new
                // one.
                Log.e("TorqueRecord", e.getMessage(), e);
                cancel();
            } catch (Throwable e) {
                // Any other failure is printed and the task sleeps 200 ms, which also delays the
                // timer thread's next run.
                e.printStackTrace();
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e1) {
                }
            }
        }
    }

    /**
     * Releases the recording resources when the media projection stops
     */
    public class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Runs when the projection stops through anything other than stopRecording, which
            // unregisters this callback first; the recording stops the same way.
            Log2.logMessage("Media recording stop callback called");
            stopRecording();
        }
    }

}
