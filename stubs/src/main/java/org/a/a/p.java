// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.List;

import org.jf.dexlib2.iface.value.EncodedValue;

/** A class definition. */
public class p {
    private bb type;
    private int accessFlags;
    private bb superclass;
    private bc interfaces;
    private ba sourceFile;
    private a_2 annotations;
    private m classData;
    /** Initial values of the static fields, in their order; may be shorter. */
    List<EncodedValue> staticValues;

    /** Creates the class in the dex file. */
    public static p a(af dex, bb type, int accessFlags, bb superclass, bc interfaces, ba sourceFile,
            a_2 annotations, m classData, List<EncodedValue> staticValues) {
        p cls = new p();
        cls.type = type;
        cls.accessFlags = accessFlags;
        cls.superclass = superclass;
        cls.interfaces = interfaces;
        cls.sourceFile = sourceFile;
        cls.annotations = annotations;
        cls.classData = classData;
        cls.staticValues = staticValues;
        dex.h.b().add(cls);
        return cls;
    }

    public bb c() {
        return type;
    }

    public int d() {
        return accessFlags;
    }

    public bb e() {
        return superclass;
    }

    public bc f() {
        return interfaces;
    }

    public ba g() {
        return sourceFile;
    }

    public a_2 h() {
        return annotations;
    }

    public m i() {
        return classData;
    }
}
