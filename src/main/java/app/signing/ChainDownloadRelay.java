/*
 * Forwards chain element download notices to the eventListener of the shared TimestampValidator,
 * passing the cancel array through; with no listener set the notice is dropped.
 */
package app.signing;

public final class ChainDownloadRelay implements AuthEventListener {

	public final TimestampValidator context;

	public ChainDownloadRelay( final TimestampValidator context ){
		this.context = context;
	}

	@Override
	public final void chainElementDownloading( final int validationPath, final String uri, final String downloadType,
			final String downloadPath, final int[] cancel ) {
		final var el = context.eventListener;
		if( el != null )
			el.fireChainElementDownload( validationPath, uri, downloadType, downloadPath, cancel );

	}

}
