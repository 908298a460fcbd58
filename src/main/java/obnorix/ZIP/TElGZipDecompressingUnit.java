/*
 * Inflates a stream of compressed blocks through a zlib context and keeps a running CRC-32 of the
 * inflated bytes. initializeProcessing seeds the CRC and opens the context. processBlock feeds
 * input, and zlib hands each output chunk to decomprOutput, which folds it into the CRC before
 * passing the same bytes on. finalizeProcessing closes the context and then completes the CRC, so
 * getCRC32 holds the finished checksum only after that call.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBCRC;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElGZipDecompressingUnit extends TElArcProcessingUnit {
    static {
        fpc_init_typed_consts_helper();
    }

    protected int FCRC32;
    protected TZlibContext FZLibCtx = new TZlibContext();
    /**
     * Read only in initializeProcessing, so it must be set before that call to choose the
     * Deflate64 decoder over plain deflate.
     */
    protected boolean FDeflate64 = false;

    /**
     * Invoked by name through reflection, so the name and the (byte[], int, DestructibleObject)
     * signature must match the lookup built in processBlock; renaming it breaks every
     * decompression.
     */
    public final boolean decomprOutput(byte[] block, int blockSize, DestructibleObject userData) {
        updateCRC32(block, 0, blockSize);
        doOutputData(block, 0, blockSize);
        return true;
    }

    public void finalizeCRC32() {
        // Final XOR of the standard CRC-32; until this runs FCRC32 holds only the intermediate
        // register value.
        FCRC32 = (int) (FCRC32 ^ 0xffffffff);
    }

    @Override
    public void finalizeProcessing() {
        SBZlib.finalizeDecompressionEx(FZLibCtx);
        finalizeCRC32();
        super.finalizeProcessing();
    }

    public int getCRC32() {
        return FCRC32;
    }

    public void initializeCRC32() {
        // Standard all-ones CRC-32 seed; it is reset on each initializeProcessing so one unit can
        // process several streams.
        FCRC32 = (int) 0xFFFFFFFF;
    }

    @Override
    public void initializeProcessing() {
        initializeCRC32();
        super.initializeProcessing();
        if (!FDeflate64)
            SBZlib.initializeDecompressionEx(FZLibCtx, false);
        else
            SBZlib.initializeDecompressionEx64(FZLibCtx, false);
    }

    @Override
    public void processBlock(byte[] block, int offset, int[] blkSize) {
        try {
            // blkSize is a one-element array, and a zero or negative size returns without touching
            // the context.
            if (blkSize[0] <= 0)
                return;

            // decompressEx takes no offset, so a nonzero offset is copied out first, e.g. offset
            // 10 with size 100 takes bytes 10 to 109, and the copy is released afterwards.
            if (offset > 0) {
                byte[] blk = SBStrUtils.copy(block, offset, blkSize[0]);
                SBZlib.decompressEx(FZLibCtx, blk, blkSize[0], new TSBZLibOutputFunc(this, "decomprOutput", new Class[]
                {
                    Class.forName("[B"), int.class, DestructibleObject.class
                }), null);

                byte[][] tmp = new byte[1][];
                ArrayHelper.initArray(tmp, 0);
                tmp[0] = blk;
                SBUtils.releaseArray(tmp);
            }
            else
                SBZlib.decompressEx(FZLibCtx, block, blkSize[0], new TSBZLibOutputFunc(this, "decomprOutput", new Class[]
                {
                    Class.forName("[B"), int.class, DestructibleObject.class
                }), null);
        } catch (Throwable e) {
            // Passes checked exceptions, such as one from Class.forName, through unchanged without
            // declaring them.
            throw rethrow(e);
        }
    }

    public void updateCRC32(byte[] block, int offset, int blkSize) {
        FCRC32 = SBCRC.crc32(block, offset, blkSize, FCRC32);
    }

// initialization and finalization part
    public static void fpc_init_typed_consts_helper() {
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
