/*
 * Wraps a WS-Security BinarySecurityToken XML element and moves X.509 certificates between
 * certificate objects or storages and that element. There are three encodings: a single DER
 * certificate, a PKCS#7 signed-data message, and a DER sequence of certificates (PKI path).
 * getTokenType classifies the element from its ValueType and EncodingType attributes.
 * extractCertificates uses that result to pick one of three static helpers, which reach the token
 * through a context whose self field is set. Each writer builds the encoded bytes, stores them as
 * Base64 element text and then sets both attributes, so a later getTokenType reports the kind that
 * was written. Every data accessor needs FXMLElement to be loaded and throws EElXMLWSSError
 * otherwise.
 */
package obnorix.SOAP.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEBinarySecurityToken extends TElXMLWSSEBaseToken {
    /**
     * Reflective invoker typed for token creation: invoke packs the value type into an argument
     * array and casts the call's result to this token class.
     */
    public static final class CreateTokenInvoker extends VirtualClassMethodInvoker {
        public CreateTokenInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateTokenInvoker(Object handler, String method,
                final Class[] var_argclss) {
              super(handler, method, var_argclss);
        }

        public CreateTokenInvoker() {
            super();
        }

        public final TElXMLWSSEBinarySecurityToken invoke(String AValueType) {
            return (TElXMLWSSEBinarySecurityToken) invokeObjectFunc(new Object[] {AValueType});
        }
    }

    /**
     * Same as CreateTokenInvoker, but for the creation method that takes an existing DOM element
     * together with a value type.
     */
    public static final class CreateTokenWithElementInvoker extends VirtualClassMethodInvoker {
        public CreateTokenWithElementInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateTokenWithElementInvoker(Object handler, String method,
                final Class[] var_argclss) {
              super(handler, method, var_argclss);
        }

        public CreateTokenWithElementInvoker() {
            super();
        }

        public final TElXMLWSSEBinarySecurityToken invoke(TElXMLDOMElement AElement, String AValueType) {
            return (TElXMLWSSEBinarySecurityToken) invokeObjectFunc(new Object[] {AElement, AValueType});
        }
    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
        // this class has no typed constants to initialize
    }

    public TElXMLWSSEBinarySecurityToken() {
        super("BinarySecurityToken");
    }

    /**
     * Builds an invoker bound to the method named create__fpcvirtualclassmethod__ with a (Class,
     * String) signature on cls, copies that binding into creator through fpcDeepCopy, then calls
     * it with the value type; on this class the target only runs the String constructor.
     */
    public static TElXMLWSSEBinarySecurityToken create(Class cls, String AValueType) {
        CreateTokenInvoker creator = new CreateTokenInvoker();
        CreateTokenInvoker default_var = new CreateTokenInvoker(cls, 
        "create__fpcvirtualclassmethod__", new Class[] {
            Class.class, 
            String.class
        });
        default_var.fpcDeepCopy(creator);
        return creator.invoke(AValueType);
    }

    /**
     * Target of the reflective lookup in create(Class, String).
     */
    public static TElXMLWSSEBinarySecurityToken create__fpcvirtualclassmethod__(Class cls, String AValueType) {
        return new TElXMLWSSEBinarySecurityToken(AValueType);
    }

    /**
     * Same lookup-and-copy sequence as the other create, using the (Class, TElXMLDOMElement,
     * String) signature.
     */
    public static TElXMLWSSEBinarySecurityToken create(Class cls, TElXMLDOMElement AElement, String AValueType) {
        CreateTokenWithElementInvoker creator = new CreateTokenWithElementInvoker();
        CreateTokenWithElementInvoker default_var = new CreateTokenWithElementInvoker(cls, 
        "create__fpcvirtualclassmethod__", new Class[] {
            Class.class, 
            TElXMLDOMElement.class, 
            String.class
        });
        default_var.fpcDeepCopy(creator);
        return creator.invoke(AElement, AValueType);
    }

    public static TElXMLWSSEBinarySecurityToken create__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement AElement, String AValueType) {
        return new TElXMLWSSEBinarySecurityToken(AElement, AValueType);
    }

    /**
     * Returns the element's text, which holds the Base64 form of the token bytes; throws error
     * 729347 when no element is loaded.
     */
    public final String getData() {
        TElXMLDOMElement element = FXMLElement;  // local copy
        if (element == null)
            throw new EElXMLWSSError(729347, "Element is not loaded");
        return SBXMLUtils.getTextFromXMLElement(element);
    }

    /**
     * Replaces the whole text content of the element, so any earlier token data is discarded.
     */
    public final void setData(String AValue) {
        TElXMLDOMElement element = FXMLElement;  // local copy
        if (element == null)
            throw new EElXMLWSSError(729347, "Element is not loaded");
        element.setTextContent(AValue);
    }

    /**
     * Reads the EncodingType attribute; the attribute accessors throw error 729348 when no element
     * is loaded.
     */
    public final String getEncodingType() {
        TElXMLDOMElement element = FXMLElement;  // local copy
        if (element == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");
        return element.getAttribStrings("EncodingType");
    }

    public final String getValueType() {
        TElXMLDOMElement element = FXMLElement;  // local copy
        if (element == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");
        return element.getAttribStrings("ValueType");
    }

    public final void setEncodingType(String AValue) {
        TElXMLDOMElement element = FXMLElement;  // local copy
        if (element == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");
        element.setAttribStrings("EncodingType", AValue);
    }

    public final void setValueType(String AValue) {
        TElXMLDOMElement element = FXMLElement;  // local copy
        if (element == null)
            throw new EElXMLWSSError(729348, "BinarySecurityToken is not loaded");
        element.setAttribStrings("ValueType", AValue);
    }

    /**
     * Requires getTokenType to report wttX509v3 and throws error 729352 otherwise. The Base64 text
     * is decoded and loaded into the caller's certificate. When decoding gives null or zero bytes,
     * the method returns and leaves ACertificate untouched.
     */
    public static final void extractSingleCertificate(final SBXMLWSSCoreContext vars, TElX509Certificate ACertificate) {
        if (vars.self.getTokenType() != TSBXMLWSSETokenType.wttX509v3)
            throw new EElXMLWSSError(729352, "Invalid value type");

        // getData throws if the token has no loaded element, so this also fails before any
        // decoding happens.
        byte[] EncodedData = SBXMLUtils.convertFromBase64String(vars.self.getData());
        if (EncodedData == null || EncodedData.length <= 0)
            return;

        try
        {
            ACertificate.loadFromBuffer(EncodedData, 0, EncodedData.length);
        }
        finally {
            // Runs in finally so the decoded bytes go to SBUtils.releaseArray through a
            // one-element holder whether or not loadFromBuffer throws.
            byte[][] dataHolder = new byte[1][];
            ArrayHelper.initByteArrays(dataHolder, 0);
            dataHolder[0] = EncodedData;
            SBUtils.releaseArray(dataHolder);
        }
    }

    /**
     * Requires wttPKCS7 and throws error 729352 otherwise. An empty or null decode returns without
     * creating a message.
     */
    public static final void extractCertificatesFromPkcs7(final SBXMLWSSCoreContext vars, TElCustomCertStorage ACertificateStorage) {
        if (vars.self.getTokenType() != TSBXMLWSSETokenType.wttPKCS7)
            throw new EElXMLWSSError(729352, "Invalid value type");

        byte[] EncodedData = SBXMLUtils.convertFromBase64String(vars.self.getData());
        if (EncodedData == null || EncodedData.length == 0)
            return;

        TElPKCS7Message Message = new TElPKCS7Message();
        try
        {
            // Certificates are exported only when loading returns 0 and the content type's ordinal
            // is 1. Any other result ends the method quietly, with the storage unchanged.
            if (Message.loadFromBuffer(EncodedData) == 0
                && Message.getContentType().fpcOrdinal() == 1)
            {
                Message.getSignedData().getCertificates().exportTo(ACertificateStorage);
            }
        }
        finally {
            // Frees the message and releases the decoded buffer in finally, so both happen even
            // when exporting throws.
            Object[] messageHolder = {Message};
            SBUtils.freeAndNil(messageHolder);
            Message = (TElPKCS7Message) messageHolder[0];

            byte[][] dataHolder = new byte[1][];
            ArrayHelper.initByteArrays(dataHolder, 0);
            dataHolder[0] = EncodedData;
            SBUtils.releaseArray(dataHolder);
        }
    }

    /**
     * Requires wttX509PKIPathv1 and throws error 729352 otherwise. The decoded bytes must parse as
     * exactly one top-level tag of type 48, the same tag id that setCertificatesToPKIPath writes.
     * Each child of that tag is then re-encoded and loaded as a certificate.
     */
    public static final void extractCertificatesFromPkiPath(final SBXMLWSSCoreContext vars, TElCustomCertStorage ACertificateStorage) {
        byte[] EncodedData;
        TElASN1ConstrainedTag Tag = null;
        TElX509Certificate Certificate = null;

        if (vars.self.getTokenType() != TSBXMLWSSETokenType.wttX509PKIPathv1)
            throw new EElXMLWSSError(729352, "Invalid value type");

        EncodedData = SBXMLUtils.convertFromBase64String(vars.self.getData());
        if (EncodedData == null || EncodedData.length == 0)
            return;

        Certificate = new TElX509Certificate(null);
        try
        {
            Tag = TElASN1ConstrainedTag.createInstance();
            // Malformed input returns without adding anything, but the finally block still frees
            // the tag, the certificate and the buffer.
            if (Tag.loadFromBufferSingle(EncodedData) == -1 || Tag.getCount() != 1
                || !Tag.getField(0).checkType((byte)48, true))
            {
                return;
            }

            {
                final TElASN1ConstrainedTag with = (TElASN1ConstrainedTag)(Tag.getField(0));
                // One certificate is added per child, and the same Certificate object is reloaded
                // on each pass. Since stop is count minus one, an empty sequence adds nothing.
                for (int i = 0, stop = with.getCount() - 1; i <= stop; i++)
                {
                    try
                    {
                        // the first pass obtains the encoded size, the second writes the data
                        EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[0], false, true);
                        byte[][] buffer = new byte[1][];
                        ArrayHelper.initByteArrays(buffer, 0);
                        buffer[0] = EncodedData;
                        int[] size = {0};
                        with.getField(i).saveToBuffer(buffer, size);
                        EncodedData = buffer[0];
                        int requiredSize = size[0];
                        // Sizes the buffer to the length reported by the first pass. For example,
                        // a child that encodes to 1200 bytes gets a 1200-byte buffer for the
                        // second saveToBuffer.
                        EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[requiredSize], false, true);
                        byte[][] buffer2 = new byte[1][];
                        ArrayHelper.initByteArrays(buffer2, 0);
                        buffer2[0] = EncodedData;
                        with.getField(i).saveToBuffer(buffer2, new int[]{requiredSize});
                        EncodedData = buffer2[0];
                        Certificate.loadFromBuffer(EncodedData);
                        ACertificateStorage.add(Certificate, true);
                    }
                    catch (Exception e)
                    {
                        // A failure on one element goes to defaultExceptionHandler and is rethrown
                        // only when that returns true. Otherwise the element is skipped: with
                        // three children and a bad second one, two certificates are added.
                        if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        {
                            throw e;
                        }
                    }
                }
            }
        }
        finally {
            // Cleanup in finally frees the tag and the reused certificate and releases whatever
            // buffer EncodedData last held.
            Object[] tagHolder = {Tag};
            SBUtils.freeAndNil(tagHolder);
            Tag = (TElASN1ConstrainedTag) tagHolder[0];

            Object[] certificateHolder = {Certificate};
            SBUtils.freeAndNil(certificateHolder);
            Certificate = (TElX509Certificate) certificateHolder[0];

            byte[][] dataHolder = new byte[1][];
            ArrayHelper.initByteArrays(dataHolder, 0);
            dataHolder[0] = EncodedData;
            SBUtils.releaseArray(dataHolder);
        }
    }

    /**
     * Wraps every certificate in the storage in a PKCS#7 signed-data message whose inner content
     * type is the PKCS#7 data OID. The message is serialized, stored as Base64 text, and the token
     * is marked with the PKCS7 value type and the Base64Binary encoding.
     */
    public final void setCertificates(TElCustomCertStorage ACertificateStorage) {
        byte[] EncodedData = new byte[0];
        
        TElPKCS7Message Message = new TElPKCS7Message();
        try
        {
            Message.setContentType(TSBPKCS7ContentType.ctSignedData);
            // The content type must be set first so that getSignedData refers to the signed-data
            // part that receives the exported certificates.
            ACertificateStorage.exportTo(Message.getSignedData().getCertificates());

            Message.getSignedData().setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));

            // the first pass obtains the encoded size, the second writes the data
            byte[][] buffer = new byte[1][];
            ArrayHelper.initByteArrays(buffer, 0);
            buffer[0] = EncodedData;
            int[] size = {0};
            Message.saveToBuffer(buffer, size);
            EncodedData = buffer[0];
            int requiredSize = size[0];
            EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[requiredSize], false, true);
            byte[][] buffer2 = new byte[1][];
            ArrayHelper.initByteArrays(buffer2, 0);
            buffer2[0] = EncodedData;
            int[] size2 = {requiredSize};
            Message.saveToBuffer(buffer2, size2);
            EncodedData = buffer2[0];
            // Trims the buffer to the length the second pass reports, which can be smaller than
            // the size the first pass requested.
            EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[size2[0]], false, true);

            // setData runs before the attribute setters, so a token without an element throws here
            // before either attribute changes.
            setData(SBXMLUtils.convertToBase64String(EncodedData));
            setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7");
            setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
        }
        finally {
            Object[] messageHolder = {Message};
            SBUtils.freeAndNil(messageHolder);
            Message = (TElPKCS7Message) messageHolder[0];

            byte[][] dataHolder = new byte[1][];
            ArrayHelper.initByteArrays(dataHolder, 0);
            dataHolder[0] = EncodedData;
            SBUtils.releaseArray(dataHolder);
        }
    }

    /**
     * Builds an outer tag with id 48 holding one child per certificate in storage order. The
     * result is stored as Base64 text, and the token is marked with the X509PKIPathv1 value type
     * and the Base64Binary encoding. An empty storage still writes an outer tag with no children.
     */
    public final void setCertificatesToPKIPath(TElCustomCertStorage ACertificateStorage) {
        byte[] EncodedData = new byte[0];
        TElASN1ConstrainedTag Tag = null;
        
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            Tag.setTagId((byte)48);
            for (int i = 0, stop = ACertificateStorage.getCount() - 1; i <= stop; i++)
            {
                // The child header is turned off because the certificate binary is already a
                // complete DER encoding, so its bytes are emitted as they are.
                final TElASN1SimpleTag with = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
                with.setWriteHeader(false);                
                TElX509Certificate Certificate = ACertificateStorage.getCertificate(i);
                // EncodedData is resized to this certificate's size and filled from its binary.
                // The child gets a copy made with cloneArray because EncodedData is reused for the
                // next certificate and for saving.
                EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[Certificate.getCertificateSize()], false, true);
                SBBufferUtils.sbMove(Certificate.getCertificateBinary(), 0, EncodedData, 0, EncodedData != null ? EncodedData.length : 0);
                with.setContent(SBBufferUtils.cloneArray(EncodedData));
            }

            // the first pass obtains the encoded size, the second writes the data
            byte[][] buffer = new byte[1][];
            ArrayHelper.initByteArrays(buffer, 0);
            buffer[0] = EncodedData;
            int[] size = {0};
            Tag.saveToBuffer(buffer, size);
            EncodedData = buffer[0];
            int requiredSize = size[0];
            EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[requiredSize], false, true);
            byte[][] buffer2 = new byte[1][];
            ArrayHelper.initByteArrays(buffer2, 0);
            buffer2[0] = EncodedData;
            int[] size2 = {requiredSize};
            // Second pass into the buffer sized by the first pass; size2 then holds the length
            // actually written, which is used for the trim below.
            Tag.saveToBuffer(buffer2, size2);
            EncodedData = buffer2[0];
            EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[size2[0]], false, true);

            setData(SBXMLUtils.convertToBase64String(EncodedData));
            setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1");
            setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
        }
        finally {
            // Frees the tag and releases the encoded buffer in finally, even if saving or
            // attribute setting throws.
            Object[] tagHolder = {Tag};
            SBUtils.freeAndNil(tagHolder);
            Tag = (TElASN1ConstrainedTag) tagHolder[0];

            byte[][] dataHolder = new byte[1][];
            ArrayHelper.initByteArrays(dataHolder, 0);
            dataHolder[0] = EncodedData;
            SBUtils.releaseArray(dataHolder);
        }
    }

    public TElXMLWSSEBinarySecurityToken(String AValueType) {
        super(AValueType);
    }

    public TElXMLWSSEBinarySecurityToken(TElXMLDOMElement AElement) {
        super(AElement, "BinarySecurityToken");
    }

    public TElXMLWSSEBinarySecurityToken(TElXMLDOMElement AElement, String AValueType) {
        super(AElement, AValueType);
    }

    /**
     * The value type X509v1 or X509v3 maps to wttX509v3, PKCS7 maps to wttPKCS7 and X509PKIPathv1
     * maps to wttX509PKIPathv1, each only when EncodingType is Base64Binary. Every other pair
     * gives wttUnknown; for example X509v3 with any other encoding is unknown. Reading the
     * attributes throws when no element is loaded.
     */
    public final TSBXMLWSSETokenType getTokenType() {
        TSBXMLWSSETokenType result = TSBXMLWSSETokenType.wttUnknown;
        String vt = getValueType();
        String et = getEncodingType();
        try {
            if ((vt.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v1")
                || vt.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3"))
                && et.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))
            {
                result = TSBXMLWSSETokenType.wttX509v3;
            }
            else
            {
                if (vt.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7")
                    && et.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))
                    result = TSBXMLWSSETokenType.wttPKCS7;
                else
                    if (vt.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1")
                        && et.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))
                    {
                        result = TSBXMLWSSETokenType.wttX509PKIPathv1;
                    }
                    else
                        result = TSBXMLWSSETokenType.wttUnknown;
            }
            return result;
        }
        finally {
            // Releases both attribute strings after the result is chosen; this runs in finally, so
            // it happens on every return.
            String[] valueTypeHolder = new String[1];
            ArrayHelper.initStrings(valueTypeHolder, 0);
            valueTypeHolder[0] = vt;
            SBUtils.releaseString(valueTypeHolder);
            String[] encodingTypeHolder = new String[1];
            ArrayHelper.initStrings(encodingTypeHolder, 0);
            encodingTypeHolder[0] = et;
            SBUtils.releaseString(encodingTypeHolder);
        }
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Dispatches on getTokenType. For wttUnknown the method adds nothing and raises no error. The
     * context carries this token to the static helpers, which re-check the type themselves.
     */
    public final void extractCertificates(TElCustomCertStorage ACertificateStorage) {
        final SBXMLWSSCoreContext vars = new SBXMLWSSCoreContext();
        vars.self = this;
        TSBXMLWSSETokenType TokenType = null;
        TElX509Certificate LCertificate = null;

        TokenType = getTokenType();

        if (TokenType == TSBXMLWSSETokenType.wttX509v3)
        {
            // A temporary certificate receives the single encoded certificate, is added to the
            // storage, and is freed in finally even if loading or adding throws.
            LCertificate = new TElX509Certificate(null);
            try
            {
                extractSingleCertificate(vars, LCertificate);
                ACertificateStorage.add(LCertificate, true);
            }
            finally {
                Object[] certificateHolder = {LCertificate};
                SBUtils.freeAndNil(certificateHolder);
                LCertificate = (TElX509Certificate) certificateHolder[0];
            }
        }
        else
            if (TokenType == TSBXMLWSSETokenType.wttPKCS7)
            {
                extractCertificatesFromPkcs7(vars, ACertificateStorage);
            }
            else
                if (TokenType == TSBXMLWSSETokenType.wttX509PKIPathv1)
                {
                    extractCertificatesFromPkiPath(vars, ACertificateStorage);
                }
    }

    @Override
    public void loadFromXML(TElXMLDOMElement AElement) {
        super.loadFromXML(AElement);
    }

    /**
     * Any type other than wttPKCS7 and wttX509PKIPathv1, including wttUnknown, writes the
     * single-certificate X509v3 form. The two multi-certificate forms put the certificate into a
     * temporary memory storage and reuse the storage writers.
     */
    public final void setCertificate(TElX509Certificate ACertificate, TSBXMLWSSETokenType ATokenType) {
        TElMemoryCertStorage CertStorage = null;
        
        if ((ATokenType != TSBXMLWSSETokenType.wttPKCS7) && (ATokenType != TSBXMLWSSETokenType.wttX509PKIPathv1))
        {
            setCertificate(ACertificate);
            return;
        }

        CertStorage = new TElMemoryCertStorage(null);
        try
        {
            CertStorage.add(ACertificate, false);

            if (ATokenType == TSBXMLWSSETokenType.wttPKCS7)
                setCertificates(CertStorage);
            else
                setCertificatesToPKIPath(CertStorage);
        }
        finally {
            // Frees the temporary storage in finally whether or not the writer throws.
            Object[] storageHolder = {CertStorage};
            SBUtils.freeAndNil(storageHolder);
            CertStorage = (TElMemoryCertStorage) storageHolder[0];
        }
    }

    /**
     * Copies getCertificateSize bytes of the certificate's DER binary into a new array and stores
     * it as Base64 text. It then marks the token with the X509v3 value type and the Base64Binary
     * encoding, which getTokenType reports as wttX509v3.
     */
    public final void setCertificate(TElX509Certificate ACertificate) {
        byte[] EncodedData = new byte[0];
        
        EncodedData = (byte[])ArrayHelper.setLength(EncodedData, new byte[ACertificate.getCertificateSize()], false, true);
        SBBufferUtils.sbMove(ACertificate.getCertificateBinary(), 0, EncodedData, 0, ACertificate.getCertificateSize());

        setData(SBXMLUtils.convertToBase64String(EncodedData));
        byte[][] dataHolder = new byte[1][];
        ArrayHelper.initByteArrays(dataHolder, 0);
        dataHolder[0] = EncodedData;
        SBUtils.releaseArray(dataHolder);
        setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
        setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
    }

    /**
     * wttX509PKIPathv1 writes a PKI path. wttX509v3 writes only the certificate at index 0; for
     * example, three certificates give just the first. Every other type, wttUnknown included,
     * writes PKCS#7.
     */
    public final void setCertificates(TElCustomCertStorage ACertificateStorage, TSBXMLWSSETokenType ATokenType) {
        if (ATokenType != TSBXMLWSSETokenType.wttX509PKIPathv1 && ATokenType != TSBXMLWSSETokenType.wttX509v3)
            setCertificates(ACertificateStorage);
        else
            if (ATokenType == TSBXMLWSSETokenType.wttX509PKIPathv1)
            {
                setCertificatesToPKIPath(ACertificateStorage);
            }
            else
            {
                // With an empty storage and wttX509v3 the token's data and attributes are left as
                // they were.
                if (ACertificateStorage.getCount() > 0)
                    setCertificate(ACertificateStorage.getCertificate(0));
            }
    }
}
