/*
 * Models an XML Encryption EncryptedKey element. It reuses the base encrypted-type load and save
 * logic, with FName set to "EncryptedKey" so the base checks and creates that element name. On top
 * of that it adds the optional Recipient attribute and CarriedKeyName child. loadFromXML lets the
 * base clear and fill the common parts first and then reads the two extras; saveToXML lets the
 * base build the element and then adds them to it.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncryptedKey extends TElXMLEncryptedType {
    protected String FRecipient;
    protected String FCarriedKeyName;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLEncryptedKey() {
        // Replaces the empty name the base constructor set; the base uses FName both to check the
        // local name on load and to name the element on save, and clear() never resets it.
        FName = "EncryptedKey";
        FCarriedKeyName = (FRecipient = SBXMLDefs.EmptyXMLString);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Each string is handed to SBUtils.releaseString in a one-slot array and read back, so the
        // field ends up holding whatever that call leaves in the slot; base fields follow in
        // super.Destroy.
        String[] values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FRecipient;
        SBUtils.releaseString(values);
        this.FRecipient = values[0];
        values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FCarriedKeyName;
        SBUtils.releaseString(values);
        this.FCarriedKeyName = values[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();
        // Runs after super.clear(), and since base loadFromXML calls this overridden clear(),
        // every load starts with both extras empty.
        this.FCarriedKeyName = (this.FRecipient = SBXMLDefs.EmptyXMLString);
    }

    public String getCarriedKeyName() {
        return this.FCarriedKeyName;
    }

    public String getRecipient() {
        return this.FRecipient;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && (this.FRecipient == null || this.FRecipient.length() == 0) &&
                (this.FCarriedKeyName == null || this.FCarriedKeyName.length() == 0);
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElXMLDOMElement child = null;
        super.loadFromXML(element);
        // By this point super.loadFromXML has cleared this object and validated the element, so an
        // element with the wrong name throws before these reads run.
        this.FRecipient = element.getAttribStrings("Recipient");
        child = SBXMLSec.findChildElementEnc(element, "CarriedKeyName");
        // Without a CarriedKeyName child the value stays empty from the clear; when present its
        // text is trimmed, so " k1 " becomes "k1".
        if (child != null) {
            this.FCarriedKeyName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(child));
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement element = null;
        TElXMLDOMElement child = null;
        element = super.saveToXML(document, formatter);
        // Null or empty values are omitted, so a key loaded without them saves back without them.
        if (this.FRecipient != null && this.FRecipient.length() > 0) {
            element.setAttribStrings("Recipient", this.FRecipient);
        }
        if (this.FCarriedKeyName != null && this.FCarriedKeyName.length() > 0) {
            // Appended directly rather than through the formatter, and after the base children, so
            // CarriedKeyName comes last in the element.
            child = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CarriedKeyName");
            element.appendChild(child);
            SBXMLUtils.addTextToXMLElement(this.FCarriedKeyName, child);
        }

        return element;
    }

    public void setCarriedKeyName(String value) {
        this.FCarriedKeyName = value;
    }

    public void setRecipient(String value) {
        this.FRecipient = value;
    }
}
