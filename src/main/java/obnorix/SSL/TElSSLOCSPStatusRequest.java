/*
 * Holds the data of an OCSP status request: a list of responder ID byte arrays and an optional
 * extensions blob. Both setters store copies of the arrays they receive, while getExtensions
 * returns the stored array itself. FExtensions stays null until it is set, and Destroy releases it
 * and then frees the responder list.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

/**
 * An OCSP status request component.
 *
 *
 */
public class TElSSLOCSPStatusRequest extends DestructibleObject 
{


    /**
     * Owned list of responder IDs, sized through setResponderIDCount and filled slot by slot
     * through setResponderID.
     */
    TElByteArrayList FResponderIDs;
    
    /**
     * Contains extensions, if any.
     *
     */
    byte[] FExtensions;
    public final int getResponderIDCount() {
        return FResponderIDs.getCount();
    }
    
    /**
     * Shrinks by deleting from the end, or grows by appending empty arrays, until the count equals
     * Value. For example, going from 3 to 1 removes the last two IDs, and going from 1 to 3 adds
     * two empty ones.
     */
    public final void setResponderIDCount(int Value) {
        if (FResponderIDs.getCount() > Value) {
            while (FResponderIDs.getCount() > Value) {
                FResponderIDs.delete(FResponderIDs.getCount() - 1);
            }
        }
        else {
            if (FResponderIDs.getCount() < Value) {
                while (FResponderIDs.getCount() < Value) {
                    FResponderIDs.add(SBUtils.emptyArray());
                }
            }
        }
    }
    
    public final byte[] getResponderID(int Index) {
        return FResponderIDs.getItem(Index);
    }
    
    /**
     * Stores a copy, so later changes to value do not change the request.
     */
    public final void setResponderID(int Index, byte[] value) {
        FResponderIDs.setItem(Index, SBBufferUtils.cloneArray(value));
    }
    
    public byte[] getExtensions() {
        return FExtensions;
    }
    
    public final void setExtensions(byte[] value) {
        FExtensions = SBBufferUtils.cloneArray(value);
    }
    
    public TElSSLOCSPStatusRequest() {
        FResponderIDs = new TElByteArrayList();
    }
    
    @Override
    public void Destroy() {
        {
            byte[][] tmp0 = new byte[1][];
            ArrayHelper.initializeArray(tmp0, 0);
            {
                tmp0[0] = FExtensions;
            }
            SBUtils.releaseArray(tmp0);
            FExtensions = tmp0[0];
        }
        {
            Object[] tmp1 = new Object[1];
            tmp1[0] = FResponderIDs;
            SBUtils.freeAndNil(tmp1);
            FResponderIDs = (TElByteArrayList)tmp1[0];
        }
        super.Destroy();
    }

}
