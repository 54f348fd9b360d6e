/*
 * Callback that receives a RestoreTask's true or false outcome.
 */
package com.talrolia.appguard.mobile.component.task;

public interface ResultListener {
    void onResult(boolean result);
}
