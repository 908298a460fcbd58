package app.signing;

public final class SignerState extends CloneableState {
   public int mode;
   public String name;
   public String value;
   public boolean enabled;
   public int version;

   @Override
   public final CloneableState newInstance() {
      return new SignerState();
   }

   /**
    * Copies all five fields, so afterwards this instance matches the source.
    */
   @Override
   public final void copyFrom(CloneableState other) {
      // Only a SignerState can be copied; any other type raises an invalid-object-type error.
      if (!(other instanceof SignerState)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      } else {
         (!(other instanceof SignerState) ? null : (SignerState)other).getClass();
         this.mode = (!(other instanceof SignerState) ? null : (SignerState)other).mode;
         (!(other instanceof SignerState) ? null : (SignerState)other).getClass();
         this.name = (!(other instanceof SignerState) ? null : (SignerState)other).name;
         this.value = (!(other instanceof SignerState) ? null : (SignerState)other).value;
         this.enabled = (!(other instanceof SignerState) ? null : (SignerState)other).enabled;
         SignerState source = other instanceof SignerState ? (SignerState)other : null;
         this.version = source.version;
      }
   }

   public SignerState() {
      this.reset();
   }

   /**
    * The constructor calls this, so a new instance starts with these defaults and with non-null
    * name and value.
    */
   public final void reset() {
      this.mode = 3;
      this.name = "";
      this.value = "";
      this.enabled = false;
      this.version = 1;
   }
}
