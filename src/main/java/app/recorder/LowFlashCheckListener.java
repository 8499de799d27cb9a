/*
 * Keeps the low-flash text box in step with the "Do not flash dial" checkbox. Ticking it disables
 * the box, since LowFlashOkListener then stores Float.MIN_VALUE instead of reading the box;
 * unticking enables it.
 */
package app.recorder;

import android.widget.CompoundButton;
import android.widget.EditText;

class LowFlashCheckListener implements CompoundButton.OnCheckedChangeListener{

            final SettingsItemClickListener owner;
            final EditText input;

            LowFlashCheckListener(SettingsItemClickListener owner, EditText input) {
                this.owner = owner;
                this.input = input;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                input.setEnabled(!b);
            }
}
