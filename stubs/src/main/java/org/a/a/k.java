// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.List;

/** The annotation sets of a method's parameters, one per parameter (entries may be null). */
public class k {
    private i[] sets;

    public static k a(af dex, List<i> sets) {
        k list = new k();
        list.sets = sets.toArray(new i[0]);
        return list;
    }

    public i[] c() {
        return sets;
    }
}
