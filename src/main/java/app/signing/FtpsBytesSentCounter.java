/*
 * Exposes the component connection's running total of bytes sent as the Timestamped value, read
 * afresh on every getTimestamp call.
 */
package app.signing;

public final class FtpsBytesSentCounter implements Timestamped {
   public final FtpsClientComponent component;

   @Override
   public final long getTimestamp() {
      return this.component.connection.getTotalBytesSent();
   }

   public FtpsBytesSentCounter(FtpsClientComponent component) {
      this.component = component;
   }
}
