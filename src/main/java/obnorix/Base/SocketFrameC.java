/*
 * Holds a socket, a timeout, an AuthMethods int array and an Err value. Separate savedAuthMethods
 * and savedErr fields sit beside the last two.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class SocketFrameC extends Copyable {
	public int[] AuthMethods;
	public int Err;
	public int Timeout;
	public TElSocket socket;
	public int[] savedAuthMethods;
	public int savedErr;

	public SocketFrameC() {}
}
