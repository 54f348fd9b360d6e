// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableMethodEncodedValue;

/** A method value. */
public class o extends i {
    public final org.a.a.as a;

    public o(org.a.a.as value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_METHOD;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableMethodEncodedValue(org.jf.dexlib2.immutable.reference.ImmutableMethodReference.of(a));
    }
}
