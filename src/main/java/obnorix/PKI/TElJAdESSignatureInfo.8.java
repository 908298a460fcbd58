package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import support.StringHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;

public class TElJAdESSignatureInfo extends DestructibleObject
{
    TElJAdESSignatureProcessor FOwner;

    TElJAdESSignatureInfo FOwnerSignature;
    TSBJWSignAlgorithm FAlgorithm;
    TSBJAdESSignedDataType FSignedDataType;
    boolean FDataBase64;
    short FJAdESVersion;
    boolean FEtsiUClearInstance;

    //compact form of signature
    protected String FEncodedHeader; //base64url
    protected String FEncodedSignature; //base64url

    String FObjectType;
    String FContentType;
    TElJsonObject FProtectedHeader;
    TElJsonObject FUnprotectedHeader;

    ArrayList FUnprotectedEtsiParams;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Protected and ETSI U params

    //header
    TElJAdESSignerCommitments FSignerCommitments;
    TElJAdESSigProductionPlace FProductionPlace;
    TElJAdESSignerAttrs FSignerAttrs;
    TElJAdESSignedDataTimestamps FSignedDataTimestamps;
    TElJAdESSigPolicyId FPolicyId;
    TElJAdESSigData FSignedData;

    //signature
    TElX509Certificate FSigningCertificate;
    TElJAdESSigningCertInfo FSigningCertificateInfo;
    ArrayList FCountersignatures;
    ArrayList FSignedDataTSPInfos;
    ArrayList FSignatureTSPInfos;
    ArrayList FRefsOnlyTSPInfos;
    ArrayList FSigAndRefsTSPInfos;
    ArrayList FArchiveTSPInfos;
    int[] FSignatureTSPParamIndexes;
    int[] FRefsOnlyTSPParamIndexes;
    int[] FSigAndRefsTSPParamIndexes;
    int[] FArchiveTSPParamIndexes;

    //cache
    TElMemoryCertStorage FCachedCertificates;
    TElMemoryCRLStorage FCachedCRLs;
    TElOCSPResponseStorage FCachedOCSPResponses;
    ArrayList FCachedCertifiedRevs;
    int[] FCachedCertifiedRevIndexes;
    Date[] FCachedCertifiedRevTimes;

    // stores last signature validation result
    TSBJWValidationResult FLastSignatureValidationResult;
    boolean FInvalidPayload;

    /**
     * Accepts a countersignature either as a JSON string value or as a JSON object. Any other JSON
     * type is rejected before anything is allocated.
     */
    public static final void loadCountersignature(EtsiParamsLoadState o, TElJsonEntity AJSON) {
        if (!(AJSON instanceof TElJsonObject) && !(AJSON instanceof TElJsonValue))
            throw new EElJAdESError(738583, "Invalid type of the JSON value");

        TElJAdESSignatureInfo Countersignature = new TElJAdESSignatureInfo(o.self.FOwner);
        try {
            Countersignature.FOwnerSignature = o.self;

            // Loading countersignature from either string or JSON object
            if (AJSON instanceof TElJsonValue)
                loadCountersignatureFromString(o, Countersignature, ((TElJsonValue) AJSON).getAsString());
            else
                loadCountersignatureFromJSON(o, Countersignature, (TElJsonObject) AJSON);

            // The same instance is added to both lists, and only after loading succeeded. A failed
            // load frees it below and leaves neither list holding it.
            o.self.FUnprotectedEtsiParams.add(Countersignature);
            o.self.FCountersignatures.add(Countersignature);
        } catch (Throwable e) {
            Object[] os = {Countersignature};
            SBUtils.freeAndNil(os);
            throw e;
        }
    }

    public static final void loadCountersignatureFromString(EtsiParamsLoadState o,
            TElJAdESSignatureInfo Countersignature, String AEncodedCounterSig) {
        // without a '{' after the first character the countersignature is in compact form
        if (SBStrUtils.stringIndexOf(AEncodedCounterSig, (char)123) < 1)
            loadCountersignatureFromCompact(o, Countersignature, AEncodedCounterSig);
        else {
            // The parsed JSON object is freed in every case once the countersignature has been
            // loaded from it.
            TElJsonObject jomObj = SBJWCrypto.getJSONObject(TElJsonEntity.read(AEncodedCounterSig), true);
            try {
                loadCountersignatureFromJSON(o, Countersignature, jomObj);
            } finally {
                Object[] os = {jomObj};
                SBUtils.freeAndNil(os);
            }
        }
    }

    /**
     * The type check throws before the try, so a mismatched AArray is not freed here. Once inside
     * the try, AArray is freed on failure and the caller must not free it again. On success it is
     * added to FUnprotectedEtsiParams.
     */
    public static final void loadEtsiUArray(EtsiParamsLoadState o, TElJsonEntity AJSON, TElJAdESBaseArray AArray) {
        if (!(AJSON instanceof TElJsonArray))
            throw new EElJAdESError(738583, "Invalid type of the JSON value");

        try {
            AArray.loadFromJSON((TElJsonArray) AJSON, o.self.FJAdESVersion);
            o.self.FUnprotectedEtsiParams.add(AArray);
        } catch (Throwable e) {
            Object[] os = {AArray};
            SBUtils.freeAndNil(os);
            throw e;
        }
    }

    /**
     * Same rules as loadEtsiUArray: a type mismatch leaves AObject with the caller, a failed load
     * frees it, and a successful load adds it to FUnprotectedEtsiParams.
     */
    public static final void loadEtsiUObject(EtsiParamsLoadState o, TElJsonEntity AJSON, TElJAdESBaseObject AObject) {
        if (!(AJSON instanceof TElJsonObject))
            throw new EElJAdESError(738583, "Invalid type of the JSON value");

        try {
            AObject.loadFromJSON((TElJsonObject) AJSON, o.self.FJAdESVersion);
            o.self.FUnprotectedEtsiParams.add(AObject);
        } catch (Throwable e) {
            Object[] os = {AObject};
            SBUtils.freeAndNil(os);
            throw e;
        }
    }

    public static final void loadSingleCountersignatureFromJSON(EtsiParamsLoadState o,
            TElJAdESSignatureInfo Countersignature, TElJsonObject AJSONCountersignature) {
        String jProt;
        String jSig;

        // A missing "protected" or "signature" member is passed on as an empty string rather than
        // rejected here.
        jProt = SBJWCrypto.getJSONValueIfExists(AJSONCountersignature, "protected", SBStrUtils.EmptyString);
        jSig = SBJWCrypto.getJSONValueIfExists(AJSONCountersignature, "signature", SBStrUtils.EmptyString);
        Countersignature.load(jProt, jSig, AJSONCountersignature.getObjectIfExists("header"));

        // The local copies are released only after load() has used them.
        String[] ss = new String[1];
        ArrayHelper.initStrings(ss, 0);
        ss[0] = jProt;
        SBUtils.releaseString(ss);
        String[] ss1 = new String[1];
        ArrayHelper.initStrings(ss1, 0);
        ss1[0] = jSig;
        SBUtils.releaseString(ss1);
    }

    public static final void doObjectValidate(ValidationState o, String AObjectType, String AContentType,
            int ADigestAlg, byte[] ADigestValue, boolean ADigest, TSBBoolean Result) {
        // With no handler attached every object counts as valid; a handler's return value replaces
        // this default.
        TSBBoolean.assign(true).fpcDeepCopy(Result);

        TElJAdESSignatureInfo info = o.self;
        TElJAdESSignatureProcessor processor = info.FOwner;
        TSBJAdESObjectValidateEvent handler = processor.FOnObjectValidate;
        if (handler.method.target != null) {
            TSBBoolean.assign(handler.invoke(processor, info, AObjectType, AContentType, ADigestAlg, ADigestValue, ADigest))
                    .fpcDeepCopy(Result);
        }
    }

    /**
     * Combines all countersignature results. An empty list gives jasvValid with reasons 0. There
     * is no early exit, so every countersignature is validated and its reasons are OR-ed into
     * AReasons[0].
     */
    public static final TSBJAdESValidity internalValidateCountersignatures(ValidationState o, int[] AReasons) {
        TSBJAdESValidity result;
        TElJAdESVerifierResult csResult;

        result = TSBJAdESValidity.jasvValid;
        AReasons[0] = 0;

        for (int i = 0; i <= o.self.FCountersignatures.getCount() - 1; i++) {
            TElJAdESSignatureInfo SubSig = (TElJAdESSignatureInfo) o.self.FCountersignatures.getItem(i);
            csResult = SubSig.validate(null, app.ui.theme.ValidateChain, app.ui.theme.ValidateCountersignatures, app.ui.theme.ValidateTimestamps,
                    app.ui.theme.IncludeTimestampsValidity);

            // A bad payload overrides the countersignature's own verdict and adds reason bit 8.
            if (SubSig.FInvalidPayload) {
                csResult.Validity = TSBJAdESValidity.jasvInvalid;
                csResult.Reasons |= 8;
            }

            AReasons[0] |= csResult.Reasons;

            // Ordinal 0 makes the aggregate jasvInvalid, and later results cannot undo that.
            // Ordinal 1 only lowers the aggregate to jasvIncomplete while it is still at ordinal
            // 2, so it never replaces jasvInvalid.
            if (csResult.Validity.fpcOrdinal() != 1) {
                if (csResult.Validity.fpcOrdinal() == 0)
                    result = TSBJAdESValidity.jasvInvalid;
            } else if (result.fpcOrdinal() == 2) {
                result = TSBJAdESValidity.jasvIncomplete;
            }
        }

        return result;
    }

    public static final TSBJWValidationResult internalValidateSignature(ValidationState o, TElX509Certificate ACert) {
        TSBBoolean valid = new TSBBoolean();
        TSBJWValidationResult result = TSBJWValidationResult.jwvrFailure;
        // Record failure first, so an exception thrown further down still leaves
        // FLastSignatureValidationResult as jwvrFailure.
        o.self.FLastSignatureValidationResult = result;

        // Ordinal 0 is rejected before SignAlgHashAlg is indexed with the ordinal to choose the
        // hash.
        if (o.self.FAlgorithm.fpcOrdinal() == 0)
            throw new EElJAdESError(738568, "Unknown signing algorithm");

        TElHashFunction h = new TElHashFunction(SBJAdES.SignAlgHashAlg[o.self.FAlgorithm.fpcOrdinal()],
                (TElCPParameters) null, o.self.FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);

        try {
            byte[] buf = SBUtils.bytesOfString(o.self.FEncodedHeader);
            h.update(buf, 0, (buf != null) ? buf.length : 0);
            byte[][] bufs = new byte[1][];
            ArrayHelper.initByteArrays(bufs, 0);
            bufs[0] = buf;
            SBUtils.releaseArray(bufs);
            h.update(SBUtils.bytesOfString(StringHelper.literal(".")), 0, 1);

            // The hash input is the encoded header, a '.', then the payload. For signed data type
            // ordinal 3 the payload is not hashed here; its objects are checked one by one below
            // instead.
            if (o.self.FSignedDataType.fpcOrdinal() != 3) {
                TElJAdESSignatureInfo info = o.self;
                info.feedSignedData(h, info.FSignedDataType, info.FSignedData, info.FDataBase64);
            }

            TElJWSignatureEx sigEx = (TElJWSignatureEx) o.self.FOwner.FJWS;
            // The computed digest goes to the validator together with the base64url-decoded
            // signature, so FEncodedSignature must hold exactly the encoded form that was read.
            TSBJWValidationResult sigResult = sigEx.validateCalcPub(h.finish(),
                    true, SBJWCrypto.base64UrlDecodeBytes(o.self.FEncodedSignature), o.self.FAlgorithm, ACert);

            if ((sigResult.fpcOrdinal() == 0) && (o.self.FSignedDataType.fpcOrdinal() == 3)) {
                // the signed objects must also be checked one by one
                TElJAdESSigData signedData = o.self.FSignedData;
                // If the number of hash values differs from the number of params, result stays
                // jwvrFailure even when the signature itself verified.
                if (signedData.getHashValues().getCount() == signedData.getParams().getCount()) {
                    result = sigResult;
                    for (int i = 0; i <= signedData.getParams().getCount() - 1; i++) {
                        // The content types list may be shorter than params; objects without an
                        // entry are reported with an empty content type.
                        String objType = (signedData.getContentTypes().getCount() > i)
                                ? signedData.getContentTypes().getString(i) : SBStrUtils.EmptyString;
                        // Reset to false before every call, so a verdict from one object is never
                        // carried over to the next.
                        TSBBoolean.assign(false).fpcDeepCopy(valid);
                        doObjectValidate(o, signedData.getParams().getString(i), objType,
                                signedData.getHashAlgorithm(),
                                signedData.getHashValues().getItem(i),
                                o.self.FDataBase64, valid);
                        // Stop at the first rejected object; the remaining objects are not
                        // reported to the handler.
                        if (TSBBoolean.not(valid)) {
                            result = TSBJWValidationResult.jwvrFailure;
                            break;
                        }
                    }
                }
            } else {
                result = sigResult;
            }

            o.self.FLastSignatureValidationResult = result;
        } finally {
            Object[] os = {h};
            SBUtils.freeAndNil(os);
        }
        return result;
    }

    public static final void doAfterCertificateValidate(CertValidationState o, TElX509Certificate ACert,
            TElX509CertificateValidator AValidator, TSBCertificateValidity AValidity, int AReason) {
        TElJAdESSignatureInfo info = o.self;
        TElJAdESSignatureProcessor processor = info.FOwner;
        TSBJAdESAfterCertificateValidateEvent handler = processor.FOnAfterCertificateValidate;
        if (handler.method.target != null) {
            handler.invoke(processor, info, ACert, AValidator, AValidity, AReason);
        }
    }

    public static final void doBeforeCertificateValidate(CertValidationState o, TElX509Certificate ACert,
            TElX509CertificateValidator AValidator) {
        TElJAdESSignatureInfo info = o.self;
        TElJAdESSignatureProcessor processor = info.FOwner;
        TSBJAdESBeforeCertificateValidateEvent handler = processor.FOnBeforeCertificateValidate;
        if (handler.method.target != null) {
            handler.invoke(processor, info, ACert, AValidator);
        }
    }

    @Override
    public void Destroy() {
        // Each string is passed through releaseString and the field takes back whatever the call
        // left in the slot.
        String[] ss = new String[1];
        ArrayHelper.initStrings(ss, 0);

        ss[0] = FEncodedHeader;
        SBUtils.releaseString(ss);
        FEncodedHeader = ss[0];

        ss[0] = FEncodedSignature;
        SBUtils.releaseString(ss);
        FEncodedSignature = ss[0];

        ss[0] = FObjectType;
        SBUtils.releaseString(ss);
        FObjectType = ss[0];

        ss[0] = FContentType;
        SBUtils.releaseString(ss);
        FContentType = ss[0];
        
        Object[] os = {(Object)(FProtectedHeader)};
        SBUtils.freeAndNil(os);
        FProtectedHeader = (TElJsonObject)os[0];
        
        Object[] os2 = {(Object)(FUnprotectedHeader)};
        SBUtils.freeAndNil(os2);
        FUnprotectedHeader = (TElJsonObject)os2[0];
        
        // The parameters are cleared before their list is freed. Countersignatures are also held
        // in FCountersignatures, which is freed separately below.
        clearUnprotectedEtsiParams();
        
        Object[] _obj1 = {(Object)(FUnprotectedEtsiParams)};
        SBUtils.freeAndNil(_obj1);
        FUnprotectedEtsiParams = (ArrayList)_obj1[0];
        
        //Header
        Object[] _obj2 = {(Object)(FSignerCommitments)};
        SBUtils.freeAndNil(_obj2);
        FSignerCommitments = (TElJAdESSignerCommitments)_obj2[0];
        
        Object[] _obj3 = {(Object)(FProductionPlace)};
        SBUtils.freeAndNil(_obj3);
        FProductionPlace = (TElJAdESSigProductionPlace)_obj3[0];
        
        Object[] _obj4 = {(Object)(FSignerAttrs)};
        SBUtils.freeAndNil(_obj4);
        FSignerAttrs = (TElJAdESSignerAttrs)_obj4[0];
        
        Object[] _obj5 = {(Object)(FSignedDataTimestamps)};
        SBUtils.freeAndNil(_obj5);
        FSignedDataTimestamps = (TElJAdESSignedDataTimestamps)_obj5[0];
        
        Object[] _obj6 = {(Object)(FPolicyId)};
        SBUtils.freeAndNil(_obj6);
        FPolicyId = (TElJAdESSigPolicyId)_obj6[0];
        
        Object[] _obj7 = {(Object)(FSignedData)};
        SBUtils.freeAndNil(_obj7);
        FSignedData = (TElJAdESSigData)_obj7[0];
        
        //Signature
        FSigningCertificate = null; //no ownership
        Object[] _obj8 = {(Object)(FSigningCertificateInfo)};
        SBUtils.freeAndNil(_obj8);
        FSigningCertificateInfo = (TElJAdESSigningCertInfo)_obj8[0];
        
        Object[] _obj9 = {(Object)(FCountersignatures)};
        SBUtils.freeAndNil(_obj9);
        FCountersignatures = (ArrayList)_obj9[0];
        
        Object[] _obj10 = {(Object)(FSignedDataTSPInfos)};
        SBUtils.freeAndNil(_obj10);
        FSignedDataTSPInfos = (ArrayList)_obj10[0];
        
        Object[] _obj11 = {(Object)(FSignatureTSPInfos)};
        SBUtils.freeAndNil(_obj11);
        FSignatureTSPInfos = (ArrayList)_obj11[0];
        
        Object[] _obj12 = {(Object)(FRefsOnlyTSPInfos)};
        SBUtils.freeAndNil(_obj12);
        FRefsOnlyTSPInfos = (ArrayList)_obj12[0];
        
        Object[] _obj13 = {(Object)(FSigAndRefsTSPInfos)};
        SBUtils.freeAndNil(_obj13);
        FSigAndRefsTSPInfos = (ArrayList)_obj13[0];
        
        Object[] _obj14 = {(Object)(FArchiveTSPInfos)};
        SBUtils.freeAndNil(_obj14);
        FArchiveTSPInfos = (ArrayList)_obj14[0];
        
        // The index arrays are reset to empty arrays, not null.
        FSignatureTSPParamIndexes = new int[0];
        FRefsOnlyTSPParamIndexes = new int[0];
        FSigAndRefsTSPParamIndexes = new int[0];
        FArchiveTSPParamIndexes = new int[0];

        //Cache
        clearPKICache();
        
        Object[] _obj15 = {(Object)(FCachedCertificates)};
        SBUtils.freeAndNil(_obj15);
        FCachedCertificates = (TElMemoryCertStorage)_obj15[0];
        
        Object[] _obj16 = {(Object)(FCachedCRLs)};
        SBUtils.freeAndNil(_obj16);
        FCachedCRLs = (TElMemoryCRLStorage)_obj16[0];
        
        Object[] _obj17 = {(Object)(FCachedOCSPResponses)};
        SBUtils.freeAndNil(_obj17);
        FCachedOCSPResponses = (TElOCSPResponseStorage)_obj17[0];
        
        clearCertifiedCache();
        
        Object[] _obj18 = {(Object)(FCachedCertifiedRevs)};
        SBUtils.freeAndNil(_obj18);
        FCachedCertifiedRevs = (ArrayList)_obj18[0];
        
        FCachedCertifiedRevIndexes = new int[0];
        FCachedCertifiedRevTimes = new Date[0];
        
        super.Destroy();
    }

    /**
     * Wraps the single client in a temporary list so the multi-client path does all the work; the
     * list is freed afterwards.
     */
    public final int addArchiveTimestamp(TElCustomTSPClient AClient) {
        int result;
        
        ArrayList arr = new ArrayList();
        try {
            arr.add(AClient);
            result = addArchiveTimestamps(arr);
        } finally {
            Object[] os = {arr};
            SBUtils.freeAndNil(os);
            arr = (ArrayList) os[0];
        }
        return result;
    }

    public final int addArchiveTimestamps(ArrayList AClients) {
        int result;
        TElJAdESTimestampContainer tstCont;

        // An instance with FEtsiUClearInstance set cannot receive archive timestamps; this throws
        // before any hash function is created.
        if (FEtsiUClearInstance) {
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");
        } else {
            tstCont = new TElJAdESArchiveTimestamps();
        }

        ArrayList hashFuncs = new ArrayList();

        try {

            // Each distinct hash function needed by the clients is created once, and all of them
            // receive the same input below.
            addUniqueHashFuncs(AClients, hashFuncs);

            // The hashed sequence is signed data, '.', protected header, '.', signature, '.', then
            // the unsigned data. Changing this order changes what the archive timestamp covers.
            feedSignedData(hashFuncs, FSignedDataType, FSignedData, FDataBase64);
            feedDot(hashFuncs);

            feedProtectedHeader(hashFuncs);
            feedDot(hashFuncs);

            feedSignature(hashFuncs);
            feedDot(hashFuncs);

            feedUnsignedData(hashFuncs, true, -1);

            result = performTimestamping(AClients, hashFuncs, tstCont);

            // Only the JSON form of the container is stored under "arcTst"; the container itself
            // is freed in the finally block. Nothing is appended when no timestamp was obtained.
            if (!tstCont.isEmpty())
                appendUnprotectedEtsiParam("arcTst", tstCont.saveToJSON(FJAdESVersion));

        } finally {
            // The hash functions are cleared before the list that holds them is freed.
            SBJAdES.clearHashFuncs(hashFuncs);
            Object[] os1 = {hashFuncs};
            SBUtils.freeAndNil(os1);
            hashFuncs = (ArrayList) os1[0];


            Object[] os2 = {tstCont};
            SBUtils.freeAndNil(os2);
            tstCont = (TElJAdESTimestampContainer) os2[0];
        }
        return result;
    }

    /**
     * These three wrappers differ only in the unprotected parameter name they pass: "axVals",
     * "arVals" or "xVals".
     */
    public final void addAttributeCertificateValues(TElCustomCertStorage AStorage) {
        addCustomCertificateValues("axVals", AStorage);
    }

    public final void addAttributeRevocationValues(TElCustomCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage) {
        addCustomRevocationValues("arVals", ACRLStorage, AOCSPStorage);
    }

    public final void addCertificateValues(TElCustomCertStorage AStorage) {
        addCustomCertificateValues("xVals", AStorage);
    }

}
