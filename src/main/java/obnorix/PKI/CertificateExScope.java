package obnorix.PKI;

import app.crypto.support.Copyable;

// Frame that carries the enclosing certificate into nested routines
final class CertificateExScope extends Copyable {
    public TElX509CertificateEx certificate;

    public CertificateExScope() {}
}
