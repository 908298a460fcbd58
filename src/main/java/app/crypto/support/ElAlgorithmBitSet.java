package app.crypto.support;

/**
 * A set of small ordinals under another name.
 */
public class ElAlgorithmBitSet extends AlgorithmBitSet {
    public ElAlgorithmBitSet() {
    }

    public ElAlgorithmBitSet(int bits) {
        super(bits);
    }
}
