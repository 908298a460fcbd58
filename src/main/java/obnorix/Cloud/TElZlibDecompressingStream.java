/*
 * Decompresses a stream with SBZlib, using one zlib context per instance. For each chunk,
 * decompressNextChunk() clears a shared buffer and lets SBZlib call decomprFunc() for every
 * decompressed block, so the blocks pile up in that buffer. It then returns a copy of the buffer.
 * initializeDecompression() must prepare the context first, and finalizeDecompression() closes it
 * and returns no extra bytes.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElZlibDecompressingStream extends TElCustomDecompressingStream {

    // appends each decompressed block to FDecompressionBuffer
    public final boolean decomprFunc(byte[] Data, int Size, DestructibleObject Sender)
    {
        boolean result;
        {
            int[] oldLength = new int[1];

            // Grows the buffer by Size and copies the block to the end. For example, 100 bytes
            // already held plus a 50-byte block gives 150 bytes, with the new data starting at
            // offset 100.
            oldLength[0] = FDecompressionBuffer != null ? FDecompressionBuffer.length : 0;
            FDecompressionBuffer = (byte[])ArrayHelper.setLength(FDecompressionBuffer, new byte[oldLength[0] + Size], false, true);
            SBBufferUtils.sbMove(Data, 0, FDecompressionBuffer, oldLength[0], Size);
        }
        result = true;
        return result;
    }

    public TElZlibDecompressingStream()
    {
        super();

        FZlibCtx = new TZlibContext();
    }

    public TElZlibDecompressingStream(TElStream AOutputStream, boolean AOwnsOutputStream)
    {
        super(AOutputStream, AOwnsOutputStream);
        FZlibCtx = new TZlibContext();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    TZlibContext FZlibCtx;
    byte[] FDecompressionBuffer;

    @Override
    public byte[] decompressNextChunk(byte[] Data, int Offset, int Size)
    {
        byte[] result = new byte[0];


        // Clearing the buffer here means the result holds only this chunk's output.
        FDecompressionBuffer = new byte[0];
        Class[] parameterTypes = {byte[].class, int.class, DestructibleObject.class};
        // The callback is found by the name "decomprFunc" and these parameter types, so renaming
        // that method or changing its signature breaks this call.
        SBZlib.decompressEx(FZlibCtx, Data, Offset, Size, new TSBZLibOutputFunc(this, "decomprFunc", parameterTypes), null);
        // Returns a copy, so the result does not share an array with the field.
        result = SBBufferUtils.cloneArray(FDecompressionBuffer);

        return result;

    }

    @Override
    public void initializeDecompression()
    {
        SBZlib.initializeDecompression(FZlibCtx);
    }

    @Override
    public byte[] finalizeDecompression()
    {
        byte[] result = null;

        // Closes the context and always reports no trailing output.
        SBZlib.finalizeDecompressionEx(FZlibCtx);
        result = SBUtils.emptyArray();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
