/*
 * Maps a SAML protocol StatusCode XML element to two strings: the required Value attribute and,
 * optionally, the Value of a nested StatusCode child. loadFromXML checks the element's local name,
 * requires the Value attribute, and parses a nested child through a temporary instance of this
 * class, keeping only that instance's Value. saveToXML rebuilds the element and, when the
 * sub-value is non-empty, appends one nested child built the same way. Only two levels are kept,
 * because anything nested below the child is parsed into the temporary instance and freed with it.
 * cleanup releases both strings and is shared by clear, assign and Destroy.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>StatusCode element class.</p>
 */
public class TElSAMLStatusCodeElement extends TElSAMLElement
{
    /**
     * The URI-identified code representing the status of the corresponding
     * request.
     */
    protected String FValue;

    /*!< The value of a subordinate second-level status code. */
    protected String FSubValue;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Both fields start empty, so saveToXML writes no nested child until a sub-value is set.
     */
    public TElSAMLStatusCodeElement()
    {
        super();

        FValue = SBStrUtils.EmptyString;
        FSubValue = SBStrUtils.EmptyString;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // Trace output is written only when a dumper exists and its level ordinal is non-zero, and
        // it never changes the parsed result.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (element != null)
            {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("Element: ", element.getInnerXML(), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusCodeElement", "LoadFromXML",
                        msg[0]);
            }
        }
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared, so an element named StatusCode passes this check
        // whatever its namespace or prefix.
        if (!element.getLocalName().equals("StatusCode"))
        {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            String[] parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = "Invalid XML element.: the element name is ";
            parts[1] = element.getLocalName();
            parts[2] = ", expected: StatusCode";
            ArrayHelper.concatAll(msg, parts);
            throw new EElSAMLError(725009, msg[0]);
        }
        // clear runs only after the name check, so a wrongly named element leaves earlier values
        // intact; a missing Value attribute, however, throws after clear has already reset the
        // fields and FXMLElement has been set.
        clear();
        FXMLElement = element;

        TElXMLDOMAttr attr = (TElXMLDOMAttr)(element.getAttributes().getNamedItem("Value"));
        if (attr == null)
            throw new EElSAMLError("Missing required attribute: Value");
        FValue = attr.getValue();
        // A nested StatusCode is looked up only in the SAML 2.0 protocol namespace and parsed
        // recursively; the temporary instance is freed in finally even when its loadFromXML
        // throws.
        TElXMLDOMElement el = SBXMLSAMLCore.samlFindChildElement(element,
                "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (el != null)
        {
            TElSAMLStatusCodeElement statusCode = new TElSAMLStatusCodeElement();
            try
            {
                statusCode.loadFromXML(el);
                FSubValue = statusCode.getValue();
            }
            finally
            {
                Object[] statusCodeRef = {statusCode};
                SBUtils.freeAndNil(statusCodeRef);
            }
        }
    }

    private void cleanup()
    {
        String[] valueRef = new String[1];
        ArrayHelper.initStrings(valueRef, 0);
        valueRef[0] = FValue;
        SBUtils.releaseString(valueRef);
        FValue = valueRef[0];
        String[] subValueRef = new String[1];
        ArrayHelper.initStrings(subValueRef, 0);
        subValueRef[0] = FSubValue;
        SBUtils.releaseString(subValueRef);
        FSubValue = subValueRef[0];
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
    public void assign(TElSAMLElement source)
    {
        // A source of the wrong type is rejected before any state changes; then base data is
        // copied, the old strings are released and both values are taken from the source.
        if (!(source instanceof TElSAMLStatusCodeElement))
            throw new EElSAMLError("Invalid type cast");
        super.assign(source);
        cleanup();
        FValue = ((TElSAMLStatusCodeElement) source).getValue();
        FSubValue = ((TElSAMLStatusCodeElement) source).getSubValue();
    }

    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }

    public String getSubValue()
    {
        return FSubValue;
    }

    public String getValue()
    {
        return FValue;
    }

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
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusCodeElement", "SaveToXML",
                        msg[0]);
            }
        }
        TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(doc,
                "urn:oasis:names:tc:SAML:2.0:protocol", "StatusCode", FCustomPrefix);
        result.setAttribute("Value", FValue);
        // For example, Value set to a responder URI and SubValue set to a request-denied URI
        // yields an outer StatusCode with one child StatusCode carrying the second URI, while an
        // empty SubValue yields just the outer element.
        if (!SBStrUtils.stringEquals(FSubValue, SBStrUtils.EmptyString))
        {
            // The temporary object only builds the child for doc; its element is appended before
            // the object is freed in finally.
            TElSAMLStatusCodeElement statusElement = new TElSAMLStatusCodeElement();
            try
            {
                statusElement.setValue(FSubValue);
                result.appendChild(statusElement.saveToXML(doc, pFormatter));
            }
            finally
            {
                Object[] statusElementRef = {statusElement};
                SBUtils.freeAndNil(statusElementRef);
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("Result: ", result.getInnerXML(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusCodeElement", "SaveToXML",
                    msg[0]);
        }
        return result;
    }

    /**
     * Assigning an empty string here suppresses the nested child on the next save.
     */
    public void setSubValue(String value)
    {
        FSubValue = value;
    }

    public void setValue(String value)
    {
        FValue = value;
    }

}
