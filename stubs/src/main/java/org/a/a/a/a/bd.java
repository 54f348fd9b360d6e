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
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction3rc;

/** Format 3rc: a range of argument registers and a reference. */
public class bd extends f implements g {
    private final short count;
    private final int startRegister;

    public bd(k opcode, short count, int startRegister, ao reference) {
        super(opcode, reference);
        this.count = count;
        this.startRegister = startRegister;
    }

    @Override
    public int a() {
        return count;
    }

    /** The first argument register. */
    public int startRegister() {
        return startRegister;
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return new ImmutableInstruction3rc(c_3.opcode(), startRegister, count, (Reference) reference);
    }
}
