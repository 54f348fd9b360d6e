// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableEnumEncodedValue;

/** A enum value. */
public class j extends i {
    public final org.a.a.al a;

    public j(org.a.a.al value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_ENUM;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableEnumEncodedValue(org.jf.dexlib2.immutable.reference.ImmutableFieldReference.of(a));
    }
}
