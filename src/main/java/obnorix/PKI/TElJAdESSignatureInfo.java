/*
 * Parses, creates, extends and validates one JAdES signature or countersignature for its owning
 * TElJAdESSignatureProcessor, whose events supply payload bytes, signed objects, certificates,
 * revocation data and remote signatures. load decodes the protected header, and
 * loadUnprotectedEtsiParams then turns each etsiU entry into one parsed object in
 * FUnprotectedEtsiParams, in the same order; the timestamp, cache and countersignature code all
 * index by that position. The add methods write new etsiU entries through
 * appendUnprotectedEtsiParam, which reparses the whole array and so frees the PKI cache, timestamp
 * infos and countersignature objects derived before. loadPKICache lazily gathers every
 * certificate, CRL and OCSP response the signature carries, grouped by source entry, and validate
 * combines the signature, timestamp, chain and countersignature checks into one
 * TElJAdESVerifierResult. For each timestamp kind, timestamp creation and validateTimestamps must
 * hash the same byte sequence.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;
import obnorix.Base.TSBString;

/**
 * Holds the data and validation state of one JAdES signature.
 *
 * Validation record for one JAdES signature. It holds the signed-data settings, the CRL and OCSP
 * caches and the outcome of the last certificate check.
 *
 * Information about a JAdES signature, including the extraction of the certificates, CRLs and
 * OCSP responses carried by the signature and its timestamps into the PKI cache.
 *
 * Parsed or built JAdES signature: holds its headers, the decoded signed and unsigned properties,
 * and its timestamps and countersignatures. Certificate and object requests go through the owning
 * processor's event handlers, and every certificate found is kept in a per-signature cache.
 *
 * Validation state for one JAdES signature: PKI data cached across validations and the certificate
 * validity from the last validation.
 */
public class TElJAdESSignatureInfo extends DestructibleObject
    {

    /**
     * Processor that owns this signature. Its event handlers supply payload bytes, objects,
     * certificates, revocation data and remote signatures, and its options steer signing and
     * validation: offline mode, the ignore flags, the validation moment, trusted certificates and
     * the certificate validator. The no-argument constructor leaves it null, and almost every
     * method reads it.
     */
    TElJAdESSignatureProcessor FOwner;

    /**
     * Signature this one countersigns, or null for a top-level signature. When set, the bytes
     * hashed as the payload are this parent's encoded signature instead of the processor's
     * payload, and validation events receive it as the parent argument.
     */
    TElJAdESSignatureInfo FOwnerSignature;

    /**
     * Signing algorithm parsed from the "alg" header. Ordinal 0 means unknown, which load and
     * internalValidateSignature reject. The ordinal also indexes SBJAdES.SignAlgHashAlg to pick
     * the digest used for the signing input.
     */
    TSBJWSignAlgorithm FAlgorithm;

    /**
     * Form of the signed data, chosen by load from the sigD mechanism URI. It selects the branch
     * taken by both feedSignedData overloads and by getSignedData.
     */
    TSBJAdESSignedDataType FSignedDataType;

    /**
     * Value of the "b64" header, true unless the header says otherwise. It is passed to the
     * payload and object callbacks to choose between base64url-encoded and raw bytes.
     */
    boolean FDataBase64;

    /**
     * Version passed to every loadFromJSON and saveToJSON of the header parts and etsiU objects.
     * The constructor sets 1, and nothing in this class changes it.
     */
    short FJAdESVersion;

    /**
     * True when the etsiU array holds plain JSON objects instead of base64url strings. The first
     * entry decides it in loadUnprotectedEtsiParams. While it is true, feedUnsignedData throws, so
     * refs-only, sig-and-refs and archive timestamps can be neither added nor validated over
     * unsigned data.
     */
    boolean FEtsiUClearInstance;

    /**
     * Set by appendUnprotectedEtsiParam whenever this signature's etsiU array grows. The parent's
     * updateCountersignatures then rewrites the cSig entry holding this signature and clears the
     * flag.
     */
    boolean FUpdated;

    //compact form of signature
    protected String FEncodedHeader; //base64url

    /**
     * Base64url signature value. Countersignatures carry it as their payload and are checked
     * against it when loaded, and feedSignature hashes its ASCII form for timestamps.
     */
    protected String FEncodedSignature; //base64url

    /**
     * Values of the "typ" and "cty" headers, empty when the header lacks them.
     */
    String FObjectType;

    String FContentType;

    /**
     * JSON object decoded from FEncodedHeader by load; owned here and freed in Destroy.
     */
    TElJsonObject FProtectedHeader;

    /**
     * Unprotected JWS header. It is either a clone of the one given to load or is created by the
     * first appended etsiU entry. Its "etsiU" array is the serialized form of
     * FUnprotectedEtsiParams.
     */
    TElJsonObject FUnprotectedHeader;

    /**
     * Parsed etsiU entries, exactly one per element of the etsiU array and in the same order,
     * because every branch of the loader adds one item. feedUnsignedData, updateCountersignatures
     * and the certified-revocation grouping all rely on index i here naming element i of the JSON
     * array. The list owns its items, countersignatures included.
     */
    ArrayList FUnprotectedEtsiParams;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Protected and ETSI U params

    //header
    TElJAdESSignerCommitments FSignerCommitments;

    /**
     * Like FSignerCommitments above, each header part is created empty by the constructor and
     * filled by load only when its key (srCms, sigPl, srAts, adoTst, sigPId) is present. An absent
     * key therefore leaves an empty object, never null.
     */
    TElJAdESSigProductionPlace FProductionPlace;

    TElJAdESSignerAttrs FSignerAttrs;

    TElJAdESSignedDataTimestamps FSignedDataTimestamps;

    TElJAdESSigPolicyId FPolicyId;

    /**
     * Parsed sigD header: mechanism id, object parameters, content types, hash algorithm and hash
     * values. These describe signed data that is not the plain payload.
     */
    TElJAdESSigData FSignedData;

    /**
     * Signing time claimed in "sigT". It stays the empty date when the header lacks it, and
     * isBaselineB treats a non-empty value as the Baseline-B mark.
     */
    Date FClaimedSigningTime;

    //signature
    TElX509Certificate FSigningCertificate;

    /**
     * Signing-certificate references read from the protected header: embedded certificates,
     * digests, issuer and serial, and a URL. getSigningCertificate tries them in that order, and
     * internalExtractAllCertificates pulls them into the cache.
     */
    TElJAdESSigningCertInfo FSigningCertificateInfo;

    /**
     * Countersignatures found in etsiU cSig entries. The same objects also sit in
     * FUnprotectedEtsiParams, which frees them, so this list only references them.
     */
    ArrayList FCountersignatures;

    /**
     * Timestamp infos validated as kind 1, hashed over the signed data alone.
     */
    ArrayList FSignedDataTSPInfos;

    /**
     * Infos of the RFC 3161 tokens in sigTst, rfsTst, sigRTst and arcTst entries, in etsiU order.
     * loadUnprotectedEtsiParams rebuilds them, and clearTSPInfos frees them.
     */
    ArrayList FSignatureTSPInfos;

    ArrayList FRefsOnlyTSPInfos;

    ArrayList FSigAndRefsTSPInfos;

    ArrayList FArchiveTSPInfos;

    /**
     * Parallel to the info lists above: slot k holds the etsiU index of the container that
     * produced info k. Validation passes that index to feedUnsignedData as the number of entries
     * before the timestamp, so a timestamp covers only what the array held before it.
     */
    int[] FSignatureTSPParamIndexes;

    int[] FRefsOnlyTSPParamIndexes;

    int[] FSigAndRefsTSPParamIndexes;

    int[] FArchiveTSPParamIndexes;

    /**
     * Memo for getSigningCertificate, where null means not yet resolved. clearPKICache clears it,
     * and so does a failed signature check in validate.
     */
    TElX509Certificate FCachedSigningCertificate;

    //cache
    TElMemoryCertStorage FCachedCertificates;

    /**
     * CRL and OCSP caches. The first FExtractedCRLCount and FExtractedOCSPResponseCount entries
     * come from the signature itself, and later ones from event handlers and chain validation.
     * Every insertion checks indexOf first, so each holds one entry per distinct object.
     */
    TElMemoryCRLStorage FCachedCRLs;

    TElOCSPResponseStorage FCachedOCSPResponses;

    /**
     * Set at the very start of loading, so the handlers loadPKICache calls, which call
     * loadPKICache themselves, return at once instead of recursing. clearPKICache resets it.
     */
    boolean FCacheLoaded;

    /**
     * Certified groups. Each item is one certificate, CRL or OCSP storage holding what a single
     * source supplied: an etsiU entry, a timestamp token or a header field. A whole group can then
     * be given one certification time.
     */
    ArrayList FCachedCertifiedRevs;

    /**
     * For each group, the etsiU index of its source, or -1 for data from the protected header.
     * That covers signing-certificate values, signer attributes and signed-data timestamps.
     */
    int[] FCachedCertifiedRevIndexes;

    /**
     * For each group, the earliest time a valid timestamp covered it, or the empty date.
     * updatedCertifiedRevs fills it, validateCertificateAndCollectRevocationInfo hands it to the
     * validator with each group, and loadPKICache sizes it to the group count.
     */
    Date[] FCachedCertifiedRevTimes;

    /**
     * Layout of FCachedCertificates after loadPKICache: first FExtractedCertificateCount
     * certificates from the header, signer attributes and etsiU values or ids. Next come
     * FExtractedCertificateTSPCount from timestamp tokens, then FExtractedCertificateOCSPCount
     * from OCSP responses, and anything after was added later. extractAllCertificates and
     * removeDuplicateCertificates rely on these ranges.
     */
    int FExtractedCertificateCount;

    int FExtractedCertificateTSPCount;

    int FExtractedCertificateOCSPCount;

    int FExtractedCRLCount;

    int FExtractedOCSPResponseCount;

    /**
     * Earliest time among the valid archive, sig-and-refs and signature timestamps, set by
     * internalValidateTimestamps. The add-data methods and validate use it as the revocation
     * freshness moment for chain validation.
     */
    Date FCertifiedSigningTime;

    /**
     * Latest valid archive timestamp time from the last timestamp validation, or the empty date.
     */
    Date FLastArchivalTime;

    /**
     * Verdict and reason of the most recent chain validation. The add-data methods fold several
     * validations into the worst of them.
     */
    TSBCertificateValidity FLastCertificateValidity;

    int FLastCertificateValidityReason;

    // stores last signature validation result
    TSBJWValidationResult FLastSignatureValidationResult;

    /**
     * Outcome of the last validate call. addValidationDataRefs and addValidationDataValues
     * revalidate the timestamps first unless it is valid, so that FCertifiedSigningTime is
     * current.
     */
    TSBJAdESValidity FLastValidity;

    /**
     * Set when a countersignature's payload differs from its parent's encoded signature.
     * internalValidateCountersignatures then marks it invalid with reason bit 8.
     */
    boolean FInvalidPayload;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // Adds the revocation item and stores its index, growing the index array to the list size
    public static final int addCertifiedRev(PKICacheLoadState Self, DestructibleObject ACertifiedRev, int Time)
    {
        int tempInt;
        // Appends the group and takes its position. The index array is then grown to the list
        // length, so the group list and index array stay parallel and index tempInt is in range.
        tempInt = Self.self.FCachedCertifiedRevs.add_2(ACertifiedRev);
        Self.self.FCachedCertifiedRevIndexes = (int[])ArrayHelper.resizeArray(Self.self.FCachedCertifiedRevIndexes, new int[Self.self.FCachedCertifiedRevs.getCount()], false, true);
        // The value passed as Time goes into the index array. Callers pass the etsiU index of the
        // group's source there, not a time. loadPKICache resizes the times array later.
        Self.self.FCachedCertifiedRevIndexes[tempInt] = Time;
        return tempInt;
    }

    /**
     * Splits a compact countersignature "header.payload.signature" and loads its header and
     * signature. Empty tokens are kept, so an empty payload still counts as a part. The signature
     * is read as the rest of the string, and a missing part raises an error. The payload itself is
     * not kept: it must equal the parent's encoded signature, and a mismatch only flags the
     * countersignature for validation to reject.
     */
    public static final void loadCountersignatureFromCompact(JAdESSignatureInfoScopeH Self, TElJAdESSignatureInfo Countersignature, String Compact)
    {
        TElStringTokenizer Tkn = new TElStringTokenizer();
        String Hdr = "";
        String Payload = "";
        String Signature = "";

        try
        {
            Tkn.setDelimiters(".");
            Tkn.setTrimSpaces(true);
            Tkn.setReturnEmptyTokens(true);
            Tkn.setSourceString(Compact);

            String[] tempVar = {Hdr};
            if (!Tkn.getNext(tempVar))
            {
                throw new EElJAdESError(738579, "Invalid compact encoded countersignature");
            }

            Hdr = tempVar[0];

            String[] tempVar1 = {Payload};
            if (!Tkn.getNext(tempVar1))
            {
                throw new EElJAdESError(738579, "Invalid compact encoded countersignature");
            }

            Payload = tempVar1[0];

            String[] tempVar2 = {Signature};
            if (!Tkn.getRest(tempVar2))
            {
                throw new EElJAdESError(738579, "Invalid compact encoded countersignature");
            }

            Signature = tempVar2[0];

            // Loaded without an unprotected header, since the compact form has none, so the
            // countersignature gets no etsiU entries of its own.
            Countersignature.load(Hdr, Signature, null);

            // the countersignature's payload must be the signature it countersigns
            if (!Payload.equals(Self.owner.FEncodedSignature))
            {
                Countersignature.FInvalidPayload = true;
            }

            {
                String[] tempStr = {Hdr};
                SBUtils.releaseString(tempStr);
                Hdr = tempStr[0];
            }

            {
                String[] tempStr = {Payload};
                SBUtils.releaseString(tempStr);
                Payload = tempStr[0];
            }

            {
                String[] tempStr = {Signature};
                SBUtils.releaseString(tempStr);
                Signature = tempStr[0];
            }
        }
        finally
        {

            {
                Object[] tempObj = {Tkn};
                SBUtils.freeAndNil(tempObj);
                Tkn = (TElStringTokenizer) tempObj[0];
            }
        }
    }

    /**
     * Loads a countersignature given as flattened JSON, or in general form with a "signatures"
     * array. The payload check runs first on the outer object. In the general form only the first
     * signature is loaded; an empty array returns with nothing loaded, and loadCountersignature
     * still keeps the empty countersignature.
     */
    public static final void loadCountersignatureFromJSON(JAdESSignatureInfoScopeH Self, TElJAdESSignatureInfo Countersignature, TElJsonObject JSONCountersignature)
    {

        String Payload = SBJWCrypto.getJSONValueIfExists(JSONCountersignature, "payload", SBStrUtils.EmptyString);
        if (!Payload.equals(Self.owner.FEncodedSignature))
        {
            Countersignature.FInvalidPayload = true;
        }
        String[] tempStr = {Payload};
        SBUtils.releaseString(tempStr);
        Payload = tempStr[0];

        TElJsonArray Signatures = JSONCountersignature.getArrayIfExists("signatures");
        if (Signatures != null)
        {
            if (Signatures.getLength() > 0)
            {
                JSONCountersignature = Signatures.getObject(0);
            }
            else
            {
                return;
            }
        }

        loadSingleCountersignatureFromJSON(Self, Countersignature, JSONCountersignature);
    }

    /**
     * Creates an instance with no owner and with every collection and header part left null; the
     * other constructor prepares the fields the rest of the class uses.
     */
    public TElJAdESSignatureInfo()
    {
    }

    /**
     * Default overloads pass hash-algorithm constant 28932, which addCertificateThumbprintToHeader
     * labels SHA-256, and true for the last flag. That flag adds issuer-serial key ids to
     * certificate ids and issuers to OCSP references.
     */
    public final void addAttributeCertificateIds(TElCustomCertStorage Storage)
    {
        addAttributeCertificateIds( Storage,(int)28932,(boolean)true);
    }

    public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLStorage, TElOCSPResponseStorage OCSPStorage)
    {
        addAttributeRevocationRefs( CRLStorage,(TElOCSPResponseStorage)OCSPStorage,(int)28932,(boolean)true);
    }

    public final void addCertificateIds(TElCustomCertStorage Storage)
    {
        addCertificateIds( Storage,(int)28932,(boolean)true);
    }

    public final void addRevocationRefs(TElCustomCRLStorage CRLStorage, TElOCSPResponseStorage OCSPStorage)
    {
        addRevocationRefs( CRLStorage,(TElOCSPResponseStorage)OCSPStorage,(int)28932,(boolean)true);
    }

    /**
     * Adds timestamp validation data with certificates, CRLs and OCSP responses, dropping items
     * the signature already carries.
     */
    public final TSBJAdESValidity addTimestampValidationData()
    {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        return addTimestampValidationData((boolean)true,(boolean)true,(boolean)true,(boolean)false,(boolean)false,(boolean)false);
    }

    /**
     * Default form: collects all three kinds for the signing certificate, recreates them for
     * certified signer-attribute certificates, and hashes references with constant 28932. The
     * trailing false and true are forwarded to addCertificateIds and addRevocationRefs as their
     * last arguments.
     */
    public final TSBJAdESValidity addValidationDataRefs()
    {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        return addValidationDataRefs((TElX509Certificate)null,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(int)28932,(boolean)false,(boolean)true);
    }

    /**
     * Default form: stores and recreates all three kinds of values, dropping items the signature
     * already carries.
     */
    public final TSBJAdESValidity addValidationDataValues()
    {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        return addValidationDataValues((TElX509Certificate)null,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)false,(boolean)false,(boolean)false);
    }

    /**
     * Copies only this signature's CRLs, not those of countersignatures.
     */
    public final void extractAllCRLs(TElCustomCRLStorage Storage)
    {
        extractAllCRLs( Storage,(boolean)false);
    }

    /**
     * Copies only the signature's own certificates; timestamp, OCSP and countersignature
     * certificates are left out.
     */
    public final void extractAllCertificates(TElCustomCertStorage Storage)
    {
        extractAllCertificates( Storage,(boolean)false,(boolean)false,(boolean)false);
    }

    /**
     * Copies only this signature's OCSP responses, not those of countersignatures.
     */
    public final void extractAllOCSPResponses(TElOCSPResponseStorage Storage)
    {
        extractAllOCSPResponses( Storage,(boolean)false);
    }

    /**
     * Feeds the bytes the signature covers into every hash function in Calcs. Ordinal 0 feeds the
     * payload or the parent's signature, and ordinal 1 the formatted HTTP headers. Any other type
     * feeds each sigD object in parameter order, fetched through the object-needed event or hashed
     * by the feed-object handler when the processor uses that event. Signed-data and archive
     * timestamps use it to hash several algorithms in one pass.
     */
    public final void feedSignedData(ArrayList Calcs, TSBJAdESSignedDataType SignedDataType, TElJAdESSigData SigData, boolean DataBase64)
    {
        byte[] objectData;
        switch (SignedDataType.fpcOrdinal())
        {
            case 0:
                // A countersignature covers its parent's signature value rather than the document
                // payload.
                if (FOwnerSignature == null)
                {
                    objectData = FOwner.getEncodedPayloadBytes(DataBase64);
                }
                else
                {
                    objectData = FOwnerSignature.getEncodedSignatureBytes(DataBase64);
                }

                for (int k_ = 0, stop_ = Calcs.getCount() - 1; k_ <= stop_; k_++)
                    ((TElHashFunction)Calcs.getItem(k_)).update(objectData, 0, objectData  == null ? 0 : objectData.length);

                byte[][] tempVar = {objectData};
                SBUtils.releaseArray(tempVar);
                objectData = tempVar[0];

                break;

            case 1:
                objectData = formatHTTPHeaders(SigData);

                for (int k_ = 0, stop_ = Calcs.getCount() - 1; k_ <= stop_; k_++)
                    ((TElHashFunction)Calcs.getItem(k_)).update(objectData, 0, objectData  == null ? 0 : objectData.length);

                byte[][] tempVar1 = {objectData};
                SBUtils.releaseArray(tempVar1);
                objectData = tempVar1[0];

                break;

            default:
                if (!FOwner.getUseFeedObjectEvent())
                {
                    for (int k_ = 0, stop_ = SigData.getParams().getCount() - 1; k_ <= stop_; k_++)
                    {
                        // objectData starts empty, so an object the handler does not supply is
                        // hashed as zero bytes.
                        objectData = SBUtils.emptyArray();
                        String contentType = SBStrUtils.EmptyString;
                        // Content types may be fewer than parameters; a missing one is passed as
                        // an empty string.
                        if (SigData.getContentTypes().getCount() > k_)
                        {
                            contentType = SigData.getContentTypes().getString(k_);
                        }
                        byte[][] tempObj = {objectData};
                        doObjectNeeded(SigData.getParams().getString(k_), contentType, DataBase64, tempObj);
                        objectData = tempObj[0];

                        for (int i_ = 0, stop__ = Calcs.getCount() - 1; i_ <= stop__; i_++)
                            ((TElHashFunction)Calcs.getItem(i_)).update(objectData, 0, objectData  == null ? 0 : objectData.length);

                        byte[][] tempVar2 = {objectData};
                        SBUtils.releaseArray(tempVar2);
                        objectData = tempVar2[0];

                    }

                }
                else
                {
                    // With the feed-object event the handler updates the hash functions itself,
                    // and no object bytes pass through here.
                    for (int k_ = 0, stop_ = SigData.getParams().getCount() - 1; k_ <= stop_; k_++)
                    {
                        String contentType = SBStrUtils.EmptyString;
                        if (SigData.getContentTypes().getCount() > k_)
                        {
                            contentType = SigData.getContentTypes().getString(k_);
                        }
                        doFeedObject(SigData.getParams().getString(k_), contentType, DataBase64, Calcs);
                    }

                }

                break;
        }
    }

    /**
     * Builds the HTTP header string from the sigD parameters. Each parameter becomes a line "name:
     * v1, v2", with the name lower-cased and the values from the header-field event. "(request
     * target)" instead becomes the lower-cased method, a space and the path from the
     * request-target event. Lines are joined with CRLF and the result is UTF-8 encoded. Example:
     * "(request target)" and "Digest" with POST, /p and values a, b give "post /p\r\ndigest: a,
     * b".
     */
    public final byte[] formatHTTPHeaders(TElJAdESSigData SigData)
    {
        byte[] result;
        JAdESSignatureInfoScopeH Self = new JAdESSignatureInfoScopeH();
        TSBString Method = new TSBString();
        TSBString Path = new TSBString();

        Self.owner = this;

        TElStringList Values = null;
        String Res, FieldValue, Field;
        Res = SBStrUtils.EmptyString;
        Values = new TElStringList();
        try
        {
            for (int k_ = 0, stop_ = SigData.getParams().getCount() - 1; k_ <= stop_; k_++)
            {
                Field = SigData.getParams().getString(k_);
                if (!Field.equals("(request target)"))
                {
                    // Values is cleared for each field, so without a handler a field yields "name:
                    // " with nothing after it.
                    Values.clear();
                    doHTTPHeaderFieldNeeded(Self, Field, Values);
                    Res = Res + SBStrUtils.stringToLower(Field) + ": ";
                    for (int i_ = 0, stop__ = Values.getCount() - 1; i_ <= stop__; i_++)
                    {
                        FieldValue = Values.getString(i_);
                        Res = Res + FieldValue;
                        if (Values.getCount() - 1 > i_)
                        {
                            Res = Res + ", ";
                        }

                    }

                }
                else
                {
                    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Method);
                    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Path);
                    doHTTPHeaderRequestTargetNeeded(Self, Method, Path);
                    // Method serves as scratch space for the concatenation before Res takes the
                    // result back.
                    TSBString.plus(Res + SBStrUtils.stringToLower(TSBString.assign(Method)) + " ", Path).fpcDeepCopy(Method);
                    Res = TSBString.assign(Method);
                }

                // CRLF goes only between lines, never after the last one.
                if (SigData.getParams().getCount() - 1 > k_)
                {
                    Res = Res + "\r\n";
                }

            }

        }
        finally
        {

            {
                Object[] tempObj = {Values};
                SBUtils.freeAndNil(tempObj);
                Values = (TElStringList) tempObj[0];
            }

        }

        result = SBStrUtils.strToUTF8(Res);
        return result;
    }

    /**
     * Supplies an issuer to the validator's CA-certificate callback. It looks for a certificate
     * whose subject equals the child's issuer. When bit 1 of the child's included-extensions mask
     * is set, the child's authority key identifier must also match the candidate's subject key
     * identifier. The lookup goes through doCertificateNeeded, so the PKI cache is searched before
     * the certificate-needed event, and null comes back when neither has one.
     */
    public final TElX509Certificate handleCACertificateNeeded(DestructibleObject Sender, TElX509Certificate Child)
    {
        TElX509Certificate result;
        result = null;
        TElCertificateLookup Lookup = new TElCertificateLookup(null);
        try
        {
            Lookup.setCriteria(2);
            Lookup.setOptions((short)3);
            Lookup.getSubjectRDN().assign(Child.getIssuerRDN());
            if ((Child.getExtensions().getIncluded() & 1) == (int)1)
            {
                Lookup.setCriteria(Lookup.getCriteria() + 128);
                Lookup.setSubjectKeyIdentifier(Child.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            }

            final TElX509Certificate[] cert = {null};
            doCertificateNeeded(Lookup, cert);
            result = cert[0];
        }
        finally
        {

            {
                Object[] tempObj = {Lookup};
                SBUtils.freeAndNil(tempObj);
                Lookup = (TElCertificateLookup) tempObj[0];
            }

        }

        return result;
    }

    /**
     * Takes the base64url header, the signature and an optional unprotected header, and decodes
     * every header parameter into fields. The unprotected header is cloned, so the caller keeps
     * its own object. Optional keys that are absent leave the matching parts as they were. The
     * last step, loadUnprotectedEtsiParams, rebuilds all etsiU-derived state.
     */
    public final void load(String Header, String Signature, TElJsonObject UnprotectedHeader)
    {
        FEncodedHeader = Header;
        FEncodedSignature = Signature;
        FUnprotectedHeader = (UnprotectedHeader==null)? (null) : ((TElJsonObject)(UnprotectedHeader.clone_2()));
        // A header that does not decode to a JSON object fails with the same error as an unknown
        // algorithm.
        FProtectedHeader = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecodeBytes(FEncodedHeader)), (boolean)true);
        if (FProtectedHeader == null)
        {
            throw new EElJAdESError(738568, "Unknown signing algorithm");
        }

        FAlgorithm = SBJWCrypto.parseJWSignAlgorithm(SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "alg", SBStrUtils.EmptyString));
        // An unrecognised "alg" is rejected when loading, so later code never sees ordinal 0 from
        // a loaded signature.
        if (FAlgorithm.fpcOrdinal() == 0)
        {
            throw new EElJAdESError(738568, "Unknown signing algorithm");
        }

        TElJsonValue val = (TElJsonValue)FProtectedHeader.getValueIfExists("b64");
        if (val != null)
        {
            // Only an explicit "b64" overrides the default true set by the constructor.
            FDataBase64 = val.getAsBoolean();
        }

        FObjectType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "typ", SBStrUtils.EmptyString);
        FContentType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "cty", SBStrUtils.EmptyString);
        String dt = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "sigT", SBStrUtils.EmptyString);
        if (!SBStrUtils.stringIsEmpty(dt))
        {
            FClaimedSigningTime = SBDateUtils.iso8601TimeToDateTime(dt);
        }

        // Runs whether or not the header references a certificate; the certificate info stays
        // empty when it does not.
        FSigningCertificateInfo.loadFromJSON(FProtectedHeader);
        TElJsonArray jcomm = FProtectedHeader.getArrayIfExists("srCms");
        if (jcomm != null)
            FSignerCommitments.loadFromJSON(jcomm, FJAdESVersion);

        TElJsonObject jpp = FProtectedHeader.getObjectIfExists("sigPl");
        if (jpp != null)
        {
            FProductionPlace.loadFromJSON(jpp, FJAdESVersion);
        }

        TElJsonObject jSrCms = FProtectedHeader.getObjectIfExists("srAts");
        if (jSrCms != null)
        {
            FSignerAttrs.loadFromJSON(jSrCms, FJAdESVersion);
        }

        TElJsonObject jaDoT = FProtectedHeader.getObjectIfExists("adoTst");
        if (jaDoT != null)
        {
            FSignedDataTimestamps.loadFromJSON(jaDoT, FJAdESVersion);
        }

        TElJsonObject jSigPId = FProtectedHeader.getObjectIfExists("sigPId");
        if (jSigPId != null)
        {
            FPolicyId.loadFromJSON(jSigPId, FJAdESVersion);
        }

        // Reset first, so a header without sigD means payload signing even on an object loaded
        // before.
        FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
        TElJsonObject jSigD = FProtectedHeader.getObjectIfExists("sigD");
        if (jSigD != null)
        {
            FSignedData.loadFromJSON(jSigD, FJAdESVersion);
            // The mechanism URI decides the type, and any URI not listed here is treated as
            // custom.
            if (FSignedData.getMechId().equals("http://uri.etsi.org/19182/HttpHeaders"))
                FSignedDataType = TSBJAdESSignedDataType.jasdtHttpHeaders;
            else
                if (FSignedData.getMechId().equals("http://uri.etsi.org/19182/ObjectIdByURI"))
                    FSignedDataType = TSBJAdESSignedDataType.jasdtObjectIdByURI;
                else
                    if (FSignedData.getMechId().equals("http://uri.etsi.org/19182/ObjectIdByURIHash"))
                        FSignedDataType = TSBJAdESSignedDataType.jasdtObjectIdByURIHash;
                    else
                        FSignedDataType = TSBJAdESSignedDataType.jasdtCustom;

        }

        loadUnprotectedEtsiParams();
    }

    /**
     * Rebuilds FUnprotectedEtsiParams and the timestamp lists from the etsiU array of the
     * unprotected header, first freeing everything derived before, including the PKI cache and
     * countersignatures. Each entry must be a one-member JSON object, either base64url-encoded in
     * a string or in plain form, and every entry must use the form of the first. The member name
     * picks the class that parses the value, and unknown names raise an error.
     */
    public final void loadUnprotectedEtsiParams() {
        JAdESSignatureInfoScopeH nested = new JAdESSignatureInfoScopeH();
        nested.owner = this;
        clearUnprotectedEtsiParams();
        // Reset, so a missing or empty etsiU array counts as the encoded form.
        nested.owner.FEtsiUClearInstance = false;
        if (nested.owner.FUnprotectedHeader == null) {
            return;
        }
        TElJsonArray jsonArray = nested.owner.FUnprotectedHeader.getArrayIfExists("etsiU");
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
                // String entry: the first one sets the encoded form, and a later one is an error
                // if the first entry was a plain object.
                if (jsonArray.getItem(i) instanceof TElJsonValue) {
                    if (i != 0) {
                        if (nested.owner.FEtsiUClearInstance) {
                            throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                        }
                    } else {
                        nested.owner.FEtsiUClearInstance = false;
                    }
                    // jsonObjOwned marks that only decoded objects are freed in finally; plain
                    // objects remain owned by the array.
                    jsonObj = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecodeBytes(jsonArray.getStringValue(i))), true);
                    jsonObjOwned = true;
                } else if (jsonArray.getItem(i) instanceof TElJsonObject) {
                    if (i != 0) {
                        if (!nested.owner.FEtsiUClearInstance) {
                            throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                        }
                    } else {
                        nested.owner.FEtsiUClearInstance = true;
                    }
                    jsonObj = jsonArray.getObject(i);
                    jsonObjOwned = false;
                } else {
                    throw new EElJAdESError(738582, "Failed to load unprotected etsiU header");
                }
                try {
                    // Exactly one member per entry, so each entry yields exactly one parameter.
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
                        // Array-valued entries and countersignatures add their own item and skip
                        // the common loadEtsiUObject call. continue still runs the finally block,
                        // so a decoded entry is freed either way.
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
            int i = 0;
            int i__ref = i;
            // Second pass: collects the tokens of each timestamp container into its info list and
            // records the container's etsiU index for each new info. Example: a sigTst with two
            // tokens at index 0 and another with one token at index 2 give three signature infos
            // with indexes 0, 0, 2.
            for (i__ref = 0; i__ref <= nested.owner.FUnprotectedEtsiParams.getCount() - 1; i__ref++) {
                i = i__ref;
                if (nested.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESSignatureTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESSignatureTimestamps) nested.owner.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            // A token that is not RFC 3161 gets no info and so no index slot,
                            // which keeps infos and index slots aligned.
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.owner.FSignatureTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.owner.FSignatureTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    // Growing to the new info count keeps the existing slots; only the slots past
                    // oldLength are filled below.
                    nested.owner.FSignatureTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.owner.FSignatureTSPInfos.getCount()], false, true);
                    int newLength = nested.owner.FSignatureTSPParamIndexes != null ? nested.owner.FSignatureTSPParamIndexes.length : 0;
                    // new slots point back to the parameter that holds their timestamps
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.owner.FSignatureTSPParamIndexes[j] = i;
                        }
                    }
                } else if (nested.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESRefsOnlyTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESRefsOnlyTimestamps) nested.owner.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.owner.FRefsOnlyTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.owner.FRefsOnlyTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.owner.FRefsOnlyTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.owner.FRefsOnlyTSPInfos.getCount()], false, true);
                    int newLength = nested.owner.FRefsOnlyTSPParamIndexes != null ? nested.owner.FRefsOnlyTSPParamIndexes.length : 0;
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.owner.FRefsOnlyTSPParamIndexes[j] = i;
                        }
                    }
                } else if (nested.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESSigAndRefsTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESSigAndRefsTimestamps) nested.owner.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.owner.FSigAndRefsTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.owner.FSigAndRefsTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.owner.FSigAndRefsTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.owner.FSigAndRefsTSPInfos.getCount()], false, true);
                    int newLength = nested.owner.FSigAndRefsTSPParamIndexes != null ? nested.owner.FSigAndRefsTSPParamIndexes.length : 0;
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.owner.FSigAndRefsTSPParamIndexes[j] = i;
                        }
                    }
                } else if (nested.owner.FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESArchiveTimestamps) {
                    TElJAdESTimestampContainer tspContainer = (TElJAdESArchiveTimestamps) nested.owner.FUnprotectedEtsiParams.getItem(i);
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = 0; j__ref <= tspContainer.getCount() - 1; j__ref++) {
                            j = j__ref;
                            if (tspContainer.getToken(j).isRFC3161TimestampToken()) {
                                nested.owner.FArchiveTSPInfos.add(tspContainer.getToken(j).getTimestampInfo());
                            }
                        }
                    }
                    int[] oldIndexes = nested.owner.FArchiveTSPParamIndexes;
                    int oldLength = oldIndexes != null ? oldIndexes.length : 0;
                    nested.owner.FArchiveTSPParamIndexes = (int[]) ArrayHelper.resize(oldIndexes, new int[nested.owner.FArchiveTSPInfos.getCount()], false, true);
                    int newLength = nested.owner.FArchiveTSPParamIndexes != null ? nested.owner.FArchiveTSPParamIndexes.length : 0;
                    {
                        int j = 0;
                        int j__ref = j;
                        for (j__ref = oldLength; j__ref <= newLength - 1; j__ref++) {
                            j = j__ref;
                            nested.owner.FArchiveTSPParamIndexes[j] = i;
                        }
                    }
                }
            }
        }
    }

    /**
     * Upgrades to Baseline-LT without adding a signature timestamp. It stores the signing
     * certificate's chain certificates, CRLs and OCSP responses in etsiU, then the data needed to
     * validate the timestamps. It fails if the signature already counts as LT.
     */
    public final void upgradeToBaselineLT() {
        if (isBaselineLT()) {
            throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
        }
        addValidationDataValues(null, true, true);
        addTimestampValidationData(true, true, true, false, false, false);
    }

    /**
     * Same steps, then an archive timestamp from the client over everything added before it.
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
     * Validates against the signing certificate found in the signature, with chain,
     * countersignature and timestamp checks on and timestamp validity included in the result.
     */
    public final TElJAdESVerifierResult validate() {
        return validate(null, true, true, true, true);
    }

    /**
     * Creates an empty signature for the processor with every collection and header part
     * allocated, so load and internalSign can fill them in place. Defaults are payload data type,
     * b64 true, version 1, chain unvalidated and last validity invalid.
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

    /**
     * Writes an axRefs entry with one id per certificate; Scope is the digest algorithm and
     * Multiple adds issuer-serial key ids.
     */
    public final void addAttributeCertificateIds(TElCustomCertStorage Certificates, int Scope, boolean Multiple) {
        addCustomCertificateIds("axRefs", Certificates, Scope, Multiple);
    }


    /**
     * Writes an arRefs entry for the CRLs and OCSP responses; Multipart adds issuers to OCSP
     * references.
     */
    public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses, int Scope, boolean Multipart) {
        addCustomRevocationRefs("arRefs", CRLs, OCSPResponses, Scope, Multipart);
    }

    /**
     * Writes an xRefs entry, same parameters as the attribute form.
     */
    public final void addCertificateIds(TElCustomCertStorage Certificates, int Scope, boolean Multiple) {
        addCustomCertificateIds("xRefs", Certificates, Scope, Multiple);
    }


    /**
     * Writes an rRefs entry, same parameters as the attribute form.
     */
    public final void addRevocationRefs(TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPResponses, int Scope, boolean Multipart) {
        addCustomRevocationRefs("rRefs", CRLs, OCSPResponses, Scope, Multipart);
    }


    /**
     * Bit mask form: bits 1, 2 and 4 choose certificates, CRLs and OCSP responses, and bits 8, 16
     * and 32 switch off duplicate removal for each. Example: 7 adds all three kinds and drops
     * items the signature already carries; 15 keeps duplicate certificates.
     */
    public final TSBJAdESValidity addTimestampValidationData(short Validate) {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        result = addTimestampValidationData((Validate & 1) > 0, (Validate & 2) > 0, (Validate & 4) > 0, (Validate & 8) > 0, (Validate & 16) > 0, (Validate & 32) > 0);
        return result;
    }

    /**
     * Stores and recreates all three kinds with the given digest constant; the two flags are
     * forwarded as the full overload's last two arguments.
     */
    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate Certificate, int Scope, boolean ProcessEtsiUCerts, boolean ProcessEtsiURevs) {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        result = addValidationDataRefs(Certificate, true, true, true, true, true, true, Scope, ProcessEtsiUCerts, ProcessEtsiURevs);
        return result;
    }

    /**
     * Stores and recreates all three kinds for the given certificate, or the signing certificate
     * when null, and drops duplicates.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate Certificate) {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        result = addValidationDataValues(Certificate, true, true, true, true, true, true, false, false, false);
        return result;
    }


    /**
     * Copies the CRLs extracted from this signature into CRLs, and with Nested those of
     * countersignatures recursively. Only the first FExtractedCRLCount cache entries are copied,
     * not ones added later by validation or retrieval.
     */
    public final void extractAllCRLs(TElCustomCRLStorage CRLs, boolean Nested) {
        boolean preventDupes;
        int i;
        // Duplicates are checked only when the target had entries on entry. A recursive call for a
        // countersignature sees a non-empty target and so checks; an empty target gets every
        // extracted CRL without lookups.
        preventDupes = CRLs.getCount() > 0;
        loadPKICache();
        for (i = 0; i <= FExtractedCRLCount - 1; i++) {
            if (!preventDupes || CRLs.indexOf(FCachedCRLs.getCRL(i)) < 0) {
                CRLs.add(FCachedCRLs.getCRL(i));
            }
        }
        if (Nested) {
            for (i = 0; i <= FCountersignatures.getCount() - 1; i++) {
                ((TElJAdESSignatureInfo) FCountersignatures.getItem(i)).extractAllCRLs(CRLs, Nested);
            }
        }
    }

	/**
	 * Copies extracted certificates into storage by cache range: signature certificates always,
	 * then timestamp and OCSP-embedded ones on request, then countersignatures recursively.
	 * Example: counts 3, 2 and 1 give ranges 0 to 2, 3 to 4 and 5. Certificates cached after
	 * loading are never copied.
	 */
	public final void extractAllCertificates(final TElCustomCertStorage storage, boolean includeTimestampCertificates, boolean includeOCSPCertificates, boolean includeCountersignatures)
	{
		// As in extractAllCRLs, duplicates are checked only when storage was non-empty on entry.
		boolean StorageNotEmpty = (storage.getCount() > 0);
		loadPKICache();
		int i = 0;
		int stop = FExtractedCertificateCount - 1;
		if (stop >= i)
			do {
				if (!StorageNotEmpty || (!storage.contains(FCachedCertificates.getCertificate(i))))
					storage.add(FCachedCertificates.getCertificate(i), true);
			} while(!(i++ == stop));
		if (includeTimestampCertificates)
		{
			i = FExtractedCertificateCount;
			stop = FExtractedCertificateTSPCount + i - 1;
			if (stop >= i)
				do
					if (!StorageNotEmpty || (!storage.contains(FCachedCertificates.getCertificate(i))))
						storage.add(FCachedCertificates.getCertificate(i), true);
				while(!(i++ == stop));
		}
		if (includeOCSPCertificates)
		{
			i = FExtractedCertificateTSPCount + FExtractedCertificateCount;
			stop = FExtractedCertificateOCSPCount + i - 1;
			if (stop >= i)
				do
					if (!StorageNotEmpty || (!storage.contains(FCachedCertificates.getCertificate(i))))
						storage.add(FCachedCertificates.getCertificate(i), true);
				while(!(i++ == stop));
		}
		if (includeCountersignatures)
		{
			i = 0;
			stop = FCountersignatures.getCount() - 1;
			if (stop >= i)
				do
					(((TElJAdESSignatureInfo)FCountersignatures.getItem(i))).extractAllCertificates(storage, includeTimestampCertificates, includeOCSPCertificates, includeCountersignatures);
				while(!(i++ == stop));
		}
	}

	/**
	 * Copies the extracted OCSP responses, and on request those of countersignatures, into
	 * storage; duplicates are checked as for CRLs.
	 */
	public final void extractAllOCSPResponses(final TElOCSPResponseStorage storage, boolean includeCountersignatures)
	{
		boolean StorageNotEmpty = (storage.getCount() > 0);
		loadPKICache();
		int i = 0;
		int stop = FExtractedOCSPResponseCount - 1;
		if (stop >= i)
			do {
				if (!StorageNotEmpty || (storage.indexOf(FCachedOCSPResponses.getResponse(i)) < 0))
					storage.add(FCachedOCSPResponses.getResponse(i));
			} while(!(i++ == stop));
		if (includeCountersignatures)
		{
			i = 0;
			stop = FCountersignatures.getCount() - 1;
			if (stop >= i)
				do
					(((TElJAdESSignatureInfo)FCountersignatures.getItem(i))).extractAllOCSPResponses(storage, includeCountersignatures);
				while(!(i++ == stop));
		}
	}

	/**
	 * Single-hash form of feedSignedData, used for the signing input and for signature validation.
	 * Data types and object order are the same, so both forms produce the same bytes. With the
	 * feed-object event the hash is wrapped in a one-item list for the handler.
	 */
	public final void feedSignedData(TElHashFunction hashFunction, TSBJAdESSignedDataType signedDataType, TElJAdESSigData sigData, boolean IsSerializedJSON)
	{
		// ordinal 0: encoded header and payload, 1: HTTP headers, otherwise the listed objects
		if (signedDataType.fpcOrdinal() == 0)
		{
			TElJAdESSignatureInfo ObjectSigner = FOwnerSignature;
			byte[] EncodedBuf;
			if (ObjectSigner == null)
				EncodedBuf = FOwner.getEncodedPayloadBytes(IsSerializedJSON);
			else
				EncodedBuf = ObjectSigner.getEncodedSignatureBytes(IsSerializedJSON);
			hashFunction.update(EncodedBuf, 0, (((EncodedBuf != null) ? (EncodedBuf).length : 0)));
			byte[][] _tmp_EncodedBuf = new byte[1][];
			ArrayHelper.clearElement(_tmp_EncodedBuf, 0);
			_tmp_EncodedBuf[0] = EncodedBuf;
			SBUtils.releaseArray(_tmp_EncodedBuf);
		}
		else if (signedDataType.fpcOrdinal() == 1)
		{
			byte[] HTTPBuf = formatHTTPHeaders(sigData);
			hashFunction.update(HTTPBuf, 0, (((HTTPBuf != null) ? (HTTPBuf).length : 0)));
			byte[][] _tmp_HTTPBuf = new byte[1][];
			ArrayHelper.clearElement(_tmp_HTTPBuf, 0);
			_tmp_HTTPBuf[0] = HTTPBuf;
			SBUtils.releaseArray(_tmp_HTTPBuf);
		}
		else
		{
			if (!FOwner.getUseFeedObjectEvent())
			{
				int i = -1;
				int stop = sigData.getParams().getCount() - 1;
				if (stop >= (0))
					do {
						i++;
						byte[] empty = SBUtils.emptyArray();
						String objectDocumentType = SBStrUtils.EmptyString;
						if (sigData.getContentTypes().getCount() > i)
							objectDocumentType = sigData.getContentTypes().getString(i);
						String objectIdentifier = sigData.getParams().getString(i);
						byte[] objectValue = empty;
						{
							byte[][] _tmp_objectValue = new byte[1][];
							ArrayHelper.clearElement(_tmp_objectValue, 0);
							_tmp_objectValue[0] = objectValue;
							doObjectNeeded(objectIdentifier, objectDocumentType, IsSerializedJSON, _tmp_objectValue);
							objectValue = _tmp_objectValue[0];
						}
						byte[] EncodedBuf = objectValue;
						hashFunction.update(EncodedBuf, 0, (((EncodedBuf != null) ? (EncodedBuf).length : 0)));
						{
							byte[][] _tmp_EncodedBuf = new byte[1][];
							ArrayHelper.clearElement(_tmp_EncodedBuf, 0);
							_tmp_EncodedBuf[0] = EncodedBuf;
							SBUtils.releaseArray(_tmp_EncodedBuf);
						}
					} while(stop > i);
			}
			else
			{
				ArrayList callbackList = new ArrayList();
				try {
					callbackList.add_2(hashFunction);
					int i = -1;
					int stop = sigData.getParams().getCount() - 1;
					if (stop >= (0))
						do {
							i++;
							String contentType = SBStrUtils.EmptyString;
							if (sigData.getContentTypes().getCount() > i)
								contentType = sigData.getContentTypes().getString(i);
							String param = sigData.getParams().getString(i);
							doFeedObject(param, contentType, IsSerializedJSON, callbackList);
						} while(stop > i);
				}
				finally {
					Object[] tempVar = new Object[]{callbackList};
					SBUtils.freeAndNil(tempVar);
					callbackList = (ArrayList)tempVar[0];
				}
			}
		}
	}

	/**
	 * Adds a signature timestamp first when isBaselineT is false, then stores the chain values and
	 * timestamp validation data; fails if already LT.
	 */
	public final void upgradeToBaselineLT(TElCustomTSPClient tspClient)
	{
		if (isBaselineLT())
			throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
		if (!isBaselineT())
			addSignatureTimestamp(tspClient);
		addValidationDataValues(null, true, true);
		addTimestampValidationData(true, true, true, false, false, false);
	}

	/**
	 * Same steps, with separate clients for the signature and archive timestamps; the archive
	 * timestamp comes last, so it covers the data just added.
	 */
	public final void upgradeToBaselineLTA(TElCustomTSPClient signatureTimestampClient, TElCustomTSPClient archiveTimestampClient)
	{
		if (isBaselineLTA())
			throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
		if (!isBaselineT())
			addSignatureTimestamp(signatureTimestampClient);
		addValidationDataValues(null, true, true);
		addTimestampValidationData(true, true, true, false, false, false);
		addArchiveTimestamp(archiveTimestampClient);
	}

	/**
	 * Validates with an explicit certificate, all checks on.
	 */
	public final TElJAdESVerifierResult validate(TElX509Certificate anchor)
	{
		return validate(anchor, true, true, true, true);
	}

	/**
	 * Collects the certificates, CRLs and OCSP responses needed to validate this signature's
	 * timestamps and appends them as one tstVD entry. internalValidateTimestamps does the
	 * collecting by validating every timestamp chain into the temporary storages. The entry is
	 * written only if that validation is valid or chain errors are ignored. Each no-duplicates
	 * flag, when false, drops items the signature already carries.
	 */
	public final TSBJAdESValidity addTimestampValidationData(boolean addCerts, boolean addCRLs, boolean addOCSPs, boolean noCertificateDuplicates, boolean noCRLDuplicates, boolean noOCSPResponseDuplicates)
	{
		JAdESSignatureInfoScopeH nestedVars = new JAdESSignatureInfoScopeH();
		nestedVars.owner = this;
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		// Stays incomplete, with no entry written, when no kind was requested.
		Result = TSBJAdESValidity.jasvIncomplete;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if ((addCerts || addCRLs || addOCSPs))
		{
			loadPKICache();
			TElMemoryCertStorage certStore = (!addCerts ? null : new TElMemoryCertStorage(null));
			TElMemoryCRLStorage crlStore = (!addCRLs ? null : new TElMemoryCRLStorage());
			TElOCSPResponseStorage ocspStore = (!addOCSPs ? null : new TElOCSPResponseStorage());
			try {
				{
					int[] _tmp_Reasons = {0};
					Result = nestedVars.owner.internalValidateTimestamps(certStore, crlStore, ocspStore, _tmp_Reasons);
				}
				// ordinal 2 is jasvValid
				if ((Result.fpcOrdinal() == 2) || nestedVars.owner.FOwner.FIgnoreChainValidationErrors)
				{
					if (certStore != null && !noCertificateDuplicates)
						removeDuplicateCertificates(nestedVars, certStore);
					if (crlStore != null && !noCRLDuplicates)
						removeDuplicateCRLs(nestedVars, crlStore);
					if (ocspStore != null && !noOCSPResponseDuplicates)
						removeDuplicateOCSPResponses(nestedVars, ocspStore);
					nestedVars.owner.addTimestampValidationData(certStore, crlStore, ocspStore);
				}
			}
			finally {
				Object[] tempVar = new Object[]{ocspStore};
				SBUtils.freeAndNil(tempVar);
				ocspStore = (TElOCSPResponseStorage)tempVar[0];
				tempVar[0] = crlStore;
				SBUtils.freeAndNil(tempVar);
				crlStore = (TElMemoryCRLStorage)tempVar[0];
				tempVar[0] = certStore;
				SBUtils.freeAndNil(tempVar);
				certStore = (TElMemoryCertStorage)tempVar[0];
			}
		}
		return Result;
	}

	/**
	 * Bit mask form: bits 1, 2 and 4 store certificates, CRLs and OCSP responses; bits 8, 16 and
	 * 32 recreate them for signer attributes. Bit 64 sets allowDuplicates, and a clear bit 128
	 * sets allowDuplicateCRLs. freshnessInterval is passed as refMode. Example: 7 stores all
	 * three, recreates nothing, and passes false then true for the last two flags.
	 */
	public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signingCert, short what, int freshnessInterval)
	{
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		Result = addValidationDataRefs(signingCert, ((short)(what & 1)) > 0, ((short)(what & 2)) > 0, ((short)(what & 4)) > 0, ((short)(what & 8)) > 0, ((short)(what & 16)) > 0, ((short)(what & 32)) > 0, freshnessInterval, ((short)(what & 64)) > 0, ((short)(what & 128)) == 0);
		return Result;
	}

	/**
	 * Bit mask form over the nine flags in argument order: bits 1 to 32 store and recreate, and
	 * bits 64, 128 and 256 allow duplicate certificates, CRLs and OCSP responses. Example: 63
	 * stores and recreates everything and removes all duplicates.
	 */
	public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signingCert, short what)
	{
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		Result = addValidationDataValues(signingCert, ((short)(what & 1)) > 0, ((short)(what & 2)) > 0, ((short)(what & 4)) > 0, ((short)(what & 8)) > 0, ((short)(what & 16)) > 0, ((short)(what & 32)) > 0, ((short)(what & 64)) > 0, ((short)(what & 128)) > 0, ((short)(what & 256)) > 0);
		return Result;
	}

	/**
	 * Full validation. The anchor defaults to the signing certificate, and the start event may
	 * skip checks. The signature value is verified, and the anchor must match the referenced
	 * certificate. Timestamps are validated, which sets the certified signing time, the chain at
	 * that time, then countersignatures. Reason bits accumulate; after the timestamp step the
	 * validity only gets worse. An exception becomes invalid with reason 1 unless the default
	 * handler rethrows it.
	 */
	public final TElJAdESVerifierResult validate(TElX509Certificate anchor, boolean validateChain, boolean validateCountersignatures, boolean validateTimestamps, boolean includeTimestampsValidity)
	{
		JAdESValidationOptionsState nestedVars = new JAdESValidationOptionsState();
		nestedVars.owner = this;
		TElJAdESVerifierResult Result = null;
		TSBJAdESValidity Evidence = TSBJAdESValidity.jasvInvalid;
		TSBJWValidationResult Convenience = TSBJWValidationResult.jwvrSuccess;
		nestedVars.ValidateChain = validateChain;
		nestedVars.ValidateCountersignatures = validateCountersignatures;
		nestedVars.ValidateTimestamps = validateTimestamps;
		nestedVars.IncludeTimestampsValidity = includeTimestampsValidity;
		// Certified times from an earlier run are cleared only when timestamps will be validated
		// again.
		if (nestedVars.ValidateTimestamps)
		{
			{
				Date tempVar = SBDateUtils.emptyDateTime();
				nestedVars.owner.FCertifiedSigningTime = tempVar;
			}
			nestedVars.owner.FLastArchivalTime = SBDateUtils.emptyDateTime();
			int i = 0;
			int stop = ((((nestedVars.owner.FCachedCertifiedRevTimes != null) ? (nestedVars.owner.FCachedCertifiedRevTimes).length : 0)) - 1);
			if (stop >= i)
				do
					nestedVars.owner.FCachedCertifiedRevTimes[i] = SBDateUtils.emptyDateTime();
				while(!(i++ == stop));
		}
		nestedVars.owner.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		nestedVars.owner.FLastCertificateValidityReason = 0;
		nestedVars.owner.FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
		Result = new TElJAdESVerifierResult();
		try {
			nestedVars.owner.loadPKICache();
			// No anchor given and no signing certificate resolvable: reason 4 and invalid.
			if (anchor == null)
			{
				anchor = nestedVars.owner.getSigningCertificate();
				if (anchor == null)
				{
					Result.Reasons = 4;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					nestedVars.owner.FLastValidity = Result.Validity;
					return Result;
				}
			}
			// The start event may switch off the signature or chain check. Switching off the
			// signature gives reason 2 and invalid, reported to the result event as not validated.
			if ((nestedVars.owner.FOwner.FOnSignatureValidationStart.method.method != null))
			{
				boolean ValidateSignature = false;
				TElJAdESSignatureValidationStartEventParams EventParams = new TElJAdESSignatureValidationStartEventParams();
				try {
					EventParams.ValidateSignature = true;
					EventParams.ValidateChain = nestedVars.ValidateChain;
					nestedVars.owner.FOwner.FOnSignatureValidationStart.invoke(nestedVars.owner.FOwner, nestedVars.owner, nestedVars.owner.FOwnerSignature, EventParams);
					ValidateSignature = EventParams.ValidateSignature;
					nestedVars.ValidateChain = EventParams.ValidateChain;
				}
				finally {
					Object[] tempVar2 = new Object[]{EventParams};
					SBUtils.freeAndNil(tempVar2);
					EventParams = (TElJAdESSignatureValidationStartEventParams)tempVar2[0];
				}
				if (!ValidateSignature)
				{
					Result.Reasons = 2;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					nestedVars.owner.FLastValidity = Result.Validity;
					if ((nestedVars.owner.FOwner.FOnSignatureValidationResult.method.method != null))
						nestedVars.owner.FOwner.FOnSignatureValidationResult.invoke(nestedVars.owner.FOwner, nestedVars.owner, nestedVars.owner.FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
					return Result;
				}
			}
			Convenience = internalValidateSignature(nestedVars, anchor);
			// ordinal 0 is jwvrSuccess
			if (Convenience.fpcOrdinal() == 0)
			{
				// The verifying key must belong to the referenced certificate, as the same object
				// or an equal one. With no referenced certificate, any anchor that verifies is
				// accepted; otherwise a mismatch sets reason 64.
				if (nestedVars.owner.getSigningCertificate() == null || nestedVars.owner.getSigningCertificate() == anchor || anchor.equals(nestedVars.owner.getSigningCertificate()))
					Evidence = TSBJAdESValidity.jasvValid;
				else
				{
					Result.Reasons |= 64;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					return Result;
				}
			}
			else
			{
				// A failed signature drops the memoised signing certificate, so the next lookup
				// starts again, and sets reason 2.
				nestedVars.owner.FCachedSigningCertificate = null;
				Result.Reasons = 2;
				Result.Validity = TSBJAdESValidity.jasvInvalid;
				nestedVars.owner.FLastValidity = Result.Validity;
				if ((nestedVars.owner.FOwner.FOnSignatureValidationResult.method.method != null))
					nestedVars.owner.FOwner.FOnSignatureValidationResult.invoke(nestedVars.owner.FOwner, nestedVars.owner, nestedVars.owner.FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
				return Result;
			}
			Result.Validity = Evidence;
			Result.Reasons = 0;
			// With IncludeTimestampsValidity, the timestamp result replaces the validity and
			// reasons. Otherwise the timestamps are still validated, only to set
			// FCertifiedSigningTime for the chain check.
			if (nestedVars.ValidateTimestamps)
			{
				if (nestedVars.IncludeTimestampsValidity)
				{
					int[] _tmp_Reasons = {0};
					TSBJAdESValidity TimestampsValidity = nestedVars.owner.internalValidateTimestamps(null, null, null, _tmp_Reasons);
					Result.Reasons = _tmp_Reasons[0];
					Result.Validity = TimestampsValidity;
				}
				else
				{
					int[] timestampReasons = {0};
					nestedVars.owner.internalValidateTimestamps(null, null, null, timestampReasons);
				}
			}
			// Without a chain check, Evidence keeps the valid signature verdict, so neither chain
			// reason bit is set. Otherwise the chain is validated at FCertifiedSigningTime, which
			// is the empty date when no timestamp was valid.
			if (!nestedVars.ValidateChain)
			{
				nestedVars.owner.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
				nestedVars.owner.FLastCertificateValidityReason = 0;
			}
			else
				Evidence = nestedVars.owner.validateCertificate(anchor, nestedVars.owner.FCertifiedSigningTime);
			if ((nestedVars.owner.FOwner.FOnSignatureValidationResult.method.method != null))
				nestedVars.owner.FOwner.FOnSignatureValidationResult.invoke(nestedVars.owner.FOwner, nestedVars.owner, nestedVars.owner.FOwnerSignature, true, nestedVars.owner.FLastCertificateValidity, nestedVars.owner.FLastCertificateValidityReason);
			// ordinals: 0 invalid, 1 incomplete, 2 valid
			if (Evidence.fpcOrdinal() == 1)
			{
				// Incomplete chain: reason 32, and a valid result drops to incomplete. Example:
				// valid timestamps with an incomplete chain end incomplete with reason 32. An
				// invalid chain sets reason 16 and forces invalid.
				Result.Reasons |= 32;
				if (Result.Validity.fpcOrdinal() == 2)
					Result.Validity = TSBJAdESValidity.jasvIncomplete;
			}
			else if (Evidence.fpcOrdinal() == 0)
			{
				Result.Reasons |= 16;
				Result.Validity = TSBJAdESValidity.jasvInvalid;
			}
			// Countersignatures are validated with the same options; their combined incomplete and
			// invalid states map to reasons 256 and 128.
			if (nestedVars.ValidateCountersignatures)
			{
				int[] countersignatureReasons = {0};
				Evidence = internalValidateCountersignatures(nestedVars, countersignatureReasons);
				if (Evidence.fpcOrdinal() == 1)
				{
					Result.Reasons |= 256;
					if (Result.Validity.fpcOrdinal() == 2)
						Result.Validity = TSBJAdESValidity.jasvIncomplete;
				}
				else if (Evidence.fpcOrdinal() == 0)
				{
					Result.Reasons |= 128;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
				}
			}
			nestedVars.owner.FLastValidity = Result.Validity;
		}
		catch (java.lang.Exception e)
		{
			// The processor's default handler decides whether to propagate. Otherwise the
			// exception becomes reason 1 and invalid, and the last chain state is reset.
			if (SBBaseClasses.defaultExceptionHandler(e, nestedVars.owner.FOwner.getInternalObjectID()))
				throw e;
			nestedVars.owner.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
			nestedVars.owner.FLastCertificateValidityReason = 0;
			Result.Reasons = 1;
			Result.Validity = TSBJAdESValidity.jasvInvalid;
			nestedVars.owner.FLastValidity = Result.Validity;
		}
		return Result;
	}

	/**
	 * Writes the given certificates, CRLs and OCSP responses as one tstVD entry; nothing is
	 * appended when all three are null or empty. Each item is wrapped in a value object that is
	 * added to the entry before its content is set, so the entry frees it.
	 */
	public final void addTimestampValidationData(TElCustomCertStorage certs, TElCustomCRLStorage crls, TElOCSPResponseStorage ocsps)
	{
		if ((((certs != null) && (certs.getCount() != 0)) || ((crls != null) && (crls.getCount() != 0)) || ((ocsps != null) && (ocsps.getCount() != 0))))
		{
			TElJAdESTimestampValidationData TimestampValidationData = new TElJAdESTimestampValidationData();
			try {
				if (certs != null)
				{
					int i = 0;
					int stop = certs.getCount() - 1;
					if (stop >= i)
						do {
							TElJAdESCertificateValue CertificateValue = new TElJAdESCertificateValue();
							TimestampValidationData.getCertificateValues().add(CertificateValue);
							CertificateValue.getX509Cert().setX509Certificate(certs.getCertificate(i));
						} while(!(i++ == stop));
				}
				if (crls != null)
				{
					int i = 0;
					int stop = crls.getCount() - 1;
					if (stop >= i)
						do {
							TElJAdESPKIObject CRLValue = new TElJAdESPKIObject();
							TimestampValidationData.getRevocationValues().getCRLValues().add(CRLValue);
							CRLValue.setCRL(crls.getCRL(i));
						} while(!(i++ == stop));
				}
				if (ocsps != null)
				{
					int i = 0;
					int stop = ocsps.getCount() - 1;
					if (stop >= i)
						do {
							TElJAdESPKIObject OCSPValue = new TElJAdESPKIObject();
							TimestampValidationData.getRevocationValues().getOCSPValues().add(OCSPValue);
							OCSPValue.setOCSPResponse(ocsps.getResponse(i));
						} while(!(i++ == stop));
				}
				if (!TimestampValidationData.isEmpty())
					appendUnprotectedEtsiParam("tstVD", TimestampValidationData.saveToJSON(FJAdESVersion));
			}
			finally {
				Object[] tempVar = new Object[]{TimestampValidationData};
				SBUtils.freeAndNil(tempVar);
				TimestampValidationData = (TElJAdESTimestampValidationData)tempVar[0];
			}
		}
	}

    /**
     * Collects validation data for the certificate and records it as xRefs and rRefs references.
     * Then, for each certified signer-attribute certificate, it records attribute references
     * (axRefs and arRefs). Each certificate is validated at FCertifiedSigningTime into fresh
     * storages, and a verdict other than valid ends early unless chain errors are ignored. The
     * result is the worst over all certificates, and FLastCertificateValidity keeps the worst
     * chain state.
     */
    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate certificate, boolean storeCertificates, boolean storeCRLs, boolean storeOcspResponses, boolean recreateCertificates, boolean recreateCRLs, boolean recreateOcspResponses, int refMode, boolean allowDuplicates, boolean allowDuplicateCRLs) {
        TSBJAdESValidity jasvInvalid;
        TSBCertificateValidity cvOk;
        TSBJAdESValidity certValidity;
        TElX509Certificate signingCert;
        TElMemoryCertStorage certStorage;
        TElMemoryCRLStorage crlStorage;
        TElOCSPResponseStorage ocspStorage;
        int i;
        int i1;
        TSBCertificateValidity lValidity = TSBCertificateValidity.cvChainUnvalidated;
        int lReason = 0;

        TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
        jasvInvalid = TSBJAdESValidity.jasvInvalid;
        cvOk = TSBCertificateValidity.cvOk;

        result = TSBJAdESValidity.jasvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;

        // Nothing requested: returns incomplete and changes nothing.
        if (!storeCertificates && !storeCRLs && !storeOcspResponses)
            return result;

        loadPKICache();

        if (certificate != null) {
            signingCert = certificate;
        } else {
            signingCert = getSigningCertificate();
            if (signingCert == null)
                throw new EElJAdESError(738572, "Signing certificate not found");
        }

        if (!storeCertificates) {
            certStorage = null;
        } else {
            certStorage = new TElMemoryCertStorage(null);
        }
        if (!storeCRLs) {
            crlStorage = null;
        } else {
            crlStorage = new TElMemoryCRLStorage();
        }
        if (!storeOcspResponses) {
            ocspStorage = null;
        } else {
            ocspStorage = new TElOCSPResponseStorage();
        }
        try {
            int[] lMinTstTime = new int[] { 0 };
            // Timestamps are revalidated, which refreshes FCertifiedSigningTime, unless the last
            // validate was fully valid.
            if (FLastValidity.fpcOrdinal() != 2)
                internalValidateTimestamps(null, null, null, lMinTstTime);

            result = validateCertificateAndCollectRevocationInfo(signingCert, FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);
            if ((result.fpcOrdinal() != 2) && !FOwner.getIgnoreChainValidationErrors()) {
                return result;
            }

            // add references
            if (certStorage != null)
                addCertificateIds(certStorage, refMode, allowDuplicates);
            // Called even when both storages are null; addCustomRevocationRefs then writes
            // nothing.
            addRevocationRefs(crlStorage, ocspStorage, refMode, allowDuplicateCRLs);

            // The signer-attribute pass runs only when certified attribute certificates exist and
            // at least one recreate flag is set. The storages are rebuilt from scratch, so
            // attribute references hold only that pass's data.
            if (FSignerAttrs.isEmpty() || (FSignerAttrs.getCertified().getCount() <= 0) || (!recreateCertificates && !recreateCRLs && !recreateOcspResponses))
                return result;

            Object[] os = { certStorage };
            SBUtils.freeAndNil(os);
            certStorage = (TElMemoryCertStorage) os[0];
            Object[] os1 = { crlStorage };
            SBUtils.freeAndNil(os1);
            crlStorage = (TElMemoryCRLStorage) os1[0];
            Object[] os2 = { ocspStorage };
            SBUtils.freeAndNil(os2);
            ocspStorage = (TElOCSPResponseStorage) os2[0];

            if (recreateCertificates) {
                certStorage = new TElMemoryCertStorage(null);
            }
            if (recreateCRLs) {
                crlStorage = new TElMemoryCRLStorage();
            }
            if (recreateOcspResponses) {
                ocspStorage = new TElOCSPResponseStorage();
            }

            // add attribute references
            i = FSignerAttrs.getCertified().getCount() - 1;
            if (i >= 0) {
                i1 = -1;
                while (true) {
                    i1++;
                    // Chain state before this certificate; it is merged below with the
                    // certificate's own verdict, so the worst state survives. Example: ok followed
                    // by incomplete leaves incomplete.
                    lValidity = FLastCertificateValidity;
                    lReason = FLastCertificateValidityReason;

                    TElX509Certificate tmpCert = FSignerAttrs.getCertified().getItem(i1).getX509AttrCert().getX509Certificate();
                    try {
                        certValidity = validateCertificateAndCollectRevocationInfo(tmpCert, FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);

                        // Incomplete only downgrades a valid result; invalid always wins.
                        if ((certValidity.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                            result = TSBJAdESValidity.jasvIncomplete;
                        else if (certValidity.fpcOrdinal() == 0)
                            result = TSBJAdESValidity.jasvInvalid;

                        if ((result.fpcOrdinal() != 2) && !FOwner.getIgnoreChainValidationErrors()) {
                            return result;
                        }

                        FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(FLastCertificateValidity, lValidity);
                        FLastCertificateValidityReason |= lReason;

                        // remove same certificates from certStorage
                        if (certStorage != null) {
                            // The attribute certificate itself is not referenced, only the data
                            // its chain needed.
                            int lCertIndex = certStorage.indexOf(tmpCert);
                            if (lCertIndex >= 0)
                                certStorage.remove(lCertIndex);
                        }
                    } finally {
                        // The certificate object from getX509Certificate is freed after each pass,
                        // even when validation throws.
                        SBUtils.freeAndNil(new Object[] { tmpCert });
                    }

                    if (i <= i1)
                        break;
                }
            }

            if (certStorage != null)
                addAttributeCertificateIds(certStorage, refMode, allowDuplicates);
            addAttributeRevocationRefs(crlStorage, ocspStorage, refMode, allowDuplicateCRLs);
        } finally {
            SBUtils.freeAndNil(new Object[] { ocspStorage });
            SBUtils.freeAndNil(new Object[] { crlStorage });
            SBUtils.freeAndNil(new Object[] { certStorage });
        }
        return result;
    }

    /**
     * Stores and recreates certificates always, and CRLs and OCSP responses as requested, removing
     * duplicates.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean storeCRLs, boolean storeOcspResponses) {
        TSBJAdESValidity jasvInvalid = TSBJAdESValidity.jasvInvalid;
        return addValidationDataValues(certificate, true, storeCRLs, storeOcspResponses, true, storeCRLs, storeOcspResponses, false, false, false);
    }

    /**
     * Same flow as addValidationDataRefs, but stores the collected objects themselves: xVals and
     * rVals for the certificate, then axVals and arVals for certified signer-attribute
     * certificates. Unless allowed, items that match the extracted part of the PKI cache, that is
     * data the signature already carries, are dropped before writing.
     */
    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate certificate, boolean storeCertificates, boolean storeCRLs, boolean storeOcspResponses, boolean recreateCertificates, boolean recreateCRLs, boolean recreateOcspResponses, boolean allowDuplicates, boolean allowDuplicateCRLs, boolean allowDuplicateOcspResponses) {
        JAdESSignatureInfoScopeH Vars = new JAdESSignatureInfoScopeH();
        TSBJAdESValidity jasvInvalid;
        TSBJAdESValidity certValidity;
        TElX509Certificate signingCert;
        TElMemoryCertStorage certStorage;
        TElMemoryCRLStorage crlStorage;
        TElOCSPResponseStorage ocspStorage;
        TSBCertificateValidity lValidity;
        int lReason;
        TElX509Certificate tmpCert;
        int lCertIndex;
        int i;
        int i1;

        TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
        jasvInvalid = TSBJAdESValidity.jasvInvalid;

        TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
        // The duplicate-removal helpers are static and reach this instance's caches only through
        // Vars.owner.
        Vars.owner = this;

        result = TSBJAdESValidity.jasvIncomplete;
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        if (!storeCertificates && !storeCRLs && !storeOcspResponses) {
            return result;
        }
        loadPKICache();
        if (certificate != null) {
            signingCert = certificate;
        } else {

            signingCert = Vars.owner.getSigningCertificate();
            if (signingCert == null) {
                throw new EElJAdESError(738572, "Signing certificate not found");
            }
        }
        if (!storeCertificates) {
            certStorage = null;
        } else {
            certStorage = new TElMemoryCertStorage(null);
        }
        if (!storeCRLs) {
            crlStorage = null;
        } else {
            crlStorage = new TElMemoryCRLStorage();
        }
        if (!storeOcspResponses) {
            ocspStorage = null;
        } else {
            ocspStorage = new TElOCSPResponseStorage();
        }
        try {
            if (Vars.owner.FLastValidity.fpcOrdinal() != 2) {
                Vars.owner.internalValidateTimestamps(null, null, null, new int[] { 0 });
            }

            result = Vars.owner.validateCertificateAndCollectRevocationInfo(signingCert, Vars.owner.FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);
            if ((result.fpcOrdinal() != 2) && !Vars.owner.FOwner.getIgnoreChainValidationErrors()) {
                return result;
            }
            if (certStorage != null) {
                if (!allowDuplicates) {
                    removeDuplicateCertificates(Vars, certStorage);
                }
                Vars.owner.addCertificateValues(certStorage);
            }
            if (crlStorage != null) {
                if (!allowDuplicateCRLs) {
                    removeDuplicateCRLs(Vars, crlStorage);
                }
            }
            if (ocspStorage != null) {
                if (!allowDuplicateOcspResponses) {
                    removeDuplicateOCSPResponses(Vars, ocspStorage);
                }
            }

            // Called even when both storages are null or were emptied by duplicate removal;
            // addCustomRevocationValues then writes nothing.
            Vars.owner.addRevocationValues(crlStorage, ocspStorage);

            if (Vars.owner.FSignerAttrs.isEmpty() || (Vars.owner.FSignerAttrs.getCertified().getCount() <= 0) || (!recreateCertificates && !recreateCRLs && !recreateOcspResponses))
                return result;

            Object[] os = { certStorage };
            SBUtils.freeAndNil(os);
            certStorage = (TElMemoryCertStorage) os[0];
            Object[] os1 = { crlStorage };
            SBUtils.freeAndNil(os1);
            crlStorage = (TElMemoryCRLStorage) os1[0];
            Object[] os2 = { ocspStorage };
            SBUtils.freeAndNil(os2);
            ocspStorage = (TElOCSPResponseStorage) os2[0];

            if (recreateCertificates) {
                certStorage = new TElMemoryCertStorage(null);
            }
            if (recreateCRLs) {
                crlStorage = new TElMemoryCRLStorage();
            }
            if (recreateOcspResponses) {
                ocspStorage = new TElOCSPResponseStorage();
            }

            i = Vars.owner.FSignerAttrs.getCertified().getCount() - 1;
            if (i >= 0) {
                i1 = -1;
                do {
                    i1++;
                    lValidity = Vars.owner.FLastCertificateValidity;
                    lReason = Vars.owner.FLastCertificateValidityReason;

                    tmpCert = Vars.owner.FSignerAttrs.getCertified().getItem(i1).getX509AttrCert().getX509Certificate();
                    try {
                        certValidity = Vars.owner.validateCertificateAndCollectRevocationInfo(tmpCert, Vars.owner.FCertifiedSigningTime, certStorage, crlStorage, ocspStorage);

                        if ((certValidity.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
                            result = TSBJAdESValidity.jasvIncomplete;
                        else if (certValidity.fpcOrdinal() == 0)
                            result = jasvInvalid;

                        if ((result.fpcOrdinal() != 2) && !Vars.owner.FOwner.getIgnoreChainValidationErrors()) {
                            return result;
                        }

                        Vars.owner.FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(Vars.owner.FLastCertificateValidity, lValidity);
                        Vars.owner.FLastCertificateValidityReason |= lReason;
                        if (certStorage != null) {
                            lCertIndex = certStorage.indexOf(tmpCert);
                            if (lCertIndex >= 0)
                                certStorage.remove(lCertIndex);
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[] { tmpCert });
                    }

                    if (i <= i1)
                        break;
                } while (true);
            }
            if (certStorage != null) {
                if (!allowDuplicates) {
                    removeDuplicateCertificates(Vars, certStorage);
                }
                Vars.owner.addAttributeCertificateValues(certStorage);
            }
            if (crlStorage != null) {
                if (!allowDuplicateCRLs) {
                    removeDuplicateCRLs(Vars, crlStorage);
                }
            }
            if (ocspStorage != null) {
                if (!allowDuplicateOcspResponses) {
                    removeDuplicateOCSPResponses(Vars, ocspStorage);
                }
            }
            Vars.owner.addAttributeRevocationValues(crlStorage, ocspStorage);
        } finally {
            SBUtils.freeAndNil(new Object[] { ocspStorage });
            SBUtils.freeAndNil(new Object[] { crlStorage });
            SBUtils.freeAndNil(new Object[] { certStorage });
        }
        return result;
    }

    /**
     * Asks the store-certificate event where the certificate was placed. The returned URI, empty
     * without a handler, goes into the reference.
     */
    public static final void doStoreCertificate(JAdESSignatureInfoScopeH Vars, TElX509Certificate certificate, String[] result) {
        result[0] = SBStrUtils.EmptyString;
        if (Vars.owner.FOwner.FOnStoreCertificate.method.method != null) {
            result[0] = Vars.owner.FOwner.FOnStoreCertificate.invoke(Vars.owner.FOwner, Vars.owner, certificate);
        }
    }

    /**
     * Same for a CRL.
     */
    public static final void doStoreCRL(JAdESSignatureInfoScopeH Vars, TElAbstractCRL crl, String[] result) {
        result[0] = SBStrUtils.EmptyString;
        if (Vars.owner.FOwner.FOnStoreCRL.method.method != null) {
            result[0] = Vars.owner.FOwner.FOnStoreCRL.invoke(Vars.owner.FOwner, Vars.owner, crl);
        }
    }

    /**
     * Same for an OCSP response.
     */
    public static final void doStoreOCSPResponse(JAdESSignatureInfoScopeH Vars, TElOCSPResponse response, String[] result) {
        result[0] = SBStrUtils.EmptyString;
        if (Vars.owner.FOwner.FOnStoreOCSPResponse.method.method != null) {
            result[0] = Vars.owner.FOwner.FOnStoreOCSPResponse.invoke(Vars.owner.FOwner, Vars.owner, response);
        }
    }

    /**
     * Adds each timestamp info's signer certificate to certStorage unless it is already there;
     * infos without a signer certificate are skipped.
     */
    public static final void extractTimestampSignerCerts(JAdESSignatureInfoScopeH Vars, TElMemoryCertStorage certStorage, ArrayList usedTimestamps) {
        TElX509Certificate tmpCert;
        int i;
        int i1;
        TElClientTSPInfo lInfo;

        i = usedTimestamps.getCount() - 1;
        if (i >= 0) {
            i1 = -1;
            do {
                i1++;
                lInfo = (TElClientTSPInfo) usedTimestamps.getItem(i1);
                tmpCert = lInfo.getSignerCertificate();
                if (tmpCert != null) {
                    if (!certStorage.contains(tmpCert))
                        certStorage.add(tmpCert, true);
                }

                if (i <= i1)
                    break;
            } while (true);
        }
    }

    /**
     * Removes from CRLs every entry that matches one of the first FExtractedCRLCount cache
     * entries, that is data the signature already carries. It walks backwards so removals do not
     * shift entries not yet visited. Example: with two extracted CRLs and one fetched later, a
     * storage holding all three keeps only the fetched one.
     */
    public static final void removeDuplicateCRLs(JAdESSignatureInfoScopeH Vars, TElCustomCRLStorage CRLs) {
        int i;
        int crlIdx;

        i = CRLs.getCount();
        if (i - 1 >= 0) {
            do {
                i--;
                crlIdx = Vars.owner.FCachedCRLs.indexOf(CRLs.getCRL(i));
                if ((crlIdx >= 0) && (crlIdx < Vars.owner.FExtractedCRLCount)) {
                    CRLs.remove(i);
                }

            } while (i > 0);
        }
    }

    /**
     * Same for certificates, compared with the first FExtractedCertificateCount cached
     * certificates only; timestamp and OCSP certificates do not count.
     */
    public static final void removeDuplicateCertificates(JAdESSignatureInfoScopeH Vars, TElCustomCertStorage certificates) {
        int i;
        int certIdx;

        i = certificates.getCount();
        if (i - 1 >= 0) {
            do {
                i--;

                certIdx = Vars.owner.FCachedCertificates.indexOf(certificates.getCertificate(i));
                if ((certIdx >= 0) && (certIdx < Vars.owner.FExtractedCertificateCount)) {
                    certificates.remove(i);
                }

            } while (i > 0);
        }
    }

    /**
     * Same for OCSP responses, compared with the first FExtractedOCSPResponseCount cached
     * responses.
     */
    public static final void removeDuplicateOCSPResponses(JAdESSignatureInfoScopeH Vars, TElOCSPResponseStorage OCSPResponses) {
        int i;
        int respIdx;

        i = OCSPResponses.getCount();
        if (i - 1 >= 0) {
            do {
                i--;

                respIdx = Vars.owner.FCachedOCSPResponses.indexOf(OCSPResponses.getResponse(i));
                if ((respIdx >= 0) && (respIdx < Vars.owner.FExtractedOCSPResponseCount)) {
                    OCSPResponses.remove(i);
                }

            } while (i > 0);
        }
    }

    /**
     * Only empties the list; the countersignature objects are freed through
     * FUnprotectedEtsiParams.
     */
    public static final void clearCountersignatures(JAdESSignatureInfoScopeH vars) {
        vars.owner.FCountersignatures.clear();
    }

    /**
     * Frees every info and empties the list; each slot is nulled before its object is freed.
     */
    public static final void clearTSPInfos(JAdESSignatureInfoScopeH vars, ArrayList a) {
        for (int idx = 0; idx <= a.getCount() - 1; idx++) {
            TElClientTSPInfo info = (TElClientTSPInfo)a.getItem(idx);
            a.setItem(idx, null);
            Object[] holder = {info};
            SBUtils.freeAndNil(holder);
        }
        a.clear();
    }

    /**
     * Asks the header-field event for the values of one HTTP header; without a handler fieldValues
     * stays empty.
     */
    public static final void doHTTPHeaderFieldNeeded(JAdESSignatureInfoScopeH vars, String fieldName, TElStringList fieldValues) {
        if (vars.owner.FOwner.FOnHTTPHeaderFieldNeeded.method.method != null) {
            vars.owner.FOwner.FOnHTTPHeaderFieldNeeded.invoke(vars.owner.FOwner, vars.owner, fieldName, fieldValues);
        }
    }

    /**
     * Gets the method and URI for the request-target line through an event parameter object and
     * copies the handler's values back into the caller's strings. Without a handler both keep
     * their input.
     */
    public static final void doHTTPHeaderRequestTargetNeeded(JAdESSignatureInfoScopeH vars, TSBString requestMethod, TSBString requestURI) {
        if (vars.owner.FOwner.FOnHTTPHeaderRequestTargetNeeded.method.method != null) {
            TElJAdESHTTPHeaderRequestTargetNeededEventParams args = new TElJAdESHTTPHeaderRequestTargetNeededEventParams();
            try {
                args.RequestMethod = TSBString.assign(requestMethod);
                args.RequestURI = TSBString.assign(requestURI);
                vars.owner.FOwner.FOnHTTPHeaderRequestTargetNeeded.invoke(vars.owner.FOwner, vars.owner, args);
                TSBString.assign(args.RequestMethod).fpcDeepCopy(requestMethod);
                TSBString.assign(args.RequestURI).fpcDeepCopy(requestURI);
            } finally {
                Object[] holder = {args};
                SBUtils.freeAndNil(holder);
            }
        }
    }

    /**
     * Writes one certificate thumbprint into the header. 28929 gives "x5t" and 28932 gives
     * "x5t#S256", both base64url digests. Any other algorithm gives an "x5t#o" object with the
     * algorithm name and value, and only then is the name also appended to the crit array.
     */
    public static final void addCertificateThumbprintToHeader(JAdESSignatureInfoScopeH vars, TElJsonObject jsonHeader, TElJsonArray xCertsArray, TElX509Certificate cert, int digestAlgorithm) {
        switch (digestAlgorithm) {
            case 28929: // SHA-1
                jsonHeader.setStringValue("x5t", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray160(cert.getHashSHA1())));
                break;
            case 28932: // SHA-256
                jsonHeader.setStringValue("x5t#S256", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray256(cert.getHashSHA256())));
                break;
            default: {
                TElJsonObject jsonX5thObj = createCertificateThumbprintObject(vars, cert, digestAlgorithm);
                jsonHeader.setValue("x5t#o", jsonX5thObj);
                xCertsArray.append("x5t#o");
                break;
            }
        }
    }

    /**
     * Builds a {digAlg, digVal} thumbprint object. On failure the object is freed before
     * rethrowing; on success the caller owns it.
     */
    public static final TElJsonObject createCertificateThumbprintObject(JAdESSignatureInfoScopeH vars, TElX509Certificate cert, int digestAlgorithm) {
        TElJsonObject jsonX5thObj = new TElJsonObject();
        try {
            jsonX5thObj.setStringValue("digAlg", SBJAdESCore.jAdESHashAlgorithmToString(digestAlgorithm));
            byte[] x5tData = cert.getCertificateHash(digestAlgorithm);
            jsonX5thObj.setStringValue("digVal", SBJWCrypto.base64UrlEncodeBytes(x5tData));
            return jsonX5thObj;
        } catch (Throwable throwable) {
            Object[] holder = {jsonX5thObj};
            SBUtils.freeAndNil(holder);
            throw throwable;
        }
    }

    /**
     * Returns the data part of the signing input for remote signing with external hashing: the
     * payload or parent signature, the HTTP header string, or every sigD object fetched in turn
     * and concatenated. Example: objects of 3 and 5 bytes give 8 bytes in parameter order.
     */
    public static final byte[] getSignedData(JAdESSignatureInfoScopeH vars, TSBJAdESSignedDataType dataType, TElJAdESSigData sigData, boolean typeForSigning) {
        byte[] result;
        // ordinal 0: payload, 1: HTTP headers, anything else: signed objects
        switch (dataType.fpcOrdinal()) {
            case 0:
				{
					if (vars.owner.FOwnerSignature == null)
						result = vars.owner.FOwner.getEncodedPayloadBytes(typeForSigning);
					else
						result = vars.owner.FOwnerSignature.getEncodedSignatureBytes(typeForSigning);
					break;
				}
            case 1:
                result = vars.owner.formatHTTPHeaders(sigData);
                break;
            default:
                result = SBUtils.emptyArray();
                for (int j = 0, j_high = sigData.getParams().getCount() - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
                    byte[] objData = SBUtils.emptyArray();
                    String contentType = ((sigData.getContentTypes().getCount() <= j) ? SBStrUtils.EmptyString : sigData.getContentTypes().getString(j));
                    String uri = sigData.getParams().getString(j);
                    byte[][] outParam = new byte[1][];
                    ArrayHelper.initElement(outParam, 0);
                    outParam[0] = objData;
                    vars.owner.doObjectNeeded(uri, contentType, typeForSigning, outParam);
                    objData = outParam[0];
                    result = SBBufferUtils.sbConcatArrays(result, objData);
                }
                break;
        }
        return result;
    }

    /**
     * Adds one hash function per distinct algorithm among the timestamp infos, so the shared data
     * is hashed once per algorithm however many timestamps use it.
     */
    public static final void addUniqueHashFuncsFromTSPInfo(TimestampValidationState vars, ArrayList tspInfos, ArrayList hashFuncs) {
        for (int j = 0, j_high = tspInfos.getCount() - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
            TElClientTSPInfo tspInfo = (TElClientTSPInfo)(DestructibleObject)tspInfos.getItem(j);
            boolean found = false;
            for (int i = 0, i_high = hashFuncs.getCount() - 1, i_step = 1; ((i_step > 0) && (i <= i_high)) || ((i_step < 0) && (i >= i_high)); i += i_step) {
                if (tspInfo.getHashAlgorithm() == ((TElHashFunction)hashFuncs.getItem(i)).getAlgorithm()) {
                    found = true;
                    break;
                }
            }
            if (!found)
				hashFuncs.add_2(new TElHashFunction(tspInfo.getHashAlgorithm(), (TElCPParameters) null, vars.self.FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null));
        }
    }

    /**
     * Returns a clone of the prepared hash function for the algorithm, so each timestamp can
     * extend the shared prefix without disturbing the others. Returns null when none matches; the
     * caller frees the clone.
     */
    public static final TElHashFunction cloneHashFuncByAlg(TimestampValidationState vars, ArrayList hashFuncs, int hashAlgorithm) {
        for (int j = 0, j_high = hashFuncs.getCount() - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
            if (((TElHashFunction)hashFuncs.getItem(j)).getAlgorithm() == hashAlgorithm)
				return (TElHashFunction)((TElHashFunction)hashFuncs.getItem(j)).clone();
        }
        return null;
    }

    // Moves the certification time of cached revocation data back to the timestamp's time where the timestamp covers it.
    public static final void updatedCertifiedRevs(TimestampValidationState vars, Date timestampTime, int rType, int rawEtsiUVCount) {
        // rType is the timestamp kind. Signed-data timestamps (1) and timestamps without a time
        // certify nothing here. rawEtsiUVCount is the timestamp's own etsiU index, capped to the
        // parameter count.
        if ((rType == 1) || (SBDateUtils.isEmptyDateTime(timestampTime)))
			return;
        if (vars.self.FUnprotectedEtsiParams.getCount() < rawEtsiUVCount)
			rawEtsiUVCount = vars.self.FUnprotectedEtsiParams.getCount();
        // Signature and sig-and-refs timestamps (2 and 4) certify the header-sourced groups, those
        // tagged -1. A group's time only ever moves earlier.
        switch (rType) {
            case 2:
            case 4:
                for (int j = 0, j_high = (vars.self.FCachedCertifiedRevIndexes!= null ? vars.self.FCachedCertifiedRevIndexes.length : 0) - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
                    if ((vars.self.FCachedCertifiedRevIndexes[j] == -1) && ((SBDateUtils.isEmptyDateTime(vars.self.FCachedCertifiedRevTimes[j])) || (SBDateUtils.dateTimeAfter(vars.self.FCachedCertifiedRevTimes[j], timestampTime))))
						vars.self.FCachedCertifiedRevTimes[j] = timestampTime;
                }
                break;
        }
        // Refs-only and sig-and-refs timestamps (3 and 4) certify the groups from certificate-id
        // and revocation-reference entries placed before the timestamp.
        switch (rType) {
            case 3:
            case 4:
                for (int j = 0, j_high = rawEtsiUVCount - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
                    if (((DestructibleObject)vars.self.FUnprotectedEtsiParams.getItem(j) instanceof TElJAdESCustomCertificateIds) || ((DestructibleObject)vars.self.FUnprotectedEtsiParams.getItem(j) instanceof TElJAdESCustomRevocationReferences)) {
                        for (int i = 0, i_high = (vars.self.FCachedCertifiedRevIndexes!= null ? vars.self.FCachedCertifiedRevIndexes.length : 0) - 1, i_step = 1; ((i_step > 0) && (i <= i_high)) || ((i_step < 0) && (i >= i_high)); i += i_step) {
                            if ((vars.self.FCachedCertifiedRevIndexes[i] == j) && ((SBDateUtils.isEmptyDateTime(vars.self.FCachedCertifiedRevTimes[i])) || (SBDateUtils.dateTimeAfter(vars.self.FCachedCertifiedRevTimes[i], timestampTime))))
								vars.self.FCachedCertifiedRevTimes[i] = timestampTime;
                        }
                    }
                }
                break;
        }
        // Archive timestamps (5) certify every group from an entry before the timestamp, and
        // header groups too, since -1 is below any index. Example: an archive timestamp at index 4
        // with time T sets every group tagged -1 to 3 whose time is empty or later than T to T.
        switch (rType) {
            case 5: {
                for (int i = 0, i_high = (vars.self.FCachedCertifiedRevIndexes!= null ? vars.self.FCachedCertifiedRevIndexes.length : 0) - 1, i_step = 1; ((i_step > 0) && (i <= i_high)) || ((i_step < 0) && (i >= i_high)); i += i_step) {
                    if ((vars.self.FCachedCertifiedRevIndexes[i] < rawEtsiUVCount) && ((SBDateUtils.isEmptyDateTime(vars.self.FCachedCertifiedRevTimes[i])) || (SBDateUtils.dateTimeAfter(vars.self.FCachedCertifiedRevTimes[i], timestampTime))))
						vars.self.FCachedCertifiedRevTimes[i] = timestampTime;
                }
                break;
            }
        }
    }
	
    /**
     * Validates one kind of timestamp. The shared data is hashed once per algorithm: kind 1 signed
     * data; 2 signature; 4 signature and a dot; 5 signed data, header and signature, each followed
     * by a dot; kind 3 nothing. Each timestamp clones that prefix, appends etsiU entries before
     * its index, and compares the digest. Errors set errorFlag and make validity invalid;
     * incomplete chains set warningFlag and downgrade valid. The min and max times track valid
     * timestamps.
     */
    public static final void validateTimestamps(TimestampValidationState state, ArrayList timestamps, int[] unsO, int kind, TSBJAdESValidity[] validity, java.util.Date[] minValidationTime, java.util.Date[] maxValidationTime, int errorFlag, int warningFlag) {
        TSBJAdESValidity val = TSBJAdESValidity.jasvInvalid;
        // An empty list leaves the validity and times untouched.
        if (timestamps.getCount() != 0) {
            ArrayList tspHashFuncs = new ArrayList();
            TElHashFunction hashFunc = null;
            try {
                addUniqueHashFuncsFromTSPInfo(state, timestamps, tspHashFuncs);
                switch (kind) {
                    case 1:
                        state.self.feedSignedData(tspHashFuncs, state.self.FSignedDataType, state.self.FSignedData, state.self.FDataBase64);
                        break;
                    case 2:
                        state.self.feedSignature(tspHashFuncs);
                        break;
                    case 4:
                        state.self.feedSignature(tspHashFuncs);
                        state.self.feedDot(tspHashFuncs);
                        break;
                    case 5:
                        state.self.feedSignedData(tspHashFuncs, state.self.FSignedDataType, state.self.FSignedData, state.self.FDataBase64);
                        state.self.feedDot(tspHashFuncs);
                        state.self.feedProtectedHeader(tspHashFuncs);
                        state.self.feedDot(tspHashFuncs);
                        state.self.feedSignature(tspHashFuncs);
                        state.self.feedDot(tspHashFuncs);
                        break;
                }
                // Walks from the last timestamp to the first. For archive timestamps, each valid
                // newer one thus moves state.VM back to its time before the older ones are
                // chain-validated.
                for (int i = timestamps.getCount() - 1; i >= 0; i--) {
                    TElClientTSPInfo tspInfo = (TElClientTSPInfo)timestamps.getItem(i);
                    boolean validateSig = true;
                    boolean validateChain = true;
                    // The start event may skip the timestamp entirely, which reports it as not
                    // validated with no reason bit, or skip only its chain check.
                    if (state.self.FOwner.FOnTimestampValidationStart.method.method != null)
                    {
			TElJAdESTimestampValidationStartEventParams eventParams;
			eventParams = new TElJAdESTimestampValidationStartEventParams();
                        try
                        {
				eventParams.ValidateSignature = true;
				eventParams.ValidateChain = true;
				state.self.FOwner.FOnTimestampValidationStart.invoke(state.self.FOwner, state.self, tspInfo, kind, eventParams);
				validateSig = eventParams.ValidateSignature;
				validateChain = eventParams.ValidateChain;
			}
                        finally
                        {
                                Object[] copy_12 = new Object[] {eventParams};SBUtils.freeAndNil(copy_12);eventParams = (TElJAdESTimestampValidationStartEventParams)copy_12[0];
			}
                    }
                    if (!validateSig)
                    {
                            if (state.self.FOwner.FOnTimestampValidationResult.method.method != null)
                                    state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                            continue;
                    }

                    // A missing info counts as an error.
                    if (tspInfo == null) {
                        state.Reasons[0] |= errorFlag;
                        validity[0] = TSBJAdESValidity.jasvInvalid;
                        if (state.self.FOwner.FOnTimestampValidationResult.method.method != null)
                            state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                    }
                    else {
                        // A timestamp dated after a fixed validation moment is skipped without a
                        // reason bit and reported as not validated.
                        if (!SBDateUtils.isEmptyDateTime(state.self.FOwner.getValidationMoment()) && SBDateUtils.dateTimeAfter(tspInfo.getTime(), state.self.FOwner.getValidationMoment()))
                        {
                                if (state.self.FOwner.FOnTimestampValidationResult.method.method != null)
                                        state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                                continue;
                        }

                        // The previous timestamp's clone is freed before the next one is taken.
                        Object[] copy_14 = new Object[] {hashFunc};SBUtils.freeAndNil(copy_14);hashFunc = (TElHashFunction)copy_14[0];
                        hashFunc = cloneHashFuncByAlg(state, tspHashFuncs, tspInfo.getHashAlgorithm());
                        ArrayList q;
                        // Only timestamps with a recorded etsiU index get unsigned data. Kind 5
                        // hashes every entry before it, and the other kinds only certificate-id
                        // and revocation-reference entries.
                        if (((unsO != null)?unsO.length:0) > i) {
                            q = new ArrayList();
                            try {
                                q.add_2(hashFunc);
                                state.self.feedUnsignedData(q, kind == 5, unsO[i]);
                            }
                            finally {
                                Object[] copy_10 = new Object[] {q};SBUtils.freeAndNil(copy_10);q = (ArrayList)copy_10[0];}
                        }
                        // Rejected when the token's own last validation result is non-zero or the
                        // computed digest differs from the data the token says it hashed.
                        if ((tspInfo.getLastValidationResult() != 0) || !SBBufferUtils.compareContent(tspInfo.getHashedData(), hashFunc.finish())) {
                            state.Reasons[0] |= errorFlag;
                            validity[0] = TSBJAdESValidity.jasvInvalid;
                            if (state.self.FOwner.FOnTimestampValidationResult.method.method != null)
                                state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                            continue;
                        }
                        else {
                            if (validateChain) {
                                TElX509Certificate certificate = tspInfo.getSignerCertificate();
                                // The chain is checked at state.VM, and what it used is collected
                                // into the caller's storages. The timestamp's own signer
                                // certificate is then removed from the collected certificates.
                                val = state.self.validateCertificateAndCollectRevocationInfo(certificate, state.VM, state.CollectedCerts, state.CollectedCRLs, state.CollectedOCSPResponses);
                                if (state.CollectedCerts != null) {
                                    int idx = state.CollectedCerts.indexOf(certificate);
                                    if (idx >= 0)
                                        state.CollectedCerts.remove(idx);
                                }
                            }
                            else
                            {
                                    // Without a chain check the timestamp counts as valid, and the
                                    // last chain state is reset.
                                    state.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                                    state.self.FLastCertificateValidityReason = 0;
                                    val = TSBJAdESValidity.jasvValid;
                            }
                            if (state.self.FOwner.FOnTimestampValidationResult.method.method != null)
                                    state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, true, state.self.FLastCertificateValidity, state.self.FLastCertificateValidityReason);
                            switch (val.fpcOrdinal()) {
                                case 0:
                                    state.Reasons[0] |= errorFlag;
                                    validity[0] = TSBJAdESValidity.jasvInvalid;
                                    break;
                                case 1:
                                    state.Reasons[0] |= warningFlag;
                                    if (validity[0].fpcOrdinal() == 2)
                                        validity[0] = TSBJAdESValidity.jasvIncomplete;
                                    break;
                                default:
                                    // Valid: widens the min and max times, where empty means not
                                    // yet set. Example: valid times T2 then an earlier T1 give min
                                    // T1 and max T2.
                                    if (SBDateUtils.isEmptyDateTime(minValidationTime[0]) || SBDateUtils.dateTimeCompare(minValidationTime[0], tspInfo.getTime()) > 0)
                                        minValidationTime[0] = tspInfo.getTime();
                                    if (SBDateUtils.isEmptyDateTime(maxValidationTime[0]) || SBDateUtils.dateTimeCompare(maxValidationTime[0], tspInfo.getTime()) < 0)
                                        maxValidationTime[0] = tspInfo.getTime();
                                    if (kind == 5) {
                                        // move the validation moment back to an earlier timestamp time
                                        if (!SBDateUtils.isEmptyDateTime(tspInfo.getTime()) && SBDateUtils.dateTimeAfter(state.VM, tspInfo.getTime()))
                                            state.VM = tspInfo.getTime();
                                    }
                                    // Passes the timestamp's etsiU index, or -1 when it has none,
                                    // so updatedCertifiedRevs knows which entries it covers.
                                    updatedCertifiedRevs(state, tspInfo.getTime(), kind, (unsO != null)?(((unsO.length > i)?unsO[i]:-1)):-1);
                                    break;
                            }
                        }
                    }
                }
            }
            finally {
                // Hash functions are cleared and freed even when a handler throws.
                SBJAdES.clearHashFuncs(tspHashFuncs);
                Object[] copy_11 = new Object[] {tspHashFuncs};SBUtils.freeAndNil(copy_11);tspHashFuncs = (ArrayList)copy_11[0];
                Object[] copy_13 = new Object[] {hashFunc};SBUtils.freeAndNil(copy_13);hashFunc = (TElHashFunction)copy_13[0];
            }
        }
    }
    
    /**
     * Adds crl to the CRL group at certIdx and returns the group index for the next call. A
     * negative certIdx first creates a new group tagged with kind, the source etsiU index. Callers
     * start each source at -1, so all its items share one group. A null crl changes nothing and
     * returns certIdx unchanged, and a group of another type raises an internal error.
     */
    public static final int addCertifiedCRL(PKICacheLoadState state, TElAbstractCRL crl, int certIdx, int kind) {
		if (crl != null) {
			if (certIdx < 0)
				certIdx = addCertifiedRev(state, new TElMemoryCRLStorage(null), kind);
			DestructibleObject rev = (DestructibleObject) state.self.FCachedCertifiedRevs.getItem(certIdx);
			if (rev instanceof TElMemoryCRLStorage)
				((TElMemoryCRLStorage)rev).add(crl);
			else
				throw new EElJAdESError(738561, "Invalid object type");
		}
		return certIdx;
    }
    
    /**
     * Certificate form of addCertifiedCRL, with the same group rules.
     */
    public static final int addCertifiedCert(PKICacheLoadState state, TElX509Certificate cert, int certIdx, int kind) {
		if (cert != null) {
			if (certIdx < 0)
				certIdx = addCertifiedRev(state, new TElMemoryCertStorage(null), kind);
			DestructibleObject rev = (DestructibleObject) state.self.FCachedCertifiedRevs.getItem(certIdx);
			if (rev instanceof TElMemoryCertStorage)
				((TElMemoryCertStorage)rev).add(cert, true);
			else
				throw new EElJAdESError(738561, "Invalid object type");
		}
		return certIdx;
    }
    
    /**
     * OCSP form of addCertifiedCRL, with the same group rules.
     */
    public static final int addCertifiedOCSP(PKICacheLoadState state, TElOCSPResponse resp, int certIdx, int kind) {
		if (resp != null) {
			if (certIdx < 0)
				certIdx = addCertifiedRev(state, new TElOCSPResponseStorage(), kind);
			DestructibleObject rev = (DestructibleObject) state.self.FCachedCertifiedRevs.getItem(certIdx);
			if (rev instanceof TElOCSPResponseStorage)
				((TElOCSPResponseStorage)rev).add(resp);
			else
				throw new EElJAdESError(738561, "Invalid object type");
		}
		return certIdx;
    }
    
    /**
     * Adds to the flat CRL cache only when absent, keeping one entry per CRL.
     */
    public static final void addUniqueCRL(PKICacheLoadState state, TElAbstractCRL crl) {
		if (state.self.FCachedCRLs.indexOf(crl) < 0)
			state.self.FCachedCRLs.add(crl);
    }
    
    /**
     * Adds to the flat certificate cache only when absent.
     */
    public static final void addUniqueCert(PKICacheLoadState state, TElX509Certificate cert) {
		if (state.self.FCachedCertificates.indexOf(cert) < 0)
			state.self.FCachedCertificates.add(cert, true);
    }
    
    /**
     * Adds to the flat OCSP cache only when absent.
     */
    public static final void addUniqueOCSP(PKICacheLoadState state, TElOCSPResponse resp) {
		if (state.self.FCachedOCSPResponses.indexOf(resp) < 0)
			state.self.FCachedOCSPResponses.add(resp);
    }
    
    /**
     * Resolves a CRL reference, first against the cache, then through the retrieve-CRL event. A
     * retrieved CRL must match the reference or an error is raised, and it is cached once. crl
     * receives the cached instance, which the caller must not free. Leaves null when neither
     * source has one.
     */
    public static final void doRetrieveCRL(PKICacheLoadState state, String docId, TElJAdESCRLReference crlRef, TElAbstractCRL[] crl) {
		int i;
        TSBBoolean releaseCrl = new TSBBoolean();
		crl[0] = null;
	    // Returns at once while the cache is being loaded, since FCacheLoaded is already set by
	    // then.
	    state.self.loadPKICache();
		for (i = 0; i <= state.self.FCachedCRLs.getCount() - 1; i++)
			if (crlRef.isMatch(state.self.FCachedCRLs.getCRL(i))) {
				crl[0] = state.self.FCachedCRLs.getCRL(i);
				return;
			}

		if (state.self.FOwner.FOnRetrieveCRL.method.method != null)
		{
			TElJAdESRetrieveCRLEventParams eventParams;
			TElAbstractCRL retrievedCrl;
			eventParams = new TElJAdESRetrieveCRLEventParams();
			try
			{
                eventParams.CRL = null;
                eventParams.ReleaseObj = false;
				state.self.FOwner.FOnRetrieveCRL.invoke(state.self.FOwner, state.self, docId, crlRef, eventParams);
				retrievedCrl = eventParams.CRL;
                TSBBoolean.assign(eventParams.ReleaseObj).fpcDeepCopy(releaseCrl);
			}
			finally
			{
				Object[] copy_2 = new Object[] {eventParams};SBUtils.freeAndNil(copy_2);eventParams = (TElJAdESRetrieveCRLEventParams)copy_2[0];
			}
			if (retrievedCrl != null) {
				try {
					if (!crlRef.isMatch(retrievedCrl)) 
						throw new EElJAdESError(738574, "Retrieved CRL does not match specified CRLRef.");
					i = state.self.FCachedCRLs.indexOf(retrievedCrl);
					if (i < 0) {
						i = state.self.FCachedCRLs.getCount();
						state.self.FCachedCRLs.add(retrievedCrl);
					}
					crl[0] = state.self.FCachedCRLs.getCRL(i);
				}
				finally {
					// the handler may hand over the retrieved CRL to be freed here
					if (TSBBoolean.assign(releaseCrl)) {
						Object[] copy_3 = new Object[] {retrievedCrl};SBUtils.freeAndNil(copy_3);retrievedCrl = (TElAbstractCRL)copy_3[0];
					}
				}
			}
		}
    }
    
    /**
     * OCSP form of doRetrieveCRL, with the same order and rules.
     */
    public static final void doRetrieveOCSPResponse(PKICacheLoadState state, String docId, TElJAdESOCSPReference ocspRef, TElOCSPResponse[] resp) {
		int i;
        TSBBoolean ReleaseOCSP = new TSBBoolean();
		resp[0] = null;
		state.self.loadPKICache();
		for (i = 0; i <= state.self.FCachedOCSPResponses.getCount() - 1; i++)
           if (ocspRef.isMatch(state.self.FCachedOCSPResponses.getResponse(i))) {
                resp[0] = state.self.FCachedOCSPResponses.getResponse(i);
                return;
           }
        if (state.self.FOwner.FOnRetrieveOCSPResponse.method.method != null)
        {
              TElJAdESRetrieveOCSPResponseEventParams eventParams;
              TElOCSPResponse retrievedResponse;
              eventParams = new TElJAdESRetrieveOCSPResponseEventParams();
              try
              {
                   eventParams.OCSPResponse = null;
                   eventParams.ReleaseObj = false;
                   state.self.FOwner.FOnRetrieveOCSPResponse.invoke(state.self.FOwner, state.self, docId, ocspRef, eventParams);
                   retrievedResponse = eventParams.OCSPResponse;
                   TSBBoolean.assign(eventParams.ReleaseObj).fpcDeepCopy(ReleaseOCSP);
              }
              finally
              {
                   Object[] copy_2 = new Object[] {eventParams};SBUtils.freeAndNil(copy_2);eventParams = (TElJAdESRetrieveOCSPResponseEventParams)copy_2[0];
              }
              if (retrievedResponse != null) {
                   try {
                        if (!ocspRef.isMatch(retrievedResponse)) 
                            throw new EElJAdESError(738575, "Retrieved OCSP response does not match specified OCSPRef.");
                        i = state.self.FCachedOCSPResponses.indexOf(retrievedResponse);
                        if (i < 0) {
                            i = state.self.FCachedOCSPResponses.getCount();
                            state.self.FCachedOCSPResponses.add(retrievedResponse);
                        }
                        resp[0] = state.self.FCachedOCSPResponses.getResponse(i);
                   }
                   finally {
                        // the handler may hand over the retrieved response to be freed here
                        if (TSBBoolean.assign(ReleaseOCSP)) {
                             Object[] copy_3 = new Object[] {retrievedResponse};SBUtils.freeAndNil(copy_3);retrievedResponse = (TElOCSPResponse)copy_3[0];
                        }
                   }
              }
        }
	}
	
	
	// Caches the signer certificate and the embedded certificates of every timestamp whose
	// last validation result is 0; AIndexes gives the parameter index for each timestamp.
	public static final void extractTimestampCertificates(PKICacheLoadState state, ArrayList AInfos, int[] AIndexes)
	{
		TElClientTSPInfo Info = null;
		TElX509Certificate Cert = null;
		
		int I = 0;
		int J = 0;
		int CertParamIndex = 0;
		int SignerCertIndex = 0;
		
		for (I = 0; I <= AInfos.getCount() - 1; I++)
		{
			Info = (TElClientTSPInfo) ((DestructibleObject) AInfos.getItem(I));
			if (Info == null || Info.getLastValidationResult() != 0)
			{
				continue;
			}
			
			// Infos past the end of AIndexes, or all of them when it is null, are tagged -1 as
			// header-sourced.
			if ((AIndexes == null ? 0 : AIndexes.length) <= I)
			{
				CertParamIndex = -1;
			}
			else
			{
				CertParamIndex = AIndexes[I];
			}
			
			Cert = Info.getSignerCertificate();
			// The signer certificate opens a new group per timestamp, and when it is present the
			// token's embedded certificates join that group.
			SignerCertIndex = addCertifiedCert(state, Cert, -1, CertParamIndex);
			addUniqueCert(state, Cert);
			
			for (J = 0; J <= Info.getCertificates().getCount() - 1; J++)
			{
				Cert = Info.getCertificates().getCertificate(J);
				addCertifiedCert(state, Cert, SignerCertIndex, CertParamIndex);
				addUniqueCert(state, Cert);
			}
		}
	}
	
	/**
	 * Loads CRLs into the cache and the certified groups from three etsiU sources: revocation
	 * values, tstVD entries and revocation references fetched through doRetrieveCRL. Each entry
	 * gets its own group tagged with its index. Afterwards FExtractedCRLCount marks how many cache
	 * entries came from the signature.
	 */
	public static final void internalExtractAllCRLs(PKICacheLoadState state)
	{
		TElJAdESCustomRevocationValues CRLs = null;
		TElJAdESTimestampValidationData TSValData = null;
		TElJAdESCustomRevocationReferences Refs = null;
		
		String URL = "";
		TElAbstractCRL CRL = null;
		int I = 0;
		int J = 0;
		int CertParamIndex = 0;
		
		for (I = 0; I <= state.self.FUnprotectedEtsiParams.getCount() - 1; I++)
		{
			if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationValues)
			{
				CRLs = (TElJAdESCustomRevocationValues) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
				CertParamIndex = -1;
				for (J = 0; J <= CRLs.getCRLValues().getCount() - 1; J++)
				{
					// Empty value slots are skipped.
					if (CRLs.getCRLValues().getObject(J).isEmpty())
					{
						continue;
					}
					
					CRL = CRLs.getCRLValues().getObject(J).getCRL();
					try
					{
						CertParamIndex = addCertifiedCRL(state, CRL, CertParamIndex, I);
						
						addUniqueCRL(state, CRL);
					}
					finally
					{
						Object[] os = {CRL};
						SBUtils.freeAndNil(os);
						CRL = (TElAbstractCRL) os[0];
					}
				}
			}
			else
			{
				if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESTimestampValidationData)
				{
					TSValData = (TElJAdESTimestampValidationData) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
					CRLs = TSValData.getRevocationValues();
					CertParamIndex = -1;
					for (J = 0; J <= CRLs.getCRLValues().getCount() - 1; J++)
					{
						if (CRLs.getCRLValues().getObject(J).isEmpty())
						{
							continue;
						}
						
						CRL = CRLs.getCRLValues().getObject(J).getCRL();
						try
						{
							CertParamIndex = addCertifiedCRL(state, CRL, CertParamIndex, I);
							
							addUniqueCRL(state, CRL);
						}
						finally
						{
							Object[] os = {CRL};
							SBUtils.freeAndNil(os);
							CRL = (TElAbstractCRL) os[0];
						}
					}
				}
				else
				{
					if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationReferences)
					{
						Refs = (TElJAdESCustomRevocationReferences) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
						CertParamIndex = -1;
						for (J = 0; J <= Refs.getCRLReferences().getCount() - 1; J++)
						{
							URL = Refs.getCRLReferences().getItem(J).getCRLId().getURI();
							TElAbstractCRL[] CRLRef = {CRL};
							// Retrieved CRLs are the cache's own instances, so they are not freed
							// here; a reference that resolves to nothing adds nothing.
							doRetrieveCRL(state, URL, Refs.getCRLReferences().getItem(J), CRLRef);
							CRL = CRLRef[0];
							CertParamIndex = addCertifiedCRL(state, CRL, CertParamIndex, I);
						}
					}
				}
			}
		}
		
		state.self.FExtractedCRLCount = state.self.FCachedCRLs.getCount();
	}
	
	/**
	 * Loads certificates from the signing-certificate info and the certified signer attributes.
	 * Then come the etsiU certificate values, tstVD entries and certificate ids, and last the
	 * timestamp tokens. FExtractedCertificateCount is fixed before the timestamp pass and
	 * FExtractedCertificateTSPCount after it, which splits the cache into ranges.
	 */
	public static final void internalExtractAllCertificates(PKICacheLoadState state)
	{
		TElJAdESCustomCertificateValues Certs = null;
		TElJAdESTimestampValidationData TSValData = null;
		TElJAdESCustomCertificateIds Ids = null;
		
		TElX509Certificate Cert = null;
		TElCertificateLookup Lookup = null;
		int I = 0;
		int J = 0;
		int CertParamIndex = 0;
		String s = "";
		
		if (state.self.FSigningCertificateInfo != null)
		{
			if ((state.self.FSigningCertificateInfo.getCertificates() != null) && (state.self.FSigningCertificateInfo.getCertificates().getCount() > 0))
			{
				CertParamIndex = -1;
				for (I = 0; I <= state.self.FSigningCertificateInfo.getCertificates().getCount() - 1; I++)
				{
					Cert = state.self.FSigningCertificateInfo.getCertificates().getCertificate(I);
					// Embedded header certificates form one group tagged -1.
					CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, -1);
					addUniqueCert(state, Cert);
				}
			}
			
			if (state.self.FSigningCertificateInfo.getDigestCount() > 0)
			{
				// Digest and issuer-serial lookups only pull certificates into the cache through
				// doCertificateNeeded; no certified group receives them.
				for (I = 0; I <= state.self.FSigningCertificateInfo.getDigestCount() - 1; I++)
				{
					Lookup = new TElCertificateLookup(null);
					try
					{
						Lookup.setCriteria(4096);
						Lookup.setOptions((short) 7);
						Lookup.setCertificateHash(state.self.FSigningCertificateInfo.getDigestValues(I));
						Lookup.setCertificateHashAlgorithm(state.self.FSigningCertificateInfo.getDigestAlgorithms(I));
						TElX509Certificate[] CertRef = {Cert};
						state.self.doCertificateNeeded(Lookup, CertRef);
						Cert = CertRef[0];
					}
					finally
					{
						Object[] os = {Lookup};
						SBUtils.freeAndNil(os);
						Lookup = (TElCertificateLookup) os[0];
					}
				}
			}
			
			// When bit 4 of the included mask is set, the issuer and serial drive a second lookup.
			if ((short)(state.self.FSigningCertificateInfo.getIncluded() & 4) > 0)
			{
				Lookup = new TElCertificateLookup(null);
				try
				{
					Lookup.setCriteria(1025);
					Lookup.setOptions((short) 7);
					Lookup.getIssuerRDN().assign(state.self.FSigningCertificateInfo.getIssuerRDN());
					Lookup.setSerialNumber(SBBufferUtils.cloneArray(state.self.FSigningCertificateInfo.getSerialNumber()));
					TElX509Certificate[] CertRef = {Cert};
					state.self.doCertificateNeeded(Lookup, CertRef);
					Cert = CertRef[0];
				}
				finally
				{
					Object[] os = {Lookup};
					SBUtils.freeAndNil(os);
					Lookup = (TElCertificateLookup) os[0];
				}
			}
			
			s = state.self.FSigningCertificateInfo.getURL();
			if (!SBStrUtils.stringIsEmpty(s))
			{
				TElX509Certificate[] CertRef = {Cert};
				// URL retrieval also only caches the certificate.
				state.self.doRetrieveCertificate(s, null, CertRef);
				Cert = CertRef[0];
			}
		}
		if (state.self.FSignerAttrs != null && !state.self.FSignerAttrs.getCertified().isEmpty())
		{
			CertParamIndex = -1;
			
			for (I = 0; I <= state.self.FSignerAttrs.getCertified().getCount() - 1; I++)
			{
				// Empty attribute-certificate slots are skipped, and each non-empty one joins a
				// single group tagged -1.
				if (state.self.FSignerAttrs.getCertified().getItem(I).getX509AttrCert().isEmpty())
				{
					continue;
				}
				
				Cert = state.self.FSignerAttrs.getCertified().getItem(I).getX509AttrCert().getX509Certificate();
				try
				{
					CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, -1);
					
					addUniqueCert(state, Cert);
				}
				finally
				{
					Object[] os = {Cert};
					SBUtils.freeAndNil(os);
					Cert = (TElX509Certificate) os[0];
				}
			}
		}
		
		for (I = 0; I <= state.self.FUnprotectedEtsiParams.getCount() - 1; I++)
		{
			if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomCertificateValues)
			{
				Certs = (TElJAdESCustomCertificateValues) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
				CertParamIndex = -1;
				for (J = 0; J <= Certs.getCount() - 1; J++)
				{
					if (Certs.getItem(J).getX509Cert().isEmpty())
					{
						continue;
					}
					
					Cert = Certs.getItem(J).getX509Cert().getX509Certificate();
					try
					{
						CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
						
						addUniqueCert(state, Cert);
					}
					finally
					{
						Object[] os = {Cert};
						SBUtils.freeAndNil(os);
						Cert = (TElX509Certificate) os[0];
					}
				}
			}
			else
			{
				if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESTimestampValidationData)
				{
					TSValData = (TElJAdESTimestampValidationData) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
					Certs = TSValData.getCertificateValues();
					CertParamIndex = -1;
					for (J = 0; J <= Certs.getCount() - 1; J++)
					{
						if (Certs.getItem(J).getX509Cert().isEmpty())
						{
							continue;
						}
						
						Cert = Certs.getItem(J).getX509Cert().getX509Certificate();
						try
						{
							CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
							
							addUniqueCert(state, Cert);
						}
						finally
						{
							Object[] os = {Cert};
							SBUtils.freeAndNil(os);
							Cert = (TElX509Certificate) os[0];
						}
					}
				}
				else
				{
					if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomCertificateIds)
					{
						Ids = (TElJAdESCustomCertificateIds) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
						CertParamIndex = -1;
						for (J = 0; J <= Ids.getCount() - 1; J++)
						{
							TElX509Certificate[] CertRef = {Cert};
							// Retrieved by URI and certificate id. The cache already holds the
							// result, so only the group gets it here.
							state.self.doRetrieveCertificate(Ids.getItem(J).getURI(), Ids.getItem(J), CertRef);
							Cert = CertRef[0];
							CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
						}
					}
				}
			}
		}
		
		state.self.FExtractedCertificateCount = state.self.FCachedCertificates.getCount();
		
		// Signed-data timestamps have no etsiU index, so their groups are tagged -1.
		extractTimestampCertificates(state, state.self.FSignedDataTSPInfos, null);
		extractTimestampCertificates(state, state.self.FSignatureTSPInfos, state.self.FSignatureTSPParamIndexes);
		extractTimestampCertificates(state, state.self.FRefsOnlyTSPInfos, state.self.FRefsOnlyTSPParamIndexes);
		extractTimestampCertificates(state, state.self.FSigAndRefsTSPInfos, state.self.FSigAndRefsTSPParamIndexes);
		extractTimestampCertificates(state, state.self.FArchiveTSPInfos, state.self.FArchiveTSPParamIndexes);
		state.self.FExtractedCertificateTSPCount = state.self.FCachedCertificates.getCount() - state.self.FExtractedCertificateCount;
	}
	
	/**
	 * Loads OCSP responses from revocation values, tstVD entries and revocation references, plus
	 * the certificates each response embeds. Responses of one entry share a group, and their
	 * certificates share a separate certificate group, because a group holds one object type.
	 */
	public static final void internalExtractAllOCSPResponses(PKICacheLoadState state)
	{
		TElJAdESCustomRevocationValues OCSPs = null;
		TElJAdESTimestampValidationData TSValData = null;
		TElJAdESCustomRevocationReferences Refs = null;
		String URL = "";
		TElOCSPResponse Resp = null;
		TElX509Certificate Cert = null;
		int I = 0;
		int J = 0;
		int K = 0;
		int ParamIndex = 0;
		int CertParamIndex = 0;
		
		for (I = 0; I <= state.self.FUnprotectedEtsiParams.getCount() - 1; I++)
		{
			if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationValues)
			{
				OCSPs = (TElJAdESCustomRevocationValues) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
				ParamIndex = -1;
				CertParamIndex = -1;
				for (J = 0; J <= OCSPs.getOCSPValues().getCount() - 1; J++)
				{
					if (OCSPs.getOCSPValues().getObject(J).isEmpty())
					{
						continue;
					}
					
					Resp = OCSPs.getOCSPValues().getObject(J).getOCSPResponse();
					try
					{
						ParamIndex = addCertifiedOCSP(state, Resp, ParamIndex, I);
						
						addUniqueOCSP(state, Resp);
						
						// These certificates fall into the OCSP range of the certificate cache,
						// after the timestamp range.
						for (K = 0; K <= Resp.getCertificates().getCount() - 1; K++)
						{
							Cert = Resp.getCertificates().getCertificate(K);
							CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
							addUniqueCert(state, Cert);
						}
					}
					finally
					{
						Object[] os = {Resp};
						SBUtils.freeAndNil(os);
						Resp = (TElOCSPResponse) os[0];
					}
				}
			}
			else
			{
				if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESTimestampValidationData)
				{
					TSValData = (TElJAdESTimestampValidationData) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
					OCSPs = TSValData.getRevocationValues();
					ParamIndex = -1;
					CertParamIndex = -1;
					for (J = 0; J <= OCSPs.getOCSPValues().getCount() - 1; J++)
					{
						if (OCSPs.getOCSPValues().getObject(J).isEmpty())
						{
							continue;
						}
						
						Resp = OCSPs.getOCSPValues().getObject(J).getOCSPResponse();
						try
						{
							ParamIndex = addCertifiedOCSP(state, Resp, ParamIndex, I);
							
							addUniqueOCSP(state, Resp);
							
							for (K = 0; K <= Resp.getCertificates().getCount() - 1; K++)
							{
								Cert = Resp.getCertificates().getCertificate(K);
								CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
								addUniqueCert(state, Cert);
							}
						}
						finally
						{
							Object[] os = {Resp};
							SBUtils.freeAndNil(os);
							Resp = (TElOCSPResponse) os[0];
						}
					}
				}
				else
				{
					if ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I) instanceof TElJAdESCustomRevocationReferences)
					{
						Refs = (TElJAdESCustomRevocationReferences) ((DestructibleObject) state.self.FUnprotectedEtsiParams.getItem(I));
						ParamIndex = -1;
						CertParamIndex = -1;
						for (J = 0; J <= Refs.getOCSPReferences().getCount() - 1; J++)
						{
							URL = Refs.getOCSPReferences().getItem(J).getOCSPId().getURI();
							TElOCSPResponse[] RespRef = {Resp};
							doRetrieveOCSPResponse(state, URL, Refs.getOCSPReferences().getItem(J), RespRef);
							Resp = RespRef[0];
							// Unresolved references are skipped; a retrieved response is already
							// cached and stays owned by the cache.
							if (Resp != null)
							{
								ParamIndex = addCertifiedOCSP(state, Resp, ParamIndex, I);
								for (K = 0; K <= Resp.getCertificates().getCount() - 1; K++)
								{
									Cert = Resp.getCertificates().getCertificate(K);
									CertParamIndex = addCertifiedCert(state, Cert, CertParamIndex, I);
									addUniqueCert(state, Cert);
								}
							}
						}
					}
				}
			}
		}
		
		state.self.FExtractedOCSPResponseCount = state.self.FCachedOCSPResponses.getCount();
	}

    /**
     * Creates a countersignature from a cSig value, which may be a JSON string (compact or
     * serialized JSON) or an object. It is linked to this signature before loading, so the payload
     * check and later hashing use this signature. It is then added both to FUnprotectedEtsiParams,
     * keeping one item per etsiU entry, and to FCountersignatures. On failure it is freed and the
     * error propagates.
     */
    public static final void loadCountersignature(JAdESSignatureInfoScopeH o, TElJsonEntity AJSON) {
        if (!(AJSON instanceof TElJsonObject) && !(AJSON instanceof TElJsonValue))
            throw new EElJAdESError(738583, "Invalid type of the JSON value");

        TElJAdESSignatureInfo Countersignature = new TElJAdESSignatureInfo(o.owner.FOwner);
        try {
            Countersignature.FOwnerSignature = o.owner;

            // Loading countersignature from either string or JSON object
            if (AJSON instanceof TElJsonValue)
                loadCountersignatureFromString(o, Countersignature, ((TElJsonValue) AJSON).getAsString());
            else
                loadCountersignatureFromJSON(o, Countersignature, (TElJsonObject) AJSON);

            o.owner.FUnprotectedEtsiParams.add(Countersignature);
            o.owner.FCountersignatures.add(Countersignature);
        } catch (Throwable e) {
            Object[] os = {Countersignature};
            SBUtils.freeAndNil(os);
            throw e;
        }
    }

    /**
     * Otherwise the string is parsed as JSON, and the parsed object is freed after loading.
     */
    public static final void loadCountersignatureFromString(JAdESSignatureInfoScopeH o,
            TElJAdESSignatureInfo Countersignature, String AEncodedCounterSig) {
        // without a '{' after the first character the countersignature is in compact form
        if (SBStrUtils.stringIndexOf(AEncodedCounterSig, (char)123) < 1)
            loadCountersignatureFromCompact(o, Countersignature, AEncodedCounterSig);
        else {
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
     * Loads an array-valued etsiU entry into AArray and appends it. The value must be a JSON
     * array, and AArray is freed if loading fails.
     */
    public static final void loadEtsiUArray(JAdESSignatureInfoScopeH o, TElJsonEntity AJSON, TElJAdESBaseArray AArray) {
        if (!(AJSON instanceof TElJsonArray))
            throw new EElJAdESError(738583, "Invalid type of the JSON value");

        try {
            AArray.loadFromJSON((TElJsonArray) AJSON, o.owner.FJAdESVersion);
            o.owner.FUnprotectedEtsiParams.add(AArray);
        } catch (Throwable e) {
            Object[] os = {AArray};
            SBUtils.freeAndNil(os);
            throw e;
        }
    }

    /**
     * Same for an object-valued entry, which must be a JSON object.
     */
    public static final void loadEtsiUObject(JAdESSignatureInfoScopeH o, TElJsonEntity AJSON, TElJAdESBaseObject AObject) {
        if (!(AJSON instanceof TElJsonObject))
            throw new EElJAdESError(738583, "Invalid type of the JSON value");

        try {
            AObject.loadFromJSON((TElJsonObject) AJSON, o.owner.FJAdESVersion);
            o.owner.FUnprotectedEtsiParams.add(AObject);
        } catch (Throwable e) {
            Object[] os = {AObject};
            SBUtils.freeAndNil(os);
            throw e;
        }
    }

    /**
     * Loads one flattened countersignature from its "protected", "signature" and optional "header"
     * members; absent strings become empty.
     */
    public static final void loadSingleCountersignatureFromJSON(JAdESSignatureInfoScopeH o,
            TElJAdESSignatureInfo Countersignature, TElJsonObject AJSONCountersignature) {
        String jProt;
        String jSig;

        jProt = SBJWCrypto.getJSONValueIfExists(AJSONCountersignature, "protected", SBStrUtils.EmptyString);
        jSig = SBJWCrypto.getJSONValueIfExists(AJSONCountersignature, "signature", SBStrUtils.EmptyString);
        Countersignature.load(jProt, jSig, AJSONCountersignature.getObjectIfExists("header"));

        String[] ss = new String[1];
        ArrayHelper.initStrings(ss, 0);
        ss[0] = jProt;
        SBUtils.releaseString(ss);
        String[] ss1 = new String[1];
        ArrayHelper.initStrings(ss1, 0);
        ss1[0] = jSig;
        SBUtils.releaseString(ss1);
    }

    /**
     * Asks the object-validate event whether a signed object matches its listed digest; with no
     * handler every object is accepted.
     */
    public static final void doObjectValidate(JAdESValidationOptionsState o, String AObjectType, String AContentType,
            int ADigestAlg, byte[] ADigestValue, boolean ADigest, TSBBoolean Result) {
        TSBBoolean.assign(true).fpcDeepCopy(Result);

        TElJAdESSignatureInfo info = o.owner;
        TElJAdESSignatureProcessor processor = info.FOwner;
        TSBJAdESObjectValidateEvent handler = processor.FOnObjectValidate;
        if (handler.method.method != null) {
            TSBBoolean.assign(handler.invoke(processor, info, AObjectType, AContentType, ADigestAlg, ADigestValue, ADigest))
                    .fpcDeepCopy(Result);
        }
    }

    /**
     * Validates each countersignature with the same options and merges the results. Any invalid
     * one makes the total invalid, an incomplete one downgrades valid to incomplete, and all
     * reason bits are ORed into AReasons. A payload that did not match the parent forces invalid
     * with reason 8, even when the countersignature itself verifies.
     */
    public static final TSBJAdESValidity internalValidateCountersignatures(JAdESValidationOptionsState o, int[] AReasons) {
        TSBJAdESValidity result;
        TElJAdESVerifierResult csResult;

        result = TSBJAdESValidity.jasvValid;
        AReasons[0] = 0;

        for (int i = 0; i <= o.owner.FCountersignatures.getCount() - 1; i++) {
            TElJAdESSignatureInfo SubSig = (TElJAdESSignatureInfo) o.owner.FCountersignatures.getItem(i);
            csResult = SubSig.validate(null, o.ValidateChain, o.ValidateCountersignatures, o.ValidateTimestamps,
                    o.IncludeTimestampsValidity);

            if (SubSig.FInvalidPayload) {
                csResult.Validity = TSBJAdESValidity.jasvInvalid;
                csResult.Reasons |= 8;
            }

            AReasons[0] |= csResult.Reasons;

            if (csResult.Validity.fpcOrdinal() != 1) {
                if (csResult.Validity.fpcOrdinal() == 0)
                    result = TSBJAdESValidity.jasvInvalid;
            } else if (result.fpcOrdinal() == 2) {
                result = TSBJAdESValidity.jasvIncomplete;
            }
        }

        return result;
    }

    /**
     * Verifies the signature value with ACert's public key over the hash of header, a dot and the
     * signed data. For signed-data ordinal 3 the hashed input ends at the dot, and each sigD
     * object is instead checked against its listed hash value through doObjectValidate. The result
     * is stored in FLastSignatureValidationResult.
     */
    public static final TSBJWValidationResult internalValidateSignature(JAdESValidationOptionsState o, TElX509Certificate ACert) {
        TSBBoolean valid = new TSBBoolean();
        TSBJWValidationResult result = TSBJWValidationResult.jwvrFailure;
        o.owner.FLastSignatureValidationResult = result;

        if (o.owner.FAlgorithm.fpcOrdinal() == 0)
            throw new EElJAdESError(738568, "Unknown signing algorithm");

        TElHashFunction h = new TElHashFunction(SBJAdES.SignAlgHashAlg[o.owner.FAlgorithm.fpcOrdinal()],
                (TElCPParameters) null, o.owner.FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);

        try {
            byte[] buf = SBUtils.bytesOfString(o.owner.FEncodedHeader);
            h.update(buf, 0, (buf != null) ? buf.length : 0);
            byte[][] bufs = new byte[1][];
            ArrayHelper.initByteArrays(bufs, 0);
            bufs[0] = buf;
            SBUtils.releaseArray(bufs);
            h.update(SBUtils.bytesOfString("."), 0, 1);

            if (o.owner.FSignedDataType.fpcOrdinal() != 3) {
                TElJAdESSignatureInfo info = o.owner;
                info.feedSignedData(h, info.FSignedDataType, info.FSignedData, info.FDataBase64);
            }

            TElJWSignatureEx sigEx = (TElJWSignatureEx) o.owner.FOwner.FJWS;
            TSBJWValidationResult sigResult = sigEx.validateCalcPub(h.finish(),
                    true, SBJWCrypto.base64UrlDecodeBytes(o.owner.FEncodedSignature), o.owner.FAlgorithm, ACert);

            if ((sigResult.fpcOrdinal() == 0) && (o.owner.FSignedDataType.fpcOrdinal() == 3)) {
                // the signed objects must also be checked one by one
                TElJAdESSigData signedData = o.owner.FSignedData;
                // With ordinal 3 and a digest count unequal to the parameter count, the result
                // stays failure. Example: two parameters with two values are each checked; two
                // parameters with one value fail at once.
                if (signedData.getHashValues().getCount() == signedData.getParams().getCount()) {
                    result = sigResult;
                    for (int i = 0; i <= signedData.getParams().getCount() - 1; i++) {
                        String objType = (signedData.getContentTypes().getCount() > i)
                                ? signedData.getContentTypes().getString(i) : SBStrUtils.EmptyString;
                        TSBBoolean.assign(false).fpcDeepCopy(valid);
                        doObjectValidate(o, signedData.getParams().getString(i), objType,
                                signedData.getHashAlgorithm(),
                                signedData.getHashValues().getItem(i),
                                o.owner.FDataBase64, valid);
                        // The first rejected object ends the loop with failure.
                        if (TSBBoolean.not(valid)) {
                            result = TSBJWValidationResult.jwvrFailure;
                            break;
                        }
                    }
                }
            } else {
                result = sigResult;
            }

            o.owner.FLastSignatureValidationResult = result;
        } finally {
            Object[] os = {h};
            SBUtils.freeAndNil(os);
        }
        return result;
    }

    /**
     * Reports a chain verdict to the after-certificate-validate event.
     */
    public static final void doAfterCertificateValidate(JAdESSignatureInfoScopeH o, TElX509Certificate ACert,
            TElX509CertificateValidator AValidator, TSBCertificateValidity AValidity, int AReason) {
        TElJAdESSignatureInfo info = o.owner;
        TElJAdESSignatureProcessor processor = info.FOwner;
        TSBJAdESAfterCertificateValidateEvent handler = processor.FOnAfterCertificateValidate;
        if (handler.method.method != null) {
            handler.invoke(processor, info, ACert, AValidator, AValidity, AReason);
        }
    }

    /**
     * Lets the before-certificate-validate event adjust the validator before it runs.
     */
    public static final void doBeforeCertificateValidate(JAdESSignatureInfoScopeH o, TElX509Certificate ACert,
            TElX509CertificateValidator AValidator) {
        TElJAdESSignatureInfo info = o.owner;
        TElJAdESSignatureProcessor processor = info.FOwner;
        TSBJAdESBeforeCertificateValidateEvent handler = processor.FOnBeforeCertificateValidate;
        if (handler.method.method != null) {
            handler.invoke(processor, info, ACert, AValidator);
        }
    }

    /**
     * Releases owned state. The etsiU parameters are cleared before their list is freed, and the
     * PKI cache and certified groups before their storages, because those clears free the items.
     * Countersignatures are freed along with the etsiU parameters, so freeing FCountersignatures
     * only releases the list.
     */
    @Override
    public void Destroy() {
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
     * Wraps the client in a one-item list for addArchiveTimestamps and returns its result.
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

    /**
     * Adds an archive timestamp over the signed data, protected header and signature, each
     * followed by a dot, and then every current etsiU entry; kind 5 of validateTimestamps hashes
     * the same input. The tokens are stored as an arcTst entry, which reloads etsiU. Refused when
     * etsiU is in plain form. Returns 0, or the first client error when timestamp failures are
     * ignored.
     */
    public final int addArchiveTimestamps(ArrayList AClients) {
        int result;
        TElJAdESTimestampContainer tstCont;

        if (FEtsiUClearInstance) {
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");
        } else {
            tstCont = new TElJAdESArchiveTimestamps();
        }

        ArrayList hashFuncs = new ArrayList();

        try {

            addUniqueHashFuncs(AClients, hashFuncs);

            feedSignedData(hashFuncs, FSignedDataType, FSignedData, FDataBase64);
            feedDot(hashFuncs);

            feedProtectedHeader(hashFuncs);
            feedDot(hashFuncs);

            feedSignature(hashFuncs);
            feedDot(hashFuncs);

            feedUnsignedData(hashFuncs, true, -1);

            result = performTimestamping(AClients, hashFuncs, tstCont);

            if (!tstCont.isEmpty())
                appendUnprotectedEtsiParam("arcTst", tstCont.saveToJSON(FJAdESVersion));

        } finally {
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
     * Writes an axVals entry holding the certificates.
     */
    public final void addAttributeCertificateValues(TElCustomCertStorage AStorage) {
        addCustomCertificateValues("axVals", AStorage);
    }

    /**
     * Writes an arVals entry holding the CRLs and OCSP responses.
     */
    public final void addAttributeRevocationValues(TElCustomCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage) {
        addCustomRevocationValues("arVals", ACRLStorage, AOCSPStorage);
    }

    /**
     * Writes an xVals entry holding the certificates.
     */
    public final void addCertificateValues(TElCustomCertStorage AStorage) {
        addCustomCertificateValues("xVals", AStorage);
    }

    /**
     * Writes one certificate-id entry named etsiUParamName for the certificates in storage. Each
     * id carries a digest made with hashAlgorithm, an issuer-serial key id when includeKeyId is
     * set, and the URI from the store-certificate event. Nothing is written for a null or empty
     * storage.
     */
    public final void addCustomCertificateIds(String etsiUParamName, TElCustomCertStorage storage, int hashAlgorithm, boolean includeKeyId) {
        JAdESSignatureInfoScopeH frame = new JAdESSignatureInfoScopeH();
        frame.owner = this;
        if (storage != null && storage.getCount() != 0) {
            TElJAdESCustomCertificateIds crefs = new TElJAdESCustomCertificateIds();
            try {
                {
                    int stop = storage.getCount() - 1;
                    int i = 0;
                    if (i <= stop)
                    do {
                        {
                            TElX509Certificate cert = storage.getCertificate(i);
                            // single-element holder receives the URI under which the certificate was stored
                            String[] certUriHolder = new String[1];
                            ArrayHelper.initialize(certUriHolder, 0);
                            certUriHolder[0] = "";
                            doStoreCertificate(frame, cert, certUriHolder);
                            String certUri = certUriHolder[0];
                            TElJAdESCertificateId crefId = new TElJAdESCertificateId();
                            try {
                                crefId.setDigestAlgorithm(hashAlgorithm);
                                crefId.setDigestValue(cert.getCertificateHash(hashAlgorithm));
                                if (includeKeyId)
                                    crefId.setKeyId(SBJAdES.saveIssuerSerialToBuffer(cert.getIssuerRDN(), cert.getSerialNumber()));
                                crefId.setURI(certUri);
                                // Once added, the id is freed with crefs; before that it is freed
                                // here if setting it up fails.
                                crefs.add(crefId);
                            } catch (Throwable e) {
                                SBUtils.freeAndNil(new Object[]{crefId});
                                throw e;
                            }
                        }
                    } while (i++ != stop);
                }
                if (!crefs.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, crefs.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{crefs});
            }
        }
    }

    /**
     * Writes the certificates in storage as a values entry named etsiUParamName; nothing for a
     * null or empty storage.
     */
    public final void addCustomCertificateValues(String etsiUParamName, TElCustomCertStorage storage) {
        if (storage != null && storage.getCount() != 0) {
            TElJAdESCustomCertificateValues cvals = new TElJAdESCustomCertificateValues();
            try {
                {
                    int stop = storage.getCount() - 1;
                    int i = 0;
                    if (i <= stop)
                    do {
                        {
                            TElJAdESCertificateValue cval = new TElJAdESCertificateValue();
                            cvals.add(cval);
                            cval.getX509Cert().setX509Certificate( storage.getCertificate(i));
                        }
                    } while (i++ != stop);
                }
                if (!cvals.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, cvals.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{cvals});
            }
        }
    }

    /**
     * Writes CRL and OCSP references named etsiUParamName, all digested with one shared hash
     * function of hashAlgorithm. includeIssuer adds the issuer to OCSP references, and each URI
     * comes from the store events.
     */
    public final void addCustomRevocationRefs(String etsiUParamName, TElCustomCRLStorage crlStore, TElOCSPResponseStorage ocspStore, int hashAlgorithm, boolean includeIssuer) {
        JAdESSignatureInfoScopeH frame = new JAdESSignatureInfoScopeH();
        frame.owner = this;
        if ((crlStore != null && crlStore.getCount() != 0) || (ocspStore != null && ocspStore.getCount() != 0)) {
            TElJAdESCustomRevocationReferences refs = new TElJAdESCustomRevocationReferences();
            TElHashFunction hf = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
            try {
                if (crlStore != null) {
                    {
                        int stop = crlStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElAbstractCRL crl = crlStore.getCRL(i);
                                String[] refUriHolder = new String[1];
                                ArrayHelper.initialize(refUriHolder, 0);
                                refUriHolder[0] = "";
                                doStoreCRL(frame, crl, refUriHolder);
                                String refUri = refUriHolder[0];
                                TElJAdESCRLReference crlRef = new TElJAdESCRLReference();
                                try {
                                    crlRef.setCRL(crlStore.getCRL(i), hashAlgorithm, hf);
                                    crlRef.getCRLId().setURI(refUri);
                                    refs.getCRLReferences().add(crlRef);
                                } catch (Throwable e) {
                                    SBUtils.freeAndNil(new Object[]{crlRef});
                                    throw e;
                                }
                            }
                        } while (i++ != stop);
                    }
                }
                if (ocspStore != null) {
                    {
                        int stop = ocspStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElOCSPResponse ocsp = ocspStore.getResponse(i);
                                String[] refUriHolder = new String[1];
                                ArrayHelper.initialize(refUriHolder, 0);
                                refUriHolder[0] = "";
                                doStoreOCSPResponse(frame, ocsp, refUriHolder);
                                String refUri = refUriHolder[0];
                                TElJAdESOCSPReference ocspRef = new TElJAdESOCSPReference();
                                try {
                                    ocspRef.setOCSPResponse(ocspStore.getResponse(i), includeIssuer, hashAlgorithm, hf);
                                    ocspRef.getOCSPId().setURI(refUri);
                                    refs.getOCSPReferences().add(ocspRef);
                                } catch (Throwable e) {
                                    SBUtils.freeAndNil(new Object[]{ocspRef});
                                    throw e;
                                }
                            }
                        } while (i++ != stop);
                    }
                }
                if (!refs.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, refs.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{hf});
                SBUtils.freeAndNil(new Object[]{refs});
            }
        }
    }

    /**
     * Writes the CRLs and OCSP responses themselves as a revocation-values entry named
     * etsiUParamName.
     */
    public final void addCustomRevocationValues(String etsiUParamName, TElCustomCRLStorage crlStore, TElOCSPResponseStorage ocspStore) {
        if ((crlStore != null && crlStore.getCount() != 0) || (ocspStore != null && ocspStore.getCount() != 0)) {
            TElJAdESCustomRevocationValues revvals = new TElJAdESRevocationValues();
            try {
                if (crlStore != null) {
                    {
                        int stop = crlStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElJAdESPKIObject obj = new TElJAdESPKIObject();
                                revvals.getCRLValues().add(obj);
                                obj.setCRL(crlStore.getCRL(i));
                            }
                        } while (i++ != stop);
                    }
                }
                if (ocspStore != null) {
                    {
                        int stop = ocspStore.getCount() - 1;
                        int i = 0;
                        if (i <= stop)
                        do {
                            {
                                TElJAdESPKIObject obj = new TElJAdESPKIObject();
                                revvals.getOCSPValues().add(obj);
                                obj.setOCSPResponse(ocspStore.getResponse(i));
                            }
                        } while (i++ != stop);
                    }
                }
                if (!revvals.isEmpty())
                    appendUnprotectedEtsiParam(etsiUParamName, revvals.saveToJSON(FJAdESVersion));
            } finally {
                SBUtils.freeAndNil(new Object[]{revvals});
            }
        }
    }

    /**
     * Wraps the client in a one-item list for addRefsOnlyTimestamps.
     */
    public final int addRefsOnlyTimestamp(TElCustomTSPClient timestampClient) {
        ArrayList timestampClients = new ArrayList();
        try {
            timestampClients.add(timestampClient);
            return addRefsOnlyTimestamps(timestampClients);
        } finally {
            SBUtils.freeAndNil(new Object[]{timestampClients});
        }
    }

    /**
     * Adds timestamps over the certificate-id and revocation-reference entries only, concatenated
     * in etsiU order; kind 3 validation hashes the same. Refused when etsiU is in plain form.
     */
    public final int addRefsOnlyTimestamps(ArrayList timestampClients) {
        if (FEtsiUClearInstance)
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");
        TElJAdESTimestampContainer tstContainer = new TElJAdESRefsOnlyTimestamps();
        ArrayList hashFuncs = new ArrayList();
        int result;
        try {
            addUniqueHashFuncs(timestampClients, hashFuncs);
            feedUnsignedData(hashFuncs, false, -1);
            result = performTimestamping(timestampClients, hashFuncs, tstContainer);
            if (!tstContainer.isEmpty())
                appendUnprotectedEtsiParam("rfsTst", tstContainer.saveToJSON(FJAdESVersion));
        } finally {
            {
                SBJAdES.clearHashFuncs(hashFuncs);
                SBUtils.freeAndNil(new Object[]{hashFuncs});
                SBUtils.freeAndNil(new Object[]{tstContainer});
            }
        }
        return result;
    }

    public final void addRevocationValues(TElCustomCRLStorage crlStore, TElOCSPResponseStorage ocspStore) {
        addCustomRevocationValues("rVals", crlStore, ocspStore);
    }

    /**
     * Wraps the client in a one-item list for addSigAndRefsTimestamps.
     */
    public final int addSigAndRefsTimestamp(TElCustomTSPClient timestampClient) {
        ArrayList timestampClients = new ArrayList();
        try {
            timestampClients.add(timestampClient);
            return addSigAndRefsTimestamps(timestampClients);
        } finally {
            SBUtils.freeAndNil(new Object[]{timestampClients});
        }
    }

    /**
     * Adds timestamps over the signature, a dot, and the certificate-id and revocation-reference
     * entries; kind 4 validation hashes the same.
     */
    public final int addSigAndRefsTimestamps(ArrayList timestampClients) {
        if (FEtsiUClearInstance)
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");
        TElJAdESTimestampContainer tstContainer = new TElJAdESSigAndRefsTimestamps();
        ArrayList hashFuncs = new ArrayList();
        int result;
        try {
            addUniqueHashFuncs(timestampClients, hashFuncs);
            feedSignature(hashFuncs);
            feedDot(hashFuncs);
            feedUnsignedData(hashFuncs, false, -1);
            result = performTimestamping(timestampClients, hashFuncs, tstContainer);
            if (!tstContainer.isEmpty())
                appendUnprotectedEtsiParam("sigRTst", tstContainer.saveToJSON(FJAdESVersion));
        } finally {
            {
                SBJAdES.clearHashFuncs(hashFuncs);
                SBUtils.freeAndNil(new Object[]{hashFuncs});
                SBUtils.freeAndNil(new Object[]{tstContainer});
            }
        }
        return result;
    }

    /**
     * Wraps the client in a one-item list for addSignatureTimestamps.
     */
    public final int addSignatureTimestamp(TElCustomTSPClient timestampClient) {
        ArrayList timestampClients = new ArrayList();
        try {
            timestampClients.add(timestampClient);
            return addSignatureTimestamps(timestampClients);
        } finally {
            SBUtils.freeAndNil(new Object[]{timestampClients});
        }
    }

    /**
     * Adds timestamps over the base64url signature value only, as kind 2 validation expects. No
     * unsigned data is hashed, so this kind also works with plain-form etsiU.
     */
    public final int addSignatureTimestamps(ArrayList timestampClients) {
        TElJAdESTimestampContainer tstContainer = new TElJAdESSignatureTimestamps();
        ArrayList hashFuncs = new ArrayList();
        int result;
        try {
            addUniqueHashFuncs(timestampClients, hashFuncs);
            feedSignature(hashFuncs);
            result = performTimestamping(timestampClients, hashFuncs, tstContainer);
            if (!tstContainer.isEmpty())
                appendUnprotectedEtsiParam("sigTst", tstContainer.saveToJSON(FJAdESVersion));
        } finally {
            {
                SBJAdES.clearHashFuncs(hashFuncs);
                SBUtils.freeAndNil(new Object[]{hashFuncs});
                SBUtils.freeAndNil(new Object[]{tstContainer});
            }
        }
        return result;
    }

    /**
     * Creates one hash function per distinct client algorithm and keeps any already present.
     * Example: clients using algorithms A, B and A yield two functions, and performTimestamping
     * later pairs each client with its function by algorithm.
     */
    public final void addUniqueHashFuncs(ArrayList timestampClients, ArrayList hashFuncs) {
        {
            int stop = timestampClients.getCount() - 1;
            int i = 0;
            if (i <= stop)
            do {
                {
                    TElCustomTSPClient timestampClient = (TElCustomTSPClient) (timestampClients.getItem(i));
                    boolean hashFound = false;
                    {
                        int stop2 = hashFuncs.getCount() - 1;
                        int j = 0;
                        if (j <= stop2)
                        do {
                            {
                                if (timestampClient.getHashAlgorithm() == ((TElHashFunction) (hashFuncs.getItem(j))).getAlgorithm()) {
                                    hashFound = true;
                                    break;
                                }
                            }
                        } while (j++ != stop2);
                    }
                    if (!hashFound)
                        hashFuncs.add(new TElHashFunction(timestampClient.getHashAlgorithm(), (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null));
                }
            } while (i++ != stop);
        }
    }

    /**
     * Appends {paramName: paramValue} to the etsiU array, creating the header and array when
     * needed, then reparses all etsiU entries. paramValue becomes part of the entry and is freed
     * with it, so callers do not free it. The reparse frees every parsed parameter,
     * countersignature and timestamp info obtained before.
     */
    public final void appendUnprotectedEtsiParam(String paramName, TElJsonEntity paramValue) {
        if (FUnprotectedHeader == null)
            FUnprotectedHeader = new TElJsonObject();
        TElJsonArray etsiUValues = null;
        etsiUValues = FUnprotectedHeader.getArrayIfExists("etsiU");
        if (etsiUValues == null) {
            etsiUValues = new TElJsonArray();
            FUnprotectedHeader.setValue("etsiU", etsiUValues);
        }
        TElJsonObject etsiUValue = new TElJsonObject();
        try {
            etsiUValue.setValue(paramName, paramValue);
            // plain JSON only for the first entry when option bit 2 is set; otherwise base64url-encoded
            boolean addPlainParam = etsiUValues.getLength() == 0 && ((FOwner.getJAdESOptions() & 2) > 0);
            // A plain object goes in as it is and the array then owns it. Otherwise the entry is
            // serialized, base64url-encoded and freed below.
            if (FEtsiUClearInstance || addPlainParam) {
                etsiUValues.append(etsiUValue);
                etsiUValue = null;
            } else
                etsiUValues.append(SBJWCrypto.base64UrlEncode(etsiUValue.write()));
            FUpdated = true;
        } finally {
            SBUtils.freeAndNil(new Object[]{etsiUValue});
        }
        // Reparsing keeps FUnprotectedEtsiParams one-to-one with the array.
        loadUnprotectedEtsiParams();
    }

    /**
     * Frees every certified group and resets the index and time arrays to empty, keeping the three
     * parallel.
     */
    public final void clearCertifiedCache() {
        {
            int stop = FCachedCertifiedRevs.getCount() - 1;
            int i = 0;
            if (i <= stop)
            do {
                {
                    DestructibleObject obj = (DestructibleObject) FCachedCertifiedRevs.getItem(i);
                    FCachedCertifiedRevs.setItem(i, null);
                    SBUtils.freeAndNil(new Object[]{obj});
                }
            } while (i++ != stop);
        }
        FCachedCertifiedRevs.clear();
        FCachedCertifiedRevIndexes = new int[0];
        FCachedCertifiedRevTimes = new Date[0];
    }

    /**
     * Empties the flat caches, the counters and the certified groups, and marks the cache unloaded
     * so the next access rebuilds it. The flat storages are cleared, not freed.
     */
    public final void clearPKICache() {
        FCachedOCSPResponses.clear();
        FCachedCRLs.clear();
        FCachedCertificates.clear();
        FCachedSigningCertificate = null;
        FExtractedCertificateCount = 0;
        FExtractedCertificateTSPCount = 0;
        FExtractedCertificateOCSPCount = 0;
        FExtractedCRLCount = 0;
        FExtractedOCSPResponseCount = 0;
        FCacheLoaded = false;
        clearCertifiedCache();
    }

    /**
     * Frees all parsed etsiU state. The PKI cache goes first, since its groups are tagged with
     * indexes into these parameters. The certified times are reset because the timestamps that set
     * them are gone.
     */
    public final void clearUnprotectedEtsiParams() {
        JAdESSignatureInfoScopeH frame = new JAdESSignatureInfoScopeH();
        frame.owner = this;
        clearPKICache();
        {
            int stop = FUnprotectedEtsiParams.getCount() - 1;
            int i = 0;
            if (i <= stop)
            do {
                {
                    DestructibleObject obj = (DestructibleObject) FUnprotectedEtsiParams.getItem(i);
                    FUnprotectedEtsiParams.setItem(i, null);
                    SBUtils.freeAndNil(new Object[]{obj});
                }
            } while (i++ != stop);
        }
        FUnprotectedEtsiParams.clear();
        clearCountersignatures(frame);
        clearTSPInfos(frame, FSignatureTSPInfos);
        clearTSPInfos(frame, FRefsOnlyTSPInfos);
        clearTSPInfos(frame, FSigAndRefsTSPInfos);
        clearTSPInfos(frame, FArchiveTSPInfos);
        FSignatureTSPParamIndexes = new int[0];
        FRefsOnlyTSPParamIndexes = new int[0];
        FSigAndRefsTSPParamIndexes = new int[0];
        FArchiveTSPParamIndexes = new int[0];
        FCertifiedSigningTime = SBDateUtils.emptyDateTime();
        FLastArchivalTime = SBDateUtils.emptyDateTime();
    }

    /**
     * Countersigns this signature's encoded value and appends it as a cSig entry. A temporary
     * signature linked to this one is signed with b64 forced on, so its data is the ASCII form of
     * FEncodedSignature. It is saved with that value as payload and freed, and the reparse creates
     * the loaded copy. Returns the countersignature count before appending, the new one's index.
     */
    public final int countersign(TElX509Certificate cert, TElCustomCertStorage certStorage, TElJAdESSignatureSettings settings) {
        TElJAdESSignatureInfo sigInfo = new TElJAdESSignatureInfo(FOwner);
        try {
            sigInfo.FOwnerSignature = this;
            settings.setDataBase64(true);
            sigInfo.internalSign(cert, certStorage, settings);
            int result = FCountersignatures.getCount();
            TElJsonObject countersignature = new TElJsonObject();
            try {
                countersignature.setStringValue("payload", FEncodedSignature);
                sigInfo.saveToJSON(countersignature);
                appendUnprotectedEtsiParam("cSig", countersignature);
            } catch (Throwable e) {
                SBUtils.freeAndNil(new Object[]{countersignature});
                throw e;
            }
            return result;
        } finally {
            SBUtils.freeAndNil(new Object[]{sigInfo});
        }
    }

  /**
   * Resolves a certificate by lookup, first in the PKI cache and then through the
   * certificate-needed event. A certificate from the handler is cached if new, and certificate
   * receives the cached instance. A null lookup skips the cache search, and the result stays null
   * when nothing is found.
   */
  public final void doCertificateNeeded(TElCertificateLookup lookup, TElX509Certificate[] certificate)
  {
    TSBBoolean releaseObj = new TSBBoolean();
    certificate[0] = null;
    loadPKICache();
    if (lookup != null)
    {
      int ix = FCachedCertificates.findFirst(lookup);
      if (ix >= 0)
      {
        certificate[0] = FCachedCertificates.getCertificate(ix);
        return;
      }
    }
    if (FOwner.FOnCertificateNeeded.method.method != null)
    {
      TElJAdESCertificateNeededEventParams args = new TElJAdESCertificateNeededEventParams();
      TElX509Certificate cert;
      try
      {
        args.Certificate = null;
        args.ReleaseObj = false;
        FOwner.FOnCertificateNeeded.invoke(FOwner, this, lookup, args);
        cert = args.Certificate;
        TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(releaseObj);
      }
      finally
      {
            Object[] tempObject = { args }; SBUtils.freeAndNil(tempObject); args = (TElJAdESCertificateNeededEventParams) tempObject[0];
      }
      if (cert != null)
      {
        int ix = FCachedCertificates.indexOf(cert);
        if (ix < 0)
        {
          ix = FCachedCertificates.getCount();
          FCachedCertificates.add(cert, true);
        }
        certificate[0] = FCachedCertificates.getCertificate(ix);
        // the cache holds its own copy, so the handler's object may be released
        if (TSBBoolean.assign(releaseObj))
        {
          Object[] tempObject = { cert }; SBUtils.freeAndNil(tempObject); cert = (TElX509Certificate) tempObject[0];
        }
      }
    }
  }

  /**
   * Lets the feed-object handler hash the object data into the given hash functions itself; does
   * nothing without a handler.
   */
  public final void doFeedObject(String objectId, String hashAlgorithm, boolean b64, ArrayList hashes)
  {

    if (FOwner.FOnFeedObject.method.method != null)
      FOwner.FOnFeedObject.invoke(FOwner, this, objectId, hashAlgorithm, b64, hashes);
  }

  /**
   * Fetches an object's bytes through the object-needed event, passing the wanted encoding in b64.
   * If the handler returns the other encoding the data is converted back: base64url-decoded when
   * raw bytes were wanted, encoded otherwise. Without a handler data keeps its input.
   */
  public final void doObjectNeeded(String objectId, String hashAlgorithm, boolean b64, byte[][] data)
  {
    boolean b64Out = false;
    b64Out = b64;

    if (FOwner.FOnObjectNeeded.method.method == null)
    {
      b64Out = b64;
      return;
    }
    TElJAdESObjectNeededEventParams args = new TElJAdESObjectNeededEventParams();
    try
    {
      args.b64 = b64;
      args.Data = data[0];
      FOwner.FOnObjectNeeded.invoke(FOwner, this, objectId, hashAlgorithm, args);
      b64Out = args.b64;
      data[0] = args.Data;
    }
    finally
    {
      Object[] tempObject = { args }; SBUtils.freeAndNil(tempObject); args = (TElJAdESObjectNeededEventParams) tempObject[0];
    }
    if (b64Out != b64)
    {
      if (!b64)
        data[0] = SBJWCrypto.base64UrlDecodeBytes(SBUtils.stringOfBytes(data[0]));
      else
        data[0] = SBUtils.bytesOfString(SBJWCrypto.base64UrlEncodeBytes(data[0]));
    }
  }

  /**
   * Resolves a certificate from a URL and optional id. It first searches the cache by the id's
   * digest, then asks the retrieve-certificate event, whose result must match the id. As a last
   * resort it looks the same digest up through doCertificateNeeded. Both digest steps need a
   * non-empty id.
   */
  public final void doRetrieveCertificate(String url, TElJAdESCertificateId cid, TElX509Certificate[] certificate)
  {
    TSBBoolean releaseObj = new TSBBoolean();
    certificate[0] = null;
    loadPKICache();
    TElCertificateLookup lookup = new TElCertificateLookup(null);
    try
    {
      if (cid != null && !cid.isEmpty())
      {
        lookup.setCriteria(4096);
        lookup.setOptions((short) 7);
        lookup.setCertificateHash(cid.getDigestValue());
        lookup.setCertificateHashAlgorithm(cid.getDigestAlgorithm());
        int ix = FCachedCertificates.findFirst(lookup);
        if (ix >= 0)
        {
          certificate[0] = FCachedCertificates.getCertificate(ix);
          return;
        }
      }
      if (FOwner.FOnRetrieveCertificate.method.method != null)
      {
        TElJAdESRetrieveCertificateEventParams args = new TElJAdESRetrieveCertificateEventParams();
        TElX509Certificate cert;
        try
        {
          args.Certificate = null;
          args.ReleaseObj = false;
          FOwner.FOnRetrieveCertificate.invoke(FOwner, this, url, cid, args);
          cert = args.Certificate;
          TSBBoolean.assign(args.ReleaseObj).fpcDeepCopy(releaseObj);
        }
        finally
        {
          Object[] tempObject = { args }; SBUtils.freeAndNil(tempObject); args = (TElJAdESRetrieveCertificateEventParams) tempObject[0];
        }
        if (cert != null)
        {
          try
          {
            if (cid != null && !cid.isMatch(cert))
              throw new EElJAdESError(738573, "Retrieved certificate does not match specified CertId.");

            int ix = FCachedCertificates.indexOf(cert);
            if (ix < 0)
            {
              ix = FCachedCertificates.getCount();
              FCachedCertificates.add(cert, true);
            }
            certificate[0] = FCachedCertificates.getCertificate(ix);
          }
          catch (Throwable e)
          {
            // On a mismatch the handler's certificate is still released when it asked for that,
            // before the error propagates.
            if (TSBBoolean.assign(releaseObj))
            {
              Object[] tempObject = { cert }; SBUtils.freeAndNil(tempObject); cert = (TElX509Certificate) tempObject[0];
            }
            throw e;
          }
          if (TSBBoolean.assign(releaseObj))
          {
            Object[] tempObject = { cert }; SBUtils.freeAndNil(tempObject); cert = (TElX509Certificate) tempObject[0];
          }
          return;
        }
      }
      if (cid != null)
      {
        if (!cid.isEmpty())
        {
          doCertificateNeeded(lookup, certificate);
        }
      }
    }
    finally
    {
      Object[] tempObject = { lookup }; SBUtils.freeAndNil(tempObject); lookup = (TElCertificateLookup) tempObject[0];
    }
  }

  /**
   * Hashes the JWS separator '.' into every hash function.
   */
  public final void feedDot(ArrayList hashes)
  {
    byte[] buf = SBUtils.bytesOfString(".");

    for (int i = 0; i <= (hashes.getCount() - 1); i++)
      ((TElHashFunction)hashes.getItem(i)).update(buf, 0, buf != null ? buf.length : 0);
    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);
  }

  /**
   * Hashes the ASCII form of the base64url protected header.
   */
  public final void feedProtectedHeader(ArrayList hashes)
  {
    byte[] buf = SBUtils.bytesOfString(FEncodedHeader);
    for (int i = 0; i <= (hashes.getCount() - 1); i++)
      ((TElHashFunction)hashes.getItem(i)).update(buf, 0, buf != null ? buf.length : 0);
    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);
  }

  /**
   * Hashes the ASCII form of the base64url signature.
   */
  public final void feedSignature(ArrayList hashes)
  {
    byte[] buf = SBUtils.bytesOfString(FEncodedSignature);
    for (int i = 0; i <= (hashes.getCount() - 1); i++)
      ((TElHashFunction)hashes.getItem(i)).update(buf, 0, buf != null ? buf.length : 0);
    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);
  }

  /**
   * Hashes the string form of etsiU entries into every hash function, concatenated without
   * separators. maxCertOrRevocationRefs limits it to entries before that index, with -1 meaning
   * all. With all false, only entries parsed as certificate ids or revocation references are
   * hashed. Example: five entries and a limit of 3 hash entries 0 to 2. Refused for plain-form
   * etsiU.
   */
  public final void feedUnsignedData(ArrayList hashes, boolean all, int maxCertOrRevocationRefs)
  {
    byte[] buf = new byte[0];
          if (FEtsiUClearInstance)
            throw new EElJAdESError(738580, "Failed to add timestamp: no canonicalization method defined");

    TElJsonArray arr = (FUnprotectedHeader == null) ? null : FUnprotectedHeader.getArrayIfExists("etsiU");
          if (arr == null || arr.getLength() == 0)
            return;

    int lastIx = ((maxCertOrRevocationRefs == -1) || (arr.getLength() < maxCertOrRevocationRefs)) ? arr.getLength() : maxCertOrRevocationRefs;
    lastIx = lastIx - 1;

    if (!all)
    {
      for (int i = 0; i <= lastIx; i++)
      {
        // Relies on FUnprotectedEtsiParams matching the array index for index.
        if (FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomCertificateIds || FUnprotectedEtsiParams.getItem(i) instanceof TElJAdESCustomRevocationReferences)
        {
          buf = SBUtils.bytesOfString(arr.getStringValue(i));
          for (int j = 0; j <= hashes.getCount() - 1; j++)
            ((TElHashFunction)hashes.getItem(j)).update(buf, 0, buf != null ? buf.length : 0);
        }
      }
    }
    else
    {
      for (int i = 0; i <= lastIx; i++)
      {
        buf = SBUtils.bytesOfString(arr.getStringValue(i));
        for (int j = 0; j <= hashes.getCount() - 1; j++)
          ((TElHashFunction)hashes.getItem(j)).update(buf, 0, buf != null ? buf.length : 0);
      }
    }

    byte[][] x = new byte[1][];
    ArrayHelper.initElement(x, 0);
    x[0] = buf;
    SBUtils.releaseArray(x);

  }

  public TSBJWSignAlgorithm getAlgorithm()
  {
    TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;
    result = FAlgorithm;
    return result;
  }

  /**
   * Index-checked access, as in the other timestamp getters; an index outside 0 to count-1 raises
   * an error.
   */
  public final TElClientTSPInfo getArchiveTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FArchiveTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo) FArchiveTSPInfos.getItem(index);
    return result;
  }

  public final int getArchiveTimestampCount()
  {
    int result;
    result = FArchiveTSPInfos.getCount();
    return result;
  }

  /**
   * Set only by timestamp validation; empty until a valid timestamp is found.
   */
  public Date getCertifiedSigningTime() {
    return FCertifiedSigningTime;
  }

  public Date getClaimedSigningTime() {
    return FClaimedSigningTime;
  }

    public String getContentType(){
      return FContentType;
    }

  /**
   * Returns the live countersignature, which the next etsiU reparse (any add method) frees.
   */
  public final TElJAdESSignatureInfo getCountersignature(int index)
  {
    TElJAdESSignatureInfo result;
    if ((index < 0) || (FCountersignatures.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
    result = (TElJAdESSignatureInfo) FCountersignatures.getItem(index);
    return result;
  }

  public final int getCountersignatureCount()
  {
    int result;
    result = FCountersignatures.getCount();
    return result;
  }

  public boolean getDataBase64()
  {
    return FDataBase64;
  }

  public String getEncodedSignature()
  {
    return FEncodedSignature;
  }

  /**
   * Signature bytes for hashing: the ASCII of the base64url string when encoded, otherwise the
   * decoded raw value.
   */
  public final byte[] getEncodedSignatureBytes(boolean encoded)
  {
    byte[] result;
    if (!encoded)
      result = SBJWCrypto.base64UrlDecodeBytes(FEncodedSignature);
    else
      result = SBUtils.bytesOfString(FEncodedSignature);
    return result;
  }

  /**
   * Digest algorithm implied by the signing algorithm, from the table indexed by its ordinal.
   */
  public final int getHashAlgorithm()
  {
    int result;
    result = SBJAdES.SignAlgHashAlg[FAlgorithm.fpcOrdinal()];
    return result;
  }

  public short getJAdESVersion()
  {
    short result;
    result = FJAdESVersion;
    return result;
  }

  public Date getLastArchivalTime()
  {
    return FLastArchivalTime;
  }

  public TSBCertificateValidity getLastCertificateValidity()
  {
    TSBCertificateValidity result = TSBCertificateValidity.cvOk;
    result = FLastCertificateValidity;
    return result;
  }

  public int getLastCertificateValidityReason()
  {
    return FLastCertificateValidityReason;
  }

  public TSBJWValidationResult getLastSignatureValidationResult()
  {
    TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
    result = FLastSignatureValidationResult;
    return result;
  }

  public String getObjectType()
  {
    return FObjectType;
  }

  public TElJAdESSignatureInfo getOwnerSignature()
  {
    TElJAdESSignatureInfo result;
    result = FOwnerSignature;
    return result;
  }

  /**
   * True for the three algorithm ordinals that the asynchronous signing path gives PSS parameters.
   */
  public final boolean getPSSUsed()
  {
    boolean result;
    result = (FAlgorithm.fpcOrdinal() == 10) || (FAlgorithm.fpcOrdinal() == 11) || (FAlgorithm.fpcOrdinal() == 12);
    return result;
  }

  public TElJAdESSigPolicyId getPolicyId()
  {
    TElJAdESSigPolicyId result;
    result = FPolicyId;
    return result;
  }

  public TElJAdESSigProductionPlace getProductionPlace()
  {
    TElJAdESSigProductionPlace result;
    result = FProductionPlace;
    return result;
  }

  public TElJsonObject getProtectedHeader()
  {
    TElJsonObject result;
    result = FProtectedHeader;
    return result;
  }

  public final TElClientTSPInfo getRefsOnlyTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FRefsOnlyTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo)FRefsOnlyTSPInfos.getItem(index);
    return result;
  }

  public final int getRefsOnlyTimestampCount()
  {
    int result;
    result = FRefsOnlyTSPInfos.getCount();
    return result;
  }

  public final TElClientTSPInfo getSigAndRefsTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FSigAndRefsTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo) FSigAndRefsTSPInfos.getItem(index);
    return result;
  }

  public final int getSigAndRefsTimestampCount()
  {
    int result;
    result = FSigAndRefsTSPInfos.getCount();
    return result;
  }

  public final TElClientTSPInfo getSignatureTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FSignatureTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo)FSignatureTSPInfos.getItem(index);
    return result;
  }

  public final int getSignatureTimestampCount()
  {
    int result;
    result = FSignatureTSPInfos.getCount();
    return result;
  }

  public TElJAdESSigData getSignedData()
  {
    TElJAdESSigData result;
    result = FSignedData;
    return result;
  }

  public final TElClientTSPInfo getSignedDataTimestamp(int index)
  {
    TElClientTSPInfo result;
    if ((index < 0) || (FSignedDataTSPInfos.getCount() <= index))
      throw new EElJAdESError(738563, "Index out of bounds (%d).", index);

    result = (TElClientTSPInfo)FSignedDataTSPInfos.getItem(index);
    return result;
  }

  public final int getSignedDataTimestampCount()
  {
    int result;
    result = FSignedDataTSPInfos.getCount();
    return result;
  }

  public TSBJAdESSignedDataType getSignedDataType()
  {
    TSBJAdESSignedDataType result = TSBJAdESSignedDataType.jasdtPayload;
    result = FSignedDataType;
    return result;
  }

  public TElJAdESSignerAttrs getSignerAttrs()
  {
    TElJAdESSignerAttrs result;
    result = FSignerAttrs;
    return result;
  }

  public TElJAdESSignerCommitments getSignerCommitments()
  {
    TElJAdESSignerCommitments result;
    result = FSignerCommitments;
    return result;
  }

  /**
   * Resolves and memoises the signing certificate from the header references in order. It tries
   * the first embedded certificate (its cached instance when present), then the first digest,
   * issuer and serial, then the URL. Lookups go through doCertificateNeeded and
   * doRetrieveCertificate, so both the cache and the events are consulted. A null result leaves
   * the memo empty, and the next call tries again.
   */
  public final TElX509Certificate getSigningCertificate()
  {
    TElX509Certificate result = null;
    result = FCachedSigningCertificate;
    if (result == null)
    {
      result = null;
      loadPKICache();

      // try the embedded certificates, then digest lookup, issuer/serial lookup and finally the URL
      if (FSigningCertificateInfo != null && FSigningCertificateInfo.getCertificates().getCount() > 0)
      {
        result = FSigningCertificateInfo.getCertificates().getCertificate(0);
        int ix = FCachedCertificates.indexOf(result);
        if (ix >= 0)
          result = FCachedCertificates.getCertificate(ix);
      }
      if (result == null && FSigningCertificateInfo.getDigestCount() > 0)
      {
        TElCertificateLookup lookup = new TElCertificateLookup(null);
        try
        {
          lookup.setCriteria(4096);
          lookup.setOptions((short) 7);
          lookup.setCertificateHash(FSigningCertificateInfo.getDigestValues(0));
          lookup.setCertificateHashAlgorithm(FSigningCertificateInfo.getDigestAlgorithms(0));

          {
            TElX509Certificate[] x509Certificate = { result };
            doCertificateNeeded(lookup, x509Certificate);
            result = x509Certificate[0];
          }

        }
        finally
        {
          Object[] tempObject = { lookup }; SBUtils.freeAndNil(tempObject); lookup = (TElCertificateLookup) tempObject[0];
        }
      }
      if (result == null && (((short) (FSigningCertificateInfo.getIncluded() & 4) > 0)))
      {
        TElCertificateLookup lookup = new TElCertificateLookup(null);
        try
        {
          lookup.setCriteria(1025);
          lookup.setOptions((short) 7);
          lookup.getIssuerRDN().assign(FSigningCertificateInfo.getIssuerRDN());
          lookup.setSerialNumber(SBBufferUtils.cloneArray(FSigningCertificateInfo.getSerialNumber()));


          {
            TElX509Certificate[] x509Certificate = { result };
            doCertificateNeeded(lookup, x509Certificate);
            result = x509Certificate[0];
          }

        }
        finally
        {
          Object[] tempObject = { lookup }; SBUtils.freeAndNil(tempObject); lookup = (TElCertificateLookup) tempObject[0];
        }

      }
      if (result == null && (!SBStrUtils.stringIsEmpty(FSigningCertificateInfo.getURL())))
      {
        {
          TElX509Certificate[] x509Certificate = { result };
          doRetrieveCertificate(FSigningCertificateInfo.getURL(), null, x509Certificate);
          result = x509Certificate[0];
        }
      }

      FCachedSigningCertificate = result;
    }
    return result;
  }

  public TElJAdESSigningCertInfo getSigningCertificateInfo()
  {
    TElJAdESSigningCertInfo result;
    result = FSigningCertificateInfo;
    return result;
  }

  /**
   * Live list owned here; the next etsiU reparse frees its items.
   */
  public ArrayList getUnprotectedEtsiParams()
  {
    ArrayList result;
    result = FUnprotectedEtsiParams;
    return result;
  }

  /**
   * The live header holding etsiU. Editing it directly does not reparse FUnprotectedEtsiParams,
   * which would then fall out of step.
   */
  public TElJsonObject getUnprotectedHeader()
  {
    TElJsonObject result;

    result = FUnprotectedHeader;
    return result;
  }

  /**
   * Like countersign, but in asynchronous mode: internalSign creates a signing request instead of
   * signing, and the countersignature is appended with the placeholder signature value. Returns
   * the request state from settings and clears it there, so the caller owns it.
   */
  public final TElDCAsyncState initiateAsyncCountersign(TElX509Certificate certificate, TElCustomCertStorage certStorage, TElJAdESSignatureSettings settings)
  {
    TElDCAsyncState result = null;
    settings.FAsyncSigningMode = true;
    settings.FAsyncState = null;

    TElJAdESSignatureInfo temp = new TElJAdESSignatureInfo(FOwner);
    try
    {
      temp.FOwnerSignature = this;
      settings.setDataBase64(true);

      temp.internalSign(certificate, certStorage, settings);
      {
        TElJsonObject o = new TElJsonObject();
        try
        {
          o.setStringValue("payload", FEncodedSignature);
          temp.saveToJSON(o);

          appendUnprotectedEtsiParam("cSig", o);
        }
        catch (Throwable e)
        {
          Object[] tempObject = { o }; SBUtils.freeAndNil(tempObject); o = (TElJsonObject) tempObject[0];
          throw e;
        }
      }
    }
    finally
    {
      Object[] tempObject = { temp }; SBUtils.freeAndNil(tempObject); temp = (TElJAdESSignatureInfo) tempObject[0];
    }

    result = settings.FAsyncState;
    settings.FAsyncState = null;
    return result;
  }
    /**
     * Builds and signs a new JWS. It checks the certificate and algorithm, makes signed-data
     * timestamps, and writes the protected header with every set property and its crit name. It
     * then forms the signing input and signs locally, asynchronously or via the remote-sign event.
     * load parses the result into this object, and rethrow passes checked exceptions through
     * unchanged.
     */
    public final void internalSign(TElX509Certificate signingCertificate, TElCustomCertStorage chain, TElJAdESSignatureSettings settings) {
        try {
            JAdESSignatureInfoScopeH nested = new JAdESSignatureInfoScopeH();
            TSBString asyncParams = new TSBString();
            TSBJWSignAlgorithm algorithm = TSBJWSignAlgorithm.jwsalUnknown;
            ArrayList hashFuncs = null;
            nested.owner = this;

            // Local signing needs a certificate with a private key; remote and asynchronous modes
            // may work without one.
            if ((!settings.getRemoteSigningMode() && !settings.FAsyncSigningMode)) {
                if ((signingCertificate == null)) {
                    throw new EElJAdESError(738572, "No certificate available.");
                }
                if ((!signingCertificate.getPrivateKeyExists())) {
                    throw new EElJAdESError(738577, "Private key not found");
                }
            }
            algorithm = settings.getAlgorithm();
            // Unspecified algorithm: derived from the certificate's key algorithm, the configured
            // hash and the PSS flag. It stays unknown, and fails, without a certificate.
            if ((algorithm.fpcOrdinal() == 0)) {
                if ((signingCertificate != null)) {
                    algorithm = SBJWCrypto.chooseJWSignAlgorithmByCertificateAlgorithm(signingCertificate.getPublicKeyAlgorithm(), settings.getHashAlgorithm(), settings.getUsePSS());
                }
                if ((algorithm.fpcOrdinal() == 0)) {
                    throw new EElJAdESError(738568, "Unknown signing algorithm");
                }
            }
            // These ordinals are refused outright; asynchronous mode further admits only the
            // ordinals given request parameters below.
            if (((algorithm.fpcOrdinal() == 16) || (algorithm.fpcOrdinal() == 1) || (algorithm.fpcOrdinal() == 2) || (algorithm.fpcOrdinal() == 3))) {
                throw new EElJAdESError(738569, "Invalid signing algorithm");
            }
            if ((settings.FAsyncSigningMode && (algorithm.fpcOrdinal() != 4) && (algorithm.fpcOrdinal() != 5) && (algorithm.fpcOrdinal() != 6) && (algorithm.fpcOrdinal() != 10) && (algorithm.fpcOrdinal() != 11) && (algorithm.fpcOrdinal() != 12) && (algorithm.fpcOrdinal() != 7) && (algorithm.fpcOrdinal() != 8) && (algorithm.fpcOrdinal() != 9) && (algorithm.fpcOrdinal() != 13) && (algorithm.fpcOrdinal() != 14) && (algorithm.fpcOrdinal() != 15))) {
                throw new EElJAdESError(738569, "Invalid signing algorithm");
            }
            // For payload signing, a b64 setting that contradicts what the processor detects in
            // its content is an error.
            if (((settings.getSignedDataType().fpcOrdinal() == 0) && (nested.owner.FOwner.getDataBase64() != settings.getDataBase64()) && nested.owner.FOwner.detectDataBase64AndContent() && (nested.owner.FOwner.getDataBase64() != settings.getDataBase64()))) {
                throw new EElJAdESError(738585, "Invalid DataBase64 value (b64 header parameter)");
            }
            if ((settings.getSignedDataType().fpcOrdinal() == 1)) {
                // HTTP header signing always uses b64 false.
                settings.setDataBase64(false);
            }
            byte[] signed = SBUtils.emptyArray();
            TElJsonObject hdr = new TElJsonObject();
            TElJsonArray crit = new TElJsonArray();
            TElJAdESTimestampContainer tsContainer = null;
            String signval;
            try {
                // Signed-data timestamps must exist before the header is written, since adoTst
                // goes into the protected header.
                if ((settings.FSignedDataTSPClients.getCount() <= 0)) {
                    tsContainer = null;
                } else {
                    tsContainer = new TElJAdESSignedDataTimestamps();
                    hashFuncs = new ArrayList();
                    try {
                        nested.owner.addUniqueHashFuncs(settings.FSignedDataTSPClients, hashFuncs);
                        nested.owner.feedSignedData(hashFuncs, settings.getSignedDataType(), settings.getSignedData(), settings.getDataBase64());
                        nested.owner.performTimestamping(settings.FSignedDataTSPClients, hashFuncs, tsContainer);
                    } finally {
                        SBJAdES.clearHashFuncs(hashFuncs);
                        Object[] o = {hashFuncs};
                        SBUtils.freeAndNil(o);
                        hashFuncs = (ArrayList) o[0];
                    }
                }
                if ((settings.FProtectedHeader != null) && (settings.FProtectedHeader.getCount() > 0)) {
                    // Caller-supplied header parameters are copied first, and the values set below
                    // override them.
                    hdr.assign(settings.FProtectedHeader);
                }
                hdr.setStringValue("alg", SBJWCrypto.jwSignAlgorithmToString(algorithm));
                // b64 is written, and marked critical, when it is false or when option bit 1
                // forces it.
                if (!settings.getDataBase64() || ((nested.owner.FOwner.getJAdESOptions() & 1) > 0)) {
                    hdr.setBooleanValue("b64", settings.getDataBase64());
                    crit.append("b64");
                }
                // kid is the custom key id, otherwise the base64 issuer-serial of the certificate
                // when requested.
                if (!SBStrUtils.stringIsEmpty(settings.getCustomKeyId())) {
                    hdr.setStringValue("kid", settings.getCustomKeyId());
                } else if (settings.getSigningCertIncludeIssuerSerial() && (signingCertificate != null)) {
                    hdr.setStringValue("kid", SBEncoding.base64EncodeArray(SBJAdES.saveIssuerSerialToBuffer(signingCertificate.getIssuerRDN(), signingCertificate.getSerialNumber()), true));
                }

                SBJWCrypto.saveStringToJSON(hdr, "x5u", settings.getSigningCertURL());
                // x5c lists the signing certificate, then the chain, in standard base64 DER.
                if ((settings.getSigningCertIncludeValue() && (signingCertificate != null)) || (settings.getSigningChainIncludeValues() && (chain != null) && (chain.getCount() > 0))) {
                    final TElJsonArray x5cArray = new TElJsonArray();
                    hdr.setValue("x5c", x5cArray);
                    if (settings.getSigningCertIncludeValue() && (signingCertificate != null)) {
                        signed = signingCertificate.getCertificateBinary();
                        x5cArray.append(SBEncoding.base64EncodeArray(signed, false));
                    }
                    if (settings.getSigningChainIncludeValues() && (chain != null)) {
                        int last = chain.getCount() - 1;
                        for (int i = 0; i <= last; i++) {
                            signed = chain.getCertificate(i).getCertificateBinary();
                            x5cArray.append(SBEncoding.base64EncodeArray(signed, false));
                        }
                    }
                }
                if ((settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) || (settings.getSigningChainIncludeThumbprints() && (chain != null) && (chain.getCount() > 0))) {
                    int thumbsCount = 0;
                    if (settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) {
                        thumbsCount++;
                    }
                    if (settings.getSigningChainIncludeThumbprints() && (chain != null)) {
                        thumbsCount += chain.getCount();
                    }
                    // A single thumbprint goes into its own header parameter; several go into one
                    // sigX5ts array marked critical.
                    if ((thumbsCount == 1)) {
                        if (settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) {
                            addCertificateThumbprintToHeader(nested, hdr, crit, signingCertificate, settings.getSigningCertDigestAlgorithm());
                        } else {
                            addCertificateThumbprintToHeader(nested, hdr, crit, chain.getCertificate(0), settings.getSigningChainDigestAlgorithm());
                        }
                    } else {
                        TElJsonArray sigX5ts = new TElJsonArray();
                        hdr.setValue("sigX5ts", sigX5ts);
                        if (settings.getSigningCertIncludeThumbprint() && (signingCertificate != null)) {
                            sigX5ts.append(createCertificateThumbprintObject(nested, signingCertificate, settings.getSigningCertDigestAlgorithm()));
                        }
                        if (settings.getSigningChainIncludeThumbprints() && (chain != null)) {
                            int last = chain.getCount() - 1;
                            for (int i = 0; i <= last; i++) {
                                sigX5ts.append(createCertificateThumbprintObject(nested, chain.getCertificate(i), settings.getSigningChainDigestAlgorithm()));
                            }
                        }
                        crit.append("sigX5ts");
                    }
                }
                SBJWCrypto.saveStringToJSON(hdr, "typ", settings.getObjectType());
                if (!SBStrUtils.stringIsEmpty(settings.getContentType())) {
                    hdr.setStringValue("cty", settings.getContentType());
                } else if ((settings.getSignedDataType().fpcOrdinal() == 0)) {
                    // Without an explicit content type, payload signatures take the processor's
                    // content type.
                    SBJWCrypto.saveStringToJSON(hdr, "cty", nested.owner.FOwner.getContentType());
                }
                if (!SBDateUtils.isEmptyDateTime(settings.getClaimedSigningTime())) {
                    hdr.setStringValue("sigT", SBDateUtils.dateTimeToISO8601Time(settings.getClaimedSigningTime(), false));
                    crit.append("sigT");
                }
                if ((settings.FSignerCommitments != null) && !settings.FSignerCommitments.isEmpty()) {
                    hdr.setValue("srCms", settings.FSignerCommitments.saveToJSON(settings.getJAdESVersion()));
                    crit.append("srCms");
                }
                if ((settings.FProductionPlace != null) && !settings.FProductionPlace.isEmpty()) {
                    hdr.setValue("sigPl", settings.FProductionPlace.saveToJSON(settings.getJAdESVersion()));
                    crit.append("sigPl");
                }
                if ((settings.FSignerAttrs != null) && !settings.FSignerAttrs.isEmpty()) {
                    hdr.setValue("srAts", settings.FSignerAttrs.saveToJSON(settings.getJAdESVersion()));
                    crit.append("srAts");
                }
                if ((tsContainer != null) && !tsContainer.isEmpty()) {
                    hdr.setValue("adoTst", tsContainer.saveToJSON(settings.getJAdESVersion()));
                    crit.append("adoTst");
                }
                if ((settings.FPolicyId != null) && !settings.FPolicyId.isEmpty()) {
                    hdr.setValue("sigPId", settings.FPolicyId.saveToJSON(settings.getJAdESVersion()));
                    crit.append("sigPId");
                }
                if ((settings.FSignedData != null) && !settings.FSignedData.isEmpty()) {
                    hdr.setValue("sigD", settings.FSignedData.saveToJSON(settings.getJAdESVersion()));
                    crit.append("sigD");
                }
                // crit is written only when something was marked critical.
                if ((crit.getLength() > 0)) {
                    hdr.setArray("crit", crit);
                }
                // signval is the base64url protected header; the signing input and the loaded
                // signature depend on these exact bytes.
                signval = SBJWCrypto.base64UrlEncode(hdr.write());
            } finally {
                Object[] o = {hdr};
                SBUtils.freeAndNil(o);
                hdr = (TElJsonObject) o[0];
                o[0] = crit;
                SBUtils.freeAndNil(o);
                crit = (TElJsonArray) o[0];
                o[0] = tsContainer;
                SBUtils.freeAndNil(o);
                tsContainer = (TElJAdESSignedDataTimestamps) o[0];
                byte[][] holder = new byte[1][];
                ArrayHelper.reset(holder, 0);
                holder[0] = signed;
                SBUtils.releaseArray(holder);
            }
            byte[] signingInput = null;
            TElRemoteSigningParams remSigningParams = null;
            byte[] signedbytes = SBUtils.emptyArray();
            String signedVal;
            // With external hash calculation the remote signer gets the unhashed input "header."
            // plus the signed data. For signed-data ordinal 3 the data part is left out, as in
            // validation.
            if (settings.getRemoteSigningMode() && ((settings.FRemoteSigningParams != null) && settings.FRemoteSigningParams.getExternalHashCalculation())) {
                if ((settings.getSignedDataType().fpcOrdinal() == 3)) {
                    signingInput = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(signval), SBUtils.bytesOfString("."));
                } else {
                    signingInput = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(signval), SBUtils.bytesOfString("."), getSignedData(nested, settings.getSignedDataType(), settings.getSignedData(), settings.getDataBase64()));
                }
            } else {
                // Otherwise the same input is hashed here with the algorithm's digest.
                TElHashFunction hashObj = new TElHashFunction(SBJAdES.SignAlgHashAlg[algorithm.fpcOrdinal()], (TElCPParameters) null, nested.owner.FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
                try {
                    byte[] headerBytes = SBUtils.bytesOfString(signval);
                    hashObj.update(headerBytes, 0, headerBytes == null ? 0 : headerBytes.length);
                    byte[][] holder = new byte[1][];
                    ArrayHelper.reset(holder, 0);
                    holder[0] = headerBytes;
                    SBUtils.releaseArray(holder);
                    hashObj.update(SBUtils.bytesOfString("."), 0, 1);
                    if ((settings.getSignedDataType().fpcOrdinal() != 3)) {
                        nested.owner.feedSignedData(hashObj, settings.getSignedDataType(), settings.getSignedData(), settings.getDataBase64());
                    }
                    signingInput = hashObj.finish();
                } finally {
                    Object[] o = {hashObj};
                    SBUtils.freeAndNil(o);
                    hashObj = (TElHashFunction) o[0];
                }
            }
            if (!settings.getRemoteSigningMode()) {
                if (!settings.FAsyncSigningMode) {
                    signedVal = ((TElJWSignatureEx) nested.owner.FOwner.FJWS).signCalcPub(signingInput, true, algorithm, signingCertificate);
                } else {
                    TElDCX509SignParameters csp = new TElDCX509SignParameters();
                    try {
                        // Each of the three PSS ordinals gets its own MGF constant and salt size,
                        // and the trailer field is set to 1.
                        if (((algorithm.fpcOrdinal() == 4) || (algorithm.fpcOrdinal() == 5) || (algorithm.fpcOrdinal() == 6) || (algorithm.fpcOrdinal() == 10) || (algorithm.fpcOrdinal() == 11) || (algorithm.fpcOrdinal() == 12))) {
                            csp.setSignatureAlgorithm(29697);
                            csp.setUsePSS(settings.getUsePSS());
                            if (csp.getUsePSS()) {
                                csp.setFixedPSSParams(true);
                                if ((algorithm.fpcOrdinal() == 10)) {
                                    csp.setMGFAlgorithm(516);
                                    csp.setSaltSize(32);
                                } else if ((algorithm.fpcOrdinal() == 11)) {
                                    csp.setMGFAlgorithm(517);
                                    csp.setSaltSize(48);
                                } else if ((algorithm.fpcOrdinal() == 12)) {
                                    csp.setMGFAlgorithm(518);
                                    csp.setSaltSize(64);
                                }
                                csp.setTrailerField(1);
                            }
                        } else {
                            if (((algorithm.fpcOrdinal() == 7) || (algorithm.fpcOrdinal() == 8) || (algorithm.fpcOrdinal() == 9) || (algorithm.fpcOrdinal() == 13) || (algorithm.fpcOrdinal() == 14) || (algorithm.fpcOrdinal() == 15))) {
                                csp.setSignatureAlgorithm(29702);
                                csp.setDSASignatureRawFormat(true);
                            }
                        }
                        settings.FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", signingInput, SBJAdES.SignAlgHashAlg[algorithm.fpcOrdinal()], csp, false, settings.FAsyncUserData, settings.FAsyncParams, asyncParams);
                        // Placeholder signature value for asynchronous signing
                        signedVal = "aA==";
                    } finally {
                        Object[] o = {csp};
                        SBUtils.freeAndNil(o);
                        csp = (TElDCX509SignParameters) o[0];
                    }
                }
            } else {
                signedbytes = SBUtils.emptyArray();
                if ((nested.owner.FOwner.FOnRemoteSign.method.method != null)) {
                    signedbytes = (nested.owner.FOwner.FOnRemoteSign.invoke(nested.owner.FOwner, settings, signingCertificate, signingInput));
                }
                // An empty or missing remote signature is an error.
                if (((signedbytes == null) || (signedbytes.length == 0))) {
                    throw new EElJAdESError(738576, "Remote signing failed");
                }
                // For these ordinals the remote result is converted to the raw JWS form. That
                // needs the field size from the certificate's EC key or from the remote signing
                // parameters, and an error is raised when neither gives one.
                if (((algorithm.fpcOrdinal() == 7) || (algorithm.fpcOrdinal() == 8) || (algorithm.fpcOrdinal() == 9) || (algorithm.fpcOrdinal() == 13) || (algorithm.fpcOrdinal() == 14) || (algorithm.fpcOrdinal() == 15))) {
                    int n = 0;
                    if (((signingCertificate != null) && ((signingCertificate.getKeyMaterial() instanceof TElECKeyMaterial)) && (((TElECKeyMaterial) signingCertificate.getKeyMaterial()).getFieldBits() > 0))) {
                        n = ((TElECKeyMaterial) signingCertificate.getKeyMaterial()).getFieldBits();
                    } else if (((remSigningParams = settings.FRemoteSigningParams) != null) && (remSigningParams.getECDSAFieldBits() > 0)) {
                        n = settings.FRemoteSigningParams.getECDSAFieldBits();
                    } else {
                        throw new EElJAdESError(738576, "Unknown elliptic curve field size for ECDSA signature. Use RemoteSigningParams.ECDSAFieldBits property.");
                    }
                    signedbytes = SBDSA.convertDSASignatureToRaw(signedbytes, n);
                }
                signedVal = SBJWCrypto.base64UrlEncodeBytes(signedbytes);
                byte[][] holder = new byte[1][];
                ArrayHelper.reset(holder, 0);
                holder[0] = signedbytes;
                SBUtils.releaseArray(holder);
            }
            byte[][] holder = new byte[1][];
            ArrayHelper.reset(holder, 0);
            holder[0] = signingInput;
            SBUtils.releaseArray(holder);
            // Parses what was just produced; this also takes the unprotected header from settings
            // and rebuilds the etsiU state.
            nested.owner.load(signval, signedVal, settings.FUnprotectedHeader);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

	/**
	 * Validates the timestamp kinds outermost first: archive, sig-and-refs, refs-only, signature,
	 * signed data, each with its own error and warning bits in Reasons. Certified times are reset,
	 * then set as valid timestamps are found. state.VM starts at the validation moment, or now,
	 * and valid archive timestamps move it back. Example: a signature timestamp at T1 and a later
	 * archive one at T2 give FCertifiedSigningTime T1 and FLastArchivalTime T2.
	 */
	public final TSBJAdESValidity internalValidateTimestamps(TElCustomCertStorage Certs, TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPs, int[] Reasons)
	{
		TimestampValidationState state = new TimestampValidationState();
		TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
		state.savedVM = null;
		state.CollectedOCSPResponses = OCSPs;
		state.CollectedCRLs = CRLs;
		state.CollectedCerts = Certs;
		state.Reasons = Reasons;
		state.self = this;
		result = TSBJAdESValidity.jasvValid;
		
		state.self.FCertifiedSigningTime = SBDateUtils.emptyDateTime();
		state.self.FLastArchivalTime = SBDateUtils.emptyDateTime();
		for (int i = 0, stop = (state.self.FCachedCertifiedRevTimes != null ? state.self.FCachedCertifiedRevTimes.length : 0) - 1; i <= stop; i++)
			state.self.FCachedCertifiedRevTimes[i] = SBDateUtils.emptyDateTime();
		// Receives times that are not kept, such as the refs-only minimum and the maxima of the
		// later kinds.
		Date dummyTime = SBDateUtils.emptyDateTime();
		// Signature and signed-data timestamps get an empty index array, so no unsigned data is
		// hashed for them.
		int[] dummyInt = new int[0];
		state.VM = (!SBDateUtils.isEmptyDateTime(state.self.FOwner.getValidationMoment())) ? state.self.FOwner.getValidationMoment() : SBDateUtils.dateTimeUtcNow();

		// The one-element arrays carry the validity and times back from each validation pass
		TSBJAdESValidity[] validity = {result};
		Date[] certifiedTime = {state.self.FCertifiedSigningTime};
		Date[] lastTime = {state.self.FLastArchivalTime};
		validateTimestamps(state, state.self.FArchiveTSPInfos, state.self.FArchiveTSPParamIndexes, 5, validity, certifiedTime, lastTime, 67108864, 134217728);
		result = validity[0];
		state.self.FCertifiedSigningTime = certifiedTime[0];
		state.self.FLastArchivalTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		certifiedTime = new Date[]{state.self.FCertifiedSigningTime};
		lastTime = new Date[]{dummyTime};
		validateTimestamps(state, state.self.FSigAndRefsTSPInfos, state.self.FSigAndRefsTSPParamIndexes, 4, validity, certifiedTime, lastTime, 16777216, 33554432);
		result = validity[0];
		state.self.FCertifiedSigningTime = certifiedTime[0];
		dummyTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		lastTime = new Date[]{dummyTime};
		validateTimestamps(state, state.self.FRefsOnlyTSPInfos, state.self.FRefsOnlyTSPParamIndexes, 3, validity, new Date[]{dummyTime}, lastTime, 4194304, 8388608);
		result = validity[0];
		dummyTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		certifiedTime = new Date[]{state.self.FCertifiedSigningTime};
		lastTime = new Date[]{dummyTime};
		validateTimestamps(state, state.self.FSignatureTSPInfos, dummyInt, 2, validity, certifiedTime, lastTime, 1048576, 2097152);
		result = validity[0];
		state.self.FCertifiedSigningTime = certifiedTime[0];
		dummyTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		validateTimestamps(state, state.self.FSignedDataTSPInfos, dummyInt, 1, validity, new Date[]{dummyTime}, new Date[]{dummyTime}, 65536, 131072);
		return validity[0];
	}

	/**
	 * Baseline-B here means a claimed signing time is present.
	 */
	public final boolean isBaselineB()
	{
		return !SBDateUtils.isEmptyDateTime(FClaimedSigningTime);
	}

	/**
	 * Baseline-T plus a signing certificate that validates offline at the earliest archive
	 * timestamp time, or at the validation moment when there is none. Offline mode is forced for
	 * the check and restored in finally. An exception gives false unless the default handler
	 * rethrows it.
	 */
	public final boolean isBaselineLT()
	{
		boolean result;
		result = isBaselineT();
		if (result)
		{
			Date time = SBDateUtils.emptyDateTime();
			for (int i = 0, stop = getArchiveTimestampCount() - 1; i <= stop; i++)
			{
				// Keeps the earliest non-empty archive time.
				if (SBDateUtils.isEmptyDateTime(time) || (!SBDateUtils.isEmptyDateTime(getArchiveTimestamp(i).getTime()) && SBDateUtils.dateTimeCompare(time, getArchiveTimestamp(i).getTime()) > 0))
					time = getArchiveTimestamp(i).getTime();
			}
			result = false;
			try
			{
				boolean settings = FOwner.FOfflineMode;
				try
				{
					FOwner.FOfflineMode = true;
					result = validateCertificate(getSigningCertificate(), time).fpcOrdinal() == 2;
				}
				finally
				{
					FOwner.FOfflineMode = settings;
				}
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, FOwner.getInternalObjectID()))
					throw e;
			}
		}
		return result;
	}

	/**
	 * Baseline-LTA: at least one archive timestamp and the LT check passes.
	 */
	public final boolean isBaselineLTA()
	{
		return getArchiveTimestampCount() > 0 && isBaselineLT();
	}

	/**
	 * Baseline-T: Baseline-B plus at least one signature timestamp.
	 */
	public final boolean isBaselineT()
	{
		return isBaselineB() && getSignatureTimestampCount() > 0;
	}

	/**
	 * Fills the PKI cache once: certificates, then CRLs, then OCSP responses. The certificate
	 * ranges are computed from the cache size after each step, so the order matters. The OCSP
	 * certificate count and the length of the certified-time array are set in finally, matching
	 * whatever was added even if extraction throws.
	 */
	public final void loadPKICache()
	{
		PKICacheLoadState state = new PKICacheLoadState();
		state.self = this;
		if (!FCacheLoaded)
		{
			FCacheLoaded = true;
			try
			{
				internalExtractAllCertificates(state);
				internalExtractAllCRLs(state);
				internalExtractAllOCSPResponses(state);
			}
			finally
			{
				FExtractedCertificateOCSPCount = state.self.FCachedCertificates.getCount() - state.self.FExtractedCertificateCount - state.self.FExtractedCertificateTSPCount;
				Date[][] tempArrayOfSaturnDate0 = new Date[1][];
				ArrayHelper.fillNullAt(tempArrayOfSaturnDate0, 0);
				tempArrayOfSaturnDate0[0] = state.self.FCachedCertifiedRevTimes;
				SBUtils.setDateTimeArrayLength(tempArrayOfSaturnDate0, state.self.FCachedCertifiedRevs.getCount());
				state.self.FCachedCertifiedRevTimes = tempArrayOfSaturnDate0[0];
			}
		}
	}

	/**
	 * Finishes each hash function once and sends each client the digest for its algorithm, storing
	 * each reply as a token in Container. A client error raises an error unless timestamp failures
	 * are ignored. Then the first error code is returned, and later successes are still stored.
	 * Example: two clients, the first failing with code 5, return 5 and store one token.
	 * Containers with a canonicalization algorithm are refused.
	 */
	public final int performTimestamping(ArrayList TSPClients, ArrayList Digesters, TElJAdESTimestampContainer Container)
	{
		int result = 0;
		// One reply object serves every client; each token takes resp.ReplyCMS right after its own
		// request.
		TElTSPReply resp = new TElTSPReply();
		if (!SBStrUtils.stringIsEmpty(Container.getCanonicalizationAlgorithm()))
			throw new EElJAdESError(738581, "Unknown canonicalization algorithm");
		TElByteArrayList digests = new TElByteArrayList();
		try
		{
			for (int i = 0, stop = Digesters.getCount() - 1; i <= stop; i++)
				digests.add(((TElHashFunction)Digesters.getItem(i)).finish());
			for (int i = 0, stop = TSPClients.getCount() - 1; i <= stop; i++)
			{
				byte[] digest = SBUtils.emptyArray();
				TElCustomTSPClient TSPClient = (TElCustomTSPClient)TSPClients.getItem(i);
				for (int j = 0, stop2 = Digesters.getCount() - 1; j <= stop2; j++)
				{
					if (TSPClient.getHashAlgorithm() == ((TElHashFunction)Digesters.getItem(j)).getAlgorithm())
					{
						digest = digests.getItem(j);
						break;
					}
				}
				int err = TSPClient.timestamp(digest, resp);
				if (err != 0)
				{
					if (!FOwner.getIgnoreTimestampFailure())
						throw new EElJAdESError(738571, err, "Timestamp failed (%d).", err);
					else if (result == 0)
						result = err;
				}
				else
				{
					TElJAdESTimestampToken token = new TElJAdESTimestampToken();
					Container.add(token);
					token.setValue(resp.ReplyCMS);
				}
			}
		}
		finally
		{
			Object[] os = {digests};
			SBUtils.freeAndNil(os);
			digests = (TElByteArrayList)os[0];
		}
		return result;
	}

	/**
	 * Frees the countersignature at Index and removes it from the countersignature list; an index
	 * out of range raises an error.
	 */
	public final void removeCountersignature(int Index)
	{
		if (Index < 0 || FCountersignatures.getCount() <= Index)
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		TElJAdESSignatureInfo item = (TElJAdESSignatureInfo)FCountersignatures.getItem(Index);
		FCountersignatures.setItem(Index, null);
		Object[] os = {item};
		SBUtils.freeAndNil(os);
		item = (TElJAdESSignatureInfo)os[0];
		FCountersignatures.removeAt(Index);
	}

	/**
	 * Writes the flattened JWS members "protected", "header" and "signature" into JSONResult.
	 * Countersignatures are brought up to date first, so their latest state is in the header. An
	 * unsigned object raises an error.
	 */
	public final void saveToJSON(TElJsonObject JSONResult)
	{
		if (FEncodedSignature == null || FEncodedSignature.length() == 0)
			throw new EElJAdESError(738578, "Failed to save signature: not signed");
		updateCountersignatures();
		if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
			JSONResult.setStringValue("protected", FEncodedHeader);
		if (FUnprotectedHeader != null && FUnprotectedHeader.getCount() > 0)
			JSONResult.setObject("header", FUnprotectedHeader);
		JSONResult.setStringValue("signature", FEncodedSignature);
	}

	/**
	 * Rewrites the cSig entries of countersignatures changed since they were last written,
	 * updating nested ones first, so a change deep down reaches the outermost header. An entry is
	 * found by the countersignature's position in FUnprotectedEtsiParams, which is its etsiU
	 * index. It is rewritten in the array's form, encoded or plain.
	 */
	public final void updateCountersignatures()
	{
		TElJsonObject cSig = null;
		TElJsonObject settings = null;
		for (int i = 0, stop = FCountersignatures.getCount() - 1; i <= stop; i++)
		{
			TElJAdESSignatureInfo cSigInfo = (TElJAdESSignatureInfo)FCountersignatures.getItem(i);
			cSigInfo.updateCountersignatures();
			if (cSigInfo.FUpdated)
			{
				if (FUnprotectedHeader == null)
					throw new EElJAdESError(738561, "Internal error");
				TElJsonArray etsiU = FUnprotectedHeader.getArray("etsiU");
				int idx = -1;
				for (int j = 0, stop2 = FUnprotectedEtsiParams.getCount() - 1; j <= stop2; j++)
				{
					if (FUnprotectedEtsiParams.getItem(j) == cSigInfo)
					{
						idx = j;
						break;
					}
				}
				if (idx < 0 || etsiU.getLength() <= idx)
					throw new EElJAdESError(738561, "Internal error");
				try
				{
					settings = new TElJsonObject();
					cSig = new TElJsonObject();
					cSig.setStringValue("payload", FEncodedSignature);
					cSigInfo.saveToJSON(cSig);
					settings.setValue("cSig", cSig);
					// settings now owns cSig, so it is not freed separately.
					cSig = null;
					if (!FEtsiUClearInstance)
					{
						etsiU.setItem(idx, new TElJsonValue(SBJWCrypto.base64UrlEncode(settings.write())));
					}
					else
					{
						etsiU.setItem(idx, settings);
						// The array now owns settings.
						settings = null;
					}
				}
				finally
				{
					Object[] os = {settings};
					SBUtils.freeAndNil(os);
					settings = (TElJsonObject)os[0];
					Object[] os1 = {cSig};
					SBUtils.freeAndNil(os1);
					cSig = (TElJsonObject)os1[0];
				}
				cSigInfo.FUpdated = false;
			}
		}
	}

	/**
	 * Adds a signature timestamp; fails if the signature is already Baseline-T.
	 */
	public final void upgradeToBaselineT(TElCustomTSPClient TSPClient)
	{
		if (isBaselineT())
			throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
		addSignatureTimestamp(TSPClient);
	}

  /**
   * Validates a certificate at the given time without collecting any data.
   */
  public final TSBJAdESValidity validateCertificate(TElX509Certificate Certificate, Date ValidationMoment)
  {
  	TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
  	return validateCertificateAndCollectRevocationInfo(Certificate, ValidationMoment, null, null, null);
  }
    
    /**
     * Validates Certificate's chain using the PKI cache, the certified groups with their
     * certification times, the trusted certificates and any given storages. Every certificate, CRL
     * and OCSP response the validator used is copied back into those storages and the cache.
     * Returns valid, invalid or incomplete and records the last chain state; a null certificate is
     * invalid.
     */
    public final TSBJAdESValidity validateCertificateAndCollectRevocationInfo(obnorix.Base.TElX509Certificate Certificate, java.util.Date MinRevocationFreshness, obnorix.Base.TElCustomCertStorage CertStorage, obnorix.Base.TElCustomCRLStorage CRLStorage, obnorix.Base.TElOCSPResponseStorage OCSPStorage)
    {
        try
        {
        JAdESSignatureInfoScopeH JAdESSignatureInfoScopeH = new JAdESSignatureInfoScopeH();
        TSBJAdESValidity Result;
        TElX509CertificateValidator Val = null;
        int I = 0;
        int CertificateValidityReason = 0;
        TSBCertificateValidity CertificateValidity;

            Result = TSBJAdESValidity.jasvInvalid;
            CertificateValidity = TSBCertificateValidity.cvOk;
            JAdESSignatureInfoScopeH.owner = this;
            
            if (Certificate != null)
            {
                Result = TSBJAdESValidity.jasvIncomplete;
                CertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                CertificateValidityReason = 0;
                loadPKICache();                
                
                
                // A validator supplied by the processor is used as configured. Only a private one
                // is set up and seeded from the storages here, and only that one is freed at the
                // end.
                Val = (FOwner.getCertificateValidator() == null) ? new TElX509CertificateValidator(null) : FOwner.getCertificateValidator();
                try
                {
                    // initialize revocation checks
                    if (FOwner.getCertificateValidator() == null)
                    {
                        Val.setCheckCRL(true);
                        Val.setCheckOCSP(true);
                        Val.setOfflineMode(FOwner.getOfflineMode());

                        // initialize validation logic
                        if (FOwner.getIgnoreChainValidationErrors())
                        {
                            // Ignoring chain errors switches off the mandatory revocation checks
                            // and accepts invalid, self-signed and CA-key-usage-violating
                            // certificates.
                            Val.setMandatoryCRLCheck(false);
                            Val.setMandatoryOCSPCheck(false);
                            Val.setMandatoryRevocationCheck(false);
                            Val.setCheckValidityPeriodForTrusted(false);
                            Val.setIgnoreCAKeyUsage(true);
                            Val.setValidateInvalidCertificates(true);
                            Val.setForceCompleteChainValidationForTrusted(false);
                            Val.setImplicitlyTrustSelfSignedCertificates(true);
                        }

                        // add the supplied certificates, CRLs and OCSP responses
                        if (CertStorage != null && CertStorage.getCount() > 0)
                        {
                            Val.addKnownCertificates(CertStorage);
                        }

                        if (CRLStorage != null && CRLStorage.getCount() > 0)
                        {
                            Val.addKnownCRLs(CRLStorage);
                        }

                        if (OCSPStorage != null && OCSPStorage.getCount() > 0)
                        {
                            Val.addKnownOCSPResponses(OCSPStorage);
                        }

                        // Missing issuers are fetched through handleCACertificateNeeded, which
                        // searches the cache and then the events.
                        Val.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded",
                                                                            new Class[]{ DestructibleObject.class, TElX509Certificate.class }));
                    }

                    // add PKI cache
                    Val.addKnownCertificates(FCachedCertificates);
                    Val.addKnownCRLs(FCachedCRLs);
                    Val.addKnownOCSPResponses(FCachedOCSPResponses);

                    // add certified validation data cache
                    for (I = 0; I <= FCachedCertifiedRevs.getCount() - 1; I++)
                    {
                        // Each certified group is passed with the time a valid timestamp certified
                        // it, or the empty date when none did.
                        Object tempVar = FCachedCertifiedRevs.getItem(I);
                        if (tempVar instanceof TElCustomCertStorage)
                        {
                            Val.addKnownCertificates((TElCustomCertStorage)tempVar,
                                FCachedCertifiedRevTimes[I], (short)2);
                        }
                        else if (tempVar instanceof TElCustomCRLStorage)
                        {
                            Val.addKnownCRLs((TElCustomCRLStorage)tempVar,
                                FCachedCertifiedRevTimes[I],(short)2);
                        }
                        else if (tempVar instanceof TElOCSPResponseStorage)
                        {
                            Val.addKnownOCSPResponses((TElOCSPResponseStorage)tempVar,
                                FCachedCertifiedRevTimes[I],(short)2);
                        }
                    }

                    // add trusted certificates
                    if (FOwner.getTrustedCertificates() != null)
                    {
                        Val.addTrustedCertificates(FOwner.getTrustedCertificates());
                    }

                    doBeforeCertificateValidate(JAdESSignatureInfoScopeH, Certificate, Val);

                    try
                    {
                        Val.setCacheValidationResults(false);
                        TElX509CertificateValidateResult r = null;

                        r = new TElX509CertificateValidateResult();

                        try
                        {
                            // the given revocation time is used unless it is empty or later than the validation moment
                            if (!SBDateUtils.isEmptyDateTime(MinRevocationFreshness) && (SBDateUtils.isEmptyDateTime(FOwner.getValidationMoment()) || !SBDateUtils.dateTimeAfter(MinRevocationFreshness, FOwner.getValidationMoment())))
                            {
                                Val.validate(Certificate, null, FOwner.getForceCompleteChainValidation(), MinRevocationFreshness, 
                                    FOwner.getValidationMoment(), r);
                            }
                            else
                            {
                                Val.validate(Certificate, null, FOwner.getForceCompleteChainValidation(), FOwner.getValidationMoment(), 
                                    FOwner.getValidationMoment(), r);
                            }

                            CertificateValidity = r.Validity;
                            CertificateValidityReason = r.Reason;
                        }
                        finally
                        {
                            Object[] tempObj1 = new Object[] {r};
                            SBUtils.freeAndNil(tempObj1);
                            r = ((TElX509CertificateValidateResult)tempObj1[0]);
                        }
                    }
                    catch (Exception e)
                    {
                        // The error is swallowed only when chain errors are ignored and the
                        // default handler does not ask to rethrow. The result then stays
                        // incomplete with the chain unvalidated.
                        if (SBBaseClasses.defaultExceptionHandler(e, FOwner.getInternalObjectID()) || !FOwner.getIgnoreChainValidationErrors())
                        {
                            doAfterCertificateValidate(JAdESSignatureInfoScopeH, Certificate, Val,
                                TSBCertificateValidity.cvInvalid, 1);
                            FLastCertificateValidity = TSBCertificateValidity.cvInvalid;
                            FLastCertificateValidityReason = 1;
                            throw(e);
                        }
                    }

                    doAfterCertificateValidate(JAdESSignatureInfoScopeH, Certificate, Val,
                        CertificateValidity, CertificateValidityReason);
                    FLastCertificateValidity = CertificateValidity;
                    FLastCertificateValidityReason = CertificateValidityReason;

                    // Validator verdict ordinal 0 maps to valid and 2 to invalid; any other
                    // verdict stays incomplete.
                    int tempVar2 = CertificateValidity.fpcOrdinal();
                    if (tempVar2 == 0)
                    {
                        Result = TSBJAdESValidity.jasvValid;
                    }
                    else if (tempVar2 == 2)
                    {
                        Result = TSBJAdESValidity.jasvInvalid;
                    }

                    // add PKI from validator cache (if set)
                    for (I = 0; I <= Val.getUsedCertificates().getCount() - 1; I++)
                    {
                        // Used data goes into the caller's storage and the cache, each only once.
                        // It lands after the extracted ranges, so duplicate removal never counts
                        // it.
                        if (CertStorage != null && CertStorage.indexOf(Val.getUsedCertificates().getCertificate(I)) < 0)
                        {
                            CertStorage.add(Val.getUsedCertificates().getCertificate(I), true);
                        }

                        if (FCachedCertificates.indexOf(Val.getUsedCertificates().getCertificate(I)) < 0)
                        {
                            FCachedCertificates.add(Val.getUsedCertificates().getCertificate(I), true);
                        }
                    }
                    for (I = 0; I <= Val.getUsedCRLs().getCount() - 1; I++)
                    {
                        if (CRLStorage != null && CRLStorage.indexOf(Val.getUsedCRLs().getCRL(I)) < 0)
                        {
                            CRLStorage.add(Val.getUsedCRLs().getCRL(I));
                        }

                        if (FCachedCRLs.indexOf(Val.getUsedCRLs().getCRL(I)) < 0)
                        {
                            FCachedCRLs.add(Val.getUsedCRLs().getCRL(I));
                        }
                    }
                    for (I = 0; I <= Val.getUsedOCSPResponses().getCount() - 1; I++)
                    {
                        if (OCSPStorage != null && OCSPStorage.indexOf((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I)) < 0)
                        {
                            OCSPStorage.add((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I));
                        }

                        if (FCachedOCSPResponses.indexOf((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I)) < 0)
                        {
                            FCachedOCSPResponses.add((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I));
                        }
                    }
                }
                finally
                {
                    if (FOwner.getCertificateValidator() == null)
                    {
                        Object[] tempObj3 = new Object[] {Val};
                        SBUtils.freeAndNil(tempObj3);
                        Val = ((TElX509CertificateValidator)tempObj3[0]);
                    }
                }
            }
            else
            {
                Result = TSBJAdESValidity.jasvInvalid;
                FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                FLastCertificateValidityReason = 0;
            }

            return Result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the original throwable, checked or
        // not, propagates unchanged while callers see a RuntimeException return type.
        throw (T) thrown;
    }
}
