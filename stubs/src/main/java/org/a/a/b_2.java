// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** The annotations of a field. */
public class b_2 {
    final al field;
    final i annotations;

    public b_2(al field, i annotations) {
        this.field = field;
        this.annotations = annotations;
    }
}
