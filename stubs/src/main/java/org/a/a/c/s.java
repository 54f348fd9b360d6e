// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableTypeEncodedValue;

/** A type value. */
public class s extends i {
    public final org.a.a.bb a;

    public s(org.a.a.bb value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_TYPE;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableTypeEncodedValue(a.c());
    }
}
