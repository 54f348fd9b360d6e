/*
 * Accepts every APK entry name except classes.dex; MonitorInjector passes it while copying the
 * input APK, then writes its own rewritten classes.dex.
 */
package com.talrolia.appguard;

import com.a.a.a.a.c;

class DexEntryFilter implements c {
    final MonitorInjector owner;

    DexEntryFilter(MonitorInjector owner) {
	this.owner = owner;

    }

    /**
     * Exact, case-sensitive match, so only that one name returns false; for example, classes2.dex
     * returns true.
     */
    @Override
    public boolean a(final String entryName) {
	// exclude the original classes.dex
	return !"classes.dex".equals(entryName);
    }

}
