/*
 * Wraps a single AssertionIDRef element whose text content is the referenced assertion ID.
 * loadFromXML checks the element, clears the old value and copies the text. saveToXML emits a SAML
 * 2.0 AssertionIDRef that carries the text under the custom prefix.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAssertionIDRefElement
    extends TElSAMLAssertionType  
{
    protected String FValue;
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "LoadFromXML", "Element: " + (element.getInnerXML()));
        }
        
        if (element == null) throw new EElSAMLError(725003, "No XML element available.");
        // The local name is checked but not the namespace, so an AssertionIDRef element from any
        // namespace is accepted.
        if (!(element.getLocalName().equals("AssertionIDRef"))) throw new EElSAMLError(725009, "Invalid XML element.");
        clear();
        
        FXMLElement = element;
        
        // The whole text content becomes the value; no trimming is done here.
        FValue = element.getTextContent();
        
    }
    
    
    private void cleanup() {
        // The one-element array lets releaseString return the released string, which is stored
        // back into FValue.
        String[] tempString_0 = {FValue};
        SBUtils.releaseString(tempString_0);
        FValue = tempString_0[0];
        
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    static {
        fpc_init_typed_consts_helper(); 
    }
    
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();
    }
    
    @Override
    public void clear() {
        cleanup();
        super.clear();
    }
    
    public String getValue() {
        return FValue;
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "SaveToXML", "Document: " + (doc.getInnerXML()));
        }
        
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "AssertionIDRef", FCustomPrefix);
        // The value from setValue or from the last load is written as the element's text as it
        // stands.
        result.setTextContent(FValue);
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "SaveToXML", "Result: " + (result.getInnerXML()));
        }
        
        return result;
    }
    
    public void setValue(String value) {
        FValue = value;
    }
    
}
