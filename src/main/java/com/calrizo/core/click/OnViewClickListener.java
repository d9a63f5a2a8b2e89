/*
 * Adapts View.OnClickListener so that subclasses implement onViewClick, which onClick calls for
 * every click with the same view.
 */
package com.calrizo.core.click;

import android.view.View;

/**
 * Click listener whose clicks arrive as onViewClick.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
