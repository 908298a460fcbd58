/*
 * Another name for MethodPointer whose constructors mirror MethodPointer's four and forward each
 * argument list unchanged, adding no state.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class ProcVarType extends MethodPointer {
    public ProcVarType() {
    }

    public ProcVarType(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public ProcVarType(ClassTypeDescriptor other) {
        super(other);
    }

    public ProcVarType(MethodRecord record) {
        super(record);
    }
}
