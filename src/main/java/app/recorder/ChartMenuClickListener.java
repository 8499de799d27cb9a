/*
 * Handles a pick from the menu of one dashboard widget. The picked item's text is compared with
 * the activity's labels to add a display, delete, configure, move or reset this widget, and the
 * menu dialog is closed afterwards. The widget and the dialog are fixed at construction, so each
 * listener serves one opened menu.
 */
package app.recorder;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.soltetec.recorder.PluginActivity;

public class ChartMenuClickListener implements AdapterView.OnItemClickListener {

    final PluginActivity activity ;
    final ArrayAdapter adapter ;
    final Widget widget ;
    final Dialog dialog ;

    public ChartMenuClickListener(PluginActivity activity, ArrayAdapter adapter, Widget widget, Dialog dialog) {
        this.activity = activity ;
        this.adapter = adapter ;
        this.widget = widget;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are matched by their display text, so the adapter's strings must equal the
        // activity's labels; a null or unmatched item only closes the dialog.
        String str = (String) adapter.getItem(position);
        if (str != null) {
            if (PluginActivity.getAddDisplayLabel().equals(str)) {
                // Slot 0 is passed, as the main menu does.
                activity.showDisplayTypeDialog(0);
            } else if (PluginActivity.getDeleteDisplayLabel().equals(str)) {
                // Remove dial
                PluginActivity.getDashboardOf(activity).removeWidget(widget);
                // Clearing the selection after removal means no removed widget stays selected.
                PluginActivity.setSelectedWidget(activity, (Widget) null) ;
            } else if (PluginActivity.getDisplayConfigLabel().equals(str)) {
                activity.showDisplayConfigDialog();
            } else if (PluginActivity.getMoveDisplayLabel().equals(str)) {
                // The widget follows the finger until it is lifted, as a new one does
                PluginActivity.setDraggedWidget(activity, widget);
                PluginActivity.getDraggedWidget(activity).setDragging(true);
            } else if (PluginActivity.getResetMinMaxLabel( ).equals(str)) {
                // Forgets the extremes the widget recorded; it stays on the dashboard.
                widget.reset();
            }
        }
        dialog.dismiss();
    }
}
