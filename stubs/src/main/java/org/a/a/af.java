// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

import org.a.a.a.a.Kept;
import org.a.a.a.a.KeptWithReference;
import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.Annotation;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.ExceptionHandler;
import org.jf.dexlib2.iface.Field;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.MethodImplementation;
import org.jf.dexlib2.iface.MethodParameter;
import org.jf.dexlib2.iface.TryBlock;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.OffsetInstruction;
import org.jf.dexlib2.iface.instruction.OneRegisterInstruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.instruction.TwoRegisterInstruction;
import org.jf.dexlib2.iface.instruction.formats.Instruction35c;
import org.jf.dexlib2.iface.instruction.formats.Instruction3rc;
import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.ImmutableAnnotation;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableField;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodParameter;
import org.jf.dexlib2.util.MethodUtil;
import org.jf.dexlib2.writer.io.MemoryDataStore;
import org.jf.dexlib2.writer.pool.DexPool;

/**
 * A dex file: its classes (h) and every method's code (m). Read from a .dex or from the
 * classes.dex of an APK, written back whole.
 */
public class af {
    public final Section<p> h = new Section<>();
    public final Section<t> m = new Section<>();
    private final Opcodes opcodes;

    public af(File file) throws IOException {
        DexBackedDexFile dex = DexFileFactory.loadDexFile(file, null);
        opcodes = dex.getOpcodes();
        for (ClassDef cls : dex.getClasses()) {
            readClass(cls);
        }
    }

    /** In-place writing: not needed here. */
    public void b(boolean inplace) {
    }

    /** Sorting of all items: the writer sorts them. */
    public void a(boolean sortAll) {
    }

    /** Places the items: the writer does. */
    public void i() {
    }

    /** Writes the whole file. */
    public void a(org.a.a.d.d out) throws IOException {
        DexPool pool = new DexPool(opcodes);
        for (p cls : h.b()) {
            pool.internClass(writeClass(cls));
        }
        MemoryDataStore store = new MemoryDataStore();
        pool.writeTo(store);
        out.write(Arrays.copyOf(store.getBuffer(), store.getSize()));
    }

    /** Writes the SHA-1 signature of bytes 32 and on into bytes 12 to 32. */
    public static void a(byte[] dex) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(dex, 32, dex.length - 32);
            System.arraycopy(digest.digest(), 0, dex, 12, 20);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the Adler-32 checksum of bytes 12 and on into bytes 8 to 12, little-endian. */
    public static void b(byte[] dex) {
        Adler32 checksum = new Adler32();
        checksum.update(dex, 12, dex.length - 12);
        long value = checksum.getValue();
        for (int index = 0; index < 4; index++) {
            dex[8 + index] = (byte) (value >> (8 * index));
        }
    }

    private void readClass(ClassDef cls) {
        List<n> staticFields = new ArrayList<>();
        List<n> instanceFields = new ArrayList<>();
        List<EncodedValue> staticValues = new ArrayList<>();
        List<b_2> fieldAnnotations = new ArrayList<>();
        for (Field field : cls.getFields()) {
            n item = new n((al) org.a.a.a.f.of(this, field), field.getAccessFlags());
            if (AccessFlags.STATIC.isSet(field.getAccessFlags())) {
                staticFields.add(item);
                staticValues.add(field.getInitialValue());
            } else {
                instanceFields.add(item);
            }
            if (!field.getAnnotations().isEmpty()) {
                fieldAnnotations.add(new b_2(item.a_3, readAnnotations(field.getAnnotations())));
            }
        }
        List<o> directMethods = new ArrayList<>();
        List<o> virtualMethods = new ArrayList<>();
        List<d_2> methodAnnotations = new ArrayList<>();
        List<f> parameterAnnotations = new ArrayList<>();
        for (Method method : cls.getMethods()) {
            as ref = (as) org.a.a.a.f.of(this, method);
            MethodImplementation implementation = method.getImplementation();
            o item = new o(ref, method.getAccessFlags(), implementation == null ? null
                    : readCode(implementation, MethodUtil.getParameterRegisterCount(method)));
            (MethodUtil.isDirect(method) ? directMethods : virtualMethods).add(item);
            if (!method.getAnnotations().isEmpty()) {
                methodAnnotations.add(new d_2(ref, readAnnotations(method.getAnnotations())));
            }
            List<i> sets = new ArrayList<>();
            boolean annotated = false;
            for (MethodParameter parameter : method.getParameters()) {
                annotated |= !parameter.getAnnotations().isEmpty();
                sets.add(parameter.getAnnotations().isEmpty() ? null : readAnnotations(parameter.getAnnotations()));
            }
            if (annotated) {
                parameterAnnotations.add(new f(ref, k.a(this, sets)));
            }
        }
        List<bb> interfaces = new ArrayList<>();
        for (String type : cls.getInterfaces()) {
            interfaces.add(bb.a(this, type));
        }
        i classAnnotations = cls.getAnnotations().isEmpty() ? null : readAnnotations(cls.getAnnotations());
        a_2 annotations = classAnnotations == null && fieldAnnotations.isEmpty() && methodAnnotations.isEmpty()
                && parameterAnnotations.isEmpty() ? null
                : a_2.a(this, classAnnotations, fieldAnnotations, methodAnnotations, parameterAnnotations);
        p.a(this, bb.a(this, cls.getType()), cls.getAccessFlags(),
                cls.getSuperclass() == null ? null : bb.a(this, cls.getSuperclass()),
                interfaces.isEmpty() ? null : bc.a(this, interfaces),
                cls.getSourceFile() == null ? null : ba.a(this, cls.getSourceFile()), annotations,
                org.a.a.m.a(this, staticFields, instanceFields, directMethods, virtualMethods), staticValues);
    }

    private i readAnnotations(Set<? extends Annotation> annotations) {
        List<h> items = new ArrayList<>();
        for (Annotation annotation : annotations) {
            items.add(org.a.a.h.a(this, annotation.getVisibility(), new org.a.a.c.a(bb.a(this, annotation.getType()),
                    org.a.a.c.i.names(this, annotation.getElements()),
                    org.a.a.c.i.values(this, annotation.getElements()))));
        }
        return i.a(this, items);
    }

    private t readCode(MethodImplementation implementation, int ins) {
        List<org.a.a.a.b> instructions = new ArrayList<>();
        for (Instruction instruction : implementation.getInstructions()) {
            instructions.add(readInstruction(instruction));
        }
        List<y> tries = new ArrayList<>();
        List<w> handlers = new ArrayList<>();
        for (TryBlock<? extends ExceptionHandler> tryBlock : implementation.getTryBlocks()) {
            List<x> typed = new ArrayList<>();
            int catchAll = -1;
            for (ExceptionHandler handler : tryBlock.getExceptionHandlers()) {
                if (handler.getExceptionType() == null) {
                    catchAll = handler.getHandlerCodeAddress();
                } else {
                    typed.add(new x(bb.a(this, handler.getExceptionType()), handler.getHandlerCodeAddress()));
                }
            }
            w handler = new w(typed.toArray(new x[0]), catchAll);
            handlers.add(handler);
            tries.add(new y(tryBlock.getStartCodeAddress(), tryBlock.getCodeUnitCount(), handler));
        }
        return t.a(this, implementation.getRegisterCount(), ins, 0, null, instructions, tries, handlers);
    }

    private org.a.a.a.b readInstruction(Instruction instruction) {
        Opcode opcode = instruction.getOpcode();
        org.a.a.a.k op = org.a.a.a.k.valueOf(opcode.name());
        if (instruction instanceof org.jf.dexlib2.iface.instruction.SwitchPayload) {
            return new org.a.a.a.a.SwitchPayload(op, ((org.jf.dexlib2.iface.instruction.SwitchPayload) instruction).getSwitchElements());
        } else if (instruction instanceof OffsetInstruction) {
            int registerA = instruction instanceof OneRegisterInstruction
                    ? ((OneRegisterInstruction) instruction).getRegisterA() : 0;
            int registerB = instruction instanceof TwoRegisterInstruction
                    ? ((TwoRegisterInstruction) instruction).getRegisterB() : 0;
            return new org.a.a.a.a.d(op, registerA, registerB, ((OffsetInstruction) instruction).getCodeOffset());
        }
        ao reference = instruction instanceof ReferenceInstruction
                ? org.a.a.a.f.of(this, ((ReferenceInstruction) instruction).getReference()) : null;
        switch (opcode.format) {
            case Format10x:
                return new org.a.a.a.a.f(op);
            case Format11x:
                return new org.a.a.a.a.j(op, (short) ((OneRegisterInstruction) instruction).getRegisterA());
            case Format32x:
                return new org.a.a.a.a.av(op, ((OneRegisterInstruction) instruction).getRegisterA(),
                        ((TwoRegisterInstruction) instruction).getRegisterB());
            case Format21c:
                if (reference != null) {
                    return new org.a.a.a.a.r(op, (short) ((OneRegisterInstruction) instruction).getRegisterA(),
                            reference);
                }
                break;
            case Format35c: {
                Instruction35c invoke = (Instruction35c) instruction;
                return new org.a.a.a.a.ax(op, invoke.getRegisterCount(), (byte) invoke.getRegisterC(),
                        (byte) invoke.getRegisterD(), (byte) invoke.getRegisterE(), (byte) invoke.getRegisterF(),
                        (byte) invoke.getRegisterG(), reference);
            }
            case Format3rc: {
                Instruction3rc invoke = (Instruction3rc) instruction;
                return new org.a.a.a.a.bd(op, (short) invoke.getRegisterCount(), invoke.getStartRegister(),
                        reference);
            }
            case Format22c:
            case Format31c:
                return new KeptWithReference(instruction, reference);
            default:
                break;
        }
        return new Kept(instruction);
    }

    private ClassDef writeClass(p cls) {
        Map<al, i> fieldAnnotations = new HashMap<>();
        Map<as, i> methodAnnotations = new HashMap<>();
        Map<as, k> parameterAnnotations = new HashMap<>();
        a_2 directory = cls.h();
        if (directory != null) {
            for (b_2 entry : directory.fields) {
                fieldAnnotations.put(entry.field, entry.annotations);
            }
            for (d_2 entry : directory.methods) {
                methodAnnotations.put(entry.method, entry.annotations);
            }
            for (f entry : directory.parameters) {
                parameterAnnotations.put(entry.method, entry.annotations);
            }
        }
        String type = cls.c().c();
        m data = cls.i();
        List<ImmutableField> staticFields = new ArrayList<>();
        n[] fields = data.c();
        for (int index = 0; index < fields.length; index++) {
            EncodedValue value = index < cls.staticValues.size() ? cls.staticValues.get(index) : null;
            staticFields.add(writeField(type, fields[index], value, fieldAnnotations));
        }
        List<ImmutableField> instanceFields = new ArrayList<>();
        for (n field : data.d()) {
            instanceFields.add(writeField(type, field, null, fieldAnnotations));
        }
        List<ImmutableMethod> directMethods = new ArrayList<>();
        for (o method : data.e()) {
            directMethods.add(writeMethod(type, method, methodAnnotations, parameterAnnotations));
        }
        List<ImmutableMethod> virtualMethods = new ArrayList<>();
        for (o method : data.f()) {
            virtualMethods.add(writeMethod(type, method, methodAnnotations, parameterAnnotations));
        }
        return new ImmutableClassDef(type, cls.d(), cls.e() == null ? null : cls.e().c(), bc.descriptors(cls.f()),
                cls.g() == null ? null : cls.g().c(), writeAnnotations(directory == null ? null : directory.c()),
                staticFields, instanceFields, directMethods, virtualMethods);
    }

    private ImmutableField writeField(String type, n field, EncodedValue value, Map<al, i> annotations) {
        return new ImmutableField(type, field.a_3.e().c(), field.a_3.d().c(), field.b, value,
                writeAnnotations(annotations.get(field.a_3)), null);
    }

    private ImmutableMethod writeMethod(String type, o method, Map<as, i> annotations, Map<as, k> parameters) {
        List<ImmutableMethodParameter> parameterList = new ArrayList<>();
        k parameterAnnotations = parameters.get(method.a_3);
        List<String> types = method.a_3.getParameterTypes();
        for (int index = 0; index < types.size(); index++) {
            i set = parameterAnnotations != null && index < parameterAnnotations.c().length
                    ? parameterAnnotations.c()[index] : null;
            parameterList.add(new ImmutableMethodParameter(types.get(index), writeAnnotations(set), null));
        }
        return new ImmutableMethod(type, method.a_3.f().c(), parameterList, method.a_3.getReturnType(), method.b,
                writeAnnotations(annotations.get(method.a_3)), null, method.c == null ? null : method.c.toDexlib2());
    }

    private Set<ImmutableAnnotation> writeAnnotations(i set) {
        Set<ImmutableAnnotation> annotations = new HashSet<>();
        for (h item : set == null ? new h[0] : set.c()) {
            annotations.add(new ImmutableAnnotation(item.c(), item.d().a.c(), item.d().elements()));
        }
        return annotations;
    }
}
