package com.a.a.a.a;

/**
 * Stand-in for the obfuscated entry filter of the streaming APK signer; written from its callers
 * (com.talrolia.appguard.DexEntryFilter). Decides which archive entries are copied.
 */
public interface c {

    /**
     * @param entryName name of an entry in the source archive
     * @return true to copy the entry, false to leave it out
     */
    boolean a(String entryName);
}
