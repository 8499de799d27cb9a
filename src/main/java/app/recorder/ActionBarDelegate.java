/*
 * Declares what an action bar or toolbar view must offer to its host: title, subtitle, icons and
 * logo, display options, navigation mode with a spinner adapter, a custom view, progress, and menu
 * inflation with its callbacks. It also covers collapse and expand, overflow and popup control,
 * and saving or restoring view state. No implementation appears here, so the behaviour of each
 * call rests with the implementing class.
 */
package app.recorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

@InternalApi(scope = InternalApi.Scope.GROUP_ID)
public interface ActionBarDelegate {

    void setBackground(Drawable drawable);

    void setTitleResource(int resId);

    void setHomeIcon(Drawable drawable);

    void setAnimationStyle(int style);

    void setIcon(Drawable drawable);

    void setDisplayOptions(int options);

    boolean isCollapsible();

    void collapse();

    void setMessage(CharSequence text);

    void setHomeTitle(CharSequence text);

    void expand();

    boolean isVisible();

    boolean isExpanded();

    void setSubtitleResource(int resId);

    void setDivider(Drawable drawable);

    void setProgressValue(int value);

    /**
     * Sets two callbacks at once: one for the menu handler and one for the menu model.
     */
    void setCallbacks(MenuHandler.Callback presenterCallback, MenuModel.Callback menuCallback);

    boolean hasMenu();

    void setHomeButtonEnabled(boolean enabled);

    void dismissPopups();

    void setNavigationIcon(int resId);

    ViewGroup getContainer();

    /**
     * The adapter supplies the spinner entries, and the listener receives the user's selections
     * when list navigation is used.
     */
    void setNavigationAdapter(SpinnerAdapter adapter, AdapterView.OnItemSelectedListener listener);

    boolean hasExpandedActionView();

    /**
     * Uses the SparseArray<Parcelable> container that Android keeps for view hierarchy state.
     * restoreState reads from the same kind of container.
     */
    void saveState(SparseArray<Parcelable> state);

    int getNavigationMode();

    int getChildCount();

    View getCustomView();

    void setLogoResource(int resId);

    CharSequence getSubtitleText();

    Menu getMenu();

    void setMenuCallback(MenuCallback callback);

    int getDisplayOptions();

    void setCustomView(View view);

    void setNavigationMode(int mode);

    void setLogo(Drawable drawable);

    int getProgress();

    int getScrollPosition();

    CharSequence getTitle();

    VisibilityAnimation getItem(int visibility, long duration);

    boolean isOverflowShowing();

    void invalidateMenu();

    void setSubtitle(CharSequence text);

    boolean isEnabled();

    boolean isInOverlayMode();

    void setIconResource(int resId);

    Context getContext();

    void setIndeterminate(boolean indeterminate);

    void inflateMenu(Menu menu, MenuHandler.Callback callback);

    void setDescription(CharSequence text);

    void restoreState(SparseArray<Parcelable> state);

    void setProgress(int progress);

    int getItemId();

    boolean isShowing();

    void clearFocus();

    boolean isTitleVisible();

    void setWindowCallback(Window.Callback callback);
}
