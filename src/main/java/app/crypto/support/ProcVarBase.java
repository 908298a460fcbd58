/*
 * Another name for MethodPointer: the four constructors forward unchanged to MethodPointer's, so
 * instances differ from it only in class.
 */
package app.crypto.support;

/**
 * A procedure pointer under another name.
 */
public class ProcVarBase extends MethodPointer {
    public ProcVarBase() {
    }

    public ProcVarBase(Object target, String name, Class[] params) {
        super(target, name, params);
    }

    public ProcVarBase(ClassTypeDescriptor other) {
        super(other);
    }

    public ProcVarBase(MethodRecord record) {
        super(record);
    }
}
