package app.crypto.support;

/**
 * A record base under another name; subclasses override fpcDeepCopy(CopyableRecord).
 */
public class CopyableRecord extends Copyable {
    @Override
    public void fpcDeepCopy(Copyable dst) {
        fpcDeepCopy((CopyableRecord) dst);
    }

    public void fpcDeepCopy(CopyableRecord dst) {
        super.fpcDeepCopy(dst);
    }
}
