package app.signing;

public final class PlaceholderCollection extends LockableList {
   @Override
   public final LockableList createEmpty() {
      return new PlaceholderCollection();
   }

   @Override
   public final CloneableState createElement() {
      // Always throws NullPointerException, so this list offers no element factory.
      throw null;
   }
}
