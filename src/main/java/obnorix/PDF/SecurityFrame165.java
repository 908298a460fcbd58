package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Holds just the owning public key handler; it starts as null.
 */
final class SecurityFrame165 extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;

    public SecurityFrame165()
    {
    }
}
