/*
 * Another name for MethodPointer with the same four constructors, each forwarding its arguments
 * unchanged, so it behaves exactly as MethodPointer does.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class MethodDescriptor extends MethodPointer {
    public MethodDescriptor() {
    }

    public MethodDescriptor(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public MethodDescriptor(ClassTypeDescriptor other) {
        super(other);
    }

    public MethodDescriptor(MethodRecord record) {
        super(record);
    }
}
