package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElTrustServiceStatusList as the public field $self.
 */
final class TrustServiceStatusContext extends Copyable
{
    public TElTrustServiceStatusList $self;

    public TrustServiceStatusContext()
    {
    }
}
