/*
 * Turns a current-user-privilege-set element into a bitmask. Every element child of each privilege
 * element is mapped from its namespace and local name by SBWebDAVCommon.strToPrivilege, and the
 * results are ORed into FValue.
 */
package obnorix.DAVClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * A set of user privileges.
 */
public class TElWebDAVPrivilegeSet  extends TSBBaseObject 
{
	/**
	 * loadFromXML ORs bits in without clearing this first, so a second load keeps bits from the
	 * first.
	 */
	int FValue;

	/**
	 * Destroys the instance and all its sub-components.
	 */
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Loads the object from an XML representation.
	 */
	public final void loadFromXML(TElXMLDOMElement el)
	{
		TElXMLDOMNode node;

		if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			{
				String[] msg = {
						"" 
						};
				ArrayHelper.appendTo(msg,
				"Element: "
				,
				el.getInnerXML()
						);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVClient", "SBWebDAVClient", "TElWebDAVPrivilegeSet", "LoadFromXML"
						,
				msg[0
				]);
			}
		}

	    if (!SBStrUtils.stringEquals(el.getLocalName(), "current-user-privilege-set")) {
	        throw new EElWebDAVError(0x0002B801,"Invalid XML structure");
		}
	    // The single child element must be named privilege, otherwise the structure error is
	    // thrown.
	    el = SBWebDAVCommon.singleChildElement(el);
	    if ((el == null) || (SBStrUtils.stringEquals(el.getLocalName(), "privilege") == false)) {
	        throw new EElWebDAVError(0x0002B801,"Invalid XML structure");
		}

	    // that privilege element and each privilege sibling after it holds one privilege
	    for (TElXMLDOMNode priv = el; priv != null; priv = priv.getNextSibling()) {
	    // Node type 1 is an element in DOM numbering, so text, comments and other-named elements
	    // are passed over. For example,
	    // <privilege><read/></privilege><privilege><write/></privilege> ORs both mapped values.
	    if ((priv.getNodeType() != 1) || !SBStrUtils.stringEquals(priv.getLocalName(), "privilege"))
	        continue;
	    node = priv.getFirstChild();
	    while (node != null) {
	        // element nodes only
	        if (node.getNodeType() == 1) {
	            FValue |= SBWebDAVCommon.strToPrivilege(node.getNamespaceURI(), node.getLocalName());
			}
	        node = node.getNextSibling();
		}
	    }

	}

	/**
	 * A set of user privileges.
	 */
	public int getValue() {
		return FValue;
	}

	public void setValue(int newValue) {
		FValue = newValue;
	}

}
