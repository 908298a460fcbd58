/*
 * Handles an attribute that may be encrypted, through an owned TElSAMLEncryptedElement helper
 * named "EncryptedAttribute". loadFromXML stores the outer element and lets the helper load it,
 * but does not parse any attribute data from it. Attribute data is parsed only when decrypt
 * succeeds, by giving the plaintext to the parent class. saveToXML leaves all output to the
 * helper, so a helper must first come from loadFromXML or setEncryptedElement.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedAttributeElement extends TElSAMLAttributeElement
{
    protected TElSAMLEncryptedElement FEncryptedElement;
    
    
    /**
     * Runs freeAndNil even when the field is already null.
     */
    private final void cleanup() 
    {
        Object[] encrypted = {FEncryptedElement};
        SBUtils.freeAndNil(encrypted);
        FEncryptedElement = (TElSAMLEncryptedElement) encrypted[0];
    }
    
    public TElSAMLEncryptedAttributeElement() {
        super();
        
    }
    
    @Override
    public void  Destroy() 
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
    
    @Override
    public void loadFromXML(TElXMLDOMElement elem) 
    {
        // clear frees the previous helper before the outer element is replaced.
        clear();
        FXMLElement = elem;
        
        FEncryptedElement = new TElSAMLEncryptedElement();
        // The name must be set before loading, because the helper checks the element's local name
        // against it.
        FEncryptedElement.setElementName("EncryptedAttribute");
        FEncryptedElement.loadFromXML(elem);
    }
    
    public final void decrypt() 
    {
        if (FEncryptedElement == null) 
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        
        FEncryptedElement.decrypt();
        
        // The parent attribute parser runs only on plaintext; if no encryption handler is present
        // the helper stays encrypted and nothing is parsed.
        if (FEncryptedElement.getDecrypted()) 
        {
            super.loadFromXML(FEncryptedElement.getXMLElement());
        }
    }
    
    // Adds XML representation of the element to a document.
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
    {
        TElXMLDOMElement result = null;
        // The result is the helper's wrapper element, and this class adds nothing of its own.
        result = FEncryptedElement.saveToXML(doc, formatter);
        return result;
    }
    
    public TElSAMLEncryptedElement getEncryptedElement() {
        return FEncryptedElement;
    }
    
    /**
     * Stores the reference as given; cleanup later frees whatever helper is held here.
     */
    public void setEncryptedElement(TElSAMLEncryptedElement aValue) {
        FEncryptedElement = aValue;
    }
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {}
}
