/*
 * fpcInitializeRec sets all seven fields to empty strings rather than leaving them null.
 * fpcDeepCopy copies each field to another TName.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

// Distinguished name parts of a certificate subject or issuer
public final class TName extends Copyable
{
  public String Country;
  public String StateOrProvince;
  public String Locality;
  public String Organization;
  public String OrganizationUnit;
  public String CommonName;
  public String EMailAddress;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public void fpcInitializeRec()
  {
    Country = "";
    StateOrProvince = "";
    Locality = "";
    Organization = "";
    OrganizationUnit = "";
    CommonName = "";
    EMailAddress = "";
  }

  @Override
  public void fpcDeepCopy(Copyable __Dest)
  {
    TName result = (TName) __Dest;
    // Only string references are copied. Because Java strings are immutable, assigning a new value
    // to a field of one instance does not affect the other.
    result.Country = this.Country;
    result.StateOrProvince = this.StateOrProvince;
    result.Locality = this.Locality;
    result.Organization = this.Organization;
    result.OrganizationUnit = this.OrganizationUnit;
    result.CommonName = this.CommonName;
    result.EMailAddress = this.EMailAddress;
  }
}
