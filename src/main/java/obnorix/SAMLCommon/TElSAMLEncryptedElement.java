/*
 * Holds one SAML element in either encrypted or plaintext form, and FDecrypted records which one
 * FXMLElement holds. When the handler is a TElSAMLEncryptionHandler, loadFromXML decrypts the
 * xenc:EncryptedData child at once. With any other handler, or none, it keeps the wrapper as it is
 * and marks it encrypted. decrypt and encrypt switch the stored form in place when an encryption
 * handler is present. saveToXML always creates a new wrapper element named FElementName in the
 * SAML 2.0 assertion namespace and appends the content, encrypting plaintext on the fly.
 * FElementName must be set before loadFromXML is called, because the incoming local name is
 * checked against it.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

// TElSAMLEncryptedElement class - Represents an  EncryptedElement  element.
public class TElSAMLEncryptedElement extends TElSAMLElement
{
    /**
     * True means FXMLElement is plaintext; the constructor and clear both set it to true, so a
     * fresh element counts as plaintext to be protected on save.
     */
    protected boolean FDecrypted;
    /**
     * Expected local name on load and local name of the wrapper on save.
     */
    protected String FElementName;
    
    private final void cleanup() 
    {
        // Only resets the flag; the stored element reference is kept.
        FDecrypted = true;
    }
    
    public TElSAMLEncryptedElement() {
        super();
        
        FDecrypted = true;
    }
    
    @Override
    public void  Destroy() 
    {
        cleanup();
        // The name passes through a one-element array so releaseString can replace it, and the
        // field is then read back from the array.
        String[] name = new String[1];
        ArrayHelper.initStrings(name, 0);
        name[0] = FElementName;
        SBUtils.releaseString(name);
        FElementName = name[0];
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
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "LoadFromXML", msg[0]);
        }
        
        if (elem == null) 
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        
        // Case check, for example: with FElementName "EncryptedID", an incoming
        // "EncryptedAssertion" element fails with 725009.
        if (!(ArrayHelper.compareStrings(elem.getLocalName(), FElementName) == 0)) 
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        
        // clear runs only after both checks pass, so a rejected element leaves the previous state
        // unchanged.
        clear();
        if ((FHandler == null) || !(FHandler instanceof TElSAMLEncryptionHandler)) 
        {
            // Without an encryption handler the whole wrapper element is kept and marked as still
            // encrypted.
            FXMLElement = elem;
            FDecrypted = false;
        }
        else 
        {
            final TElXMLDOMElement[] xelem = new TElXMLDOMElement[1];
            // unprotect decrypts the xenc:EncryptedData child and writes the plaintext element into
            // xelem[0]. On failure the handler's decryption result code goes into the error message.
            if (!(((TElSAMLEncryptionHandler) (FHandler)).unprotect(elem.getOwnerDocument(), SBXMLSAMLCore.samlFindChildElement(elem, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#"), xelem))) 
            {
                throw new EElSAMLError(SBStrUtils.format("Decryption error %d", new Object[]{Integer.valueOf(((TElSAMLEncryptionHandler) (FHandler)).getDecryptionResult())}));
            }
            
            FXMLElement = xelem[0];
            FDecrypted = true;
        }
    }
    
    /**
     * Does nothing if the content is already plaintext or there is no encryption handler; on
     * failure it throws before any field is changed.
     */
    public final void decrypt() 
    {
        if (!FDecrypted && (FHandler != null) && (FHandler instanceof TElSAMLEncryptionHandler)) 
        {
            final TElXMLDOMElement[] xelem = new TElXMLDOMElement[1];
            if (!(((TElSAMLEncryptionHandler) (FHandler)).unprotect(FXMLElement.getOwnerDocument(), FXMLElement, xelem))) 
            {
                throw new EElSAMLError(SBStrUtils.format("Decryption error %d", new Object[]{Integer.valueOf(((TElSAMLEncryptionHandler) (FHandler)).getDecryptionResult())}));
            }
            
            FXMLElement = xelem[0];
            FDecrypted = true;
        }
    }
    
    /**
     * Reverse of decrypt: a null from protect throws before any field changes, leaving the
     * plaintext and the flag as they were.
     */
    public final void encrypt() 
    {
        if (FDecrypted && (FHandler != null) && (FHandler instanceof TElSAMLEncryptionHandler)) 
        {
            TElXMLDOMElement nelem = ((TElSAMLEncryptionHandler) (FHandler)).protect(FXMLElement.getOwnerDocument(), FXMLElement);
            if (nelem == null) 
            {
                throw new EElSAMLError("Encryption error");
            }
            
            FXMLElement = nelem;
            FDecrypted = false;
        }
    }
    
    // Adds XML representation of the element to a document.
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
    {
        TElXMLDOMElement result = null;
        
        // The trace records the target document's inner XML, not this element's.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Document: ", doc.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "SaveToXML", msg[0]);
        }
        
        TElXMLDOMElement elem = null;
        
        if (FXMLElement == null) 
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        
        // A new wrapper is created on each call, so the stored element is never reused as the
        // output root.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", FElementName);
        
        if (FDecrypted && (FHandler != null) && (FHandler instanceof TElSAMLEncryptionHandler)) 
        {
            // protect runs on every save and does not update FXMLElement or FDecrypted, so the
            // stored element stays plaintext and each later save encrypts it again.
            elem = ((TElSAMLEncryptionHandler) (FHandler)).protect(doc, FXMLElement);
        }
        else 
        {
            // Already-encrypted content, or plaintext when no encryption handler is set, is
            // appended unchanged.
            elem = FXMLElement;
        }

        result.appendChild(elem);
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "SaveToXML", msg[0]);
        }
        
        return result;
    }
    
    public boolean getDecrypted() {
        return FDecrypted;
    }
    
    /**
     * Changes only the flag, not the content; TElSAMLEncryptedIDElement uses it to mark
     * substituted plaintext as needing protection.
     */
    public void setDecrypted(boolean aValue) {
        FDecrypted = aValue;
    }
    
    public String getElementName() {
        return FElementName;
    }
    
    public void setElementName(String aValue) {
        FElementName = aValue;
    }
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {}
}
