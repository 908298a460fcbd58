package obnorix.PDF;

import app.crypto.support.Copyable;

/**
 * Only field is the owning public key handler, null until assigned.
 */
final class SecurityFrame159 extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;

    public SecurityFrame159()
    {
    }
}
