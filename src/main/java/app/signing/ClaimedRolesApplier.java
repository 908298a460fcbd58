/*
 * Copies a claimed-roles list onto a XadesSignatureProperties target: the text of the first role
 * when its value is an element, and the outer XML of the whole list.
 */
package app.signing;

import obnorix.XML.Security.TElXMLClaimedRole;
import obnorix.XML.Security.TElXMLClaimedRolesList;
import obnorix.XML.TElXMLDOMElement;

public final class ClaimedRolesApplier
{
	public XadesSignatureProperties target;

	public final void applyClaimedRoles(TElXMLClaimedRolesList list)
	{
		// Cleared first, so an empty list or a non-element first role leaves no earlier text.
		this.target.claimedRoleText = "";
		if (list.getCount() > 0)
		{
			TElXMLClaimedRole role = (TElXMLClaimedRole) list.getItem(0);
			// node type 1 is an element node
			if (role.getValue() != null && role.getValue().getNodeType() == 1)
				this.target.claimedRoleText = ((role.getValue() instanceof TElXMLDOMElement) ? (TElXMLDOMElement) role.getValue() : null).getTextContent();
		}

		this.target.claimedRolesXml = XmlSignatureUtils.joinOuterXml(list);
	}
}
