/*
 * Declares a Copyable subclass whose only state is a public TElMessageVerifier reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class MessageVerifierFrame extends Copyable {
	public TElMessageVerifier verifier;

	public MessageVerifierFrame() {}
}
