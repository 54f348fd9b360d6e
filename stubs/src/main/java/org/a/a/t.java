// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.a.a.a.b;
import org.jf.dexlib2.builder.MutableMethodImplementation;
import org.jf.dexlib2.iface.ExceptionHandler;
import org.jf.dexlib2.iface.debug.DebugItem;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.MethodImplementation;
import org.jf.dexlib2.immutable.ImmutableExceptionHandler;
import org.jf.dexlib2.immutable.ImmutableTryBlock;

/**
 * The code of a method. Branches, tries and handlers keep the instructions they point at, so
 * an inserted instruction moves every address after it; an address at the end of the code is
 * kept as null.
 */
public class t {
    private af dex;
    private int registers;
    private int ins;
    private int outs;
    private final List<b> instructions = new ArrayList<>();
    private final List<y> tries = new ArrayList<>();
    private final List<w> handlers = new ArrayList<>();
    o parent;

    /** Creates code in the dex file; the debug info (always null) is not kept. */
    public static t a(af dex, int registers, int ins, int outs, Object debugInfo, List<b> instructions,
            List<y> tries, List<w> handlers) {
        t code = new t();
        code.dex = dex;
        code.registers = registers;
        code.ins = ins;
        code.outs = outs;
        code.a(instructions.toArray(new b[0]));
        for (w handler : handlers == null ? Collections.<w>emptyList() : handlers) {
            code.a(handler);
        }
        for (y tryItem : tries == null ? Collections.<y>emptyList() : tries) {
            code.a(tryItem, code.tries.size());
        }
        dex.m.b().add(code);
        return code;
    }

    /** The address of an instruction; null stands for the end of the code. */
    public int address(b instruction) {
        int address = 0;
        for (b current : instructions) {
            if (current == instruction) {
                return address;
            }
            address += current.a(address);
        }
        if (instruction != null) {
            throw new IllegalArgumentException("instruction not in this code");
        }
        return address;
    }

    /** The instruction at an address; null for the end of the code. */
    public b at(int address) {
        int current = 0;
        for (b instruction : instructions) {
            if (current == address) {
                return instruction;
            }
            current += instruction.a(current);
        }
        if (current != address) {
            throw new IllegalArgumentException("no instruction at address " + address);
        }
        return null;
    }

    public int c() {
        return registers;
    }

    public int d() {
        return ins;
    }

    public int e() {
        return outs;
    }

    public b[] f() {
        return instructions.toArray(new b[0]);
    }

    /** The tries, or null when there are none. */
    public y[] g() {
        return tries.isEmpty() ? null : tries.toArray(new y[0]);
    }

    public w[] h() {
        return handlers.toArray(new w[0]);
    }

    public o i() {
        return parent;
    }

    /** Length of the code in 16-bit units. */
    public int j() {
        return address(null);
    }

    public af m() {
        return dex;
    }

    public void b(int registers) {
        this.registers = registers;
    }

    public void c(int outs) {
        this.outs = outs;
    }

    /** Replaces all instructions. */
    public void a(b[] newInstructions) {
        instructions.clear();
        Collections.addAll(instructions, newInstructions);
        int address = 0;
        for (b instruction : instructions) {
            instruction.place(this, address);
            address += instruction.a(address);
        }
    }

    /**
     * Inserts an instruction before the one at index. With after, whatever pointed at that
     * instruction (branches, tries, handlers) points at the inserted one.
     */
    public void a(int index, b instruction, boolean after) {
        b old = index < instructions.size() ? instructions.get(index) : null;
        instructions.add(index, instruction);
        instruction.place(this, address(instruction));
        if (after) {
            for (b current : instructions) {
                current.retarget(old, instruction);
            }
            Set<w> all = Collections.newSetFromMap(new IdentityHashMap<w, Boolean>());
            all.addAll(handlers);
            for (y tryItem : tries) {
                tryItem.retarget(old, instruction);
                all.add(tryItem.a);
            }
            for (w handler : all) {
                handler.retarget(old, instruction);
            }
        }
    }

    /** Appends an instruction. */
    public void a(b instruction) {
        int address = j();
        instructions.add(instruction);
        instruction.place(this, address);
    }

    /** Removes a try. */
    public void a(y tryItem) {
        tries.remove(tryItem);
    }

    /** Adds catch handlers. */
    public void a(w handler) {
        handler.place(this);
        handlers.add(handler);
    }

    /** Inserts a try at a position of the list. */
    public void a(y tryItem, int index) {
        tryItem.place(this);
        tries.add(index, tryItem);
    }

    /** Widens jumps that do not fit and aligns payloads: dexlib2 does both when the code is written. */
    public void a(boolean fixJumbo, boolean fixGoto) {
    }

    /** The dexlib2 form of this code. */
    MethodImplementation toDexlib2() {
        List<Instruction> written = new ArrayList<>();
        int address = 0;
        for (b instruction : instructions) {
            written.add(instruction.toDexlib2(this, address));
            address += instruction.a(address);
        }
        List<ImmutableTryBlock> tryBlocks = new ArrayList<>();
        for (y tryItem : tries) {
            List<ExceptionHandler> caught = new ArrayList<>();
            for (x handler : tryItem.a.a) {
                caught.add(new ImmutableExceptionHandler(handler.a.c(), handler.a()));
            }
            if (tryItem.a.a() >= 0) {
                caught.add(new ImmutableExceptionHandler(null, tryItem.a.a()));
            }
            tryBlocks.add(new ImmutableTryBlock(tryItem.a(), tryItem.b(), caught));
        }
        return new MutableMethodImplementation(new MethodImplementation() {
            @Override
            public int getRegisterCount() {
                return registers;
            }

            @Override
            public List<Instruction> getInstructions() {
                return written;
            }

            @Override
            public List<ImmutableTryBlock> getTryBlocks() {
                return tryBlocks;
            }

            @Override
            public List<DebugItem> getDebugItems() {
                return Collections.emptyList();
            }
        });
    }
}
