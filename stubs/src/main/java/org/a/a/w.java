// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.a.a.a.b;

/** The handlers of a try: typed handlers and a catch-all address (-1 for none). */
public class w {
    public x[] a;
    private int catchAllAddress;
    private b catchAll;
    private t code;

    public w(x[] handlers, int catchAllAddress) {
        this.a = handlers;
        this.catchAllAddress = catchAllAddress;
    }

    public int a() {
        return code == null || catchAllAddress < 0 ? catchAllAddress : code.address(catchAll);
    }

    void place(t code) {
        for (x handler : a) {
            handler.place(code);
        }
        if (this.code == null) {
            this.code = code;
            if (catchAllAddress >= 0) {
                catchAll = code.at(catchAllAddress);
            }
        }
    }

    void retarget(b from, b to) {
        for (x handler : a) {
            handler.retarget(from, to);
        }
        if (catchAll == from && catchAllAddress >= 0) {
            catchAll = to;
        }
    }
}
