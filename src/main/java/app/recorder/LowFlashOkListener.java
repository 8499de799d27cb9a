/*
 * Saves the low-flash threshold on OK. A ticked checkbox stores Float.MIN_VALUE, which the
 * settings dialog compares by exact equality to mean "no low flash". Otherwise the typed number is
 * parsed, converted with FormulaEvaluator and stored.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class LowFlashOkListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    final CheckBox checkBox;
    final EditText input;

    LowFlashOkListener(
            SettingsItemClickListener owner,
            CheckBox checkBox,
            EditText input) {

        this.owner = owner;
        this.checkBox = checkBox;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        if ( checkBox.isChecked()) {
            owner.setting.setLowWarning(Float.MIN_VALUE);

        } else {
            String newMinValueText = input.getText().toString();
            try {
                // An empty box or non-numeric text throws here, and the catch logs it, shows a
                // toast and keeps the previous warning.
                float newMinValue = Float.parseFloat(newMinValueText);
                // Map the entered value back onto the widget's scale
                newMinValue = FormulaEvaluator.evaluate(owner.setting.getScaleMax(), owner.setting.getScaleMin(), newMinValue);
                // The converted value is stored. The dialog's fill step calls the evaluator with
                // scale min then max; this step calls it with max then min.
                owner.setting.setLowWarning(newMinValue);
            } catch (Throwable t) {
                Log2.recordException(t);
                owner.activity.showToast("Invalid value entered", owner.context);
            }
        }
    }
}
