package obnorix.SMIMECAdES;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;
import app.crypto.support.TextTransform;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElOnParseState;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESSignatureValidity;
import obnorix.SMIME.ElSMimeException;
import obnorix.SMIME.TElMessagePartHandlerSMime;
import obnorix.SMIME.TElSMimeBoolState;

public class TElMessagePartHandlerSMimeCAdES extends TElMessagePartHandlerSMime {
    
    /**
     * Enables CAdES-based signing and validation.
     */
    protected boolean FUseCAdES;
    protected TSBCAdESSignatureValidity FCAdESValidity;
    protected TSBCertificateValidity FCAdESCertValidity;
    protected int FCAdESErrorCode;
    protected int FCAdESReason;
    /**
     * This event is fired when a CAdES-based signature is created.
     */
    protected TSBSMimeCAdESSign FOnSign;
    /**
     * This event is fired when the signature is CAdES-based and before formal
     * validation.
     */
    protected TSBSMimeCAdESValidate FOnValidate;

    static {
        fpc_init_typed_consts_helper();
    }
    public static final boolean assignCertStorages(final SMIMECAdESDecoderDecodeNestedVars vars) {
        boolean result;
        int storagesCount = 0;
        vars.CertStorages[0] = null;
        vars.CertStorages[1] = null;
        if ((vars.$self.fCertificatesStorage == null) || (vars.$self.fCertificatesStorage.getCount() <= 0)) {
        }
        else {
            vars.CertStorages[storagesCount] = vars.$self.fCertificatesStorage;
            storagesCount++;
        }
        result = storagesCount > 0;
        return result;
    }

    public static final void checkIsCertStorages(final SMIMECAdESDecoderDecodeNestedVars vars) {
        if (!vars.bIsCertStorages) {
            throw new ElSMimeException("Certificate storage not specified or the storage is empty");
        }
    }

    public static final boolean decryptPart(final SMIMECAdESDecoderDecodeNestedVars vars, final TElMessagePart Part) {
        boolean result;
        TSBInteger EstimatedSize = new TSBInteger();
        int Res;
        int bufferSize;
        boolean ActualSuccess;
        TElMessageDecryptor decryptor;
        TElMessageHeader msgHeader = null;
        int i;
        int issuerIndex;
        byte[] mbs;
        vars.$self.fDecoderCrypted = true;
        decryptor = new TElMessageDecryptor(null);
        decryptor.setCryptoProviderManager(vars.$self.FCryptoProviderManager);
        try {
            TSBInteger.assign(0).fpcDeepCopy(EstimatedSize);
            mbs = SBUtils.emptyArray();
            // the call with an empty buffer only estimates the required output size
            Res = decryptor.decrypt(vars.fElMessagePart.getData(), mbs, EstimatedSize);
            if ((Res != 8196) || !TSBInteger.greater(EstimatedSize, 0)) {
                if (Res != 8196) {
                    throw new ElSMimeException(SBStrUtils.format("Message decryption error code: %d", new Object[] {Integer.valueOf(Res)}));
                }
                if (TSBInteger.lower_or_equal(EstimatedSize, 0)) {
                    throw new ElSMimeException("Failed to decrypt message: cannot calculate destination buffer size");
                }
            }
            vars.msgBody64.setSize(TSBInteger.assign_2(EstimatedSize));
            bufferSize = TSBInteger.assign(EstimatedSize);
            Res = 0;
            ActualSuccess = false;
            for (i = 0; i <= 1; i++) {
                if (vars.CertStorages[i] != null) {
                    decryptor.setCertStorage(vars.CertStorages[i]);
                    TSBInteger.assign(bufferSize).fpcDeepCopy(EstimatedSize);
                    mbs = vars.msgBody64.getMemory();
                    Res = decryptor.decrypt(Part.getData(), mbs, EstimatedSize);
                    vars.msgBody64.setMemory(mbs);
                    if (Res == 0) {
                        vars.msgBody64.setSize(TSBInteger.assign_2(EstimatedSize));
                        ActualSuccess = true;
                        break;
                    }
                    else {
                        vars.msgBody64.setSize(0);
                    }
                }
            }
            if (!ActualSuccess) {
                if (Res != 8194) {
                    throw new ElSMimeException(SBStrUtils.format("Message decryption error code: %d", new Object[] {Integer.valueOf(Res)}));
                }
                else {
                    throw new ElSMimeException("Certificate needed to decode the message was not found");
                }
            }
            if (decryptor.getUsedCertificate() >= 0) {
                TElCustomCertStorage[] tmpStorages = {vars.RootHandler.fDecoderCryptCertStorage};
                SBSMIMECAdES.addCertificate(tmpStorages, decryptor.getCertStorage(), decryptor.getUsedCertificate());
                vars.RootHandler.fDecoderCryptCertStorage = tmpStorages[0];
                if (vars.$self.getDecoderIncludeIssuerCertificates() && (decryptor.getCertStorage() != null)) {
                    TElX509Certificate CurrentCertificateEl = decryptor.getCertStorage().getCertificate(decryptor.getUsedCertificate());
                    for( ; ; ) {
                        issuerIndex = decryptor.getCertStorage().getIssuerCertificate(CurrentCertificateEl);
                        if (issuerIndex < 0) {
                            break;
                        }
                        else {
                            CurrentCertificateEl = decryptor.getCertStorage().getCertificate(issuerIndex);
                            if (!vars.RootHandler.fDecoderCryptCertStorage.isPresent(CurrentCertificateEl)) {
                                vars.RootHandler.fDecoderCryptCertStorage.add(CurrentCertificateEl, false);
                            }
                        }
                    }
                }
            }
            else {
                throw new ElSMimeException("Certificate needed to decode the message was not found");
            }
            result = vars.$self.processRecursive(vars.RootHandler, vars.msgBody64, vars.HeaderCharset, 
                    vars.BodyCharset, vars.AOptions, vars.IgnoreHeaderNativeCharset, 
                    vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers);
        }
        finally {
            Object[] tmpObj = {decryptor};
            SBUtils.freeAndNil(tmpObj);
            decryptor = (TElMessageDecryptor)tmpObj[0];
            tmpObj = new Object[] {msgHeader};
            SBUtils.freeAndNil(tmpObj);
            msgHeader = (TElMessageHeader)tmpObj[0];
        }
        return result;
    }

    public static final boolean loadMessagePartBody(final SMIMECAdESDecoderDecodeNestedVars vars) {
        boolean result;
        int i;
        result = vars.$self.isBody();
        if (result) {
            vars.fElMessagePart.setDataStream(null);
            vars.msgBody = new TAnsiStringMIMEStream();
            vars.msgBody64 = new TAnsiStringMIMEStream();
            if ((vars.fElMessagePart.getData() != null ? vars.fElMessagePart.getData().length : 0) <= 0) {
                if ((vars.fElMessagePart.getStream() != null) && (vars.fElMessagePart.getBodyLen() > 0)) {
                    vars.msgBody64.setSize(vars.fElMessagePart.getBodyLen());
                    vars.fElMessagePart.getStream().setPosition(vars.fElMessagePart.getStreamPosBegin());
                    i = (int)vars.msgBody64.getSize();
                    vars.Tmp = (byte[])ArrayHelper.setLength(vars.Tmp, new byte[i], false, true);
                    i = (int)vars.msgBody64.getSize();
                    vars.fElMessagePart.getStream().read(vars.Tmp, 0, i);
                    vars.msgBody64.setMemory(vars.Tmp);
                    vars.smBase64Encoder = new TElBase64Stream(vars.msgBody64, -1, 0);
                    vars.msgBody.setCapacity((vars.msgBody64.getSize() >>> (long)2) * ((long)3));
                    vars.smBase64Encoder._CopyTo(vars.msgBody, 0);
                    vars.msgBody.squeeze();
                    Object[] tmpObj = {vars.smBase64Encoder};
                    SBUtils.freeAndNil(tmpObj);
                    vars.smBase64Encoder = (TElBase64Stream)tmpObj[0];
                    vars.fElMessagePart.setData(vars.msgBody.getMemory());
                    vars.fElMessagePart.setDataSize((vars.fElMessagePart.getData() != null ? vars.fElMessagePart.getData().length : 0));
                    vars.msgBody.clear(0);
                    vars.msgBody64.clear(0);
                }
            }
            else {
                vars.fElMessagePart.setDataSize((vars.fElMessagePart.getData() != null ? vars.fElMessagePart.getData().length : 0));
            }
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    public TElMessagePartHandlerSMimeCAdES() {
        this.FOnSign = new TSBSMimeCAdESSign();
        this.FOnValidate = new TSBSMimeCAdESValidate();
    }

    public TElMessagePartHandlerSMimeCAdES(EventSender AOwner) {
        super(AOwner);
        this.FOnSign = new TSBSMimeCAdESSign();
        this.FOnValidate = new TSBSMimeCAdESValidate();
        this.FUseCAdES = false;
    }

    /**
     * @param Self The class
     * @param AOwner see TElMessagePartHandlerSMime.create
     * @return Virtual constructor, which calls create__fpcvirtualclassmethod__ of Self
     */
    public static TElMessagePartHandlerSMimeCAdES create(Class Self, EventSender AOwner) {
        __fpc_virtualclassmethod_pv_t84 tmp = new __fpc_virtualclassmethod_pv_t84();
        new __fpc_virtualclassmethod_pv_t84(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, EventSender.class}).fpcDeepCopy(tmp);
        return tmp.invoke(AOwner);
    }

    /**
     * @param Self The class
     * @param AOwner see TElMessagePartHandlerSMime.create
     * @return A new handler owned by AOwner
     */
    public static TElMessagePartHandlerSMimeCAdES create__fpcvirtualclassmethod__(Class Self, EventSender AOwner) {
        return new TElMessagePartHandlerSMimeCAdES(AOwner);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * @param Self The class
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.getDescription method
     */
    public static String getDescription(Class Self) {
        return TElMessagePartHandlerSMime.getDescription(Self);
    }

    /**
     * @param Self The class
     * @return The description of this handler
     */
    public static String getDescription__fpcvirtualclassmethod__(Class Self) {
        return "SMIMECAdES";
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isAttachment
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isAttachment
     * @param AContentTypeField see TElMessagePartHandlerSMime.isAttachment
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isAttachment method
     */
    public static boolean isAttachment(Class Self, String APart, TElMessageHeaderField AContentDispositionField, TElMessageHeader AContentTypeField) {
        return TElMessagePartHandlerSMime.isAttachment(Self, APart, AContentDispositionField, AContentTypeField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isAttachment
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isAttachment
     * @param AContentTypeField see TElMessagePartHandlerSMime.isAttachment
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isAttachment method
     */
    public static boolean isAttachment__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentDispositionField, TElMessageHeader AContentTypeField) {
        return TElMessagePartHandlerSMime.isAttachment__fpcvirtualclassmethod__(Self, APart, AContentDispositionField, AContentTypeField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isAudio
     * @param AContentTypeField see TElMessagePartHandlerSMime.isAudio
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isAudio
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isAudio method
     */
    public static boolean isAudio(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isAudio(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isAudio
     * @param AContentTypeField see TElMessagePartHandlerSMime.isAudio
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isAudio
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isAudio method
     */
    public static boolean isAudio__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isAudio__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isImage
     * @param AContentTypeField see TElMessagePartHandlerSMime.isImage
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isImage
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isImage method
     */
    public static boolean isImage(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isImage(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isImage
     * @param AContentTypeField see TElMessagePartHandlerSMime.isImage
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isImage
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isImage method
     */
    public static boolean isImage__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isImage__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isInline
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isInline
     * @param AContentTypeField see TElMessagePartHandlerSMime.isInline
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isInline method
     */
    public static boolean isInline(Class Self, String APart, TElMessageHeaderField AContentDispositionField, TElMessageHeader AContentTypeField) {
        return TElMessagePartHandlerSMime.isInline(Self, APart, AContentDispositionField, AContentTypeField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isInline
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isInline
     * @param AContentTypeField see TElMessagePartHandlerSMime.isInline
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isInline method
     */
    public static boolean isInline__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentDispositionField, TElMessageHeader AContentTypeField) {
        return TElMessagePartHandlerSMime.isInline__fpcvirtualclassmethod__(Self, APart, AContentDispositionField, AContentTypeField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isMessage
     * @param AContentTypeField see TElMessagePartHandlerSMime.isMessage
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isMessage
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isMessage method
     */
    public static boolean isMessage(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isMessage(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isMessage
     * @param AContentTypeField see TElMessagePartHandlerSMime.isMessage
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isMessage
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isMessage method
     */
    public static boolean isMessage__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isMessage__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isMultipart
     * @param AContentTypeField see TElMessagePartHandlerSMime.isMultipart
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isMultipart
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isMultipart method
     */
    public static boolean isMultipart(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isMultipart(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isMultipart
     * @param AContentTypeField see TElMessagePartHandlerSMime.isMultipart
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isMultipart
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isMultipart method
     */
    public static boolean isMultipart__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isMultipart__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isSupportedThisBody
     * @param Order see TElMessagePartHandlerSMime.isSupportedThisBody
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isSupportedThisBody method
     */
    public static boolean isSupportedThisBody(Class Self, TElMessagePart APart, EventSender[] Order) {
        EventSender[] tmp = {Order[0]};
        boolean result = TElMessagePartHandlerSMime.isSupportedThisBody(Self, APart, tmp);
        Order[0] = tmp[0];
        return result;
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isSupportedThisBody
     * @param Order see TElMessagePartHandlerSMime.isSupportedThisBody
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isSupportedThisBody method
     */
    public static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class Self, TElMessagePart APart, EventSender[] Order) {
        EventSender[] tmp = {Order[0]};
        boolean result = TElMessagePartHandlerSMime.isSupportedThisBody__fpcvirtualclassmethod__(Self, APart, tmp);
        Order[0] = tmp[0];
        return result;
    }

    /**
     * @param Self The class
     * @param AContentTypeField see TElMessagePartHandlerSMime.isSupportedThisContentType
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isSupportedThisContentType
     * @param AFullContentType see TElMessagePartHandlerSMime.isSupportedThisContentType
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isSupportedThisContentType method
     */
    public static boolean isSupportedThisContentType(Class Self, String AContentTypeField, TElMessageHeaderField AContentDispositionField, TElMessageHeader AFullContentType) {
        return TElMessagePartHandlerSMime.isSupportedThisContentType(Self, AContentTypeField, AContentDispositionField, AFullContentType);
    }

    /**
     * @param Self The class
     * @param AContentTypeField see TElMessagePartHandlerSMime.isSupportedThisContentType
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isSupportedThisContentType
     * @param AFullContentType see TElMessagePartHandlerSMime.isSupportedThisContentType
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isSupportedThisContentType method
     */
    public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class Self, String AContentTypeField, TElMessageHeaderField AContentDispositionField, TElMessageHeader AFullContentType) {
        return TElMessagePartHandlerSMime.isSupportedThisContentType__fpcvirtualclassmethod__(Self, AContentTypeField, AContentDispositionField, AFullContentType);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isText
     * @param AContentTypeField see TElMessagePartHandlerSMime.isText
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isText
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isText method
     */
    public static boolean isText(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isText(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isTextPlain
     * @param AContentTypeField see TElMessagePartHandlerSMime.isTextPlain
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isTextPlain
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isTextPlain method
     */
    public static boolean isTextPlain(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isTextPlain(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isTextPlain
     * @param AContentTypeField see TElMessagePartHandlerSMime.isTextPlain
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isTextPlain
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isTextPlain method
     */
    public static boolean isTextPlain__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isTextPlain__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isText
     * @param AContentTypeField see TElMessagePartHandlerSMime.isText
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isText
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isText method
     */
    public static boolean isText__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isText__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isVideo
     * @param AContentTypeField see TElMessagePartHandlerSMime.isVideo
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isVideo
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isVideo method
     */
    public static boolean isVideo(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isVideo(Self, APart, AContentTypeField, AContentDispositionField);
    }

    /**
     * @param Self The class
     * @param APart see TElMessagePartHandlerSMime.isVideo
     * @param AContentTypeField see TElMessagePartHandlerSMime.isVideo
     * @param AContentDispositionField see TElMessagePartHandlerSMime.isVideo
     * @return Virtual shared class method, which uses TElMessagePartHandlerSMime.isVideo method
     */
    public static boolean isVideo__fpcvirtualclassmethod__(Class Self, String APart, TElMessageHeaderField AContentTypeField, TElMessageHeader AContentDispositionField) {
        return TElMessagePartHandlerSMime.isVideo__fpcvirtualclassmethod__(Self, APart, AContentTypeField, AContentDispositionField);
    }

    public final void checkSignClearFormat(final TElMessagePartHandlerSMimeCAdES RootHandler) {
        int DataStreamPosEnd;
        TElMessagePart ContentPart;
        TElMemoryStream ms = new TElMemoryStream();
        try {
            TElMemoryStream memStream = new TElMemoryStream();
            try {
                ContentPart = fElMessagePart.getPart(0);
                DataStreamPosEnd = ContentPart.getBodyLen();
                DataStreamPosEnd += ContentPart.getHeader().getBodyLen();
                fElMessagePart.getStream().setPosition(ContentPart.getHeader().getStreamPosBegin());
                memStream = new TElMemoryStream();
                SBStreams.copyStream(fElMessagePart.getStream(), memStream, fElMessagePart.getStream().getPosition(), DataStreamPosEnd, true);
                DataStreamPosEnd = fElMessagePart.getPartsCount() - 1;
                SBStreams.streamWrite(ms, fElMessagePart.getPart(DataStreamPosEnd).getData());
                checkSignature(ms, memStream);
            }
            finally {
                Object[] tmpObj = {memStream};
                SBUtils.freeAndNil(tmpObj);
                memStream = (TElMemoryStream)tmpObj[0];
            }
        }
        finally {
            Object[] tmpObj = {ms};
            SBUtils.freeAndNil(tmpObj);
            ms = (TElMemoryStream)tmpObj[0];
        }
    }

    public final boolean checkSignEmbedded(final TElMessagePartHandlerSMimeCAdES RootHandler, final String HeaderCharset, final String BodyCharset, final boolean IgnoreHeaderNativeCharset, final boolean IgnoreBodyNativeCharset, final boolean bActivatePartHandlers, final short AOptions) {
        boolean result;
        TElMemoryStream ms = new TElMemoryStream();
        try {
            TElMemoryStream memStream = new TElMemoryStream();
            try {
                SBStreams.streamWrite(ms, fElMessagePart.getData());
                checkSignature(ms, memStream);
                memStream.setPosition(0);
                result = processRecursive(RootHandler, memStream, HeaderCharset, BodyCharset, AOptions, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers);
            }
            finally {
                // a decoded part reading from memStream takes over disposing it
                if ((fDecoderDecodedPart != null) && (fDecoderDecodedPart.getStream() == memStream)) {
                    fDecoderDecodedPart.setDisposeStream(true);
                }
                else {
                    Object[] tmpObj = {memStream};
                    SBUtils.freeAndNil(tmpObj);
                    memStream = (TElMemoryStream)tmpObj[0];
                }
            }
        }
        finally {
            Object[] tmpObj = {ms};
            SBUtils.freeAndNil(tmpObj);
            ms = (TElMemoryStream)tmpObj[0];
        }
        return result;
    }

    public final void checkSignature(final TElMemoryStream ms, final TElMemoryStream memStream) {
        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
        TElSignedCMSMessage CMS = new TElSignedCMSMessage();
        try {
            ms.setPosition(0);
            memStream.setPosition(0);
            if (SBStreams.streamSize(memStream) <= 0) {
                CMS.open(ms, null, 0, 0);
                if (CMS.getContent().getSize() > 0) {
                    memStream.setLength(CMS.getContent().getSize());
                    byte[] buf = memStream.getBuffer();
                    CMS.getContent().read(buf, 0, (int)CMS.getContent().getSize(), 0);
                }
            }
            else {
                CMS.open(ms, memStream, 0, 0);
            }
            TElCMSSignature sig = CMS.getSignature(0);
            if (!getUseCAdES()) {
                if (sig.validate().fpcOrdinal() == 0) {
                    fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
                }
            }
            else {
                TElCAdESSignatureProcessor CAdESSignatureProcessor = new TElCAdESSignatureProcessor(sig);
                try {
                    CAdESSignatureProcessor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this, "handleCertValidatorFinished", new Class[] {EventSender.class, TElX509CertificateValidator.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class}));
                    doBeforeValidateSign(CAdESSignatureProcessor);
                    if (CAdESSignatureProcessor.getPerformRevocationCheck() 
                            && (CAdESSignatureProcessor.getCustomRevocationInfo().getCRLs().getCount() == 0) 
                            && (CAdESSignatureProcessor.getCustomRevocationInfo().getOCSPResponseCount() == 0)) {
                        FCAdESErrorCode = 82177;
                    }
                    try {
                        FCAdESValidity = CAdESSignatureProcessor.validate();
                        if (FCAdESValidity.fpcOrdinal() == 0) {
                            fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
                        }
                    }
                    catch (Exception E) {
                        if (SBBaseClasses.defaultExceptionHandler(E)) {
                            throw E;
                        }
                        if (!(E instanceof EObnoRixError)) {
                            FCAdESErrorCode = -1;
                        }
                        else {
                            FCAdESErrorCode = ((EObnoRixError)E).getErrorCode();
                        }
                        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
                    }
                }
                finally {
                    Object[] tmpObj = {CAdESSignatureProcessor};
                    SBUtils.freeAndNil(tmpObj);
                    CAdESSignatureProcessor = (TElCAdESSignatureProcessor)tmpObj[0];
                }
            }
        }
        finally {
            Object[] tmpObj = {CMS};
            SBUtils.freeAndNil(tmpObj);
            CMS = (TElSignedCMSMessage)tmpObj[0];
        }
        fDecoderSigned = true;
    }

    public final boolean decoderDecode(final String HeaderCharset, final String BodyCharset, final short AOptions, final boolean IgnoreHeaderNativeCharset, final boolean IgnoreBodyNativeCharset, final boolean bActivatePartHandlers, final TElMessagePartHandlerSMimeCAdES RootHandler) {
        SMIMECAdESDecoderDecodeNestedVars vars = new SMIMECAdESDecoderDecodeNestedVars();
        boolean result = false;
        vars.$hiddenTmp = new byte[0];
        vars.$hiddenfElMessagePart = null;
        vars.$hiddenmsgBody64 = null;
        vars.$hiddenmsgBody = null;
        vars.$hiddensmBase64Encoder = null;
        vars.$hiddenbIsCertStorages = false;
        vars.bActivatePartHandlers = bActivatePartHandlers;
        vars.IgnoreBodyNativeCharset = IgnoreBodyNativeCharset;
        vars.IgnoreHeaderNativeCharset = IgnoreHeaderNativeCharset;
        vars.AOptions = AOptions;
        vars.BodyCharset = BodyCharset;
        vars.HeaderCharset = HeaderCharset;
        vars.RootHandler = RootHandler;
        vars.$self = this;
        vars.fElMessagePart = fElMessagePart;
        Object[] tmpObj = {fDecoderDecodedPart};
        SBUtils.freeAndNil(tmpObj);
        fDecoderDecodedPart = (TElMessagePart)tmpObj[0];
        tmpObj = new Object[] {fDecryptedStream};
        SBUtils.freeAndNil(tmpObj);
        fDecryptedStream = (TAnsiStringMIMEStream)tmpObj[0];
        tmpObj = new Object[] {fDecoderSignCertStorage};
        SBUtils.freeAndNil(tmpObj);
        fDecoderSignCertStorage = (TElCustomCertStorage)tmpObj[0];
        tmpObj = new Object[] {fDecoderCryptCertStorage};
        SBUtils.freeAndNil(tmpObj);
        fDecoderCryptCertStorage = (TElCustomCertStorage)tmpObj[0];
        fDecoderSigned = false;
        fDecoderCrypted = false;
        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
        if (isSignedOnlyClearFormat(vars.fElMessagePart)) {
            boolean IsSigned = true;
            fDecoderSigned = IsSigned;
            checkSignClearFormat(RootHandler);
            result = (fDecoderSignIsCorrectly.fpcOrdinal() == 2);
        }
        else if (isApplicationPkcsData(vars.fElMessagePart)) {
            vars.bIsCertStorages = assignCertStorages(vars);
            vars.msgBody = null;
            vars.smBase64Encoder = null;
            vars.msgBody64 = null;
            try {
                if (!loadMessagePartBody(vars)) {
                    result = false;
                }
                else {
                    if (!isApplicationPkcsDataSMimeTypeSigned(vars.fElMessagePart)) {
                        boolean embeddedChecked = false;
                        if (isApplicationPkcsDataSMimeType(vars.fElMessagePart, "")) {
                            try {
                                result = checkSignEmbedded(vars.RootHandler, vars.HeaderCharset, vars.BodyCharset, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers, vars.AOptions);
                                embeddedChecked = true;
                            }
                            catch (Exception ee) {
                                if (SBBaseClasses.defaultExceptionHandler(ee)) {
                                    throw ee;
                                }
                                checkIsCertStorages(vars);
                            }
                        }
                        else {
                            checkIsCertStorages(vars);
                        }
                        if (!embeddedChecked) {
                            result = decryptPart(vars, vars.fElMessagePart);
                        }
                    }
                    else {
                        result = checkSignEmbedded(vars.RootHandler, vars.HeaderCharset, vars.BodyCharset, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers, vars.AOptions);
                    }
                    if ((fDecoderDecodedPart != null) && (this == vars.RootHandler)) {
                        fDecodedPart = fDecoderDecodedPart;
                        fDecoderDecodedPart = null;
                    }
                }
            }
            finally {
                if ((fDecodedPart != null) && (fDecodedPart.getStream() == vars.msgBody64)) {
                    fDecodedPart.setDisposeStream(true);
                }
                else if ((fDecoderDecodedPart != null) && (fDecoderDecodedPart.getStream() == vars.msgBody64)) {
                    fDecoderDecodedPart.setDisposeStream(true);
                }
                else {
                    Object[] tmpBody64 = {vars.msgBody64};
                    SBUtils.freeAndNil(tmpBody64);
                    vars.msgBody64 = (TAnsiStringMIMEStream)tmpBody64[0];
                }
                Object[] tmpBody = {vars.msgBody};
                SBUtils.freeAndNil(tmpBody);
                vars.msgBody = (TAnsiStringMIMEStream)tmpBody[0];
                Object[] tmpEncoder = {vars.smBase64Encoder};
                SBUtils.freeAndNil(tmpEncoder);
                vars.smBase64Encoder = (TElBase64Stream)tmpEncoder[0];
            }
        }
        else {
            result = false;
        }
        return result;
    }

    public final void doBeforeValidateSign(TElCAdESSignatureProcessor Sig) {
        if (FOnValidate.method.method != null) {
            FOnValidate.invoke(this, Sig);
        }
    }

    public final void doSign(final TElCAdESSignatureProcessor Sig) {
        if (FOnSign.method.method != null) {
            FOnSign.invoke(this, Sig);
        }
    }

    /**
     * Contains the certificate validity reported by the last CAdES validation.
     */
    public TSBCertificateValidity getCAdESCertValidity() {
        return FCAdESCertValidity;
    }

    /**
     * Contains the error code of the last CAdES validation.
     */
    public int getCAdESErrorCode() {
        return FCAdESErrorCode;
    }

    /**
     * Contains the reason code reported by the last CAdES certificate validation.
     */
    public int getCAdESReason() {
        return FCAdESReason;
    }

    /**
     * Contains the result of the last CAdES signature validation.
     */
    public TSBCAdESSignatureValidity getCAdESValidity() {
        return FCAdESValidity;
    }

    /**
     * This event is fired when a CAdES-based signature is created.
     */
    public TSBSMimeCAdESSign getOnSign() {
        TSBSMimeCAdESSign result = new TSBSMimeCAdESSign();
        FOnSign.fpcDeepCopy(result);
        return result;
    }

    /**
     * This event is fired when the signature is CAdES-based and before formal
     * validation.
     */
    public TSBSMimeCAdESValidate getOnValidate() {
        TSBSMimeCAdESValidate result = new TSBSMimeCAdESValidate();
        FOnValidate.fpcDeepCopy(result);
        return result;
    }

    /**
     * Enables CAdES-based signing and validation.
     */
    public boolean getUseCAdES() {
        return FUseCAdES;
    }

    public final void handleCertValidatorFinished(EventSender Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate, TSBCertificateValidity Validity, int Reason) {
        FCAdESCertValidity = Validity;
        FCAdESReason = Reason;
    }

    @Override
    public int onParse(final TElStream Sender, final String HeaderCharset, final String BodyCharset, final String AssumedHeaderCharset, final short AOptions, final boolean IgnoreHeaderNativeCharset, final boolean IgnoreBodyNativeCharset, final boolean bActivatePartHandlers, final TElOnParseState ParseState, final int PartIndex, final TSBBoolean IsMultipartAlternative, final TSBBoolean IsClearSigned) {
        int result;
        result = 0;
        while (ParseState.fpcOrdinal() == 15) {
            if (!TSBBoolean.and(IsMultipartAlternative, IsClearSigned)) {
                if (!decoderDecode(BodyCharset, AssumedHeaderCharset, AOptions, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers, this)) {
                    result = 9;
                    break;
                }
                if (fErrors != 0) {
                    result = 1;
                }
            }
            break;
        }
        return result;
    }

    public final boolean processRecursive(TElMessagePartHandlerSMimeCAdES RootHandler, TElStream ms, String HeaderCharset, String BodyCharset, short AOptions, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean bActivatePartHandlers) {
        boolean result;
        TextTransform header = SBMIME.getHeaderFromStream(ms);
        TElMessageHeader msgHeader = new TElMessageHeader();
        result = true;
        String[] tmpHC = new String[1];
        ArrayHelper.initStringArray(tmpHC, 0);
        tmpHC[0] = HeaderCharset;
        msgHeader.parse(header, tmpHC, IgnoreHeaderNativeCharset);
        TextTransform[] tmpH = new TextTransform[1];
        ArrayHelper.initObjectArray((Object[]) tmpH, 0);
        tmpH[0] = header;
        SBUtils.releaseString(tmpH);
        if (((short)(AOptions & 1)) == 1) {
            msgHeader.setStreamPosBegin(0);
            msgHeader.setBodyLen((int)ms.getPosition());
        }
        fDecoderDecodedPart = TElMessagePart.createPartForHeader(msgHeader, fElMessagePart.getParentMessage(), fElMessagePart.getParent());
        int parseResult = fDecoderDecodedPart.parse(msgHeader, ms, "", HeaderCharset, BodyCharset, (short)(AOptions | 2), IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers);
        // unsigned comparison: parse codes 0 and 1 count as success
        boolean parsed = (parseResult ^ 0x80000000) < -2147483646;
        if (!(fDecoderDecodedPart.getMessagePartHandler() instanceof TElMessagePartHandlerSMimeCAdES)) {
            result = parsed;
        }
        else {
            TElMessagePartHandlerSMimeCAdES h = (TElMessagePartHandlerSMimeCAdES)fDecoderDecodedPart.getMessagePartHandler();
            h.setCertificatesStorage(fCertificatesStorage);
            h.setUseCAdES(getUseCAdES());
            h.setOnValidate(getOnValidate());
            if (h.isApplicationPkcsData(fDecoderDecodedPart)) {
                result = h.decoderDecode(HeaderCharset, BodyCharset, (short)7, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers, RootHandler);
                if (h.decoderIsCrypted()) {
                    fDecoderCrypted = true;
                }
                if (h.getDecoderDecodedPart() != null) {
                    if (h.fDecoderSigned) {
                        fDecoderSigned = h.fDecoderSigned;
                        if (fDecoderSignIsCorrectly.fpcOrdinal() != 1) {
                            fDecoderSignIsCorrectly = h.fDecoderSignIsCorrectly;
                        }
                    }
                    TElMessagePart previousPart = fDecoderDecodedPart;
                    fDecoderDecodedPart = h.getDecoderDecodedPart();
                    h.setDecoderDecodedPart(null);
                    Object[] tmpObj = {previousPart};
                    SBUtils.freeAndNil(tmpObj);
                    previousPart = (TElMessagePart)tmpObj[0];
                }
            }
            else if (h.decoderIsSignedOnly()) {
                fDecoderSigned = true;
                if (fDecoderSignIsCorrectly.fpcOrdinal() != 1) {
                    fDecoderSignIsCorrectly = h.fDecoderSignIsCorrectly;
                }
                if (fDecoderSignIsCorrectly.fpcOrdinal() != 2) {
                    result = false;
                }
            }
        }
        return result;
    }

    public void setOnSign(TSBSMimeCAdESSign Value) {
        Value.fpcDeepCopy(FOnSign);
    }

    public void setOnValidate(TSBSMimeCAdESValidate Value) {
        Value.fpcDeepCopy(FOnValidate);
    }

    /**
     * Enables CAdES-based signing and validation.
     */
    public void setUseCAdES(boolean Value) {
        FUseCAdES = Value;
    }

    @Override
    public void sign(TElStream InputStream, TElStream OutputStream, TElCustomCertStorage Signers, int HashAlgorithm, boolean SignTimeAvailable, boolean Detached) {
        if (!FUseCAdES) {
            super.sign(InputStream, OutputStream, Signers, HashAlgorithm, SignTimeAvailable, Detached);
        }
        else {
            if (Signers == null) {
                throw new ElSMimeException(81921, "No signing certificate storage");
            }
            int i = -1;
            if (FSigningCertIndex < 0 || (Signers.getCount() <= FSigningCertIndex)) {
                boolean keyFound = false;
                int j = -1;
                int Cnt = Signers.getCount() - 1;
                if (Cnt >= 0) {
                    do {
                        j++;
                        if (Signers.getCertificate(j).getPrivateKeyExists()) {
                            keyFound = true;
                        }
                    }
                    while( Cnt > j);
                }
                if (!keyFound) {
                    throw new ElSMimeException(81922, "No signing certificate with private key available in the storage");
                }
            }
            TElSignedCMSMessage CMS = null;
            TElCAdESSignatureProcessor CAdESSignatureProcessor = null;
            try {
                CMS = new TElSignedCMSMessage();
                CAdESSignatureProcessor = new TElCAdESSignatureProcessor();
                CMS.setDetached(Detached);
                CMS.createNew(InputStream, 0, SBStreams.streamSize(InputStream));
                int sCount = Signers.getCount() - 1;
                if (sCount >= 0) {
                    do {
                        i++;
                        if ((FSigningCertIndex >= 0) && (i == 0) || (FSigningCertIndex < 0) && Signers.getCertificate(i).getPrivateKeyExists()) {
                            TElCMSSignature sig = CMS.getSignature(CMS.addSignature());
                            sig.setDigestAlgorithm(HashAlgorithm);
                            byte[] asnSMIMECaps;
                            TElASN1ConstrainedTag smimeCaps = null;
                            try {
                                // SMIMECapabilities: a SEQUENCE of { algorithm OID, optional parameters }
                                smimeCaps = TElASN1ConstrainedTag.createInstance();
                                smimeCaps.setTagId((byte)48);
                                TElASN1ConstrainedTag cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                TElASN1SimpleTag capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC));
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)2);
                                capField.setContent(SBUtils.bytesOfString("\u0000\u0080"));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC));
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)2);
                                capField.setContent(SBUtils.getByteArrayFromByte((byte)64));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC));
                                cap = (TElASN1ConstrainedTag)smimeCaps.getField(smimeCaps.addField(true));
                                cap.setTagId((byte)48);
                                capField = (TElASN1SimpleTag)cap.getField(cap.addField(false));
                                capField.setTagId((byte)6);
                                capField.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA));
                                // the first call only reports the required buffer size
                                asnSMIMECaps = new byte[0];
                                int k = 0;
                                int[] v;
                                v = new int[1];
                                byte[][] tmpS = new byte[1][];
                                ArrayHelper.initByteArrays(tmpS, 0);
                                tmpS[0] = asnSMIMECaps;
                                v[0] = k;
                                smimeCaps.saveToBuffer(tmpS, 0, v);
                                asnSMIMECaps = tmpS[0];
                                k = v[0];
                                asnSMIMECaps = (byte[])ArrayHelper.setLength(asnSMIMECaps, new byte[k], false, true);
                                v = new int[1];
                                tmpS = new byte[1][];
                                ArrayHelper.initByteArrays(tmpS, 0);
                                tmpS[0] = asnSMIMECaps;
                                v[0] = k;
                                smimeCaps.saveToBuffer(tmpS, 0, v);
                                asnSMIMECaps = tmpS[0];
                            }
                            finally {
                                Object[] tmpObj = {smimeCaps};
                                SBUtils.freeAndNil(tmpObj);
                                smimeCaps = (TElASN1ConstrainedTag)tmpObj[0];
                            }
                            int attrIndex = sig.getCustomSignedAttributes().getCount();
                            sig.getCustomSignedAttributes().setCount(attrIndex + 1);
                            sig.getCustomSignedAttributes().setAttribute(attrIndex, TByteArrayConst.assign_2(SBConstants.SB_OID_SMIME_CAPABILITIES));
                            sig.getCustomSignedAttributes().getValue(attrIndex).add(asnSMIMECaps);
                            byte[][] tmpS = new byte[1][];
                            ArrayHelper.initByteArrays(tmpS, 0);
                            tmpS[0] = asnSMIMECaps;
                            SBUtils.releaseArray(tmpS);
                            if (!FUseCAdES) {
                                if (!SBUtils.isEmptyDateTime(getEncoderSignTime())) {
                                    sig.setSigningTime(SBUtils.dateTimeClone(getEncoderSignTime()));
                                }
                                else {
                                    sig.setSigningTime(SBUtils.dateTimeUtcNow());
                                }
                                sig.sign(Signers.getCertificate(i), null);
                            }
                            else {
                                CAdESSignatureProcessor.setSignature(sig);
                                doSign(CAdESSignatureProcessor);
                            }
                        }
                    }
                    while( sCount > i);
                }
                CMS.save(OutputStream);
            }
            finally {
                Object[] tmpObj = {CAdESSignatureProcessor};
                SBUtils.freeAndNil(tmpObj);
                CAdESSignatureProcessor = (TElCAdESSignatureProcessor)tmpObj[0];
                tmpObj = new Object[] {CMS};
                SBUtils.freeAndNil(tmpObj);
                CMS = (TElSignedCMSMessage)tmpObj[0];
            }
        }
    }

    public static final class __fpc_virtualclassmethod_pv_t84 extends MethodPointer {
        public __fpc_virtualclassmethod_pv_t84() {
        }

        public __fpc_virtualclassmethod_pv_t84(Object aobject, String amethod, Class[] argtypes) {
            super(aobject, amethod, argtypes);
        }

        public __fpc_virtualclassmethod_pv_t84(ClassTypeDescriptor aobjectType) {
            super(aobjectType);
        }

        public final TElMessagePartHandlerSMimeCAdES invoke(EventSender AOwner) {
            return (TElMessagePartHandlerSMimeCAdES)invokeObjectFunc(new Object[] {AOwner});
        }
    }

}
