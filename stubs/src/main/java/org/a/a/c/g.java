// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableCharEncodedValue;

/** A char value. */
public class g extends i {
    public final char a;

    public g(char value) {
        this.a = value;
    }

    @Override
    public Type a() {
        return Type.VALUE_CHAR;
    }

    @Override
    public EncodedValue toDexlib2() {
        return new ImmutableCharEncodedValue(a);
    }
}
