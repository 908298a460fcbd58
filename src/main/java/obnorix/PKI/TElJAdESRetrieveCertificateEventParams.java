/*
 * Carries a TElX509Certificate reference and a ReleaseObj flag as public fields, and adds no
 * behaviour of its own.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElX509Certificate;

public class TElJAdESRetrieveCertificateEventParams extends DestructibleObject
{
    public TElX509Certificate Certificate;
    public boolean ReleaseObj;
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
