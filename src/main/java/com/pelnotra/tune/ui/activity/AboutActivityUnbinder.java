/*
 * Binds the about screen's toolbar into the activity's toolbar field when constructed, and sets it
 * back to null in unbind() so the activity drops its reference to the view.
 */
package com.pelnotra.tune.ui.activity;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class AboutActivityUnbinder<T extends AboutActivity> implements Unbinder {
    protected T target;

    public AboutActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind() already ran, so a second call throws instead of quietly
        // doing nothing; each instance can be unbound once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.toolbar = null;
            this.target = null;
        }
    }
}
