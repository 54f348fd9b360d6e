// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** Visits the parameter annotations of a class. */
public interface g {
    void a(as method, k annotations);
}
