/*
 * Saves the high-flash threshold on OK. A ticked checkbox stores Float.MAX_VALUE, which
 * SettingsItemClickListener reads as "no high flash" when it next fills the dialog. Otherwise the
 * typed number is parsed, converted with FormulaEvaluator and stored.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class HighFlashOkListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    final CheckBox checkBox;
    final EditText input;

    HighFlashOkListener(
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
            owner.setting.setHighWarning(Float.MAX_VALUE);

        } else {
            String newMaxValueText = input.getText().toString();
            try {
                // Text that isn't a float, including an empty box, throws here. The catch below
                // then logs it, shows a toast and keeps the previous warning.
                float newMaxValue = Float.parseFloat(newMaxValueText);

                // Map the entered value back onto the widget's scale
                newMaxValue = FormulaEvaluator.evaluate(owner.setting.getScaleMax(), owner.setting.getScaleMin(), newMaxValue);

                // The converted value is stored, not the typed one. The dialog's fill step passes
                // scale min then max to the same evaluator; this step passes max then min.
                owner.setting.setHighWarning(newMaxValue);
            } catch (Throwable t) {
                Log2.recordException(t);
                owner.activity.showToast("Invalid value entered", owner.context);
            }
        }
    }
}
