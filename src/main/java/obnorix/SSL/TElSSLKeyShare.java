/*
 * Stores one named group number with its share bytes and writes them out as a key share extension
 * entry. setShare and assign copy the array they are given, while getShare returns the stored
 * array itself.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLKeyShare extends TSBBaseObject 
{


    
    protected int FNamedGroup;
    protected byte[] FShare;
    
    public int getNamedGroup() {
        return FNamedGroup;
    }
    
    public byte[] getShare() {
        return FShare;
    }
    
    public void setNamedGroup(int value) {
        FNamedGroup = value;
    }
    
    public final void setShare(byte[] value) {
        FShare = SBBufferUtils.cloneArray(value);
    }
    
    public TElSSLKeyShare() {
        FNamedGroup = 0;
        FShare = SBUtils.emptyArray();
    }
    
    @Override
    public void Destroy() {
        {
            byte[][] tmp0 = new byte[1][];
            ArrayHelper.initializeArray(tmp0, 0);
            {
                tmp0[0] = FShare;
            }
            SBUtils.releaseArray(tmp0);
            FShare = tmp0[0];
        }
        super.Destroy();
    }
    
    public final void reset() {
        FShare = SBUtils.emptyArray();
        FNamedGroup = 0;
    }
    
    public final void assign(TElSSLKeyShare obj) {
        FShare = SBBufferUtils.cloneArray(obj.FShare);
        FNamedGroup = obj.FNamedGroup;
    }
    
    /**
     * The layout is the group in 2 big-endian bytes, then the share length in 2 big-endian bytes,
     * then the share. Only the low 16 bits of each number are written. Example: group 0x001D with
     * a 32-byte share gives 00 1D 00 20 followed by the 32 bytes, 36 bytes in all. A null share is
     * written with length 0.
     */
    public final byte[] encodeForExtension() {
        byte[] result;
        int l;
        l = (FShare != null ? FShare.length : 0);
        result = SBBufferUtils.sbConcatArrays((byte)(l >>> 8 & 255), (byte)(l & 255), FShare);
        result = SBBufferUtils.sbConcatArrays((byte)(FNamedGroup >>> 8 & 255), (byte)(FNamedGroup & 255), result);
        return result;
    }

}
