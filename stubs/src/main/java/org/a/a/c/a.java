// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import java.util.ArrayList;
import java.util.List;

import org.a.a.ba;
import org.a.a.bb;
import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.ImmutableAnnotationElement;
import org.jf.dexlib2.immutable.value.ImmutableAnnotationEncodedValue;

/** An annotation: its type and its elements as names and values. */
public class a extends i {
    public final bb a;
    public final ba[] b;
    public final i[] c;

    public a(bb type, ba[] names, i[] values) {
        this.a = type;
        this.b = names;
        this.c = values;
    }

    @Override
    public Type a() {
        return Type.VALUE_ANNOTATION;
    }

    /** The elements in dexlib2 form. */
    public List<ImmutableAnnotationElement> elements() {
        List<ImmutableAnnotationElement> elements = new ArrayList<>();
        for (int index = 0; index < b.length; index++) {
            elements.add(new ImmutableAnnotationElement(b[index].c(), c[index].toDexlib2()));
        }
        return elements;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableAnnotationEncodedValue(a.c(), elements());
    }
}
