/*
 * Reads the dialog's EditText when the positive button is pressed and writes the parsed number to
 * the owner's setting with rebuild true. Any failure is logged through Log2 and shown as a toast
 * on the owner's activity.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.EditText;

class MaxOkListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    final EditText input;

    MaxOkListener(SettingsItemClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    /**
     * Stores the typed maximum; 0 returns the display to auto scale. Text that is not a number is
     * refused with a toast and the maximum stays as it was.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String newMaxValueText = input.getText().toString();
        try {
            // parseFloat trims surrounding spaces and accepts forms like "1e3" (1000); an empty
            // field throws, so it gets the toast too.
            float newMaxValue = Float.parseFloat(newMaxValueText);
            owner.setting.setMaxValue(newMaxValue, true);
        } catch (Throwable t) {
            Log2.recordException(t);
            owner.activity.showToast("Invalid value entered", owner.context);
        }
    }
}
