package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Encrypted identifier. FID holds the decrypted inner ID, and both fields are freed on clear and
 * Destroy.
 */
public class TElSAMLEncryptedIDElement extends TElSAMLID {
    protected TElSAMLEncryptedElement FEncryptedElement;
    protected TElSAMLID FID;

    static {
        fpc_init_typed_consts_helper();
    }

    private void cleanup() {
        // Both the wrapper and the inner ID are released.
        Object[] stemp = {FEncryptedElement};
        SBUtils.freeAndNil(stemp);
        FEncryptedElement = (TElSAMLEncryptedElement) stemp[0];
        Object[] stemp1 = {FID};
        SBUtils.freeAndNil(stemp1);
        FID = (TElSAMLID) stemp1[0];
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
     * Compares the specified {@link obnorix.SAML.TElSAMLID TElSAMLID} with the current TElSAMLID instance.
     * @param otherID The wrapped instance to compare with.
     * @return True if the specified TElSAMLID is equal to the current instance, False otherwise.
     */
    @Override
    public boolean compareTo(TElSAMLID otherID) {
        // Equal only to another encrypted ID. Both must be decrypted and have equal inner IDs, so
        // an encrypted ID never equals anything, itself included.
        if (otherID == null || !(otherID instanceof TElSAMLEncryptedIDElement)) {
            return false;
        } else {
            TElSAMLEncryptedIDElement other = (TElSAMLEncryptedIDElement)(otherID);
            // A null wrapper on either side raises a NullPointerException.
            if (getEncryptedElement().getDecrypted() && other.getEncryptedElement().getDecrypted()) {
                return (FID != null) && (FID.compareTo(other.FID));
            } else {
                return false;
            }
        }
    }

    /**
     * Decrypts the encrypted data contained in the instance of EncryptedIDElement
     */
    public final void decrypt() {
        if (FEncryptedElement == null) {
            throw new EElSAMLError(725009, "Invalid XML element.");

        }
        FEncryptedElement.decrypt();

        if (FEncryptedElement.getDecrypted()) {
            // The ID class is chosen by the decrypted element's local name. A null result leaves
            // no inner ID.
            FID = TElSAMLID.createByName(TElSAMLID.class, FEncryptedElement.getXMLElement().getLocalName());
            if (FID != null) {
                FID.loadFromXML(FEncryptedElement.getXMLElement());
            }
        }
    }

    public final void encrypt() {}

    public TElSAMLEncryptedElement getEncryptedElement() {
        return FEncryptedElement;
    }

    public TElSAMLID getID() {
        return FID;
    }

    /**
     * Loads the encrypted ID from its XML representation.
     * @param element The source XML element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "LoadFromXML", "Element: " + element.getInnerXML());
        }

        // No null check: a null element reaches the wrapper, which throws 725003 after clear() has
        // run.
        clear();
        FXMLElement = element;
        // The new wrapper takes this element's handler, so it decrypts while it loads when that
        // handler is an encryption handler.
        FEncryptedElement = new TElSAMLEncryptedElement();
        FEncryptedElement.setElementName("EncryptedID");
        FEncryptedElement.setHandler(FHandler);
        FEncryptedElement.loadFromXML(FXMLElement);

        if (FEncryptedElement.getDecrypted()) {
            FID = TElSAMLID.createByName(TElSAMLID.class, FEncryptedElement.getXMLElement().getLocalName());
            if (FID != null) {
                FID.loadFromXML(FEncryptedElement.getXMLElement());
            }
        }
    }

    /**
     * Converts a TElSAMLEncryptedIDElement instance to an XML element.
     * @param doc The XML document associated with the specified TElSAMLEncryptedIDElement instance.
     * @param formatter The custom formatter used to convert SAML to XML.
     * @return The saved XML element.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (doc != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "SaveToXML", "Document: " + doc.getInnerXML());
        }

        // A present FID is serialized again and marked plaintext, so the wrapper encrypts it when
        // its handler is an encryption handler. FEncryptedElement must not be null here.
        TElXMLDOMElement savedElement = null;
        boolean savedDecrypted = false;
        if (FID != null) {
            savedElement = FEncryptedElement.getXMLElement();
            savedDecrypted = FEncryptedElement.getDecrypted();
            FEncryptedElement.setXMLElement(FID.saveToXML(doc, formatter));
            FEncryptedElement.setDecrypted(true);
        }

        result = FEncryptedElement.saveToXML(doc, formatter);

        if (FID != null) {
            // The wrapper gets its own element back. The plaintext ID XML built above is freed
            // unless the wrapper placed it into its output.
            TElXMLDOMElement plain = FEncryptedElement.getXMLElement();
            FEncryptedElement.setXMLElement(savedElement);
            FEncryptedElement.setDecrypted(savedDecrypted);
            if ((plain != null) && (plain.getParentNode() == null)) {
                Object[] stemp = {plain};
                SBUtils.freeAndNil(stemp);
            }
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEncryptedIDElement", "SaveToXML", "Result: " + result.getInnerXML());
        }

        return result;
    }

    public void setEncryptedElement(TElSAMLEncryptedElement value) {
        FEncryptedElement = value;
    }

    public void setID(TElSAMLID value) {
        FID = value;
    }

}
