package app.signing;

/**
 * A copyable record of the proxy settings behind obnorix.ProxySettings, kept in fields named as
 * certificate fields. The constructor clears it through reset, and newInstance goes through that
 * constructor.
 */
public final class ProxySettingsData extends CloneableState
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
      if(!(x instanceof ProxySettingsData))
         CopyList2.throwInvalidObjectType();
      this.name = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).name;
      this.type = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).type;
      this.subject = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).subject;
      this.issuer = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).issuer;
      this.validity = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).validity;
      this.serialNumber = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).serialNumber;
      this.algorithm = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).algorithm;
      this.flags = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).flags;
      this.critical = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).critical;
      this.value = (x instanceof ProxySettingsData ? ((ProxySettingsData)x) : null).value;
   }

   public ProxySettingsData() { reset(); }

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
      return new ProxySettingsData();
   }

}
