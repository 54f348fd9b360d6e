// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableDoubleEncodedValue;

/** A double value. */
public class h extends i {
    public final double a;

    public h(double value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_DOUBLE;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableDoubleEncodedValue(a);
    }
}
