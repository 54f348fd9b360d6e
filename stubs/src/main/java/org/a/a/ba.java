// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.jf.dexlib2.base.reference.BaseStringReference;

/** A string. */
public class ba extends BaseStringReference implements ao {
    private final String value;

    private ba(String value) {
        this.value = value;
    }

    public static ba a(af dex, String value) {
        return new ba(value);
    }

    public String c() {
        return value;
    }

    @Override
    public String getString() {
        return value;
    }
}
