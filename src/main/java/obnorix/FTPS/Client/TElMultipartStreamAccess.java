/*
 * Grows a shared base stream by a requested size and hands out TElMultipartStreamPart windows onto
 * that added region, which begins at the stream's old length. Acquired parts are kept in a list so
 * they can be freed singly or all at once. The FCS lock guards that list and is also taken by each
 * part around its own base-stream access.
 */
package obnorix.FTPS.Client;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElMultipartStreamAccess extends TSBBaseObject
{
    protected TElStream FBaseStream;
    protected long FSize;
    protected long FOrigSize;
    protected ArrayList FAcquiredParts;
    protected TElSharedResource FCS;

    public TElMultipartStreamAccess(TElStream stream, long size)
    {
        FAcquiredParts = new ArrayList();
        FCS = new TElSharedResource();
        FBaseStream = stream;
        FSize = size;
        // Reading the length before growing the stream fixes where the added region begins; e.g. a
        // 1000-byte stream with size 500 becomes 1500 bytes and parts count from 1000.
        FOrigSize = FBaseStream.getLength();
        FBaseStream.setLength(FOrigSize + FSize);
    }

    @Override
    public void Destroy()
    {
        // Parts are freed first, while the list and lock still exist, since releaseAllParts needs
        // both.
        releaseAllParts();
        Object[] taintedVariables = {FAcquiredParts};
        SBUtils.freeAndNil(taintedVariables);
        FAcquiredParts = (ArrayList)taintedVariables[0];
        Object[] taintedVariables1 = {FCS};
        SBUtils.freeAndNil(taintedVariables1);
        FCS = (TElSharedResource)taintedVariables1[0];
        FBaseStream = null;
        super.Destroy();
    }

    public final TElStream acquirePart(long aStartPos, long aSize)
    {
        TElStream result = null;
        FCS.waitToWrite();
        try
        {
            // aStartPos is relative to the added region, not to the base stream; the part adds
            // FOrigSize itself.
            result = new TElMultipartStreamPart(this, FBaseStream, FOrigSize, aStartPos, aSize);
            FAcquiredParts.add(result);
        }
        finally
        {
            FCS.done();
        }

        return result;
    }

    public final void releaseAllParts()
    {

        FCS.waitToWrite();
        try
        {
            if((FAcquiredParts.getCount() - 1) >= 0)
            {
                for(int i = 0, last = FAcquiredParts.getCount() - 1; i <= last; i++)
                {
                    TElStream part = (TElStream)FAcquiredParts.getItem(i);
                    // The slot is cleared before the part is freed so the list holds no freed
                    // object, and clear() then empties it.
                    FAcquiredParts.setItem(i, null);
                    Object[] taintedVariables = {part};
                    SBUtils.freeAndNil(taintedVariables);
                    part = (TElStream)taintedVariables[0];
                }
            }

            FAcquiredParts.clear();
        }
        finally
        {
            FCS.done();
        }
    }

    public final void releasePart(TElStream aPart)
    {

        FCS.waitToWrite();
        try
        {
            int lcv = FAcquiredParts.indexOf(aPart);
            // A part not in the list, including one already released, is left untouched.
            if(lcv >= 0)
            {
                FAcquiredParts.removeAt(lcv);
                Object[] taintedVariables = {aPart};
                SBUtils.freeAndNil(taintedVariables);
                aPart = (TElStream)taintedVariables[0];
            }

        }
        finally
        {
            FCS.done();
        }
    }


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElMultipartStreamAccess()
    {
    }

}
