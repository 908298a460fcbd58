package app.signing;

public final class StateNode extends LockableList {
   @Override
   public final LockableList createEmpty() {
      StateNode node = new StateNode();
      return node;
   }

   @Override
   public final void copyFrom(LockableList other) {
      // Only another StateNode can be copied; any other type raises an invalid-object-type error.
      if (!(other instanceof StateNode)) {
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
