/*
 * Converts between Class objects and JVM type descriptors: primitives go through the two parallel
 * tables, arrays reuse Class.getName with dots made slashes, and other classes are wrapped as
 * L...; while getClass undoes this.
 */
package com.talrolia.appguard.monitor.util;

/**
 * Converts between classes and type descriptors such as "I", "[I" and "Ljava/lang/String;".
 */
public class TypeUtils {
	/**
	 * Position i here matches PRIMITIVES[i], for example 'I' at index 5 is int.class, so both must
	 * keep the same order.
	 */
	private static final String PRIMITIVE_DESCRIPTORS = "VZBCSIJFD";
	private static final Class[] PRIMITIVES = {void.class, boolean.class, byte.class, char.class,
		short.class, int.class, long.class, float.class, double.class};

	public static String getTypeDescriptor(Class c) {
		if (c.isPrimitive()) {
			for (int i = 0; i < PRIMITIVES.length; i++) {
				if (PRIMITIVES[i] == c) {
					return PRIMITIVE_DESCRIPTORS.substring(i, i + 1);
				}
			}
		}
		String name = c.getName().replace('.', '/');
		return c.isArray() ? name : "L" + name + ";";
	}

	/**
	 * Returns null when the descriptor names no loadable class.
	 */
	public static Class getClass(String descriptor) {
		if (isPrimitive(descriptor)) {
			return PRIMITIVES[PRIMITIVE_DESCRIPTORS.indexOf(descriptor)];
		}
		// Array descriptors such as "[I" or "[Ljava/lang/String;" are already what Class.forName
		// expects once slashes become dots; others lose their leading L and trailing semicolon.
		String name = isArray(descriptor) ? descriptor
			: descriptor.substring(1, descriptor.length() - 1);
		try {
			return Class.forName(name.replace('/', '.'), false, TypeUtils.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	public static boolean isArray(String descriptor) {
		return descriptor.startsWith("[");
	}

	public static boolean isPrimitive(String descriptor) {
		return descriptor.length() == 1 && PRIMITIVE_DESCRIPTORS.contains(descriptor);
	}

	public static boolean isWide(Class c) {
		return c == long.class || c == double.class;
	}
}
