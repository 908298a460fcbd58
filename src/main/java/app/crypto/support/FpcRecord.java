package app.crypto.support;

/**
 * A record base under another name; subclasses override fpcDeepCopy(FpcRecord).
 */
public class FpcRecord extends Copyable {
    @Override
    public void fpcDeepCopy(Copyable dst) {
        fpcDeepCopy((FpcRecord) dst);
    }

    public void fpcDeepCopy(FpcRecord dst) {
        super.fpcDeepCopy(dst);
    }
}
