/*
 * Defines overridable assertion-cache operations that have no effect in this class: lookups report
 * no match, additions return 0 and clearing does nothing. The lock pair only sets and clears
 * FLocked.
 */
package obnorix.SAML.SP;

import obnorix.Base.TSBBaseObject;
import obnorix.SAML.TElSAMLAssertionElement;

public class TElSAMLCustomOneTimeUseCache extends TSBBaseObject {
   protected boolean FLocked;

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public TElSAMLCustomOneTimeUseCache() {
   }

   @Override
   public void Destroy() {
      super.Destroy();
   }

   public void clear() {
   }

   public void lock() {
      this.FLocked = true;
   }

   public void unlock() {
      this.FLocked = false;
   }

   public boolean find(TElSAMLAssertionElement assertion) {
      return false;
   }

   public int add(TElSAMLAssertionElement assertion) {
      return 0;
   }
}
