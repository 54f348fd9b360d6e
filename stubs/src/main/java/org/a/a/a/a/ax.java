// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.f;
import org.a.a.a.g;
import org.a.a.a.k;
import org.a.a.ao;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction35c;

/** Format 35c: up to five argument registers, in the order D, E, F, G, A, and a reference. */
public class ax extends f implements g {
    private final int count;
    private final int[] registers;

    public ax(k opcode, int count, byte registerD, byte registerE, byte registerF, byte registerG,
            byte registerA, ao reference) {
        super(opcode, reference);
        this.count = count;
        this.registers = new int[] { registerD & 0xFF, registerE & 0xFF, registerF & 0xFF,
                registerG & 0xFF, registerA & 0xFF };
    }

    @Override
    public int a() {
        return count;
    }

    /** The argument registers in order. */
    public int[] registers() {
        return java.util.Arrays.copyOf(registers, count);
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return new ImmutableInstruction35c(c_3.opcode(), count, registers[0], registers[1], registers[2],
                registers[3], registers[4], (Reference) reference);
    }
}
