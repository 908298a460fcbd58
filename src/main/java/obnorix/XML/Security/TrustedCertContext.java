package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.Base.TElX509Certificate;

/**
 * Carries the manager as owner plus two certificates, Cert and hiddenCert.
 */
final class TrustedCertContext extends Copyable
{
    public TElTrustedListManager owner;
    public TElX509Certificate hiddenCert;
    public TElX509Certificate Cert;

    public TrustedCertContext()
    {
    }
}
