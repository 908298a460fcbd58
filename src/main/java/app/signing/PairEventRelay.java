/*
 * Passes each received string pair, in order, to the owner's onTlsCertificateNeeded on every call.
 */
package app.signing;

public final class PairEventRelay implements PairConsumer {
   public final AuthenticodeSigner owner;

   @Override
   public final void accept(String first, String second) {
      this.owner.onTlsCertificateNeeded(first, second);
   }

   public PairEventRelay(AuthenticodeSigner owner) {
      this.owner = owner;
   }
}
