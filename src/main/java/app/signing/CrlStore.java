/*
 * Keeps a lockable list of CRL holders and finds a CRL's position in it by equality. Entries are
 * read through getEntry, and copyFrom accepts only another CrlStore.
 */
package app.signing;

import obnorix.Base.TElAbstractCRL;

public final class CrlStore extends LockableList {
   public final int indexOfCrl(TElAbstractCRL crl) {
      int index = -1;
      if(crl != null) {
         int size = this.items.size();
         for(int i = 0; i < size; i++) {
            // The given CRL's equals is tested against each holder's crl in order; a null CRL or
            // no match returns -1.
            if(crl.equals(this.getEntry(i).crl)) {
               return i;
            }
         }
      }

      return index;
   }

   public final CrlHolder getEntry(int index) {
      Object item = this.items.get(index);
      CrlHolder holder;
      // An item that is not a CrlHolder yields null instead of a cast error.
      if(!(item instanceof CrlHolder)) {
         holder = null;
      } else {
         holder = (CrlHolder)item;
      }

      return holder;
   }

   @Override
   public final LockableList createEmpty() {
      return new CrlStore();
   }

   @Override
   public final void copyFrom(LockableList other) {
      if(!(other instanceof CrlStore)) {
         throw ValueUtils.throwInvalidObjectType();
      }

      super.copyFrom(other);
   }

   @Override
   public final CloneableState createElement() {
      throw null;
   }
}
