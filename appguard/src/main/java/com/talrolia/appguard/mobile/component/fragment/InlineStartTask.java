/*
 * Runnable that moves the inline fragment to INLINING, disables its buttons, and starts a
 * RestoreTask on the fragment's package name.
 */
package com.talrolia.appguard.mobile.component.fragment;

import com.talrolia.appguard.mobile.component.task.RestoreTask;

/**
 * Starts the inlining task.
 */
class InlineStartTask implements Runnable {
    final InlineFragment fragment;

    InlineStartTask(InlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // State and buttons change before the task exists. If creating or executing the task
        // throws, the trace is printed and the fragment stays INLINING with its buttons off.
        try {
            fragment.state = InlineState.INLINING;
            fragment.disableButtons();

            // initialize the inline task
            fragment.inlineTask = new RestoreTask(fragment.getActivity(), fragment);

            // call to do the inlining work
            fragment.inlineTask.execute(fragment.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
