// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import org.a.a.ba;
import org.a.a.bb;

/** An annotation value. */
public class b extends a {
    public b(bb type, ba[] names, i[] values) {
        super(type, names, values);
    }
}
