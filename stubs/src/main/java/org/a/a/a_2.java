// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.List;

/** The annotations of a class, its fields, methods and parameters. */
public class a_2 {
    private i classAnnotations;
    List<b_2> fields;
    List<d_2> methods;
    List<f> parameters;

    public static a_2 a(af dex, i classAnnotations, List<b_2> fields, List<d_2> methods, List<f> parameters) {
        a_2 directory = new a_2();
        directory.classAnnotations = classAnnotations;
        directory.fields = fields;
        directory.methods = methods;
        directory.parameters = parameters;
        return directory;
    }

    /** The class annotations, or null. */
    public i c() {
        return classAnnotations;
    }

    public void a(c_2 visitor) {
        for (b_2 entry : fields) {
            visitor.a(entry.field, entry.annotations);
        }
    }

    public void a(e visitor) {
        for (d_2 entry : methods) {
            visitor.a(entry.method, entry.annotations);
        }
    }

    public void a(g visitor) {
        for (f entry : parameters) {
            visitor.a(entry.method, entry.annotations);
        }
    }
}
