package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElXAdESVerifier as the public field owner.
 */
final class AdesVerifierContext extends Copyable
{
    public TElXAdESVerifier owner;

    public AdesVerifierContext()
    {
    }
}
