/*
 * Copyable subclass with no fields; it relies entirely on Copyable's behaviour.
 */
package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

final class PAdESLoadCMSNestedVars extends Copyable {
   public PAdESLoadCMSNestedVars() {
   }
}
