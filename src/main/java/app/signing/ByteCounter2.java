package app.signing;

public final class ByteCounter2 implements Timestamped {
   public final FtpsClientComponent component;

   @Override
   public final long getTimestamp() {
      // The timestamp here is the connection's running byte total, not a time.
      return this.component.connection.getTotalBytesSent();
   }

   public ByteCounter2(FtpsClientComponent component) {
      this.component = component;
   }
}
