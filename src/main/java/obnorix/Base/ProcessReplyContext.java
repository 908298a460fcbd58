package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElCustomTSPClient.processReply: the client whose TSP info processTimestampToken
 * fills.
 */
final class ProcessReplyContext extends Copyable {

	public TElCustomTSPClient self;

	public ProcessReplyContext() { }
}
