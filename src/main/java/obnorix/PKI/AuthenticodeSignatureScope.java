/*
 * Holds one TElAuthenticodeSignature reference in a Copyable subclass; it stays null until a
 * caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class AuthenticodeSignatureScope extends Copyable
{
    public TElAuthenticodeSignature owner = null;

    public AuthenticodeSignatureScope() {}
}
