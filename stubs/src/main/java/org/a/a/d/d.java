// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.d;

/** Output of a written dex file. */
public class d {
    byte[] bytes = new byte[0];

    public void write(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The written bytes. */
    public byte[] d() {
        return bytes.clone();
    }
}
