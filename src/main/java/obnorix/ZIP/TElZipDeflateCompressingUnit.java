package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TZlibContext;

class TElZipDeflateCompressingUnit extends TElZipProcessingUnit
{

    protected TZlibContext FZLibCtx = new TZlibContext();
    protected int FCompressionLevel;
    protected boolean FDeflate64;
    /**
    Performs finalization events.
    */
    public void finalizeProcessing()
    {
        {
            // localLength carries the buffer capacity in and receives the count of bytes actually
            // produced; only that many are passed on.
            int[] localLength = {65536};
            byte[] output = new byte[0];
            output = (byte[])ArrayHelper.resize(output, new byte[65536], false, true);
            byte[][] local = new byte[1][];
            ArrayHelper.reset(local, 0);
            local[0] = output;
            SBZlib.finalizeCompressionEx(FZLibCtx, local, localLength);
            output = local[0];
            doOutputData(output, (int)0, localLength[0]);
            byte[][] local1 = new byte[1][];
            ArrayHelper.reset(local1, 0);
            local1[0] = output;
            SBUtils.releaseArray(local1);
        }
        // The trailing compressed data is emitted before the base class finalizes.
        super.finalizeProcessing();
    }

    /**
    Represents compression level.

    Use this field to specify the compression level desired.

    Default value: 6
    */
    public int getCompressionLevel()
    {
        return FCompressionLevel;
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
        if (!FDeflate64)
        {
            // The last argument is the window size in bits: 15 gives the 32 KiB Deflate window, 16
            // the 64 KiB window Deflate64 uses. Level and mode are read only here, so later
            // changes take effect at the next initialization.
            SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 15);
        }
        else
        {
            SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 16);
        }
    }

    /**
    Performs block processing events.
    */
    public void processBlock(byte[] buffer, int offset, int[] length)
    {
        byte[] output = new byte[0];
        // An empty block produces no output and leaves the checksum unchanged.
        if (length[0] > 0)
        {
            updateCRC32(buffer, offset, length[0]);
            // Leaves headroom over the input size; a 1000-byte block gets a 34280-byte buffer.
            // outputSize goes in as the capacity and comes back as the count of bytes produced.
            int outputCapacity = (int)(length[0]) + 33280;
            output = (byte[])ArrayHelper.resize(output, new byte[outputCapacity], false, true);
            int[] outputSize = {outputCapacity};
            // A positive offset makes a copy so the compressor reads from index 0; the copy is
            // released once used.
            if (offset <= 0)
            {
                byte[][] local = new byte[1][];
                ArrayHelper.reset(local, 0);
                local[0] = output;
                SBZlib.compressEx(FZLibCtx, buffer, length[0], local, outputSize, false);
                output = local[0];
            }
            else
            {
                byte[] sourceBuffer = SBStrUtils.copy(buffer, offset, length[0]);
                byte[][] local1 = new byte[1][];
                ArrayHelper.reset(local1, 0);
                local1[0] = output;
                SBZlib.compressEx(FZLibCtx, sourceBuffer, length[0], local1, outputSize, false);
                output = local1[0];
                byte[][] local2 = new byte[1][];
                ArrayHelper.reset(local2, 0);
                local2[0] = sourceBuffer;
                SBUtils.releaseArray(local2);
            }
            doOutputData(output, (int)0, outputSize[0]);
            byte[][] local3 = new byte[1][];
            ArrayHelper.reset(local3, 0);
            local3[0] = output;
            SBUtils.releaseArray(local3);
        }
    }

    /**
    Represents compression level.

    Use this field to specify the compression level desired.

    Default value: 6
    */
    public void setCompressionLevel(int value)
    {
        FCompressionLevel = value;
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

    public TElZipDeflateCompressingUnit()
    {
        super();

        FCompressionLevel = 6;
        FDeflate64 = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
