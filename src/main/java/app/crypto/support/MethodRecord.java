package app.crypto.support;

import java.lang.reflect.Method;

public final class MethodRecord extends Copyable {
    public Method method;
    public Object data;

    @Override // app.crypto.support.Copyable
    public final void fpcDeepCopy(Copyable r) {
        MethodRecord m = (MethodRecord) r;
        m.method = this.method;
        m.data = this.data;
    }

    public MethodRecord() {
    }
}
