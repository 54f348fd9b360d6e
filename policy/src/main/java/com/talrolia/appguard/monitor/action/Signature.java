/*
 * Names a method or constructor by a class descriptor and a prototype string, joined into an
 * identifier that alone decides equality, hashing and printing. Instances come either from
 * reflection objects, which are kept, or from text. For text, getMethod or getConstructor later
 * resolves the member through TypeUtils and caches it on success. The prototype holds only the
 * name and parameter descriptors, so overloads that differ only in return type share one
 * identifier.
 */
package com.talrolia.appguard.monitor.action;

import com.talrolia.appguard.monitor.util.TypeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class Signature {

    public final static String CONSTRUCTOR_NAME = "<init>";

    protected String classDescriptor;
    protected String prototype;
    protected String methodName;
    protected String identifier;

    protected Constructor constructor;
    protected Method method;

    private Signature(Method m) {
        this(m, null);
    }

    private Signature(Method m, Class c) {
        // When c is given, the descriptor and identifier name c rather than the declaring class,
        // while the kept Method is still m, so an inherited method can be named under a subclass.
        Class k = (c == null ? m.getDeclaringClass() : c);

        method = m;
        classDescriptor = TypeUtils.getTypeDescriptor(k);
        methodName = m.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(methodName);
        sb.append("(");
        Class[] argTypes = m.getParameterTypes();
        for (int i = 0; i < argTypes.length; i++) {
            sb.append(TypeUtils.getTypeDescriptor(argTypes[i]));
        }
        sb.append(")");
        prototype = sb.toString();
        identifier = classDescriptor + "->" + prototype;
    }

    private Signature(Constructor constructor) {
        Class k = constructor.getDeclaringClass();
        this.constructor = constructor;
        classDescriptor = TypeUtils.getTypeDescriptor(k);
        // The fixed name <init> is what isConstructor tests, and method stays null here.
        methodName = CONSTRUCTOR_NAME;
        StringBuilder sb = new StringBuilder();
        sb.append(methodName);
        sb.append("(");
        Class[] argTypes = constructor.getParameterTypes();
        for (int i = 0; i < argTypes.length; i++) {
            sb.append(TypeUtils.getTypeDescriptor(argTypes[i]));
        }
        sb.append(")");
        prototype = sb.toString();
        identifier = classDescriptor + "->" + prototype;
    }

    public Signature(String clsDesc, String prototype) {
        this.classDescriptor = clsDesc;
        this.prototype = prototype;
        // The method name is everything before the first '(', so a prototype without one makes
        // substring throw.
        methodName = prototype.substring(0, prototype.indexOf('('));
        identifier = classDescriptor + "->" + prototype;
    }

    public static Signature fromMethod(Method m) {
        return new Signature(m);
    }

    public static Signature fromMethod(Method m, Class c) {
        return new Signature(m, c);
    }

    public static Signature fromConstructor(Constructor constructor) {
        return new Signature(constructor);
    }

    public static Signature fromDescriptor(String descriptor) {
        return fromIdentifier(descriptor);
    }

    public static Signature fromIdentifier(String identifier) {
        // Identifier format: <class descriptor>-><method name>(<parameter descriptors>)
        int start = identifier.indexOf('-');
        int end = identifier.indexOf(')');
        String clsDesc = identifier.substring(0, start);
        // start+2 skips the two characters of "->", and end+1 keeps the ')', dropping anything
        // after it such as a return type: "Ljava/lang/String;->charAt(I)C" gives class
        // "Ljava/lang/String;" and prototype "charAt(I)".
        String prototype = identifier.substring(start + 2, end + 1);
        return new Signature(clsDesc, prototype);
    }

    private Class[] parameterClasses() {
        List classes = new LinkedList();
        String[] parameterDescs = parameterDescriptors();
        for (int i = 0; i < parameterDescs.length; i++) {
            String desc = parameterDescs[i];
            Class k = TypeUtils.getClass(desc);
            if (k != null) {
                classes.add(k);
            } else {
                // One unresolved parameter makes the whole result null, which both lookups treat
                // as no match; no parameters gives an empty array.
                return null;
            }
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    private String[] parameterDescriptors() {
        List parameters = new LinkedList();
        String paramString = prototype.substring(
            prototype.indexOf('(') + 1, prototype.indexOf(')'));
        String arrayDesc = "";
        // Reads one descriptor at a time. Characters that TypeUtils.isArray accepts collect as '['
        // prefixes, a character it counts as primitive is a descriptor alone, and anything else
        // runs through the next ';'. The prefix then attaches to that element and is reset.
        for (int i = 0, length = paramString.length(); i < length; ) {
            char typeSymbol = paramString.charAt(i);
            String typeStart = String.valueOf(typeSymbol);
            if (TypeUtils.isArray(typeStart)) {
                arrayDesc += "[";
                i++;
                continue;
            }
            if (!TypeUtils.isPrimitive(typeStart)) {
                int end = paramString.indexOf(';', i) + 1;
                typeStart = paramString.substring(i, end);
            }
            parameters.add(arrayDesc + typeStart);
            i += typeStart.length();
            arrayDesc = "";
        }
        return (String[]) parameters.toArray(new String[parameters.size()]);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getClassDescriptor() {
        return classDescriptor;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getPrototype() {
        return prototype;
    }

    public Method getMethod() {
        // For constructors this returns the method field, which stays null for them. A failed
        // lookup is not cached, so later calls retry. Class.getMethod finds only public methods,
        // inherited ones included.
        if (method != null || isConstructor()) {
            return method;
        }
        Class cls = TypeUtils.getClass(classDescriptor);
        // A parameter type that does not resolve names no method here.
        Class[] parameters = parameterClasses();
        if (cls == null || parameters == null) {
            return null;
        }
        try {
            method = cls.getMethod(methodName, parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
        return method;
    }

    public Constructor getConstructor() {
        // Works like getMethod: for plain methods it returns the null constructor field, and
        // Class.getConstructor finds only public constructors.
        if (constructor != null || !isConstructor()) {
            return constructor;
        }
        Class cls = TypeUtils.getClass(classDescriptor);
        // A parameter type that does not resolve names no method here.
        Class[] parameters = parameterClasses();
        if (cls == null || parameters == null) {
            return null;
        }
        try {
            constructor = cls.getConstructor(parameters);
        } catch (NoSuchMethodException e) {
            return null;
        }
        return constructor;
    }

    public boolean isConstructor() {
        return CONSTRUCTOR_NAME.equals(methodName);
    }

    public String getReceiverName() {
        Class cls = TypeUtils.getClass(getClassDescriptor());
        String className = cls.getCanonicalName().replace('.', '_');
        String methodPart = isConstructor() ? "$init" : "_" + getMethodName();
        // For class a.b.C this gives "a_b_C__foo" for method foo, where the doubled underscore
        // comes from the separator plus the method part, and "a_b_C_$init" for a constructor.
        return className + "_" + methodPart;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof Signature)) {
            return false;
        }
        // Only the identifier is compared, so a Signature parsed from text equals one built by
        // reflection when their strings match; Action and ActionSet key their sets and maps on
        // this.
        return identifier.equals(((Signature) other).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier;
    }
}
