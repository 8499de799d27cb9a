/*
 * Builds and shows an alert with a title and a scrollable, link-enabled message. Its OK button
 * closes the alert and, when finishOnOk is set, finishes the activity. Any failure while building
 * or showing is logged and not thrown.
 */
package app.recorder;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import org.soltetec.recorder.PluginActivity;

public class ShowMessageRunnable implements Runnable {
    final PluginActivity activity ;
    final boolean finishOnOk ;
    final String message ;
    final String title ;

    public ShowMessageRunnable(PluginActivity activity, boolean finishOnOk, String message, String title) {
        this.activity = activity ;
        this.finishOnOk = finishOnOk ;
        this.message = message ;
        this.title = title ;
    }

    public void run() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setButton( LocalStrings.lookup("OK"), new MessageOkClickListener(this, alertDialog));

            ScrollView scrollview = new ScrollView(activity);
            TextView tv = new TextView(activity);
            SpannableString s = new SpannableString(message);
            // Linkify marks web, email, phone and map addresses in the text, and
            // LinkMovementMethod below makes those spans clickable.
            Linkify.addLinks(s, Linkify.ALL);

            tv.setText(s);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // Padding is in raw pixels, unlike the text size, which is set in dip.
            scrollview.setPadding(14, 2, 10, 12);
            scrollview.addView(tv);
            alertDialog.setTitle(title);
            alertDialog.setView(scrollview);

            alertDialog.show();
        } catch (Throwable e2) {
            Log2.recordException(e2);
        }
    }
}
