package app.crypto.support;

/**
 * A set of small ordinals under another name.
 */
public class SetBits extends AlgorithmBitSet {
    public SetBits() {
    }

    public SetBits(int bits) {
        super(bits);
    }
}
