/*
 * Handles a SAML EncryptedID: an owned TElSAMLEncryptedElement helper holds the encrypted form and
 * FID holds the decrypted identifier. loadFromXML gives the helper this element's handler, so with
 * an encryption handler the identifier is decrypted while loading. The identifier's class is then
 * chosen from the plaintext's local name and parsed. saveToXML briefly swaps a fresh serialization
 * of FID into the helper, marked as plaintext so the helper encrypts it, and then restores the
 * helper's earlier state. compareTo matches two identifiers only when both have been decrypted.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedIDElement extends TElSAMLID
{
    /**
     * Owned helper carrying the encrypted or decrypted wrapper; freed by cleanup.
     */
    protected TElSAMLEncryptedElement FEncryptedElement;
    /**
     * Decrypted identifier, null until decryption succeeds and a class matches its name; also
     * freed by cleanup.
     */
    protected TElSAMLID FID;
    
    
    /**
     * Frees both owned objects, so clear and Destroy leave neither a helper nor an identifier.
     */
    private final void cleanup() 
    {
        Object[] encrypted = {FEncryptedElement};
        SBUtils.freeAndNil(encrypted);
        FEncryptedElement = (TElSAMLEncryptedElement) encrypted[0];
        Object[] id = {FID};
        SBUtils.freeAndNil(id);
        FID = (TElSAMLID) id[0];
    }
    
    public TElSAMLEncryptedIDElement() {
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
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (elem != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Element: ", elem.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "LoadFromXML", msg[0]);
        }
        
        clear();
        FXMLElement = elem;
        
        FEncryptedElement = new TElSAMLEncryptedElement();
        FEncryptedElement.setElementName("EncryptedID");
        // The handler is passed on before loading so that an encryption handler can decrypt right
        // away.
        FEncryptedElement.setHandler(FHandler);
        FEncryptedElement.loadFromXML(elem);
        
        if (FEncryptedElement.getDecrypted()) 
        {
            // The class is chosen by local name; if createByName returns null, FID stays null and
            // nothing is parsed.
            FID = TElSAMLID.createByName(TElSAMLID.class, FEncryptedElement.getXMLElement().getLocalName());
            if (FID != null) 
            {
                FID.loadFromXML(FEncryptedElement.getXMLElement());
            }
        }
    }
    
    public final void decrypt() 
    {
        if (FEncryptedElement == null) 
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        
        // The helper does nothing here if it is already decrypted or has no encryption handler,
        // and then the identifier is rebuilt from its current plaintext.
        FEncryptedElement.decrypt();
        
        if (FEncryptedElement.getDecrypted()) 
        {
            FID = TElSAMLID.createByName(TElSAMLID.class, FEncryptedElement.getXMLElement().getLocalName());
            if (FID != null) 
            {
                FID.loadFromXML(FEncryptedElement.getXMLElement());
            }
        }
    }
    
    public final void encrypt() 
    {
        
    }
    
    // Adds XML representation of the element to a document.
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
    {
        TElXMLDOMElement result = null;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Document: ", doc.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "SaveToXML", msg[0]);
        }
        
        TElXMLDOMElement savedElement = null;
        boolean savedDecrypted = false;
        // Only a decrypted identifier is re-serialized; otherwise the helper writes its stored
        // content unchanged.
        if (FID != null) 
        {
            savedElement = FEncryptedElement.getXMLElement();
            savedDecrypted = FEncryptedElement.getDecrypted();
            // A fresh FID element replaces the helper's content, and marking it decrypted makes
            // the helper protect it when it has an encryption handler.
            FEncryptedElement.setXMLElement(FID.saveToXML(doc, formatter));
            FEncryptedElement.setDecrypted(true);
        }
        
        // When FID is null, the helper must exist, since it is used directly here.
        result = FEncryptedElement.saveToXML(doc, formatter);
        
        if (FID != null) 
        {
            // Restores the wrapper's previous element and frees the temporary plaintext element
            // built above, unless the wrapper placed it into its output.
            TElXMLDOMElement plain = FEncryptedElement.getXMLElement();
            FEncryptedElement.setXMLElement(savedElement);
            FEncryptedElement.setDecrypted(savedDecrypted);
            if ((plain != null) && (plain.getParentNode() == null)) 
            {
                Object[] plainElement = {plain};
                SBUtils.freeAndNil(plainElement);
            }
        }
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "SaveToXML", msg[0]);
        }
        
        return result;
    }
    
    @Override
    public boolean compareTo(TElSAMLID id) 
    {
        boolean result = false;
        // Only another TElSAMLEncryptedIDElement can match; null or any other TElSAMLID subclass
        // gives false.
        if ((id == null) || !(id instanceof TElSAMLEncryptedIDElement)) 
        {
            return result;
        }
        
        // Two IDs that are both still encrypted compare false even if their ciphertext is
        // identical.
        if (getEncryptedElement().getDecrypted() && ((TElSAMLEncryptedIDElement) (id)).getEncryptedElement().getDecrypted()) 
        {
            // Equality is left to the decrypted identifiers, and a null FID on this side gives
            // false.
            result = (FID != null) && FID.compareTo(((TElSAMLEncryptedIDElement) (id)).FID);
        }
        
        return result;
    }
    
    public TElSAMLEncryptedElement getEncryptedElement() {
        return FEncryptedElement;
    }
    
    /**
     * The helper is stored as given; cleanup later frees it.
     */
    public void setEncryptedElement(TElSAMLEncryptedElement aValue) {
        FEncryptedElement = aValue;
    }
    
    public TElSAMLID getID() {
        return FID;
    }
    
    /**
     * The identifier is stored as given; cleanup later frees it, and saveToXML serializes it in
     * place of the helper's content.
     */
    public void setID(TElSAMLID aValue) {
        FID = aValue;
    }
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {}
}
