// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x;

/** Format 10x: no operands (return-void, nop). */
public class f extends b {
    public f(k opcode) {
        super(opcode);
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        return new ImmutableInstruction10x(c_3.opcode());
    }
}
