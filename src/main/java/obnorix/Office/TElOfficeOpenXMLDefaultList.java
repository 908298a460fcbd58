/*
 * Ordered collection of content-type Default entries that owns its items: clear and delete free
 * the entries they remove. Destroy clears the collection before passing the backing list to
 * freeAndNil. delete and getDefault check the index and raise error 733187, reporting the bad
 * index.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOfficeOpenXMLDefaultList extends DestructibleObject {
   protected ArrayList FDefaults;

   public TElOfficeOpenXMLDefaultList() {
      this.FDefaults = new ArrayList();
   }

   @Override
   public void Destroy() {
      this.clear();
      Object[] defaults = new Object[]{this.FDefaults};
      SBUtils.freeAndNil(defaults);
      this.FDefaults = (ArrayList)defaults[0];
      super.Destroy();
   }

   public final int add(TElOfficeOpenXMLDefault item) {
      // A null item is rejected with -1 and never stored. Otherwise the method returns the result
      // of the backing list's add_2.
      return item == null ? -1 : this.FDefaults.add_2(item);
   }

   public final void clear() {
      // Frees every entry from index 0 up to last and blanks its slot, then empties the list. On
      // an empty list last is -1, so the loop is skipped.
      int last = this.FDefaults.getCount() - 1;
      if (last >= 0) {
         int index = -1;
         do {
            ++index;
            ((TElOfficeOpenXMLDefault)this.FDefaults.getItem(index)).Free();
            this.FDefaults.setItem(index, null);
         } while (last > index);
      }

      this.FDefaults.clear();
   }

   public final void delete(int index) {
      // The valid range is 0 to getCount()-1, so with three entries either 3 or -1 throws. The
      // entry is freed before its slot is removed.
      if (index >= 0 && this.getCount() > index) {
         ((TElOfficeOpenXMLDefault)this.FDefaults.getItem(index)).Free();
         this.FDefaults.removeAt(index);
      } else {
         throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
      }
   }

   public final int getCount() {
      return this.FDefaults.getCount();
   }

   public final TElOfficeOpenXMLDefault getDefault(int index) {
      if (index >= 0 && this.getCount() > index) {
         return (TElOfficeOpenXMLDefault)this.FDefaults.getItem(index);
      } else {
         throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
      }
   }

   public final void insert(int index, TElOfficeOpenXMLDefault item) {
      // Unlike add and delete, this method has no null or range check, and index is passed to the
      // backing list unchecked.
      this.FDefaults.insert(index, item);
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
