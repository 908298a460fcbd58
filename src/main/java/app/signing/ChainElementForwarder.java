/*
 * Relays each chain-element event to the owner's eventListener, which is read again for every
 * event; the event is dropped while that listener is null.
 */
package app.signing;

public final class ChainElementForwarder implements ChainEventListener {
	public final AuthenticodeVerifier owner;

	public ChainElementForwarder(final AuthenticodeVerifier owner) {
		this.owner = owner;
	}

	@Override()
	public final void onEvent(final int errors, final String kind, final String thumbprint) {
		ChainValidationListener targetListener;

		targetListener = owner.eventListener;
		if (targetListener != null) targetListener.fireChainElementNeeded(errors, kind, thumbprint);
	}
}
