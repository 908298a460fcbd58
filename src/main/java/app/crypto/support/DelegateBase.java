/*
 * Another name for MethodPointer: all four constructors hand their arguments unchanged to the
 * matching MethodPointer constructor and add no state.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class DelegateBase extends MethodPointer {
    public DelegateBase() {
    }

    public DelegateBase(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public DelegateBase(ClassTypeDescriptor other) {
        super(other);
    }

    public DelegateBase(MethodRecord record) {
        super(record);
    }
}
