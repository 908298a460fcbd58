package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBString;

// Holds the data and validation state of one JAdES signature.
public class TElJAdESSignatureInfo extends DestructibleObject {

    TElJAdESSignatureProcessor FOwner;
    TElJAdESSignatureInfo FOwnerSignature;
    ArrayList FUnprotectedEtsiParams;
    int[] FCachedCertifiedRevIndexes;
    Date[] FCachedCertifiedRevTimes;

    public static final void removeDuplicateOCSPResponses(ValidationDataVars vars, TElOCSPResponseStorage responseStore) {
        // Walk backwards so that removing an item does not shift the items still to be visited.
        for (int idx = responseStore.getCount() - 1; idx >= 0; idx--) {
            int i = vars.self.FCachedOCSPResponses.indexOf(responseStore.getResponse(idx));
            // Only responses among the first FExtractedOCSPResponseCount cached entries count as
            // duplicates.
            if ((i >= 0) && (i < vars.self.FExtractedOCSPResponseCount)) {
                responseStore.remove(idx);
            }
        }
    }

    public static final void clearCountersignatures(UnprotectedParamsVars vars) {
        vars.self.FCountersignatures.clear();
    }

    public static final void clearTSPInfos(UnprotectedParamsVars vars, ArrayList a) {
        for (int idx = 0; idx <= a.getCount() - 1; idx++) {
            TElClientTSPInfo info = (TElClientTSPInfo)a.getItem(idx);
            // Nil the slot before freeing so the list never holds a freed object.
            a.setItem(idx, null);
            Object[] holder = {info};
            SBUtils.freeAndNil(holder);
        }
        a.clear();
    }

    public static final void doHTTPHeaderFieldNeeded(HTTPHeaderVars vars, String fieldName, TElStringList fieldValues) {
        // The event is raised only when a handler is assigned.
        if (vars.self.FOwner.FOnHTTPHeaderFieldNeeded.method.handler != null) {
            vars.self.FOwner.FOnHTTPHeaderFieldNeeded.invoke(vars.self.FOwner, vars.self, fieldName, fieldValues);
        }
    }

    public static final void doHTTPHeaderRequestTargetNeeded(HTTPHeaderVars vars, TSBString requestMethod, TSBString requestURI) {
        if (vars.self.FOwner.FOnHTTPHeaderRequestTargetNeeded.method.handler != null) {
            TElJAdESHTTPHeaderRequestTargetNeededEventParams args = new TElJAdESHTTPHeaderRequestTargetNeededEventParams();
            try {
                args.RequestMethod = TSBString.assign(requestMethod);
                args.RequestURI = TSBString.assign(requestURI);
                vars.self.FOwner.FOnHTTPHeaderRequestTargetNeeded.invoke(vars.self.FOwner, vars.self, args);
                // Copy the handler's values back into the caller's strings, which act as out
                // parameters.
                TSBString.assign(args.RequestMethod).fpcDeepCopy(requestMethod);
                TSBString.assign(args.RequestURI).fpcDeepCopy(requestURI);
            } finally {
                // The event arguments are freed even if the handler throws.
                Object[] holder = {args};
                SBUtils.freeAndNil(holder);
            }
        }
    }

    public static final void addCertificateThumbprintToHeader(InternalSignVars vars, TElJsonObject jsonHeader, TElJsonArray xCertsArray, TElX509Certificate cert, int digestAlgorithm) {
        switch (digestAlgorithm) {
            case 28929: // SHA-1
                jsonHeader.setStringValue("x5t", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray160(cert.getHashSHA1())));
                break;
            case 28932: // SHA-256
                jsonHeader.setStringValue("x5t#S256", SBJWCrypto.base64UrlEncodeBytes(SBBufferUtils.digestToByteArray256(cert.getHashSHA256())));
                break;
            // Only the object form has its header name added to xCertsArray.
            default: {
                TElJsonObject jsonX5thObj = createCertificateThumbprintObject(vars, cert, digestAlgorithm);
                jsonHeader.setValue("x5t#o", jsonX5thObj);
                xCertsArray.append("x5t#o");
                break;
            }
        }
    }

    public static final TElJsonObject createCertificateThumbprintObject(InternalSignVars vars, TElX509Certificate cert, int digestAlgorithm) {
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

    public static final byte[] getSignedData(InternalSignVars vars, TSBJAdESSignedDataType dataType, TElJAdESSigData sigData, boolean typeForSigning) {
        byte[] result;
        // ordinal 0: payload, 1: HTTP headers, anything else: signed objects
        switch (dataType.fpcOrdinal()) {
            case 0:
				{
					// A countersignature signs its owner signature's encoded bytes instead of the
					// payload.
					if (vars.self.FOwnerSignature == null)
						result = vars.self.FOwner.getEncodedPayloadBytes(typeForSigning);
					else
						result = vars.self.FOwnerSignature.getEncodedSignatureBytes(typeForSigning);
					break;
				}
            case 1:
                result = vars.self.formatHTTPHeaders(sigData);
                break;
            default:
                result = SBUtils.emptyArray();
                // Object data is concatenated in parameter order. With no parameters the result is
                // empty.
                for (int j = 0, j_high = sigData.getParams().getCount() - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
                    byte[] objData = SBUtils.emptyArray();
                    // If there are fewer content types than URIs, the missing ones are passed as
                    // empty strings.
                    String contentType = ((sigData.getContentTypes().getCount() <= j) ? SBStrUtils.EmptyString : sigData.getContentTypes().getString(j));
                    String uri = sigData.getParams().getString(j);
                    // One-element array used as an in/out parameter for doObjectNeeded.
                    byte[][] outParam = new byte[1][];
                    ArrayHelper.initElement(outParam, 0);
                    outParam[0] = objData;
                    vars.self.doObjectNeeded(uri, contentType, typeForSigning, outParam);
                    objData = outParam[0];
                    result = SBBufferUtils.sbConcatArrays(result, objData);
                }
                break;
        }
        return result;
    }

    public static final void addUniqueHashFuncsFromTSPInfo(TimestampValidationState vars, ArrayList tspInfos, ArrayList hashFuncs) {
        for (int j = 0, j_high = tspInfos.getCount() - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
            TElClientTSPInfo tspInfo = (TElClientTSPInfo)(DestructibleObject)tspInfos.getItem(j);
            boolean found = false;
            // Linear search keeps one hash function per distinct algorithm, so duplicate timestamp
            // algorithms add nothing.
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

    public static final TElHashFunction cloneHashFuncByAlg(TimestampValidationState vars, ArrayList hashFuncs, int hashAlgorithm) {
        for (int j = 0, j_high = hashFuncs.getCount() - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
            // Returns a clone of the first match rather than the list's own item. Returns null
            // when no function has that algorithm.
            if (((TElHashFunction)hashFuncs.getItem(j)).getAlgorithm() == hashAlgorithm)
				return (TElHashFunction)((TElHashFunction)hashFuncs.getItem(j)).clone();
        }
        return null;
    }

    // Moves the certification time of cached revocation data back to the timestamp's time where the timestamp covers it.
    public static final void updatedCertifiedRevs(TimestampValidationState vars, Date timestampTime, int rType, int rawEtsiUVCount) {
        if ((rType == 1) || (SBDateUtils.isEmptyDateTime(timestampTime)))
			return;
        // Clamp the count so the index loops below stay within FUnprotectedEtsiParams.
        if (vars.self.FUnprotectedEtsiParams.getCount() < rawEtsiUVCount)
			rawEtsiUVCount = vars.self.FUnprotectedEtsiParams.getCount();
        // These are separate switches rather than one, so type 4 runs both the type 2 pass and the
        // type 3 pass.
        switch (rType) {
            case 2:
            case 4:
                // A null index array gives zero iterations. FCachedCertifiedRevTimes must be at
                // least as long as FCachedCertifiedRevIndexes.
                for (int j = 0, j_high = (vars.self.FCachedCertifiedRevIndexes!= null ? vars.self.FCachedCertifiedRevIndexes.length : 0) - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
                    // Index -1 marks entries not tied to any unprotected parameter.
                    if ((vars.self.FCachedCertifiedRevIndexes[j] == -1) && ((SBDateUtils.isEmptyDateTime(vars.self.FCachedCertifiedRevTimes[j])) || (SBDateUtils.dateTimeAfter(vars.self.FCachedCertifiedRevTimes[j], timestampTime))))
						vars.self.FCachedCertifiedRevTimes[j] = timestampTime;
                }
                break;
        }
        switch (rType) {
            case 3:
            case 4:
                for (int j = 0, j_high = rawEtsiUVCount - 1, j_step = 1; ((j_step > 0) && (j <= j_high)) || ((j_step < 0) && (j >= j_high)); j += j_step) {
                    // Only certificate-id and revocation-reference parameters among the first
                    // rawEtsiUVCount count here.
                    if (((DestructibleObject)vars.self.FUnprotectedEtsiParams.getItem(j) instanceof TElJAdESCustomCertificateIds) || ((DestructibleObject)vars.self.FUnprotectedEtsiParams.getItem(j) instanceof TElJAdESCustomRevocationReferences)) {
                        for (int i = 0, i_high = (vars.self.FCachedCertifiedRevIndexes!= null ? vars.self.FCachedCertifiedRevIndexes.length : 0) - 1, i_step = 1; ((i_step > 0) && (i <= i_high)) || ((i_step < 0) && (i >= i_high)); i += i_step) {
                            if ((vars.self.FCachedCertifiedRevIndexes[i] == j) && ((SBDateUtils.isEmptyDateTime(vars.self.FCachedCertifiedRevTimes[i])) || (SBDateUtils.dateTimeAfter(vars.self.FCachedCertifiedRevTimes[i], timestampTime))))
								vars.self.FCachedCertifiedRevTimes[i] = timestampTime;
                        }
                    }
                }
                break;
        }
        switch (rType) {
            case 5: {
                for (int i = 0, i_high = (vars.self.FCachedCertifiedRevIndexes!= null ? vars.self.FCachedCertifiedRevIndexes.length : 0) - 1, i_step = 1; ((i_step > 0) && (i <= i_high)) || ((i_step < 0) && (i >= i_high)); i += i_step) {
                    // This also matches index -1, so type 5 covers both kinds of entry.
                    if ((vars.self.FCachedCertifiedRevIndexes[i] < rawEtsiUVCount) && ((SBDateUtils.isEmptyDateTime(vars.self.FCachedCertifiedRevTimes[i])) || (SBDateUtils.dateTimeAfter(vars.self.FCachedCertifiedRevTimes[i], timestampTime))))
						vars.self.FCachedCertifiedRevTimes[i] = timestampTime;
                }
                break;
            }
        }
    }

}
