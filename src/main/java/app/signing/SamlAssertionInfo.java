/*
 * Holds SAML assertion settings as strings, a flag and numbers, plus two SamlIdentifierData lists
 * that this object owns. newInstance builds a fresh object, whose constructor runs reset, and
 * copyFrom then overwrites it field by field. The two lists are never replaced; their contents are
 * only reset or copied into.
 */
package app.signing;

public final class SamlAssertionInfo extends CloneableState {
   public String version;
   public String label;
   public boolean enabled;
   public int mode;
   public String endpoint;
   public String realm;
   public String issuer;
   public String subject;
   public int timeoutSeconds;
   public int sessionIndex;
   /**
    * Final, so reset and copyFrom change its contents, never the reference.
    */
   public final SamlIdentifierData primaryList = new SamlIdentifierData();
   public final SamlIdentifierData secondaryList = new SamlIdentifierData();

   public SamlAssertionInfo() {
      // Shares reset's defaults, so a new instance equals a reset one.
      this.reset();
   }

   @Override
   public final CloneableState newInstance() {
      return new SamlAssertionInfo();
   }

   /**
    * Defaults are version "2.0", mode 2, sessionIndex -1, empty strings, and both lists reset in
    * place.
    */
   public final void reset() {
      this.version = "2.0";
      // Together with timeoutSeconds 0 these complete the defaults, so every field is set here.
      this.enabled = false;
      this.endpoint = "";
      this.issuer = "";
      this.subject = "";
      this.label = "";
      this.realm = "";
      this.timeoutSeconds = 0;
      // Uses -1 here, while the other numbers default to 0.
      this.sessionIndex = -1;
      this.secondaryList.reset();
      this.primaryList.reset();
      this.mode = 2;
   }

   @Override
   public final void copyFrom(CloneableState other) {
      if (!(other instanceof SamlAssertionInfo)) {
         ValueUtils.throwInvalidObjectType();
         // Only reached if throwInvalidObjectType returns; it stops the cast below from running.
         throw null;
      }

      SamlAssertionInfo source = (SamlAssertionInfo)other;
      // Strings are assigned by reference, so both objects then hold the same string objects.
      this.version = source.version;
      this.enabled = source.enabled;
      this.endpoint = source.endpoint;
      this.issuer = source.issuer;
      this.subject = source.subject;
      this.label = source.label;
      this.realm = source.realm;
      // The lists are final, so they are copied into the existing instances.
      this.secondaryList.copyFrom(source.secondaryList);
      this.primaryList.copyFrom(source.primaryList);
      this.timeoutSeconds = source.timeoutSeconds;
      this.mode = source.mode;
      this.sessionIndex = source.sessionIndex;
   }
}
