/*
 * Holds one generated key pair for a key exchange group: the group number, the private value and
 * the public value. A group of -1 marks an empty record. reset sets it, the constructor calls
 * reset, and isUndefined tests for it. TElSSLKeyShareProvider creates these records, keeps them in
 * its pool and hands them out to callers.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLKeyShareInfo extends TSBBaseObject 
{


    
    protected int FKexAlgorithm;
    protected byte[] FPrivateValue;
    protected byte[] FPublicValue;
    
    public int getKexAlgorithm() {
        return FKexAlgorithm;
    }
    
    public byte[] getPrivateValue() {
        return FPrivateValue;
    }
    
    public byte[] getPublicValue() {
        return FPublicValue;
    }
    
    public void setKexAlgorithm(int value) {
        FKexAlgorithm = value;
    }
    
    /**
     * Both array setters keep the caller's array itself without copying it, unlike assign.
     */
    public void setPrivateValue(byte[] value) {
        FPrivateValue = value;
    }
    
    public void setPublicValue(byte[] value) {
        FPublicValue = value;
    }
    
    public TElSSLKeyShareInfo() {
        reset();
    }
    
    /**
     * Each buffer is released through SBUtils, and the returned reference is stored back in its
     * field.
     */
    @Override
    public void Destroy() {
        {
            byte[][] tmp0 = new byte[1][];
            ArrayHelper.initializeArray(tmp0, 0);
            {
                tmp0[0] = FPrivateValue;
            }
            SBUtils.releaseArray(tmp0);
            FPrivateValue = tmp0[0];
        }
        {
            byte[][] tmp1 = new byte[1][];
            ArrayHelper.initializeArray(tmp1, 0);
            {
                tmp1[0] = FPublicValue;
            }
            SBUtils.releaseArray(tmp1);
            FPublicValue = tmp1[0];
        }
        super.Destroy();
    }
    
    public final void reset() {
        FKexAlgorithm = -1;
        FPrivateValue = SBUtils.emptyArray();
        FPublicValue = SBUtils.emptyArray();
    }
    
    /**
     * Deep-copies both byte arrays so this object and obj never share a buffer; obj must be
     * non-null.
     */
    public final void assign(TElSSLKeyShareInfo obj) {
        FKexAlgorithm = obj.FKexAlgorithm;
        FPrivateValue = SBBufferUtils.cloneArray(obj.FPrivateValue);
        FPublicValue = SBBufferUtils.cloneArray(obj.FPublicValue);
    }
    
    public final boolean isUndefined() {
        return (FKexAlgorithm == -1);
    }

}
