package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBJWValidationResult;
import obnorix.Base.TSBString;

public class TElJAdESSignatureInfo extends DestructibleObject
    {

    TElJAdESSignatureProcessor FOwner;

    TElJAdESSignatureInfo FOwnerSignature;

    TSBJWSignAlgorithm FAlgorithm;

    TSBJAdESSignedDataType FSignedDataType;

    boolean FDataBase64;

    short FJAdESVersion;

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

    static
    {
        fpc_init_typed_consts_helper();
    }

    // Adds the revocation item and stores its index, growing the index array to the list size
    public static final int addCertifiedRev(PKICacheLoadState Self, DestructibleObject ACertifiedRev, int Time)
    {
        int tempInt;
        tempInt = Self.self.FCachedCertifiedRevs.addItem(ACertifiedRev);
        Self.self.FCachedCertifiedRevIndexes = (int[])ArrayHelper.resizeArray(Self.self.FCachedCertifiedRevIndexes, new int[Self.self.FCachedCertifiedRevs.getCount()], false, true);
        Self.self.FCachedCertifiedRevIndexes[tempInt] = Time;
        return tempInt;
    }

    public static final void loadCountersignatureFromCompact(LoadUnprotectedState Self, TElJAdESSignatureInfo Countersignature, String Compact)
    {
        TElStringTokenizer Tkn = new TElStringTokenizer();
        String Hdr = "";
        String Payload = "";
        String Signature = "";

        try
        {
            // Splits header.payload.signature. Empty tokens are kept so that an empty middle part
            // still yields three parts.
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

            // The signature is taken with getRest, so any further dots stay inside it.
            String[] tempVar2 = {Signature};
            if (!Tkn.getRest(tempVar2))
            {
                throw new EElJAdESError(738579, "Invalid compact encoded countersignature");
            }

            Signature = tempVar2[0];

            // The header is parsed before the payload check, so a malformed header throws even
            // when the payload also mismatches.
            Countersignature.load(Hdr, Signature, null);

            // the countersignature's payload must be the signature it countersigns
            if (!Payload.equals(Self.self.FEncodedSignature))
            {
                // A payload mismatch is recorded on the countersignature and does not abort
                // loading.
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

    public static final void loadCountersignatureFromJSON(LoadUnprotectedState Self, TElJAdESSignatureInfo Countersignature, TElJsonObject JSONCountersignature)
    {

        // An absent "payload" is read as EmptyString and compared like any other value.
        String Payload = SBJWCrypto.getJSONValueIfExists(JSONCountersignature, "payload", SBStrUtils.EmptyString);
        if (!Payload.equals(Self.self.FEncodedSignature))
        {
            Countersignature.FInvalidPayload = true;
        }
        String[] tempStr = {Payload};
        SBUtils.releaseString(tempStr);
        Payload = tempStr[0];

        // General serialization uses only the first entry of "signatures". Without that array the
        // object is treated as flattened and loaded as is.
        TElJsonArray Signatures = JSONCountersignature.getArrayIfExists("signatures");
        if (Signatures != null)
        {
            if (Signatures.getLength() > 0)
            {
                JSONCountersignature = Signatures.getObject(0);
            }
            else
            {
                // An empty "signatures" array loads nothing, but FInvalidPayload may already be
                // set above.
                return;
            }
        }

        loadSingleCountersignatureFromJSON(Self, Countersignature, JSONCountersignature);
    }

    public TElJAdESSignatureInfo()
    {
    }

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

    public final TSBJAdESValidity addTimestampValidationData()
    {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        return addTimestampValidationData((boolean)true,(boolean)true,(boolean)true,(boolean)false,(boolean)false,(boolean)false);
    }

    public final TSBJAdESValidity addValidationDataRefs()
    {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        return addValidationDataRefs((TElX509Certificate)null,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(int)28932,(boolean)false,(boolean)true);
    }

    public final TSBJAdESValidity addValidationDataValues()
    {
        TSBJAdESValidity result;
        result = TSBJAdESValidity.jasvInvalid;
        return addValidationDataValues((TElX509Certificate)null,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)true,(boolean)false,(boolean)false,(boolean)false);
    }

    public final void extractAllCRLs(TElCustomCRLStorage Storage)
    {
        extractAllCRLs( Storage,(boolean)false);
    }

    public final void extractAllCertificates(TElCustomCertStorage Storage)
    {
        extractAllCertificates( Storage,(boolean)false,(boolean)false,(boolean)false);
    }

    public final void extractAllOCSPResponses(TElOCSPResponseStorage Storage)
    {
        extractAllOCSPResponses( Storage,(boolean)false);
    }

    /**
     * Every hash function in Calcs receives the same bytes in the same order. A null buffer is fed
     * with length 0.
     */
    public final void feedSignedData(ArrayList Calcs, TSBJAdESSignedDataType SignedDataType, TElJAdESSigData SigData, boolean DataBase64)
    {
        byte[] objectData;
        switch (SignedDataType.fpcOrdinal())
        {
            case 0:
                // A top-level signature hashes the owner's encoded payload. A countersignature
                // hashes the encoded signature of the signature it countersigns.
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
                // Each referenced object is either requested as a whole buffer and hashed here, or
                // handed to doFeedObject with the hash list so the handler updates Calcs itself.
                if (!FOwner.getUseFeedObjectEvent())
                {
                    for (int k_ = 0, stop_ = SigData.getParams().getCount() - 1; k_ <= stop_; k_++)
                    {
                        objectData = SBUtils.emptyArray();
                        String contentType = SBStrUtils.EmptyString;
                        // ContentTypes may be shorter than Params. Missing entries are passed as
                        // EmptyString.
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
     * Builds one line per parameter, joined with CRLF and with no trailing CRLF, then encodes it
     * as UTF-8. For example, params ["(request target)", "Host"] with method "GET", path "/a" and
     * value "x" give "get /a\r\nhost: x".
     */
    public final byte[] formatHTTPHeaders(TElJAdESSigData SigData)
    {
        byte[] result;
        FormatHeadersState Self = new FormatHeadersState();
        TSBString Method = new TSBString();
        TSBString Path = new TSBString();

        Self.self = this;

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
                    // Cleared for each field so values from the previous field are not repeated.
                    Values.clear();
                    doHTTPHeaderFieldNeeded(Self, Field, Values);
                    // The field name is lowercased. Values are written as the handler returned
                    // them, separated by ", ".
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
                    // Method and Path are reset so that a handler which sets nothing yields an
                    // empty method and path.
                    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Method);
                    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Path);
                    doHTTPHeaderRequestTargetNeeded(Self, Method, Path);
                    // Appends the lowercased method, a space and the path as the request-target
                    // line, using Method as the buffer for the result.
                    TSBString.plus(Res + SBStrUtils.stringToLower(TSBString.assign(Method)) + " ", Path).fpcDeepCopy(Method);
                    Res = TSBString.assign(Method);
                }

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
     * Looks up the issuer of Child by requiring the child's issuer name as subject. The result is
     * whatever doCertificateNeeded returns and may be null.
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
            // When the child carries an authority key identifier, its key id is added as an extra
            // criterion, which narrows matches among issuers with the same name.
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
     * FJAdESVersion must be set before this call, since every sub-object parser below receives it.
     */
    public final void load(String Header, String Signature, TElJsonObject UnprotectedHeader)
    {
        FEncodedHeader = Header;
        FEncodedSignature = Signature;
        // The unprotected header is cloned, so the caller keeps ownership of the object it passed.
        FUnprotectedHeader = (UnprotectedHeader==null)? (null) : ((TElJsonObject)(UnprotectedHeader.cloneObject()));
        // The header is decoded from base64url and must parse to a JSON object. Any other result
        // is reported with the same error as an unknown algorithm.
        FProtectedHeader = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecodeBytes(FEncodedHeader)), (boolean)true);
        if (FProtectedHeader == null)
        {
            throw new EElJAdESError(738568, "Unknown signing algorithm");
        }

        FAlgorithm = SBJWCrypto.parseJWSignAlgorithm(SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "alg", SBStrUtils.EmptyString));
        // Ordinal 0 is the unrecognised-algorithm value, so a missing or unknown "alg" is rejected
        // before the remaining fields are read.
        if (FAlgorithm.fpcOrdinal() == 0)
        {
            throw new EElJAdESError(738568, "Unknown signing algorithm");
        }

        TElJsonValue val = (TElJsonValue)FProtectedHeader.getValueIfExists("b64");
        if (val != null)
        {
            // FDataBase64 changes only when "b64" is present. Otherwise it keeps its previous
            // value.
            FDataBase64 = val.getAsBoolean();
        }

        FObjectType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "typ", SBStrUtils.EmptyString);
        FContentType = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "cty", SBStrUtils.EmptyString);
        String dt = SBJWCrypto.getJSONValueIfExists(FProtectedHeader, "sigT", SBStrUtils.EmptyString);
        // FClaimedSigningTime is set only when "sigT" is non-empty and otherwise keeps its
        // previous value.
        if (!SBStrUtils.stringIsEmpty(dt))
        {
            FClaimedSigningTime = SBDateUtils.iso8601TimeToDateTime(dt);
        }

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

        // Without "sigD" the signature covers the payload. An unrecognised mechanism id falls
        // through to jasdtCustom, which feedSignedData treats like the object-by-URI types.
        FSignedDataType = TSBJAdESSignedDataType.jasdtPayload;
        TElJsonObject jSigD = FProtectedHeader.getObjectIfExists("sigD");
        if (jSigD != null)
        {
            FSignedData.loadFromJSON(jSigD, FJAdESVersion);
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

        // Runs last because it works with the already parsed protected header and the cloned
        // unprotected header.
        loadUnprotectedEtsiParams();
    }
}
