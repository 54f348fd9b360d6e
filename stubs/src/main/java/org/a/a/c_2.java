// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** Visits the field annotations of a class. */
public interface c_2 {
    void a(al field, i annotations);
}
