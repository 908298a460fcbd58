package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElSocket.httpConnect shared with its nested header and body readers.
 */
final class SocketNestedVars351 extends Copyable {
	public TElSocket self;

	public SocketNestedVars351() { }
}
