/*
 * Keeps a single lazily built HTTP certificate retriever factory for the process and registers it
 * with the certificate retriever manager when asked.
 */
package obnorix.HTTP.Client;

import obnorix.Base.SBCertRetriever;
import obnorix.Base.SBUtils;

public final class SBHTTPCertRetriever
{
    /** @exclude */
    static TElHTTPCertificateRetrieverFactory G_Factory;
    public SBHTTPCertRetriever()
    {
    }

    /**
     * Registers the standard retriever.
     */
    public static final void registerHTTPCertificateRetrieverFactory()
    {
        TElHTTPCertificateRetrieverFactory factory = defaultHTTPCertificateRetrieverFactory();
        // Every call passes the same instance, since the default factory is created only once.
        SBCertRetriever.certificateRetrieverManagerAddRef().registerCertificateRetrieverFactory(factory);
    }
    
    public static final TElHTTPCertificateRetrieverFactory defaultHTTPCertificateRetrieverFactory()
    {
        if (G_Factory == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                // The second null test runs under the global lock, so concurrent first callers
                // cannot each create a factory.
                if (G_Factory == null)
                {
                    G_Factory = new TElHTTPCertificateRetrieverFactory();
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
