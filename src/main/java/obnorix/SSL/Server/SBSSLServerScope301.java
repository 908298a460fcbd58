/*
 * Copyable holder for two byte arrays, both null until assigned.
 */
package obnorix.SSL.Server;

import app.crypto.support.Copyable;

final class SBSSLServerScope301 extends Copyable {
    public byte[] Extensions;
    public byte[] hiddenExtensions;

    public SBSSLServerScope301() {
    }
}
