/*
 * Lazily creates the single shared TElSSLSessionCache and registers it as a global object,
 * checking for it both before and after taking the global lock so only one instance is built.
 */
package obnorix.SSL.Client;

import obnorix.Base.SBUtils;

public final class SBSSLSessionCache
{
  final static byte DefaultPurgeInterval = 60;

  static TElSSLSessionCache G_SSLSessionCache;

  public static final TElSSLSessionCache sslSessionCache()
  {
    if (null == G_SSLSessionCache)
    {
      SBUtils.acquireGlobalLock();
      try
      {
        if (null == G_SSLSessionCache)
          SBUtils.registerGlobalObject(G_SSLSessionCache = new TElSSLSessionCache());
      }
      finally
      {
        SBUtils.releaseGlobalLock();
      }
    }
    return G_SSLSessionCache;
  }

}
