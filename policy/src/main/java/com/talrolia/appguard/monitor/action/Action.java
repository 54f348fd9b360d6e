/*
 * Pairs a handler signature with the set of signatures it covers. The set drops duplicates by
 * identifier, and getSignatures returns that same set, so callers can change it.
 */
package com.talrolia.appguard.monitor.action;

import java.util.HashSet;
import java.util.Set;

public class Action {

    private final Signature handler;
    private final Set signatures;

    public Action(Signature handler) {
        this.handler = handler;
        signatures = new HashSet();
    }

    public void addSignature(Signature sig) {
        signatures.add(sig);
    }

    public Signature getHandler() {
        return handler;
    }

    public Set getSignatures() {
        return signatures;
    }
}
