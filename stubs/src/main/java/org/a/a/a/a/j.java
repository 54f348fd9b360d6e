// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.a.n;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11x;

/** Format 11x: one 8-bit register (move-result, move-exception, return...). */
public class j extends b implements n {
    private final short registerA;

    public j(k opcode, short registerA) {
        super(opcode);
        this.registerA = registerA;
    }

    @Override
    public int a() {
        return registerA;
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return new ImmutableInstruction11x(c_3.opcode(), registerA);
    }
}
