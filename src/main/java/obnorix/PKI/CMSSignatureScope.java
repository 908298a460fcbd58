/*
 * Holds one TElCMSSignature reference in a Copyable subclass; it stays null until a caller assigns
 * it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CMSSignatureScope extends Copyable
{
    public TElCMSSignature owner = null;

    public CMSSignatureScope() {}
}
