// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableByteEncodedValue;

/** A byte value. */
public class f extends i {
    public final byte a;

    public f(byte value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_BYTE;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableByteEncodedValue(a);
    }
}
