package com.talrolia.appguard;

/**
 * A task whose work can be cancelled while it runs.
 */
public interface CancellableTask {
    boolean isCancelled();
}
