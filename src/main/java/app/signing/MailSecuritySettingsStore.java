package app.signing;

public final class MailSecuritySettingsStore extends LockableList {
   @Override
   public final LockableList createEmpty() {
      return new MailSecuritySettingsStore();
   }

   @Override
   public final CloneableState createElement() {
      // Always throws NullPointerException, so this list offers no element factory.
      throw null;
   }
}
