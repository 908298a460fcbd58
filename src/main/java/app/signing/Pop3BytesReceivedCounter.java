/*
 * Adapts a Pop3Client to Timestamped, so the timestamp value is the total byte count its SSL
 * client reports as received.
 */
package app.signing;

import obnorix.SSL.Client.TElCustomSimpleSSLClient;

public final class Pop3BytesReceivedCounter implements Timestamped {
	public final Pop3Client owner;

	public Pop3BytesReceivedCounter(Pop3Client owner) {
		this.owner = owner;
	}

	@Override
	public final long getTimestamp() {
		// A missing client counts as 0 bytes received.
		TElCustomSimpleSSLClient client = this.owner.popClient;
		long bytes;
		if (client == null) {
			bytes = 0L;
		} else {
			// Read afresh on every call; nothing is cached here.
			bytes = client.getTotalBytesReceived();
		}
		return bytes;
	}
}
