/*
 * Mutable holder for a TElPDFPublicKeySecurityHandler owner and a TElMessageSigner, Signer, with a
 * hidden-prefixed copy; all start null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.TElMessageSigner;

final class SecuritySignHashPKCS7Frame extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;
    public TElMessageSigner Signer;
    public TElMessageSigner hiddenSigner;

    public SecuritySignHashPKCS7Frame()
    {
    }
}
