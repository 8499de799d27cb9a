package app.recorder;

/**
 * A setting is identified by its string value, not by the constant name. Keep the strings as
 * written, even where they differ from the name, as with KEY_METRIC. Every static final field with
 * a constant initializer is copied into the classes that use it at compile time, so changing one
 * requires rebuilding those classes.
 */
public class PrefKeys {

	/** Allow plugin access */
	public static final String KEY_ALLOW_PLUGIN_ACCESS = "allowPluginAccess";

	/** Key for bluetooth bug workaround */
	public static final String KEY_BLUETOOTH_BUG_WORKAROUND = "bluetoothBugWorkaround";

	/** The current baud rate */
	public static final String KEY_BAUD_RATE = "baudRate";

	/** The baud rate preference key */
	public static final String KEY_BAUD_RATE_PREF = "baudRatePref";

	/** Start the app off in HUD mode */
	public static final String KEY_STARTUP_HUD_MODE = "startupHudMode";

	/** Sync preference */
	public static final String KEY_SYNC_PREF = "syncPref";

	/** MPH preference */
	public static final String KEY_MPH_PREF = "mphPref";

	/** Start when booted preference */
	public static final String KEY_START_ON_BOOT = "startOnBootPref";

	/** Confirm when exiting */
	public static final String KEY_CONFIRM_QUIT = "confirmQuit";

	/** Remove adapter pref */
	public static final String KEY_REMOVE_ADAPTER_PREF = "removeAdapterPref";

	/** Given units */
	public static final String KEY_METRIC = "celsius";

	/** Given units (fuel) */
	public static final String KEY_GALLONS_UNIT = "gallonsunit";

	/** Feet preference */
	public static final String KEY_FEET_PREF = "feetPref";

	/** Log G sensors */
	public static final String KEY_LOG_G_SENSORS = "logGSesnsors";

	/** Enable speech */
	public static final String KEY_ENABLE_SPEECH = "enableSpeech";

	/** Only display things that the car advertises */
	public static final String KEY_ONLY_ADVERTISED_SENSORS = "onlyAdvertisedSnsrs";

	/** The pitch of synth voice */
	public static final String KEY_SPEECH_PITCH = "speechPitch";

	/** Log GPS data */
	public static final String KEY_LOG_GPS = "logGps";

	/** Rotate logs */
	public static final String KEY_ROTATE_LOGS = "rotateLogs";

	/** Logging email */
	public static final String KEY_LOGGING_EMAIL = "loggingEmail";

	/** Always file log */
	public static final String KEY_ALWAYS_FILE_LOG = "alwaysFileLog";

	/** Only file log if connected */
	public static final String KEY_ONLY_CONNECTED_FILE_LOG = "onlyConnectedFileLog";

	/** Format log */
	public static final String KEY_FORMAT_LOG = "formatLog";

	/** Pair identifier */
	public static final String KEY_PAIR_ID = "pairId";

	/** Auto-off when disconnected */
	public static final String KEY_AUTO_OFF_WHEN_DISCONNECTED = "autoOffWhenDisconnected";

	/** Flag 1 */
	public static final boolean FLAG_1 = false;
	/** Flag 2 */
	public static final boolean FLAG_2 = false;
	/** Flag 3 */
	public static final boolean FLAG_3 = false;

	/** Second bluetooth bug workaround */
	public static final String KEY_BLUETOOTH_BUG_WORKAROUND_B = "bluetoothBugWorkaroundb";

	/** Use fuel */
	public static final String KEY_USE_FUEL = "useFuel";

	/** Use an external GPS */
	public static final String KEY_USE_EXTERNAL_GPS = "useExternalGPS";

	/** Synchronous log */
	public static final String KEY_SYNCHRONOUS_LOG = "synchronousLog";

	/** Log to twitter */
	public static final String KEY_LOG_TWITTER = "logTwitter";

	/** Twitter logging frequency */
	public static final String KEY_LOGTWIT_FREQUENCY = "logtwitFrequency";

	/** Facebook auth */
	public static final String KEY_FACEBOOK_AUTH = "facebookAuth";

	/** Facebook auth expiry */
	public static final String KEY_FACEBOOK_EXPIRES = "facebookExpires";

	/** Twitter GPS logging */
	public static final String KEY_LOG_TWIT_GPS = "logTwitGps";

	/** Boost calculation */
	public static final String KEY_BOOST_CALC = "boostCalc";

	/** Use fast mode */
	public static final boolean USE_FAST_MODE = false;

	/** Enable cache */
	public static final boolean ENABLE_CACHE = false;

	/** Show advanced options */
	public static final boolean SHOW_ADVANCED_OPTIONS = false;

	/** Show welcome */
	public static final boolean SHOW_WELCOME = true;

	/** Show alert icon */
	public static final boolean SHOW_ALERT_ICON = true;

	/** Use simple mode */
	public static final boolean USE_SIMPLE_MODE = false;

	/** Enable zoom */
	public static final boolean ENABLE_ZOOM = false;

	/** Use 'large' font */
	public static final boolean USE_LARGE_FONT = false;

	/** Enable rounding */
	public static final boolean ENABLE_ROUNDING = false;

	/** Show starting help */
	public static final boolean SHOW_HELP = false;

	/** Show labels */
	public static final boolean SHOW_LABELS = true;

	/** Enable animation */
	public static final boolean ENABLE_ANIMATION = false;

	/** Enable grid */
	public static final boolean ENABLE_GRID = false;

	/** Only on if off */
	public static final String KEY_ONLY_ON_IF_OFF = "onlyOnIfOff";

	/** Enable gestures */
	public static final boolean ENABLE_GESTURES = true;

	/** Enable plugins */
	public static final boolean ENABLE_PLUGINS = false;

	/** Enable trip log */
	public static final boolean ENABLE_TRIP_LOG = true;

	/** Enable exports */
	public static final boolean ENABLE_EXPORT = false;

	/**
	 * These ints are named by their values. LEVEL_102 further down also holds 10.
	 */
	public static final int LEVEL_6 = 6;

	public static final int LEVEL_10 = 10;

	/** Trip log entries */
	public static final String KEY_TRIP_LOG_ENTRIES = "tripLogEntries";

	/** Intelligent trip */
	public static final String KEY_INTELLIGENT_TRIP = "intelligentTrip";

	/** Trip fuel used */
	public static final String KEY_TRIP_FUEL_USED = "tripFuelUsed";

	/** Set the vehicle weight */
	public static final String KEY_VEHICLE_WEIGHT = "vehicleWeight";

	/** Test mode */
	public static final String KEY_TEST_MODE = "testMode";

	/** Use metric scale */
	public static final boolean USE_METRIC_SCALE = false;

	/** use kilograms */
	public static final String KEY_USE_KG = "useKg";

	/** Show units */
	public static final boolean SHOW_UNITS = false;

	/** Show labels */
	public static final boolean SHOW_GAUGE_LABELS = USE_SIMPLE_MODE;

	/** Enable beta feature */
	public static final boolean ENABLE_BETA_FEATURE = true;

	/** Flag that enables PIDS for debugging */
	public static final boolean ENABLE_DEBUG_PIDS = false;

	/** Alarm reset */
	public static final String KEY_ALARM_RESET = "alarmReset";

	/** Show beta warning */
	public static final boolean SHOW_BETA_WARNING = false;

	/** Use compact view */
	public static final boolean USE_COMPACT_VIEW = true;

	/** Enable location hints */
	public static final boolean ENABLE_LOCATION_HINTS = false;

	/** Version 1.6 */
	public static final String VERSION_1_6 = "1.6";

	/** Show sensor list */
	public static final boolean SHOW_SENSOR_LIST = !USE_COMPACT_VIEW;

	/** Dash always */
	public static final String KEY_DASH_ALWAYS = "dashalways";
	/** Dash once */
	public static final String KEY_DASH_ONCE = "dashonce";

	/** Use night palette */
	public static final boolean USE_NIGHT_PALETTE = true;

	/** Allow log panel */
	public static final boolean ENABLE_LOGGING_PANEL = true;

	/** Enable high contrast */
	public static final boolean ENABLE_HIGH_CONTRAST = true;

	/** Enable sound */
	public static final boolean ENABLE_SOUND = true;

	/** Enable smoothing */
	public static final boolean ENABLE_SMOOTHING = true;

	/** Enable haptic feedback */
	public static final boolean ENABLE_HAPTIC = USE_COMPACT_VIEW;

	/** Auto save allowed */
	public static final boolean ENABLE_AUTO_SAVE = true;

	/** Auto connect allowed */
	public static final boolean ENABLE_AUTO_CONNECT = true;

	/** Auto scan allowed */
	public static final boolean ENABLE_AUTO_SCAN = true;

	/** Reset theme */
	public static final String KEY_RESET_THEME = "resetTheme";

	/** Settings to force connection */
	public static final String KEY_FORCE_CONNECTION = "forceConnection";

	/** Auto clear */
	public static final String KEY_AUTO_CLEAR = "autoClear";

	/** Use Nm */
	public static final String KEY_USE_NM = "useNM";

	/** Show other users' themes */
	public static final String KEY_SHOW_OTHER_USER_THEMES = "showOtherUserThemes";

	/** Operating temperature */
	public static final String KEY_OPERATING_TEMPERATURE = "operatingTemperature";

	/** Allow sleep */
	public static final String KEY_ALLOW_SLEEP = "allowSleep";

	/** OBD sleep */
	public static final String KEY_OBD_SLEEP = "obdSleep";

	/** Quieter alarm */
	public static final String KEY_QUIETER_ALARM = "quieterAlarm";

	/** Only upload when connected */
	public static final String KEY_ONLY_UPLOAD_WHEN_CONNECTED = "onlyUploadWhenConnected";

	/** Show GPS warning */
	public static final String KEY_GPS_OFF_WARNING = "gpsOffWarning";

	/** Enhanced MPG */
	public static final String KEY_ENHANCED_MPG = "enhancedMPG";

	/** Pressure settings */
	public static final String KEY_PSI_SETTING = "psiSetting";

	/** Default to English */
	public static final String KEY_DEFAULT_ENGLISH = "defaultEnglish";

	/** Hide status */
	public static final String KEY_SETTING_HIDE_STATUS = "settingHideStatus";

	/** Rotate dials */
	public static final String KEY_ROTATE_DIALS = "rotateDials";

	/** Boost trim */
	public static final String KEY_BOOST_TRIM = "boostTrim";

	/** Show raw values */
	public static final boolean SHOW_RAW_VALUES = false;

	/** Road safety speech */
	public static final String KEY_ROAD_SAFETY_SPEECH = "roadSafetySpeech";

	/** Adjust boost */
	public static final String KEY_ADJUST_BOOST = "adjustBoost";

	/** Alarm sound selection */
	public static final String KEY_ALARM_SOUND_SELECT = "alarmSoundSelect";

	/** Speech alarms */
	public static final String KEY_SPEECH_ALARMS = "speechAlarms";

	/** Trip recording */
	public static final String KEY_TRIP_RECORDING = "tripRecording";

	/** Scan trouble codes */
	public static final String KEY_SCAN_FAULTS = "scanFaults";

	/** Cold engine settings */
	public static final String KEY_COLD_ENGINE = "coldEngine";

	/** Hide mode 1 sensors */
	public static final String KEY_HIDE_MODE_1_SENSORS = "hideMode1sensors";

	/** Renault RPM fix */
	public static final String KEY_RENAULT_RPM_FIX = "renaultRPMFix";

	/** Enable widgets */
	public static final boolean ENABLE_WIDGETS = SHOW_BETA_WARNING;

	/** Night themes */
	public static final String KEY_NIGHT_THEMES = "nightThemes";

	/** Night switch type */
	public static final String KEY_NIGHT_SWITCH_TYPE = "nightSwitchType";

	/** Clear faults */
	public static final String KEY_CLEAR_FAULTS = "clearFaults";

	/** Enable preview */
	public static final boolean ENABLE_PREVIEW = false;

	/** Enable snapshots */
	public static final boolean ENABLE_SNAPSHOT = false;

	/** Enable calibration options */
	public static final boolean ENABLE_CALIBRATION = false;

	/** BTOBD device name property */
	public static final String KEY_BTOBD_NAME = "btobdName";

	/** Enable screen overlay */
	public static final boolean ENABLE_OVERLAY = false;

	/** Use kw for power */
	public static final String KEY_USE_KW = "useKw";

	/** Use secondary display */
	public static final boolean USE_SECONDARY_DISPLAY = false;

	/** Show extra info */
	public static final boolean SHOW_EXTRA_INFO = false;

	/** Type of fuel */
	public static final String KEY_FUEL_TYPE = "fuelType";

	/** The maximum RPM */
	public static final String KEY_MAX_RPM = "maxRpm";

	/** Show frame rate */
	public static final boolean SHOW_FRAME_RATE = false;

	/** Bluetooth address of the GPS */
	public static final String KEY_GPS_BLUETOOTH_ADDRESS = "gpsBluetoothAddress";
	/**
	 * This is kept apart from KEY_GPS_BLUETOOTH_ADDRESS above, so the two addresses live under
	 * different keys.
	 */
	public static final String KEY_BLUETOOTH_ADDRESS = "bluetoothAddress";

	/** Upload to server */
	public static final String KEY_UPLOAD_TO_SERVER = "uploadToServer";

	/** Ignore trip mile */
	public static final String KEY_TRIP_IGNORE_MILE = "tripIgnoreMile";
	/** Ignore GPS distance */
	public static final String KEY_IGNORE_GPS_DISTANCE = "ignoreGPSDistance";

	/** Use dark background */
	public static final boolean USE_DARK_BACKGROUND = false;

	/** Show tooltips */
	public static final boolean SHOW_TOOLTIPS = true;

	/** Upload URL */
	public static final String KEY_UPLOAD_URL = "uploadUrl";

	/** Default upload URL */
	public static final String UPLOAD_URL_DEFAULT = "http://upload.example/upload.php";

	/** Dashboard choice */
	public static final String KEY_DASHBOARD_CHOICE = "dashboardchoice";

	/** Remember dashboard */
	public static final String KEY_REMEMBER_DASHBOARD = "rememberDashboard";

	/** Remember dashboard location */
	public static final String KEY_REMEMBER_DASHBOARD_LOCATION = "rememberDashboardLocation";

	/** The number of display screens */
	public static final String KEY_NUM_DASH_SCREENS = "numDashScreens";

	/** Show tips */
	public static final String KEY_SHOW_TIPS = "showTips";

	/** Snap to grid */
	public static final String KEY_SNAP_TO_GRID_2 = "snapToGrid2";

	/** Show bluetooth warning */
	public static final String KEY_SHOW_BLUETOOTH_WARNING_B = "showBluetoothWarningb";

	/** Notification icon */
	public static final String KEY_NOTIFICATION_ICON = "notificationIcon";

	/** Debugging */
	public static final String KEY_DEBUGGING = "debugging";

	/** Enable compression */
	public static final boolean ENABLE_COMPRESSION = false;

	/** File log frequency */
	public static final String KEY_FILE_LOG_FREQ = "fileLogFreq";

	/** Enable throttle */
	public static final boolean ENABLE_THROTTLE = true;

	/** Show notification in the shade */
	public static final String KEY_SHOW_NOTIFICATION_BAR = "showNotificationBar";

	/** Device pair id */
	public static final String KEY_DEVICE_PAIR_ID = "devicePairId";

	/** Dimming */
	public static final boolean ENABLE_SCREEN_DIM = false;

	/** Show on lock */
	public static final boolean SHOW_ON_LOCK = true;

	/** IP address */
	public static final String KEY_IP = "ip";

	/** Default IP address */
	public static final String DEFAULT_IP = "192.168.0.10";

	/** Enable warm-up */
	public static final boolean ENABLE_WARMUP = true;

	/** Use experimental features */
	public static final boolean ENABLE_EXPERIMENTAL_2 = false;

	/** Port B */
	public static final String KEY_PORT_B = "portb";

	/** No notification */
	public static final String KEY_NO_NOTIFICATION = "noNotification";

	/** Airplane mode setting */
	public static final String KEY_AIRPLANE_MODE = "airplaneMode";

	/** Enable toasts */
	public static final boolean ENABLE_TOASTS = false;

	/** Delayed start */
	public static final String KEY_DELAYED_START = "delayedStart";

	/** Map type */
	public static final String KEY_MAP_TYPE = "mapType";

	/**
	 * VALUE_ONE, VALUE_ONE_ALT and VALUE_ONE_THIRD are all "1" and equal under equals, so a value
	 * cannot tell them apart.
	 */
	public static final String VALUE_ONE = "1";
	/**
	 * This has the same text as VALUE_NONE and VALUE_NONE_ALT, so a "None" value matches all
	 * three.
	 */
	public static final String VALUE_NONE_THIRD = "None";
	/**
	 * String.equals is sensitive to case, spacing and parentheses, so these labels only match
	 * exact copies. VALUE_PREFER_MAP_DEFAULT_ALT repeats the next one.
	 */
	public static final String VALUE_PREFER_MAF = "Prefer MAF";
	public static final String VALUE_PREFER_MAP_DEFAULT = "Prefer MAP(Default)";

	public static final String VALUE_PREFER_ALT = "Prefer ALT";

	/**
	 * This is the only public boolean here that is not final. It starts false and is read at run
	 * time rather than inlined, so any code can change it.
	 */
	public static boolean mutableFlag;
	/**
	 * Title-cased labels; VALUE_ALWAYS_VISIBLE_ALT repeats "Always Visible".
	 */
	public static final String VALUE_VISIBLE_WHEN_CONNECTED = "Visible when connected";
	public static final String VALUE_ALWAYS_VISIBLE = "Always Visible";
	public static final String VALUE_NEVER_VISIBLE = "Never Visible";
	public static final String VALUE_EMPTY = "";

	/** Connection type values */
	public static final String VALUE_NONE = "None";
	/**
	 * VALUE_AUTOMATIC_ALT holds the same "Automatic".
	 */
	public static final String VALUE_AUTOMATIC = "Automatic";

	public static final String VALUE_WIFI = "WiFi";
	public static final String VALUE_WIRED_USB = "Wired (USB)";
	public static final String VALUE_BLUETOOTH = "Bluetooth";
	public static final String VALUE_USB = "USB";
	/**
	 * The device path is part of the label text, and the two TTY values differ only by that path.
	 */
	public static final String VALUE_TTY_USB0 = "TTY (/dev/ttyUSB0)";
	public static final String VALUE_TTY_USB1 = "TTY (/dev/ttyUSB1)";

	/**
	 * This equals VALUE_NONE, so "None" is shared by the connection and frequency choices.
	 */
	public static final String VALUE_NONE_ALT = "None";
	public static final String VALUE_EVERY_SECOND = "Every second";
	public static final String VALUE_EVERY_2_SECONDS = "Every 2 seconds";
	public static final String VALUE_EVERY_5_SECONDS = "Every 5 seconds";
	public static final String VALUE_EVERY_10_SECONDS = "Every 10 seconds";
	public static final String VALUE_EVERY_20_SECONDS = "Every 20 seconds";
	public static final String VALUE_EVERY_30_SECONDS = "Every 30 seconds";
	public static final String VALUE_EVERY_MINUTE = "Every minute";
	public static final String VALUE_14_7 = "14.7";
	public static final String VALUE_FOUR_PER_SECOND = "Four times per second";
	public static final String VALUE_THREE_PER_SECOND = "Three times per second";
	public static final String VALUE_TWICE_PER_SECOND = "Twice per second";
	public static final String VALUE_TEN_PER_SECOND = "Ten times per second";

	/**
	 * These numbers are kept as strings; Integer.parseInt turns them into -1, 7, 0 and 1.
	 */
	public static final String VALUE_MINUS_1 = "-1";
	public static final String VALUE_7 = "7";
	public static final String VALUE_ZERO = "0";
	public static final String VALUE_ONE_ALT = "1";
	public static final String VALUE_EMPTY_ALT = "";
	public static final String VALUE_EMPTY_SECOND = "";
	public static final String VALUE_ONE_THIRD = "1";
	/**
	 * "On" is capitalized, unlike VALUE_OFF, VALUE_OFF_ALT and VALUE_OFF_THIRD, which are "off".
	 * equals treats "On" and "on" as different.
	 */
	public static final String VALUE_ON = "On";
	public static final int LEVEL_9 = 9;
	public static final boolean ENABLE_ANALYTICS = true;
	public static final boolean ENABLE_WAKE_LOCK = false;
	/**
	 * VALUE_GPS_ALT and VALUE_GPS are both "gps".
	 */
	public static final String VALUE_GPS_ALT = "gps";
	public static final String VALUE_GPS = "gps";

	public static final int LEVEL_4 = 4;

	public static final int LEVEL_5 = 5;

	public static final int LEVEL_7 = 7;

	public static final int LEVEL_8 = 8;

	public static final String VALUE_DAY = "day";
	public static final String VALUE_NIGHT = "night";

	public static final int LEVEL_11 = 11;

	/** Don't calculate MPG average */
	public static final String KEY_DONT_CALC_MPG_AVERAGE = "dontCalcMpgAverage";

	/** Enable prefetch */
	public static final boolean ENABLE_PREFETCH = false;

	/**
	 * These section names are lowercase; VALUE_MAIN_ALT repeats "main".
	 */
	public static final String VALUE_BASIC = "basic";
	public static final String VALUE_CONNECTION = "connection";
	public static final String VALUE_MAIN = "main";
	public static final boolean SHOW_GRAPH_AXES = true;

	/** Automatic bluetooth */
	public static final String KEY_AUTOMATIC_BLUETOOTH = "automaticBluetooth";

	/** Enable experimental features */
	public static final boolean ENABLE_EXPERIMENTAL = true;

	public static final String KEY_US_GALLON = "usGallon";

	public static final String VALUE_PREFER_MAP_DEFAULT_ALT = "Prefer MAP(Default)";

	/** Monitor mode */
	public static final String KEY_MONITOR_MODE = "monitorMode";

	/** Type */
	public static final String KEY_TYPE = "type";

	/**
	 * Three constants hold "off". VALUE_OFF_CAPS holds "Off" and does not equal them.
	 */
	public static final String VALUE_OFF = "off";
	public static final String VALUE_OFF_ALT = "off";
	/**
	 * Duration tokens contain no spaces: "10minutes", not "10 minutes".
	 */
	public static final String VALUE_10_MINUTES = "10minutes";
	public static final String VALUE_AUTOMATIC_ALT = "Automatic";
	/**
	 * Plain indexes from 0 to 3.
	 */
	public static final int VALUE_ZERO_INDEX = 0;
	public static final int VALUE_ONE_INDEX = 1;
	public static final String VALUE_OFF_CAPS = "Off";
	public static final int VALUE_TWO_INDEX = 2;
	public static final int VALUE_THREE_INDEX = 3;
	public static final boolean ENABLE_PROFILING = false;
	public static final String VALUE_1_MINUTE = "1minute";
	public static final String VALUE_5_MINUTES = "5minutes";

	public static final String VALUE_2_MINUTES = "2minutes";
	public static final String VALUE_20_MINUTES = "20minutes";
	public static final boolean ENABLE_PROFILING_ALT = false;
	public static final String VALUE_TIME = "time";
	public static final String VALUE_FINE = "fine";
	public static final String VALUE_COARSE = "coarse";
	public static final String VALUE_MEDIUM = "medium";
	public static final String VALUE_ENCRYPTED = "encrypted";
	public static final String VALUE_UNENCRYPTED = "unencrypted";
	public static final String VALUE_OFF_THIRD = "off";
	public static final boolean ENABLE_PHP_SERVER = true;
	public static final String VALUE_SATELLITE = "satellite";
	public static final String VALUE_SENSOR = "sensor";

	/** Clock am / pm */
	public static final String KEY_CLOCK_AM_PM = "clockAMPM";
	/**
	 * "7000" matches the maximum rpm TorqueData.createSettings uses when the service gives none. As a
	 * string, it must be parsed before use.
	 */
	public static final String VALUE_7000 = "7000";
	public static final String VALUE_1400 = "1400";
	/**
	 * This holds 10, the same value as LEVEL_10, whatever the name says.
	 */
	public static final int LEVEL_102 = 10;

	/** Use compact view */
	public static final boolean USE_COMPACT_VIEW2 = true;

	/** Use new toast */
	public static final boolean USE_NEW_TOAST = !USE_COMPACT_VIEW2;

	/**
	 * This follows ENABLE_EXPERIMENTAL_2 and so is false. The value is fixed when this class is
	 * compiled.
	 */
	public static final boolean ENABLE_VERBOSE_LOG = ENABLE_EXPERIMENTAL_2;

	/** Show legacy dialog */
	public static final boolean SHOW_LEGACY_DIALOG = !Log2.VERBOSE;

	/** Gtocfm value */
	public static final String KEY_GTO_CFM = "gtoCFM";

	/** Power save option that can be set */
	public static final String KEY_POWER_SAVE = "powerSave";

	/**
	 * USE_COMPACT_VIEW2 is true, so USE_NEW_TOAST is false, and so is this flag.
	 */
	public static final boolean ENABLE_TRIP_LOG_P = USE_NEW_TOAST;

	/**
	 * The PrefCache getters pass their key to ConcurrentHashMap.get before their try block, so
	 * passing this null key throws NullPointerException. null is not a constant expression, so
	 * this field is read at run time.
	 */
	public static final String NULL_KEY = null;

	public static final boolean ENABLE_PUBLIC_TILE_CACHE = false;
	/**
	 * Not final, so it can be reassigned; it starts equal to VALUE_BLUETOOTH.
	 */
	public static String VALUE_BLUETOOTH_ALT = "Bluetooth";

	/**
	 * These four repeat VALUE_FINE, VALUE_1_MINUTE, VALUE_MAIN and VALUE_ALWAYS_VISIBLE.
	 */
	public static final String VALUE_FINE_ALT = "fine";
	public static final String VALUE_1_MINUTE_ALT = "1minute";
	public static final String VALUE_MAIN_ALT = "main";
	public static final String VALUE_ALWAYS_VISIBLE_ALT = "Always Visible";

	/** Update trip when connected */
	public static final String KEY_UPDATE_TRIP_WHEN_CONNECTED = "updateTripWhenConnected";

	/** Default alarm sound file */
	public static final String DEFAULT_ALARM_SOUND = "alarm.wav";

	/** Sound when connected */
	public static final String KEY_SOUND_WHEN_CONNECTED = "soundWhenConnected";

	/** Speech when connected */
	public static final String KEY_SPEECH_WHEN_CONNECTED = "speechWhenConnected";

	public static final String VALUE_35000 = "35000";

	/** Auto timing */
	public static final String KEY_AUTO_TIMING = "autoTiming";

	/** Engine displacement */
	public static final String KEY_DISPLACEMENT = "displacement";

	/** No vacuum */
	public static final String KEY_NO_VACUUM = "noVacuum";

	/** USB device id */
	public static final String KEY_USB_DEVICE_ID = "usbDeviceId";

	/** F150 ECU workaround */
	public static final String KEY_F150_ECU_WORKAROUND = "f150EcuWorkaround";

	/** Background image */
	public static final String KEY_BACKGROUND_IMAGE = "backgroundImage";

	/** Full brightness */
	public static final String KEY_BRIGHTNESS_FULL = "brightnessFull";

	/** Log ECU connection */
	public static final String KEY_LOG_ECU_CONN = "logECUConn";

	/** Web upload speed */
	public static final String KEY_WEB_UPLOAD_SPEED = "webUploadSpeed";

	/** Prefer MAF */
	public static final String KEY_PREFER_MAF = "preferMAF";

	/** Flag 4 */
	public static final boolean FLAG_4 = false;
	/** Flag 5 */
	public static final boolean FLAG_5 = false;
	/** Flag 6 */
	public static final boolean FLAG_6 = false;
	/** Flag 7 */
	public static final boolean FLAG_7 = false;
	/** Flag 8 */
	public static final boolean FLAG_8 = false;
	/** Flag 9 */
	public static final boolean FLAG_9 = false;
	/** Flag 10 */
	public static final boolean FLAG_10 = false;
	/** Flag 11 */
	public static final boolean FLAG_11 = false;
	/** Flag 12 */
	public static final boolean FLAG_12 = false;
	/** Flag 13 */
	public static final boolean FLAG_13 = false;
	/** Flag 14 */
	public static final boolean FLAG_14 = false;
	/** Flag 15 */
	public static final boolean FLAG_15 = false;

	private String pendingText = "";
	private Long pendingTime = 0l;

}
