package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElSocket.socksAccept shared with its nested read, send and report routines.
 */
final class SocketSocksAcceptNestedVars extends Copyable {
	public TElSocket self;
	public int[] AuthMethods;
	public int Err;
	public int Timeout;

	public SocketSocksAcceptNestedVars() { }
}
