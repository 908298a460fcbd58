/*
 * Holds the content of a SAML encrypted wrapper element, such as EncryptedAssertion or
 * EncryptedID, with a flag that says whether the held XML element is plaintext. The handler
 * decides what happens. When it is a TElSAMLEncryptionHandler, loading decrypts the xenc
 * EncryptedData child at once and saving encrypts plaintext. With any other handler or none, the
 * XML is kept as given and marked as not decrypted on load. decrypt and encrypt switch the held
 * element between the two forms in place, and owners read getDecrypted to decide whether to parse
 * the plaintext.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedElement extends TElSAMLElement {
    /**
     * Expected local name of the wrapper; loadFromXML rejects any other root and saveToXML uses it
     * for the output element. With a null name every load fails the name check.
     */
    protected String FElementName;
    /**
     * True means FXMLElement is plaintext. It starts true and cleanup resets it to true, so a
     * cleared element counts as decrypted.
     */
    protected boolean FDecrypted = true;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
	public void loadFromXML(TElXMLDOMElement element) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "LoadFromXML", "Element: " + element.getInnerXML());
        }

        if (element == null) {
            throw new EElSAMLError(725003, "No XML element available.");

        }
        // Both checks run before clear, so a rejected element leaves the earlier state intact.
        if (!element.getLocalName().equals(FElementName)) {
            throw new EElSAMLError(725009, "Invalid XML element.");

        }
        clear();

        // Without an encryption handler the wrapper element itself is kept and flagged as
        // encrypted, so a later decrypt call can work on it once an encryption handler is
        // assigned.
        if (FHandler == null || !(FHandler instanceof TElSAMLEncryptionHandler)) {
            FXMLElement = element;
            FDecrypted = false;
        } else {
            TElSAMLEncryptionHandler encHandler;
			encHandler = (TElSAMLEncryptionHandler)(FHandler);
			
            TElXMLDOMElement[] elemr = new TElXMLDOMElement[1];
            // unprotect decrypts the xenc:EncryptedData child and writes the plaintext element
            // into elemr[0]. A false result throws, carrying the handler's decryption result code.
            boolean res = encHandler.unprotect(element.getOwnerDocument(), SBXMLSAMLCore.samlFindChildElement(element, 
                    "EncryptedData", "http://www.w3.org/2001/04/xmlenc#"), elemr);
			TElXMLDOMElement t = elemr[0];
			
            if (!res) {
                throw new EElSAMLError(SBStrUtils.format("Decryption error %d",
                        new Object[]{Integer.valueOf(encHandler.getDecryptionResult())}));
            }            
			// The decrypted element replaces the wrapper, so getXMLElement afterwards returns the
			// plaintext root, whose local name owners use to pick a parser.
			FXMLElement = t;
            FDecrypted = true;
        }
    }

    private void cleanup() {
        FDecrypted = true;
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Clean up.
     */
    @Override
    public void Destroy() {
        cleanup();
        String[] stemp = new String[]{FElementName};
        // releaseString hands the released value back through the array, which is written back to
        // the field.
        SBUtils.releaseString(stemp);
        FElementName = stemp[0];

        super.Destroy();
    }

    /**
     * Clears this instance.
     */
    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    /**
     * Decrypts the contained XML element using the encryption handler.
     */
    public final void decrypt() {
        // Does nothing when the content is already decrypted, when there is no handler, or when
        // the handler is of another type; callers check getDecrypted afterwards to learn whether
        // it worked.
        if (!FDecrypted && FHandler != null) {
            if (FHandler instanceof TElSAMLEncryptionHandler) {
                TElSAMLEncryptionHandler handler = (TElSAMLEncryptionHandler)(FHandler);
				
                TElXMLDOMElement[] elemr = new TElXMLDOMElement[1];
				// Unlike loadFromXML, the held element itself is passed to unprotect rather than
				// an EncryptedData child.
				boolean res = handler.unprotect(FXMLElement.getOwnerDocument(), FXMLElement, 
						elemr);
				TElXMLDOMElement t = elemr[0];

                if (!res) {
                    throw new EElSAMLError(SBStrUtils.format("Decryption error %d",
                            new Object[]{Integer.valueOf(handler.getDecryptionResult())}));
                }

                FXMLElement = t;
                FDecrypted = true;
            }
        }
    }

    public final void encrypt() {
        // Works the reverse way from decrypt: only plaintext with an encryption handler is
        // protected. protect signals failure by returning null, which becomes an error; on success
        // the ciphertext replaces the held element.
        if (FDecrypted && FHandler != null) {
            if (FHandler instanceof TElSAMLEncryptionHandler) {
                TElSAMLEncryptionHandler handler = (TElSAMLEncryptionHandler)(FHandler);
                TElXMLDOMElement t = handler.protect(FXMLElement.getOwnerDocument(), FXMLElement);

                if (t == null) {
                    throw new EElSAMLError("Encryption error");
                } else {
                    FXMLElement = t;
                    FDecrypted = false;
                }
            }
        }
    }

    public boolean getDecrypted() {
        return FDecrypted;
    }

    public String getElementName() {
        return FElementName;
    }

    /**
     * Converts the element to an XML element wrapping its (encrypted) content.
     * @param doc The XML document to create the element in.
     * @param formatter The custom formatter used to convert SAML to XML.
     * @return The created wrapper XML element.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "SaveToXML", "Document: " + doc.getInnerXML());
        }

        if (FXMLElement == null) {
            throw new EElSAMLError(725009, "Invalid XML element.");

        }

        // The wrapper is always created in the SAML 2.0 assertion namespace, with FCustomPrefix as
        // its prefix.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", FElementName, FCustomPrefix);

        TElXMLDOMElement t;
        // Plaintext is encrypted into the output only; FXMLElement and FDecrypted stay unchanged,
        // so the object remains decrypted and each save encrypts again. Content that is already
        // encrypted, or a handler of another type, is appended as it is.
        if (FDecrypted && FHandler != null) {
            if (FHandler instanceof TElSAMLEncryptionHandler) {
                t = ((TElSAMLEncryptionHandler)(FHandler)).protect(doc, FXMLElement);
            } else {
                t = FXMLElement;
            }
        } else {
            t = FXMLElement;
        }

        result.appendChild(t);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedElement", "SaveToXML", "Result: " + result.getInnerXML());
        }

        return result;
    }

    /**
     * Lets an owner mark swapped-in content as plaintext, as TElSAMLEncryptedIDElement does around
     * saveToXML so that its ID XML gets encrypted.
     */
    public void setDecrypted(boolean value) {
        FDecrypted = value;
    }

    public void setElementName(String value) {
        FElementName = value;
    }

}
