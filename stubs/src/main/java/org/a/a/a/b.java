// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a;

import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;

/** An instruction. */
public abstract class b {
    public k c_3;

    protected b(k opcode) {
        this.c_3 = opcode;
    }

    /** Size in 16-bit code units at the given address. */
    public int a(int codeAddress) {
        return c_3.opcode().format.size / 2;
    }

    /** Resolves raw branch offsets once the instruction sits at its address in code. */
    public void place(t code, int address) {
    }

    /** Points a branch target that names one instruction at another. */
    public void retarget(b from, b to) {
    }

    /** The dexlib2 form of this instruction at its address in code. */
    public abstract Instruction toDexlib2(t code, int address);
}
