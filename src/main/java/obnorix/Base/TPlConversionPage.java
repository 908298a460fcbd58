/*
 * Record describing one page of a conversion table: a char array, a high-byte array, a prefix bit
 * set and four byte-sized indexes.
 */
package obnorix.Base;

import java.util.BitSet;

import app.crypto.support.FpcRecord;

public final class TPlConversionPage extends FpcRecord {
    public short[] Chars;
    public byte[] HiBytes;
    public BitSet Prefixes;
    public byte CharsLoIndex;
    public byte CharsHiIndex;
    public byte PriorPageIndex;
    public byte PriorPageChar;

    /**
     * Prefixes is left null here; only the two arrays start out empty.
     */
    public final void fpcInitializeRec() {
        Chars = new short[0];
        HiBytes = new byte[0];
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    /**
     * Despite the parameter name, this object's fields are written into the argument, and the
     * arrays and bit set end up shared, not duplicated. Masking with 255 and casting back to byte
     * leaves each value unchanged.
     */
    @Override
    public final void fpcDeepCopy(FpcRecord src) {
        TPlConversionPage pSrc = (TPlConversionPage) src;
        pSrc.Chars = Chars;
        pSrc.HiBytes = HiBytes;
        pSrc.Prefixes = Prefixes;
        pSrc.CharsLoIndex = (byte) (CharsLoIndex & 255);
        pSrc.CharsHiIndex = (byte) (CharsHiIndex & 255);
        pSrc.PriorPageIndex = (byte) (PriorPageIndex & 255);
        pSrc.PriorPageChar = (byte) (PriorPageChar & 255);
    }

    static {
        TPlConversionPage.fpc_init_typed_consts_helper();
    }
}
