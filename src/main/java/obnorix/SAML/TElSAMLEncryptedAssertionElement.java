/*
 * Wraps a SAML assertion in a TElSAMLEncryptedElement named EncryptedAssertion, which holds the
 * encryption state. Loading hands the XML to that wrapper and, when the wrapper reports its
 * content as decrypted, reloads this assertion from the plaintext element. decrypt does the same
 * after an explicit decryption. Saving goes the other way: the inherited assertion serialisation
 * becomes the wrapper's content, and the wrapper's own saveToXML builds the outer element. The
 * wrapper is created on demand and freed by clear and Destroy.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptedAssertionElement extends TElSAMLAssertionElement {
    protected TElSAMLEncryptedElement FEncryptedElement;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees the wrapper and leaves the field null, so clear and the next load both start without
     * one; freeAndNil hands the nulled reference back through the array.
     */
    private void cleanup() {
        if (FEncryptedElement != null) {
            Object[] stemp = {FEncryptedElement};
            SBUtils.freeAndNil(stemp);
            FEncryptedElement = (TElSAMLEncryptedElement) stemp[0];
        }

    }


    public static void fpc_init_typed_consts_helper() {}

    /**
     * Clean up.
     */
    @Override
    public void Destroy() {
        cleanup();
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
     * Decrypts the encrypted data contained in the instance of EncryptedAssertionElement
     */
    public final void decrypt() {
        // Without a wrapper from a load or save there is no encrypted content to work on.
        if (FEncryptedElement == null) {
            throw new EElSAMLError(725009, "Invalid XML element.");

        }
        FEncryptedElement.decrypt();

        // The assertion fields are reloaded from the wrapper's element only when the wrapper
        // reports plaintext; otherwise the wrapper keeps the encrypted form and the assertion
        // stays as it was.
        if (FEncryptedElement.getDecrypted()) {
            loadFromXML(FEncryptedElement.getXMLElement(), false);
        }
    }

    public final boolean getDecrypted() {
        return (FEncryptedElement != null) && (FEncryptedElement.getDecrypted());
    }

    public TElSAMLEncryptedElement getEncryptedElement() {
        return FEncryptedElement;
    }

    /**
     * Loads the encrypted assertion from its XML representation.
     * @param element The source XML element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        if (element == null) {
            throw new EElSAMLError(725003, "No XML element available.");

        }
        // clear frees any previous wrapper before a fresh one is made for this element.
        clear();
        FXMLElement = element;
        FEncryptedElement = new TElSAMLEncryptedElement();
        try {
            FEncryptedElement.setElementName("EncryptedAssertion");
            FEncryptedElement.loadFromXML(FXMLElement);
        } catch (Throwable e) {
            Object[] stemp = {FEncryptedElement};
            SBUtils.freeAndNil(stemp);
            FEncryptedElement = (TElSAMLEncryptedElement) stemp[0];

            throw e;
        }

        if ((FEncryptedElement != null) && (FEncryptedElement.getDecrypted())) {
            loadFromXML(FEncryptedElement.getXMLElement(), false);
        }
    }

    /**
     * Converts a TElSAMLAssertionElement instance to an XML element.
     * @param doc The XML document associated with the specified TElSAMLAssertionElement instance.
     * @param formatter The custom formatter used to convert SAML to XML.
     * @return The saved XML element.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement FXMLResult = null;

        // The plaintext assertion XML is built first; it then replaces whatever content the
        // wrapper held.
        FXMLResult = super.saveToXML(doc, formatter);

        if (FEncryptedElement == null) {
            {
                FEncryptedElement = new TElSAMLEncryptedElement();
                FEncryptedElement.setElementName("EncryptedAssertion");
                FEncryptedElement.setHandler(FHandler);
            }

        }

        FEncryptedElement.setXMLElement(FXMLResult);

        // The returned element is the wrapper's EncryptedAssertion element, not the assertion
        // itself; encryption happens inside this call when the wrapper is in the decrypted state
        // and its handler is an encryption handler.
        result = FEncryptedElement.saveToXML(doc, formatter);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedAssertionElement", "SaveToXML", "Result: " + result.getInnerXML());
        }

        return result;
    }

}
