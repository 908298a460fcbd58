/*
 * Keeps one process-wide HTTP CRL retriever factory, created lazily, and registers it with the CRL
 * manager on request.
 */
package obnorix.HTTP.Client;

import obnorix.Base.SBCRLStorage;
import obnorix.Base.SBUtils;

public final class SBHTTPCRL
{
    /** @exclude */
    static TElHTTPCRLRetrieverFactory G_Factory;
    /**
     * Registers the standard retriever.
     */
    public static final void registerHTTPCRLRetrieverFactory()
    {
        TElHTTPCRLRetrieverFactory factory = defaultHTTPCRLRetrieverFactory();
        SBCRLStorage.crlManagerAddRef().registerCRLRetrieverFactory(factory);
    }
    
    public static final TElHTTPCRLRetrieverFactory defaultHTTPCRLRetrieverFactory()
    {
        if (G_Factory == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                // Rechecked under the global lock so that two threads which both saw null on the
                // first check build only one factory; later calls skip the lock.
                if (G_Factory == null)
                {
                    G_Factory = new TElHTTPCRLRetrieverFactory();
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
