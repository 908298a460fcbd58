/*
 * Record extending Copyable whose single field holds a TElSSLClient reference, null until
 * assigned.
 */
package obnorix.SSL.Client;

import app.crypto.support.Copyable;

final class $SBSSLClient$$_fpc_nestedvars$633 extends Copyable
{
  public TElSSLClient $self;

  public $SBSSLClient$$_fpc_nestedvars$633()
  {
  }

}
