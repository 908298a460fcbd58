/*
 * Reports, as its timestamp value, the total bytes the session's HTTP client has sent so far.
 */
package app.signing;

public final class OAuthBytesSentCounter implements Timestamped {

	public final OAuthBridge session;
	
	public OAuthBytesSentCounter( final OAuthBridge session ){
		this.session = session;
	}
	
	@Override
	public final long getTimestamp() { 
		return this.session.httpClient.getTotalBytesSent();
	}

}
