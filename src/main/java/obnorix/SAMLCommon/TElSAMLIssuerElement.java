/*
 * Represents a SAML Issuer as a NameID whose format defaults to the SAML 2.0 entity format, both
 * at construction and after loading.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLIssuerElement extends TElSAMLNameIDElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElSAMLIssuerElement()
	{
		FElementName = "Issuer";
		FFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement aElement)
	{
		super.loadFromXML(aElement);
		// After the base load, a format equal to EmptyString or to the SAML 1.1 unspecified format
		// is replaced with the entity format.
		if (ArrayHelper.compareStr(FFormat, SBStrUtils.EmptyString) == 0 || 
			ArrayHelper.compareStr(FFormat, "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified") == 0)
		{
			FFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
		}
	}
	
}
