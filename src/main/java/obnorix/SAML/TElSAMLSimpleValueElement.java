package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>SAML element that keeps a tag name, namespace and raw inner XML content.</p>
 */
public class TElSAMLSimpleValueElement extends TElSAMLElement
{
    /**
     * The local name of the element.
     */
    protected String FTagName;

    /**
     * The content which will be assigned to the document element.
     */
    protected String FTagContent;

    /**
     * The namespace of the principal element.
     */
    protected String FTagNamespace;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Releases the three string fields. Destroy and clear both call it, so either one leaves no
     * name, namespace or content behind.
     */
    private void cleanup()
    {
        String[] nameRef = new String[1];
        ArrayHelper.initStrings(nameRef, 0);
        nameRef[0] = FTagName;
        SBUtils.releaseString(nameRef);
        FTagName = nameRef[0];
        String[] namespaceRef = new String[1];
        ArrayHelper.initStrings(namespaceRef, 0);
        namespaceRef[0] = FTagNamespace;
        SBUtils.releaseString(namespaceRef);
        FTagNamespace = namespaceRef[0];
        String[] contentRef = new String[1];
        ArrayHelper.initStrings(contentRef, 0);
        contentRef[0] = FTagContent;
        SBUtils.releaseString(contentRef);
        FTagContent = contentRef[0];
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Own fields are released before the base class runs its teardown.
        cleanup();
        super.Destroy();
    }

    /**
     * <p>Resets all internal fields of the element to default values.</p>
     */
    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }

    /**
     * <p>Returns the name of the element (tag).</p>
     * 
     * @return The name of the tag.
     */
    public String getTagName()
    {
        return FTagName;
    }

    /**
     * <p>Sets the name of the element (tag).</p>
     */
    public void setTagName(String value)
    {
        FTagName = value;
    }

    public String getTagContent()
    {
        return FTagContent;
    }

    public void setTagContent(String value)
    {
        FTagContent = value;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // Tracing runs only when a dumper exists and its level ordinal is above zero. It happens
        // before the null check, so a null element is simply not logged.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (element != null)
            {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Element: ", element.getInnerXML(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSimpleValueElement", "LoadFromXML",
                        msg[0]);
            }
        }
        if (element == null)
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        // Clearing comes before the new values so nothing from a previous load survives. The
        // source element is kept by reference in FXMLElement.
        clear();
        FXMLElement = element;
        FTagName = element.getLocalName();
        // Content is the raw inner XML, so nested elements and attributes are kept verbatim and
        // written back unchanged by saveToXML.
        FTagContent = element.getInnerXML();
        FTagNamespace = element.getNamespaceURI();
    }

    /**
     * <p>Outputs an XML representation of the element.</p>
     * 
     * @param doc The XML document that owns the new element.
     * 
     * @return The XML representation of the element.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter pFormatter)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (doc != null)
            {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Document: ", doc.getInnerXML(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSimpleValueElement", "SaveToXML",
                        msg[0]);
            }
        }
        // Namespace, name and prefix come straight from the fields. FTagContent is inserted as
        // markup rather than escaped text.
        TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(doc, FTagNamespace, FTagName, FCustomPrefix);
        result.setInnerXML(FTagContent);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Result: ", result.getInnerXML(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSimpleValueElement", "SaveToXML",
                    msg[0]);
        }
        return result;
    }

    public String getTagNamespace()
    {
        return FTagNamespace;
    }

    public void setTagNamespace(String value)
    {
        FTagNamespace = value;
    }

}
