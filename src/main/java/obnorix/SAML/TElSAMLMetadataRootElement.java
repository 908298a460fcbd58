/*
 * Base type for metadata root elements; detectType classifies a DOM element as a single-entity
 * root, a multiple-entity root or unknown.
 */
package obnorix.SAML;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLMetadataRootElement extends TElSAMLElement 
{
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}
	
	public static TSBSAMLMetaRootElementType detectType(Class Ref, TElXMLDOMElement Value)
	{
		TSBSAMLMetaRootElementType result;
		result = TSBSAMLMetaRootElementType.mretUnknown;
		// Only the local name is compared, so a namespace prefix does not matter; any name other
		// than the two listed yields mretUnknown.
		if (SBStrUtils.stringEquals(Value.getLocalName(),"EntityDescriptor"))
			result = TSBSAMLMetaRootElementType.mretSingleEntity;
		else if (SBStrUtils.stringEquals(Value.getLocalName(),"EntitiesDescriptor"))
			result = TSBSAMLMetaRootElementType.mretMultipleEntities;
		return result;	
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }
}
