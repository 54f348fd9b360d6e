// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

/** A method prototype: return type and parameter types (null for none). */
public class aw {
    private final bb returnType;
    private final bc parameters;

    private aw(bb returnType, bc parameters) {
        this.returnType = returnType;
        this.parameters = parameters;
    }

    public static aw a(af dex, bb returnType, bc parameters) {
        return new aw(returnType, parameters);
    }

    public bb d() {
        return returnType;
    }

    public bc e() {
        return parameters;
    }

    /** Registers the parameters take, without this. */
    public int f() {
        int registers = 0;
        for (bb type : parameters == null ? java.util.Collections.<bb>emptyList() : parameters.e()) {
            registers += type.e();
        }
        return registers;
    }
}
