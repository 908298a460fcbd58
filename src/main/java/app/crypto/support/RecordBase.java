package app.crypto.support;

/**
 * A record base under another name; subclasses override fpcDeepCopy(RecordBase).
 */
public class RecordBase extends Copyable {
    @Override
    public void fpcDeepCopy(Copyable dst) {
        fpcDeepCopy((RecordBase) dst);
    }

    public void fpcDeepCopy(RecordBase dst) {
        super.fpcDeepCopy(dst);
    }
}
