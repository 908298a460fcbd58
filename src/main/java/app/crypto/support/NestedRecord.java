package app.crypto.support;

public final class NestedRecord extends Copyable {
    public final LongShortRecord nested = new LongShortRecord();
    public short Code;

    @Override
    public final Object clone() {
        NestedRecord newObj = new NestedRecord();
        newObj.nested.value = this.nested.value;
        newObj.nested.code = this.nested.code;
        newObj.Code = (short) (this.Code & 65535);
        return newObj;
    }

    @Override // app.crypto.support.Copyable
    public final void fpcDeepCopy(Copyable copy) {
        NestedRecord nr = (NestedRecord) copy;
        nr.nested.value = this.nested.value;
        nr.nested.code = this.nested.code;
        nr.Code = (short) (this.Code & 65535);
    }

    public NestedRecord() {
    }
}
