package app.crypto.support;

/**
 * A record base under another name; subclasses override fpcDeepCopy(DeepCopyable).
 */
public class DeepCopyable extends Copyable {
    @Override
    public void fpcDeepCopy(Copyable dst) {
        fpcDeepCopy((DeepCopyable) dst);
    }

    public void fpcDeepCopy(DeepCopyable dst) {
        super.fpcDeepCopy(dst);
    }
}
