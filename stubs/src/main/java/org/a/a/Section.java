// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.ArrayList;
import java.util.List;

/** The items of one kind in a dex file. */
public class Section<T> {
    private final List<T> items = new ArrayList<>();

    public List<T> b() {
        return items;
    }
}
