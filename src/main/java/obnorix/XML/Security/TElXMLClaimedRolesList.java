/*
 * A claimed-roles list that can add a role built from plain text.
 */
package obnorix.XML.Security;

import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLClaimedRolesList
	extends TElXMLAnyTypeList
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
	
	
	public final int addText(short version, TElXMLDOMDocument document, String roleName)
	{
		// The role's value is a new element named "temp" from the given document, holding roleName
		// as its text. The return value is add's result.
		TElXMLAnyType o = new TElXMLClaimedRole(version);
		o.setValue(document.createElement("temp"));
		((TElXMLDOMElement) o.getValue()).setTextContent(roleName);
		return add(o);
	}
}
