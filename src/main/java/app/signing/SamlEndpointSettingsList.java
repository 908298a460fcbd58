package app.signing;

/**
 * copyFrom accepts only another SamlEndpointSettingsList; createElement always throws NullPointerException.
 */
public final class SamlEndpointSettingsList extends LockableList {
   @Override
   public final LockableList createEmpty() {
      return new SamlEndpointSettingsList();
   }

   @Override
   public final CloneableState createElement() {
      throw null;
   }

   @Override
   public final void copyFrom(LockableList source) {
      if (!(source instanceof SamlEndpointSettingsList)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      } else {
         super.copyFrom((!(source instanceof SamlEndpointSettingsList) ? null : (SamlEndpointSettingsList)source));
      }
   }

   /**
    * Any stored item that is not a SamlEndpointSettings raises ClassCastException.
    */
   public final SamlEndpointSettings getEntry(int index) {
      return (SamlEndpointSettings)this.items.get(index);
   }
}
