/*
 * Abstract base for Office XML elements that adds a modified flag to the generic XML element.
 * clear resets the flag to false.
 */
package obnorix.Office;

import obnorix.XML.TElXMLCustomElement;

public abstract class TElOfficeOpenXMLElement extends TElXMLCustomElement {
   protected boolean FModified;

   @Override
   public void clear() {
      super.clear();
      this.FModified = false;
   }

   public boolean getIsModified() {
      return this.FModified;
   }

   public void setIsModified(boolean modified) {
      this.FModified = modified;
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
