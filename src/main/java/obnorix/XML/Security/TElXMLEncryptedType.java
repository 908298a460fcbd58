/*
 * Holds the parts shared by XML Encryption encrypted elements: the Id, Type, MimeType and Encoding
 * attributes plus the EncryptionMethod, KeyInfo, CipherData and EncryptionProperties children. The
 * element name comes from FName, which subclasses set; loadFromXML checks it and saveToXML writes
 * it. The four child objects are created lazily by their getters and stay null until asked for or
 * loaded. isEmpty counts a null child as empty, and saveToXML skips it. clear() and Destroy() hand
 * each child to SBUtils.freeAndNil and keep what it leaves. clear() keeps FName, so a subclass can
 * still be validated after clearing.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncryptedType extends TElXMLCustomElement {
    /**
     * Local element name used both for validation and for output; set by subclasses and left
     * untouched by clear().
     */
    protected String FName;
    protected String FID;
    protected String FMimeType;
    protected String FType;
    protected String FEncoding;
    protected TElXMLEncryptionMethodType FEncryptionMethod;
    protected TElXMLCipherData FCipherData;
    protected TElXMLKeyInfo FKeyInfo;
    protected TElXMLEncryptionProperties FEncryptionProperties;
    /**
     * Passed to a KeyInfo only at the moment getKeyInfo creates one.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElXMLDOMElement child = null;
        // Clearing comes before the null check, so a failed load still leaves this object emptied;
        // because clear() is virtual, a subclass's own fields are reset here too.
        this.clear();
        if (element == null) {
            throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
        }
        String localName = element.getLocalName();
        int state = ArrayHelper.state;
        // && binds tighter than ||, so this throws when the local name differs from FName, or when
        // the namespace is not the XML Encryption one and the prefix is also not "xenc"; an
        // element with the right name and prefix "xenc" in another namespace passes.
        if (!localName.equals(this.FName) || !element.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") && !element.getPrefix().equals("xenc")) {
            throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element.");
        } else {
            this.FXMLElement = element;
            this.FID = element.getAttribStrings("Id");
            this.FType = element.getAttribStrings("Type");
            this.FMimeType = element.getAttribStrings("MimeType");
            this.FEncoding = element.getAttribStrings("Encoding");
            // Children are looked up by name, so their order in the source does not matter; a
            // missing child leaves its field null, and a present one is created through its lazy
            // getter and then filled.
            child = SBXMLSec.findChildElementEnc(element, "EncryptionMethod");
            if (child != null) {
                this.getEncryptionMethod().loadFromXML(child);
            }

            // KeyInfo is found with findChildElementSig instead of findChildElementEnc, since in
            // XML Encryption it comes from the XML Signature vocabulary.
            child = SBXMLSec.findChildElementSig(element, "KeyInfo");
            if (child != null) {
                this.getKeyInfo().loadFromXML(child);
            }

            child = SBXMLSec.findChildElementEnc(element, "CipherData");
            if (child != null) {
                this.getCipherData().loadFromXML(child);
            }

            child = SBXMLSec.findChildElementEnc(element, "EncryptionProperties");
            if (child != null) {
                this.getEncryptionProperties().loadFromXML(child);
            }

        }
    }

    public TElXMLEncryptedType() {
        // Every string, FName included, starts as SBXMLDefs.EmptyXMLString; subclasses then
        // overwrite FName in their own constructor.
        this.FName = (this.FMimeType = (this.FEncoding = (this.FType = (this.FID = SBXMLDefs.EmptyXMLString))));
        this.FEncryptionMethod = null;
        this.FCipherData = null;
        this.FKeyInfo = null;
        this.FEncryptionProperties = null;
        this.FCryptoProviderManager = null;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Children are released first, then each string goes through releaseString in a one-slot
        // array and is read back, and only then is the base class destroyed.
        Object[] methodHolder = new Object[]{this.FEncryptionMethod};
        SBUtils.freeAndNil(methodHolder);
        this.FEncryptionMethod = (TElXMLEncryptionMethodType) methodHolder[0];
        Object[] cipherHolder = new Object[]{this.FCipherData};
        SBUtils.freeAndNil(cipherHolder);
        this.FCipherData = (TElXMLCipherData) cipherHolder[0];
        Object[] keyInfoHolder = new Object[]{this.FKeyInfo};
        SBUtils.freeAndNil(keyInfoHolder);
        this.FKeyInfo = (TElXMLKeyInfo) keyInfoHolder[0];
        Object[] propertiesHolder = new Object[]{this.FEncryptionProperties};
        SBUtils.freeAndNil(propertiesHolder);
        this.FEncryptionProperties = (TElXMLEncryptionProperties) propertiesHolder[0];
        String[] values = new String[1];
        ArrayHelper.clearString(values, 0);
        (values)[0] = this.FName;
        SBUtils.releaseString(values);
        this.FName = (values)[0];
        values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FID;
        SBUtils.releaseString(values);
        this.FID = values[0];
        values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FMimeType;
        SBUtils.releaseString(values);
        this.FMimeType = values[0];
        values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FType;
        SBUtils.releaseString(values);
        this.FType = values[0];
        values = new String[1];
        ArrayHelper.clearString(values, 0);
        values[0] = this.FEncoding;
        SBUtils.releaseString(values);
        this.FEncoding = values[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();
        // FName is not reset here, so the element name a subclass set survives a clear and
        // loadFromXML can still check against it.
        this.FID = (this.FMimeType = (this.FType = (this.FEncoding = SBXMLDefs.EmptyXMLString)));
        // Each child goes through SBUtils.freeAndNil in a one-slot holder, and the field takes
        // back whatever that call leaves.
        Object[] methodHolder = new Object[]{this.FEncryptionMethod};
        SBUtils.freeAndNil(methodHolder);
        this.FEncryptionMethod = (TElXMLEncryptionMethodType) methodHolder[0];
        Object[] cipherHolder = new Object[]{this.FCipherData};
        SBUtils.freeAndNil(cipherHolder);
        this.FCipherData = (TElXMLCipherData) cipherHolder[0];
        Object[] keyInfoHolder = new Object[]{this.FKeyInfo};
        SBUtils.freeAndNil(keyInfoHolder);
        this.FKeyInfo = (TElXMLKeyInfo) keyInfoHolder[0];
        Object[] propertiesHolder = new Object[]{this.FEncryptionProperties};
        SBUtils.freeAndNil(propertiesHolder);
        this.FEncryptionProperties = (TElXMLEncryptionProperties) propertiesHolder[0];
    }

    public final TElXMLCipherData getCipherData() {
        // Created on first access, so callers never receive null; loadFromXML fills children
        // through these getters.
        if (this.FCipherData == null) {
            this.FCipherData = new TElXMLCipherData();
        }

        return this.FCipherData;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return this.FCryptoProviderManager;
    }

    public String getDataType() {
        return this.FType;
    }

    public String getEncoding() {
        return this.FEncoding;
    }

    public final TElXMLEncryptionMethodType getEncryptionMethod() {
        if (this.FEncryptionMethod == null) {
            this.FEncryptionMethod = new TElXMLEncryptionMethodType();
        }

        return this.FEncryptionMethod;
    }

    public final TElXMLEncryptionProperties getEncryptionProperties() {
        if (this.FEncryptionProperties == null) {
            this.FEncryptionProperties = new TElXMLEncryptionProperties();
        }

        return this.FEncryptionProperties;
    }

    public String getID() {
        return this.FID;
    }

    public final TElXMLKeyInfo getKeyInfo() {
        if (this.FKeyInfo == null) {
            this.FKeyInfo = new TElXMLKeyInfo();
            // The manager is copied only when the KeyInfo is created here; a later
            // setCryptoProviderManager does not reach an existing KeyInfo, and setKeyInfo stores a
            // caller's object without touching its manager.
            this.FKeyInfo.setCryptoProviderManager(this.FCryptoProviderManager);
        }

        return this.FKeyInfo;
    }

    public String getMimeType() {
        return this.FMimeType;
    }

    public boolean isEmpty() {
        // True only when all four attribute strings are null or empty and every child is either
        // null or itself empty; FName and the crypto provider manager are not considered.
        return (this.FID == null || this.FID.length() == 0) && (this.FType == null || this.FType.length() == 0) && (this.FMimeType == null || this.FMimeType.length() == 0) && (this.FEncoding == null || this.FEncoding.length() == 0) && (this.FEncryptionMethod == null || this.FEncryptionMethod.isEmpty()) && (this.FCipherData == null || this.FCipherData.isEmpty()) && (this.FKeyInfo == null || this.FKeyInfo.isEmpty()) && (this.FEncryptionProperties == null || this.FEncryptionProperties.isEmpty());
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        if (document == null) {
            throw new EElXMLEncryptionError(725002, "No XML document available.");
        } else {
            // Built in the XML Encryption namespace under FName, so the subclass's name decides
            // which element is written.
            TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", this.FName);
            this.FXMLElement = element;

            // Attributes with null or empty values are left out rather than written empty.
            if (this.FID != null && this.FID.length() > 0) {
                element.setAttribStrings("Id", this.FID);
            }

            if (this.FType != null && this.FType.length() > 0) {
                element.setAttribStrings("Type", this.FType);
            }

            if (this.FMimeType != null && this.FMimeType.length() > 0) {
                element.setAttribStrings("MimeType", this.FMimeType);
            }

            if (this.FEncoding != null && this.FEncoding.length() > 0) {
                element.setAttribStrings("Encoding", this.FEncoding);
            }

            try {
                // Children are appended through the formatter in the order EncryptionMethod,
                // KeyInfo, CipherData, EncryptionProperties, the sequence the XML Encryption
                // schema prescribes; null or empty ones are skipped.
                if (this.FEncryptionMethod != null && !this.FEncryptionMethod.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, this.FEncryptionMethod, document);
                }

                if (this.FKeyInfo != null && !this.FKeyInfo.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, this.FKeyInfo, document);
                }

                if (this.FCipherData != null && !this.FCipherData.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, this.FCipherData, document);
                }

                if (this.FEncryptionProperties != null && !this.FEncryptionProperties.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, this.FEncryptionProperties, document);
                }

                return element;
            } catch (Throwable e) {
                // On any failure while appending, the new element is handed to SBUtils.freeAndNil
                // and the original throwable is rethrown unchanged.
                Object[] elementHolder = new Object[]{element};
                SBUtils.freeAndNil(elementHolder);
                element = (TElXMLDOMElement) elementHolder[0];
                throw e;
            }
        }
    }

    /**
     * Child setters store the given reference as is, so the caller's object is the one later
     * passed to freeAndNil by clear() and Destroy().
     */
    public void setCipherData(TElXMLCipherData data) {
        this.FCipherData = data;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager manager) {
        this.FCryptoProviderManager = manager;
    }

    public void setDataType(String value) {
        this.FType = value;
    }

    public void setEncoding(String value) {
        this.FEncoding = value;
    }

    public void setEncryptionMethod(TElXMLEncryptionMethodType method) {
        this.FEncryptionMethod = method;
    }

    public void setEncryptionProperties(TElXMLEncryptionProperties properties) {
        this.FEncryptionProperties = properties;
    }

    public void setID(String value) {
        this.FID = value;
    }

    public void setKeyInfo(TElXMLKeyInfo info) {
        this.FKeyInfo = info;
    }

    public void setMimeType(String value) {
        this.FMimeType = value;
    }
}
