/*
 * Holds one TElPKCS11CryptoContext reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class PKCS11ContextScopeA extends Copyable
{
    public TElPKCS11CryptoContext owner = null;

    public PKCS11ContextScopeA() {}
}
