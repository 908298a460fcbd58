package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElX509Certificate.saveKeyToBufferPVK, handed to its salt and blob-encryption
 * routines; they read nothing from it.
 */
final class $SBX509$$_fpc_nestedvars$252 extends Copyable {

	public $SBX509$$_fpc_nestedvars$252() { }
}
