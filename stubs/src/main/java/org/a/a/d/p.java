// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.d;

/** A pair of values. */
public class p {
    public final Object a;
    public final Object b;

    public p(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
