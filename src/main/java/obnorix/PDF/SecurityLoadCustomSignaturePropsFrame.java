/*
 * Mutable holder for one TElPDFPublicKeySecurityHandler reference, owner, which starts null until
 * set.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class SecurityLoadCustomSignaturePropsFrame extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;

    public SecurityLoadCustomSignaturePropsFrame()
    {
    }
}
