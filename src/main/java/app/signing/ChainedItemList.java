/*
 * Indexed list whose createElement builds PdfSignatureSettings; createEmpty and copyFrom keep
 * copies to ChainedItemList, passing any other list type to throwInvalidObjectType instead of
 * copying.
 */
package app.signing;

public final class ChainedItemList extends IndexedList {
   @Override
   public final LockableList createEmpty() {
      return new ChainedItemList();
   }

   @Override
   public final CloneableState createElement() {
      return new PdfSignatureSettings();
   }

   @Override
   public final void copyFrom(LockableList other) {
      if (!(other instanceof ChainedItemList)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      }

      super.copyFrom(other);
   }
}
