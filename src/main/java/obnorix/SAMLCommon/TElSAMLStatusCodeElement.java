/*
 * Holds one SAML protocol StatusCode as two strings: the Value attribute of the element, and the
 * Value of an optional single nested StatusCode, which is kept as FSubValue. loadFromXML fills
 * both strings from a DOM element, and saveToXML rebuilds the element, adding one nested child
 * when a sub value is set. Both methods use a short-lived second instance of this class for the
 * nested level. assign copies both strings from another instance, and clear and Destroy go through
 * cleanup before calling the base class.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLStatusCodeElement extends TElSAMLElement
{
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    protected String FValue;
    protected String FSubValue;
    /**
     * Each field goes through a one-element array so releaseString can hand back a replacement
     * value, which is then written back into the field; clear, assign and Destroy all start from
     * here.
     */
    private void cleanup() {
        String[] tmpFValue = new String[1];
        ArrayHelper.init(tmpFValue, 0);
        tmpFValue[0] = FValue;
        SBUtils.releaseString(tmpFValue);
        FValue = tmpFValue[0];

        String[] tmpFSubValue = new String[1];
        ArrayHelper.init(tmpFSubValue, 0);
        tmpFSubValue[0] = FSubValue;
        SBUtils.releaseString(tmpFSubValue);
        FSubValue = tmpFSubValue[0];
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Both strings start as EmptyString, so a new instance saves without a nested StatusCode until
     * setSubValue gives it a different value.
     */
    public TElSAMLStatusCodeElement() {
        super();
        FValue = SBStrUtils.EmptyString;
        FSubValue = FValue;
    }

    @Override
    public void assign(TElSAMLElement source) {
        // Only another status code can be copied; any other TElSAMLElement is rejected before the
        // base state is touched.
        if (!(source instanceof TElSAMLStatusCodeElement))
            throw new EElSAMLError("Invalid type cast");
        super.assign(source);
        cleanup();
        TElSAMLStatusCodeElement src = (TElSAMLStatusCodeElement) source;
        FValue = src.getValue();
        FSubValue = src.getSubValue();
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    public String getValue() {
        return FValue;
    }

    public String getSubValue() {
        return FSubValue;
    }

    public void setValue(String value) {
        FValue = value;
    }

    public void setSubValue(String value) {
        FSubValue = value;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElDumper dumper = SBDumper.Dumper;
        // Tracing runs only when a global dumper exists, its level ordinal is not zero and there
        // is an element to print; the message is built in a one-element holder and written at
        // trace level.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            String[] tmpVar = new String[1];
            ArrayHelper.init(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.append(tmpVar,"Element: ", element.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusCodeElement", "LoadFromXML", tmpVar[0]);
        }
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared here, so a StatusCode element from any namespace passes
        // this check.
        if (ArrayHelper.compare(element.getLocalName(), "StatusCode") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        // State is reset and the element remembered before the Value attribute is looked up, so a
        // missing attribute throws after the old values are already gone.
        clear();
        FXMLElement = element;
        TElXMLDOMNode valueNode = element.getAttributes().getNamedItem("Value");
        if (valueNode == null)
            throw new EElSAMLError("Missing required attribute");
        FValue = ((TElXMLDOMAttr) valueNode).getValue();
        // The nested child is read with a temporary instance, which parses its own children
        // recursively, but only that instance's Value is kept: for a StatusCode A holding B
        // holding C, FValue becomes A, FSubValue becomes B, and C is dropped.
        TElXMLDOMElement subelement = SBXMLSAMLCore.samlFindChildElement(element, "StatusCode", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (subelement != null) {
            TElSAMLStatusCodeElement subobj = new TElSAMLStatusCodeElement();
            try {
                subobj.loadFromXML(subelement);
                FSubValue = subobj.getValue();
            } finally {
                Object[] tmpobj = new Object[1];
                tmpobj[0] = subobj;
                SBUtils.freeAndNil(tmpobj);
                subobj = (TElSAMLStatusCodeElement) tmpobj[0];
            }
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
            String[] tmpVar = new String[1];
            ArrayHelper.init(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.append(tmpVar,"Document: ", document.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusCodeElement", "SaveToXML", tmpVar[0]);
        }
        TElXMLDOMElement result;
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusCode");
        result.setAttribute("Value", FValue);
        // A nested element is written only when FSubValue differs from EmptyString. The helper
        // instance keeps its own empty sub value, so the output has at most two levels; for
        // example, Value A with sub value B gives a StatusCode A with one child StatusCode B.
        if (!SBStrUtils.stringEquals(FSubValue, SBStrUtils.EmptyString)) {
            TElSAMLStatusCodeElement subnode = new TElSAMLStatusCodeElement();
            try {
                subnode.setValue(FSubValue);
                result.appendChild(subnode.saveToXML(document, formatter));
            } finally {
                Object[] tmpobj = new Object[1];
                tmpobj[0] = subnode;
                SBUtils.freeAndNil(tmpobj);
                subnode = (TElSAMLStatusCodeElement) tmpobj[0];
            }
        }
        TElDumper dumper1 = SBDumper.Dumper;
        // This second trace prints the built element, so unlike the first it does not check the
        // document.
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            String[] tmpVar1 = new String[1];
            ArrayHelper.init(tmpVar1, 0);
            tmpVar1[0] = "";
            ArrayHelper.append(tmpVar1,"Result: ", result.getInnerXML());
            dumper1.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusCodeElement", "SaveToXML", tmpVar1[0]);
        }
        return result;
    }

}
