package app.crypto.support;

public final class LabelRecord extends Copyable {
    public String label;
    public short code;

    @Override // app.crypto.support.Copyable
    public final void fpcDeepCopy(Copyable dst) {
        LabelRecord lsr = (LabelRecord) dst;
        lsr.code = (short) (this.code & 65535);
        lsr.label = this.label;
    }

    public LabelRecord() {
    }
}
