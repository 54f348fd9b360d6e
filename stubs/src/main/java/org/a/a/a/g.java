// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a;

/** An invoke instruction. */
public interface g {
    /** Number of argument registers. */
    int a();
}
