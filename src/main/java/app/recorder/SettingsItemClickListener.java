/*
 * Turns a tap on a widget's settings list into the matching editor. Type, size and on/off wording
 * go to pickers on PluginActivity. Title, decimal places, maximum, minimum and the high and low
 * flash thresholds each get an AlertDialog built here, and its OK listener reads this object's
 * setting, activity and context fields to store the value or show a toast. Marker values link the
 * two sides: -1 decimal places, Float.MAX_VALUE for a default minimum or no high flash, and
 * Float.MIN_VALUE for no low flash.
 */
package app.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.soltetec.recorder.PluginActivity;

public class SettingsItemClickListener implements AdapterView.OnItemClickListener{

    /**
     * The OK listeners use this to show a toast when input doesn't parse.
     */
    final PluginActivity activity;
    /**
     * The widget being edited. Each editor reads its current values to fill the dialog, and the OK
     * listeners write back to it through owner.setting.
     */
    final Widget setting;
    /**
     * Context for building the text boxes, checkboxes, layouts and AlertDialogs. The OK listeners
     * also pass it to showToast.
     */
    final Context context;
    /**
     * The settings list dialog, closed at the end of each tap.
     */
    final Dialog dialog;
    /**
     * Source of the tapped label. It must be the adapter behind the list this listener is attached
     * to, since position is looked up in it.
     */
    final ArrayAdapter adapter;

    public SettingsItemClickListener(PluginActivity activity, ArrayAdapter adapter, final Widget setting, Context context, Dialog dialog) {

        this.activity = activity;
        this.adapter = adapter;
        this.setting = setting;
        this.context = context;
        this.dialog = dialog;
    }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is compared with equals against each label getter in turn. The first match
            // wins, and an item matching none opens nothing.
            String item = (String) adapter.getItem(position);
            // A null item skips all the editors but still reaches the dismiss at the end.
            if (item != null) {
                // Each configuration entry opens its editor: type, size, on/off wording, title,
                // decimal places, maximum, minimum, high and low flash.
                if (PluginActivity.getChangeTypeLabel().equals(item)) {
                    activity.showDisplayTypePicker(setting);

                } else if (PluginActivity.getChangeSizeLabel().equals(item)) {
                    activity.showDisplaySizePicker(setting);

                } else if (PluginActivity.getChangeOnOffLabel().equals(item)) {
                    activity.showOnOffTextPicker(setting);

                } else if (PluginActivity.getChangeTitleLabel().equals(item)) {
                    EditText titleInputText = new EditText(context);
                    titleInputText.setSingleLine();
                    String title = setting.getLabel();
                    // A null label leaves the box empty instead of calling setText with null.
                    if (title != null) {
                        titleInputText.setText(title);
                    }
                    new AlertDialog.Builder(context)
                            .setTitle(LocalStrings.lookup("Enter new title"))
                            .setView(titleInputText)
                            .setPositiveButton(LocalStrings.lookup("Ok"), new TitleOkListener(this, titleInputText))
                            .setNegativeButton(LocalStrings.lookup("Cancel"), new TitleCancelListener(this))
                            .show();
                } else if (PluginActivity.getDecimalPlacesLabel().equals(item)) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    EditText decimalEditText = new EditText(context);
                    // -1 means "use display default", so the box stays empty rather than showing
                    // "-1"; a value of 2 shows "2".
                    String labelText = "";
                    if (setting.getDecimalPlaces() != -1) {
                        labelText = Integer.toString(setting.getDecimalPlaces());
                    }
                    decimalEditText.setText(labelText);
                    decimalEditText.setSingleLine();
                    decimalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(LocalStrings.lookup("Use display default"));
                    // The listener is attached before setChecked so the initial state reaches it.
                    // The checkbox starts unticked, so setChecked(true) is a change that fires
                    // DecimalCheckListener and disables the box. setChecked(false) fires nothing,
                    // and the box stays enabled.
                    checkBox.setOnCheckedChangeListener(new DecimalCheckListener(this, decimalEditText));
                    checkBox.setChecked(setting.getDecimalPlaces() == -1);
                    layout.addView(decimalEditText);
                    layout.addView(checkBox);
                    new AlertDialog.Builder(context)
                            .setTitle(LocalStrings.lookup("Enter number of decimal places"))
                            .setView(layout)
                            .setPositiveButton(LocalStrings.lookup("Ok"), new DecimalOkListener(this, checkBox, decimalEditText))
                            .setNegativeButton(LocalStrings.lookup("Cancel"), new DecimalCancelListener(this))
                            .show();
                } else if (PluginActivity.getSetMaxLabel().equals(item)) {
                    EditText maxValueInputText = new EditText(context);
                    // Float.toString writes the stored maximum, for example "120.0" for 120, so
                    // the box opens showing the current value.
                    String maxValueText = Float.toString(setting.getMaxValue());
                    if (maxValueText != null) {
                        maxValueInputText.setText(maxValueText);
                    }
                    maxValueInputText.setSingleLine();
                    maxValueInputText.setInputType(8194);
                    new AlertDialog.Builder(context)
                            .setTitle(LocalStrings.lookup("Enter Max allowed value (0 to auto scale)"))
                            .setView(maxValueInputText)
                            .setPositiveButton(LocalStrings.lookup("Ok"), new MaxOkListener(this, maxValueInputText))
                            .setNegativeButton(LocalStrings.lookup("Cancel"), new MaxCancelListener(this))
                            .show();
                } else if (PluginActivity.getSetMinLabel().equals(item)) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    EditText minValueEditText = new EditText(context);
                    // Float.MAX_VALUE marks "use display default" and is shown as "-0" with the
                    // box ticked below. Any other minimum, for example -40, is written by
                    // Float.toString as "-40.0".
                    String minValueText = "-0";
                    if (setting.getMinValue() != Float.MAX_VALUE) {
                        minValueText = Float.toString(setting.getMinValue());
                    }
                    if (minValueText != null) {
                        // A leading '-' is removed and put back in front, so a negative value
                        // shows a single leading sign and an exponent keeps its own.
                        if (minValueText.startsWith("-")) {
                            minValueText = "-" + minValueText.substring(1);
                        }
                        minValueEditText.setText(minValueText);
                    }
                    minValueEditText.setSingleLine();
                    // A signed decimal keyboard, so negative and fractional minimums can be typed.
                    minValueEditText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(LocalStrings.lookup("Use display default"));
                    checkBox.setOnCheckedChangeListener(new CheckedEnablerListener(this, minValueEditText));
                    // Set after the listener is attached, so a default minimum's initial tick
                    // reaches that listener.
                    checkBox.setChecked(setting.getMinValue() == Float.MAX_VALUE);
                    layout.addView(minValueEditText);
                    layout.addView(checkBox);
                    new AlertDialog.Builder(context)
                            .setTitle(LocalStrings.lookup("Enter Minimum allowed value"))
                            .setView(layout)
                            .setPositiveButton(LocalStrings.lookup("Ok"), new MinValueOkListener(this, checkBox, minValueEditText))
                            .setNegativeButton(LocalStrings.lookup("Cancel"), new MinValueCancelListener(this))
                            .show();
                } else if (PluginActivity.getSetHighWarningLabel().equals(item)) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    EditText maxValueEditText = new EditText(context);
                    // "0" is only what the box shows when the high warning is Float.MAX_VALUE, the
                    // "no flash" marker, and the box is then ticked. Any other warning is passed
                    // through FormulaEvaluator with scale min then max before it is shown.
                    String maxValueText = "0";
                    if (setting.getHighWarning() != Float.MAX_VALUE) {
                        maxValueText = Float.toString(FormulaEvaluator.evaluate(setting.getScaleMin(), setting.getScaleMax(), setting.getHighWarning()));
                    }

                    maxValueEditText.setText(maxValueText);
                    maxValueEditText.setSingleLine();
                    maxValueEditText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(LocalStrings.lookup("Do not flash dial"));
                    checkBox.setOnCheckedChangeListener(new HighFlashCheckListener(this, maxValueEditText));
                    // Ticked exactly when no high flash is set. Because the listener is already
                    // attached, that change fires it and disables the box.
                    checkBox.setChecked(setting.getHighWarning() == Float.MAX_VALUE);
                    layout.addView(maxValueEditText);
                    layout.addView(checkBox);
                    new AlertDialog.Builder(context)
                            .setTitle(LocalStrings.lookup("Flash dial when it exceeds this value"))
                            .setView(layout)
                            .setPositiveButton(LocalStrings.lookup("Ok"), new HighFlashOkListener(this, checkBox, maxValueEditText))
                            .setNegativeButton(LocalStrings.lookup("Cancel"), new HighFlashCancelListener(this))
                            .show();
                } else if (PluginActivity.getSetLowWarningLabel().equals(item)) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    EditText minValueEditText = new EditText(context);
                    // Works like the high editor, but with Float.MIN_VALUE as the "no low flash"
                    // marker, tested by exact equality here and in the checkbox state.
                    String minValueText = "0";
                    if (setting.getLowWarning() != Float.MIN_VALUE) {
                        minValueText = Float.toString(FormulaEvaluator.evaluate(setting.getScaleMin(), setting.getScaleMax(), setting.getLowWarning()));
                    }

                    minValueEditText.setText(minValueText);
                    minValueEditText.setSingleLine();
                    minValueEditText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(LocalStrings.lookup("Do not flash dial"));
                    checkBox.setOnCheckedChangeListener(new LowFlashCheckListener(this, minValueEditText));
                    // Ticked only when the stored low warning equals Float.MIN_VALUE. That tick
                    // fires LowFlashCheckListener, which disables the box.
                    checkBox.setChecked(setting.getLowWarning() == Float.MIN_VALUE);
                    layout.addView(minValueEditText);
                    layout.addView(checkBox);
                    new AlertDialog.Builder(context)
                            .setTitle(LocalStrings.lookup("Flash dial when it falls below this value"))
                            .setView(layout)
                            .setPositiveButton(LocalStrings.lookup("Ok"), new LowFlashOkListener(this, checkBox, minValueEditText))
                            .setNegativeButton(LocalStrings.lookup("Cancel"), new LowFlashCancelListener(this))
                            .show();
                }


            }

            // Runs for every tap, matched or not. Each editor above is its own AlertDialog, so
            // closing the list leaves the editor showing.
            dialog.dismiss();

        }

}
