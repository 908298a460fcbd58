package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageVerifier.internalVerify: the verifier whose signer and attribute fields
 * extractValuesFromAttributes fills.
 */
final class $SBMessages$$_fpc_nestedvars$243 extends Copyable {

	public TElMessageVerifier $self;

	public $SBMessages$$_fpc_nestedvars$243() { }
}
