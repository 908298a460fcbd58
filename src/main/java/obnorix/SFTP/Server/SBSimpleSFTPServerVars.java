/*
 * Empty holder class that adds nothing to what Copyable provides.
 */
package obnorix.SFTP.Server;

import app.crypto.support.Copyable;

final class SBSimpleSFTPServerVars extends Copyable {
  public SBSimpleSFTPServerVars() {
    super();
  }
}
