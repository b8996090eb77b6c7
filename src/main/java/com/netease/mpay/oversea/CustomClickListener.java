/*
 * Base click listener that plays a sound and then runs the subclass's onCustomClick. It runs them
 * directly, or, after enableCustomClick, through a debounced delegate that calls back into the
 * same path.
 */
package com.netease.mpay.oversea;

import android.view.View;

abstract public class CustomClickListener implements View.OnClickListener {
    private UiUtils.DebouncedClickListener delegate;
    private boolean useDelegate = false;
    private int statCode = 1;
    public void onClick(View v){
        if (useDelegate && delegate != null){
            delegate.onClick(v);
            return;
        }
        // Without the delegate every click is handled, so rapid repeats each play the sound and
        // run the handler.
        innerClick(v);
    }
    private void innerClick(View v) {
        // statCode starts at 1, so the sound plays unless the value is zero or below.
        if (statCode > 0) {
            ResourceUtil.playSound(statCode);
        }
        onCustomClick(v);
        Logger3.logDebug("CustomClickListener innerCustomClick() is called!");
    }
    abstract protected void onCustomClick(View v);
    // routes clicks through a debounced delegate instead of handling them directly
    public CustomClickListener enableCustomClick() {
        useDelegate = true;
        this.delegate = new UiUtils.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                innerClick(v);
            }
        };
        return this;
    }
}
