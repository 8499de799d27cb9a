/*
 * Builds a settings screen in code, fills it from a private preferences file named after
 * PluginActivity, and writes the controls back to that same file so other code can read them
 * through the two static getters. onCreate assembles three sub-screens (general, camera,
 * recording) and seeds each control from a stored key that differs from the control's own key.
 * saveSettings copies control states back under the stored keys on each change and on pause. The
 * three camera pickers get their choices from refreshCameraList, which runs once at creation and
 * then every two seconds while resumed, posting its work to the handler created on the main
 * thread.
 */
package org.soltetec.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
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
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.recorder.DismissListener;
import app.recorder.PrefCache;
import app.recorder.LocalStrings;
import app.recorder.DeviceUtils;

/**
 * Class to show, control and save application specific settings.
 */
public class AppSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, USBMonitor.OnDeviceConnectListener {

	/**
	 * Handle on the private file that the static getters also read; assigned in onCreate, so
	 * saveSettings and all seeding depend on onCreate having run first.
	 */
	public SharedPreferences prefs;
	public CameraManager cameraManager;
	/**
	 * Replaced by a new Timer in each onResume and cancelled in onPause; null until the first
	 * resume.
	 */
	public Timer refreshTimer;
	/**
	 * Bound to the thread that ran onCreate, so refreshCameraList calls made from the timer thread
	 * still rebuild the picker lists on that thread.
	 */
	public Handler handler;
	public USBMonitor mUSBMonitor;
	
	public ListPreference saveLocationPref;
	public CheckBoxPreference showMapPref;
	public CheckBoxPreference useThemePref;
	public CheckBoxPreference transBgPref;
	public CheckBoxPreference loopRecordingPref;
	public CheckBoxPreference focusPref;
	public CheckBoxPreference stabilizationPref;
	public CheckBoxPreference timeStampPref;
	public CheckBoxPreference micMutePref;

	public ListPreference mainCameraPref;
	public ListPreference secondCameraPref;
	public ListPreference thirdCameraPref;

	public ListPreference recordQualityPref;

	/**
	 * Maps each picker entry value (camera id, usb key or "disabled") to its label; insertion
	 * order becomes the order shown in all three pickers, and the map is replaced rather than
	 * cleared so the previous one can be compared.
	 */
	public LinkedHashMap<String, String> cameraNames;

	/**
	 * Reads the same file that onCreate and saveSettings use, so callers must pass the stored keys
	 * such as mainCameraId, not control keys such as pmaincamera.
	 */
	public static final String getPrefString(Context ctx, String key, String def) {
		return ctx.getSharedPreferences(PluginActivity.class.getName(),
				Context.MODE_PRIVATE).getString(key, def);
	}

	/**
	 * Boolean counterpart of getPrefString, reading the same file and the same stored keys.
	 */
	public static final boolean getPrefBoolean(Context ctx, String key,
			boolean def) {
		return ctx.getSharedPreferences(PluginActivity.class.getName(),
				Context.MODE_PRIVATE).getBoolean(key, def);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in effect before any of the screen's
		// views are created.
		setTheme(android.R.style.Theme_DeviceDefault);
        super.onCreate(savedInstanceState);

        setTitle(LocalStrings.lookup("Settings"));
        
        prefs = getSharedPreferences(PluginActivity.class.getName(), Context.MODE_PRIVATE);
  
        handler = new Handler();
        
        
		cameraManager = (CameraManager)(getSystemService(Context.CAMERA_SERVICE));
        mUSBMonitor = new USBMonitor(this, this);


		// The root screen holds only three nested sub-screens; each category is attached to its
		// sub-screen, and controls then go into the category or straight into the sub-screen.
		PreferenceScreen p = getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory cat = new PreferenceCategory(this);
		cat.setTitle(LocalStrings.lookup("General Preferences"));
		PreferenceScreen subScreen = getPreferenceManager()
				.createPreferenceScreen(this);
		subScreen
				.setTitle(LocalStrings.lookup("General Preferences"));
		subScreen.addPreference(cat);
		p.addPreference(subScreen);
		

		// Each checkbox has a control key for the framework and is seeded from a separate stored
		// key that saveSettings writes; here the box is seeded from showMap, defaulting to
		// unchecked.
		showMapPref = new CheckBoxPreference(this);
		showMapPref.setKey("showMapPref");
		showMapPref.setTitle(LocalStrings.lookup("Show Map by default"));
		showMapPref.setSummary(LocalStrings.lookup("Enable this to show the map overlay by default when recording or playing back"));
		showMapPref.setChecked(prefs.getBoolean("showMap", false));
		showMapPref.setOnPreferenceChangeListener(this);
		cat.addPreference(showMapPref);

		timeStampPref = new CheckBoxPreference(this);
		timeStampPref.setKey("ptimecode");
		timeStampPref.setTitle(LocalStrings.lookup("Record timestamp in video"));
		timeStampPref.setSummary(LocalStrings.lookup("Enable to show the date/time in lower right of the video frame when recording, including a time elapsed since recording was started"));
		timeStampPref.setChecked(prefs.getBoolean("timeStamp", true));
		timeStampPref.setOnPreferenceChangeListener(this);
		cat.addPreference(timeStampPref);

		useThemePref = new CheckBoxPreference(this);
		useThemePref.setKey("useTheme");
		useThemePref.setTitle(LocalStrings.lookup("Use Torque Theme"));
		useThemePref.setSummary(LocalStrings.lookup("Select this to use the same display theme as Torque"));
		useThemePref.setChecked(prefs.getBoolean("useTheme", true));
		useThemePref.setOnPreferenceChangeListener(this);
		cat.addPreference(useThemePref);

		transBgPref = new CheckBoxPreference(this);
		transBgPref.setKey("transBg");
		transBgPref.setTitle(LocalStrings.lookup("Make Torque Theme Semi-Transparent"));
		transBgPref.setSummary(LocalStrings.lookup("Enable this to make the backgrounds used in dials semi transparent"));
		transBgPref.setChecked(prefs.getBoolean("transBg", true));
		transBgPref.setOnPreferenceChangeListener(this);
		cat.addPreference(transBgPref);

		
		
		cat = new PreferenceCategory(this);
		cat.setTitle(LocalStrings.lookup("Camera Settings"));
		subScreen = getPreferenceManager()
				.createPreferenceScreen(this);
		subScreen
				.setTitle(LocalStrings.lookup("Camera Settings"));
		subScreen.addPreference(cat);
		p.addPreference(subScreen);
		
		// Ids are gathered only to choose defaults and to decide whether the extra pickers are
		// usable; any failure leaves the list empty, so no main default is picked and both extra
		// pickers are disabled.
		ArrayList<String> ids = new ArrayList<String>();
		try {
			for (String id : cameraManager.getCameraIdList()) {
				CameraCharacteristics c = cameraManager
						.getCameraCharacteristics(id);
				ids.add(id);
			}
		} catch (Throwable e) {
		}
		
		mainCameraPref = new ListPreference(this);
		mainCameraPref.setKey("pmaincamera");
		mainCameraPref.setTitle(LocalStrings.lookup("Main Camera"));
		mainCameraPref.setSummary(LocalStrings.lookup("Select the camera to use for the main (large) display"));
		// With no cameras the default stays null, so the picker has no value until a stored id
		// exists.
		String mainDefault = null;
		if( ids.size() > 0 ){
			mainDefault = ids.get(0);
		}
		mainCameraPref.setValue(prefs.getString("mainCameraId", mainDefault));
		mainCameraPref.setOnPreferenceChangeListener(this);
		subScreen.addPreference(mainCameraPref);

		secondCameraPref = new ListPreference(this);
		secondCameraPref.setKey("pseccamera");
		secondCameraPref.setTitle(LocalStrings.lookup("Secondary Camera"));
		secondCameraPref.setSummary(LocalStrings.lookup("Select the second camera to use for the secondary (small widget) display"));
		// secondId stays null when fewer than two ids were found.
		String secondId = null;
		if( ids.size() > 1 ){
			secondId = ids.get(1);
		}
		// The second camera defaults to the second id only on the LG models that allow a second
		// camera, otherwise to "disabled".
		String secondDefault = "disabled" ;
		// If that model check passes but only one id exists, the default becomes null instead of
		// "disabled".
		if( DeviceUtils.isSpecialLgModel() ){
			secondDefault = secondId ;
		}
		secondCameraPref.setValue(prefs.getString("secondCameraId", secondDefault));
		secondCameraPref.setOnPreferenceChangeListener(this);
		// With zero or one camera both extra pickers are greyed out, though their stored values
		// are still loaded and saved.
		if( ids.size() <= 1  ){
			secondCameraPref.setEnabled(false);
		}
		subScreen.addPreference(secondCameraPref);

		
		thirdCameraPref = new ListPreference(this);
		thirdCameraPref.setKey("pthirdcamera");
		thirdCameraPref.setTitle(LocalStrings.lookup("Third Camera"));
		thirdCameraPref.setSummary(LocalStrings.lookup("Select the third camera to use for the third (small widget) display"));
		// Unlike the second picker, the third always defaults to "disabled" whatever the model or
		// camera count.
		thirdCameraPref.setValue(prefs.getString("thirdCameraId", "disabled"));
		thirdCameraPref.setOnPreferenceChangeListener(this);
		if( ids.size() <= 1  ){
			thirdCameraPref.setEnabled(false);
		}
		subScreen.addPreference(thirdCameraPref);

		
		
		cat = new PreferenceCategory(this);
		cat.setTitle(LocalStrings.lookup("Recording settings"));
		subScreen = getPreferenceManager().createPreferenceScreen(
				this);
		subScreen.setTitle(LocalStrings.lookup("Recording Settings"));
		subScreen.addPreference(cat);
		p.addPreference(subScreen);

		String model = Build.MODEL ;
		boolean isSamsungOldSDK = model.toLowerCase().contains("i9100");

		// v holds translated labels and r the fixed values stored under recordQuality;
		// ListPreference pairs them by index, so both lists must stay in the same order.
		Vector<String> v = new Vector<String>();
		Vector<String> r = new Vector<String>();
		
		v.add(LocalStrings.lookup("Extreme (No blockyness, very large files)"));
		r.add("Extreme");
		v.add(LocalStrings.lookup("High (Little blockyness, but large files)"));
		r.add("High");
		v.add(LocalStrings.lookup("Medium (Probably what you want)"));
		r.add("Medium");
		v.add(LocalStrings.lookup("Low (Blocky video, smaller files)"));
		r.add("Low");

		recordQualityPref = new ListPreference(this);
		recordQualityPref.setKey("recordPref");
		recordQualityPref.setTitle(LocalStrings.lookup("Recording Quality"));
		recordQualityPref.setSummary(LocalStrings.lookup("Set the quality of video recorded. Higher quality means bigger files and less recording time"));
		recordQualityPref.setEntries(v.toArray(new String[0]));
		recordQualityPref.setEntryValues(r.toArray(new String[0]));
		// No change listener is set here, so a new quality reaches the recordQuality key only when
		// saveSettings next runs, on another control's change or on pause.
		recordQualityPref.setValue(prefs.getString("recordQuality", "Medium"));
		cat.addPreference(recordQualityPref);


		
		saveLocationPref = new ListPreference(this);
		saveLocationPref.setKey("psaveLocPref");
		saveLocationPref.setTitle(LocalStrings.lookup("Storage Location"));
		saveLocationPref.setSummary(LocalStrings.lookup("Set where to save data (Only for devices with multiple large storage areas)"));
		
		
		// Each storage directory becomes one entry whose label adds total and free space to the
		// path.
		File[] dirs = DeviceUtils.getStorageDirs(this, false);
		String[] entries = new String[dirs.length] ;
		for( int i = 0 ; i < dirs.length; i++ ){
			File e = dirs[i];
			entries[i] = dirs[i].getPath()+" (";
			long tt = e.getTotalSpace();
			long free = e.getFreeSpace();
			
			String free_string = "";
			// Units are decimal-ish multiples of 1024; for example 5,000,000,000 free bytes
			// divided by 1,024,000,000 gives "4G free", while 500,000,000 bytes falls to the else
			// branch and gives 500,000,000 / 1,024,000 = "488M free".
			if( free >= 1024000000L ){
				free_string = (free / 1024000000L )+"G free" ;
			}else{
				free_string = (free / 1024000L )+"M free" ;
			}
			// Total is truncated to whole units, so 64,000,000,000 bytes shows as "62G total".
			entries[i] = entries[i]+((int)(tt/1024000000L))+"G total, "+free_string+")";
		}
		// Entry values are the bare paths, index-matched to the labels built above, so the stored
		// saveLocationNewB value is a path.
		String[] entryValues = new String[dirs.length] ;
		for( int i = 0 ; i < dirs.length; i++ ){
			entryValues[i] = dirs[i].getPath();
		}
		saveLocationPref.setEntries(entries);

		
		saveLocationPref.setEntryValues(entryValues);

		
		
		// Defaults to the primary external storage directory when nothing has been stored yet.
		saveLocationPref.setValue(prefs.getString("saveLocationNewB", Environment.getExternalStorageDirectory().toString()));

		saveLocationPref.setOnPreferenceChangeListener(this);
		cat.addPreference(saveLocationPref);

		loopRecordingPref = new CheckBoxPreference(this);
		loopRecordingPref.setKey("loopRecording");
		loopRecordingPref.setTitle(LocalStrings.lookup("Loop recordings"));
		loopRecordingPref.setSummary(LocalStrings.lookup("Loop the recordings at 10 minute intervals over 4 seperate recordings (subject to free space)"));
		loopRecordingPref.setChecked(prefs.getBoolean("loopRecording", false));
		loopRecordingPref.setOnPreferenceChangeListener(this);
		cat.addPreference(loopRecordingPref);

		focusPref = new CheckBoxPreference(this);
		focusPref.setKey("setfocus");
		focusPref.setTitle(LocalStrings.lookup("Set focus to infinity"));
		focusPref.setSummary(LocalStrings.lookup("Sets the camera focus to infinity (may not be supported on all handsets)"));
		focusPref.setChecked(prefs.getBoolean("focus", false));
		focusPref.setOnPreferenceChangeListener(this);
		cat.addPreference(focusPref);

		stabilizationPref = new CheckBoxPreference(this);
		stabilizationPref.setKey("stabilizVid");
		stabilizationPref.setTitle(LocalStrings.lookup("Video Stabilization"));
		stabilizationPref.setSummary(LocalStrings.lookup("Enables video stabilization (if your device supports it, uses CPU power and some devices may get quite warm with this enabled)"));
		stabilizationPref.setChecked(prefs.getBoolean("videoStabB", false));
		stabilizationPref.setOnPreferenceChangeListener(this);
		cat.addPreference(stabilizationPref);

		micMutePref = new CheckBoxPreference(this);
		micMutePref.setKey("micmiute");
		micMutePref.setTitle(LocalStrings.lookup("Mute the microphone by default"));
		micMutePref.setSummary(LocalStrings.lookup("Enable this to mute the microphone so no audio is recorded by default"));
		micMutePref.setChecked(prefs.getBoolean("micMute", false));
		micMutePref.setOnPreferenceChangeListener(this);
		cat.addPreference(micMutePref);
		
		
		
        // This only posts work to the handler, so the camera entries are filled after onCreate
        // returns, on a later pass of the main loop.
        refreshCameraList();

        
		setPreferenceScreen(p);	
		
	}
	
	
	


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// ok is never set false, so every change is accepted; clashing camera choices produce only
		// warning toasts.
		boolean ok = true;
		
		// Each branch compares the new value with the other two pickers and warns once per clash,
		// ignoring "disabled", which may be shared; for example, with main=0 and second=1,
		// choosing 1 for third warns "already used as secondary camera".
		if( preference == mainCameraPref ){
			if( secondCameraPref.getValue() != null && secondCameraPref.getValue().equals(newValue) && !newValue.equals("disabled") ){
				showToast(LocalStrings.lookup("Warning - already used as secondary camera"));
			}
			if( thirdCameraPref.getValue() != null && thirdCameraPref.getValue().equals(newValue) && !newValue.equals("disabled") ){
				showToast(LocalStrings.lookup("Warning - already used as third camera"));
			}
		}else if( preference == secondCameraPref ){
			if( mainCameraPref.getValue() != null && mainCameraPref.getValue().equals(newValue) && !newValue.equals("disabled") ){
				showToast(LocalStrings.lookup("Warning - already used as main camera"));
			}
			if( thirdCameraPref.getValue() != null && thirdCameraPref.getValue().equals(newValue) && !newValue.equals("disabled") ){
				showToast(LocalStrings.lookup("Warning - already used as third camera"));
			}
		}else if( preference == thirdCameraPref ){
			if( mainCameraPref.getValue() != null && mainCameraPref.getValue().equals(newValue) && !newValue.equals("disabled") ){
				showToast(LocalStrings.lookup("Warning - already used as main camera"));
			}
			if( secondCameraPref.getValue() != null && secondCameraPref.getValue().equals(newValue) && !newValue.equals("disabled") ){
				showToast(LocalStrings.lookup("Warning - already used as secondary camera"));
			}
		}
		
		
		
		// Paths containing the app's package name raise a caution dialog, but the change still
		// goes through because ok stays true.
		if( preference == saveLocationPref){
			if( newValue != null && newValue.toString().contains("org.soltetec.recorder") ){
				try{
					AlertDialog dia = new AlertDialog.Builder(this).create();
					dia.setButton("OK",  new DismissListener(this, dia));
					
					ScrollView sv = new ScrollView(this);
					TextView tv = new TextView(this);
					tv.setTextColor(Color.WHITE);
					SpannableString s = new SpannableString("This save location may be automatically deleted by Android if you ever uninstall the track recorder plugin");
					Linkify.addLinks(s, Linkify.ALL);
					tv.setText(s);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

					tv.setMovementMethod(LinkMovementMethod.getInstance());

					// Padding on each side is scaled by PrefCache.displayScale.
					float d = PrefCache.displayScale;
					
					sv.setPadding((int)(d * 14), (int)(d * 8), (int)(d * 10), (int)(d * 12));
					sv.addView(tv);
					
					dia.setTitle("Caution");
					dia.setView(sv);
					dia.show();
				}catch(Throwable e){
					e.getMessage();
				}
				
			}
		}
		
		
		// Writes every stored key, not only the one tied to the changed control.
		saveSettings() ;
		return ok;
	}


	
	
	@Override
	public void onPause(){
		super.onPause();
		// Saving before the timer is cancelled ensures control states are written each time the
		// screen leaves the foreground.
		saveSettings();
		
		if( refreshTimer != null ){
			try{
				// Cancelling stops further scheduled refreshes; a refresh already posted to the
				// handler can still run afterwards.
				refreshTimer.cancel();
			}catch(Throwable e){
			}
		}
	}

	

	
	@Override
	public void onResume(){
		super.onResume();
		
		// A fresh Timer is needed on each resume because a cancelled java.util.Timer cannot
		// schedule new tasks; the first refresh comes after 2000 ms and then repeats every 2000
		// ms.
		refreshTimer = new Timer() ;
		refreshTimer.schedule(new TimerTask(){
			@Override
			public void run(){
				refreshCameraList();
			}
		}, 2000, 2000);
		
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	
	/**
	 * Copies each control into its stored key and commits synchronously; the camera and quality
	 * writes are wrapped one by one so a failure on one still lets the rest be written.
	 */
	public void saveSettings() {
		final SharedPreferences.Editor prefEdit = prefs.edit();

		prefEdit.putString("saveLocationNewB", saveLocationPref.getValue());
		prefEdit.putBoolean("showMap", showMapPref.isChecked());
		prefEdit.putBoolean("useTheme", useThemePref.isChecked());
		prefEdit.putBoolean("transBg", transBgPref.isChecked());
		prefEdit.putBoolean("loopRecording", loopRecordingPref.isChecked());
		prefEdit.putBoolean("focus", focusPref.isChecked());
		prefEdit.putBoolean("videoStabB", stabilizationPref.isChecked());
		prefEdit.putBoolean("timeStamp", timeStampPref.isChecked());
		prefEdit.putBoolean("micMute", micMutePref.isChecked());
		
		try{
			prefEdit.putString("mainCameraId", mainCameraPref.getValue());
		}catch(Throwable e){}
		try{
			prefEdit.putString("secondCameraId", secondCameraPref.getValue());
		}catch(Throwable e){}
		try{
			prefEdit.putString("thirdCameraId", thirdCameraPref.getValue());
		}catch(Throwable e){}
		try{
			prefEdit.putString("recordQuality", recordQualityPref.getValue());
		}catch(Throwable e){}
		
		
		prefEdit.commit();
	}

	

	public void showToast(final String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}



	/**
	 * Rebuilds cameraNames from the camera service and the filtered USB device list, then gives
	 * the same labels and keys to all three pickers.
	 */
	public void refreshCameraList() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {

				// The previous map is kept only to detect a change in entry count.
				LinkedHashMap<String, String> lastList = cameraNames ;
				
				// USB devices are limited to those matching the filters in the device_filter
				// resource.
				List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(AppSettings.this, R.xml.device_filter);
		        List<UsbDevice> usbDevices = mUSBMonitor.getDeviceList(filters);

				ArrayList<String> v = new ArrayList<String>();
				cameraNames = new LinkedHashMap<String, String>();


				try{
					String[] ids = cameraManager.getCameraIdList();
					int primaryCount = 0 ;
					int secondaryCount = 0 ;
					int externalCount = 0 ;
					// Labels count per facing; for example ids "0" back, "1" front, "2" back
					// become "Back facing camera 0", "Front facing camera 0" and "Back facing
					// camera 1".
					for (String s : ids) {
						CameraCharacteristics c = cameraManager.getCameraCharacteristics(s);
						Integer facing = c.get(CameraCharacteristics.LENS_FACING);
						v.add(s) ;
						if( facing == CameraCharacteristics.LENS_FACING_BACK ){
							cameraNames.put(s, "Back facing camera "+primaryCount);
							primaryCount++ ;
						}else if( facing == CameraCharacteristics.LENS_FACING_FRONT ){
							cameraNames.put(s, "Front facing camera "+secondaryCount);
							secondaryCount++;
						}else{
							cameraNames.put(s, "External camera "+externalCount);
							externalCount++;
						}
					}
					
					// USB cameras are keyed by device id and serial number
					for( UsbDevice device : usbDevices ){
						// String concatenation turns a null serial into the text "null", so a
						// device with id 1002 and no serial gets the key "usb:1002:null".
						cameraNames.put("usb:"+device.getDeviceId()+":"+device.getSerialNumber(), "USB: "+device.getProductName()+" ("+device.getDeviceId()+")");
					}
					// "disabled" is added last, so it appears at the end of every picker when the
					// loop completes.
					cameraNames.put("disabled", "Disabled");
					
				}catch(Throwable t){
					// On failure the map keeps only the entries added before the exception,
					// possibly without "disabled", and the pickers are still given that partial
					// list.
					showToast("Could not access camera - no permission granted");
				}
				
				// Labels and keys come from the same map in the same iteration order, which keeps
				// each label index-aligned with its value.
				mainCameraPref.setEntries(cameraNames.values().toArray(new String[0]));
				mainCameraPref.setEntryValues(cameraNames.keySet().toArray(new String[0]));

				secondCameraPref.setEntries(cameraNames.values().toArray(new String[0]));
				secondCameraPref.setEntryValues(cameraNames.keySet().toArray(new String[0]));

				thirdCameraPref.setEntries(cameraNames.values().toArray(new String[0]));
				thirdCameraPref.setEntryValues(cameraNames.keySet().toArray(new String[0]));

				
				// The first run after onCreate has no previous map, so it never toasts; later runs
				// toast only when the entry count changes, so swapping one device for another goes
				// unreported.
				if( lastList != null ){
					if( lastList.size() != cameraNames.size() ){
						showToast("USB device list updated");
					}
				}
			}
		});
	}




	@Override
	public void onAttach(final UsbDevice device) {
		// A newly attached device is listed without waiting for the next timer tick.
		refreshCameraList();
		showToast("onAttach()");
	}

	@Override
	public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
		// Connection events only show a toast and do not change the picker lists.
		showToast("onDisconnect()");
	}

	@Override
	public void onDettach(final UsbDevice device) {
		// A detached device drops out of the pickers on this refresh.
		refreshCameraList();
		showToast("onDetach()");
	}

	@Override
	public void onCancel() {
		showToast("onCancel()");
	}

	@Override
	public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
		showToast("onConnect()");
	}

}
