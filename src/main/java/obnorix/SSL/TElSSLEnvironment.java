/*
 * Holds process-wide SSL settings together with the helpers they need: a byte-array memory
 * manager, a key share provider, and two flags. Client-side FFDHE starts off and greedy handshake
 * fragmentation starts on. The static releaseArray sends buffer release through the global
 * environment's manager when there is one. Destroy frees both helpers before the base class
 * teardown.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayManager;
import obnorix.Base.TSBBaseObject;

public class TElSSLEnvironment extends TSBBaseObject 
{


    
    /**
     * arr is a one-element holder, so the released reference can be written back into the caller's
     * slot. The global environment's manager does the release when both it and its manager are
     * non-null; otherwise SBUtils.releaseArray does it.
     */
    public static void releaseArray(Class type, byte[][] arr) {
        TElSSLEnvironment env = SBSSLCommon.G_SSLEnvironment;
        if (env != null && env.FMemoryManager != null) {
            byte[][] tmp10 = new byte[1][];
            ArrayHelper.initializeArray(tmp10, 0);
            {
                tmp10[0] = arr[0];
            }
            env.FMemoryManager.releaseArray(tmp10);
            arr[0] = tmp10[0];
        }
        else {
            byte[][] tmp11 = new byte[1][];
            ArrayHelper.initializeArray(tmp11, 0);
            {
                tmp11[0] = arr[0];
            }
            SBUtils.releaseArray(tmp11);
            arr[0] = tmp11[0];
        }
    }
    
    protected TElByteArrayManager FMemoryManager;
    protected TElSSLKeyShareProvider FKeyShareProvider;
    protected boolean FEnableClientSideFFDHE;
    protected boolean FGreedyHandshakeFragmentation;
    
    public boolean getEnableClientSideFFDHE() {
        return FEnableClientSideFFDHE;
    }
    
    public void setEnableClientSideFFDHE(boolean value) {
        FEnableClientSideFFDHE = value;
    }
    
    public TElSSLEnvironment() {
        FMemoryManager = new TElByteArrayManager();
        FKeyShareProvider = new TElSSLKeyShareProvider();
        FEnableClientSideFFDHE = false;
        FGreedyHandshakeFragmentation = true;
    }
    
    public TElByteArrayManager getMemoryManager() {
        return FMemoryManager;
    }
    
    public TElSSLKeyShareProvider getKeyShareProvider() {
        return FKeyShareProvider;
    }
    
    /**
     * freeAndNil works on a one-element holder whose result is copied back, so after Destroy each
     * field holds whatever freeAndNil left there rather than the freed object.
     */
    @Override
    public void Destroy() {
        {
            Object[] tmp0 = new Object[1];
            tmp0[0] = FMemoryManager;
            SBUtils.freeAndNil(tmp0);
            FMemoryManager = (TElByteArrayManager)tmp0[0];
        }
        {
            Object[] tmp1 = new Object[1];
            tmp1[0] = FKeyShareProvider;
            SBUtils.freeAndNil(tmp1);
            FKeyShareProvider = (TElSSLKeyShareProvider)tmp1[0];
        }
        super.Destroy();
    }
    
    public boolean getGreedyHandshakeFragmentation() {
        return FGreedyHandshakeFragmentation;
    }
    
    public void setGreedyHandshakeFragmentation(boolean value) {
        FGreedyHandshakeFragmentation = value;
    }

}
