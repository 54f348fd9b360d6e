// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.t;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21t;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction22t;
import org.jf.dexlib2.iface.instruction.formats.Instruction10t;
import org.jf.dexlib2.iface.instruction.formats.Instruction20t;
import org.jf.dexlib2.iface.instruction.formats.Instruction30t;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction31t;

/**
 * A branch: goto, if-*, switch and fill-array-data. It is built with an offset relative to its
 * own address, and once placed in code it keeps the instruction it branches to, so insertions
 * move the offset with it. A goto is written in its own form, which dexlib2 widens when the
 * offset does not fit.
 */
public class d extends b {
    private final int registerA;
    private final int registerB;
    private final int offset;
    private b target;

    public d(k opcode, int offset) {
        this(opcode, 0, 0, offset);
    }

    public d(k opcode, int registerA, int registerB, int offset) {
        super(opcode);
        this.registerA = registerA;
        this.registerB = registerB;
        this.offset = offset;
    }

    private boolean isGoto() {
        return c_3 == k.GOTO || c_3 == k.GOTO_16 || c_3 == k.GOTO_32;
    }

    @Override
    public void place(t code, int address) {
        if (target == null) {
            target = code.at(address + offset);
            if (target instanceof SwitchPayload) {
                ((SwitchPayload) target).place(code, this, address);
            }
        }
    }

    @Override
    public void retarget(b from, b to) {
        if (target == from) {
            target = to;
        }
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        int codeOffset = code.address(target) - address;
        Opcode opcode = c_3.opcode();
        if (isGoto()) {
            return new Goto(opcode, codeOffset);
        }
        switch (opcode.format) {
            case Format21t:
                return new ImmutableInstruction21t(opcode, registerA, codeOffset);
            case Format22t:
                return new ImmutableInstruction22t(opcode, registerA, registerB, codeOffset);
            default:
                return new ImmutableInstruction31t(opcode, registerA, codeOffset);
        }
    }

    /** A goto with any offset, before dexlib2 widens it. */
    private static class Goto implements Instruction10t, Instruction20t, Instruction30t {
        private final Opcode opcode;
        private final int codeOffset;

        Goto(Opcode opcode, int codeOffset) {
            this.opcode = opcode;
            this.codeOffset = codeOffset;
        }

        @Override
        public Opcode getOpcode() {
            return opcode;
        }

        @Override
        public int getCodeUnits() {
            return opcode.format.size / 2;
        }

        @Override
        public int getCodeOffset() {
            return codeOffset;
        }
    }
}
