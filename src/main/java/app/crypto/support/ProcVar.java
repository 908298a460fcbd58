/*
 * Another name for MethodPointer that adds no fields or methods; its four constructors only
 * forward their arguments to MethodPointer's.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class ProcVar extends MethodPointer {
    public ProcVar() {
    }

    public ProcVar(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public ProcVar(ClassTypeDescriptor other) {
        super(other);
    }

    public ProcVar(MethodRecord record) {
        super(record);
    }
}
