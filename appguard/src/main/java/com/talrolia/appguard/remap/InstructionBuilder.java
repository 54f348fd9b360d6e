package com.talrolia.appguard.remap;

import java.util.LinkedList;
import java.util.List;

import com.talrolia.appguard.rewriter.DescriptorUtils;

import org.a.a.a.a.av;
import org.a.a.a.a.ax;
import org.a.a.a.a.bd;
import org.a.a.a.a.j;
import org.a.a.a.a.r;
import org.a.a.a.b;
import org.a.a.a.k;
import org.a.a.af;
import org.a.a.al;
import org.a.a.as;
import org.a.a.aw;
import org.a.a.ba;
import org.a.a.bb;
import org.a.a.bc;

/**
 * A helper class for quickly creating instructions referencing particular items.
 */
public class InstructionBuilder {
    /**
     * All strings, types, fields and methods made by this builder are created against this file.
     */
    protected af dexFile;

    public InstructionBuilder(af dexFile) {
        this.dexFile = dexFile;
    }

	/**
	 * Create a new "const-string" instruction that loads a string into a register
	 * @param registerA The register to load the string into
	 * @param val The string to load into registerA
	 * @return An instruction representing the requested instruction
	 */
	public b constString(Integer registerA,String val) {
        ba stringVal = ba.a(dexFile, val);

        return constStringFromRef(registerA, stringVal);
    }

	/**
	 * Create a new "const-string" instruction that loads a string into a register
	 * @param registerA The register to load the string into
	 * @param stringRef The string to load into registerA
	 * @return An instruction representing the requested instruction
	 */
	public b constStringFromRef(Integer registerA,ba stringRef) {
        // registerA is narrowed with shortValue, and a null registerA throws NullPointerException
        // when unboxed.
        return new r(k.CONST_STRING, registerA.shortValue(), stringRef);
    }

	/**
	 * Create a new "sget*" instruction that gets the value of a static field into a register. The specific "sget" opcode
	 * used is determined by the registeredType of the field in <code>fieldRef</code>
	 * @param registerA The register to load the field into
	 * @param fieldRef The field to load into registerA
	 * @return An instruction representing the requested instruction
	 */
	public b staticFieldGet(Integer registerA,al fieldRef) {
        bb fieldType = fieldRef.d();
        k opcode;

        // The wide check runs first, so any type isWideType accepts gets SGET_WIDE before the
        // primitive switch is reached.
        if (DescriptorUtils.isWideType(fieldType)) {
            opcode = k.SGET_WIDE;
        } else if (DescriptorUtils.isPrimitiveType(fieldType)) {
            // Only the first descriptor character is inspected. For example, "Z" gives
            // SGET_BOOLEAN, while an accepted primitive starting with 'I' falls to the default
            // SGET.
            switch (fieldType.c().charAt(0)) {
                case 'Z':
                    opcode = k.SGET_BOOLEAN;
                    break;
                case 'B':
                    opcode = k.SGET_BYTE;
                    break;
                case 'S':
                    opcode = k.SGET_SHORT;
                    break;
                case 'C':
                    opcode = k.SGET_CHAR;
                    break;
                default:
                    opcode = k.SGET;
            }
        } else {
            // Types that neither check accepts use SGET_OBJECT.
            opcode = k.SGET_OBJECT;
        }

        return new r(opcode, registerA.shortValue(), fieldRef);
    }

	/**
	 * Create a new invoke instruction that invokes a method with the given arguments (at most five)
	 * @param invokeType The invoke opcode to use
	 * @param methodRef The method to invoke
	 * @param args The method arguments
	 * @return An instruction representing the requested instruction
	 */
	public b invoke(k invokeType, as methodRef, Integer... args) {
        // There are always five slots: unused ones stay 0, and more than five args throws
        // ArrayIndexOutOfBoundsException. byteValue keeps only the low 8 bits, so register 200
        // becomes -56 and 300 becomes 44. For example, args 3 and 4 give count 2 and registers 3,
        // 4, 0, 0, 0.
        byte[] outRegisters = new byte[5];
        for (int i=0; i<args.length; i++) {
            outRegisters[i] = args[i].byteValue();
        }

        return new ax(invokeType, args.length, outRegisters[0], outRegisters[1],
                outRegisters[2], outRegisters[3], outRegisters[4], methodRef);
    }

	/**
	 * Create a new invoke range instruction that invokes a method with the given arguments, which are in
	 * contiguous registers, starting with firstArgRegister, and ending with (firstArgRegister + totalArgCount - 1)
	 * @param invokeType The invoke opcode to use
	 * @param methodRef The method to invoke
	 * @param firstArgRegister The first register containing a method argument to pass to the invoked method
	 * @param totalArgCount The total number of arguments being passed
	 * @return An instruction representing the requested instruction
	 */
	public b invokeRange(k invokeType, as methodRef, Integer firstArgRegister, Integer totalArgCount) {
        // totalArgCount is narrowed with shortValue, while firstArgRegister is passed without
        // narrowing. For example, a first register of 10 with a count of 3 covers registers 10, 11
        // and 12.
        return new bd(invokeType, totalArgCount.shortValue(), firstArgRegister, methodRef);
    }

	/**
	 * Creates a new "move/16" instruction that stores the contents of the registerB
	 * into registerA.
	 * @param registerA The register to store the result in
	 * @param registerB The register to store in <code>registerA</code>
	 * @return An instruction representing the requested instruction
	 */
	public b move16(Integer registerA, Integer registerB) {
        // Both registers are passed without narrowing, unlike the single-register builders that
        // use shortValue.
        return new av(k.MOVE_16, registerA, registerB);
    }

	/**
	 * Creates a new "move-wide/16" instruction that stores the contents of the registerB
	 * into registerA.
	 * @param registerA The register to store the result in
	 * @param registerB The register to store in <code>registerA</code>
	 * @return An instruction representing the requested instruction
	 */
	public b moveWide16(Integer registerA, Integer registerB) {
        return new av(k.MOVE_WIDE_16, registerA, registerB);
    }

	/**
	 * Creates a new "move-object/16" instruction that stores the contents of the registerB
	 * into registerA.
	 * @param registerA The register to store the result in
	 * @param registerB The register to store in <code>registerA</code>
	 * @return An instruction representing the requested instruction
	 */
	public b moveObject16(Integer registerA, Integer registerB) {
        return new av(k.MOVE_OBJECT_16, registerA, registerB);
    }

	/**
	 * Creates a new "move-result" instruction that moves the result of the previous
	 * instruction into registerA
	 * @param registerA The register to store the result in
	 * @return An instruction representing the requested instruction
	 */
	public b moveResult(Integer registerA) {
        // Dalvik requires this to immediately follow the invoke whose result it takes; nothing
        // here checks placement.
        return new j(k.MOVE_RESULT, registerA.shortValue());
    }

	/**
	 * Creates a new "move-result-wide" instruction that moves the result of the previous
	 * instruction into registerA
	 * @param registerA The register to store the result in
	 * @return An instruction representing the requested instruction
	 */
	public b moveResultWide(Integer registerA) {
        return new j(k.MOVE_RESULT_WIDE, registerA.shortValue());
    }

	/**
	 * Creates a new "move-result-object" instruction that moves the result of the previous
	 * instruction into registerA
	 * @param registerA The register to store the result in
	 * @return An instruction representing the requested instruction
	 */
	public b moveResultObject(Integer registerA) {
        return new j(k.MOVE_RESULT_OBJECT, registerA.shortValue());
    }

	/**
	 * Creates a new "move-exception" instruction that moves the caught exception
	 * into registerA
	 * @param registerA The register to store the exception in
	 * @return An instruction representing the requested instruction
	 */
	public b moveException(Integer registerA) {
        // Dalvik requires this to be the first instruction of a catch handler; nothing here checks
        // placement.
        return new j(k.MOVE_EXCEPTION, registerA.shortValue());
    }

	/**
	 * Creates a new "goto" instruction that branches to <code>offset</code>
	 * @param offset The offset from this instruction to branch to. This may be specified as a label.
	 * @return An instruction representing the requested instruction
	 */
	public b goTo(Integer offset) {
        // Dalvik branch offsets count 16-bit code units relative to this instruction.
        return new org.a.a.a.a.d(k.GOTO, offset);
    }

	/**
	 * Creates a new "return-void" instruction.
	 * @return An instruction representing the requested instruction
	 */
	public b returnVoid() {
        return new org.a.a.a.a.f(k.RETURN_VOID);
    }

	/**
	 * Creates a new "return-object" instruction that returns the object/reference contained in the given register.
	 * @return An instruction representing the requested instruction
	 */
	public b returnObject(Integer register) {
        return new j(k.RETURN_OBJECT, register.shortValue());
    }

	/**
	 * Creates a new "check-cast" instruction that casts the value in registerA to the given type
	 * @param registerA The register that contains the value to be cast
	 * @param className The name of the type to cast the value in registerA to
	 * @return An instruction representing the requested instruction
	 */
	public b checkCast(Integer registerA, String className) {
        // className is passed straight to bb.a without DescriptorUtils conversion, so it must
        // already be in the form used by fieldRefFromNames.
        bb typeRef = bb.a(dexFile, className);

        return new r(k.CHECK_CAST, registerA.shortValue(), typeRef);
    }

	/**
	 * Convenience method for generating a Field Id given Class objects
	 * @param definingClass The class that defines this field
	 * @param fieldName The name of the field
	 * @param fieldType The type of the field
	 * @return A Field Id that can be used to refer to the described field
	 */
	public al fieldRef(Class definingClass, String fieldName, Class fieldType) {
        // Both Class objects are converted with DescriptorUtils.getTypeDescriptor before lookup.
        return fieldRefFromNames(DescriptorUtils.getTypeDescriptor(definingClass), fieldName,
                DescriptorUtils.getTypeDescriptor(fieldType));
    }

	/**
	 * Convenience method for generating a Field Id given String names
	 * @param definingClass The class that defines this field
	 * @param fieldName The name of the field
	 * @param fieldType The type of the field
	 * @return A Field Id that can be used to refer to the described field
	 */
	public al fieldRefFromNames(String definingClass, String fieldName, String fieldType) {
        // All three names are used as given, with no descriptor conversion.
        bb definingClassType = bb.a(dexFile, definingClass);
        bb fieldTypeType = bb.a(dexFile, fieldType);
        ba fieldNameString = ba.a(dexFile, fieldName);

        return al.a(dexFile, definingClassType, fieldTypeType, fieldNameString);
    }

	/**
	 * Convenience method for generating a Method Id given a Class as the defining class, etc
	 * @param definingClass The class that defines this method
	 * @param methodName The name of the method
	 * @param returnType The type of the return value 
	 * @param parameterTypes The types of the method parameters
	 * @return A reference to the method
	 */
	public as methodRef(Class definingClass, String methodName, Class returnType, Class... parameterTypes) {
        // With no parameter types the list stays null rather than empty, matching how
        // remapTypeList passes null through.
        bc parameterType = null;
        if (parameterTypes.length > 0) {
            List parameters = new LinkedList();
            for (Class parameterClass: parameterTypes) {
                parameters.add(bb.a(dexFile, DescriptorUtils.getTypeDescriptor(parameterClass)));
            }

            parameterType = bc.a(dexFile, parameters);
        }

        bb returnTypeRef = bb.a(dexFile, DescriptorUtils.getTypeDescriptor(returnType));
        aw proto = aw.a(dexFile, returnTypeRef, parameterType);

        return methodRefWithProto(definingClass, methodName, proto);
    }

	/**
	 * Convenience method for generating a Method Id given a prebuilt proto and a Class as the defining class
	 * @param definingClass The class that defines this method
	 * @param methodName The name of the method
	 * @param proto The prototype for the method
	 * @return A reference to the method
	 */
	public as methodRefWithProto(Class definingClass, String methodName, aw proto) {
        bb definingClassType = bb.a(dexFile, DescriptorUtils.getTypeDescriptor(definingClass));
        ba methodNameStringRef = ba.a(dexFile, methodName);

        return as.a(dexFile, definingClassType, proto, methodNameStringRef);
    }

	/**
	 * Convenience method for creating a type reference to the given class
	 * @param type The class to create a reference for
	 * @return A type reference for the given class
	 */
	public bb typeRef(Class type) {
        return bb.a(dexFile, DescriptorUtils.getTypeDescriptor(type));
    }
 }
