// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableBooleanEncodedValue;

/** A boolean value. */
public class e extends i {
    public final boolean c;

    private e(boolean value) {
        this.c = value;
    }

    public static e a(boolean value) {
        return new e(value);
    }

    @Override
    public Type a() {
        return Type.VALUE_BOOLEAN;
    }

    @Override
    public EncodedValue toDexlib2() {
        return ImmutableBooleanEncodedValue.forBoolean(c);
    }
}
