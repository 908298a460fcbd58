package obnorix.PKI;

import java.util.Date;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;

public class TElJAdESSignatureInfo extends DestructibleObject {
    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;
    TSBJWSignAlgorithm FAlgorithm;
    TSBJAdESSignedDataType FSignedDataType;
    boolean FDataBase64;
    short FJAdESVersion;
    /**
     * True when etsiU items are plain JSON objects, false when they are base64url-encoded strings.
     * Item 0 decides this for the whole array.
     */
    boolean FEtsiUClearInstance;
    boolean FUpdated;
    protected String FEncodedHeader;
    protected String FEncodedSignature;
    String FObjectType;
    String FContentType;
    TElJsonObject FProtectedHeader;
    TElJsonObject FUnprotectedHeader;
    ArrayList FUnprotectedEtsiParams;
    TElJAdESSignerCommitments FSignerCommitments;
    TElJAdESSigProductionPlace FProductionPlace;
    TElJAdESSignerAttrs FSignerAttrs;
    TElJAdESSignedDataTimestamps FSignedDataTimestamps;
    TElJAdESSigPolicyId FPolicyId;
    TElJAdESSigData FSignedData;
    Date FClaimedSigningTime;
    TElX509Certificate FSigningCertificate;
    TElJAdESSigningCertInfo FSigningCertificateInfo;
    ArrayList FCountersignatures;
    ArrayList FSignedDataTSPInfos;
    ArrayList FSignatureTSPInfos;
    ArrayList FRefsOnlyTSPInfos;
    ArrayList FSigAndRefsTSPInfos;
    ArrayList FArchiveTSPInfos;
    /**
     * Parallel to FSignatureTSPInfos. Entry k is the index in FUnprotectedEtsiParams of the
     * parameter that holds the k-th signature timestamp info. The other three *TSPParamIndexes
     * arrays pair with their info lists the same way.
     */
    int[] FSignatureTSPParamIndexes;
    int[] FRefsOnlyTSPParamIndexes;
    int[] FSigAndRefsTSPParamIndexes;
    int[] FArchiveTSPParamIndexes;
    TElX509Certificate FCachedSigningCertificate;
    TElMemoryCertStorage FCachedCertificates;
    TElMemoryCRLStorage FCachedCRLs;
    TElOCSPResponseStorage FCachedOCSPResponses;
    boolean FCacheLoaded;
    ArrayList FCachedCertifiedRevs;
    int[] FCachedCertifiedRevIndexes;
    Date[] FCachedCertifiedRevTimes;
    int FExtractedCertificateCount;
    int FExtractedCertificateTSPCount;
    int FExtractedCertificateOCSPCount;
    int FExtractedCRLCount;
    int FExtractedOCSPResponseCount;
    Date FCertifiedSigningTime;
    Date FLastArchivalTime;
    TSBCertificateValidity FLastCertificateValidity;
    int FLastCertificateValidityReason;
    TSBJWValidationResult FLastSignatureValidationResult;
    TSBJAdESValidity FLastValidity;
    boolean FInvalidPayload;

    /**
     * Rebuilds the unsigned ETSI parameters from the "etsiU" array of the unprotected header. Each
     * array item must be a one-member object naming one parameter. The parameters are then indexed
     * by their RFC 3161 timestamps. Any malformed item throws EElJAdESError.
     */
    public final void loadUnprotectedEtsiParams() {
        NestedVars nested = new NestedVars();
        nested.self = this;
        // Clearing first and resetting the flag means a missing header or an empty "etsiU" array
        // returns with no parameters and the encoded form assumed.
        clearUnprotectedEtsiParams();
        nested.self.FEtsiUClearInstance = false;
        if (nested.self.FUnprotectedHeader == null) {
            return;
        }
        TElJsonArray jsonArray = nested.self.FUnprotectedHeader.getArrayIfExists("etsiU");
        if (jsonArray == null || jsonArray.getLength() == 0) {
            return;
        }
        {
            int i = 0;
            int i__ref = i;
            for (i__ref = 0; i__ref <= jsonArray.getLength() - 1; i__ref++) {
                i = i__ref;
                TElJsonObject jsonObj;
                boolean jsonObjOwned;
                // A string item is base64url-decoded and parsed into a new object. Every later
                // item must then also be a string, so encoded and clear items never mix in one
                // array.
                if (jsonArray.getItem(i) instanceof TElJsonValue) {
                    if (i != 0) {
                        if (nested.self.FEtsiUClearInstance) {
                            throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                        }
                    } else {
                        nested.self.FEtsiUClearInstance = false;
                    }
                    // This object is created here, so jsonObjOwned makes the finally block free
                    // it.
                    jsonObj = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecodeBytes(jsonArray.getStringValue(i))), true);
                    jsonObjOwned = true;
                } else if (jsonArray.getItem(i) instanceof TElJsonObject) {
                    if (i != 0) {
                        if (!nested.self.FEtsiUClearInstance) {
                            throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                        }
                    } else {
                        nested.self.FEtsiUClearInstance = true;
                    }
                    // This object still belongs to jsonArray, so it is not freed below.
                    jsonObj = jsonArray.getObject(i);
                    jsonObjOwned = false;
                } else {
                    throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                }
                try {
                    // Exactly one member is allowed, because the member name alone selects the
                    // parameter type.
                    if (jsonObj.getCount() != 1) {
                        throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                    }
                    String name = jsonObj.nameAtIndex(0);
                    TElJsonEntity val = jsonObj.valueAtIndex(0);
                    TElJAdESBaseObject object = null;
                    if (name.equals("sigPSt")) {
                        object = new TElJAdESSigPolicyStore();
                    } else if (name.equals("sigTst")) {
                        object = new TElJAdESSignatureTimestamps();
                    } else if (name.equals("xVals")) {
                        TElJAdESCertificateValues objArr = new TElJAdESCertificateValues();
                        loadEtsiUArray(nested, val, objArr);
                        continue;
                    } else if (name.equals("rVals")) {
                        object = new TElJAdESRevocationValues();
                    } else if (name.equals("axVals")) {
                        TElJAdESAttrCertificateValues objArr = new TElJAdESAttrCertificateValues();
                        loadEtsiUArray(nested, val, objArr);
                        continue;
                    } else if (name.equals("arVals")) {
                        object = new TElJAdESAttrRevocationValues();
                    } else if (name.equals("tstVD")) {
                        object = new TElJAdESTimestampValidationData();
                    } else if (name.equals("arcTst")) {
                        object = new TElJAdESArchiveTimestamps();
                    } else if (name.equals("xRefs")) {
                        TElJAdESCertificateIds objArr = new TElJAdESCertificateIds();
                        loadEtsiUArray(nested, val, objArr);
                        continue;
                    } else if (name.equals("rRefs")) {
                        object = new TElJAdESRevocationReferences();
                    } else if (name.equals("axRefs")) {
                        TElJAdESAttrCertificateIds objArr = new TElJAdESAttrCertificateIds();
                        loadEtsiUArray(nested, val, objArr);
                        continue;
                    } else if (name.equals("arRefs")) {
                        object = new TElJAdESAttrRevocationReferences();
                    } else if (name.equals("sigRTst")) {
                        object = new TElJAdESSigAndRefsTimestamps();
                    } else if (name.equals("rfsTst")) {
                        object = new TElJAdESRefsOnlyTimestamps();
                    } else if (name.equals("cSig")) {
                        loadCountersignature(nested, val);
                        continue;
                    } else {
                        // An unknown parameter name fails the whole load. The error text carries
                        // the offending object as written JSON.
                        throw new EElJAdESError(738582, "Failed to load unprotected etsiU header (unknown object: %s)", jsonObj.write());
                    }

                    loadEtsiUObject(nested, val, object);

                } finally {
                    if (jsonObjOwned) {
                        Object[] __arraydata = {jsonObj};
                        SBUtils.freeAndNil(__arraydata);
                        jsonObj = (TElJsonObject) __arraydata[0];
                    }
                }
            }
        }
        {
            // Second pass, run only after every parameter is loaded, so that i is the parameter's
            // final position in FUnprotectedEtsiParams.
            int i = 0;
            int i__ref = i;
            for (i__ref = 0; i__ref <= nested.self.FUnprotectedEtsiParams.getCount() - 1; i__ref++) {
                i = i__ref;
                if (nested.self.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESSignatureTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESSignatureTimestamps) nested.self.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            // Only RFC 3161 tokens produce a timestamp info. A container with
                            // other tokens adds no slots.
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.self.FSignatureTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    // The index array is grown to the new info count and only the added tail is
                    // filled. Example: sigTst parameters at positions 0 and 3 holding 2 and 1 RFC
                    // 3161 tokens give three infos and indexes [0, 0, 3].
                    int[] oldIndexes = nested.self.FSignatureTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.self.FSignatureTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.self.FSignatureTSPInfos.getCount()], false, true);
                    int newLength = nested.self.FSignatureTSPParamIndexes != null ? nested.self.FSignatureTSPParamIndexes.length : 0;
                    // new slots point back to the parameter that holds their timestamps
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.self.FSignatureTSPParamIndexes[j] = i;
                        }
                    }
                } else if (nested.self.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESRefsOnlyTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESRefsOnlyTimestamps) nested.self.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.self.FRefsOnlyTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.self.FRefsOnlyTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.self.FRefsOnlyTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.self.FRefsOnlyTSPInfos.getCount()], false, true);
                    int newLength = nested.self.FRefsOnlyTSPParamIndexes != null ? nested.self.FRefsOnlyTSPParamIndexes.length : 0;
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.self.FRefsOnlyTSPParamIndexes[j] = i;
                        }
                    }
                } else if (nested.self.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESSigAndRefsTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESSigAndRefsTimestamps) nested.self.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.self.FSigAndRefsTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.self.FSigAndRefsTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.self.FSigAndRefsTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.self.FSigAndRefsTSPInfos.getCount()], false, true);
                    int newLength = nested.self.FSigAndRefsTSPParamIndexes != null ? nested.self.FSigAndRefsTSPParamIndexes.length : 0;
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.self.FSigAndRefsTSPParamIndexes[j] = i;
                        }
                    }
                } else if (nested.self.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESArchiveTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESArchiveTimestamps) nested.self.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.self.FArchiveTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.self.FArchiveTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.self.FArchiveTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.self.FArchiveTSPInfos.getCount()], false, true);
                    int newLength = nested.self.FArchiveTSPParamIndexes != null ? nested.self.FArchiveTSPParamIndexes.length : 0;
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.self.FArchiveTSPParamIndexes[j] = i;
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws if the signature already reaches baseline LT. Otherwise it adds certificate and
     * revocation values, then validation data for the existing timestamps.
     */
    public final void upgradeToBaselineLT() {
        if (isBaselineLT()) {
            throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
        }
        addValidationDataValues(null, true, true);
        addTimestampValidationData(true, true, true, false, false, false);
    }

    /**
     * Same steps as the LT upgrade, followed by one archive timestamp from tspClient. The archive
     * timestamp goes last so that it follows the validation data just added.
     */
    public final void upgradeToBaselineLTA(TElCustomTSPClient tspClient) {
        if (isBaselineLTA()) {
            throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
        }
        addValidationDataValues(null, true, true);
        addTimestampValidationData(true, true, true, false, false, false);
        addArchiveTimestamp(tspClient);
    }

    /**
     * Validation with every option switched on and no extra arguments.
     */
    public final TElJAdESVerifierResult validate() {
        return validate(null, true, true, true, true);
    }

    /**
     * A new instance has no headers, an unknown algorithm, a base64 payload and JAdES version 1.
     * The last validation results stay at invalid/failure until a validation runs.
     */
    public TElJAdESSignatureInfo(TElJAdESSignatureProcessor _Owner) {
        super();
        this.FOwner = _Owner;
        this.FOwnerSignature = null;
        this.FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
        this.FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
        this.FDataBase64 = true;
        this.FJAdESVersion = 1;
        this.FEtsiUClearInstance = false;
        this.FUpdated = false;
        this.FEncodedHeader = SBStrUtils.EmptyString;
        this.FEncodedSignature = SBStrUtils.EmptyString;
        this.FObjectType = SBStrUtils.EmptyString;
        this.FContentType = SBStrUtils.EmptyString;
        this.FProtectedHeader = null;
        this.FUnprotectedHeader = null;
        this.FUnprotectedEtsiParams = new ArrayList();
        this.FSignerCommitments = new TElJAdESSignerCommitments();
        this.FProductionPlace = new TElJAdESSigProductionPlace();
        this.FSignerAttrs = new TElJAdESSignerAttrs();
        this.FSignedDataTimestamps = new TElJAdESSignedDataTimestamps();
        this.FPolicyId = new TElJAdESSigPolicyId();
        this.FSignedData = new TElJAdESSigData();
        // Empty date values mean "not set" for the claimed, certified and archival times.
        this.FClaimedSigningTime = SBDateUtils.emptyDateTime();
        this.FSigningCertificate = null;
        this.FSigningCertificateInfo = new TElJAdESSigningCertInfo();
        this.FCountersignatures = new ArrayList();
        this.FSignedDataTSPInfos = new ArrayList();
        this.FSignatureTSPInfos = new ArrayList();
        this.FRefsOnlyTSPInfos = new ArrayList();
        this.FSigAndRefsTSPInfos = new ArrayList();
        this.FArchiveTSPInfos = new ArrayList();
        this.FSignatureTSPParamIndexes = new int[0];
        this.FRefsOnlyTSPParamIndexes = new int[0];
        this.FSigAndRefsTSPParamIndexes = new int[0];
        this.FArchiveTSPParamIndexes = new int[0];
        this.FCachedSigningCertificate = null;
        this.FCachedCertificates = new TElMemoryCertStorage(null);
        this.FCachedCRLs = new TElMemoryCRLStorage(null);
        this.FCachedOCSPResponses = new TElOCSPResponseStorage();
        this.FCacheLoaded = false;
        this.FCachedCertifiedRevs = new ArrayList();
        this.FCachedCertifiedRevIndexes = new int[0];
        this.FCachedCertifiedRevTimes = new Date[0];
        this.FExtractedCertificateCount = 0;
        this.FExtractedCertificateTSPCount = 0;
        this.FExtractedCertificateOCSPCount = 0;
        this.FExtractedCRLCount = 0;
        this.FExtractedOCSPResponseCount = 0;
        this.FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        this.FLastArchivalTime = SBDateUtils.emptyDateTime();
        this.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        this.FLastCertificateValidityReason = 0;
        this.FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
        this.FLastValidity = TSBJAdESValidity.jasvInvalid;
        this.FInvalidPayload = false;
    }

    public final void addAttributeCertificateIds(TElCustomCertStorage Certificates, int Scope, boolean Multiple) {
        addCustomCertificateIds("axRefs", Certificates, Scope, Multiple);
    }


    public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses, int Scope, boolean Multipart) {
        addCustomRevocationRefs("arRefs", CRLs, OCSPResponses, Scope, Multipart);
    }

    public final void addCertificateIds(TElCustomCertStorage Certificates, int Scope, boolean Multiple) {
        addCustomCertificateIds("xRefs", Certificates, Scope, Multiple);
    }


    public final void addRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses, int Scope, boolean Multipart) {
        addCustomRevocationRefs("rRefs", CRLs, OCSPResponses, Scope, Multipart);
    }


    /**
     * Validate is a bit mask over the six flags of the overload, bit 0 (value 1) to bit 5 (value
     * 32). Example: 5 sets the first and third flags. Bits above 32 are ignored.
     */
    public final TSBJAdESValidity addTimestampValidationData(short Validate) {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        result = addTimestampValidationData((Validate & 1) > 0, (Validate & 2) > 0, (Validate & 4) > 0, (Validate & 8) > 0, (Validate & 16) > 0, (Validate & 32) > 0);
        return result;
    }

    /**
     * Passes true for all six inclusion flags and forwards the scope and etsiU processing choices.
     */
    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate Certificate, int Scope, boolean ProcessEtsiUCerts, boolean ProcessEtsiURevs) {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        result = addValidationDataRefs(Certificate, true, true, true, true, true, true, Scope, ProcessEtsiUCerts, ProcessEtsiURevs);
        return result;
    }

    /**
     * Passes true for the six inclusion flags and false for the last three options.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate Certificate) {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        result = addValidationDataValues(Certificate, true, true, true, true, true, true, false, false, false);
        return result;
    }


    /**
     * Copies the CRLs extracted from this signature into CRLs, which must not be null. With Nested
     * set, it also copies those of every countersignature, recursively.
     */
    public final void extractAllCRLs(TElCustomCRLStorage CRLs, boolean Nested) {
        boolean preventDupes;
        int i;
        // Duplicate checks run only when CRLs already held items on entry. If it starts empty,
        // this signature's own CRLs are added without checking, and nested calls see a non-empty
        // storage and do check.
        preventDupes = CRLs.getCount() > 0;
        // The cache must be loaded before FExtractedCRLCount and FCachedCRLs are read.
        loadPKICache();
        // Only the first FExtractedCRLCount cached CRLs are copied, not the whole cache.
        for (i = 0; i <= FExtractedCRLCount - 1; i++) {
            if (!preventDupes || CRLs.indexOf(FCachedCRLs.getCRL(i)) < 0) {
                CRLs.add(FCachedCRLs.getCRL(i));
            }
        }
        if (Nested) {
            // Countersignatures share the same target storage, so their CRLs accumulate there.
            for (i = 0; i <= FCountersignatures.getCount() - 1; i++) {
                ((TElJAdESSignatureInfo) FCountersignatures.getItem(i)).extractAllCRLs(CRLs, Nested);
            }
        }
    }

}
