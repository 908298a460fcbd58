/*
 * A LockableList whose empty copies are MailAddressItem instances; copyFrom accepts only another
 * MailAddressItem and raises an invalid-object-type error for any other source.
 */
package app.signing;

public final class MailAddressItem extends LockableList {
   @Override
   public final LockableList createEmpty() {
      return new MailAddressItem();
   }

   @Override
   public final CloneableState createElement() {
      throw null;
   }

   @Override
   public final void copyFrom(LockableList source) {
      if (!(source instanceof MailAddressItem)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      } else {
         super.copyFrom((!(source instanceof MailAddressItem) ? null : (MailAddressItem)source));
      }
   }
}
