package com.talrolia.appguard;

/**
 * Thrown when inlining cannot complete, e.g. for lack of memory.
 */
public class InliningException extends RuntimeException {
    public InliningException(final Throwable cause) {
	super(cause);
    }
}
