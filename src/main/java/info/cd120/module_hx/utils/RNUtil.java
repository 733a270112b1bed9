/*
 * Turns an object's fields into an Android Bundle by reflection, keyed by field name.
 */
package info.cd120.module_hx.utils;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class RNUtil {


    // Copies non-null declared instance fields into a Bundle, nesting other objects recursively
    public static Bundle toBundle(Object source) {
        // Only fields declared on the runtime class are read, not inherited ones. source must
        // not be null.
        Field[] declaredFields = source.getClass().getDeclaredFields();
        Bundle bundle = new Bundle();
        try {
            for (Field f : declaredFields) {
                // Static fields such as Boolean.TRUE would recurse into their own type forever.
                if (Modifier.isStatic(f.getModifiers())) continue;
                // This lets private fields be read; without it, f.get would throw
                // IllegalAccessException.
                f.setAccessible(true);
                Object value = f.get(source);
                if (value != null) {
                    // The branch is picked by the field's declared type, not by the runtime
                    // value's type. An Object field that holds an Integer therefore takes the
                    // nested-Bundle path at the end.
                    if (f.getType() == int.class || f.getType() == Integer.class) {
                        bundle.putInt(f.getName(), (Integer) value);
                    } else if (f.getType() == float.class || f.getType() == Float.class) {
                        bundle.putFloat(f.getName(), (Float) value);
                    } else if (f.getType() == long.class || f.getType() == Long.class) {
                        bundle.putLong(f.getName(), (Long) value);
                    } else if (f.getType() == double.class || f.getType() == Double.class) {
                        bundle.putDouble(f.getName(), (Double) value);
                    } else if (f.getType() == boolean.class || f.getType() == Boolean.class) {
                        bundle.putBoolean(f.getName(), (Boolean) value);
                    } else if (f.getType() == short.class || f.getType() == Short.class) {
                        bundle.putShort(f.getName(), (Short) value);
                    } else if (f.getType() == byte.class || f.getType() == Byte.class) {
                        bundle.putByte(f.getName(), (Byte) value);
                    } else if (f.getType() == char.class || f.getType() == Character.class) {
                        bundle.putChar(f.getName(), (Character) value);
                    } else if (f.getType() == String.class) {
                        bundle.putString(f.getName(), (String) value);
                    } else {
                        // For example, a field inner whose object has a String field label becomes
                        // the key inner, mapped to a Bundle that holds label.
                        bundle.putBundle(f.getName(), toBundle(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // One failed field read discards the whole result, including any nested level, and the
            // caller receives null instead of a partial Bundle.
            return null;
        }
        return bundle;
    }

}
