/*
 * Background task holding an activity reference that attach swaps and detach clears, letting the
 * task outlive one activity instance.
 */
package com.talrolia.appguard.mobile.component.task;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class BaseActivityTask extends AsyncTask {

    protected Activity activity;

    public BaseActivityTask(Activity activity) {
        attach(activity);
    }
    
    public void attach(Activity activity) {
        this.activity = activity;
    }
    
    public void detach() {
        this.activity = null;
    }
}
