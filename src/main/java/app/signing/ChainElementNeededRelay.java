/*
 * Relays each chain element needed event, with its kind and both RDNs, to the validator's current
 * eventListener; with no listener the event is dropped.
 */
package app.signing;

public final class ChainElementNeededRelay implements ChainEventListener {

	public final TimestampValidator context;

	public ChainElementNeededRelay( final TimestampValidator context ){
		this.context = context;
	}

	@Override
	public final void onEvent( int kind, String subjectRDN, String issuerRDN ) {
		final var el = context.eventListener;
		if( el != null )
			el.fireChainElementNeeded( kind, subjectRDN, issuerRDN );
				
	}
}
