package app.signing;

public final class KMIPObjectStore extends LockableList {
   @Override
   public final LockableList createEmpty() {
      KMIPObjectStore node = new KMIPObjectStore();
      return node;
   }

   @Override
   public final void copyFrom(LockableList other) {
      // Only another KMIPObjectStore can be copied; any other type raises an invalid-object-type error.
      if (!(other instanceof KMIPObjectStore)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      } else {
         super.copyFrom(other);
      }
   }

   @Override
   public final CloneableState createElement() {
      throw null;
   }
}
