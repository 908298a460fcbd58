/*
 * Empty record type extending Copyable, with no fields and only a no-argument constructor.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

final class $SBSSLClient$$_fpc_nestedvars$501 extends Copyable
{

  public $SBSSLClient$$_fpc_nestedvars$501()
  {
  }

}
