package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;

/**
 * Validation record for one JAdES signature. It holds the signed-data settings, the CRL and OCSP
 * caches and the outcome of the last certificate check.
 */
public class TElJAdESSignatureInfo extends DestructibleObject
{
	TElJAdESSignatureProcessor FOwner;
	TSBJAdESSignedDataType FSignedDataType;
	boolean FDataBase64;
	TElJAdESSigData FSignedData;
	TElMemoryCRLStorage FCachedCRLs;
	TElOCSPResponseStorage FCachedOCSPResponses;
	TSBCertificateValidity FLastCertificateValidity;
	int FLastCertificateValidityReason;
	
    /**
     * Checks each timestamp in the list against a digest rebuilt for the given kind. It only adds
     * to state.Reasons and only lowers validity[0]; it never raises validity[0] to valid. It only
     * widens the min/max validation times.
     */
    public static final void validateTimestamps(TimestampValidationState state, ArrayList timestamps, int[] unsO, int kind, TSBJAdESValidity[] validity, java.util.Date[] minValidationTime, java.util.Date[] maxValidationTime, int errorFlag, int warningFlag) {
        TSBJAdESValidity val = TSBJAdESValidity.jasvInvalid;
        if (timestamps.getCount() != 0) {
            ArrayList tspHashFuncs = new ArrayList();
            TElHashFunction hashFunc = null;
            try {
                addUniqueHashFuncsFromTSPInfo(state, timestamps, tspHashFuncs);
                // The feed order builds the hashed input, so it must not be reordered. Kind 5
                // hashes signed data, '.', protected header, '.', signature, '.'. Any other kind
                // feeds nothing here.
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
                // Walks the timestamps from last to first. i also indexes unsO, so entry i of unsO
                // belongs to timestamp i.
                for (int i = timestamps.getCount() - 1; i >= 0; i--) {
                    TElClientTSPInfo tspInfo = (TElClientTSPInfo)timestamps.getItem(i);
                    boolean validateSig = true;
                    boolean validateChain = true;
                    if (state.self.FOwner.FOnTimestampValidationStart.method.code != null)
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
                    // A timestamp whose signature check the handler turned off is reported as
                    // unvalidated and skipped, with no reason flag set.
                    if (!validateSig)
                    {
                            if (state.self.FOwner.FOnTimestampValidationResult.method.code != null)
                                    state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                            continue;
                    }

                    // A null entry counts as an error. The result handler still fires, with a null
                    // timestamp.
                    if (tspInfo == null) {
                        state.Reasons[0] |= errorFlag;
                        validity[0] = TSBJAdESValidity.jasvInvalid;
                        if (state.self.FOwner.FOnTimestampValidationResult.method.code != null)
                            state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                    }
                    else {
                        // A timestamp dated after a set validation moment is reported as not
                        // validated and skipped, without setting an error flag. An empty
                        // validation moment disables this check.
                        if (!SBDateUtils.isEmptyDateTime(state.self.FOwner.getValidationMoment()) && SBDateUtils.dateTimeAfter(tspInfo.getTime(), state.self.FOwner.getValidationMoment()))
                        {
                                if (state.self.FOwner.FOnTimestampValidationResult.method.code != null)
                                        state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                                continue;
                        }

                        // Frees the previous timestamp's hash clone before taking a fresh one.
                        // Each timestamp then hashes the shared prefix plus only its own unsigned
                        // part.
                        Object[] copy_14 = new Object[] {hashFunc};SBUtils.freeAndNil(copy_14);hashFunc = (TElHashFunction)copy_14[0];
                        hashFunc = cloneHashFuncByAlg(state, tspHashFuncs, tspInfo.getHashAlgorithm());
                        ArrayList q;
                        // Unsigned data is fed only when unsO has an entry for this index. A null
                        // or short unsO hashes the prefix alone.
                        if (((unsO != null)?unsO.length:0) > i) {
                            q = new ArrayList();
                            try {
                                q.add_2(hashFunc);
                                state.self.feedUnsignedData(q, kind == 5, unsO[i]);
                            }
                            finally {
                                Object[] copy_10 = new Object[] {q};SBUtils.freeAndNil(copy_10);q = (ArrayList)copy_10[0];}
                        }
                        // Fails when the timestamp's own earlier validation was non-zero or its
                        // hashed data differs from the rebuilt digest. Chain validation is then
                        // skipped.
                        if ((tspInfo.getLastValidationResult() != 0) || !SBBufferUtils.compareContent(tspInfo.getHashedData(), hashFunc.finish())) {
                            state.Reasons[0] |= errorFlag;
                            validity[0] = TSBJAdESValidity.jasvInvalid;
                            if (state.self.FOwner.FOnTimestampValidationResult.method.code != null)
                                state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, false, TSBCertificateValidity.cvChainUnvalidated, 0);
                            continue;
                        }
                        else {
                            if (validateChain) {
                                TElX509Certificate certificate = tspInfo.getSignerCertificate();
                                val = state.self.validateCertificateAndCollectRevocationInfo(certificate, state.VM, state.CollectedCerts, state.CollectedCRLs, state.CollectedOCSPResponses);
                                // The timestamp signer's certificate is taken back out of the
                                // collected certificates after its chain has been checked.
                                if (state.CollectedCerts != null) {
                                    int idx = state.CollectedCerts.indexOf(certificate);
                                    if (idx >= 0)
                                        state.CollectedCerts.remove(idx);
                                }
                            }
                            else
                            {
                                    // Skipping chain validation counts as valid. It is reported as
                                    // cvChainUnvalidated with reason 0.
                                    state.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                                    state.self.FLastCertificateValidityReason = 0;
                                    val = TSBJAdESValidity.jasvValid;
                            }
                            if (state.self.FOwner.FOnTimestampValidationResult.method.code != null)
                                    state.self.FOwner.FOnTimestampValidationResult.invoke(state.self.FOwner, state.self, tspInfo, kind, true, state.self.FLastCertificateValidity, state.self.FLastCertificateValidityReason);
                            // Ordinal 0 sets the error flag and invalidates. Ordinal 1 sets the
                            // warning flag and only lowers ordinal 2 to incomplete, so an invalid
                            // result stays invalid. Any other ordinal counts as valid.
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
                                    // An empty date means the bound is unset. For example,
                                    // timestamps at 10:00 and 09:00 give min 09:00 and max 10:00.
                                    if (SBDateUtils.isEmptyDateTime(minValidationTime[0]) || SBDateUtils.dateTimeCompare(minValidationTime[0], tspInfo.getTime()) > 0)
                                        minValidationTime[0] = tspInfo.getTime();
                                    if (SBDateUtils.isEmptyDateTime(maxValidationTime[0]) || SBDateUtils.dateTimeCompare(maxValidationTime[0], tspInfo.getTime()) < 0)
                                        maxValidationTime[0] = tspInfo.getTime();
                                    if (kind == 5) {
                                        // move the validation moment back to an earlier timestamp time
                                        if (!SBDateUtils.isEmptyDateTime(tspInfo.getTime()) && SBDateUtils.dateTimeAfter(state.VM, tspInfo.getTime()))
                                            state.VM = tspInfo.getTime();
                                    }
                                    // -1 is passed when there is no unsO entry for this timestamp.
                                    updatedCertifiedRevs(state, tspInfo.getTime(), kind, (unsO != null)?(((unsO.length > i)?unsO[i]:-1)):-1);
                                    break;
                            }
                        }
                    }
                }
            }
            finally {
                // hashFunc is freed on its own here, separately from the list.
                SBJAdES.clearHashFuncs(tspHashFuncs);
                Object[] copy_11 = new Object[] {tspHashFuncs};SBUtils.freeAndNil(copy_11);tspHashFuncs = (ArrayList)copy_11[0];
                Object[] copy_13 = new Object[] {hashFunc};SBUtils.freeAndNil(copy_13);hashFunc = (TElHashFunction)copy_13[0];
            }
        }
    }
    
    /**
     * A null CRL adds nothing and returns certIdx unchanged. With certIdx < 0, a new CRL storage
     * is created and its index returned, which callers must pass back to add to the same entry. An
     * entry of another storage type raises EElJAdESError.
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
     * Same contract as addCertifiedCRL, for a certificate storage entry.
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
     * Same contract as addCertifiedCRL, for an OCSP response storage entry.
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
     * Adds only when the cache's indexOf does not already find the CRL, so repeated calls keep one
     * entry.
     */
    public static final void addUniqueCRL(PKICacheLoadState state, TElAbstractCRL crl) {
		if (state.self.FCachedCRLs.indexOf(crl) < 0)
			state.self.FCachedCRLs.add(crl);
    }
    
    public static final void addUniqueCert(PKICacheLoadState state, TElX509Certificate cert) {
		if (state.self.FCachedCertificates.indexOf(cert) < 0)
			state.self.FCachedCertificates.add(cert, true);
    }
    
    public static final void addUniqueOCSP(PKICacheLoadState state, TElOCSPResponse resp) {
		if (state.self.FCachedOCSPResponses.indexOf(resp) < 0)
			state.self.FCachedOCSPResponses.add(resp);
    }
    
    /**
     * Looks in the loaded cache first and returns the first match. Only otherwise is the handler
     * asked. crl[0] stays null when nothing matches and no handler is set or it returns nothing.
     */
    public static final void doRetrieveCRL(PKICacheLoadState state, String docId, TElJAdESCRLReference crlRef, TElAbstractCRL[] crl) {
		int i;
        TSBBoolean releaseCrl = new TSBBoolean();
		crl[0] = null;
	    state.self.loadPKICache();
		for (i = 0; i <= state.self.FCachedCRLs.getCount() - 1; i++)
			if (crlRef.isMatch(state.self.FCachedCRLs.getCRL(i))) {
				crl[0] = state.self.FCachedCRLs.getCRL(i);
				return;
			}

		if (state.self.FOwner.FOnRetrieveCRL.method.code != null)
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
                // The release choice is copied out before the event parameters are freed.
                TSBBoolean.assign(eventParams.ReleaseObj).fpcDeepCopy(releaseCrl);
			}
			finally
			{
				Object[] copy_2 = new Object[] {eventParams};SBUtils.freeAndNil(copy_2);eventParams = (TElJAdESRetrieveCRLEventParams)copy_2[0];
			}
			if (retrievedCrl != null) {
				try {
					// A CRL that does not match the reference raises EElJAdESError. The finally
					// block still runs and frees it if the handler asked for that.
					if (!crlRef.isMatch(retrievedCrl)) 
						throw new EElJAdESError(738574, "Retrieved CRL does not match specified CRLRef.");
					// A CRL already in the cache returns the cached instance. A new one is
					// appended, and its index is the count before the add.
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
     * Same flow as doRetrieveCRL for OCSP: the cache first, then the handler. The retrieved
     * response must match the reference. resp[0] stays null when nothing is found.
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
        if (state.self.FOwner.FOnRetrieveOCSPResponse.method.code != null)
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
                   // The release choice is copied out before the event parameters are freed.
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
                        // A new response is appended, and its index is the count taken before the
                        // add.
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
	
}
