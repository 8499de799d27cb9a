/*
 * Applies the decimal-places dialog on OK. A ticked checkbox stores -1, which the settings dialog
 * treats as the display default; otherwise the typed text is parsed as an int and stored.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class DecimalOkListener  implements DialogInterface.OnClickListener{

    final SettingsItemClickListener owner;
    final CheckBox checkBox;
    final EditText input;

    DecimalOkListener(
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
            owner.setting.setDecimalPlaces(-1);

        } else {
            String decimalText = input.getText().toString();
            try {
                // Empty or non-integer text such as "" or "2.5" throws NumberFormatException. The
                // catch logs it, shows a toast and leaves the old setting in place.
                int decimalPlaces = Integer.parseInt(decimalText);
                owner.setting.setDecimalPlaces(decimalPlaces);
            } catch (Throwable t) {
                Log2.recordException(t);
                owner.activity.showToast("Invalid value entered", owner.context);
            }
        }
    }
}
