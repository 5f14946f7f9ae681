/*
 * Gives reflective get and set access to a field by name. Both public methods resolve the field
 * through findField, which walks from the given class up its superclass chain, and both catch any
 * exception from the lookup or the access.
 */
package android.taobao.atlas.hack;

import android.taobao.atlas.log.ALog;

import java.lang.reflect.Field;

/**
 * Reads and writes a named field by reflection, private ones included. The field is looked up in
 * the given class and then its superclasses. A missing or inaccessible field is logged: getField
 * then returns null and setField leaves the object unchanged.
 */
public class FieldAccessor {
    private static final String TAG = "FieldAccessor";

    public static Object getField(Class clazz, Object obj, String name) {
        try {
            // obj may be null for a static field. If obj is of the wrong type or the access fails,
            // the exception is caught and null is returned, so a null result can also mean the
            // field really holds null.
            return findField(clazz, name).get(obj);
        } catch (Exception e) {
            ALog.e(TAG, "getField " + name + " failed", e);
            return null;
        }
    }

    public static void setField(Class clazz, Object obj, String name, Object value) {
        try {
            findField(clazz, name).set(obj, value);
        } catch (Exception e) {
            ALog.e(TAG, "setField " + name + " failed", e);
        }
    }

    private static Field findField(Class clazz, String name) throws NoSuchFieldException {
        // The nearest declaration wins: if class B and its superclass A both declare name and
        // clazz is B, B's field is used. The loop ends when getSuperclass returns null above
        // Object, and only then is the exception raised.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
