/*
 * Relays TLS handshake notices and their reject flag array to the owner's current event listener,
 * doing nothing when none is set.
 */
package app.signing;

public final class TlsHandshakeForwarder implements TlsHandshakeListener {
		public final AuthenticodeSigner owner;

		@Override
		public final void onTlsHandshake(String data, boolean[] reject) {

			TlsEventListener3 listener = owner.eventListener;
			if (listener != null)
				listener.fireTLSHandshake(data, reject);
		}

		public TlsHandshakeForwarder(AuthenticodeSigner owner) {
			super();
			this.owner = owner;
		}
	}
