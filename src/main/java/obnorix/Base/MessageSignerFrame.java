/*
 * Declares a Copyable subclass whose only state is a public TElMessageSigner reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class MessageSignerFrame extends Copyable {
	public TElMessageSigner signer;

	public MessageSignerFrame() {}
}
