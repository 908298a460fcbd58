package app.signing;

/**
 * A list that creates no elements.
 */
public final class EmptyValue extends LockableList
{
   /**
    * A copy is also an EmptyValue, so it still refuses to create elements.
    */
   @Override
   public final LockableList createEmpty()
   {
      return new EmptyValue();
   }

   @Override
   public final CloneableState createElement()
   {
      // elements cannot be created for this list
      throw null;
   }
}
