package app.signing;

public final class OfficeSignedPartData extends CloneableState {
   public int mode;
   public String name;
   public String value;
   public boolean enabled;
   public int version;

   @Override
   public final CloneableState newInstance() {
      return new OfficeSignedPartData();
   }

   /**
    * Copies all five fields, so afterwards this instance matches the source.
    */
   @Override
   public final void copyFrom(CloneableState other) {
      // Only an OfficeSignedPartData can be copied; any other type raises an invalid-object-type error.
      if (!(other instanceof OfficeSignedPartData)) {
         ValueUtils.throwInvalidObjectType();
         throw null;
      } else {
         (!(other instanceof OfficeSignedPartData) ? null : (OfficeSignedPartData)other).getClass();
         this.mode = (!(other instanceof OfficeSignedPartData) ? null : (OfficeSignedPartData)other).mode;
         (!(other instanceof OfficeSignedPartData) ? null : (OfficeSignedPartData)other).getClass();
         this.name = (!(other instanceof OfficeSignedPartData) ? null : (OfficeSignedPartData)other).name;
         this.value = (!(other instanceof OfficeSignedPartData) ? null : (OfficeSignedPartData)other).value;
         this.enabled = (!(other instanceof OfficeSignedPartData) ? null : (OfficeSignedPartData)other).enabled;
         OfficeSignedPartData source = other instanceof OfficeSignedPartData ? (OfficeSignedPartData)other : null;
         this.version = source.version;
      }
   }

   public OfficeSignedPartData() {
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
