/*
 * Carries a qualifying-properties element and its DOM document out of a retrieval event as public
 * fields, together with a ReleaseObj flag.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXAdESRetrieveQualifyingPropertiesEventParams extends DestructibleObject
{
	public boolean ReleaseObj;

	public TElXMLDOMDocument Document;

	public TElXMLDOMElement PropElement;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// Nothing.
	}
}
