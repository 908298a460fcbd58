/*
 * Decompresses a Deflate or Deflate64 stream block by block through the zlib context held in
 * FZLibCtx. initializeProcessing must run first to set up the context in the chosen mode.
 * processBlock feeds compressed input, and each decompressed chunk comes back through
 * decomprOutput, which adds it to the CRC-32 and passes it on with doOutputData.
 * finalizeProcessing then closes the context before the base class finishes.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

class TElZipDeflateDecompressingUnit extends TElZipProcessingUnit
{

    protected TZlibContext FZLibCtx = new TZlibContext();
    protected boolean FDeflate64;
    /**
     * Output callback for decompressEx, found by name and parameter types in processBlock, so
     * renaming it or changing its signature breaks decompression at run time.
     */
    public final boolean decomprOutput(byte[] buffer, int amount, DestructibleObject context)
    {
        // The CRC is computed over decompressed bytes, so it covers the original data rather than
        // the compressed stream.
        updateCRC32(buffer, 0, amount);
        doOutputData(buffer, (int)0, amount);
        return true;
    }

    /**
    Performs finalization events.
    */
    public void finalizeProcessing()
    {
        SBZlib.finalizeDecompressionEx(FZLibCtx);
        super.finalizeProcessing();
    }

    /**
    Enables or disables Deflate64 compression.

    Use this property to enable or disable Deflate64 compression. 

    Default value of this property is False.
    */
    public boolean getDeflate64()
    {
        return FDeflate64;
    }

    public void initializeProcessing()
    {
        super.initializeProcessing();
        // The mode chosen here must match the stream, because Deflate64 uses a different
        // initializer; changing FDeflate64 after this call has no effect until the next
        // initialization.
        if (!FDeflate64)
        {
            SBZlib.initializeDecompressionEx(FZLibCtx, false);
        }
        else
        {
            SBZlib.initializeDecompressionEx64(FZLibCtx, false);
        }
    }

    /**
    Performs block processing events.
    */
    public void processBlock(byte[] buffer, int offset, int[] length)
    {
        try
        {
            if (length[0] > 0)
            {
                // A zero (or negative) offset passes the caller's buffer straight through, since
                // decompressEx reads from index 0.
                if (offset <= 0)
                {
                    // The callback is bound by reflection; Class.forName("[B") resolves byte[] and
                    // can throw a checked exception, which the catch below passes on.
                    SBZlib.decompressEx(FZLibCtx, buffer, length[0], new TSBZLibOutputFunc(this, "decomprOutput", new Class[]{Class.forName("[B"), Integer.TYPE, DestructibleObject.class}), null);
                }
                else
                {
                    // decompressEx takes no offset, so the slice starting at offset is copied
                    // first; for example, offset 4 and length 100 copy bytes 4..103.
                    byte[] sourceBuffer = SBStrUtils.copy(buffer, offset, length[0]);
                    SBZlib.decompressEx(FZLibCtx, sourceBuffer, length[0], new TSBZLibOutputFunc(this, "decomprOutput", new Class[]{Class.forName("[B"), Integer.TYPE, DestructibleObject.class}), null);
                    byte[][] local = new byte[1][];
                    ArrayHelper.reset(local, 0);
                    local[0] = sourceBuffer;
                    SBUtils.releaseArray(local);
                }
            }
        }
        catch (Throwable undeclared)
        {
            // Rethrows the original throwable unchanged and unwrapped, including checked ones such
            // as ClassNotFoundException.
            throw rethrow(undeclared);
        }
    }

    /**
    Enables or disables Deflate64 compression.

    Use this property to enable or disable Deflate64 compression. 

    Default value of this property is False.
    */
    public void setDeflate64(boolean value)
    {
        FDeflate64 = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElZipDeflateDecompressingUnit()
    {
        super();

        FDeflate64 = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
