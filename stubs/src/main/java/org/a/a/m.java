// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.List;

/** The fields and methods of a class. */
public class m {
    private n[] staticFields;
    private n[] instanceFields;
    private o[] directMethods;
    private o[] virtualMethods;

    public static m a(af dex, List<n> staticFields, List<n> instanceFields, List<o> directMethods,
            List<o> virtualMethods) {
        m data = new m();
        data.staticFields = staticFields.toArray(new n[0]);
        data.instanceFields = instanceFields.toArray(new n[0]);
        data.directMethods = directMethods.toArray(new o[0]);
        data.virtualMethods = virtualMethods.toArray(new o[0]);
        return data;
    }

    public n[] c() {
        return staticFields;
    }

    public n[] d() {
        return instanceFields;
    }

    public o[] e() {
        return directMethods;
    }

    public o[] f() {
        return virtualMethods;
    }

    /** Replaces the direct methods. */
    public void a(List<o> methods) {
        directMethods = methods.toArray(new o[0]);
    }

    /** Replaces the virtual methods. */
    public void b(List<o> methods) {
        virtualMethods = methods.toArray(new o[0]);
    }
}
