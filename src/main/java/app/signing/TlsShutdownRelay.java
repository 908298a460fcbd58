/*
 * Forwards each received string to the owner's eventListener as fireTLSShutdown, and drops it
 * while that listener is null.
 */
package app.signing;

public final class TlsShutdownRelay implements ValueSink {
   public final AuthenticodeSigner owner;

   @Override
   public final void accept(String value) {
      TlsEventListener3 listener = this.owner.eventListener;
      if (listener != null) {
         listener.fireTLSShutdown(value);
      }

   }

   public TlsShutdownRelay(AuthenticodeSigner owner) {
      this.owner = owner;
   }
}
