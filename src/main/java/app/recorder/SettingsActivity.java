/*
 * Plugin settings screen built entirely in code. onCreate opens the preference file named after
 * PluginActivity's class and builds three sub-screens (general, camera, recording), with each
 * control initialised from its stored value. Changes pass through onPreferenceChange, which warns
 * when one camera is picked for two slots and then posts savePreferences to the handler. onPause
 * saves again and cancels the timer that onResume starts to refresh the camera list every two
 * seconds. USB attach and detach callbacks also trigger a refresh, and static helpers let other
 * code read the same file.
 */
package app.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.serenegiant.usb.USBMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.soltetec.recorder.PluginActivity;

/**
 * The activity serves as its own preference-change listener and as the USB monitor's device
 * listener.
 */
public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, USBMonitor.OnDeviceConnectListener {

	public static final String RECORD_QUALITY_KEY = "recordQuality";
	public static final String ALLOW_SCREEN_SLEEP_KEY = "allowScreenSleep";
	public static final String SAVE_LOCATION_KEY = "saveLocationNewB";
	public static final String TRANS_BG_KEY = "transBg";
	public static final String LOOP_RECORDING_KEY = "loopRecording";
	public static final String FOCUS_KEY = "focus";
	public static final String MIC_MUTE_KEY = "micMute";
	public static final String QUALITY_EXTREME = "Extreme";
	public static final String QUALITY_HIGH = "High";
	public static final String MAIN_CAMERA_ID_KEY = "mainCameraId";
	public static final String SECOND_CAMERA_ID_KEY = "secondCameraId";

	public static final String QUALITY_MEDIUM = "Medium";
	public static final String QUALITY_LOW = "Low";
	public static final String THIRD_CAMERA_ID_KEY = "thirdCameraId";
	public static final String SHOW_MAP_KEY = "showMap";
	public static final boolean SHOW_MAP_DEFAULT = false;
	public static final boolean TIME_STAMP_DEFAULT = true;
	public static final String VIDEO_STAB_KEY = "videoStabB";
	public static final boolean USE_THEME_DEFAULT = true;
	public static final String INTERNAL_KEY = "internal";
	public static final String TIME_STAMP_KEY = "timeStamp";
	public static final boolean TRANS_BG_DEFAULT = true;
	public static final boolean LOOP_RECORDING_DEFAULT = false;
	public static final boolean FOCUS_DEFAULT = false;
	public static final boolean VIDEO_STAB_DEFAULT = false;
	public static final boolean MIC_MUTE_DEFAULT = false;
	public static final String USE_THEME_KEY = "useTheme";
	public static final boolean ENABLED_DEFAULT = true;
	/**
	 * Same value as QUALITY_MEDIUM. It is the default recording quality when none has been saved.
	 */
	public static final String QUALITY_MEDIUM_ALT = "Medium";
	/**
	 * Must equal the "disabled" literal used as the second and third camera defaults and exempted
	 * in onPreferenceChange.
	 */
	public static final String CAMERA_DISABLED_KEY = "disabled";
	public static final boolean DISABLED_DEFAULT = false;
	public static final String INTERNAL_KEY_ALT = "internal";
	/**
	 * Ordered map from camera key to label, replaced by CameraListUpdater on every refresh.
	 * Insertion order fixes the order of the list entries.
	 */
	LinkedHashMap cameraLabels;
	/**
	 * Created in onCreate, so posted refresh and save work runs on the thread that created the
	 * activity.
	 */
	private Handler handler;



	CameraManager cameraManager;

	private SharedPreferences prefs;

	private boolean initialized = false;



	private CheckBoxPreference micMutePref;

	private CheckBoxPreference loopRecordingPref;

	private CheckBoxPreference focusPref;

	private CheckBoxPreference showMapPref;

	private CheckBoxPreference useThemePref;

	private CheckBoxPreference transBgPref;

	private ListPreference saveLocationPref;

	private ListPreference recordQualityPref;

	private CheckBoxPreference stabilizationPref;

	private CheckBoxPreference spareCheckPref;

	private String spareText;

	private CheckBoxPreference timeStampPref;

	/**
	 * A new Timer is made on each resume because a cancelled Timer cannot schedule tasks again.
	 */
	private Timer refreshTimer;
	ListPreference mainCameraPref;

	ListPreference secondCameraPref;
	ListPreference thirdCameraPref;

	/**
	 * Created with this activity as both the context and the connect listener.
	 */
	USBMonitor usbMonitor;



	/** {@inheritDoc} */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the theme is in place before any views are created.
		setTheme(android.R.style.Theme_DeviceDefault);

		super.onCreate(savedInstanceState);

		setTitle(LocalStrings.lookup("Settings"));

		// Mode 0 is MODE_PRIVATE, and the name matches the one getPrefs uses. Values saved here
		// are therefore what the static getters read.
		prefs = getSharedPreferences(PluginActivity.class.getName(), 0);

		// Must exist before buildPreferenceScreen, which ends by posting a camera refresh to it.
		handler = new Handler();

		setPreferenceScreen(buildPreferenceScreen());


	}

	/** {@inheritDoc} */

	@Override

	protected void onStop() {

		super.onStop();




	}

	/** {@inheritDoc} */

	@Override

	protected void onResume() {

		super.onResume();

		refreshTimer = new Timer();

		// The first refresh comes 2000 ms after resume, then every 2000 ms after that. RefreshTask
		// only posts to the handler, so no preference work happens on the timer thread.
		refreshTimer.schedule(new RefreshTask(this), 2000, 2000);

	}

	/** {@inheritDoc} */

	@Override

	protected void onPause() {

		super.onPause();

			// Saves on every pause, which also stores values that have no change listener, such as
			// recording quality.
			savePreferences();

		if (refreshTimer != null) {

			try {

				// Stops further refreshes while paused. Any failure is logged instead of being
				// thrown out of onPause.
				refreshTimer.cancel();

			} catch (Throwable e) {

				Log2.recordException(e);

			}

		}

	}

	/**
	 * Copies the current value of every control into the plugin's preference file. The three
	 * camera values and the quality are each written in their own try block, so one failure does
	 * not stop the others. A null list value passed to putString removes that key.
	 */
	public void savePreferences() {

		SharedPreferences.Editor prefsEd = prefs.edit();
		prefsEd.putString(SAVE_LOCATION_KEY, saveLocationPref.getValue());
		prefsEd.putBoolean(SHOW_MAP_KEY, showMapPref.isChecked());
		prefsEd.putBoolean(USE_THEME_KEY, useThemePref.isChecked());
		prefsEd.putBoolean(TRANS_BG_KEY, transBgPref.isChecked());
		prefsEd.putBoolean(LOOP_RECORDING_KEY, loopRecordingPref.isChecked());
		prefsEd.putBoolean(FOCUS_KEY, focusPref.isChecked());
		prefsEd.putBoolean(VIDEO_STAB_KEY, stabilizationPref.isChecked());
		prefsEd.putBoolean(TIME_STAMP_KEY, timeStampPref.isChecked());
		prefsEd.putBoolean(MIC_MUTE_KEY, micMutePref.isChecked());
		try {
			prefsEd.putString(MAIN_CAMERA_ID_KEY, mainCameraPref.getValue());
		} catch (Throwable th) {
			Log2.recordException(th);
		}
		try {

			prefsEd.putString(SECOND_CAMERA_ID_KEY, secondCameraPref.getValue());
		} catch (Throwable th) {
			Log2.recordException(th);
		}
		try {
			prefsEd.putString(THIRD_CAMERA_ID_KEY, thirdCameraPref.getValue());
		} catch (Throwable th) {
			Log2.recordException(th);
		}
		try {
			prefsEd.putString(RECORD_QUALITY_KEY, recordQualityPref.getValue());
		} catch (Throwable th) {
			Log2.recordException(th);
		}
		// commit writes synchronously on the calling thread, which is the handler thread or
		// onPause here.
		prefsEd.commit();

	}

	@Override
	public void onAttach(final UsbDevice device) {
		// The camera list includes USB devices from the monitor, so attaching or detaching one
		// rebuilds it. The toast only names the callback.
		refreshCameraList();
		showToast("onAttach()");
	}

	@Override
	public void onDettach(final UsbDevice device) {
		refreshCameraList();
		showToast("onDetach()");
	}

	@Override
	public void onConnect(final UsbDevice device,
						  final USBMonitor.UsbControlBlock ctrlBlock,
						  final boolean createNew) {
		// Connect, disconnect and cancel only show a toast. The camera list is left unchanged.
		showToast("onConnect()");
	}

	@Override
	public void onDisconnect(final UsbDevice device,
							 final USBMonitor.UsbControlBlock ctrlBlock) {
		showToast("onDisconnect()");
	}

	@Override
	public void onCancel() {
		showToast("onCancel()");
	}

	/**
	 * Intentionally does nothing.
	 */
	public void reserved() {
	}

	/**
	 * Refresh the camera list
	 */

	public void refreshCameraList() {

		// Posting instead of running directly lets the timer thread call this while
		// CameraListUpdater changes preferences on the handler's thread.
		handler.post(new CameraListUpdater(this));

	}

	/**
	 * Builds the root screen with general, camera and recording sub-screens. cameraManager and
	 * usbMonitor are set first because the camera id query below and the closing refreshCameraList
	 * both need them.
	 */
	private PreferenceScreen buildPreferenceScreen() {
		cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		usbMonitor = new USBMonitor(this, this);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		PreferenceCategory appCat = new PreferenceCategory(this);

		appCat.setTitle(LocalStrings.lookup("General Preferences"));

		PreferenceScreen general = getPreferenceManager()
				.createPreferenceScreen(this);

		general.setTitle(LocalStrings.lookup("General Preferences"));

		general.addPreference(appCat);

		root.addPreference(general);

		showMapPref = new CheckBoxPreference(this);

		// The widget key differs from SHOW_MAP_KEY. The value this class reads and saves is kept
		// under SHOW_MAP_KEY in the plugin's file.
		showMapPref.setKey("showMapPref");

		showMapPref.setTitle(LocalStrings.lookup("Show Map by default"));

		showMapPref
				.setSummary(LocalStrings
						.lookup("Enable this to show the map overlay by default when recording or playing back"));

		// A stored value takes precedence; SHOW_MAP_DEFAULT applies only when the key is absent.
		// The other checkboxes follow the same pattern.
		showMapPref.setChecked(prefs.getBoolean(SHOW_MAP_KEY, SHOW_MAP_DEFAULT));

		showMapPref.setOnPreferenceChangeListener(this);

		appCat.addPreference(showMapPref);

		timeStampPref = new CheckBoxPreference(this);

		timeStampPref.setKey("ptimecode");

		timeStampPref.setTitle(LocalStrings
				.lookup("Record timestamp in video"));

		timeStampPref
				.setSummary(LocalStrings
						.lookup("Enable to show the date/time in lower right of the video frame when recording, including a time elapsed since recording was started"));

		timeStampPref.setChecked(prefs.getBoolean(TIME_STAMP_KEY, TIME_STAMP_DEFAULT));

		timeStampPref.setOnPreferenceChangeListener(this);

		appCat.addPreference(timeStampPref);

		useThemePref = new CheckBoxPreference(this);

		useThemePref.setKey(USE_THEME_KEY);

		useThemePref.setTitle(LocalStrings.lookup("Use Torque Theme"));

		useThemePref
				.setSummary(LocalStrings
						.lookup("Select this to use the same display theme as Torque"));

		useThemePref.setChecked(prefs.getBoolean(USE_THEME_KEY, USE_THEME_DEFAULT));

		useThemePref.setOnPreferenceChangeListener(this);

		appCat.addPreference(useThemePref);

		transBgPref = new CheckBoxPreference(this);

		transBgPref.setKey(TRANS_BG_KEY);

		transBgPref
				.setTitle(LocalStrings
						.lookup("Make Torque Theme Semi-Transparent"));

		transBgPref
				.setSummary(LocalStrings
						.lookup("Enable this to make the backgrounds used in dials semi transparent"));

		transBgPref.setChecked(prefs.getBoolean(TRANS_BG_KEY, TRANS_BG_DEFAULT));

		transBgPref.setOnPreferenceChangeListener(this);

		appCat.addPreference(transBgPref);

		PreferenceCategory cameraCat = new PreferenceCategory(this);

		cameraCat.setTitle(LocalStrings.lookup("Camera Settings"));

		PreferenceScreen camera = getPreferenceManager()
				.createPreferenceScreen(this);

		camera.setTitle(LocalStrings.lookup("Camera Settings"));

		camera.addPreference(cameraCat);

		root.addPreference(camera);

		// Camera ids are gathered only to pick default selections. If an exception occurs, the
		// list keeps whatever ids were collected before it.
		List<String> mCameras = new ArrayList<String>();
		try {
			String[] cameras = cameraManager.getCameraIdList();
			for (String ci : cameras) {
				cameraManager.getCameraCharacteristics(ci);
				mCameras.add(ci);
			}
		} catch (Throwable th) {
			Log2.recordException(th);
		}

		mainCameraPref = new ListPreference(this);

		mainCameraPref.setKey("pmaincamera");

		mainCameraPref.setTitle(LocalStrings.lookup("Main Camera"));

		mainCameraPref
				.setSummary(LocalStrings
						.lookup("Select the camera to use for the main (large) display"));

		// With nothing stored, the main camera defaults to the first id, or to null when no camera
		// was found.
		mainCameraPref
				.setValue(prefs.getString(MAIN_CAMERA_ID_KEY, mCameras.size()>0?mCameras.get(0):null));

		mainCameraPref.setOnPreferenceChangeListener(this);


		camera.addPreference(mainCameraPref);



		secondCameraPref = new ListPreference(this);

		secondCameraPref.setKey("pseccamera");

		secondCameraPref.setTitle(LocalStrings.lookup("Secondary Camera"));

		secondCameraPref
				.setSummary(LocalStrings
						.lookup("Select the second camera to use for the secondary (small widget) display"));

		// With nothing stored, models that DeviceUtils.isSpecialLgModel accepts default to the
		// second id (null if fewer than two). All other models default to "disabled".
		secondCameraPref.setValue(prefs.getString(SECOND_CAMERA_ID_KEY,
				DeviceUtils.isSpecialLgModel() ? ((mCameras.size()>1?mCameras.get(1):null)) : "disabled"));

		secondCameraPref.setOnPreferenceChangeListener(this);

		camera.addPreference(secondCameraPref);

		thirdCameraPref = new ListPreference(this);

		thirdCameraPref.setKey("pthirdcamera");

		thirdCameraPref.setTitle(LocalStrings.lookup("Third Camera"));

		thirdCameraPref
				.setSummary(LocalStrings
						.lookup("Select the third camera to use for the third (small widget) display"));

		thirdCameraPref.setValue(prefs.getString(THIRD_CAMERA_ID_KEY, "disabled"));

		thirdCameraPref.setOnPreferenceChangeListener(this);

		camera.addPreference(thirdCameraPref);



		PreferenceCategory recordingCat = new PreferenceCategory(this);

		recordingCat.setTitle(LocalStrings.lookup("Recording settings"));

		PreferenceScreen recording = getPreferenceManager()
				.createPreferenceScreen(this);

		recording.setTitle(LocalStrings.lookup("Recording Settings"));

		recording.addPreference(recordingCat);

		root.addPreference(recording);

		boolean isI9100Model = Build.MODEL.toLowerCase().contains("i9100");

		// Parallel vectors: label i describes value i, so the list order is Extreme, High, Medium,
		// Low.
		Vector qualityLabels = new Vector();

		Vector qualityValues = new Vector();

		qualityLabels.add(LocalStrings.lookup(
				"Extreme (No blockyness, very large files)"));

		qualityValues.add(QUALITY_EXTREME);

		qualityLabels.add(LocalStrings.lookup(
				"High (Little blockyness, but large files)"));

		qualityValues.add(QUALITY_HIGH);

		qualityLabels.add(LocalStrings.lookup(
				"Medium (Probably what you want)"));

		qualityValues.add(QUALITY_MEDIUM);

		qualityLabels.add(LocalStrings.lookup(
				"Low (Blocky video, smaller files)"));

		qualityValues.add(QUALITY_LOW);

		recordQualityPref = new ListPreference(this);

		recordQualityPref.setKey("recordPref");

		recordQualityPref.setTitle(LocalStrings.lookup("Recording Quality"));

		recordQualityPref
				.setSummary(LocalStrings
						.lookup("Set the quality of video recorded. Higher quality means bigger files and less recording time"));

		recordQualityPref.setEntries((CharSequence[]) qualityLabels
				.toArray(new String[] {}));

		recordQualityPref.setEntryValues((CharSequence[]) qualityValues
				.toArray(new String[] {}));

		// No change listener is attached to this preference. A new quality is saved only by
		// onPause or by a save triggered from another preference.
		recordQualityPref.setValue(prefs.getString(RECORD_QUALITY_KEY,
				QUALITY_MEDIUM_ALT));

		recordingCat.addPreference(recordQualityPref);

		saveLocationPref = new ListPreference(this);

		saveLocationPref.setKey("psaveLocPref");

		saveLocationPref.setTitle(LocalStrings.lookup("Storage Location"));

		saveLocationPref
				.setSummary(LocalStrings
						.lookup("Set where to save data (Only for devices with multiple large storage areas)"));

		// Labels and values are both built from this one array, so their indexes correspond.
		File[] savePaths = DeviceUtils.getStorageDirs(this, false);

		String[] saveLabels = buildLocationLabels(savePaths);

		String[] saveValues = buildLocationValues(savePaths);

		saveLocationPref.setEntries(saveLabels);

		saveLocationPref.setEntryValues(saveValues);

		saveLocationPref.setValue(prefs.getString(SAVE_LOCATION_KEY,
				Environment.getExternalStorageDirectory().toString()));

		saveLocationPref.setOnPreferenceChangeListener(this);

		recordingCat.addPreference(saveLocationPref);

		loopRecordingPref = new CheckBoxPreference(this);

		loopRecordingPref.setKey(LOOP_RECORDING_KEY);

		loopRecordingPref.setTitle(LocalStrings.lookup("Loop recordings"));

		loopRecordingPref
				.setSummary(LocalStrings
						.lookup("Loop the recordings at 10 minute intervals over 4 seperate recordings (subject to free space)"));

		loopRecordingPref.setChecked(prefs.getBoolean(LOOP_RECORDING_KEY, LOOP_RECORDING_DEFAULT));

		loopRecordingPref.setOnPreferenceChangeListener(this);

		recordingCat.addPreference(loopRecordingPref);

		focusPref = new CheckBoxPreference(this);

		focusPref.setKey("setfocus");

		focusPref.setTitle(LocalStrings.lookup("Set focus to infinity"));

		focusPref
				.setSummary(LocalStrings
						.lookup("Sets the camera focus to infinity (may not be supported on all handsets)"));

		focusPref.setChecked(prefs.getBoolean(FOCUS_KEY, FOCUS_DEFAULT));

		focusPref.setOnPreferenceChangeListener(this);

		recordingCat.addPreference(focusPref);

		stabilizationPref = new CheckBoxPreference(this);

		stabilizationPref.setKey("stabilizVid");

		stabilizationPref.setTitle(LocalStrings.lookup("Video Stabilization"));

		stabilizationPref
				.setSummary(LocalStrings
						.lookup("Enables video stabilization (if your device supports it, uses CPU power and some devices may get quite warm with this enabled)"));

		stabilizationPref
				.setChecked(prefs.getBoolean(VIDEO_STAB_KEY, VIDEO_STAB_DEFAULT));

		stabilizationPref.setOnPreferenceChangeListener(this);

		recordingCat.addPreference(stabilizationPref);

		micMutePref = new CheckBoxPreference(this);

		micMutePref.setKey("micmiute");

		micMutePref.setTitle(LocalStrings.lookup("Mute the microphone by default"));

		micMutePref
				.setSummary(LocalStrings
						.lookup("Enable this to mute the microphone so no audio is recorded by default"));

		micMutePref.setChecked(prefs.getBoolean(MIC_MUTE_KEY, MIC_MUTE_DEFAULT));

		micMutePref.setOnPreferenceChangeListener(this);

		recordingCat.addPreference(micMutePref);

		// The posted refresh fills the camera lists' entries after onCreate returns. Until then
		// the three camera preferences hold values but have no entries.
		refreshCameraList();

		return root;

	}

	/**
	 * Each label is the path followed by its space summary from describeSpace, e.g. "<path> (62G
	 * total, 488M free)".
	 */
	public String[] buildLocationLabels(File[] locations) {

		String[] ret = new String[locations.length];

		for (int i = 0; i < locations.length; i++) {

			File clocation = locations[i];

			ret[i] = clocation.getPath() + " (" + describeSpace(clocation)

					+ ")";

		}

		return (ret);

	}

	/**
	 * Entry values are the bare paths, aligned by index with buildLocationLabels.
	 */
	public String[] buildLocationValues(File[] locations) {

		String[] ret = new String[locations.length];

		for (int i = 0; i < locations.length; i++) {

			File clocation = locations[i];

			ret[i] = clocation.getPath();

		}

		return (ret);

	}

	/**
	 * Link text in content becomes tappable. Padding scales with PrefCache.displayScale. Any
	 * failure is logged and the dialog is skipped.
	 */
	public void showMessageDialog(String title, String content) {

		try {

			AlertDialog alertDialog = new AlertDialog.Builder(

			this).create();

			alertDialog.setButton("OK", new DismissListener(this, alertDialog));

			ScrollView baseScroll = new ScrollView(this);

			TextView mainView = new TextView(this);

			mainView.setTextColor(Color.WHITE);

			SpannableString s = new SpannableString(content);

			Linkify.addLinks(s, Linkify.ALL);

			mainView.setText(s);

			mainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

			mainView.setMovementMethod(LinkMovementMethod.getInstance());

			// Padding is left 14, top 8, right 10, bottom 12, each multiplied by the display
			// scale. A scale of 2.0 gives 28, 16, 20 and 24, with the cast dropping any fraction.
			baseScroll.setPadding((int) (PrefCache.displayScale * 14),

			(int) (PrefCache.displayScale * 8), (int) (PrefCache.displayScale * 10),

			(int) ((PrefCache.displayScale * 12)));

			baseScroll.addView(mainView);

			alertDialog.setTitle(title);

			alertDialog.setView(baseScroll);

			alertDialog.show();

		} catch (Throwable error) {

			Log.e("Torque", error.getMessage(), error);

		}

	}

	/** {@inheritDoc} */

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// For a camera slot, the new value is compared with the other two slots' current values,
		// and a toast is shown on a match. "disabled" is exempt so several slots can be off at
		// once. The change is only warned about, never refused. getValue().equals(newValue) runs
		// first, so a null newValue stops the check before newValue.equals is reached.
		if (preference == mainCameraPref) {
			if (secondCameraPref.getValue() != null
					&& secondCameraPref.getValue().equals(newValue) && !(newValue.equals("disabled"))) {
				showToast(LocalStrings
						.lookup("Warning - already used as secondary camera"));
			}
			if (thirdCameraPref.getValue() != null
					&& thirdCameraPref.getValue().equals(newValue) && !(newValue.equals("disabled"))) {
				showToast(LocalStrings
						.lookup("Warning - already used as third camera"));
			}
		} else if (preference == secondCameraPref) {
			if (mainCameraPref.getValue() != null
					&& mainCameraPref.getValue().equals(newValue) && !(newValue.equals("disabled"))) {
				showToast(LocalStrings
						.lookup("Warning - already used as main camera"));
			}
			if (thirdCameraPref.getValue() != null
					&& thirdCameraPref.getValue().equals(newValue) && !(newValue.equals("disabled"))) {
				showToast(LocalStrings
						.lookup("Warning - already used as third camera"));
			}
		}
		else if (preference == thirdCameraPref) {
			if (mainCameraPref.getValue() != null
					&& mainCameraPref.getValue().equals(newValue) && !(newValue.equals("disabled"))) {
				showToast(LocalStrings
						.lookup("Warning - already used as main camera"));
			}
			if (secondCameraPref.getValue() != null
					&& secondCameraPref.getValue().equals(newValue) && !(newValue.equals("disabled"))) {
				showToast(LocalStrings
						.lookup("Warning - already used as secondary camera"));
			}
		}

		// Warns when the chosen save path contains the plugin's package name, since the dialog
		// says that folder may be deleted on uninstall.
		if (preference == saveLocationPref && newValue != null
				&& newValue.toString().contains("org.soltetec.recorder")) {
			showMessageDialog(
					"Caution",
					"This save location may be automatically deleted by Android if you ever uninstall the track recorder plugin");

		}

		// Saved once the preference has taken the new value, after this listener returns.
		handler.post(new Runnable() {
			public void run() {
				savePreferences();
			}
		});
		// Returning true lets the preference store the new value, which the posted savePreferences
		// then reads.
		return (true);

	}

	public void showToast(String msg) {

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Describes the free and total space of a storage location.
	 */

	public String describeSpace(File location) {

		// "G" means 1,024,000,000 bytes and "M" means 1,024,000 bytes, with integer division
		// truncating. For example, total 64,000,000,000 and free 500,000,000 give "62G total, 488M
		// free". Free space of one G or more is shown in G.
		long total = location.getTotalSpace();

		long free = location.getFreeSpace();

		// Always computed, but used only when free space is at least one G.
		String freeG = (free / 1024000000l) + "G free";

		String user = free < 1024000000l ? (free / 1024000l) + "M free" : freeG;

		int totalG = (int) (total / 1024000000l);

		String system = totalG + "G total, " + user;

		return (system);

	}

	/**
	 * These getters read the plugin's preference file through getPrefs and return def when the key
	 * is absent.
	 */
	public static final boolean getBooleanPref(Context context, String pref,
			boolean def) {

		return (getPrefs(context).getBoolean(pref, def));

	}

	public static final String getStringPref(Context context, String pref,
			String def) {

		return (getPrefs(context).getString(pref, def));

	}

	public static final int getIntPref(Context context, String pref,
			int def) {

		return (getPrefs(context).getInt(pref, def));

	}

	/**
	 * Uses the same file name and private mode as onCreate, so any Context sees the values this
	 * activity saves.
	 */
	public static final SharedPreferences getPrefs(Context context) {

		return (context.getSharedPreferences(PluginActivity.class.getName(),
				MODE_PRIVATE));

	}

}
