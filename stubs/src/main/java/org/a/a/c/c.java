// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import java.util.ArrayList;
import java.util.List;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableArrayEncodedValue;

/** An array of values. */
public class c extends i {
    public final i[] a;

    protected c(i[] values) {
        this.a = values;
    }

    @Override
    public Type a() {
        return Type.VALUE_ARRAY;
    }

    @Override
    public EncodedValue toDexlib2() {
        List<EncodedValue> values = new ArrayList<>();
        for (i value : a) {
            values.add(value.toDexlib2());
        }
        return new ImmutableArrayEncodedValue(values);
    }
}
