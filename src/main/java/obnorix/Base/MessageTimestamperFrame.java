/*
 * Declares a Copyable subclass whose only state is a public TElMessageTimestamper reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class MessageTimestamperFrame extends Copyable {
	public TElMessageTimestamper timestamper;

	public MessageTimestamperFrame() {}
}
