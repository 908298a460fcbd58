/*
 * Empty Copyable holder with no fields and only a no-argument constructor.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;

final class SBSSLServerScope380 extends Copyable {
    public SBSSLServerScope380() {
    }
}
