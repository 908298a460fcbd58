/*
 * An Issuer name element: a NameID element whose format defaults to the SAML 2.0 entity format,
 * both at construction and after loading when the document's format is empty or is the SAML 1.1
 * unspecified format.
 */
package obnorix.SAML;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLIssuerElement extends TElSAMLNameIDElement 
{
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public void loadFromXML(TElXMLDOMElement Source)
  {
    // The base class fills FFormat from the document first, so the check below sees the loaded
    // value.
    super.loadFromXML(Source);

    // an empty or unspecified format falls back to the entity format
    if ((FFormat.equals(SBStrUtils.EmptyString)) ||
      (FFormat.equals("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified")))
    {
      FFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
    }

  }

  public static void fpc_init_typed_consts_helper()
  {
    // No action
  }

  public TElSAMLIssuerElement()
  {
    this.FElementName = "Issuer";
    // Starts from the entity format, so a new Issuer that is never loaded keeps that format.
    this.FFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
  }
  
}
