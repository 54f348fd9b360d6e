// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.f;
import org.a.a.a.k;
import org.a.a.a.n;
import org.a.a.ao;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21c;

/** Format 21c: one register and a reference (const-string, sget, check-cast, new-instance...). */
public class r extends f implements n {
    private final short registerA;

    public r(k opcode, short registerA, ao reference) {
        super(opcode, reference);
        this.registerA = registerA;
    }

    @Override
    public int a() {
        return registerA;
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return new ImmutableInstruction21c(c_3.opcode(), registerA, (Reference) reference);
    }
}
