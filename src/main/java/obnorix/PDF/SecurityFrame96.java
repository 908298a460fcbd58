/*
 * Mutable holder for one TElPDFPublicKeyRecipientGroup reference, owner, which starts null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

final class SecurityFrame96 extends Copyable
{
    public TElPDFPublicKeyRecipientGroup owner;

    public SecurityFrame96()
    {
    }
}
