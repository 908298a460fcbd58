/*
 * Compresses a byte stream with bzip2 as one unit of a processing pipeline. initializeProcessing
 * starts a compression context, processBlock feeds each block into it, and finalizeProcessing
 * flushes what the compressor still holds. Every compressed chunk comes back through comprOutput
 * to doOutputData. The calls must come in that order, and FCompressionLevel is read only when the
 * context starts.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

public class TElBZip2CompressingUnit extends TElArcProcessingUnit
{

    protected TBzip2Context FBZip2Ctx;
    protected int FVerbosity;
    protected int FCompressionLevel;
    protected int FWorkFactor;

    /**
     * Callback named by string in the output functions built below. It ignores data and always
     * returns true.
     */
    public final boolean comprOutput( byte[] buf, int bufOffset, int len, DestructibleObject data)
    {
        boolean Result = false;
        
        doOutputData( buf, bufOffset, len);
        Result = true;
        return Result;
    }
        

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public void setCompressionLevel( int value)
    {
        FCompressionLevel = value;
    }

    public int getVerbosity()
    {
        return FVerbosity;
    }

    public void setVerbosity( int value)
    {
        FVerbosity = value;
    }

    public int getWorkFactor()
    {
        return FWorkFactor;
    }

    public void setWorkFactor( int value)
    {
        FWorkFactor = value;
    }

    public TElBZip2CompressingUnit()
    {
        super();
        FBZip2Ctx = new TBzip2Context();
        
        // 9 is the largest bzip2 block-size level.
        FCompressionLevel = 9;
        FWorkFactor = 30;
    }

    public void finalizeProcessing()
    {
        try
        {
            TSBBzip2OutputFunc output;
            // Class.forName("[B") gives the class of byte[]. Its checked exception is why the body
            // sits inside a catch that rethrows.
            output = new TSBBzip2OutputFunc(this, "comprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE, DestructibleObject.class});
            SBBzip2.finalizeCompression( FBZip2Ctx, output, null);
            // Reached only if the final flush succeeds, so after an exception the in-progress flag
            // stays set.
            super.finalizeProcessing();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public void initializeProcessing()
    {
        super.initializeProcessing();
        SBBzip2.initializeCompression( FBZip2Ctx, FCompressionLevel, 0, 30);
    }

    public void processBlock( byte[] buf, int bufOffset, int[] size)
    {
        try
        {
            int tempLen;
            TSBBzip2OutputFunc output;

            tempLen = size[0];
            // Zero or negative lengths are skipped. size[0] is never changed, so a unit feeding
            // this one counts the full input length as written.
            if (tempLen > 0)
            {
                output = new TSBBzip2OutputFunc(this, "comprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE, DestructibleObject.class});
                SBBzip2.compress( FBZip2Ctx, buf, bufOffset, tempLen, output, null);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    // passes checked exceptions on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
