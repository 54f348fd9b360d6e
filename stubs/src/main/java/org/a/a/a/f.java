// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a;

import java.util.ArrayList;
import java.util.List;

import org.a.a.af;
import org.a.a.al;
import org.a.a.ao;
import org.a.a.as;
import org.a.a.aw;
import org.a.a.ba;
import org.a.a.bb;
import org.a.a.bc;
import org.jf.dexlib2.iface.reference.FieldReference;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.iface.reference.StringReference;
import org.jf.dexlib2.iface.reference.TypeReference;

/** An instruction that refers to a type, field, method or string. */
public abstract class f extends b {
    public enum ReferenceType {
        type, field, method, string
    }

    protected ao reference;

    protected f(k opcode, ao reference) {
        super(opcode);
        this.reference = reference;
    }

    public ReferenceType g() {
        if (reference instanceof bb) {
            return ReferenceType.type;
        } else if (reference instanceof al) {
            return ReferenceType.field;
        } else if (reference instanceof as) {
            return ReferenceType.method;
        }
        return ReferenceType.string;
    }

    public ao h() {
        return reference;
    }

    public void a(ao reference) {
        this.reference = reference;
    }

    /** The item for a dexlib2 reference, or null for a kind this library does not model. */
    public static ao of(af dex, Reference reference) {
        if (reference instanceof TypeReference) {
            return bb.a(dex, ((TypeReference) reference).getType());
        } else if (reference instanceof StringReference) {
            return ba.a(dex, ((StringReference) reference).getString());
        } else if (reference instanceof FieldReference) {
            FieldReference field = (FieldReference) reference;
            return al.a(dex, bb.a(dex, field.getDefiningClass()), bb.a(dex, field.getType()),
                    ba.a(dex, field.getName()));
        } else if (reference instanceof MethodReference) {
            MethodReference method = (MethodReference) reference;
            List<bb> parameters = new ArrayList<>();
            for (CharSequence parameter : method.getParameterTypes()) {
                parameters.add(bb.a(dex, parameter.toString()));
            }
            aw proto = aw.a(dex, bb.a(dex, method.getReturnType()),
                    parameters.isEmpty() ? null : bc.a(dex, parameters));
            return as.a(dex, bb.a(dex, method.getDefiningClass()), proto, ba.a(dex, method.getName()));
        }
        return null;
    }
}
