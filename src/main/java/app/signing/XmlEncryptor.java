/*
 * Encrypts an XML document, a node within it, or a raw byte payload, and writes the result to a
 * file, a stream or outputBytes. Settings live in public fields, which are set directly or through
 * setProperty and the typed setters, and reset restores their defaults. encrypt checks the inputs
 * and key sizes and builds the symmetric key, generating one when none is given. It adds an
 * optional key-encryption key taken from a certificate or from raw bytes, calls loadDocument,
 * places the EncryptedData or EncryptedKey element into the tree, then calls saveDocument. While
 * the library formats output, it calls back into the two format-event methods, which apply
 * indentSettings and let an optional listener rewrite the whitespace and text.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLEncryptedData;
import obnorix.XML.Security.TElXMLEncryptor;
import obnorix.XML.Security.TElXMLFormatElementParams;
import obnorix.XML.Security.TElXMLFormatter;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoSymmetricData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TSBXMLFormatElementEvent;
import obnorix.XML.Security.TSBXMLFormatTextEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import app.crypto.support.DestructibleObject;

/**
 * Encrypts XML data with various cryptographic algorithms.
 */
public final class XmlEncryptor extends ConfigPropertyHandler implements
        TSBXMLFormatElementEvent.Callback, TSBXMLFormatTextEvent.Callback {

    /**
     * Certificate holder used when keyEncryptionType is 0; encrypt requires it then and copies its
     * certificate into the key info.
     */
    public ProxySettingsData keyCertificate;

    /**
     * Symmetric data key; when empty at encrypt time, a random key of the algorithm's length is
     * generated and stored back here, so a later encrypt reuses it until reset clears it.
     */
    public byte[] encryptionKey;
    /**
     * Raw key-encryption key used when keyEncryptionType is not 0; encrypt fails if it is empty in
     * that case.
     */
    public byte[] keyEncryptionKey;
    public String keyName;
    /**
     * Picks the encrypt path: 0 replaces the element at elementPath, 2 encrypts the bytes in data
     * and appends the result under an element, any other value encrypts the node at elementPath.
     */
    public short encryptedDataType;
    /**
     * When true the data key is wrapped and emitted as an EncryptedKey; when false encrypt demands
     * an explicit encryptionKey.
     */
    public boolean useKeyEncryption;

    /**
     * Set to 0 or 1 by setKeyTransportMethod and passed to the encryptor only when key encryption
     * is on.
     */
    public short keyTransportMethod;
    public short keyEncryptionType;
    /**
     * Wrap method code from setKeyWrapMethod; the reset default 6 equals what that setter gives
     * for id 28699.
     */
    public short keyWrapMethod;

    public String encryptedDataId;
    public String encryptedKeyId;
    public String keyInfoId;
    public String encryptedKeyInfoId;
    public String keyInfoCustomXml;
    public String encryptedKeyInfoCustomXml;
    public String encryptionPrefix;
    public String signaturePrefix;
    /**
     * Emits only an EncryptedKey under encryptedKeyXmlElement, with no EncryptedData in the tree;
     * encrypt rejects it together with data type 2.
     */
    public boolean encryptedKeyOnly;

    /**
     * Element path for the EncryptedKey: in key-only mode it receives the new key element,
     * otherwise placeEncryptedData moves the key there out of the EncryptedData.
     */
    public String encryptedKeyXmlElement;

    /**
     * Only accepted for algorithms that map to method 1; other algorithms fail in encrypt.
     */
    public boolean useGcm;

    /**
     * Exactly one of inputFileName and inputStream may be set; inputBytes is read when neither is.
     */
    public String inputFileName;
    public String outputFileName;
    public InputStream inputStream;
    public OutputStream outputStream;
    public byte[] inputBytes;
    /**
     * Filled only when neither outputFileName nor outputStream is set; encrypt empties it first.
     */
    public byte[] outputBytes;
    public String mimeType;
    public boolean writeBom;
    /**
     * When non-empty, stream input and output pass through a temporary file in this path instead
     * of a memory buffer.
     */
    public String tempPath;
    /**
     * Passed to both document load and save.
     */
    public String password;
    /**
     * Bytes encrypted when encryptedDataType is 2.
     */
    public byte[] data;
    public String elementPath;
    /**
     * Numeric algorithm id that encrypt maps to method, key length and IV length; the default
     * 28679 gives method 1 with a 32-byte key.
     */
    public int encryptionAlgorithm;

    /**
     * Prefix map used to resolve elementPath and encryptedKeyXmlElement; reset clears it.
     */
    public final NamespaceMap namespaceManager;
    /**
     * Formatting options plus the context node the format callbacks indent against; encrypt sets
     * that context before every encryptor call.
     */
    public final XmlIndentSettings indentSettings;
    public FormatEventListener listener;

    /**
     * Rebuilt by each encrypt; holds the resulting tree after saveDocument.
     */
    public TElXMLDOMDocument document;

    /**
     * The callback tag also serves as the format listener when it implements FormatEventListener.
     * reset runs after namespaceManager and indentSettings are built because it clears both, and
     * running it earlier would dereference null.
     */
    public XmlEncryptor(Object callbackHandlerTag, Object eventTargetTag) {
        super(callbackHandlerTag, eventTargetTag);
        if (callbackHandlerTag instanceof FormatEventListener) {
            this.listener = (FormatEventListener) callbackHandlerTag;
        }
        this.keyCertificate = null;
        this.namespaceManager = new NamespaceMap();
        this.document = null;
        this.indentSettings = new XmlIndentSettings();
        this.reset();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void tsbxmlFormatElementEventCallback(DestructibleObject sender,
                                                       TElXMLDOMElement element,
                                                       int depth,
                                                       String name,
                                                       TElXMLFormatElementParams format) {
        // Default whitespace is applied first so the listener sees it and may override it.
        this.indentSettings.applyWhitespace(element, depth, format);
        if (this.listener != null) {
            // Single-element arrays act as in/out references; whatever the listener leaves in them
            // is written back into format.
            String[] start = new String[] {format.StartTagWhitespace};
            String[] end = new String[] {format.EndTagWhitespace};
            this.listener.fireFormatElement(start, end, depth, name, XmlSignatureUtils.hasChildElement(element));
            format.StartTagWhitespace = ValueUtils.unpackStringRef(start);
            format.EndTagWhitespace = ValueUtils.unpackStringRef(end);
        }

        // For a top-level element with non-empty leading whitespace, and auto indent enabled (the
        // flag is true for data type 2), the same whitespace is also written into the context
        // node.
        if (depth == 1 && format.StartTagWhitespace != null && format.StartTagWhitespace.length() > 0 &&
                this.indentSettings.shouldIndentAuto(this.encryptedDataType == 2)) {
            // With no element as context, such as a document node, the text is appended to the
            // owner document itself.
            if (!(this.indentSettings.contextNode instanceof TElXMLDOMElement)) {
                element.getOwnerDocument().appendChild(element.getOwnerDocument().createTextNode(format.StartTagWhitespace));
            } else if (this.indentSettings.contextNode.getLastChild() != null &&
                    this.indentSettings.contextNode.getLastChild().getNodeType() == 3 &&
                    ValueUtils.isNullOrEmpty(ValueUtils.trimNullable(this.indentSettings.contextNode.getLastChild().getNodeValue()))) {
                // When the context already ends in whitespace-only text (node type 3), the new
                // text goes before it, so that trailing whitespace stays last and keeps the
                // closing tag indented.
                SBXMLUtils.insertTextBeforeXMLElement(
                        format.StartTagWhitespace,
                        this.indentSettings.contextNode instanceof TElXMLDOMElement
                                ? (TElXMLDOMElement) this.indentSettings.contextNode
                                : null,
                        this.indentSettings.contextNode.getLastChild());
            } else {
                SBXMLUtils.addTextToXMLElement(
                        format.StartTagWhitespace,
                        this.indentSettings.contextNode instanceof TElXMLDOMElement
                                ? (TElXMLDOMElement) this.indentSettings.contextNode
                                : null);
            }
        }
    }

    @Override
    public final String tsbxmlFormatTextEventCallback(DestructibleObject sender,
                                                      String text,
                                                      short textType,
                                                      int depth,
                                                      String parentElementPath) {
        // Indentation is applied first, then the listener may replace the text; the returned
        // string is what the formatter writes.
        String formatted = this.indentSettings.wrapText(text, textType, depth);

        String output = formatted;
        if (this.listener != null) {
            String[] value = new String[] {formatted};
            this.listener.fireFormatText(value, textType, depth, parentElementPath);
            output = ValueUtils.unpackStringRef(value);
        }
        return output;
    }

    @Override
    public final void setProperty(String name, String value) {
        // Names match case-insensitively; anything unrecognised falls through to the base class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyName")) {
            this.keyName = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MimeType")) {
            this.mimeType = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedDataID")) {
            this.encryptedDataId = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyID")) {
            this.encryptedKeyId = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyInfoID")) {
            this.keyInfoId = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoID")) {
            this.encryptedKeyInfoId = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyInfoCustomXML")) {
            this.keyInfoCustomXml = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoCustomXML")) {
            this.encryptedKeyInfoCustomXml = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptionPrefix")) {
            this.encryptionPrefix = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SignaturePrefix")) {
            this.signaturePrefix = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyXMLElement")) {
            this.encryptedKeyXmlElement = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyOnly")) {
            // Boolean properties are parsed from text; getProperty renders them back as "True" or
            // "False".
            this.encryptedKeyOnly = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
            this.writeBom = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "XMLFormatting")) {
            // The formatting string is parsed into indentSettings rather than stored; getProperty
            // rebuilds it with toSettingsString.
            this.indentSettings.parseSettings(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            this.tempPath = value;
        } else {
            super.setProperty(name, value);
        }
    }

    public final void disableKeyEncryption(boolean value) {
        this.useKeyEncryption = false;
    }

    public final void disableGcm(boolean value) {
        this.useGcm = false;
    }

    /**
     * Restores defaults and drops the certificate and the previous document; input bytes and
     * output bytes are left as they are.
     */
    public final void reset() {
        if (this.keyCertificate != null) {
            this.keyCertificate = null;
        }
        if (this.document != null) {
            this.document = null;
        }
        this.namespaceManager.clearElements();
        this.indentSettings.reset();
        this.keyName = "";
        this.encryptedDataType = (short) 0;
        this.data = ValueUtils.resizeBytes(0, (byte[]) null);
        this.elementPath = "";
        this.inputFileName = "";
        this.outputFileName = "";
        this.inputStream = null;
        this.outputStream = null;
        this.mimeType = "";
        this.writeBom = true;
        this.tempPath = "";
        this.password = "";
        // Default algorithm id; encrypt maps it to method 1, a 32-byte key and a 16-byte IV.
        this.encryptionAlgorithm = 28679;
        this.useGcm = false;
        this.useKeyEncryption = true;
        this.keyEncryptionType = (short) 0;
        this.keyTransportMethod = (short) 0;
        this.keyWrapMethod = (short) 6;
        this.encryptionKey = ValueUtils.resizeBytes(0, (byte[]) null);
        this.keyEncryptionKey = ValueUtils.resizeBytes(0, (byte[]) null);
        this.encryptedDataId = "";
        this.encryptedKeyId = "";
        this.keyInfoId = "";
        this.encryptedKeyInfoId = "";
        this.keyInfoCustomXml = "";
        this.encryptedKeyInfoCustomXml = "";
        // Default prefixes; applyEncryptionSettings normalizes them before handing them to the
        // encrypted data.
        this.encryptionPrefix = "xenc";
        this.signaturePrefix = "ds";
        this.encryptedKeyXmlElement = "";
        this.encryptedKeyOnly = false;
    }

    /**
     * Validation runs before the document or outputBytes are touched, so a rejected call leaves
     * the previous result in place.
     */
    public final void encrypt() {
        // Input presence and exclusivity are checked unless encryptedDataType is 2 and elementPath
        // is empty. The file-existence check below applies in every case.
        if (this.encryptedDataType != 2 || !ValueUtils.isNullOrEmpty(this.elementPath)) {
            // Input may come from a file, a stream or inputBytes; having none of the three is an
            // error.
            if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null) {
                if (this.inputBytes == null || this.inputBytes.length == 0) {
                    ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
                }
            }
            if (!(this.inputFileName == null || this.inputFileName.isEmpty()) && this.inputStream != null) {
                ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
            }
        }
        if (!(this.inputFileName == null || this.inputFileName.isEmpty()) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(39845889, "The input file does not exist");
        }
        // Having no output target at all is allowed; the result then goes to outputBytes.
        if (!(this.outputFileName == null || this.outputFileName.isEmpty()) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        if (this.encryptedKeyOnly && this.encryptedDataType == 2) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        int encMethod;
        int keyLen;
        int ivLen;
        // Maps the algorithm id to the library method code, key length in bytes and IV length in
        // bytes; for example 28698 gives method 2, a 24-byte key and a 16-byte IV.
        switch (this.encryptionAlgorithm) {
            case 28673:
                encMethod = 4;
                keyLen = 16;
                ivLen = 16;
                break;
            case 28674:
                encMethod = 3;
                keyLen = 8;
                ivLen = 8;
                break;
            case 28675:
                encMethod = 0;
                keyLen = 24;
                ivLen = 8;
                break;
            case 28677:
                encMethod = 1;
                keyLen = 16;
                ivLen = 16;
                break;
            case 28678:
                encMethod = 1;
                keyLen = 24;
                ivLen = 16;
                break;
            case 28679:
                encMethod = 1;
                keyLen = 32;
                ivLen = 16;
                break;
            case 28697:
                encMethod = 2;
                keyLen = 16;
                ivLen = 16;
                break;
            case 28698:
                encMethod = 2;
                keyLen = 24;
                ivLen = 16;
                break;
            case 28699:
                encMethod = 2;
                keyLen = 32;
                ivLen = 16;
                break;
            case 28704:
                encMethod = 5;
                keyLen = 16;
                ivLen = 16;
                break;
            case 28676:
            default:
                ValueUtils.throwHexError(1048578, "Unsupported encryption algorithm");
                // The return keeps the three locals definitely assigned on every path that reaches
                // the code below.
                return;
        }

        // Methods 0 and 3 always get an 8-byte IV, whatever the table set.
        if (encMethod == 0 || encMethod == 3) {
            ivLen = 8;
        }

        // An empty key is allowed only with key encryption, since one is generated below. Method 4
        // accepts any key up to 32 bytes, and other methods need exactly keyLen bytes: id 28677
        // needs 16, so a 32-byte key fails.
        if (this.encryptionKey == null || this.encryptionKey.length == 0) {
            if (!this.useKeyEncryption) {
                ValueUtils.throwHexError(1048578, "No encryption key provided");
            }
        } else if (encMethod == 4) {
            if (this.encryptionKey != null && this.encryptionKey.length > 32) {
                ValueUtils.throwHexError(1048578, "Encryption key has invalid length, or invalid encryption method is used");
            }
        } else {
            int actualLen = this.encryptionKey == null ? 0 : this.encryptionKey.length;
            if (actualLen != keyLen) {
                ValueUtils.throwHexError(1048578, "Encryption key has invalid length, or invalid encryption method is used");
            }
        }

        // GCM mode is passed to the encryptor as method 6
        int encryptionMethod = 6;
        // Only method 1, ids 28677, 28678 and 28679, can switch to GCM; otherwise the table's
        // method is passed unchanged.
        if (this.useGcm) {
            if (encMethod != 1) {
                ValueUtils.throwHexError(1048578, "The chosen encryption method does not support GCM");
            }
        } else {
            encryptionMethod = encMethod;
        }

        // Certificate-based key encryption (type 0) needs keyCertificate, and any other type needs
        // a non-empty keyEncryptionKey.
        if (this.useKeyEncryption) {
            if (this.keyEncryptionType == 0) {
                if (this.keyCertificate == null) {
                    ValueUtils.throwHexError(1048578, "No key encryption certificate has been provided");
                }
            } else if (this.keyEncryptionKey == null || this.keyEncryptionKey.length == 0) {
                ValueUtils.throwHexError(1048578, "Key encryption key is empty");
            }
        }

        // Output and document are replaced here, so results of an earlier call cannot mix into
        // this one.
        this.outputBytes = ValueUtils.emptyBytes();
        this.document = new TElXMLDOMDocument();

        TElXMLKeyInfoData keyEncryptionKeyInfo = null;
        TElXMLKeyInfoSymmetricData symmetricKeyData = new TElXMLKeyInfoSymmetricData(true);

        TElXMLEncryptor encryptor = new TElXMLEncryptor(null);
        encryptor.setEncryptionMethod((short) encryptionMethod);
        encryptor.setEncryptKey(this.useKeyEncryption);
        encryptor.setKeyName(this.keyName);
        encryptor.setEncryptedDataType(this.encryptedDataType);
        if (this.encryptionKey == null || this.encryptionKey.length == 0) {
            // Key size is given in bits, so keyLen 32 produces a 256-bit key, which is then
            // written back to encryptionKey for the caller.
            symmetricKeyData.getKey().generate(keyLen * 8);
            this.encryptionKey = symmetricKeyData.getKey().getKey();
        } else {
            symmetricKeyData.getKey().setKey(this.encryptionKey);
        }

        // A fresh IV is generated on every call, for example 16 bytes giving 128 bits, even when
        // the key is reused.
        symmetricKeyData.getKey().generateIV(ivLen * 8);
        encryptor.setKeyData(symmetricKeyData);

        if (this.useKeyEncryption) {
            encryptor.setKeyEncryptionType(this.keyEncryptionType);
            encryptor.setKeyTransportMethod(this.keyTransportMethod);
            encryptor.setKeyWrapMethod(this.keyWrapMethod);
            if (this.keyEncryptionType == 0) {
                TElXMLKeyInfoX509Data x509KeyData = new TElXMLKeyInfoX509Data(true);
                keyEncryptionKeyInfo = x509KeyData;
                x509KeyData.setCertificate(new TElX509Certificate(null));
                // The configured certificate is copied into a new certificate object owned by the
                // X509 key info.
                this.keyCertificate.getCertificate().clone(x509KeyData.getCertificate(), true);
            } else {
                TElXMLKeyInfoSymmetricData kekData = new TElXMLKeyInfoSymmetricData(true);
                kekData.getKey().setKey(this.keyEncryptionKey);
                keyEncryptionKeyInfo = kekData;
            }
            encryptor.setKeyEncryptionKeyData(keyEncryptionKeyInfo);
        }

        // Both formatting callbacks route back to this object, so indentSettings and the listener
        // shape the encryptor's output.
        encryptor.setOnFormatText(new TSBXMLFormatTextEvent(this));
        encryptor.setOnFormatElement(new TSBXMLFormatElementEvent(this));

        // The document is loaded unless data type 2 has no element path and no input source; the
        // tree then stays empty and the EncryptedData becomes its root.
        if (this.encryptedDataType != 2 ||
                !ValueUtils.isNullOrEmpty(this.elementPath) ||
                (this.inputFileName != null && !this.inputFileName.isEmpty()) ||
                this.inputStream != null ||
                (this.inputBytes != null && this.inputBytes.length != 0)) {
            this.loadDocument();
        }

        try {
            if (this.encryptedKeyOnly) {
                // Key-only mode makes no sense without a wrapped key, so key encryption must be
                // on.
                if (!this.useKeyEncryption) {
                    ValueUtils.throwHexError(1048578, "Encryption key has invalid length, or invalid encryption method is used");
                }

                TElXMLDOMElement target = XmlSignatureUtils.selectElement(this.document, this.encryptedKeyXmlElement, this.namespaceManager);
                if (target == null) {
                    ValueUtils.throwHexError(39845896, this.encryptedKeyXmlElement != null ? "XML element not found: " + this.encryptedKeyXmlElement : "XML element not found: ");
                }

                this.indentSettings.setContext(target, null);
                // Forces data type 2 on both the encryptor and the field, which stays changed
                // after the call, and encrypts an empty payload so only the key material is
                // produced.
                encryptor.setEncryptedDataType(this.encryptedDataType = (short) 2);
                encryptor.encrypt(SBUtils.emptyArray());
                this.applyEncryptionSettings(encryptor.getEncryptedData());

                // A separate formatter is needed because the EncryptedKey element is built here
                // rather than through encryptor.save.
                TElXMLFormatter formatter = new TElXMLFormatter();
                formatter.setOnFormatText(new TSBXMLFormatTextEvent(this));
                formatter.setOnFormatElement(new TSBXMLFormatElementEvent(this));

                TElXMLDOMElement keyElement = SBXMLCore.formatterAppendElement(
                        formatter,
                        null,
                        encryptor.getEncryptedData().getEncryptedKey(),
                        this.document);
                // Declares the encryption and signature prefixes with their namespace URIs on the
                // new key element.
                SBXMLUtils.addPrefixes(keyElement, encryptor.getEncryptedData().getEncryptionPrefix(), "http://www.w3.org/2001/04/xmlenc#");
                SBXMLUtils.addPrefixes(keyElement, encryptor.getEncryptedData().getSignaturePrefix(), "http://www.w3.org/2000/09/xmldsig#");
                if (!ValueUtils.isNullOrEmpty(this.encryptedKeyInfoCustomXml)) {
                    XmlSignatureUtils.mergeKeyInfo(keyElement, this.encryptedKeyInfoCustomXml);
                }

                // Appends the key element unless the target ends in whitespace-only text; then it
                // goes before that text, so in <a>\n  <b/>\n</a> the final newline stays before
                // </a>.
                if (target.getLastChild() == null || target.getLastChild().getNodeType() != 3) {
                    target.appendChild(keyElement);
                } else if (ValueUtils.isNullOrEmpty(ValueUtils.trimNullable(target.getLastChild().getNodeValue()))) {
                    target.insertBefore(keyElement, target.getLastChild());
                } else {
                    target.appendChild(keyElement);
                }
            } else {
                TElXMLDOMNode node;
                TElXMLDOMElement encryptedElement;
                TElXMLDOMElement contextElement;
                // Data type 2: the payload bytes are encrypted and the result is added under the
                // element at elementPath, or under the root element when no path is given.
                if (encryptor.getEncryptedDataType() == 2) {
                    if (!ValueUtils.isNullOrEmpty(this.elementPath)) {
                        encryptedElement = XmlSignatureUtils.selectElement(this.document, this.elementPath, this.namespaceManager);
                        node = encryptedElement;
                        if (node == null) {
                            ValueUtils.throwHexError(39845896, this.elementPath != null ? "XML element not found: " + this.elementPath : "XML element not found: ");
                        }
                    } else {
                        encryptedElement = this.document.getDocumentElement();
                        node = encryptedElement;
                    }

                    // Context is set before encrypt so the format callbacks indent relative to the
                    // node that receives the result.
                    this.indentSettings.setContext(node, null);
                    encryptor.setMimeType(this.mimeType);
                    encryptor.encrypt(this.data);
                    this.applyEncryptionSettings(encryptor.getEncryptedData());
                    // save builds the EncryptedData element, and placeEncryptedData runs after it
                    // because it works on the elements save produced.
                    contextElement = encryptor.save(this.document);
                    this.placeEncryptedData(encryptor.getEncryptedData());
                    if (node != null) {
                        if (encryptedElement.getLastChild() == null || encryptedElement.getLastChild().getNodeType() != 3) {
                            node.appendChild(contextElement);
                        } else if (ValueUtils.isNullOrEmpty(ValueUtils.trimNullable(encryptedElement.getLastChild().getNodeValue()))) {
                            node.insertBefore(contextElement, encryptedElement.getLastChild());
                        } else {
                            node.appendChild(contextElement);
                        }
                    } else {
                        // Node is null only when no root element exists, as in the empty-document
                        // case, so the result becomes the document's root.
                        node = this.document;
                        node.appendChild(contextElement);
                    }
                } else if (encryptor.getEncryptedDataType() == 0) {
                    node = XmlSignatureUtils.selectElement(this.document, this.elementPath, this.namespaceManager);
                    if (node == null) {
                        ValueUtils.throwHexError(39845896, this.elementPath != null ? "XML element not found: " + this.elementPath : "XML element not found: ");
                    }

                    this.indentSettings.setContext(node.getParentNode(), node);
                    encryptor.encrypt(node);
                    this.applyEncryptionSettings(encryptor.getEncryptedData());
                    contextElement = encryptor.save(this.document);
                    this.placeEncryptedData(encryptor.getEncryptedData());
                    if (encryptor.getEncryptedDataType() == 0 || !(node instanceof TElXMLDOMElement)) {
                        node.getParentNode().replaceChild(contextElement, node);
                    } else {
                        while (node.getLastChild() != null) {
                            node.removeChild(node.getLastChild());
                        }
                        node.appendChild(contextElement);
                    }
                } else {
                    // Any other data type selects a node of any kind; an element keeps its tag but
                    // its children are replaced by the EncryptedData, while a non-element node is
                    // replaced whole.
                    node = XmlSignatureUtils.selectNode(this.document, this.elementPath, this.namespaceManager);
                    if (node == null) {
                        ValueUtils.throwHexError(39845896, this.elementPath != null ? "XML node not found: " + this.elementPath : "XML node not found: ");
                    }

                    this.indentSettings.setContext(node, null);
                    encryptor.encrypt(node);
                    this.applyEncryptionSettings(encryptor.getEncryptedData());
                    contextElement = encryptor.save(this.document);
                    this.placeEncryptedData(encryptor.getEncryptedData());
                    if (encryptor.getEncryptedDataType() == 0 || !(node instanceof TElXMLDOMElement)) {
                        node.getParentNode().replaceChild(contextElement, node);
                    } else {
                        while (node.getLastChild() != null) {
                            node.removeChild(node.getLastChild());
                        }
                        node.appendChild(contextElement);
                    }
                }
            }
        } catch (OperationException ne) {
            throw ne;
        } catch (Exception ne) {
            CodeUtils.throwWithMessage(ne, "Failed to encrypt data");
        }

        // The document is written only after encryption succeeded.
        this.saveDocument();
    }

    /**
     * Called between the encryptor's encrypt and save, so the prefixes and IDs end up in the XML
     * that save produces. IDs are set only when non-empty, otherwise the library's values stay.
     */
    public final void applyEncryptionSettings(TElXMLEncryptedData encryptor) {
        encryptor.setEncryptionPrefix(XmlSignatureUtils.normalizeSpecifier(this.encryptionPrefix));
        encryptor.setSignaturePrefix(XmlSignatureUtils.normalizeSpecifier(this.signaturePrefix));
        if (!ValueUtils.isNullOrEmpty(this.encryptedDataId)) {
            encryptor.setID(this.encryptedDataId);
        }
        if (!ValueUtils.isNullOrEmpty(this.encryptedKeyId)) {
            encryptor.getEncryptedKey().setID(this.encryptedKeyId);
        }
        if (!ValueUtils.isNullOrEmpty(this.keyInfoId)) {
            encryptor.getKeyInfo().setID(this.keyInfoId);
        }
        if (!ValueUtils.isNullOrEmpty(this.encryptedKeyInfoId)) {
            encryptor.getEncryptedKey().getKeyInfo().setID(this.encryptedKeyInfoId);
        }
    }

    /**
     * Works on the elements produced by save: it can move the EncryptedKey to
     * encryptedKeyXmlElement and merges custom KeyInfo XML into EncryptedData and EncryptedKey. A
     * missing destination element throws.
     */
    public final void placeEncryptedData(TElXMLEncryptedData encryptor) {
        if (!ValueUtils.isNullOrEmpty(this.encryptedKeyXmlElement) &&
                encryptor.getEncryptedKey().getXMLElement() != null) {
            TElXMLDOMNode destination = XmlSignatureUtils.selectElement(this.document, this.encryptedKeyXmlElement, this.namespaceManager);
            if (destination == null) {
                ValueUtils.throwHexError(39845896, this.encryptedKeyXmlElement != null ? "XML element not found: " + this.encryptedKeyXmlElement : "XML element not found: ");
            }

            // The key element is detached from its current parent before being appended, so it
            // ends up in one place only.
            destination.appendChild(encryptor.getEncryptedKey().getXMLElement().getParentNode().detachChild(encryptor.getEncryptedKey().getXMLElement()));
        }
        if (encryptor.getXMLElement() != null && !ValueUtils.isNullOrEmpty(this.keyInfoCustomXml)) {
            XmlSignatureUtils.mergeKeyInfo(encryptor.getXMLElement(), this.keyInfoCustomXml);
        }
        if (encryptor.getEncryptedKey().getXMLElement() != null && !ValueUtils.isNullOrEmpty(this.encryptedKeyInfoCustomXml)) {
            XmlSignatureUtils.mergeKeyInfo(encryptor.getEncryptedKey().getXMLElement(), this.encryptedKeyInfoCustomXml);
        }
    }

    /**
     * Intercept hooks fire before and after loading. A file name takes precedence; otherwise the
     * stream is built from inputBytes, the input stream buffered in memory, or a temp file when
     * tempPath is set.
     */
    public final void loadDocument() {
        try {
            this.fireIntercept(0, "XMLEncryptor.BeforeOpenDocument.XMLDocument", this.document);
            if (this.inputFileName != null && !this.inputFileName.isEmpty()) {
                this.document.loadFromFile(this.inputFileName, this.password, true);
            } else {
                TElStream s;
                if (this.inputStream == null) {
                    s = CodeUtils.toMemoryStream(this.inputBytes);
                } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                    s = new TElMemoryStream(this.inputStream);
                } else {
                    s = new TElTempFileStream(this.tempPath, this.inputStream);
                }

                try {
                    this.document.loadFromStream(s, this.password, true);
                } finally {
                    // The wrapper stream is closed even when parsing fails.
                    s.close();
                }
            }

            this.fireIntercept(0, "XMLEncryptor.AfterLoadDocument.XMLDocument", this.document);
        } catch (Exception ex) {
            // Any load failure is rethrown with a load-specific message.
            CodeUtils.throwWithMessage(ex, "Failed to load the file");
            return;
        }
    }

    public final void saveDocument() {
        try {
            this.fireIntercept(0, "XMLEncryptor.BeforeSaveDocument.XMLDocument", this.document);
            // The BOM setting must be applied before any write for it to take effect.
            this.document.setWriteBOM(this.writeBom);
            if (this.outputFileName != null && !this.outputFileName.isEmpty()) {
                this.document.saveToFile(this.outputFileName, (short) 0, this.password);
            } else {
                TElStream s;
                if (this.outputStream == null) {
                    s = new TElMemoryStream();
                } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                    s = new TElMemoryStream(null, this.outputStream);
                } else {
                    s = new TElTempFileStream(this.tempPath, this.outputStream);
                }

                try {
                    this.document.saveToStream(s, (short) 0, this.password);
                    // Only the internal memory stream is read back, and that happens before close;
                    // a caller's stream receives the output directly.
                    if (this.outputStream == null) {
                        this.outputBytes = CodeUtils.readAll(s);
                    }
                } finally {
                    s.close();
                }
            }
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, "Failed to save the file");
            return;
        }
    }

    @Override
    public final String getProperty(String name) {
        // Mirrors setProperty, with booleans returned as "True" or "False" and formatting as its
        // settings string.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyName")) {
            return this.keyName;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "MimeType")) {
            return this.mimeType;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedDataID")) {
            return this.encryptedDataId;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyID")) {
            return this.encryptedKeyId;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyInfoID")) {
            return this.keyInfoId;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoID")) {
            return this.encryptedKeyInfoId;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "KeyInfoCustomXML")) {
            return this.keyInfoCustomXml;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyInfoCustomXML")) {
            return this.encryptedKeyInfoCustomXml;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptionPrefix")) {
            return this.encryptionPrefix;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "SignaturePrefix")) {
            return this.signaturePrefix;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyXMLElement")) {
            return this.encryptedKeyXmlElement;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptedKeyOnly")) {
            return this.encryptedKeyOnly ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "WriteBOM")) {
            return this.writeBom ? "True" : "False";
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "XMLFormatting")) {
            return this.indentSettings.toSettingsString();
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            return this.tempPath;
        }
        return super.getProperty(name);
    }

    public final void setEncryptionAlgorithm(String method) {
        // Converts an algorithm name to its id; an id outside encrypt's table is rejected only
        // when encrypt runs.
        this.encryptionAlgorithm = CryptoMappings.symmetricAlgorithmIdFromName(method);
    }

    public final void setKeyTransportMethod(int type) {
        // Values other than 1 fall back to 0.
        if (type == 0) {
            this.keyTransportMethod = (short) 0;
        } else if (type == 1) {
            this.keyTransportMethod = (short) 1;
        } else {
            this.keyTransportMethod = (short) 0;
        }
    }

    public final void setKeyWrapMethod(String wrapMethod) {
        // Maps the algorithm id to wrap method codes 0 to 7; any unrecognised id gives 3.
        switch (CryptoMappings.symmetricAlgorithmIdFromName(wrapMethod)) {
            case 28675:
                this.keyWrapMethod = (short) 0;
                break;
            case 28677:
                this.keyWrapMethod = (short) 1;
                break;
            case 28678:
                this.keyWrapMethod = (short) 2;
                break;
            case 28679:
                this.keyWrapMethod = (short) 3;
                break;
            case 28697:
                this.keyWrapMethod = (short) 4;
                break;
            case 28698:
                this.keyWrapMethod = (short) 5;
                break;
            case 28699:
                this.keyWrapMethod = (short) 6;
                break;
            case 28704:
                this.keyWrapMethod = (short) 7;
                break;
            default:
                this.keyWrapMethod = (short) 3;
                break;
        }
    }

    public final void setEncryptedDataType(int type) {
        // Values outside 0 to 2 fall back to 0.
        if (type == 0) {
            this.encryptedDataType = (short) 0;
        } else if (type == 1) {
            this.encryptedDataType = (short) 1;
        } else if (type == 2) {
            this.encryptedDataType = (short) 2;
        } else {
            this.encryptedDataType = (short) 0;
        }
    }

    public final void setKeyEncryptionType(int type) {
        // Values other than 1 fall back to 0.
        if (type == 0) {
            this.keyEncryptionType = (short) 0;
        } else if (type == 1) {
            this.keyEncryptionType = (short) 1;
        } else {
            this.keyEncryptionType = (short) 0;
        }
    }

    public final void clearInputFileName(String fileName) {
        this.inputFileName = "";
    }

    public final void clearOutputFileName(String fileName) {
        this.outputFileName = "";
    }

    public final void clearPassword(String password) {
        this.password = "";
    }

    public final void clearElementPath(String elementPath) {
        this.elementPath = "";
    }

    /**
     * Base state is reset first, then this class's own fields.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        this.reset();
    }
}
