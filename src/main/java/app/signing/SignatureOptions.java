/*
 * Carries signing options: subject, issuer, algorithm, label, key length and flags. copyFrom
 * copies all six from another instance, and newInstance returns one set to the constructor
 * defaults.
 */
package app.signing;

public final class SignatureOptions extends CloneableState
{

   public String subject;

   public String issuer;

   public String algorithm;

   public String label;

   public int keyLength;

   public int flags;

   @Override
   public final void copyFrom(CloneableState x)
   {
      // Any argument of another type goes to throwInvalidObjectType before any field is assigned.
      if(!(x instanceof SignatureOptions))
         CopyList2.throwInvalidObjectType();
      this.subject = (x instanceof SignatureOptions ? ((SignatureOptions)x) : null).subject;
      this.issuer = (x instanceof SignatureOptions ? ((SignatureOptions)x) : null).issuer;
      this.algorithm = (x instanceof SignatureOptions ? ((SignatureOptions)x) : null).algorithm;
      this.label = (x instanceof SignatureOptions ? ((SignatureOptions)x) : null).label;
      this.keyLength = (x instanceof SignatureOptions ? ((SignatureOptions)x) : null).keyLength;
      this.flags = (x instanceof SignatureOptions ? ((SignatureOptions)x) : null).flags;
   }

   @Override
   public final CloneableState newInstance()
   {
      return new SignatureOptions();
   }

   public SignatureOptions()
   {
      // The string fields start empty rather than null. keyLength starts at 0x21 and flags at 0.
      this.subject = "";
      this.issuer = "";
      this.algorithm = "";
      this.label = "";
      this.keyLength = 0x21;
      this.flags = 0;
   }
}
