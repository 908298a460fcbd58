/*
 * Presents a fixed-size window of a shared base stream as a stream of its own. The window begins
 * at FStartPos + FBaseSize in the base stream and is FSize bytes long. FCurrOffset is the position
 * inside the window. Every read and write seeks the base stream to the absolute position and then
 * does the transfer, holding the owner's FCS lock so that parts sharing one base stream don't move
 * each other's position.
 */
package obnorix.FTPSClient;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElMultipartStreamPart extends TElStream 
{
    /**
     * The owner supplies the FCS lock shared by all parts of one base stream.
     */
    protected TElMultipartStreamAccess FOwner;
    protected TElStream FBaseStream;
    protected long FStartPos;
    protected long FBaseSize;
    protected long FSize;

    protected long FCurrOffset;

    static { fpc_init_typed_consts_helper(); }
    public static void fpc_init_typed_consts_helper() { }

    public TElMultipartStreamPart()
    {
        super();
    }

    @Override
    public void Destroy()
    {
        FOwner = null;
        FBaseStream = null;

        super.Destroy();
    }

    @Override
    public long getLength()
    {
        return FSize;
    }

    @Override
    public void setLength(long value)
    {
        // The part's length is fixed; the value is ignored.
    }

    @Override
    public long getPosition()
    {
        return FCurrOffset;
    }

    @Override
    public void setPosition(long value)
    {
        // Clamps the position into [0, FSize]; with FSize 20, a value of 30 becomes 20 and -5
        // becomes 0.
        FCurrOffset = (long) (SBUtils.max((long) SBUtils.min(value, FSize), 0));
    }

    public TElMultipartStreamPart(TElMultipartStreamAccess AOwner, TElStream ABaseStream, 
        long ABaseSize, long AStartPos, long ASize)
    {
        super();
        FOwner = AOwner;
        FBaseStream = ABaseStream;
        FStartPos = AStartPos;
        FBaseSize = ABaseSize;
        FSize = ASize;
        FCurrOffset = 0;
    }

    @Override
    public long seek(long Offset, TSBSeekOrigin Origin)
    {
        long result = 0;
        // Ordinals 0, 1 and 2 select the origin; any other ordinal leaves FCurrOffset unchanged
        // and returns it.
        switch (Origin.fpcOrdinal()) {
            // from the beginning
            case 0: FCurrOffset = (long) (SBUtils.max(0, (long) SBUtils.min(Offset, FSize)));
                break;
            // from the current position
            case 1: FCurrOffset = (long) (SBUtils.max(0, (long) SBUtils
                .min(FCurrOffset + Offset, FSize)));
                break;
            // from the end
            case 2: FCurrOffset = (long) (SBUtils.max(0, (long) SBUtils.min(FSize + Offset, FSize)));
                break;
        }
        result = FCurrOffset;
        return result;
    }

    @Override
    public int read(byte[] Buffer, int Offset, int Count)
    {
        int result = 0;
        // The seek and the read must happen under one lock, or another part could reposition the
        // base stream between them.
        FOwner.FCS.waitToWrite();
        try {
            // With FStartPos 100, FBaseSize 10 and FCurrOffset 5, this seeks to 115; a Count of 50
            // with FSize 20 is cut to 15.
            FBaseStream.seek(FStartPos + FCurrOffset + FBaseSize, TSBSeekOrigin.soFromBeginning);
            result = FBaseStream.read
                (Buffer, Offset, (int) SBUtils.min(Count, FSize - FCurrOffset));
            FCurrOffset += result;
            return result;
        }
        finally { FOwner.FCS.done(); }
    }

    @Override
    public void write(byte[] Buffer, int Offset, int Count)
    {
        FOwner.FCS.waitToWrite();
        try {
            FBaseStream.seek(FStartPos + FCurrOffset + FBaseSize, TSBSeekOrigin.soFromBeginning);
            // Bytes past the window's end are dropped, and FCurrOffset advances by the clamped
            // count.
            long globalCount = SBUtils.min(Count, FSize - FCurrOffset);
            FBaseStream.write(Buffer, Offset, (int) globalCount);

            FCurrOffset += globalCount;
        }
        finally { FOwner.FCS.done(); }
    }
}
