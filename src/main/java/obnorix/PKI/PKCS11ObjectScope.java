package obnorix.PKI;

import app.crypto.support.Copyable;

/**
 * Holds one owner reference for a TElPKCS11CryptoObject; owner is null until assigned.
 */
final class PKCS11ObjectScope extends Copyable
{
    public TElPKCS11CryptoObject owner = null;

    public PKCS11ObjectScope() {}
}
