/*
 * Base for key info items: loadFromXML does nothing and saveToXML returns null, so subclasses must
 * override both to read or write XML.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoItem extends EventSender
{
	public TElXMLKeyInfoItem()
	{
		super();
		
	}
	
	public void loadFromXML(TElXMLDOMNode node)
	{

	}

	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		// Yields null, which callers receive when a subclass does not override.
		TElXMLDOMNode node = null; 

		return node;
	}
	
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		TElXMLKeyInfoItem.fpc_init_typed_consts_helper();
	}

}
