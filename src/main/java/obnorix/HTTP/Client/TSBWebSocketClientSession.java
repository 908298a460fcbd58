/*
 * Pairs a WebSocket client with a socket; fpcDeepCopy copies both references from this object into
 * the argument, without cloning either object.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

import obnorix.Base.TElSocket;

public final class TSBWebSocketClientSession extends Copyable {
	public TElWebSocketClient WSClient;
	public TElSocket Socket;

	@Override
	public final void fpcDeepCopy(Copyable source) {
		((TSBWebSocketClientSession)source).WSClient = this.WSClient;
		((TSBWebSocketClientSession)source).Socket = this.Socket;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
