// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction32x;

/** Format 32x: move between two 16-bit registers. */
public class av extends b {
    private final int registerA;
    private final int registerB;

    public av(k opcode, int registerA, int registerB) {
        super(opcode);
        this.registerA = registerA;
        this.registerB = registerB;
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return new ImmutableInstruction32x(c_3.opcode(), registerA, registerB);
    }
}
