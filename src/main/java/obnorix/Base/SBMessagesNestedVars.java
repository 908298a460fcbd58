package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageEncryptor.setupAlgorithmParams, handed to fillRC2Params; it reads nothing
 * from it.
 */
final class SBMessagesNestedVars extends Copyable {

	public SBMessagesNestedVars() { }
}
