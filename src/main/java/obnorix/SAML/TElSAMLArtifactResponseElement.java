/*
 * Reads and writes an ArtifactResponse, a status response that carries one extra message element.
 * loadFromXML lets the base class read its shared children, then takes the first child element
 * whose local name is not in FBaseElementNames as FOptional. saveToXML appends a deep imported
 * copy of that element after the base content, then runs doAfterSave and an optional trace dump.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLArtifactResponseElement extends TElSAMLStatusResponseType
{
    protected TElXMLDOMElement FOptional;

    private final void cleanup()
    {
        // Only the reference is dropped, because the element belongs to the document it was loaded
        // from.
        FOptional = null;
    }

    public TElXMLDOMElement getOptional()
    {
        return FOptional;
    }

    public void setOptional(TElXMLDOMElement value)
    {
        FOptional = value;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement XML)
    {
        super.loadFromXML(XML);
        
        TElXMLDOMNode curNode = XML.getFirstChild();
        
        // Looking for Optional: the first child element that is not one of the base type's elements
        while (curNode != null)
        {
            if (curNode instanceof TElXMLDOMElement)
            {
                boolean isBaseElement = false;
                // The match is on local name only, so namespaces are ignored. For example, if
                // FBaseElementNames held "Issuer" and "Status", children Issuer, Status, Response
                // would pick Response. Text and other non-element nodes are skipped.
                for (int i = 0, stop = ((FBaseElementNames != null) ? FBaseElementNames.length : 0) - 1; i <= stop; i++)
                {
                    if (SBStrUtils.stringEquals(curNode.getLocalName(), FBaseElementNames[i]))
                    {
                        isBaseElement = true;
                        break;
                    }
                }
                if (!isBaseElement)
                {
                    FOptional = (TElXMLDOMElement)curNode;
                    break;
                }
            }
            curNode = curNode.getNextSibling();
        }
        
        // If every child element is a base element, error 725009 is raised.
        if (FOptional == null)
            throw new EElSAMLError(725009, "Invalid XML element.: Optional element not found");
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument XML, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result;
        TElXMLDOMElement optional;
        
        result = super.saveToXML(XML, formatter);
        
        optional = FOptional;
        // The element is imported deeply into the target document, because it may belong to a
        // different document, and it is then appended after the base elements.
        if (optional != null)
            result.appendChild(XML.importNode(optional, true));
        
        doAfterSave(XML, result);
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLArtifactResponseElement", "SaveToXML", "" + "Result: " + result.getInnerXML());
        
        return result;
    }


    public TElSAMLArtifactResponseElement()
    {
        super();
        FElementName = "ArtifactResponse";
    }

    static
    {
        fpc_init_typed_consts_helper();
    }



    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }

    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }
}
