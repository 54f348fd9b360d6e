/*
 * Copies class definitions from a file opened as an af into the af held in outputDex, rebuilding
 * each item from remapped parts or through an a(...) factory that is handed outputDex. remapFile
 * opens the file and passes it to remapClasses, which records it in inputDex and walks its class
 * definitions; remapClassDef then descends through type, string, field and method references,
 * member lists, code with its handlers and tries, annotations and encoded values. The two af
 * fields are the only shared state. The remap methods and the three annotation visitor classes
 * reach one another only through these protected methods, so overriding one in a subclass changes
 * its result at every call site.
 */
package com.talrolia.appguard.remap;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.a.a.a_2;
import org.a.a.af;
import org.a.a.al;
import org.a.a.ao;
import org.a.a.as;
import org.a.a.aw;
import org.a.a.ba;
import org.a.a.bb;
import org.a.a.bc;
import org.a.a.c.j;
import org.a.a.c.q;
import org.a.a.c.r;
import org.a.a.c.s;
import org.a.a.h;
import org.a.a.i;
import org.a.a.k;
import org.a.a.m;
import org.a.a.n;
import org.a.a.o;
import org.a.a.p;
import org.a.a.w;
import org.a.a.x;
import org.a.a.y;

/**
 * This is a class for remapping all the items in a dex file into another dex file
 */
public class DexRewriter {

    /**
     * First argument of every static a(...) factory call here except the boolean encoded value's;
     * set only by the constructor.
     */
    protected af outputDex;

    /**
     * Set by remapClasses to the file being copied; each later remapFile call overwrites it.
     */
    protected af inputDex;

    /**
     * Items rebuilt by any number of remapFile calls are all built against this one af.
     */
    public DexRewriter(af outputDex) {
        this.outputDex = outputDex;
    }

	/**
	 * Remaps the classes from the given dex file
	 *
	 * @param file The file to remap
	 */
    public void remapFile(File file) throws IOException {
        // Only this constructor can raise the IOException, since nothing after it declares one; in
        // that case no class is rebuilt.
        af dexFile = new af(file);
        // A null filter means every class definition in the file is copied.
        remapClasses(dexFile, null);
    }

    /**
     * The filter compares each classDef.c().c() with Collection.contains, so its elements must be
     * equal to those values; the p returned by remapClassDef is discarded here.
     */
    private void remapClasses(af dexFile, Collection types) {
        // Set before the loop, so inputDex already names this file during every remapClassDef call
        // it triggers.
        inputDex = dexFile;
        for (p classDef: dexFile.h.b()) {
            // Example: with types holding just one value equal to some classDef.c().c(), only that
            // class is copied; an empty collection copies none.
            if (types == null || types.contains(classDef.c().c())) {
                remapClassDef(classDef);
            }
        }
    }

    /**
     * c() and e() go through remapTypeRef, f() through remapTypeList, g() through remapStringRef,
     * h() through remapAnnotations and i() through remapClassData, while d() is passed unchanged.
     */
    protected p remapClassDef(p classDef) {
        // Nothing is ever added to this list, so p.a always receives it empty.
        LinkedList staticValues = new LinkedList();

        // Java evaluates these arguments left to right, so the remap calls run in the order c(),
        // e(), f(), g(), h(), i() before p.a itself.
        return p.a(outputDex, remapTypeRef(classDef.c()),
                classDef.d(), remapTypeRef(classDef.e()),
                remapTypeList(classDef.f()),
                remapStringRef(classDef.g()),
                remapAnnotations(classDef.h()),
                remapClassData(classDef.i()),
                staticValues);
    }

    /**
     * Only the c() value is carried over; a null typeRef throws NullPointerException at c().
     */
    protected bb remapTypeRef(bb typeRef) {
        return bb.a(outputDex, typeRef.c());
    }

    /**
     * Null stays null; an empty e() gives bc.a an empty list rather than null, and otherwise
     * length and order are kept.
     */
    protected bc remapTypeList(bc typeList) {
        if (typeList != null) {
            List newTypes = new LinkedList();
            // The raw e() is cast to List<bb>, so an element of another class fails with
            // ClassCastException when the loop reads it.
            for (bb type: (List<bb>) typeList.e()) {
                newTypes.add(remapTypeRef(type));
            }
            return bc.a(outputDex, newTypes);
        }
        else {
            return null;
        }
    }

    /**
     * Unlike remapTypeRef it accepts null, so a null g() on a class definition or a null name
     * passes through as null.
     */
    protected ba remapStringRef(ba stringRef) {
        if (stringRef == null) {
            return null;
        } else {
            return ba.a(outputDex, stringRef.c());
        }
    }

    /**
     * Rebuilds the four member lists in their original order. Each member's b value is copied
     * unchanged; only references and code are remapped. A class with no members has no class
     * data, and null stays null.
     */
    protected m remapClassData(m classData) {
        if (classData == null) {
            return null;
        }

        List staticFields = new LinkedList();
        for (n encodedField: classData.c()) {
            // remapFieldRef reads a_3.c() at once, so a null a_3 throws NullPointerException
            // there.
            staticFields.add(new n(remapFieldRef(encodedField.a_3), encodedField.b));
        }

        List instanceFields = new LinkedList();
        for (n encodedField: classData.d()) {
            instanceFields.add(new n(remapFieldRef(encodedField.a_3), encodedField.b));
        }

        List directMethods = new LinkedList();
        for (o encodedMethod: classData.e()) {
            // remapCode returns null for a null c, so a method without code is rebuilt without
            // code.
            directMethods.add(new o(remapMethodRef(encodedMethod.a_3), encodedMethod.b, remapCode(encodedMethod.c)));
        }

        List virtualMethods = new LinkedList();
        for (o encodedMethod: classData.f()) {
            virtualMethods.add(new o(remapMethodRef(encodedMethod.a_3), encodedMethod.b, remapCode(encodedMethod.c)));
        }

        // The four lists come from c(), d(), e() and f() and are passed in that same order.
        return m.a(outputDex, staticFields, instanceFields, directMethods, virtualMethods);
    }

    /**
     * c() and d() go through remapTypeRef and e() through remapStringRef; a null e() stays null,
     * but a null c() or d() throws.
     */
    protected al remapFieldRef(al fieldRef) {
        return al.a(outputDex, remapTypeRef(fieldRef.c()), remapTypeRef(fieldRef.d()), remapStringRef(fieldRef.e()));
    }

    /**
     * The g(), e() and f() values are remapped as type, proto and string and passed to as.a in
     * that order.
     */
    protected as remapMethodRef(as methodRef) {
        return as.a(outputDex, remapTypeRef(methodRef.g()), remapProto(methodRef.e()), remapStringRef(methodRef.f()));
    }

    /**
     * d() is remapped as a type and e() through remapTypeList, so a null e() is passed on as null.
     */
    protected aw remapProto(aw proto) {
        return aw.a(outputDex, remapTypeRef(proto.d()), remapTypeList(proto.e()));
    }

    /**
     * Returns null for null code; otherwise rebuilds instructions, then handlers, then tries,
     * since each try looks up its rebuilt handler.
     */
    protected org.a.a.t remapCode(org.a.a.t code) {
	    org.a.a.t newCode = null;

        if (code != null) {
            List instructions = new LinkedList();
            // The same instruction objects from code.f() go into the new list, not copies, and
            // a(newItem) is called on the original object.
            for (org.a.a.a.b instruction: code.f()) {
                if (instruction instanceof org.a.a.a.f) {
                    org.a.a.a.f instructionWithReference = (org.a.a.a.f)instruction;
                    ao newItem = null;
                    // Only the type, field, method and string kinds set newItem; any other kind
                    // leaves it null, and that null is still passed to a below.
                    switch (instructionWithReference.g()) {
                        case type:
                            newItem = remapTypeRef((bb)instructionWithReference.h());
                            break;
                        case field:
                            newItem = remapFieldRef((al)instructionWithReference.h());
                            break;
                        case method:
                            newItem = remapMethodRef((as)instructionWithReference.h());
                            break;
                        case string:
                            newItem = remapStringRef((ba) instructionWithReference.h());
                            break;
                    }

                    instructionWithReference.a(newItem);
                }

                // Every instruction is added, with or without a reference, so the new list has the
                // same length and order as code.f().
                instructions.add(instruction);
            }

            // Maps each original handler to its rebuilt copy so the tries built below can point at
            // the new handlers. Handlers must therefore be rebuilt before the tries.
            Map newHandlers = new HashMap();
            // handlers stays null when h() is null, so t.a then receives null; an empty array
            // instead gives an empty list.
            List handlers = null;
            w[] handlerArray = code.h();

            if (handlerArray != null) {
                handlers = new LinkedList();
                for (w handler: handlerArray) {
                    // Each exception handler keeps its second value and gets its exception type remapped.
                    x[] newExceptionHandlers = new x[handler.a.length];
                    for (int i=0; i<newExceptionHandlers.length; i++) {
                        x oldExceptionHandler = handler.a[i];
                        newExceptionHandlers[i] = new x(remapTypeRef(oldExceptionHandler.a), oldExceptionHandler.a());
                    }

                    // handler.a() is copied unchanged into the new w.
                    w newHandler = new w(newExceptionHandlers, handler.a());
                    handlers.add(newHandler);
                    // Keyed by the original w through whatever equals and hashCode w has; two
                    // equal handlers share one entry and the later put wins.
                    newHandlers.put(handler, newHandler);
                }
            }

            // A null array stays null. A try whose a has no entry in newHandlers gets null as its
            // third argument.
            y[] tryArray = code.g();
            List tries = null;
            if (tryArray != null) {
                tries = new LinkedList();
                for (y tryItem: tryArray) {
                    // a() and b() are copied; if tryItem.a is one of the w objects read from h(),
                    // the new try gets that handler's rebuilt copy.
                    tries.add(new y(tryItem.a(), tryItem.b(), (w)newHandlers.get(tryItem.a)));
                }
            }

            // c(), d() and e() of the original code are passed unchanged, and the fourth argument
            // is always null.
            newCode = org.a.a.t.a(outputDex, code.c(), code.d(), code.e(),
                    null,
                    instructions, tries, handlers);
        }
        return newCode;
    }

    /**
     * Null stays null; otherwise annotations.a is called three times, each visitor appending
     * rebuilt entries to its own list, and all three lists are full before a_2.a gets them with
     * the remapped c().
     */
    protected a_2 remapAnnotations(a_2 annotations) {
        if (annotations == null) {
            return null;
        }

        List fieldAnnotations = new LinkedList();
        annotations.a(new FieldAnnotationVisitor(this, fieldAnnotations));

        List methodAnnotations = new LinkedList();
        annotations.a(new MethodAnnotationVisitor(this, methodAnnotations));

        List parameterAnnotations = new LinkedList();
        annotations.a(new ParameterAnnotationVisitor(this, parameterAnnotations));

        return a_2.a(outputDex, remapAnnotationSetList(annotations.c()), fieldAnnotations, methodAnnotations, parameterAnnotations);
    }

    /**
     * Null stays null; otherwise each h in c() is rebuilt in order through remapAnnotationSet.
     */
    protected i remapAnnotationSetList(i annotationSetList) {
        if (annotationSetList != null) {
            List newAnnotationSets = new LinkedList();
            for (h annotationSet: annotationSetList.c()) {
                newAnnotationSets.add(remapAnnotationSet(annotationSet));
            }

            return i.a(outputDex, newAnnotationSets);
        }
        return null;
    }

    /**
     * Unlike its neighbours it does not accept null, since c() is read at once; an empty c()
     * returns null instead of an empty k, and otherwise each entry goes through
     * remapAnnotationSetList.
     */
    protected k remapParameterAnnotations(k parameterAnnotations) {
        if (parameterAnnotations.c().length != 0) {
            List annotationSets = new LinkedList();
            for (i annotationSetList: parameterAnnotations.c()) {
                annotationSets.add(remapAnnotationSetList(annotationSetList));
            }
            return k.a(outputDex, annotationSets);
        } else {
            return null;
        }
    }

    protected h remapAnnotationSet(h annotationSet) {
        // annotationSet.c() is passed unchanged; only d() is rebuilt.
        return h.a(outputDex, annotationSet.c(), remapEncodedAnnotation(annotationSet.d()));
    }

    /**
     * Both arrays are sized from b.length and c is indexed in step, so c must hold at least as
     * many entries as b; example: two names and two values give two pairs, each name through
     * remapStringRef and each value through remapEncodedValue.
     */
    protected org.a.a.c.a remapEncodedAnnotation(org.a.a.c.a annotation) {
        ba[] names = new ba[annotation.b.length];
        org.a.a.c.i[] values = new org.a.a.c.i[annotation.b.length];
        for (int i=0; i<names.length; i++) {
            ba name = annotation.b[i];
            org.a.a.c.i value = annotation.c[i];

            names[i] = remapStringRef(name);
            values[i] = remapEncodedValue(value);
        }

        // Same steps as the VALUE_ANNOTATION case of remapEncodedValue, but the result is built as
        // org.a.a.c.a rather than org.a.a.c.b.
        return new org.a.a.c.a(remapTypeRef(annotation.a), names, values);
    }

    /**
     * Builds a new value for each listed kind: primitive kinds copy their field, reference kinds
     * pass it through the matching remap method, arrays and annotations recurse; a null argument
     * throws NullPointerException at a().
     */
    protected org.a.a.c.i remapEncodedValue(org.a.a.c.i originalEncodedValue) {
        switch (originalEncodedValue.a()) {
            case VALUE_BOOLEAN:
                // Booleans go through the static factory org.a.a.c.e.a instead of a constructor,
                // the only factory here that takes no outputDex.
                return org.a.a.c.e.a(((org.a.a.c.e)originalEncodedValue).c);
            case VALUE_BYTE:
                {
                    org.a.a.c.f encodedByte = (org.a.a.c.f)originalEncodedValue;
                    return new org.a.a.c.f(encodedByte.a);
                }
            case VALUE_SHORT:
                {
                    q encodedShort = (q)originalEncodedValue;
                    return new q(encodedShort.a);
                }
            case VALUE_CHAR:
                {
                    org.a.a.c.g encodedChar = (org.a.a.c.g)originalEncodedValue;
                    return new org.a.a.c.g(encodedChar.a);
                }
            case VALUE_INT:
                {
                    org.a.a.c.m encodedInt = (org.a.a.c.m)originalEncodedValue;
                    return new org.a.a.c.m(encodedInt.a);
                }
            case VALUE_LONG:
                {
                    org.a.a.c.n encodedLong = (org.a.a.c.n)originalEncodedValue;
                    return new org.a.a.c.n(encodedLong.a);
                }
            case VALUE_FLOAT:
                {
                    org.a.a.c.l encodedFloat = (org.a.a.c.l)originalEncodedValue;
                    return new org.a.a.c.l(encodedFloat.a);
                }
            case VALUE_DOUBLE:
                {
                    org.a.a.c.h encodedDouble = (org.a.a.c.h)originalEncodedValue;
                    return new org.a.a.c.h(encodedDouble.a);
                }
            case VALUE_STRING:
                {
                    r encodedString = (r)originalEncodedValue;
                    return new r(remapStringRef(encodedString.a));
                }
            case VALUE_TYPE:
                {
                    s encodedType = (s)originalEncodedValue;
                    return new s(remapTypeRef(encodedType.a));
                }
            case VALUE_FIELD:
                {
                    org.a.a.c.k encodedField = (org.a.a.c.k)originalEncodedValue;
                    return new org.a.a.c.k(remapFieldRef(encodedField.a));
                }
            case VALUE_METHOD:
                {
                    org.a.a.c.o encodedMethod = (org.a.a.c.o)originalEncodedValue;
                    return new org.a.a.c.o(remapMethodRef(encodedMethod.a));
                }
            case VALUE_ENUM:
                {
                    j encodedEnum = (j)originalEncodedValue;
                    // Enum values hold a field reference, so they go through remapFieldRef like
                    // VALUE_FIELD but are rebuilt as j.
                    return new j(remapFieldRef(encodedEnum.a));
                }
            case VALUE_ARRAY:
                {
                    org.a.a.c.c encodedArray = (org.a.a.c.c)originalEncodedValue;
                    // Example: an array holding an int and an inner array with one string copies
                    // the int, then recurses once and remaps the string, keeping length and order;
                    // input is read as org.a.a.c.c but rebuilt as org.a.a.c.d.
                    org.a.a.c.i[] originalContents = encodedArray.a;
                    org.a.a.c.i[] contents = new org.a.a.c.i[originalContents.length];
                    for (int i=0; i<originalContents.length; i++) {
                        contents[i] = remapEncodedValue(originalContents[i]);
                    }

                    return new org.a.a.c.d(contents);
                }
            case VALUE_ANNOTATION:
                {
                    org.a.a.c.a encodedAnnotation = (org.a.a.c.a)originalEncodedValue;
                    // Mirrors the loop in remapEncodedAnnotation, with the same need for c to hold
                    // at least as many entries as b.
                    ba[] names = new ba[encodedAnnotation.b.length];
                    org.a.a.c.i[] values = new org.a.a.c.i[encodedAnnotation.b.length];
                    for (int i=0; i<names.length; i++) {
                        ba name = encodedAnnotation.b[i];
                        org.a.a.c.i value = encodedAnnotation.c[i];

                        names[i] = remapStringRef(name);
                        values[i] = remapEncodedValue(value);
                    }

                    return new org.a.a.c.b(remapTypeRef(encodedAnnotation.a), names, values);
                }
            case VALUE_NULL:
                // Returns the static field a of org.a.a.c.p instead of building a new value.
                return org.a.a.c.p.a;
        }

        // Reached only for a() kinds without a case above.
        return null;
    }
}
