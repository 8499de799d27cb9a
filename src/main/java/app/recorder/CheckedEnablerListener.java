/*
 * Keeps an EditText editable only while its linked compound button is unchecked.
 */
package app.recorder;

import android.widget.CompoundButton;
import android.widget.EditText;

class CheckedEnablerListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsItemClickListener owner;
	final EditText text;

	CheckedEnablerListener(SettingsItemClickListener listener, EditText e) {
		owner = listener;
		text = e;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked disables the field, and unchecked enables it again.
		text.setEnabled(!isChecked);
	}
}
