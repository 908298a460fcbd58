package app.crypto.support;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the library's records, which have value semantics: fpcDeepCopy copies this record
 * into another of the same class, and clone makes an independent copy.
 */
public class Copyable implements Cloneable {
    /**
     * Copies every field of this record into dst. A field holding a record is copied into dst's
     * own record, so the two stay independent. Records with their own copy override this.
     */
    public void fpcDeepCopy(Copyable dst) {
        for (Class<?> c = getClass(); c != Copyable.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(this);
                    Object target = f.get(dst);
                    if (value instanceof Copyable && target instanceof Copyable && value != target) {
                        ((Copyable) value).fpcDeepCopy((Copyable) target);
                    } else if (value instanceof Copyable && !Modifier.isFinal(f.getModifiers())) {
                        f.set(dst, ((Copyable) value).clone());
                    } else if (!Modifier.isFinal(f.getModifiers())) {
                        f.set(dst, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * A new, empty record of this record's class.
     */
    public Copyable newInstance() {
        try {
            Constructor<? extends Copyable> c = getClass().getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object clone() {
        Copyable copy = newInstance();
        fpcDeepCopy(copy);
        return copy;
    }
}
