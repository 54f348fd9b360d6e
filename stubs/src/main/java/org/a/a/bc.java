// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.ArrayList;
import java.util.List;

/** A list of types (parameters or interfaces). */
public class bc {
    private final List<bb> types;

    private bc(List<bb> types) {
        this.types = types;
    }

    public static bc a(af dex, List<bb> types) {
        return new bc(new ArrayList<>(types));
    }

    public List<bb> e() {
        return types;
    }

    /** The descriptors, or an empty list for null. */
    static List<String> descriptors(bc list) {
        List<String> descriptors = new ArrayList<>();
        for (bb type : list == null ? new ArrayList<bb>() : list.types) {
            descriptors.add(type.c());
        }
        return descriptors;
    }
}
