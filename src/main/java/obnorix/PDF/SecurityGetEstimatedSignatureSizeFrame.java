/*
 * Mutable holder for one TElPDFPublicKeySecurityHandler reference, owner, which starts null until
 * set.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class SecurityGetEstimatedSignatureSizeFrame extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;

    public SecurityGetEstimatedSignatureSizeFrame()
    {
    }
}
