/*
 * Holds one TElCertificateRequest reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class CertificateRequestScope extends Copyable
{
    public TElCertificateRequest owner = null;

    public CertificateRequestScope() {}
}
