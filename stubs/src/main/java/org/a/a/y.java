// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.a.a.a.b;

/** A try: start address, length in code units (end exclusive) and its handlers. */
public class y {
    public w a;
    private int startAddress;
    private int length;
    private b start;
    private b end;
    private t code;

    public y(int startAddress, int length, w handlers) {
        this.startAddress = startAddress;
        this.length = length;
        this.a = handlers;
    }

    public int a() {
        return code == null ? startAddress : code.address(start);
    }

    public int b() {
        return code == null ? length : code.address(end) - code.address(start);
    }

    /** Sets the length. */
    public void a(int length) {
        if (code == null) {
            this.length = length;
        } else {
            end = code.at(a() + length);
        }
    }

    void place(t code) {
        a.place(code);
        if (this.code == null) {
            this.code = code;
            start = code.at(startAddress);
            end = code.at(startAddress + length);
        }
    }

    void retarget(b from, b to) {
        if (start == from) {
            start = to;
        }
        if (end == from) {
            end = to;
        }
    }
}
