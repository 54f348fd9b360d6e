// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.f;
import org.a.a.a.k;
import org.a.a.ao;
import org.a.a.t;
import org.jf.dexlib2.Format;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.OneRegisterInstruction;
import org.jf.dexlib2.iface.instruction.TwoRegisterInstruction;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction22c;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction31c;

/** A read instruction of format 22c or 31c, written with its (possibly remapped) reference. */
public class KeptWithReference extends f {
    private final Instruction instruction;

    public KeptWithReference(Instruction instruction, ao reference) {
        super(k.valueOf(instruction.getOpcode().name()), reference);
        this.instruction = instruction;
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        int registerA = ((OneRegisterInstruction) instruction).getRegisterA();
        if (instruction.getOpcode().format == Format.Format22c) {
            return new ImmutableInstruction22c(instruction.getOpcode(), registerA,
                    ((TwoRegisterInstruction) instruction).getRegisterB(), (Reference) reference);
        }
        return new ImmutableInstruction31c(instruction.getOpcode(), registerA, (Reference) reference);
    }
}
