package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import menu.MenuBuilder;
import menu.MenuBuilderCallback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionModeWrapper extends ActionMode implements MenuBuilderCallback {
    public final Context context;
    public final ActionBarContextView contextView;
    public final ActionModeCallback callback;
    public boolean finished;
    public final MenuBuilder menu;
    public WeakReference viewRef;

    public ActionModeWrapper(Context context, ActionBarContextView contextView, ActionModeCallback callback) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        MenuBuilder menu = new MenuBuilder(this.contextView.getContext());
        menu.defaultShowAsAction = 1;
        this.menu = menu;
        this.menu.callback = this;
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
        this.callback.onPrepareActionMode(this, currentMenu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.v;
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
    public final void setSubtitleResource(int resid) {
        String subtitle = this.context.getString(resid);
        this.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        this.titleOptionalHint = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public final void setTitleResource(int resid) {
        String title = this.context.getString(resid);
        this.setTitle(title);
    }

    @Override
    public final void onMenuUpdated(MenuBuilder menu) {
        this.invalidate();
        androidx.appcompat.widget.m_2 presenter = this.contextView.d;
        if (presenter != null) {
            presenter.l();
        }
    }

    @Override
    public final boolean onMenuItemClicked(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }
}
