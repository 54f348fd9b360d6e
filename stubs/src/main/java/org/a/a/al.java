// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.jf.dexlib2.base.reference.BaseFieldReference;

/** A field: class, type and name. */
public class al extends BaseFieldReference implements ao {
    private final bb definingClass;
    private final bb type;
    private final ba name;

    private al(bb definingClass, bb type, ba name) {
        this.definingClass = definingClass;
        this.type = type;
        this.name = name;
    }

    public static al a(af dex, bb definingClass, bb type, ba name) {
        return new al(definingClass, type, name);
    }

    public bb c() {
        return definingClass;
    }

    public bb d() {
        return type;
    }

    public ba e() {
        return name;
    }

    @Override
    public String getDefiningClass() {
        return definingClass.c();
    }

    @Override
    public String getName() {
        return name.c();
    }

    @Override
    public String getType() {
        return type.c();
    }
}
