/*
 * Models a SAML AssertionIDRequest made of the inherited request fields plus a list of
 * AssertionIDRef children. loadFromXML lets the base class read the common request parts, then
 * selects each saml:AssertionIDRef child and parses it into its own reference object. saveToXML
 * has the base class build the request element, appends the references in list order and then
 * calls doAfterSave. cleanup frees the reference objects, and both clear and Destroy use it.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAssertionIDRequestElement
    extends TElSAMLRequestAbstractType  
{
    /**
     * Owns TElSAMLAssertionIDRefElement objects, which cleanup frees.
     */
    protected ArrayList FReferences = new ArrayList();
    public TElSAMLAssertionIDRequestElement() {
        // The element name is fixed here at construction, before any load or save runs.
        FElementName = "AssertionIDRequest";
    }
    
    private void cleanup() {
        int i;
        
        for (i = 0; i < FReferences.getCount(); i++) {
            Object[] tempObject_0 = {(TElSAMLAssertionIDRefElement) FReferences.getItem(i)};
            SBUtils.freeAndNil(tempObject_0);
            
        }
        FReferences.clear();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    static {
        fpc_init_typed_consts_helper(); 
    }
    
    @Override
    public void Destroy() {
        cleanup();
        Object[] tempObject_0 = {FReferences};
        SBUtils.freeAndNil(tempObject_0);
        FReferences = (ArrayList) tempObject_0[0];
        super.Destroy();
    }
    
    /**
     * Adds an empty reference and returns the value reported by add_2; the caller fills it in
     * through getReference and then setValue.
     */
    public final int addReference() {
        int result;
        result = FReferences.add_2(new TElSAMLAssertionIDRefElement());
        return result;
    }
    
    @Override
    public void clear() {
        cleanup();
        super.clear();
    }
    
    public final TElSAMLAssertionIDRefElement getReference(int index) {
        TElSAMLAssertionIDRefElement result;
        // Indexes out of range return null instead of raising an error.
        if ((index < 0) || (FReferences.getCount() <= index)) {
            result = null;
            return result;
        }
        result = (TElSAMLAssertionIDRefElement) FReferences.getItem(index);
        return result;
    }
    
    public final int getReferenceCount() {
        int result;
        result = FReferences.getCount();
        return result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement request) {
        // The base request is loaded before the references are read.
        super.loadFromXML(request);
        TElSAMLAssertionIDRefElement idRef;
        TElXMLNamespaceMap nameSpaceManager = null;
        TElXMLNodeSet nodes = null;
        int i;
        try {
            nameSpaceManager = new TElXMLNamespaceMap();
            // The saml prefix is bound to the SAML 2.0 assertion namespace, so AssertionIDRef
            // children in SAML 1.0 or any other namespace are not matched.
            nameSpaceManager.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            nodes = request.selectNodes("saml:AssertionIDRef", nameSpaceManager);
            if (nodes != null) {
                for (i = 0; i < nodes.getCount(); i++) {
                    idRef = new TElSAMLAssertionIDRefElement();
                    // Each match is parsed and then appended, so the order of the references
                    // follows the node set returned by selectNodes.
                    idRef.loadFromXML((TElXMLDOMElement) nodes.getNode(i));
                    FReferences.add_2(idRef);
                    
                }
            }
            
        } finally {
            // The node set and the namespace map are freed in the finally block, so they are
            // released even when parsing a reference throws.
            Object[] tempObject_0 = {nodes};
            SBUtils.freeAndNil(tempObject_0);
            Object[] tempObject_1 = {nameSpaceManager};
            SBUtils.freeAndNil(tempObject_1);
        }
    }
    
    public final void removeReference(int index) {
        if ((index >= 0) && (FReferences.getCount() > index))
            FReferences.removeAt(index);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        int i;
        
        result = super.saveToXML(doc, formatter);
        for (i = 0; i < FReferences.getCount(); i++) {
            result.appendChild(((TElSAMLAssertionIDRefElement) FReferences.getItem(i)).saveToXML(doc, formatter));
        }
        
        // doAfterSave runs after every reference has been appended, so it receives the complete
        // request element.
        doAfterSave(doc, result);
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAssertionIDRequestElement", "SaveToXML", "Result: " + (result.getInnerXML()));
        }
        
        return result;
    }
    
}
