// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableFieldEncodedValue;

/** A field value. */
public class k extends i {
    public final org.a.a.al a;

    public k(org.a.a.al value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_FIELD;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableFieldEncodedValue(org.jf.dexlib2.immutable.reference.ImmutableFieldReference.of(a));
    }
}
