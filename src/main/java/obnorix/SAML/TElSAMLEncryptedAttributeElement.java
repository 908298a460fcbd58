package obnorix.SAML;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Attribute carried inside an EncryptedAttribute wrapper that this instance frees on clear and
 * Destroy.
 */
public class TElSAMLEncryptedAttributeElement extends TElSAMLAttributeElement {
    protected TElSAMLEncryptedElement FEncryptedElement;

    static {
        fpc_init_typed_consts_helper();
    }

    private void cleanup() {
        // The field is passed even when null.
        Object[] stemp = {FEncryptedElement};
        SBUtils.freeAndNil(stemp);
        FEncryptedElement = (TElSAMLEncryptedElement) stemp[0];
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
     * Decrypts the encrypted data contained in the instance of EncryptedAttributeElement
     */
    public final void decrypt() {
        if (FEncryptedElement == null) {
            // Throws 725009 when nothing has been loaded or assigned.
            throw new EElSAMLError(725009, "Invalid XML element.");

        }
        FEncryptedElement.decrypt();

        if (FEncryptedElement.getDecrypted()) {
            // super.loadFromXML is called because this class's override clears, which would free
            // the wrapper being read from.
            super.loadFromXML(FEncryptedElement.getXMLElement());
        }
    }

    public TElSAMLEncryptedElement getEncryptedElement() {
        return FEncryptedElement;
    }

    /**
     * Loads the encrypted attribute from its XML representation.
     * @param element The source XML element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // There is no null check here. A null element reaches the wrapper, which throws 725003
        // after clear() has already run.
        clear();
        FXMLElement = element;
        FEncryptedElement = new TElSAMLEncryptedElement();
        FEncryptedElement.setElementName("EncryptedAttribute");
        FEncryptedElement.loadFromXML(FXMLElement);
    }

    /**
     * Converts an TElSAMLAttributeElement instance to an XML element.
     * @param doc The XML document associated with the specified TElSAMLAttributeElement instance.
     * @param formatter The custom structure used to create the returned XML element.
     * @return The XML element created from the TElSAMLAttributeElement instance.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        // Needs a loaded or assigned wrapper, otherwise a NullPointerException follows.
        return FEncryptedElement.saveToXML(doc, formatter);
    }

    /**
     * The previous wrapper is not freed here. Whatever is assigned is freed later by clear or
     * Destroy.
     */
    public void setEncryptedElement(TElSAMLEncryptedElement value) {
        FEncryptedElement = value;
    }

}
