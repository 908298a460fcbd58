package app.signing;

/**
 * A list that creates no elements.
 */
public final class AuthenticodeSignatureStore extends LockableList
{
   /**
    * A copy is also an AuthenticodeSignatureStore, so it still refuses to create elements.
    */
   @Override
   public final LockableList createEmpty()
   {
      return new AuthenticodeSignatureStore();
   }

   @Override
   public final CloneableState createElement()
   {
      // elements cannot be created for this list
      throw null;
   }
}
