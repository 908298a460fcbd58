package app.signing;

/**
 * Forwards TLS-established events to the owner's event listener, if one is set.
 */
public final class TlsEventForwarder implements SignatureDataListener {
	public final AuthenticodeSigner owner;

	/**
	 * The event is dropped when the owner has no listener. The listener is read once per call.
	 */
	@Override
	public final void onSignatureData(String protocolVersion, String cipherSuite, String heartbeat, byte[] sessionId,
			boolean[] serverCert) {
		TlsEventListener3 listener = owner.eventListener;
		if (listener != null) {
			listener.fireTLSEstablished(protocolVersion, cipherSuite, heartbeat, sessionId, serverCert);
		}
	}

	public TlsEventForwarder(AuthenticodeSigner owner) {
		this.owner = owner;
	}
}
