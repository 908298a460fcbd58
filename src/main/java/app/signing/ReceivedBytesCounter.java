/*
 * Supplies Timestamped.getTimestamp with the total bytes that the wrapped connection's client has
 * received so far, read fresh on each call.
 */
package app.signing;

public final class ReceivedBytesCounter implements Timestamped {
   public final TlsClientConnection connection;

   @Override
   public final long getTimestamp() {
      return this.connection.client.getTotalBytesReceived();
   }

   public ReceivedBytesCounter(TlsClientConnection connection) {
      this.connection = connection;
   }
}
