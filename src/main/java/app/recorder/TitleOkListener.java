/*
 * Stores the title box's text as the widget's label on OK, exactly as typed, with no trimming or
 * checks. An empty box sets an empty label.
 */
package app.recorder;

import android.content.DialogInterface;
import android.widget.EditText;

class TitleOkListener implements DialogInterface.OnClickListener {
    final SettingsItemClickListener owner;
    final EditText input;

    TitleOkListener(SettingsItemClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String newTitleValue = input.getText().toString();
        owner.setting.setLabel(newTitleValue);
    }
}
