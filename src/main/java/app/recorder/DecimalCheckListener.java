/*
 * Ties the "use display default" checkbox to the decimal-places text box. Ticking it disables the
 * box and unticking enables it again, matching DecimalOkListener, which ignores the box while the
 * checkbox is ticked.
 */
package app.recorder;

import android.widget.CompoundButton;
import android.widget.EditText;

class DecimalCheckListener implements CompoundButton.OnCheckedChangeListener{
    final SettingsItemClickListener owner;
    final EditText input;

    DecimalCheckListener(SettingsItemClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        input.setEnabled(!b);
    }
}
