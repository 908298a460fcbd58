/*
 * Reads a current-user-privilege-set element into an integer bit mask of privileges. loadFromXML
 * checks the element name and requires the node returned by singleChildElement to be a privilege.
 * It then ORs into FValue the strToPrivilege value of each child element of that privilege and of
 * every later privilege sibling. getValue and setValue read and replace the mask directly.
 */
package obnorix.DAV.Client;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVPrivilegeSet extends TSBBaseObject
{
    /**
     * Starts at 0, and loadFromXML only adds bits. Loading twice therefore keeps the bits from the
     * first load unless setValue resets the mask.
     */
    int FValue;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

    public TElWebDAVPrivilegeSet()
    {
        super();
        FValue = 0;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public int getValue()
    {
        return FValue;
    }

    public final void loadFromXML(TElXMLDOMElement elem)
    {
        TElXMLDOMNode currNode;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVPrivilegeSet", "LoadFromXML", "Element: " + elem.getInnerXML());
        }

        if (SBStrUtils.stringEquals(elem.getLocalName(), "current-user-privilege-set") == false)
        {
            throw new EElWebDAVError(178177, "Invalid XML structure");
        }

        // Its first child element must be privilege; a missing or differently named child throws.
        elem = SBWebDAVCommon.singleChildElement(elem);
        if (elem == null || SBStrUtils.stringEquals(elem.getLocalName(), "privilege") == false)
        {
            throw new EElWebDAVError(178177, "Invalid XML structure");
        }

        // That privilege element and each privilege sibling after it name one privilege each.
        for (TElXMLDOMNode privNode = elem; privNode != null; privNode = privNode.getNextSibling())
        {
            // Node type 1 is the DOM element type, so text, comments and elements not named
            // privilege are skipped.
            if (privNode.getNodeType() != 1 || SBStrUtils.stringEquals(privNode.getLocalName(), "privilege") == false)
            {
                continue;
            }
            currNode = privNode.getFirstChild();
            while (currNode != null)
            {
                // element nodes only
                if (currNode.getNodeType() == 1)
                {
                    // If one privilege holds read and a later one holds write, FValue ends as the
                    // OR of both strToPrivilege values. Bits already set stay set.
                    FValue = FValue | SBWebDAVCommon.strToPrivilege(currNode.getNamespaceURI(), currNode.getLocalName());
                }
                currNode = currNode.getNextSibling();
            }
        }
    }

    public void setValue(int value)
    {
        FValue = value;
    }
}
