/*
 * Carries a TElOCSPResponse reference and a ReleaseObj flag as public fields, and adds no
 * behaviour of its own.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElOCSPResponse;

public class TElJAdESRetrieveOCSPResponseEventParams extends DestructibleObject
{
    public TElOCSPResponse OCSPResponse;
    public boolean ReleaseObj;
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
