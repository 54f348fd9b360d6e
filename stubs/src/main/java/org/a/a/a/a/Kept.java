// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;

/** An instruction read from a dex file that the project never changes; it is written as read. */
public class Kept extends b {
    private final Instruction instruction;

    public Kept(Instruction instruction) {
        super(k.valueOf(instruction.getOpcode().name()));
        this.instruction = instruction;
    }

    @Override
    public int a(int codeAddress) {
        return instruction.getCodeUnits();
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return instruction;
    }
}
