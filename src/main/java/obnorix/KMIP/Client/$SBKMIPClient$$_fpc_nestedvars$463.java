/*
 * Carries one public TElKMIPClient reference as a Copyable holder with no other state.
 */
package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

final class $SBKMIPClient$$_fpc_nestedvars$463 extends Copyable {
  public TElKMIPClient $self;
  
  public $SBKMIPClient$$_fpc_nestedvars$463() {
    super();
  }
}
