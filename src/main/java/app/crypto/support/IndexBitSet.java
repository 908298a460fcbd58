package app.crypto.support;

/**
 * A set of small ordinals under another name.
 */
public class IndexBitSet extends AlgorithmBitSet {
    public IndexBitSet() {
    }

    public IndexBitSet(int bits) {
        super(bits);
    }
}
