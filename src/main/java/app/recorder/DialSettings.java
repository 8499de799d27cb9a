/*
 * Holds the look-and-feel settings for a set of dials, read from a Java properties file and
 * exposed both as typed public fields and as raw per-dial lookups. loadSettings first fills the
 * shared properties table and then copies each global key into its field, parsing colours with
 * Color.parseColor and numbers with the Java parsers, so fields keep their initializer values
 * until it runs. Per-dial getters build a key from a base key, an underscore and the
 * DeviceUtils.toHex string of a dial id, and fall back to the matching global field when that key
 * is absent. The find methods pick image files beside the configured background files with a
 * similar id-based naming scheme.
 */
package app.recorder;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class DialSettings {
    /**
     * The raw key/value table behind every lookup. loadSettings adds to it and never clears it, so
     * after loading a second file any key set only by the first file is still present. The field
     * is public and can be replaced, which is why several per-dial getters check it for null
     * first.
     */
    public Properties properties = new Properties();

    /**
     * The KEY_ constants are the property names looked up in the settings file. Property lookups
     * are case-sensitive, so the file must spell each key exactly as its constant does. Per-dial
     * keys get "_" plus the id string appended, and the colour-band keys also get an angle index
     * between the base name and that suffix.
     */
    public static final String KEY_DIAL_METER_SCALE_TEXT_OFFSET = "dialMeterScaleTextOFfset";
    public static final String KEY_DIAL_LINE_THICKNESS = "dialLineThickness";
    public static final String KEY_BACKGROUND_ORIENTATION_LOCK = "backgroundOrientationLock";
    public static final String KEY_FONT = "font";
    public static final String KEY_VALUE_FONT = "valueFont";
    public static final String KEY_GLOBAL_FONT_SCALE = "globalFontScale";
    public static final String KEY_GLOBAL_DIAL_START_ANGLE = "globalDialStartAngle";
    public static final String KEY_GLOBAL_DIAL_STOP_ANGLE = "globalDialStopAngle";
    public static final String KEY_GLOBAL_TITLE_TEXT_CURVED = "globalTitleTextCurved";
    public static final String KEY_DIAL_STEPS_DIVISOR = "dialStepsDivisor";
    public static final String KEY_DIAL_START_ANGLE = "dialStartAngle";
    public static final String KEY_DIAL_STOP_ANGLE = "dialStopAngle";
    public static final String KEY_DIAL_TICK_INNER_RADIUS = "dialTickInnerRadius";
    public static final String KEY_DIAL_TICK_OUTER_RADIUS = "dialTickOuterRadius";
    public static final String KEY_HIDE_TICKS = "hideTicks";
    public static final String KEY_TEXT_RADIUS = "textRadius";
    public static final String KEY_DISPLAY_TICK_COLOUR = "displayTickColour";
    public static final String KEY_DISPLAY_TEXT_TITLE_COLOUR = "displayTextTitleColour";
    public static final String KEY_GLOBAL_HIDE_TICKS = "globalHideTicks";
    public static final String KEY_RENAME_TITLE = "renameTitle";
    public static final String KEY_FORCE_RPM_SCALE = "forceRPMScale";
    public static final String KEY_DIAL_NEEDLE_LENGTH_MULTIPLIER = "dialNeedleLengthMultiplier";
    public static final String KEY_BACKGROUND_SCROLLS = "backgroundScrolls";
    public static final String KEY_DIAL_TICK_STYLE = "dialTickStyle";
    public static final String KEY_GLOBAL_TEXT_RADIUS = "globalTextRadius";
    public static final String KEY_DIAL_NEEDLE_OFFSET = "dialNeedleOffset";
    public static final String KEY_BACKGROUND_FOR_ALL_SCREENS = "backgroundForAllScreens";
    public static final String KEY_DISPLAY_TEXT_VALUE_COLOUR = "displayTextValueColour";
    public static final String KEY_DIAL_METER_VALUE_FONT_SCALE = "dialMeterValueFontScale";
    public static final String KEY_DIAL_TITLE_FONT_SCALE = "dialTitleFontScale";
    public static final String KEY_DIAL_COLOUR_START = "dialColourStart";
    public static final String KEY_HIDE_SCALE_LABELS = "hideScaleLabels";
    public static final String KEY_HIDE_TICKS_ON_CIRCLE = "hideTicksOnCircle";
    public static final String KEY_SHOW_UPDATE_FLASHER = "showUpdateFlasher";
    public static final String KEY_DIAL_METER_VALUE_THICKNESS = "dialMeterValueThickness";
    public static final String KEY_DIAL_COLOUR_STOP = "dialColourStop";
    public static final String KEY_DIAL_METER_VALUE_OUTER_RADIUS = "dialMeterValueOuterRadius";
    public static final String KEY_DIAL_COLOUR = "dialColour";
    public static final String KEY_DIAL_COLOUR_STYLE = "dialColourStyle";
    public static final String KEY_LOGO_HORIZONTAL_OFFSET = "logoHorizontalOffset";
    public static final String KEY_DIAL_METER_SHOW_MIN_VALUE = "dialMeterShowMinValue";
    public static final String KEY_LOGO_VERTICAL_OFFSET = "logoVerticalOffset";
    public static final String KEY_DIAL_NEEDLE_SIZE_RATIO = "dialNeedleSizeRatio";
    /**
     * Values stored in backgroundOrientationLock; loadSettings maps the exact strings "portrait"
     * and "landscape" to these, and anything else to ORIENTATION_NONE.
     */
    public static final int ORIENTATION_NONE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final String KEY_DIAL_NEEDLE_TITLE_TEXT_OFFSET = "dialNeedleTitleTextOffset";
    public static final String KEY_DIAL_METER_TITLE_TEXT_OFFSET = "dialMeterTitleTextOffset";
    public static final String KEY_DIAL_METER_SHOW_MAX_VALUE = "dialMeterShowMaxValue";
    public static final String KEY_DIAL_NEEDLE_VALUE_TEXT_OFFSET = "dialNeedleValueTextOffset";
    public static final String KEY_DIAL_NEEDLE_SHOW_MIN_VALUE = "dialNeedleShowMinValue";
    public static final String KEY_DISPLAY_INDICATOR_COLOUR = "displayIndicatorColour";
    public static final String KEY_DIAL_METER_VALUE_TEXT_OFFSET = "dialMeterValueTextOffset";
    public static final String KEY_DIAL_NEEDLE_SHOW_MAX_VALUE = "dialNeedleShowMaxValue";
    public static final String KEY_DIAL_NEEDLE_VALUE_FONT_SCALE = "dialNeedleValueFontScale";
    public static final String KEY_UPDATE_FLASHER_COLOUR = "updateFlasherColour";
    public static final String KEY_DIAL_METER_UNIT_TEXT_OFFSET = "dialMeterUnitTextOffset";
    public static final String KEY_DIAL_NEEDLE_UNIT_TEXT_OFFSET = "dialNeedleUnitTextOffset";
    public static final String KEY_DIAL_NEEDLE_SCALE_TEXT_OFFSET = "dialNeedleScaleTextOffset";
    public static final String KEY_GRAPH_LINE_COLOUR = "graphLineColour";

    /**
     * A text name for the dial.
     */
    public String name;

    /**
     * The bitmap of the dial background.
     */
    public Bitmap backgroundBitmap;
    /**
     * The background image file for the dial.
     */
    public File dialBackgroundFile;
    /**
     * A relative path with no parent directory; creating a File object does not check that
     * anything exists at that path.
     */
    public static final File DEFAULT_NEEDLE_FILE = new File("defaultNeedle");
    /**
     * The background image file for the display.
     */
    public File displayBackgroundFile;

    /**
     * The background image file for the needle portion of the dial.
     */
    public File needleBackgroundFile;

    /**
     * The overlay image file for the dial.
     */
    public File overlayFile;

    /**
     * The meter foreground file.
     */
    public File meterFile;

    /**
     * The scale foreground file.
     */
    public File scaleFile;

    /**
     * The theme name.
     */
    private String theme = "day";

    /**
     * The needle foreground file.
     */
    public File needleFile;

    /**
     * The global scale to apply to font sizes.
     */
    public float fontScale = 1.0f;

    /**
     * The title of the dial.
     */
    public String dialTitle;
    /**
     * The subtitle of the dial.
     */
    public String dialSubtitle;
    /**
     * The metric label to display.
     */
    public String dialLabel;

    /**
     * The metric unit to display.
     */
    public String dialUnit;
    /**
     * The footer text for the dial.
     */
    public String dialFooter;

    /*
     These 2 values are the defaults. Specific values for each dial are held in the properties
     */
    public float dialStartAngle;
    /**
     * Both angles are filled from KEY_GLOBAL_DIAL_START_ANGLE and KEY_GLOBAL_DIAL_STOP_ANGLE by
     * loadSettings, which uses "0" when a key is absent.
     */
    public float dialStopAngle;

    /**
     * Whether to hide ticks on the circle.
     */
    public boolean hideTicksOnCircle = false;

    /**
     * The colour of display titles.
     */
    public int displayTitleColour = Color.WHITE;

    /**
     * Resolved by Color.parseColor when the object is built. getGraphLineColour returns it when a
     * dial has no colour key of its own, and loadSettings replaces it with the global key's value.
     */
    public int graphLineColour = Color.parseColor("green");

    /**
     * The colour of the display value.
     */
    public int displayValueColour = Color.YELLOW;
    /**
     * The colour of the indicators on the circular display.
     */
    public int displayIndicatorColour = Color.argb(210, 255, 255, 255);

    /**
     * The colour of the tick marks on the circular display.
     */
    public int displayTickColour = Color.WHITE;

    /**
     * The font to display text in.
     */
    public String font = "sans-serif";

    /**
     * Global text radius, loaded from KEY_GLOBAL_TEXT_RADIUS; getTextRadius(id) returns it when
     * the dial has no radius key of its own.
     */
    public float textRadius = 1.0f;

    /**
     * Loaded from KEY_GLOBAL_HIDE_TICKS; isHideTicks(id) falls back to it.
     */
    public boolean globalHideTicks = false;

    public float dialNeedleLengthMultiplier = 1.0f;

    /**
     * Loaded from KEY_SHOW_UPDATE_FLASHER, which reads as true when absent.
     */
    public boolean showUpdateFlasher = true;

    /**
     * Loaded from KEY_UPDATE_FLASHER_COLOUR, which reads as "green" when absent.
     */
    public int updateFlasherColour = Color.GREEN;

    /**
     * Integer style code read with Integer.parseInt; a value that is not a whole number is logged
     * and leaves this at its previous value.
     */
    public int dialTickStyle = 0;

    public float dialNeedleOffset = 1.0f;
    /**
     * loadSettings uses "0.8" when the key is absent, the same as this initializer.
     */
    public float dialNeedleSizeRatio = 0.8f;
    public float dialNeedleTitleTextOffset = 0.0f;
    public float dialMeterTitleTextOffset = 0.0f;
    public float dialNeedleValueTextOffset = 0.0f;
    public float dialMeterValueTextOffset = 0.0f;
    public float dialNeedleUnitTextOffset = 0.0f;
    public float dialMeterUnitTextOffset = 0.0f;
    public float dialNeedleScaleTextOffset = 0.0f;
    public float dialMeterScaleTextOffset = 0.0f;
    /**
     * Loaded from KEY_DIAL_LINE_THICKNESS, which reads as "2" when absent.
     */
    public float dialLineThickness = 2.0f;
    /**
     * Kept as a float but loaded with Integer.parseInt, so the file value must be a whole number.
     */
    public float globalTitleTextCurved = 0.0f;
    /**
     * Also loaded with Integer.parseInt: "4" becomes 4.0f, while "4.5" throws, is logged, and
     * leaves the previous value.
     */
    public float dialStepsDivisor = 1.0f;
    public int forceRPMScale = 1000;
    public boolean backgroundForAllScreens = false;
    public float dialNeedleTitleFontScale = 1.0f;
    public float dialMeterValueFontScale = 1.0f;
    public float dialNeedleValueFontScale = 1.0f;
    public boolean hideScaleLabels = false;
    public float dialMeterValueThickness = 1.0f;
    public float dialMeterValueOuterRadius = 1.0f;
    public float dialTickLength = 10.0f;
    public float logoHorizontalOffset = 0.0f;
    public float logoVerticalOffset = 0.0f;
    public boolean dialMeterShowMinValue = true;
    public boolean dialMeterShowMaxValue = true;
    public boolean dialNeedleShowMinValue = true;
    public boolean dialNeedleShowMaxValue = true;
    public boolean backgroundScrolls = true;
    /**
     * Holds one of the ORIENTATION_ constants; loadSettings resets it to ORIENTATION_NONE before
     * checking the file value.
     */
    public int backgroundOrientationLock = ORIENTATION_NONE;

    public float getDialNeedleLengthMultiplier() {
        return dialNeedleLengthMultiplier;
    }

    public void setDialNeedleLengthMultiplier(float dialNeedleLengthMultiplier) {
        this.dialNeedleLengthMultiplier = dialNeedleLengthMultiplier;
    }

    public boolean isShowUpdateFlasher() {
        return showUpdateFlasher;
    }

    public void setShowUpdateFlasher(boolean showUpdateFlasher) {
        this.showUpdateFlasher = showUpdateFlasher;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getDisplayIndicatorColour() {
        return displayIndicatorColour;
    }

    public void setDisplayIndicatorColour(int displayIndicatorColour) {
        this.displayIndicatorColour = displayIndicatorColour;
    }

    public int getDisplayTickColour() {
        return displayTickColour;
    }

    public void setDisplayTickColour(int displayTickColour) {
        this.displayTickColour = displayTickColour;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }

    public int getDisplayValueColour() {
        return displayValueColour;
    }

    public void setDisplayValueColour(int displayValueColour) {
        this.displayValueColour = displayValueColour;
    }

    public int getDisplayTitleColour() {
        return displayTitleColour;
    }

    public void setDisplayTitleColour(int displayTitleColour) {
        this.displayTitleColour = displayTitleColour;
    }

    /**
     * Returns the stored string unchanged, or defaultValue when the key is absent; nothing is
     * trimmed or parsed.
     */
    public String getStringProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Writes only to the in-memory table. Fields that loadSettings already filled are not updated,
     * so setting a global key here does not change its field, but the per-dial getters see the new
     * value on their next call.
     */
    public void setProperty(String key, String value) {

        properties.setProperty(key, value);
    }

    /**
     * An absent key gives defaultValue. A present but malformed value throws NumberFormatException
     * to the caller, unlike the per-dial getters below, which catch and log. For example "12"
     * gives 12, while "12.0" throws.
     */
    public int getIntProperty(String key, int defaultValue) {
        String val = properties.getProperty(key);
        if (val == null)
            return defaultValue;
        return Integer.parseInt(val);
    }

    /**
     * Same pattern with Float.parseFloat: "0.5" gives 0.5f, and "abc" throws NumberFormatException
     * to the caller.
     */
    public float getFloatProperty(String key, float defaultValue) {
        String val = properties.getProperty(key);
        if (val == null)
            return defaultValue;
        return Float.parseFloat(val);
    }

    /**
     * Does not throw on a present value: Boolean.parseBoolean yields true only for "true" in any
     * letter case. So "yes" or "1" read as false, not as defaultValue.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String val = properties.getProperty(key);
        if (val == null)
            return defaultValue;
        return Boolean.parseBoolean(val);
    }

    public String getDialTitle() {
        return dialTitle;
    }

    public void setDialTitle(String dialTitle) {
        this.dialTitle = dialTitle;
    }

    public String getDialSubtitle() {
        return dialSubtitle;
    }

    public void setDialSubtitle(String dialSubtitle) {
        this.dialSubtitle = dialSubtitle;
    }


    public String getDialLabel() {
        return dialLabel;
    }

    public void setDialLabel(String dialLabel) {
        this.dialLabel = dialLabel;
    }

    public String getDialUnit() {
        return dialUnit;
    }

    public void setDialUnit(String dialUnit) {
        this.dialUnit = dialUnit;
    }

    public String getDialFooter() {
        return dialFooter;
    }

    public void setDialFooter(String dialFooter) {
        this.dialFooter = dialFooter;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public File getDisplayBackgroundFile() {
        return displayBackgroundFile;
    }

    public float getDialNeedleOffset() {
        return dialNeedleOffset;
    }

    public float getDialNeedleSizeRatio() {
        return dialNeedleSizeRatio;
    }

    /**
     * Searches the directory of displayBackgroundFile for names built from display and the
     * lowercased id string; when displayBackgroundFile is null, no search runs and null is
     * returned. With display "main" and a toHex result of "1A", it tries
     * display_background_main_1a.png, then display_background_1a.png, then the configured file.
     */
    public File findDisplayBackground(int id, String display) {
        // Prefer a display specific background, then one for the id, then the default.
        if (displayBackgroundFile == null)
            return null;
        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so names stay the
        // same under a locale such as Turkish, where "I" would lowercase to a different letter.
        File file = new File(displayBackgroundFile.getParentFile(), "display_background_" + display + "_" + DeviceUtils.toHex(id).toLowerCase(Locale.ENGLISH) + ".png");
        if (file.exists()) {
            return file;
        }
        file = new File(displayBackgroundFile.getParentFile(), "display_background_" + DeviceUtils.toHex(id).toLowerCase(Locale.ENGLISH) + ".png");
        if (file.exists()) {
            return file;
        }
        // This last fallback is returned without an exists check.
        return displayBackgroundFile;
    }

    public File getDialBackgroundFile() {
        return dialBackgroundFile;
    }

    /**
     * Runs the same search as findDisplayBackground with the dial_background_ prefix, in
     * dialBackgroundFile's directory: for example dial_background_main_1a.png, then
     * dial_background_1a.png, then dialBackgroundFile itself.
     */
    public File findDialBackground(int id, String display) {
        // Prefer a display specific background, then one for the id, then the default.
        if (dialBackgroundFile == null)
            return null;
        File file = new File(dialBackgroundFile.getParentFile(), "dial_background_" + display + "_" + DeviceUtils.toHex(id).toLowerCase(Locale.ENGLISH) + ".png");
        if (file.exists()) {
            return file;
        }
        file = new File(dialBackgroundFile.getParentFile(), "dial_background_" + DeviceUtils.toHex(id).toLowerCase(Locale.ENGLISH) + ".png");
        if (file.exists()) {
            return file;
        }
        return dialBackgroundFile;
    }

    /**
     * Ignores id and display and returns needleBackgroundFile as it was set, including null.
     */
    public File findNeedleBackground(int id, String display) {
        // Display specific needles are not supported.
        if (needleBackgroundFile == null)
            return null;
        return needleBackgroundFile;
    }


    /**
     * @param value the global scale to apply to font sizes.
     */
    public void setFontScale(float value) {
        fontScale = value;
    }

    /**
     * @return the global scale to apply to font sizes.
     */
    public final float getFontScale() {
        return fontScale;
    }

    public void setDialBackgroundFile(File file) {
        this.dialBackgroundFile = file;
    }

    public void setDisplayBackgroundFile(File file) {
        this.displayBackgroundFile = file;
    }

    public void setNeedleBackgroundFile(File file) {
        this.needleBackgroundFile = file;
    }

    public File getOverlayFile() {
        return overlayFile;
    }

    public void setOverlayFile(File file) {
        overlayFile = file;
    }


    public File getNeedleFile() {
        return needleFile;
    }

    public void setNeedleFile(File file) {
        needleFile = file;
    }

    /**
     * When the dial has no key of its own, the global dialStartAngle is passed as the default text
     * and parsed back. A global 135 becomes "135.0" and returns 135.0f. A null table or any
     * failure, including a malformed value, returns 0.0f after the Throwable is passed to
     * Log2.recordException.
     */
    public float getDialStartAngle(int id) {
        if (properties == null)
            return 0.0f;
        try {
            // Unlike the file names in the find methods, the id string is not lowercased here, so
            // the key in the file must match DeviceUtils.toHex's output character for character.
            String prop = properties.getProperty(KEY_DIAL_START_ANGLE + "_" + DeviceUtils.toHex(id), Float.toString(dialStartAngle));
            return Float.parseFloat(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0.0f;
        }
    }

    /**
     * An absent per-dial key returns graphLineColour without parsing. A present key goes through
     * Color.parseColor, so "#00ff00" or a name such as "green" both work. An unknown name is
     * logged and returns 0, which as an ARGB int is fully transparent black.
     */
    public int getGraphLineColour(int id) {
        if (properties == null)
            return 0;
        try {
            String prop = properties.getProperty(KEY_GRAPH_LINE_COLOUR + "_" + DeviceUtils.toHex(id), null);
            if (prop != null)
                return Color.parseColor(prop);
            else
                return graphLineColour;
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0;
        }
    }

    /**
     * Mirrors getDialStartAngle for the stop angle, with the same 0.0f result on a null table or
     * an unparsable value.
     */
    public float getDialStopAngle(int id) {
        if (properties == null)
            return 0.0f;
        try {
            String prop = properties.getProperty(KEY_DIAL_STOP_ANGLE + "_" + DeviceUtils.toHex(id), Float.toString(dialStopAngle));
            return Float.parseFloat(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0.0f;
        }
    }

    /**
     * Falls back to the global textRadius; a null table or a bad value returns 1.0f rather than
     * the field.
     */
    public float getTextRadius(int id) {
        if (properties == null)
            return 1.0f;
        try {
            String prop = properties.getProperty(KEY_TEXT_RADIUS + "_" + DeviceUtils.toHex(id), Float.toString(textRadius));
            return Float.parseFloat(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 1.0f;
        }
    }

    /**
     * Falls back to globalHideTicks. Boolean.parseBoolean does not throw, so the catch only covers
     * failures while building the key.
     */
    public boolean isHideTicks(int id) {
        if (properties == null)
            return false;
        try {
            String prop = properties.getProperty(KEY_HIDE_TICKS + "_" + DeviceUtils.toHex(id), Boolean.toString(globalHideTicks));
            return Boolean.parseBoolean(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return false;
        }
    }

    /**
     * The key is the base name, then the angle, then "_" and the id; angle 2 gives
     * dialColourStart2_ followed by the id string. Only presence is checked, not whether the value
     * parses.
     */
    public boolean hasDialColourStart(int id, int angle) {
        if (properties.containsKey(KEY_DIAL_COLOUR_START + angle + "_" + DeviceUtils.toHex(id))){
            return true;
        }
        return false;
    }

    /**
     * An absent key reads as "0", so 0.0f alone cannot tell an absent key from a zero or malformed
     * value; hasDialColourStart answers the presence question.
     */
    public float getDialColourStartPosition(int id, int angle) {
        try {
            String prop = properties.getProperty(KEY_DIAL_COLOUR_START + angle + "_" + DeviceUtils.toHex(id), "0");
            return Float.parseFloat(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0.0f;
        }
    }

    /**
     * Reads dialColourStop plus the angle and the id suffix; a missing value and a malformed value
     * both give 0.0f.
     */
    public float getDialColourStopPosition(int id, int angle) {
        try {
            String prop = properties.getProperty(KEY_DIAL_COLOUR_STOP + angle + "_" + DeviceUtils.toHex(id), "0");
            return Float.parseFloat(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0.0f;
        }
    }

    /**
     * Integer style code for one dial and angle. An absent key gives 0, and a non-integer such as
     * "1.5" is logged and also gives 0.
     */
    public int getDialColourStyle(int id, int angle) {
        try {
            String prop = properties.getProperty(KEY_DIAL_COLOUR_STYLE + angle + "_" + DeviceUtils.toHex(id), "0");
            return Integer.parseInt(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0;
        }
    }

    /**
     * Parses the dialColourStart key for this angle as a colour, using "red" when the key is
     * absent. A value Color.parseColor rejects is logged and returns 0.
     */
    public int getDialColourStart(int id, int angle) {
        try {
            String prop = properties.getProperty(KEY_DIAL_COLOUR_START + angle + "_" + DeviceUtils.toHex(id), "red");
            return Color.parseColor(prop);
        } catch (Throwable t) {
            Log2.recordException(t);
            return 0;
        }
    }

    /**
     * Returns the per-dial replacement title text, or null when the dial has no key; there is no
     * global fallback.
     */
    public String getRenameTitle(int id) {
        if (properties == null)
            return null;
        try {
            String prop = properties.getProperty(KEY_RENAME_TITLE + "_" + DeviceUtils.toHex(id));
            return prop;
        } catch (Throwable t) {
            Log2.recordException(t);
            return null;
        }
    }

    public float getTextRadius() {
        return textRadius;
    }

    public boolean isGlobalHideTicks() {
        return globalHideTicks;
    }

    /**
     * Ignores id and returns the loaded global angle, skipping the per-dial override that
     * getDialStartAngle applies.
     */
    public float getGlobalDialStartAngle(int id) {
        return dialStartAngle;
    }

    /**
     * Ignores id in the same way, returning the global stop angle.
     */
    public float getGlobalDialStopAngle(int id) {
        return dialStopAngle;
    }

    public int getBackgroundOrientationLock() {
        return backgroundOrientationLock;
    }

    public boolean isBackgroundScrolls() {
        return backgroundScrolls;
    }

    /**
     * An IOException while opening or reading the file propagates before any field changes. Each
     * field is then parsed in its own try, so one bad value is logged and leaves only that field
     * at its previous value while the rest still load. Missing keys do not leave fields untouched:
     * the default text given in each call is parsed and assigned.
     */
    public void loadSettings(File file) throws IOException {
        // try-with-resources closes the stream even if load throws. Properties.load reads ISO
        // 8859-1 key=value lines, and a later line for a key overwrites an earlier one.
        try (FileInputStream fis = new FileInputStream(file)) {
            properties.load(new BufferedInputStream(fis));
        }

        try {
            // Colour strings may be "#RRGGBB", "#AARRGGBB" or a name Color.parseColor knows. An
            // unknown name throws IllegalArgumentException, which the catch logs.
            displayTitleColour= Color.parseColor(properties.getProperty(KEY_DISPLAY_TEXT_TITLE_COLOUR, "white"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            displayValueColour = Color.parseColor(properties.getProperty(KEY_DISPLAY_TEXT_VALUE_COLOUR, "yellow"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            // "#ccffffff" is white with alpha 0xcc, which is 204 out of 255.
            displayIndicatorColour = Color.parseColor(properties.getProperty(KEY_DISPLAY_INDICATOR_COLOUR, "#ccffffff"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            displayTickColour = Color.parseColor(properties.getProperty(KEY_DISPLAY_TICK_COLOUR, "#ffffff"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            fontScale = Float.parseFloat(properties.getProperty(KEY_GLOBAL_FONT_SCALE, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            // These two globals become the fallback text that getDialStartAngle and
            // getDialStopAngle parse when a dial has no key of its own.
            dialStartAngle = Float.parseFloat(properties.getProperty(KEY_GLOBAL_DIAL_START_ANGLE, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialStopAngle = Float.parseFloat(properties.getProperty(KEY_GLOBAL_DIAL_STOP_ANGLE, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }

        try {
            // Boolean.parseBoolean does not throw, so any value other than "true" in some letter
            // case sets false rather than reaching the catch.
            globalHideTicks = Boolean.parseBoolean(properties.getProperty(KEY_GLOBAL_HIDE_TICKS, "false"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            textRadius = Float.parseFloat(properties.getProperty(KEY_GLOBAL_TEXT_RADIUS, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            hideTicksOnCircle = Boolean.parseBoolean(properties.getProperty(KEY_HIDE_TICKS_ON_CIRCLE, "false"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            graphLineColour = Color.parseColor(properties.getProperty(KEY_GRAPH_LINE_COLOUR, "green"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleLengthMultiplier = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_LENGTH_MULTIPLIER, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            showUpdateFlasher = Boolean.parseBoolean(properties.getProperty(KEY_SHOW_UPDATE_FLASHER, "true"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            updateFlasherColour = Color.parseColor(properties.getProperty(KEY_UPDATE_FLASHER_COLOUR, "green"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            backgroundScrolls = Boolean.parseBoolean(properties.getProperty(KEY_BACKGROUND_SCROLLS, "true"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialTickStyle = Integer.parseInt(properties.getProperty(KEY_DIAL_TICK_STYLE, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_OFFSET, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleSizeRatio = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_SIZE_RATIO, "0.8"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialLineThickness = Float.parseFloat(properties.getProperty(KEY_DIAL_LINE_THICKNESS, "2"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleTitleTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_TITLE_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterTitleTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_TITLE_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleValueTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_VALUE_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterValueTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_VALUE_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleUnitTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_UNIT_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterUnitTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_UNIT_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleScaleTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_SCALE_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterScaleTextOffset = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_SCALE_TEXT_OFFSET, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        // Parsed with Integer.parseInt although the field is a float: "1" becomes 1.0f, while
        // "1.0" throws, is logged, and leaves the field unchanged.
        try {
            globalTitleTextCurved = Integer.parseInt(properties.getProperty(KEY_GLOBAL_TITLE_TEXT_CURVED, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            // The same whole-number rule applies, so "4" gives 4.0f.
            dialStepsDivisor = Integer.parseInt(properties.getProperty(KEY_DIAL_STEPS_DIVISOR, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            forceRPMScale = Integer.parseInt(properties.getProperty(KEY_FORCE_RPM_SCALE, "0"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            backgroundForAllScreens = Boolean.parseBoolean(properties.getProperty(KEY_BACKGROUND_FOR_ALL_SCREENS, "false"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            hideScaleLabels = Boolean.parseBoolean(properties.getProperty(KEY_HIDE_SCALE_LABELS, "false"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterValueThickness = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_VALUE_THICKNESS, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterValueOuterRadius = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_VALUE_OUTER_RADIUS, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleShowMinValue = Boolean.parseBoolean(properties.getProperty(KEY_DIAL_NEEDLE_SHOW_MIN_VALUE, "true"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleShowMaxValue = Boolean.parseBoolean(properties.getProperty(KEY_DIAL_NEEDLE_SHOW_MAX_VALUE, "true"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterShowMinValue = Boolean.parseBoolean(properties.getProperty(KEY_DIAL_METER_SHOW_MIN_VALUE, "true"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterShowMaxValue = Boolean.parseBoolean(properties.getProperty(KEY_DIAL_METER_SHOW_MAX_VALUE, "true"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialNeedleValueFontScale = Float.parseFloat(properties.getProperty(KEY_DIAL_NEEDLE_VALUE_FONT_SCALE, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            dialMeterValueFontScale = Float.parseFloat(properties.getProperty(KEY_DIAL_METER_VALUE_FONT_SCALE, "1"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            logoHorizontalOffset = Float.parseFloat(properties.getProperty(KEY_LOGO_HORIZONTAL_OFFSET, "50"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            logoVerticalOffset = Float.parseFloat(properties.getProperty(KEY_LOGO_VERTICAL_OFFSET, "50"));
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        try {
            // The reset comes first so that a reload without a match does not keep an earlier
            // lock. Matching is exact and case-sensitive: "Landscape" gives ORIENTATION_NONE,
            // while "landscape" gives ORIENTATION_LANDSCAPE (2).
            backgroundOrientationLock = ORIENTATION_NONE;
            String prop = properties.getProperty(KEY_BACKGROUND_ORIENTATION_LOCK, "none");
            if (prop.equals("landscape"))
                backgroundOrientationLock = ORIENTATION_LANDSCAPE;
            if (prop.equals("portrait"))
                backgroundOrientationLock = ORIENTATION_PORTRAIT;
        } catch (Throwable t) {
            Log2.recordException(t);
        }
        // No try is needed here, since there is only a lookup and no parsing. The name is stored
        // as written, with no check that such a font exists.
        font = properties.getProperty(KEY_FONT, "sans-serif");

    }

    /**
     * Not read from the settings file; it stays "day" until setTheme changes it.
     */
    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
