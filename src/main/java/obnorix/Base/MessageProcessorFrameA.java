/*
 * Declares a Copyable subclass whose only state is a public TElMessageProcessor reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class MessageProcessorFrameA extends Copyable {
	public TElMessageProcessor processor;

	public MessageProcessorFrameA() {}
}
