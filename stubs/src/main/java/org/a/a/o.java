// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** A method definition: the method, its access flags and its code (null if abstract or native). */
public class o {
    public as a_3;
    public int b;
    public t c;

    public o(as method, int accessFlags, t code) {
        this.a_3 = method;
        this.b = accessFlags;
        this.c = code;
        if (code != null) {
            code.parent = this;
        }
    }
}
