/*
 * Another name for MethodPointer whose four constructors pass their arguments unchanged to
 * MethodPointer's matching ones, adding no state.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class TElDelegate extends MethodPointer {
    public TElDelegate() {
    }

    public TElDelegate(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public TElDelegate(ClassTypeDescriptor other) {
        super(other);
    }

    public TElDelegate(MethodRecord record) {
        super(record);
    }
}
