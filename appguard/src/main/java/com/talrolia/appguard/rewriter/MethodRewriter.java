package com.talrolia.appguard.rewriter;

import com.talrolia.appguard.remap.InstructionBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.a.a.a.b;
import org.a.a.a.g;
import org.a.a.af;
import org.a.a.bb;
import org.a.a.bc;
import org.a.a.t;
import org.a.a.w;
import org.a.a.x;
import org.a.a.y;

public class MethodRewriter {
	protected final af dexFile;
	protected final t code;
	
	protected int localCount = 0;
	protected int firstLocal;
	
	protected int argEnd;
	protected final boolean isStatic;
	
	protected Map mapping = new HashMap();
	
	public MethodRewriter(t code) {
		this.dexFile = code.m();
		this.code = code;
		firstLocal = code.c();
		argEnd = code.i().a_3.e().f();
		isStatic = (code.i().b &
				org.a.a.d.a.STATIC.a()) != 0;
		if (!isStatic) {
			argEnd++;
		}
		updateMapping();
	}
	
	protected void updateMapping() {
		mapping.clear();
		int offset = 0;
		b[] ins = code.f();
		for (int i=0; i<ins.length; i++) {
			mapping.put(i, offset);
			offset += ins[i].a(offset);
		}
		// the end of the code, where a region that takes the last instruction ends
		mapping.put(ins.length, offset);
	}
	
	public int newLocal() {
		return firstLocal + (localCount++);
	}
	
	public void insert(int index, b ins) {
		insert(index, ins, false);
	}
	
	public void insert(int index, b ins, boolean after) {
		code.a(index, ins, after);
		updateMapping();
	}
	
	public void add(b ins) {
		code.a(ins);
		updateMapping();
	}

	public void addHandler(int start, int length, w handler) {
		int rStart = (Integer) mapping.get(start);
		int rEnd = (Integer) mapping.get(start + length);

		y[] tries = code.g();

		if (tries != null) {
			for (int i=0; i<tries.length; i++) {
				y tryItem = tries[i];
				int tryStart = tryItem.a();
				int tryEnd = tryStart + tryItem.b();
				if (tryStart <= rStart && tryEnd >= rEnd) {
					// try completely contains protected region
					if (rStart == tryStart) {
						// edge case: protected region starts at beginning of try
						// replace try block
						code.a(tryItem); i--;
					} else {
						tryItem.a(rStart - tryStart);
					}
					int oldHandlerCount = tryItem.a.a.length;
					int newHandlerCount = handler.a.length;
					x[] types = new x[oldHandlerCount + newHandlerCount];
					for (int t=0; t<newHandlerCount; t++) {
						types[t] = handler.a[t];
					}
					for (int t=0; t<oldHandlerCount; t++) {
						types[newHandlerCount + t] =
							new x(tryItem.a.a[t].a, tryItem.a.a[t].a());
					}
					w mergedHandler = new w(types, tryItem.a.a());
					code.a(mergedHandler);
					y newTry = new y(rStart, (rEnd - rStart), mergedHandler);
					code.a(newTry, i+1);
					if (tryEnd > rEnd) {
						code.a(new y(rEnd, tryEnd - rEnd, tryItem.a), i+2);
					}
					break;
				} else if (tryEnd <= rStart) {
					// protected region is beyond the end of try
					if (i == tries.length - 1 || tries[i+1].a() >= rEnd) {
						// there are no tries in between these
						code.a(handler);
						code.a(new y(rStart, rEnd - rStart, handler), i + 1);
						break;
					}
				} else if (i == 0 && tryStart >= rEnd) {
					// protected region is before the beginning of try
					code.a(handler);
					code.a(new y(rStart, rEnd - rStart, handler), i);
					break;				
				}
			}			
		} else {
			code.a(handler);
			code.a(new y(rStart, rEnd - rStart, handler), 0);
		}
	}
	
	public w newHandler(bb exceptionType, int catchTarget) {
		x[] types = { new x(exceptionType, (Integer) mapping.get(catchTarget)) };
		return new w(types, -1);
	}
	
	public int getInstructionCount() {
		return code.f().length;
	}
	
	public int getCodeLength() {
		return code.j();
	}
	
	public Integer remap(Integer index) {
		return (Integer) mapping.get(index);
	}
	
	public void computeMaxs() {
		remapLocals();
		computeMaxStack();
		code.a(true, true);
	}
	
	// assume [firstLocal, firstLocal + localCount) are new locals
	// also assume [firstLocal - argCount, firstLocal) are copies of arguments
	// then we want to move args back to their old location, and recompute firstLocal
	protected void remapLocals() {
		if (localCount == 0) {
			// no new locals, no need to remap
		} else if (argEnd == 0) {
			// no args, no need to move locals
			setMaxLocals(firstLocal + localCount);
		} else {
			InstructionBuilder builder = new
				InstructionBuilder(dexFile);
			int oldLocal = firstLocal - argEnd;
			int newLocal = firstLocal + localCount;
			int currPoint = 0;
			
			if (!isStatic) {
				insert(currPoint++, builder.moveObject16(oldLocal++, newLocal++));
			}
			bc args = code.i().a_3.e().e();
			if (args != null) {
				List<bb> arglist = args.e();
				int numArgs = arglist.size();
				for (int i=0; i<numArgs; i++) {
					bb type = arglist.get(i);
					if (DescriptorUtils.isWideType(type)) {
						insert(currPoint++, builder.moveWide16(oldLocal++, newLocal++));
						// wide values take a second register
						oldLocal++;
						newLocal++;
					} else if (DescriptorUtils.isPrimitiveType(type)) {
						insert(currPoint++, builder.move16(oldLocal++, newLocal++));					
					} else {
						insert(currPoint++, builder.moveObject16(oldLocal++, newLocal++));
					}
				}
			}
			setMaxLocals(firstLocal + argEnd + localCount);
		}
	}
	
	protected void computeMaxStack() {
		int oldStack = code.e();
		int currStack = oldStack;
		
		b[] ins = code.f();
		for (b bIns : ins) {
			if (bIns instanceof g) {
				int stackAdjust = ((g) bIns).a();
				if (stackAdjust > currStack) {
					currStack = stackAdjust;					
				}	
			}
		}
		code.c(currStack);
	}
	
	protected void setMaxLocals(int newMax) {
		code.b(newMax);
		firstLocal = newMax;
	}
}
