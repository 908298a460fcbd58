/*
 * Copyable holder that bundles a TElSSLServer reference, two certificate references and two
 * TSBInteger values. The two integers start as fresh instances, while the other three references
 * start null.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

final class SBSSLServerScope334 extends Copyable {
    public TElSSLServer self;
    public TElX509Certificate Cert;
    public TElX509Certificate hiddenCert;
    public TSBInteger SigHashAlg = new TSBInteger();
    public TSBInteger SigPKAlg = new TSBInteger();

    public SBSSLServerScope334() {
    }
}
