// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.List;

import org.jf.dexlib2.base.reference.BaseMethodReference;

/** A method: class, prototype and name. */
public class as extends BaseMethodReference implements ao {
    private final bb definingClass;
    private final aw proto;
    private final ba name;

    private as(bb definingClass, aw proto, ba name) {
        this.definingClass = definingClass;
        this.proto = proto;
        this.name = name;
    }

    public static as a(af dex, bb definingClass, aw proto, ba name) {
        return new as(definingClass, proto, name);
    }

    /** "Lcls;->name(params)ret". */
    public String c() {
        return definingClass.c() + "->" + d();
    }

    /** "name(params)ret". */
    public String d() {
        return name.c() + "(" + String.join("", getParameterTypes()) + ")" + proto.d().c();
    }

    public aw e() {
        return proto;
    }

    public ba f() {
        return name;
    }

    public bb g() {
        return definingClass;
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
    public List<String> getParameterTypes() {
        return bc.descriptors(proto.e());
    }

    @Override
    public String getReturnType() {
        return proto.d().c();
    }
}
