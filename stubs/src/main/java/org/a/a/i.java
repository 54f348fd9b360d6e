// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.List;

/** A set of annotations. */
public class i {
    private h[] annotations;

    public static i a(af dex, List<h> annotations) {
        i set = new i();
        set.annotations = annotations.toArray(new h[0]);
        return set;
    }

    public h[] c() {
        return annotations;
    }
}
