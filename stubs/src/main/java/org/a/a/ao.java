// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import org.jf.dexlib2.iface.reference.Reference;

/** An item an instruction refers to: a type, string, field or method. */
public interface ao extends Reference {
}
