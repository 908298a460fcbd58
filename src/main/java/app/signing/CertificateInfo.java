package app.signing;

/**
 * A copyable record of certificate fields. The constructor clears it through reset, and
 * newInstance goes through that constructor.
 */
public final class CertificateInfo extends CloneableState
{

   public String name;
   public int type;
   public String subject;
   public String issuer;
   public int validity;
   public String serialNumber;
   public String algorithm;
   public int flags;
   public boolean critical;
   public String value;

   /**
    * Other types go to throwInvalidObjectType before any field is touched. All ten fields are
    * copied.
    */
   @Override
   public final void copyFrom(CloneableState x)
   {
      if(!(x instanceof CertificateInfo))
         CopyList2.throwInvalidObjectType();
      this.name = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).name;
      this.type = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).type;
      this.subject = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).subject;
      this.issuer = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).issuer;
      this.validity = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).validity;
      this.serialNumber = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).serialNumber;
      this.algorithm = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).algorithm;
      this.flags = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).flags;
      this.critical = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).critical;
      this.value = (x instanceof CertificateInfo ? ((CertificateInfo)x) : null).value;
   }

   public CertificateInfo() { reset(); }

   /**
    * Strings become "" rather than null, and the numbers and critical become 0 or false.
    */
   public final void reset()
   {
      name = "";
      type = 0;
      subject = "";
      issuer = "";
      validity = 0;
      serialNumber = "";
      algorithm = "";
      flags = 0;
      critical = false;
      value = "";
   }

   @Override
   public final CloneableState newInstance()
   {
      return new CertificateInfo();
   }

}
