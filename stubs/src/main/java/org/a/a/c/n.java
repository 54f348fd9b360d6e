// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableLongEncodedValue;

/** A long value. */
public class n extends i {
    public final long a;

    public n(long value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_LONG;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableLongEncodedValue(a);
    }
}
