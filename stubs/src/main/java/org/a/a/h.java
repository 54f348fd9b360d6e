// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** An annotation with its visibility (build, runtime or system). */
public class h {
    private int visibility;
    private org.a.a.c.a annotation;

    public static h a(af dex, int visibility, org.a.a.c.a annotation) {
        h item = new h();
        item.visibility = visibility;
        item.annotation = annotation;
        return item;
    }

    public int c() {
        return visibility;
    }

    public org.a.a.c.a d() {
        return annotation;
    }
}
