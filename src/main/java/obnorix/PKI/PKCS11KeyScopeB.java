package obnorix.PKI;

import app.crypto.support.Copyable;

/**
 * Holds one owner reference for a TElPKCS11CryptoKey; owner is null until assigned.
 */
final class PKCS11KeyScopeB extends Copyable
{
    public TElPKCS11CryptoKey owner = null;

    public PKCS11KeyScopeB() {}
}
