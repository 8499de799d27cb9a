/*
 * Keeps the high-flash text box in step with the "Do not flash dial" checkbox. Ticking it disables
 * the box, since HighFlashOkListener then stores Float.MAX_VALUE instead of reading the box;
 * unticking enables it.
 */
package app.recorder;

import android.widget.CompoundButton;
import android.widget.EditText;

class HighFlashCheckListener implements CompoundButton.OnCheckedChangeListener{

            final SettingsItemClickListener owner;
            final EditText input;

            HighFlashCheckListener(SettingsItemClickListener owner, EditText input) {
                this.owner = owner;
                this.input = input;

            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                input.setEnabled(!b);
            }
}
