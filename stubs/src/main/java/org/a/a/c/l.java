// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableFloatEncodedValue;

/** A float value. */
public class l extends i {
    public final float a;

    public l(float value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_FLOAT;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableFloatEncodedValue(a);
    }
}
