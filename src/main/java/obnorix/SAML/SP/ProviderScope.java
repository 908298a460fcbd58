/*
 * Holds a single public reference, owner, to a TElSAMLServiceProvider.
 */
package obnorix.SAML.SP;

import app.crypto.support.Copyable;

final class ProviderScope extends Copyable {
   public TElSAMLServiceProvider owner;

   public ProviderScope() {
   }
}
