/*
 * Applies the minimum-value dialog on OK. A ticked "use display default" box resets the min limit
 * to the widget's default and stores Float.MAX_VALUE as the min value. That marker makes the
 * settings dialog show "-0" and tick the box next time. Otherwise the typed float is stored.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class MinValueOkListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    final CheckBox checkBox;
    final EditText input;

    MinValueOkListener(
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
            owner.setting.setMinLimit(owner.setting.getDefaultMin());
            owner.setting.setMinValue(Float.MAX_VALUE, true);

        } else {
            String newMinValueText = input.getText().toString();

            try {
                // Empty or non-numeric input throws and is caught below, so the previous minimum
                // stays and a toast reports the error.
                float newMinValue = Float.parseFloat(newMinValueText);
                owner.setting.setMinValue(newMinValue, true);
            } catch (Throwable t) {
                Log2.recordException(t);
                owner.activity.showToast("Invalid value entered", owner.context);
            }
        }
    }
}
