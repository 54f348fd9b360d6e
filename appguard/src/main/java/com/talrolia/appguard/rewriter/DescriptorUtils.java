/*
 * Helpers that test a bb value by the string its c() returns, either against the descriptors "J",
 * "D" and "V" or through the inherited TypeUtils checks. argumentSize adds up the e() value of
 * builder.typeRef for each class, giving zero for an empty array.
 */
package com.talrolia.appguard.rewriter;

import com.talrolia.appguard.remap.InstructionBuilder;
import com.talrolia.appguard.monitor.util.TypeUtils;

import org.a.a.bb;

public class DescriptorUtils extends TypeUtils {

	public static Class typeClass(bb type) {
		return getClass(type.c());
	}
	
	public static boolean isPrimitiveType(bb type) {
		return isPrimitive(type.c());
	}

	public static boolean isWideType(bb type) {
		String desc = type.c();
		// Only the long ("J") and double ("D") descriptors count as wide.
		return ("J".equals(desc) || "D".equals(desc));
	}
	
	public static boolean isVoidType(bb type) {
		return ("V".equals(type.c()));
	}
	
	public static int argumentSize(InstructionBuilder builder, Class[] types) {
		int size = 0;
		for (Class arg : types) {
			size += builder.typeRef(arg).e();
		}
		return size;
	}
}
