package com.talrolia.appguard;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-class result of resolveClass: the class that declares the hooks and, for each prototype,
 * whether this class or an ancestor overrides it.
 */
public class ClassHookInfo {
    /**
     * Class name.
     */
    private final String name;

    /**
     * Flags telling hooks for every prototype.
     */
    private final Map prototypeFlags = new HashMap();

    /**
     * Constructor.
     * 
     * @param name
     *            class name
     */
    public ClassHookInfo(final String name) {
	this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
	return name;
    }

    /**
     * Check whether a prototype is flagged.
     * 
     * @param prototype
     *            prototype name
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isFlagged(final String prototype) {
	final Boolean b = (Boolean) prototypeFlags.get(prototype);
	// Prototypes never set count as not flagged.
	return b != null && b.booleanValue();
    }

    /**
     * Set flag for the given prototype.
     * 
     * @param prototype
     *            prototype id
     * @param flag
     *            <code>true</code> or <code>false</code>
     */
    public void setFlag(final String prototype, final Boolean flag) {
	prototypeFlags.put(prototype, flag);
    }
}
