/*
 * Wraps one instruction of type b and answers questions about it as an invoke. The constructor
 * maps its c_3 through typeOf once, and the is* predicates compare that stored type. getRegisters
 * builds the argument registers in one of two ways: as a contiguous run counted up from
 * startRegister when the instruction is a bd, or by copying the listed registers otherwise.
 * getFirstRegister builds on getRegisters, and isConstructor and getReturnType build on
 * getMethodRef.
 */
package com.talrolia.appguard.remap;

import org.a.a.a.a.ax;
import org.a.a.a.a.bd;
import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.as;
import org.a.a.bb;

/**
 * An invoke instruction (virtual, super, direct, static or interface, plain or range) with its
 * method reference and argument registers.
 */
public class InvokeInstruction {
	protected final b instruction;
	protected final InvokeType type;

	public InvokeInstruction(b instruction) {
		this.instruction = instruction;
		// type stays null for an instruction that is no invoke, and then every is* predicate
		// returns false, so isInvoke is the check to make before wrapping.
		this.type = typeOf(instruction.c_3);
	}

	/**
	 * @return the invoke type of an opcode, or <code>null</code> if it is no invoke
	 */
	protected static InvokeType typeOf(k opcode) {
		// Each plain opcode and its range form map to the same type, so the type alone does not
		// tell them apart; isRange does that.
		switch (opcode) {
		case INVOKE_VIRTUAL:
		case INVOKE_VIRTUAL_RANGE:
			return InvokeType.VIRTUAL;
		case INVOKE_SUPER:
		case INVOKE_SUPER_RANGE:
			return InvokeType.SUPER;
		case INVOKE_DIRECT:
		case INVOKE_DIRECT_RANGE:
			return InvokeType.DIRECT;
		case INVOKE_STATIC:
		case INVOKE_STATIC_RANGE:
			return InvokeType.STATIC;
		case INVOKE_INTERFACE:
		case INVOKE_INTERFACE_RANGE:
			return InvokeType.INTERFACE;
		default:
			return null;
		}
	}

	public static boolean isInvoke(b instruction) {
		return typeOf(instruction.c_3) != null;
	}

	public as getMethodRef() {
		return (as) ((org.a.a.a.f) instruction).h();
	}

	public boolean isConstructor() {
		return "<init>".equals(getMethodRef().f().c());
	}

	public boolean isRange() {
		return instruction instanceof bd;
	}

	public boolean isVirtual() {
		return type == InvokeType.VIRTUAL;
	}

	public boolean isInterface() {
		return type == InvokeType.INTERFACE;
	}

	public boolean isStatic() {
		return type == InvokeType.STATIC;
	}

	public boolean isDirect() {
		return type == InvokeType.DIRECT;
	}

	public int getRegisterCount() {
		return ((org.a.a.a.g) instruction).a();
	}

	public Integer[] getRegisters() {
		final Integer[] registers = new Integer[getRegisterCount()];
		// listed is read only in the non-range branch below, so the null it holds for a range
		// instruction is never indexed.
		final int[] listed = isRange() ? null : ((ax) instruction).registers();
		for (int i = 0; i < registers.length; i++) {
			// For a range instruction with startRegister 5 and a count of 3, the result is {5, 6,
			// 7}; otherwise it is the first count entries of the listed registers, in order.
			registers[i] = isRange() ? ((bd) instruction).startRegister() + i : listed[i];
		}
		return registers;
	}

	public int getFirstRegister() {
		// Indexes element 0, so it throws ArrayIndexOutOfBoundsException when the register count
		// is zero.
		return getRegisters()[0];
	}

	public bb getReturnType() {
		return getMethodRef().e().d();
	}
}
