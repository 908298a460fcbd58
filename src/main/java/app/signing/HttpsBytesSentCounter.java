/*
 * Reports the owning session's HTTPS client total bytes sent as its Timestamped value, so the
 * value is a byte count.
 */
package app.signing;

public final class HttpsBytesSentCounter implements Timestamped {

	public final HttpsClientSession owner;

	@Override
	public final long getTimestamp() {
		return owner.httpsClient.getTotalBytesSent();
	}

	public HttpsBytesSentCounter(HttpsClientSession x) {
		owner = x;
	}

}
