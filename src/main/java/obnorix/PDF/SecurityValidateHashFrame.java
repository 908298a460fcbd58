/*
 * Mutable holder for a TElPDFPublicKeySecurityHandler owner and a TElMessageVerifier, Verifier,
 * with a hidden-prefixed copy; all three start null.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

import obnorix.Base.TElMessageVerifier;

final class SecurityValidateHashFrame extends Copyable
{
    public TElPDFPublicKeySecurityHandler owner;
    public TElMessageVerifier Verifier;
    public TElMessageVerifier hiddenVerifier;

    public SecurityValidateHashFrame()
    {
    }
}
