package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageVerifier.internalVerify: the verifier whose signer and attribute fields
 * extractValuesFromAttributes fills.
 */
final class MessagesInternalVerifyNestedVars extends Copyable {

	public TElMessageVerifier self;

	public MessagesInternalVerifyNestedVars() { }
}
