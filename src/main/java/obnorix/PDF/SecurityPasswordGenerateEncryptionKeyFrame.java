/*
 * Mutable holder for one TElPDFPasswordSecurityHandler reference, owner, which starts null until
 * set.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class SecurityPasswordGenerateEncryptionKeyFrame extends Copyable
{
    public TElPDFPasswordSecurityHandler owner;

    public SecurityPasswordGenerateEncryptionKeyFrame()
    {
    }
}
