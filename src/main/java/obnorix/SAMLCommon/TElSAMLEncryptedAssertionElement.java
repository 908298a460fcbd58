/*
 * Handles an assertion that may arrive or leave encrypted, using an owned TElSAMLEncryptedElement
 * helper named "EncryptedAssertion". loadFromXML stores the outer element and lets the helper load
 * it. If the helper reports plaintext, the parent class parses the decrypted assertion. decrypt
 * allows that step to happen after loading. saveToXML first builds the plain assertion through the
 * parent and then passes it to the helper, which wraps it and may encrypt it.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedAssertionElement extends TElSAMLAssertionElement
{
    /**
     * Owned helper holding the encrypted or decrypted form; cleanup frees it on clear and Destroy.
     */
    protected TElSAMLEncryptedElement FEncryptedElement;
    
    
    /**
     * The null check lets clear and Destroy run before any helper exists.
     */
    private final void cleanup() 
    {
        if (FEncryptedElement != null) 
        {
            Object[] encrypted = {FEncryptedElement};
            SBUtils.freeAndNil(encrypted);
            FEncryptedElement = (TElSAMLEncryptedElement) encrypted[0];
        }
    }
    
    public TElSAMLEncryptedAssertionElement() {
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
        if (elem == null) 
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        
        // clear frees any earlier helper before a new one is built.
        clear();
        FXMLElement = elem;
        
        // The name must be set before loading, because the helper rejects elements whose local
        // name differs.
        FEncryptedElement = new TElSAMLEncryptedElement();
        try 
        {
            FEncryptedElement.setElementName("EncryptedAssertion");
            FEncryptedElement.loadFromXML(elem);
        }        
        catch (Throwable e) 
        {
            Object[] encrypted = {FEncryptedElement};
            SBUtils.freeAndNil(encrypted);
            FEncryptedElement = (TElSAMLEncryptedElement) encrypted[0];
            throw e;
        }
        
        if ((FEncryptedElement != null) && FEncryptedElement.getDecrypted()) 
        {
            // Uses the two-argument parent overload with false, parsing the helper's plaintext
            // element instead of the outer EncryptedAssertion element.
            super.loadFromXML(FEncryptedElement.getXMLElement(), false);
        }
    }
    
    /**
     * Throws 725009 if nothing was loaded; otherwise the parent parses the assertion only once the
     * helper reports decrypted content.
     */
    public final void decrypt() 
    {
        if (FEncryptedElement == null) 
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        
        FEncryptedElement.decrypt();
        
        if (FEncryptedElement.getDecrypted()) 
        {
            super.loadFromXML(FEncryptedElement.getXMLElement(), false);
        }
    }
    
    // Adds XML representation of the element to a document.
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
    {
        TElXMLDOMElement result = null;
        
        // The plain assertion is serialized first and becomes the helper's content.
        result = super.saveToXML(doc, formatter);
        
        // A helper that does not exist yet is created here and takes this element's handler; a
        // helper that came from loading keeps the handler it already has.
        if (FEncryptedElement == null) 
        {
            FEncryptedElement = new TElSAMLEncryptedElement();
            FEncryptedElement.setElementName("EncryptedAssertion");
            
            FEncryptedElement.setHandler(FHandler);
        }

        // A new helper starts with FDecrypted true, so its saveToXML protects this plaintext
        // whenever its handler is a TElSAMLEncryptionHandler.
        FEncryptedElement.setXMLElement(result);
        
        result = FEncryptedElement.saveToXML(doc, formatter);
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedAssertionElement", "SaveToXML", msg[0]);
        }
        
        return result;
    }
    
    /**
     * Reports false when no helper exists.
     */
    public final boolean getDecrypted() {
        return (FEncryptedElement == null) ? false : FEncryptedElement.getDecrypted();
    }
    
    public TElSAMLEncryptedElement getEncryptedElement() {
        return FEncryptedElement;
    }
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {}
}
