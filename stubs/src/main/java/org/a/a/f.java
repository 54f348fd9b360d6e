// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** The annotations of a method's parameters. */
public class f {
    final as method;
    final k annotations;

    public f(as method, k annotations) {
        this.method = method;
        this.annotations = annotations;
    }
}
