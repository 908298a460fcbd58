package app.crypto.support;

public final class EmptyRecord extends Copyable {
    @Override // app.crypto.support.Copyable
    public final void fpcDeepCopy(Copyable e) {
        EmptyRecord empty = (EmptyRecord) e;
    }

    public EmptyRecord() {
    }
}
