/*
 * Creates one shared TElDNSOverTLSFactory on first request, and on initialization installs it in
 * the DNS client pool unless the pool already has a factory.
 */
package obnorix.SSL.Client;

import obnorix.Base.SBDNSSEC;
import obnorix.Base.SBUtils;

public final class SBDNSOverTLS
{
  static TElDNSOverTLSFactory G_DNSOverTLSFactory;

  public static final TElDNSOverTLSFactory dnsOverTLSFactory()
  {
    // The unlocked test skips the lock once the factory exists, and the repeated test under the
    // global lock keeps two threads from each creating one.
    if (null == G_DNSOverTLSFactory)
    {
      SBUtils.acquireGlobalLock();
      try
      {
        if (null == G_DNSOverTLSFactory)
          SBUtils.registerGlobalObject(G_DNSOverTLSFactory = new TElDNSOverTLSFactory());
      }
      finally
      {
        SBUtils.releaseGlobalLock();
      }
    }
    return G_DNSOverTLSFactory;
  }

  public static final void finalizeDNSOverTLS()
  {
  }

  public static final void initializeDNSOverTLS()
  {
    if (SBDNSSEC.dnsClientPool().getDNSOverTLSFactory() == null)
      SBDNSSEC.dnsClientPool().setDNSOverTLSFactory(dnsOverTLSFactory());
  }

}
