package app.crypto.support;

/**
 * A procedure or event pointer; the base of the library's event types.
 */
public class MethodPointer extends ClassTypeDescriptor {
    public MethodPointer() {
    }

    public MethodPointer(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public MethodPointer(ClassTypeDescriptor other) {
        super(other);
    }

    public MethodPointer(MethodRecord record) {
        super(record);
    }
}
