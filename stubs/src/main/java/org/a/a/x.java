// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.a.a.a.b;

/** A typed catch handler: exception type and handler address. */
public class x {
    public bb a;
    private int address;
    private b target;
    private t code;

    public x(bb type, int address) {
        this.a = type;
        this.address = address;
    }

    public int a() {
        return code == null ? address : code.address(target);
    }

    void place(t code) {
        if (this.code == null) {
            this.code = code;
            target = code.at(address);
        }
    }

    void retarget(b from, b to) {
        if (target == from) {
            target = to;
        }
    }
}
