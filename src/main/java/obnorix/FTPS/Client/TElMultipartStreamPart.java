/*
 * A stream over one slice of the region a TElMultipartStreamAccess added to its base stream; it
 * keeps a private offset held within 0..FSize and moves the shared base stream to the slice before
 * each transfer. Reads and writes take the owner's FCS lock around that base-stream access.
 */
package obnorix.FTPS.Client;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElMultipartStreamPart extends TElStream
{
    protected TElMultipartStreamAccess FOwner;
    protected TElStream FBaseStream;
    protected long FStartPos;
    protected long FBaseSize;
    protected long FSize;
    protected long FCurrOffset;

    public TElMultipartStreamPart(TElMultipartStreamAccess aOwner, TElStream aBaseStream, long aBaseSize, long aStartPos, long aSize)
    {
        FOwner = aOwner;
        FBaseStream = aBaseStream;
        FStartPos = aStartPos;
        FBaseSize = aBaseSize;
        FSize = aSize;
        FCurrOffset = 0;
    }

    @Override
    public void Destroy()
    {
        FOwner = null;
        FBaseStream = null;
        super.Destroy();
    }

    @Override
    public long seek(long offset, TSBSeekOrigin origin)
    {
        // 0 = from beginning, 1 = from current position, 2 = from end
        switch(origin.fpcOrdinal())
        {
            case 0:
                // Every origin clamps the result into 0..FSize; e.g. with FSize 100, offset 150
                // gives 100 and -5 gives 0, and from the end -10 gives 90.
                FCurrOffset = SBUtils.max(SBUtils.min(offset, FSize), 0);
                break;

            case 1:
                FCurrOffset = SBUtils.max(SBUtils.min(offset + FCurrOffset, FSize), 0);
                break;

            case 2:
                FCurrOffset = SBUtils.max(SBUtils.min(offset + FSize, FSize), 0);
                break;

        }

        return FCurrOffset;
    }

    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        int result = 0;
        // The base stream has one position shared by all parts, so the lock keeps another part
        // from moving it between this seek and the read.
        FOwner.FCS.waitToWrite();
        try
        {
            // Parts are laid out after the original content of the base stream
            FBaseStream.seek(FStartPos + FCurrOffset + FBaseSize, TSBSeekOrigin.soFromBeginning);
            // Count is cut to what is left in the slice, so at the end the read asks for 0 bytes;
            // e.g. FSize 100, offset 90, count 50 reads at most 10.
            result = (int)SBUtils.min(count, FSize - FCurrOffset);
            result = FBaseStream.read(buffer, offset, result);
            FCurrOffset += result;
        }
        finally
        {
            FOwner.FCS.done();
        }

        return result;
    }

    @Override
    public long getLength()
    {
        return FSize;
    }

    /**
     * The slice size is fixed at construction, so resizing is ignored.
     */
    @Override
    public void setLength(long value)
    {

    }

    @Override
    public void write(byte[] buffer, int offset, int count)
    {
        long numBytes = 0;
        FOwner.FCS.waitToWrite();
        try
        {
            FBaseStream.seek(FStartPos + FCurrOffset + FBaseSize, TSBSeekOrigin.soFromBeginning);
            // Bytes past the slice end are dropped without error, and the offset advances by this
            // clamped count.
            numBytes = SBUtils.min(count, FSize - FCurrOffset);
            FBaseStream.write(buffer, offset, (int)numBytes);
            FCurrOffset += numBytes;
        }
        finally
        {
            FOwner.FCS.done();
        }
    }

    @Override
    public long getPosition()
    {
        return FCurrOffset;
    }

    @Override
    public void setPosition(long value)
    {

        FCurrOffset = SBUtils.max(SBUtils.min(value, FSize), 0);
    }


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElMultipartStreamPart()
    {
    }

}
