package app.crypto.support;

import java.util.BitSet;

/**
 * A Pascal set of small ordinals (algorithm ids, character codes).
 */
public class AlgorithmBitSet extends BitSet {
    public AlgorithmBitSet() {
    }

    public AlgorithmBitSet(int bits) {
        super(bits);
    }
}
