/*
 * Another name for MethodPointer: each of its four constructors passes its arguments straight to
 * MethodPointer's matching one and adds nothing.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class MethodReference extends MethodPointer {
    public MethodReference() {
    }

    public MethodReference(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public MethodReference(ClassTypeDescriptor other) {
        super(other);
    }

    public MethodReference(MethodRecord record) {
        super(record);
    }
}
