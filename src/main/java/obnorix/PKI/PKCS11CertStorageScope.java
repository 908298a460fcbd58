/*
 * Holds one TElPKCS11CertStorage reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class PKCS11CertStorageScope extends Copyable
{
    public TElPKCS11CertStorage owner = null;

    public PKCS11CertStorageScope() {}
}
