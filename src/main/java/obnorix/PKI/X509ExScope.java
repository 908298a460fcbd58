/*
 * Holds one TElX509CertificateEx reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class X509ExScope extends Copyable
{
    public TElX509CertificateEx owner = null;

    public X509ExScope() {}
}
