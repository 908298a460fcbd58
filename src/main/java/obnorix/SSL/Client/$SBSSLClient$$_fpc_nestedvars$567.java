/*
 * Record extending Copyable that carries two byte arrays, both null until a caller assigns them.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

final class $SBSSLClient$$_fpc_nestedvars$567 extends Copyable
{
  public byte[] $hiddenExtensions;
  public byte[] Extensions;

  public $SBSSLClient$$_fpc_nestedvars$567()
  {
  }

}
