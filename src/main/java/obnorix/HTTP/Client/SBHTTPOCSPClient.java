/*
 * Holds one lazily created HTTP OCSP client factory and two upper-case OCSP response media types,
 * and registers the factory with the OCSP client manager on request.
 */
package obnorix.HTTP.Client;

import obnorix.Base.SBOCSPClient;
import obnorix.Base.SBUtils;

public final class SBHTTPOCSPClient
{
    /** @exclude */
    static TElHTTPOCSPClientFactory G_Factory;
    /** @exclude */
    static final String sOCSPResponse = "APPLICATION/OCSP-RESPONSE";
    /** @exclude */
    static final String sOCSPReply = "APPLICATION/OCSP-REPLY";
    /**
     * Registers the standard client.
     */
    public static final void registerHTTPOCSPClientFactory()
    {
        // Getting the factory first means registration also triggers its creation if nothing has
        // asked for it yet.
        TElHTTPOCSPClientFactory factory = defaultHTTPOCSPClientFactory();
        SBOCSPClient.ocspClientManagerAddRef().registerOCSPClientFactory(factory);
    }
    
    public static final TElHTTPOCSPClientFactory defaultHTTPOCSPClientFactory()
    {
        if (G_Factory == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                // Checked again while holding the global lock so only one factory is built here.
                if (G_Factory == null)
                {
                    G_Factory = new TElHTTPOCSPClientFactory();
                    SBUtils.registerGlobalObject(G_Factory);
                }
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
    
        return G_Factory;
    }
}
