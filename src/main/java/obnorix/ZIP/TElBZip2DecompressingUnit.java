/*
 * Decompresses bzip2 data as one pipeline unit. initializeProcessing starts a decompression
 * context with FVerbosity and FSmall, processBlock feeds compressed blocks into it, and
 * finalizeProcessing ends the stream. Decompressed bytes return through decomprOutput to
 * doOutputData and go on to the next unit, stream or event. Changes to FSmall or FVerbosity take
 * effect only at the next initializeProcessing.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

public class TElBZip2DecompressingUnit extends TElArcProcessingUnit
{

    protected TBzip2Context FBZip2Ctx;
    protected int FVerbosity;
    protected boolean FSmall;

    /**
     * Its name and parameter types must match those given when the output functions are built
     * below.
     */
    public final boolean decomprOutput(byte[] buf, int bufOffset, int len, DestructibleObject data)
    {
        boolean Result = false;
        
        doOutputData( buf, bufOffset, len);
        Result = true;
        return Result;
    }

    public boolean getSmall()
    {
        return FSmall;
    }

    public void setSmall( boolean value)
    {
        FSmall = value;
    }

    public int getVerbosity()
    {
        return FVerbosity;
    }

    public void setVerbosity( int value)
    {
        FVerbosity = value;
    }

    public TElBZip2DecompressingUnit()
    {
        super();
        FBZip2Ctx = new TBzip2Context();
        FVerbosity = 0;
        FSmall = false;
    }

    public void finalizeProcessing()
    {
        try
        {
            TSBBzip2OutputFunc output;

            output = new TSBBzip2OutputFunc(this, "decomprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE, DestructibleObject.class});
            SBBzip2.finalizeDecompression( FBZip2Ctx, output, null);
            // Runs only after finalizeDecompression returns, so if ending the stream fails, the
            // in-progress flag stays set.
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
        SBBzip2.initializeDecompression( FBZip2Ctx, FVerbosity, FSmall);
    }

    public void processBlock( byte[] buf, int bufOffset, int[] size)
    {
        try
        {
            int tempLen;
            TSBBzip2OutputFunc output;

            tempLen = size[0];
            // Empty input is skipped, and size[0] is left as given.
            if (tempLen > 0)
            {
                output = new TSBBzip2OutputFunc(this, "decomprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE, DestructibleObject.class});
                SBBzip2.decompress( FBZip2Ctx, buf, bufOffset, tempLen, output, null);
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
