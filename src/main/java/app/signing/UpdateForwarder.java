/*
 * Passes each handled message's sender to the target TimestampValidator's onBeforeTimestamp.
 */
package app.signing;

import app.signing.EventSource;

public final class UpdateForwarder implements MessageHandler {

	public final TimestampValidator target;

	@Override
	public final void handleMessage(EventSource sender) {
		target.onBeforeTimestamp(sender);
	}

	public UpdateForwarder(TimestampValidator that) {
		target = that;
	}

}
