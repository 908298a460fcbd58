/*
 * Copyable holder carrying one TElSSLServer reference, null until assigned.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;

final class SBSSLServerScope419 extends Copyable {
    public TElSSLServer self;

    public SBSSLServerScope419() {
    }
}
