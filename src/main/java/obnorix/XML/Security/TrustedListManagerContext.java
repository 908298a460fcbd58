package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElTrustedListManager as the public field owner.
 */
final class TrustedListManagerContext extends Copyable
{
    public TElTrustedListManager owner;

    public TrustedListManagerContext()
    {
    }
}
