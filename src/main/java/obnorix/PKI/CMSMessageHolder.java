/*
 * Holds one TElSignedAndEnvelopedCMSMessage reference in a Copyable subclass; it stays null until
 * a caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CMSMessageHolder extends Copyable
{
    public TElSignedAndEnvelopedCMSMessage owner = null;

    public CMSMessageHolder() {}
}
