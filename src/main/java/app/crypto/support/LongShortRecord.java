package app.crypto.support;

public final class LongShortRecord extends Copyable {
    public long value;
    public short code;

    @Override // app.crypto.support.Copyable
    public final void fpcDeepCopy(Copyable dst) {
        LongShortRecord lsr = (LongShortRecord) dst;
        lsr.value = this.value;
        lsr.code = (short) (this.code & 65535);
    }

    public LongShortRecord() {
    }
}
