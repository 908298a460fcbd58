package app.crypto.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A procedure or method pointer: the method and the object (or class) it is bound to, held in
 * a MethodRecord. Bound to a Class, it is a virtual class method: the method is looked up on
 * that class, so a subclass's redeclaration is the one called, and the class is passed as the
 * first argument.
 */
public class ClassTypeDescriptor {
    public MethodRecord method = new MethodRecord();

    public ClassTypeDescriptor() {
    }

    public ClassTypeDescriptor(Object target, String name, Class[] params) {
        if (target != null) {
            this.method.method = findMethod(target instanceof Class ? (Class<?>) target : target.getClass(), name, params);
            this.method.data = target;
        }
    }

    public ClassTypeDescriptor(ClassTypeDescriptor other) {
        if (other != null) {
            other.method.fpcDeepCopy(this.method);
        }
    }

    public ClassTypeDescriptor(MethodRecord record) {
        if (record != null) {
            record.fpcDeepCopy(this.method);
        }
    }

    /**
     * Copies this pointer into dst, as assigning a procedure variable does.
     */
    public void fpcDeepCopy(ClassTypeDescriptor dst) {
        this.method.fpcDeepCopy(dst.method);
    }

    /**
     * Calls the bound method with args and returns its result (null for a procedure).
     */
    public Object invokeObjectFunc(Object... args) {
        Method m = this.method.method;
        if (m == null) {
            throw new NullPointerException("method pointer is not assigned");
        }
        Object target = this.method.data;
        boolean isStatic = Modifier.isStatic(m.getModifiers());
        if (isStatic && target instanceof Class && m.getParameterCount() == args.length + 1) {
            Object[] withClass = new Object[args.length + 1];
            withClass[0] = target;
            System.arraycopy(args, 0, withClass, 1, args.length);
            args = withClass;
        }
        try {
            return m.invoke(isStatic ? null : target, args);
        } catch (InvocationTargetException e) {
            throw ClassTypeDescriptor.<RuntimeException>sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The method named name with these parameter types, searched from c up through its
     * superclasses and interfaces, so the most derived declaration wins.
     */
    static Method findMethod(Class<?> c, String name, Class[] params) {
        Method found = null;
        for (Class<?> k = c; k != null && found == null; k = k.getSuperclass()) {
            try {
                found = k.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                // keep looking in the superclass
            }
        }
        if (found == null) {
            try {
                found = c.getMethod(name, params);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(c.getName() + "." + name, e);
            }
        }
        try {
            found.setAccessible(true);
        } catch (RuntimeException e) {
            // a public method stays callable without it
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
