// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableNullEncodedValue;

/** The null value. */
public class p extends i {
    public static final p a = new p();

    private p() {
    }

    @Override
    public Type a() {
        return Type.VALUE_NULL;
    }

    @Override
    public EncodedValue toDexlib2() {
        return ImmutableNullEncodedValue.INSTANCE;
    }
}
