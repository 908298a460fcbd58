package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElTrustedListManager as the public field self.
 */
final class TrustedListManagerContext extends Copyable
{
    public TElTrustedListManager self;

    public TrustedListManagerContext()
    {
    }
}
