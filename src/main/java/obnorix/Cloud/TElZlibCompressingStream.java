/*
 * Compresses a stream with SBZlib, using one zlib context per instance. initializeCompression()
 * must set up that context with the stored level before chunks are compressed. Each call to
 * compressNextChunk() then returns the compressed bytes for one chunk, and finalizeCompression()
 * returns whatever output the context still holds.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TZlibContext;

public class TElZlibCompressingStream extends TElCustomCompressingStream {
    /**
     * The level is not set here, so it stays at the int default 0.
     */
    public TElZlibCompressingStream()
    {

        FZlibCtx = new TZlibContext();
    }

    /**
     * ALevel is stored and only used later, when initializeCompression runs.
     */
    public TElZlibCompressingStream(int ALevel, TElStream AOutputStream, long ABufSize, boolean AOwnsOutputStream)
    {
        super(AOutputStream, ABufSize, AOwnsOutputStream);
        FZlibCtx = new TZlibContext();
        FCompressionLevel = ALevel;
    }

    public TElZlibCompressingStream(TElStream AOutputStream, long ABufSize, boolean AOwnsOutputStream)
    {
        super(AOutputStream, ABufSize, AOwnsOutputStream);
        FZlibCtx = new TZlibContext();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    TZlibContext FZlibCtx;
    int FCompressionLevel;

    @Override
    public byte[] compressNextChunk(byte[] Data, int Offset, int Size)
    {
        byte[] result;

        byte[] comprBuffer;
        byte[][] bufferRef;
        int[] l = new int[1];

        // buffer for the compressed data
        l[0] = Size + 255;
        comprBuffer = new byte[l[0]];

        bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);

        bufferRef[0] = comprBuffer;
        SBZlib.compress(FZlibCtx, Data, Size, bufferRef, l);
        comprBuffer = bufferRef[0];
        // Cuts the buffer down to the length that compress reported.
        result = (byte[])ArrayHelper.setLength(comprBuffer, new byte[l[0]], false, true);
        return result;
    }

    @Override
    public void initializeCompression()
    {
        // Starts the context with the level stored at construction.
        SBZlib.initializeCompression(FZlibCtx, FCompressionLevel);
    }

    @Override
    public byte[] finalizeCompression()
    {

        byte[] result;

        byte[] buf;
        int[] sz = new int[1];

        // Gives the final flush a 65536-byte buffer. sz[0] passes the capacity in and receives the
        // length that was written.
        sz[0] = 65536;
        buf = (byte[])ArrayHelper.setLength(new byte[0], new byte[sz[0]], false, true);
        byte[][] bufferRef = new byte[1][];

        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buf;
        SBZlib.finalizeCompressionEx(FZlibCtx, bufferRef, sz);
        buf = bufferRef[0];

        // Trims the flushed output to the length that finalizeCompressionEx reported.
        result = (byte[])ArrayHelper.setLength(buf, new byte[sz[0]], false, true);

        return result;

    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
