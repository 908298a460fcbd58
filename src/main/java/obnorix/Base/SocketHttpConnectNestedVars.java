package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElSocket.httpConnect shared with its nested header and body readers.
 */
final class SocketHttpConnectNestedVars extends Copyable {
	public TElSocket self;

	public SocketHttpConnectNestedVars() { }
}
