// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** A field definition: the field and its access flags. */
public class n {
    public al a_3;
    public int b;

    public n(al field, int accessFlags) {
        this.a_3 = field;
        this.b = accessFlags;
    }
}
