/*
 * Full-screen landscape player that lists recording folders, plays a chosen folder's video.mp4 on
 * a SurfaceView, and stacks a translucent map snapshot and a dashboard above it, loaded from
 * dashboard.dat and pidlog.csv. updateLocation stores each fix as a target along with step sizes.
 * A 100 ms timer calls animateMarker to ease the smoothed position and heading toward that target,
 * and the map overlay recenters there and draws a rotated arrow. onResume builds the views, player
 * and timers, and onPause cancels and releases them, so the two must pair. Taps near the
 * lower-left icon toggle the map.
 */
package app.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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
import android.widget.ImageView;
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

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.soltetec.recorder.R;

public class RecordingPlayerActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, SurfaceHolder.Callback {
	public static final int MODE_HIDE = 0;
	public static final int MODE_SHOW = 1;
	public static final int MODE_TOGGLE = 2;

	/**
	 * Cleared after the first fix; only that first fix posts a TargetUpdateRunnable to the UI
	 * handler.
	 */
	public boolean firstFix = true;
	/**
	 * When true, the back key finishes the activity; otherwise it reopens the recording picker.
	 * showRecordingPicker sets it true in both of its outcomes.
	 */
	boolean finishOnBack = false;

	private static final int DEFAULT_ZOOM = 9;

	private static final String SHOW_HIDE_MAP_TITLE = "Show/Hide map";
	private static final String SELECT_RECORDING_TITLE = "Select Recording";

	/**
	 * Latitude jump, in the same integer units as a fix's lat, beyond which updateLocation snaps
	 * the smoothed position to the fix instead of animating toward it.
	 */
	private static int POSITION_JUMP_THRESHOLD = 1000;
	private static final String MAP_ATTRIBUTION = "Map data \u00a9 OpenStreetMap contributors, CC BY-SA";
	MediaPlayer mediaPlayer;
	private MediaController mediaController;
	DashboardLayout dashboardData;
	private Timer playbackTimer;
	private Timer uiTimer;
	private Timer progressTimer;
	Timer tickTimer;
	DashboardLogReader pidLog;
	private SurfaceView videoSurface;
	private SurfaceHolder surfaceHolder;
	private MapView mapView;


	private LocationMarkerOverlay markerOverlay;

	/**
	 * Toggle icons: hiddenMapBitmap while the map is off, mapOverlayBitmap while it is on;
	 * arrowBitmap is the heading marker drawn rotated on the map.
	 */
	private Bitmap hiddenMapBitmap;
	private Bitmap mapOverlayBitmap;
	private Bitmap arrowBitmap;

	public Paint textPaint = new Paint();
	public Paint strokePaint = new Paint();
	public Paint shadowPaint = new Paint();

	private GestureDetector gestureDetector;

	private LinearLayout linearLayout;
	private MapOverlayView mapOverlayView;

	FrameLayout rootLayout;

	IMapController mapController;
	private Handler handler;
	private static final int TRANSLUCENT_GREY = Color.argb(100, 162, 162, 162);
	File playbackDir;
	private Dialog selectionDialog;
	/**
	 * Read by the overlay drawing and flipped by taps on the toggle icon or by the menu item.
	 */
	private boolean showMap = true;

	private int thresholdPx;

	/**
	 * Per-tick step sizes computed by updateLocation and used by animateMarker: heading moves
	 * headingDelta/9 per tick, and position moves latDelta/10 or lonDelta/10 per tick.
	 */
	float headingDelta = 0;
	int latDelta = 0, lonDelta = 0;

	private SampleValue latestFix;
	private GeoPoint latestPoint;
	private float headingAngle = 0;
	/**
	 * Animated position and heading that the map centers on; they trail latestFix and are advanced
	 * by animateMarker.
	 */
	private double smoothedLat = 0, smoothedLon = 0;
	private GeoPoint lastPoint;

	private GeoPoint fixPoint = new GeoPoint(0, 0);
	private TextView helpText;
	/**
	 * Size of the last overlay canvas, recorded by drawMapOverlay and used by the tap hit tests;
	 * zero until the first draw.
	 */
	int canvasHeight = 0, canvasWidth = 0;

	private Rect textBounds = new Rect();


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		TorqueData.appContext = getApplicationContext();
		PrefCache.displayScale = getResources().getDisplayMetrics().density;
		thresholdPx = (int) (PrefCache.displayScale * 150);

		helpText = new TextView(this);
		helpText.setText(LocalStrings.lookup("This is the video player\n\nTo record a video, start the Torque Pro app, then tap the 'Track Recorder' plugin to record a video"));
		helpText.setTextSize(20);
		helpText.setPadding((int) (30 * PrefCache.displayScale), (int) (30 * PrefCache.displayScale),
				(int) (30 * PrefCache.displayScale), (int) (30 * PrefCache.displayScale));
		helpText.setTextColor(Color.GRAY);
		helpText.setGravity(Gravity.CENTER);

		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		// drawLabel resets the text size of both paints on every call, so these sizes matter only
		// for other users of these public paints.
		textPaint.setTextSize(11 * 3f);

		strokePaint.setColor(Color.BLACK);
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(11 * 3f);
		strokePaint.setStrokeWidth(3);
		strokePaint.setAlpha(180);

		// Stroke style makes strokePaint draw an outline, which drawLabel places under the white
		// fill text.
		strokePaint.setStyle(Paint.Style.STROKE);

		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setColor(Color.LTGRAY);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setTextSize(10 * PrefCache.displayScale);
		shadowPaint.setShadowLayer(3f, 0, 0, Color.BLACK);


		// Icons are scaled to 32 dp; the width also sets the size of the tap hit box in onDown and
		// onSingleTapUp.
		mapOverlayBitmap = BitmapLoader.load(getResources(), R.drawable.ic_maps_indicator_current_position_anim1, BitmapLoader.DEFAULT_MODE,
				32f * PrefCache.displayScale,
				32f * PrefCache.displayScale, true);

		hiddenMapBitmap = BitmapLoader.load(getResources(), R.drawable.ic_hide_map, BitmapLoader.DEFAULT_MODE,
				32f * PrefCache.displayScale,
				32f * PrefCache.displayScale, true);

		arrowBitmap = BitmapLoader.load(getResources(), R.drawable.bearing_arrow, BitmapLoader.DEFAULT_MODE,
				10 * PrefCache.displayScale,
				15 * PrefCache.displayScale);

		// Created on the UI thread, so runnables posted from timer or worker threads run back on
		// the UI thread.
		handler = new Handler();

		gestureDetector = new GestureDetector(this, this, handler);
	}

	/**
	 * Removing every view first, helpText included, means addView never receives a child that
	 * still has a parent, which Android rejects.
	 */
	public void showHelpText() {
		rootLayout.removeView(mapView);
		rootLayout.removeView(videoSurface);
		rootLayout.removeView(mapOverlayView);
		rootLayout.removeView(helpText);
		rootLayout.addView(helpText);
	}

	/**
	 * Orders recordings by numeric folder name, without any "Loop-" prefix, largest first. Names that
	 * fail to parse compare as equal to anything.
	 */
	public class FileNameComparator implements Comparator {
		/**
		 * Subtracting the parsed values gives descending order: comparing 200 with 100 yields t2 -
		 * t1 = -100, so it returns -1 and 200 sorts first.
		 */
		public int compare(Object p1, Object p2) {
			File f1 = (File) p1;
			File f2 = (File) p2;
			System.out.println("p1:" + f1 + "   p2:" + f2);
			try {
				long t1 = Long.parseLong(f1.getName().replace("Loop-", ""));
				long t2 = Long.parseLong(f2.getName().replace("Loop-", ""));
				if (t2 - t1 < 0)
					return -1;
				if (t2 - t1 > 0)
					return 1;
			}
			catch (Throwable e) {
				Log.e("TorqueRecorder", "Invalid file detected", e);
			}
			return 0;
		}
	}

	/**
	 * Transparent top layer that paints a cached copy of the map, the attribution, the dashboard
	 * and the map toggle icon, and routes touches to the gesture detector.
	 */
	public class MapOverlayView extends ImageView {
		private Paint overlayPaint = new Paint();
		private Bitmap cacheBitmap;
		private Canvas cacheCanvas;
		/**
		 * Earliest time at which the map is copied into the cache again, which limits map redraws
		 * to once every 300 ms.
		 */
		private long nextRedrawTime = 0;

		public MapOverlayView(Context context) {
			super(context);
			setBackgroundDrawable(null);
		}

		@Override
		public void draw(Canvas canvas) {
			try {
				if (showMap) {
					// The cache is created lazily once the view has a size, because width and
					// height are zero before layout.
					if (cacheBitmap == null && getWidth() > 0 && getHeight() > 0) {
						// An alpha of 150 out of 255 keeps the map about 59% opaque over the
						// video.
						overlayPaint.setAlpha(150);
						cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
						cacheCanvas = new Canvas(cacheBitmap);
					}
					long now = System.currentTimeMillis();
					if (cacheBitmap != null && now > nextRedrawTime) {
						cacheCanvas.save();
						// Shifting by the map's scroll offset places the map's visible area at the
						// cache origin.
						cacheCanvas.translate(-mapView.getScrollX(), -mapView.getScrollY());
						mapView.draw(cacheCanvas);
						cacheCanvas.restore();
						nextRedrawTime = now + 300;
					}
					canvas.drawBitmap(cacheBitmap, 0, 0, overlayPaint);
					drawLabel(canvas, 10f,
							canvas.getHeight() - 8 * PrefCache.displayScale,
							MAP_ATTRIBUTION,
							2,
							Color.LTGRAY, 10, false, true);

				}
				// Drawn whether or not the map is shown, so the dashboard and toggle icon stay
				// visible.
				drawMapOverlay(canvas);
			}
			catch (Throwable e) {
				Log2.recordException(e);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Feeding touches to the detector is what drives onDown and onSingleTapUp.
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Accepts the down event only inside the toggle icon's hit box. Returning false ends delivery
	 * of that gesture to the view, so taps elsewhere never reach onSingleTapUp. Horizontally the
	 * box runs from 0 to the icon width plus 10 dp; vertically it runs from 15 dp above the icon
	 * top to 15 dp below its bottom. Example: with density 1, a canvas height of 480 and a 32 px
	 * icon, eventY must lie between 273 and 335.
	 */
	public boolean onDown(MotionEvent event) {
		int w = mapOverlayBitmap.getWidth();
		float eventX = event.getX();
		float eventY = event.getY();
		float dx = eventX;
		float dy = eventY - w;
		int halfW = (int) (15 * PrefCache.displayScale);

		if (dx > 0 && dx < w + 10 * PrefCache.displayScale && dy - halfW < canvasHeight - 192 * PrefCache.displayScale &&
				dy + halfW > canvasHeight - w - 192 * PrefCache.displayScale)
			return true;
		else
			return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Stopping is guarded on its own so that a player in a bad state still lets the
				// back key finish or reopen the picker.
				try {
					if (mediaPlayer.isPlaying())
						mediaPlayer.stop();
				}
				catch (Throwable e) {
					Log2.recordException(e);
				}
				if (finishOnBack)
					finish();
				else
					showRecordingPicker();
				// Consumes the back key so the default finish does not also run.
				return true;
			}
		}
		catch (Throwable e) {
			Log2.recordException(e);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent event0, MotionEvent event1, float x, float y) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Activity-level touches are not handled; gestures arrive only through MapOverlayView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TorqueData.appContext = getApplicationContext();

		// A new map is built on every resume because onPause detaches and drops the previous one.
		mapView = new MapView(this);


		// 256 px tiles for zoom levels 0 through 19.
		ScaledTileSource tileSource = new ScaledTileSource("TorqueMap5", 0, 19, 256, ".png",
				new String[]{"http://tiles.example/map/"});

		mapView.setTileSource(tileSource);


		// Clears views left over from a previous resume before the layout is rebuilt.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
		}
		mapOverlayView = new MapOverlayView(this);

		if (videoSurface != null) {
			rootLayout.removeView(videoSurface);
		}

		// Must come after the MapView is created, since the overlay constructor reads mapView's
		// projection.
		markerOverlay = new LocationMarkerOverlay(this, this.getResources().getDrawable(R.drawable.map_point));

		mapView.getOverlays().add(markerOverlay);
		mapView.setClickable(false);

		mapController = mapView.getController();


		mapController.setZoom(17);
		// High-density screens start one zoom level closer.
		if (PrefCache.displayScale > 1) {
			mapController.setZoom(18);
		}

		// A fresh player is needed because onPause releases the previous one.
		mediaPlayer = new MediaPlayer();

		mediaController = new MediaController(this);


		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		videoSurface = new SurfaceView(this);
		videoSurface.setOnClickListener(this);

		surfaceHolder = videoSurface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);

		mapOverlayView = new MapOverlayView(this);

		ThemeManager.loadTheme(this);

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setKeepScreenOn(true);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 0));
		// Child order sets the stacking: map at the bottom, video above it, overlay view on top.
		rootLayout.addView(mapView, 0);
		rootLayout.addView(videoSurface, 1);
		rootLayout.addView(mapOverlayView, 2);

		mediaController.setEnabled(true);
		mediaController.setAnchorView(rootLayout);
		// Cancels any timer still alive so that only one PlaybackTickTask schedule is running.
		if (playbackTimer != null) {
			playbackTimer.cancel();
		}
		playbackTimer = new Timer();
		// Advances the marker animation every 100 ms after a 250 ms delay, so ten ticks make one
		// second.
		playbackTimer.schedule(new PlaybackTickTask(this), 250, 100);

		ThemeManager.loadTheme(this);

		// Startup work runs on its own thread, so onResume does not wait for it.
		StartupRunnable startupTask = new StartupRunnable(this);
		Thread thread = new Thread(startupTask);
		thread.start();
		setContentView(rootLayout);
	}

	/**
	 * Taps on the video surface bring up the playback controls.
	 */
	public void onClick(View view) {
		try {
			mediaController.show();
		}
		catch (Throwable e) {
			Log.e("TorqueRecorder", e.getMessage(), e);
		}
	}

	@Override
	protected void onPause() {
		// Cancelling the timers first stops further scheduled runs before the player they drive is
		// released.
		if (tickTimer != null)
			tickTimer.cancel();
		if (progressTimer != null)
			progressTimer.cancel();
		if (uiTimer != null)
			uiTimer.cancel();
		if (playbackTimer != null)
			playbackTimer.cancel();
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		// A released player cannot be reused; onResume creates a new one.
		mediaPlayer.release();
		try {
			mapView.getTileProvider().detach();
			mapView.removeAllViews();
		}
		catch (Throwable e) {
			Log2.recordException(e);
		}
		mapView = null;
		super.onPause();
	}

	/**
	 * Stores a new fix as the animation target and computes the per-tick step sizes that
	 * animateMarker uses.
	 */
	public void updateLocation(SampleValue fix) {

		latestFix = fix;
		GeoPoint point = new GeoPoint(fix.lat, fix.lon);
		latestPoint = point;

		// Only a latitude change under the jump threshold is animated; a larger one snaps the
		// smoothed state straight to the fix and zeroes the steps.
		if (Math.abs(fix.lat - smoothedLat) < POSITION_JUMP_THRESHOLD) {
			// headingDelta becomes the shortest angular distance. From 350 to 10, the raw
			// difference of 340 exceeds 180, so 340 - 360 = -20 and the absolute value gives 20;
			// from 10 to 350, the same steps also give 20.
			headingDelta = Math.abs(headingAngle - fix.heading);
			float deltaAngle = headingAngle - latestFix.heading;
			if (deltaAngle > 180)
				headingDelta = headingDelta - 360;
			else if (deltaAngle < -180)
				headingDelta = headingDelta - 360;
			headingDelta = Math.abs(headingDelta);
			// Position steps hold the whole distance and animateMarker moves a tenth per tick.
			// Example: going from 5000 to 5600 steps 60 per tick and arrives after about ten 100
			// ms ticks.
			latDelta = Math.abs((int) fix.lat - (int) smoothedLat);
			lonDelta = Math.abs((int) fix.lon - (int) smoothedLon);
		}
		else {
			headingDelta = 0;
			latDelta = 0;
			lonDelta = 0;
			smoothedLat = fix.lat;
			smoothedLon = fix.lon;
			headingAngle = fix.heading;
		}
		// Only the first fix posts a TargetUpdateRunnable to the UI thread, using the raw point.
		if (firstFix) {
			TargetUpdateRunnable markerUpdateTask = new TargetUpdateRunnable(this, point);
			handler.post(markerUpdateTask);
		}
		lastPoint = point;
		firstFix = false;
	}

	protected boolean isOverlayEnabled() {
		return false;
	}


	/**
	 * Map overlay that recenters the map on the smoothed position and draws the heading arrow at
	 * that point.
	 */
	private class LocationMarkerOverlay extends Overlay {
		private Drawable markerDrawable;
		private Projection projection;
		private final OverlayItem dataPoint = new OverlayItem("Data point", "snippet", new GeoPoint(0, 0));
		private boolean highlighted = false;
		private final RectF labelRect = new RectF();
		private final Rect hitRect = new Rect();
		private final Point markerPoint = new Point();
		private final Point screenPoint = new Point();
		int offsetX = -1;
		int offsetY = 110;
		private final Rect labelBounds = new Rect();

		public LocationMarkerOverlay(Context context, Drawable drawable) {
			super(context);
			markerDrawable = drawable;
			projection = mapView.getProjection();
		}

		public void setHighlighted(boolean highlight) {
			this.highlighted = highlight;
		}


		@Override
		public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
			try {
				canvas.getWidth();
				canvas.getHeight();


				// Nothing is drawn until a fix has arrived.
				if (latestFix != null) {
					GeoPoint mapPoint = new GeoPoint((int) smoothedLat, (int) smoothedLon);
					// Recentering on every draw makes the map follow the animated position.
					mapController.setCenter(mapPoint);
					mapView.getProjection().toPixels(mapPoint, screenPoint);

					// Save and restore keep the rotation from affecting later drawing on this
					// canvas.
					canvas.save();
					// Rotating about the marker's pixel point turns the arrow in place to
					// headingAngle degrees.
					canvas.rotate(headingAngle, screenPoint.x, screenPoint.y);
					canvas.drawBitmap(arrowBitmap, screenPoint.x - arrowBitmap.getWidth() / 2, screenPoint.y - arrowBitmap.getHeight() / 2, null);
					canvas.restore();
				}
			}
			catch (Throwable e) {
				Log.e("Torque", e.getMessage(), e);
			}
		}

		/**
		 * Centers the text horizontally on x and lowers the baseline by half the text height, so
		 * the text sits roughly centered on y.
		 */
		public final void drawCenteredText(Canvas canvas, float x, float y, String text, Paint paint) {
			paint.getTextBounds(text, 0, text.length(), labelBounds);
			canvas.drawText(text, x - labelBounds.width() / 2, labelBounds.height() / 2 + y, paint);
		}
	}

	/**
	 * Called from the playback timer thread; each call moves the smoothed position and heading one
	 * step toward latestFix.
	 */
	public void animateMarker() {
		if (latestFix != null) {
			float computedAngle = latestFix.heading;
			int lat = latestFix.lat;
			int lon = latestFix.lon;
			// Position moves only when more than one unit away, and then by a tenth of the delta
			// set in updateLocation.
			if (Math.abs(smoothedLat - lat) > 1)
				if (smoothedLat < lat)
					smoothedLat += (double) (latDelta) / 10;
				else
					smoothedLat -= (double) (latDelta) / 10;
			if (Math.abs(smoothedLon - lon) > 1)
				if (smoothedLon < lon)
					smoothedLon += (double) (lonDelta) / 10;
				else
					smoothedLon -= (double) (lonDelta) / 10;
			if (headingAngle != computedAngle) {
				// Shifting headingAngle by 360 keeps its gap to the target at 180 degrees or less,
				// so the turn goes the short way. Example: at 350 with a target of 10, it becomes
				// -10 and then climbs by headingDelta / 9, about 2.2 per tick.
				float deltaAngle = headingAngle - latestFix.heading;
				if (deltaAngle > 180) {
					headingAngle -= 360;
				}
				else if (deltaAngle < -180) {
					headingAngle += 360;
				}
				// Within one degree it snaps to the target, so the fixed step cannot oscillate
				// around it.
				if (Math.abs(headingAngle - computedAngle) >= 1.0f) {
					if (headingAngle < computedAngle) {
						headingAngle += (headingDelta / 9.0f);
					}
					else {
						headingAngle -= (headingDelta / 9.0f);
					}
				}
				else
					headingAngle = computedAngle;
			}
		}
	}

	/**
	 * Draws the dashboard layout, then the map toggle icon, and records the canvas size used by
	 * the tap hit tests.
	 */
	private void drawMapOverlay(Canvas canvas) {
		if (dashboardData != null) {
			dashboardData.draw(canvas, 0);
		}
		try {
			canvasHeight = canvas.getHeight();
			canvasWidth = canvas.getWidth();

			Bitmap bmp = hiddenMapBitmap;
			if (showMap) {
				bmp = mapOverlayBitmap;
				drawLabel(canvas, 10f,
						canvas.getHeight() - 8 * PrefCache.displayScale,
						MAP_ATTRIBUTION,
						2,
						Color.LTGRAY, 10, false, true);
			}
			// The icon sits 2 dp from the left and 192 dp above the bottom; onDown and
			// onSingleTapUp test against this same position.
			canvas.drawBitmap(bmp, 2f * PrefCache.displayScale, canvas.getHeight() - 192 * PrefCache.displayScale, shadowPaint);

		}
		catch (Throwable e) {
			Log2.recordException(e);
		}
	}

	/**
	 * Alignment: 0 = centered, 1 = right-aligned, 2 = left-aligned.
	 */
	public final void drawLabel(Canvas canvas, float x, float y, String text, int alignment, int shadowColor, float textSize, boolean scale, boolean shaded) {
		// Both paints take the size scaled by density, so textSize is in dp; textBounds is
		// measured afterwards, so alignment uses the drawn width.
		strokePaint.setTextSize(textSize * PrefCache.displayScale);
		textPaint.setTextSize(textSize * PrefCache.displayScale);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// The shadowColor argument becomes the fill color, and textPaint keeps that color after
		// this call.
		textPaint.setColor(shadowColor);
		// When scale is true, the x and y coordinates are also multiplied by density.
		float scaleA = 1;
		if (scale)
			scaleA = PrefCache.displayScale;
		// Centered example: x of 100 and text 40 px wide, without scaling, starts the text at 80.
		// When shaded, the outline is drawn first so the fill covers its inner part.
		if (alignment == 0) {
			if (shaded)
				canvas.drawText(text, x * scaleA - textBounds.width() / 2, y *
						scaleA, strokePaint);
			canvas.drawText(text, x * scaleA - textBounds.width() / 2, y * scaleA, textPaint);
		}
		else if (alignment == 1) {
			if (shaded)
				canvas.drawText(text, x * scaleA - textBounds.width(), y * scaleA, strokePaint);
			canvas.drawText(text, x * scaleA - textBounds.width(), y * scaleA, textPaint);
		}
		else if (alignment == 2) {
			if (shaded)
				canvas.drawText(text, x * scaleA, y * scaleA, strokePaint);
			canvas.drawText(text, x * scaleA, y * scaleA, textPaint);
		}
	}


	/**
	 * postInvalidate lets timer and worker threads request a redraw without touching the view
	 * directly.
	 */
	public void refreshOverlay() {
		mapOverlayView.postInvalidate();
	}

	/**
	 * Uses the same hit box as onDown. A tap inside flips showMap and shows a toast; any other tap
	 * only requests a redraw.
	 */
	public final boolean onSingleTapUp(MotionEvent event) {
		int w = mapOverlayBitmap.getWidth();
		float eventX = event.getX();
		float eventY = event.getY();
		float dx = eventX;
		float dy = eventY - w;
		int hw = (int) (15 * PrefCache.displayScale);

		if (dx > 0 && dx < w + 10 * PrefCache.displayScale && dy - hw < canvasHeight - 192 * PrefCache.displayScale &&
				dy + hw > canvasHeight - w - 192 * PrefCache.displayScale) {
			showMap = !showMap;
			if (showMap)
				showAlert("Map on", this);
			else
				showAlert("Map off", this);
			return true;
		}
		mapOverlayView.postInvalidate();
		return false;
	}

	public void showRecordingPicker() {
		// Dismisses any earlier picker so that only one dialog is open.
		if (selectionDialog != null) {
			try {
				selectionDialog.dismiss();
			}
			catch (Throwable e) {
				Log2.recordException(e);
			}
		}
		Vector<File> fileList = new Vector<File>();
		selectionDialog = new Dialog(this);
		selectionDialog.setTitle("Select file to playback");
		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Keys are folder names without the Loop- prefix, so a recording found on two storage
		// areas, or present both with and without the prefix, is listed once.
		Map names = new HashMap();
		File[] baseDirs = DeviceUtils.getStorageDirs(this, true);
		for (File file : baseDirs) {
			Log2.logMessage("File:"+file);
			File baseDir = RecordingManager.getBaseDirUnder(this, file);
			File[] dirFiles = baseDir.listFiles();
			if (dirFiles != null) {
				for (File recDir : dirFiles) {
					if (recDir.isDirectory()) {
						try {
							String name = recDir.getName();
							if (name.startsWith("Loop-"))
								name = name.substring("Loop-".length());
							// Names that are not numbers throw here and are logged and skipped
							// without anything being deleted.
							long timeStamp = Long.parseLong(name);
							if (timeStamp > 0) {
								File video = new File(recDir, "video.mp4");
								File marker = new File(recDir, ".nomedia");
								File thumbnail = new File(recDir, "thumbnail.png");
								File pidLogFile = new File(recDir, "pidlog.csv");
								File dashboardDatFile = new File(recDir, "dashboard.dat");
								File srtFile = new File(recDir, "video.srt");
                                // A video larger than 10000 bytes counts as a usable recording.
                                // Otherwise the known files and then the folder are deleted;
                                // deleting the folder succeeds only if nothing else remains in it.
                                if (video.exists() && video.length()>10000) {
									if (!names.containsKey(name)) {
										Log2.logMessage("Adding:"+name+"  "+recDir);
										fileList.add(recDir);
										names.put(name, "1");
									}
								}
								else {
									Log.d("TorqueRecorder", "Housekeeping: Removing partially deleted/empty recording:" + recDir.getName());
									video.delete();
									marker.delete();
									thumbnail.delete();
									srtFile.delete();
									pidLogFile.delete();
									dashboardDatFile.delete();
									recDir.delete();
								}
							}
						}
						catch (Throwable e) {
							Log.e("TorqueRecorder", "Invalid recording:" + recDir, e);
						}
					}
				}
				// Largest number, that is newest, first, via FileNameComparator.
				Collections.sort(fileList, new FileNameComparator());
				RecordingsAdapter adapter = new RecordingsAdapter(this, fileList);
				listView.setAdapter(adapter);
				adapter.setDialog(selectionDialog);
				selectionDialog.setOnCancelListener(new CancelListener(this));
				listView.setOnItemClickListener(new RecordingSelectListener(this, adapter,
						selectionDialog));
			}
		}
		// With no recordings, the help text replaces the player views; in both branches the back
		// key then finishes the activity.
		if (fileList.size() > 0) {
			selectionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			selectionDialog.setContentView(listView);
			finishOnBack = true;
			selectionDialog.show();
		}
		else {
			showMessage("No recorded files found on this storage area - record something first", this);
			showHelpText();
			finishOnBack = true;
		}
	}

	/**
	 * Both toasts are posted to the UI handler, so these methods can be called from any thread.
	 */
	public void showMessage(String msg, Context context) {
		handler.post(new ShowToastTask(this, context, msg));
	}

	public void showAlert(String msg, Context context) {
		handler.post(new ShowToastTaskAlt(this, context, msg));
	}

	public void loadRecording(File dir) {
		try {
			// Locks the player against the menu handler, which also stops and resets it.
			synchronized (mediaPlayer) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// reset returns the player to its idle state, which setDataSource requires.
				mediaPlayer.reset();

				mediaPlayer.setDataSource(dir.getAbsolutePath() + File.separator + "video.mp4");
				// The layout comes from dashboard.dat, and an empty or missing widget list falls
				// back to defaults. dashboardData must already be set, or the handler below
				// reports the load as failed.
				dashboardData.loadFromFile(this, new File(dir.getAbsolutePath() + File.separator + "dashboard.dat"));
				if (dashboardData.getWidgets() == null || dashboardData.getWidgets().length == 0) {
					dashboardData.loadDefaults(this);
				}
				// The log reader feeds its values into the same dashboard layout.
				pidLog = new DashboardLogReader(dir.getAbsolutePath() + File.separator + "pidlog.csv",dashboardData);
				// prepare blocks until the file is ready; start is valid only after it.
				mediaPlayer.prepare();
				mediaController.setMediaPlayer(playerControl);
				startProgressTimer();
				mediaPlayer.start();
				mediaController.show();

				// playbackDir changes only after every earlier step has succeeded.
				playbackDir = dir;
			}
		}
		catch (Throwable e) {
			Log.e("TorqueRecorder", e.getMessage(), e);
			showAlert("Unable to load file - parts missing or corrupt?", this);
		}
	}

	/**
	 * Replaces any previous poller; a PositionPollTask then runs every 100 ms after a 500 ms
	 * delay.
	 */
	public void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		progressTimer.schedule(new PositionPollTask(this), 500, 100);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items are matched by title string, so these titles must equal the ones added in
		// onCreateOptionsMenu.
		if (SELECT_RECORDING_TITLE.equals(item.getTitle())) {

			synchronized (mediaPlayer) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					int count = 0;
					// Waits up to ten 300 ms sleeps, about 3 seconds, for playback to stop before
					// resetting.
					while (mediaPlayer.isPlaying() && count++ < 10) {
						try {
							Thread.sleep(300);
						}
						catch (Throwable e) {
						}
					}
					mediaPlayer.reset();
				}
			}

			showRecordingPicker();
		}
		else if (SHOW_HIDE_MAP_TITLE.equals(item.getTitle())) {
			showMap = !showMap;
		}
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(SELECT_RECORDING_TITLE);
		menuItem.setIcon(android.R.drawable.ic_menu_view);
		MenuItem mapMenu = menu.add(SHOW_HIDE_MAP_TITLE);
		mapMenu.setIcon(android.R.drawable.ic_menu_mapmode);
		return true;
	}

	/**
	 * Created with the activity instance before onCreate runs; loadRecording hands it to the media
	 * controller.
	 */
	private MediaController.MediaPlayerControl playerControl = new RecordingPlayerControl(this);

	/**
	 * Sends video output to the surface, which must already exist, as signalled by surfaceCreated.
	 */
	final void attachDisplay() {
		mediaPlayer.setDisplay(surfaceHolder);
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Starting is posted to the UI handler instead of being run inside the surface callback.
		handler.post(new PlayerStartTask(this));
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	/**
	 * Replaces any running tick timer; OverlayUpdateTask then runs at a fixed rate every 20 ms, 50
	 * times a second, after a 400 ms delay.
	 */
	public void startTickTimer() {
		if (tickTimer != null) {
			tickTimer.cancel();
		}
		tickTimer = new Timer("TickThread");
		tickTimer.scheduleAtFixedRate(new OverlayUpdateTask(this), 400, 20);
	}
}
