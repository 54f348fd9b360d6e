// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.jf.dexlib2.base.reference.BaseTypeReference;

/** A type, by descriptor. */
public class bb extends BaseTypeReference implements ao {
    private final String descriptor;

    private bb(String descriptor) {
        this.descriptor = descriptor;
    }

    public static bb a(af dex, String descriptor) {
        return new bb(descriptor);
    }

    public String c() {
        return descriptor;
    }

    /** Registers a value of this type takes. */
    public int e() {
        return "J".equals(descriptor) || "D".equals(descriptor) ? 2 : 1;
    }

    @Override
    public String getType() {
        return descriptor;
    }
}
