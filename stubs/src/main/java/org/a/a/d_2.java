// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** The annotations of a method. */
public class d_2 {
    final as method;
    final i annotations;

    public d_2(as method, i annotations) {
        this.method = method;
        this.annotations = annotations;
    }
}
