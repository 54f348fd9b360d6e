/*
 * Gathers actions and indexes their handlers by the signatures they cover, so getHandlers can say
 * which handlers apply to one signature. addAction fills both the action set and the index, and
 * merge replays addAction for each action of another set.
 */
package com.talrolia.appguard.monitor.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionSet {

    protected final Set actions = new HashSet();
    protected final Map handlersBySignature = new HashMap();

    public void addAction(Action action) {
        this.actions.add(action);

        Signature handler = action.getHandler();

        for (
            Iterator iter = action.getSignatures().iterator();
            iter.hasNext();
        ) {
            Signature sig = (Signature) iter.next();
            List handlers = (List) handlersBySignature.get(sig);
            if (handlers == null) {
                handlers = new LinkedList();
                handlersBySignature.put(sig, handlers);
            }
            // A handler already listed for a signature is not added again, so merging overlapping
            // sets keeps each list free of repeats, in first-added order.
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public void merge(ActionSet other) {
        for (
            Iterator iter = other.getActions().iterator();
            iter.hasNext();
        ) {
            Action action = (Action) iter.next();
            addAction(action);
        }
    }

    public Set getActions() {
        return actions;
    }

    public Set getSignatures() {
        return handlersBySignature.keySet();
    }

    public List getHandlers(Signature sig) {
        // Returns null for a signature that no added action covers.
        return (List) handlersBySignature.get(sig);
    }
}
