package app.signing;

/**
 * copyFrom accepts only another RecipientList; createElement always throws NullPointerException.
 */
public final class RecipientList extends LockableList {
   @Override
   public final LockableList createEmpty() {
      return new RecipientList();
   }

   @Override
   public final CloneableState createElement() {
      throw null;
   }

   @Override
   public final void copyFrom(LockableList source) {
      if (!(source instanceof RecipientList)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      } else {
         super.copyFrom((!(source instanceof RecipientList) ? null : (RecipientList)source));
      }
   }

   /**
    * Any stored item that is not a SamlEndpointSettings raises ClassCastException.
    */
   public final SamlEndpointSettings getEntry(int index) {
      return (SamlEndpointSettings)this.items.get(index);
   }
}
