/*
 * Adapts an ActionBarContextView and an ActionMode.Callback into an AppCompat ActionMode. Title,
 * subtitle, the title-optional state and the custom view are read from and written to the context
 * view. Menu and lifecycle events go to the callback. The constructor makes this object the
 * callback of its own MenuBuilder, so item clicks arrive in onMenuItemSelected and mode changes in
 * onMenuModeChange, and both are passed on to the callback.
 */
package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {
    public final Context context;
    public final ActionBarContextView contextView;
    public final ActionMode.Callback callback;
    /**
     * Set by the first finish call; later calls then do nothing, so onDestroyActionMode runs at
     * most once.
     */
    public boolean finished;
    public final MenuBuilder menu;
    /**
     * Weak hold on the view given to setCustomView, so this mode does not keep the view alive;
     * null when none is set.
     */
    public WeakReference viewRef;

    public ActionModeWrapper(Context context, ActionBarContextView contextView, ActionMode.Callback callback) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // The menu is built on the context view's context, and registering this object as its
        // callback routes item selection and mode changes back here.
        MenuBuilder menu = new MenuBuilder(this.contextView.getContext());
        menu.setDefaultShowAsAction(1);
        this.menu = menu;
        this.menu.setCallback(this);
    }

    @Override
    public final void finish() {
        if (!this.finished) {
            this.finished = true;
            this.contextView.sendAccessibilityEvent(32);
            this.callback.onDestroyActionMode(this);
        }

    }

    @Override
    public final View getCustomView() {
        Reference ref = this.viewRef;
        // Null when no view was set, when it was cleared, or after the view was garbage collected.
        return ref != null ? (View) ref.get() : null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        MenuBuilder currentMenu = this.menu;
        // Re-runs the callback's prepare step on the same menu, so items are updated in place
        // rather than rebuilt.
        this.callback.onPrepareActionMode(this, currentMenu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.viewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setSubtitle(int resid) {
        // Resource ids resolve through the context given to the constructor, not through the
        // view's context.
        String subtitle = this.context.getString(resid);
        this.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final void setTitle(int resid) {
        String title = this.context.getString(resid);
        this.setTitle(title);
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        // Items are prepared again before the overflow menu opens, so it shows their current
        // state.
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }
}
