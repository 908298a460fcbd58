/*
 * Forwards chain-element requests to the owner's eventListener as fireChainElementNeeded, reading
 * that field on each event and doing nothing while it is null.
 */
package app.signing;

public final class ChainElementRelay implements ChainEventListener {
   public final AuthenticodeSigner owner;

   @Override
   public final void onEvent(int elementType, String source, String target) {
      TlsEventListener3 listener = this.owner.eventListener;
      if (listener != null) {
         listener.fireChainElementNeeded(elementType, source, target);
      }

   }

   public ChainElementRelay(AuthenticodeSigner owner) {
      this.owner = owner;
   }
}
