// Stand-in for the obfuscated dex library that no registry serves, written from its callers in
// com.talrolia.appguard; reading and writing are handed on to dexlib2.
package org.a.a.c;

import java.util.List;

import org.a.a.a.f;
import org.a.a.af;
import org.a.a.al;
import org.a.a.as;
import org.a.a.ba;
import org.a.a.bb;
import org.jf.dexlib2.ValueType;
import org.jf.dexlib2.iface.AnnotationElement;
import org.jf.dexlib2.iface.value.*;

/** An encoded value (annotation elements). */
public abstract class i {
    public enum Type {
        VALUE_BOOLEAN, VALUE_BYTE, VALUE_SHORT, VALUE_CHAR, VALUE_INT, VALUE_LONG, VALUE_FLOAT, VALUE_DOUBLE,
        VALUE_STRING, VALUE_TYPE, VALUE_FIELD, VALUE_METHOD, VALUE_ENUM, VALUE_ARRAY, VALUE_ANNOTATION, VALUE_NULL
    }

    public abstract Type a();

    /** The dexlib2 form of this value. */
    public abstract EncodedValue toDexlib2();

    /** The value for a dexlib2 value. */
    public static i of(af dex, EncodedValue value) {
        switch (value.getValueType()) {
            case ValueType.BOOLEAN:
                return e.a(((BooleanEncodedValue) value).getValue());
            case ValueType.BYTE:
                return new org.a.a.c.f(((ByteEncodedValue) value).getValue());
            case ValueType.SHORT:
                return new q(((ShortEncodedValue) value).getValue());
            case ValueType.CHAR:
                return new g(((CharEncodedValue) value).getValue());
            case ValueType.INT:
                return new m(((IntEncodedValue) value).getValue());
            case ValueType.LONG:
                return new n(((LongEncodedValue) value).getValue());
            case ValueType.FLOAT:
                return new l(((FloatEncodedValue) value).getValue());
            case ValueType.DOUBLE:
                return new h(((DoubleEncodedValue) value).getValue());
            case ValueType.STRING:
                return new r(ba.a(dex, ((StringEncodedValue) value).getValue()));
            case ValueType.TYPE:
                return new s(bb.a(dex, ((TypeEncodedValue) value).getValue()));
            case ValueType.FIELD:
                return new k((al) f.of(dex, ((FieldEncodedValue) value).getValue()));
            case ValueType.METHOD:
                return new o((as) f.of(dex, ((MethodEncodedValue) value).getValue()));
            case ValueType.ENUM:
                return new j((al) f.of(dex, ((EnumEncodedValue) value).getValue()));
            case ValueType.ARRAY: {
                List<? extends EncodedValue> values = ((ArrayEncodedValue) value).getValue();
                i[] contents = new i[values.size()];
                for (int index = 0; index < contents.length; index++) {
                    contents[index] = of(dex, values.get(index));
                }
                return new d(contents);
            }
            case ValueType.ANNOTATION: {
                AnnotationEncodedValue annotation = (AnnotationEncodedValue) value;
                return new b(bb.a(dex, annotation.getType()), names(dex, annotation.getElements()),
                        values(dex, annotation.getElements()));
            }
            case ValueType.NULL:
                return p.a;
            default:
                throw new IllegalArgumentException("unsupported value type " + value.getValueType());
        }
    }

    public static ba[] names(af dex, java.util.Set<? extends AnnotationElement> elements) {
        ba[] names = new ba[elements.size()];
        int index = 0;
        for (AnnotationElement element : elements) {
            names[index++] = ba.a(dex, element.getName());
        }
        return names;
    }

    public static i[] values(af dex, java.util.Set<? extends AnnotationElement> elements) {
        i[] values = new i[elements.size()];
        int index = 0;
        for (AnnotationElement element : elements) {
            values[index++] = of(dex, element.getValue());
        }
        return values;
    }
}
