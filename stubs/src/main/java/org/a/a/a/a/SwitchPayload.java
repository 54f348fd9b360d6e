// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.a.a;

import java.util.ArrayList;
import java.util.List;

import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.t;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.SwitchElement;
import org.jf.dexlib2.immutable.instruction.ImmutablePackedSwitchPayload;
import org.jf.dexlib2.immutable.instruction.ImmutableSparseSwitchPayload;
import org.jf.dexlib2.immutable.instruction.ImmutableSwitchElement;

/** A packed or sparse switch payload; its targets are relative to the switch that refers to it. */
public class SwitchPayload extends b {
    private final int[] keys;
    private final int[] offsets;
    private b[] targets;
    private b referrer;

    public SwitchPayload(k opcode, List<? extends SwitchElement> elements) {
        super(opcode);
        keys = new int[elements.size()];
        offsets = new int[elements.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = elements.get(i).getKey();
            offsets[i] = elements.get(i).getOffset();
        }
    }

    @Override
    public int a(int codeAddress) {
        return c_3 == k.PACKED_SWITCH_PAYLOAD ? 4 + keys.length * 2 : 2 + keys.length * 4;
    }

    /** Resolves the targets once the switch that refers to this payload is placed. */
    void place(t code, b switchInstruction, int switchAddress) {
        if (targets == null) {
            referrer = switchInstruction;
            targets = new b[keys.length];
            for (int i = 0; i < keys.length; i++) {
                targets[i] = code.at(switchAddress + offsets[i]);
            }
        }
    }

    @Override
    public void retarget(b from, b to) {
        for (int i = 0; targets != null && i < targets.length; i++) {
            if (targets[i] == from) {
                targets[i] = to;
            }
        }
    }

    @Override
    public Instruction toDexlib2(t code, int address) {
        int switchAddress = code.address(referrer);
        List<SwitchElement> elements = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            elements.add(new ImmutableSwitchElement(keys[i], code.address(targets[i]) - switchAddress));
        }
        return c_3 == k.PACKED_SWITCH_PAYLOAD ? new ImmutablePackedSwitchPayload(elements)
                : new ImmutableSparseSwitchPayload(elements);
    }
}
