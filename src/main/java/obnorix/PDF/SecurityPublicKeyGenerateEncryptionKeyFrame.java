/*
 * Mutable holder for one TElPDFPublicKeySecurityHandler reference, owner, which starts null until
 * it is set.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class SecurityPublicKeyGenerateEncryptionKeyFrame extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;

    public SecurityPublicKeyGenerateEncryptionKeyFrame()
    {
    }
}
