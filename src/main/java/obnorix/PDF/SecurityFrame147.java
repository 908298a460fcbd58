package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.TElMessageSigner;

/**
 * Signer starts null; no signer is created along with the frame.
 */
final class SecurityFrame147 extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;
    public TElMessageSigner Signer;
    public TElMessageSigner hiddenSigner;

    public SecurityFrame147()
    {
    }
}
