// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableStringEncodedValue;

/** A string value. */
public class r extends i {
    public final org.a.a.ba a;

    public r(org.a.a.ba value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_STRING;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableStringEncodedValue(a.c());
    }
}
