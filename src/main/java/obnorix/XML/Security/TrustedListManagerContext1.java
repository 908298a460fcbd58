package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Same shape as TrustedListManagerContext: one public manager field, owner.
 */
final class TrustedListManagerContext1 extends Copyable
{
    public TElTrustedListManager owner;

    public TrustedListManagerContext1()
    {
    }
}
