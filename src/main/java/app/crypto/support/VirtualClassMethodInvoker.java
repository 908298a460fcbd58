package app.crypto.support;

/**
 * A pointer to a virtual class method, bound to a Class (see ClassTypeDescriptor).
 */
public class VirtualClassMethodInvoker extends MethodPointer {
    public VirtualClassMethodInvoker() {
    }

    public VirtualClassMethodInvoker(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public VirtualClassMethodInvoker(ClassTypeDescriptor other) {
        super(other);
    }

    public VirtualClassMethodInvoker(MethodRecord record) {
        super(record);
    }
}
