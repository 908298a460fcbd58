package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBJWValidationResult;

public class TElJAdESSignatureInfo extends DestructibleObject {
	TElJAdESSignatureInfo FOwnerSignature;
	short FJAdESVersion;
	ArrayList FCountersignatures;
	TElX509Certificate FCachedSigningCertificate;
	TElMemoryCertStorage FCachedCertificates;
	TElOCSPResponseStorage FCachedOCSPResponses;
	Date[] FCachedCertifiedRevTimes;
	int FExtractedCertificateCount;
	int FExtractedCertificateTSPCount;
	int FExtractedCertificateOCSPCount;
	int FExtractedOCSPResponseCount;
	Date FCertifiedSigningTime;
	Date FLastArchivalTime;
	TSBCertificateValidity FLastCertificateValidity;
	int FLastCertificateValidityReason;
	TSBJWValidationResult FLastSignatureValidationResult;
	TSBJAdESValidity FLastValidity;
	TElJAdESSignatureProcessor FOwner;

	public final void extractAllCertificates(final TElCustomCertStorage storage, boolean includeTimestampCertificates, boolean includeOCSPCertificates, boolean includeCountersignatures)
	{
		// Emptiness is sampled once, before anything is added, so when the storage starts empty no
		// contains lookup is done for any cached entry.
		boolean StorageNotEmpty = (storage.getCount() > 0);
		// FCachedCertificates holds three runs in order: signature certificates, then timestamp
		// certificates, then OCSP certificates. With counts 3, 2 and 1, these are indices 0..2,
		// 3..4 and 5.
		loadPKICache();
		int i = 0;
		int stop = FExtractedCertificateCount - 1;
		// The guard makes the do-while run zero times when the count is 0.
		if (stop >= i)
			do {
				if (!StorageNotEmpty || (!storage.contains(FCachedCertificates.getCertificate(i))))
					storage.add(FCachedCertificates.getCertificate(i), true);
			} while(!(i++ == stop));
		// Timestamp certificates start right after the signature run.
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
			// OCSP certificates start after both earlier runs.
			i = FExtractedCertificateTSPCount + FExtractedCertificateCount;
			stop = FExtractedCertificateOCSPCount + i - 1;
			if (stop >= i)
				do
					if (!StorageNotEmpty || (!storage.contains(FCachedCertificates.getCertificate(i))))
						storage.add(FCachedCertificates.getCertificate(i), true);
				while(!(i++ == stop));
		}
		// Countersignatures are walked recursively with the same flags, so nested
		// countersignatures are included too.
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

	public final void extractAllOCSPResponses(final TElOCSPResponseStorage storage, boolean includeCountersignatures)
	{
		// Same rule as for certificates: with an initially empty storage, responses are added
		// without an indexOf check.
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
	 * Pushes the bytes covered by the signature into hashFunction; the caller owns the hash state
	 * and finalizes it.
	 */
	public final void feedSignedData(TElHashFunction hashFunction, TSBJAdESSignedDataType signedDataType, TElJAdESSigData sigData, boolean IsSerializedJSON)
	{
		// ordinal 0: encoded header and payload, 1: HTTP headers, otherwise the listed objects
		if (signedDataType.fpcOrdinal() == 0)
		{
			// A countersignature covers its owner signature's encoded bytes; a top-level signature
			// covers the payload.
			TElJAdESSignatureInfo ObjectSigner = FOwnerSignature;
			byte[] EncodedBuf;
			if (ObjectSigner == null)
				EncodedBuf = FOwner.getEncodedPayloadBytes(IsSerializedJSON);
			else
				EncodedBuf = ObjectSigner.getEncodedSignatureBytes(IsSerializedJSON);
			// A null buffer is hashed as zero bytes.
			hashFunction.update(EncodedBuf, 0, (((EncodedBuf != null) ? (EncodedBuf).length : 0)));
			byte[][] _tmp_EncodedBuf = new byte[1][];
			ArrayHelper.clearElement(_tmp_EncodedBuf, 0);
			_tmp_EncodedBuf[0] = EncodedBuf;
			// The buffer is released only after it has been hashed.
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
				// i starts at -1 and is incremented first, so the body runs once per param, from 0
				// to count-1.
				int i = -1;
				int stop = sigData.getParams().getCount() - 1;
				if (stop >= (0))
					do {
						i++;
						byte[] empty = SBUtils.emptyArray();
						String objectDocumentType = SBStrUtils.EmptyString;
						// When there are fewer content types than params, the remaining objects
						// get an empty document type.
						if (sigData.getContentTypes().getCount() > i)
							objectDocumentType = sigData.getContentTypes().getString(i);
						String objectIdentifier = sigData.getParams().getString(i);
						byte[] objectValue = empty;
						{
							byte[][] _tmp_objectValue = new byte[1][];
							ArrayHelper.clearElement(_tmp_objectValue, 0);
							_tmp_objectValue[0] = objectValue;
							// The handler supplies the object bytes through the one-element array;
							// if it leaves it unchanged, the empty array is hashed.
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
				// The list carries the hash function so the feed-object handler can hash the
				// object itself.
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
					// The list is freed even if a handler throws.
					Object[] tempVar = new Object[]{callbackList};
					SBUtils.freeAndNil(tempVar);
					callbackList = (ArrayList)tempVar[0];
				}
			}
		}
	}

	public final void upgradeToBaselineLT(TElCustomTSPClient tspClient)
	{
		// Refuses signatures that are already LT; a signature that is only T is upgraded.
		if (isBaselineLT())
			throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
		// The signature timestamp must exist before timestamp validation data is collected,
		// because that step validates the timestamps.
		if (!isBaselineT())
			addSignatureTimestamp(tspClient);
		addValidationDataValues(null, true, true);
		addTimestampValidationData(true, true, true, false, false, false);
	}

	public final void upgradeToBaselineLTA(TElCustomTSPClient signatureTimestampClient, TElCustomTSPClient archiveTimestampClient)
	{
		if (isBaselineLTA())
			throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
		if (!isBaselineT())
			addSignatureTimestamp(signatureTimestampClient);
		addValidationDataValues(null, true, true);
		addTimestampValidationData(true, true, true, false, false, false);
		// The archive timestamp is added last so that it comes after the validation data added
		// above.
		addArchiveTimestamp(archiveTimestampClient);
	}

	public final TElJAdESVerifierResult validate(TElX509Certificate anchor)
	{
		return validate(anchor, true, true, true, true);
	}

	public final TSBJAdESValidity addTimestampValidationData(boolean addCerts, boolean addCRLs, boolean addOCSPs, boolean noCertificateDuplicates, boolean noCRLDuplicates, boolean noOCSPResponseDuplicates)
	{
		AddTimestampValidationDataContext nestedVars = new AddTimestampValidationDataContext();
		nestedVars.self = this;
		// If none of the three add flags is set, nothing is collected and jasvIncomplete is
		// returned.
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		Result = TSBJAdESValidity.jasvIncomplete;
		FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		FLastCertificateValidityReason = 0;
		if ((addCerts || addCRLs || addOCSPs))
		{
			loadPKICache();
			// Only the requested kinds get a store; the others stay null and are skipped below.
			TElMemoryCertStorage certStore = (!addCerts ? null : new TElMemoryCertStorage(null));
			TElMemoryCRLStorage crlStore = (!addCRLs ? null : new TElMemoryCRLStorage());
			TElOCSPResponseStorage ocspStore = (!addOCSPs ? null : new TElOCSPResponseStorage());
			try {
				{
					int[] _tmp_Reasons = {0};
					Result = nestedVars.self.internalValidateTimestamps(certStore, crlStore, ocspStore, _tmp_Reasons);
				}
				// ordinal 2 is jasvValid
				if ((Result.fpcOrdinal() == 2) || nestedVars.self.FOwner.FIgnoreChainValidationErrors)
				{
					// Duplicates are removed only when the matching no...Duplicates flag is false,
					// which is what the upgrade methods pass.
					if (certStore != null && !noCertificateDuplicates)
						removeDuplicateCertificates(nestedVars, certStore);
					if (crlStore != null && !noCRLDuplicates)
						removeDuplicateCRLs(nestedVars, crlStore);
					if (ocspStore != null && !noOCSPResponseDuplicates)
						removeDuplicateOCSPResponses(nestedVars, ocspStore);
					nestedVars.self.addTimestampValidationData(certStore, crlStore, ocspStore);
				}
			}
			finally {
				// Stores are freed in reverse creation order, even if validation throws.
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

	public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signingCert, short what, int freshnessInterval)
	{
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		// Bits 1..64 map to the flags in argument order. Bit 128 is inverted: the last argument is
		// true when it is clear. For example, what = 5 sets the first and third flags.
		Result = addValidationDataRefs(signingCert, ((short)(what & 1)) > 0, ((short)(what & 2)) > 0, ((short)(what & 4)) > 0, ((short)(what & 8)) > 0, ((short)(what & 16)) > 0, ((short)(what & 32)) > 0, freshnessInterval, ((short)(what & 64)) > 0, ((short)(what & 128)) == 0);
		return Result;
	}

	public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signingCert, short what)
	{
		TSBJAdESValidity Result = TSBJAdESValidity.jasvInvalid;
		// Bits 1..256 map one-to-one to the nine flags; 256 still fits in a short.
		Result = addValidationDataValues(signingCert, ((short)(what & 1)) > 0, ((short)(what & 2)) > 0, ((short)(what & 4)) > 0, ((short)(what & 8)) > 0, ((short)(what & 16)) > 0, ((short)(what & 32)) > 0, ((short)(what & 64)) > 0, ((short)(what & 128)) > 0, ((short)(what & 256)) > 0);
		return Result;
	}

	/**
	 * Reasons is a bit set: 1 exception, 2 signature failed or skipped, 4 no signing certificate,
	 * 16 and 32 chain invalid and incomplete, 64 anchor mismatch, 128 and 256 countersignatures
	 * invalid and incomplete.
	 */
	public final TElJAdESVerifierResult validate(TElX509Certificate anchor, boolean validateChain, boolean validateCountersignatures, boolean validateTimestamps, boolean includeTimestampsValidity)
	{
		ValidateContext nestedVars = new ValidateContext();
		nestedVars.self = this;
		TElJAdESVerifierResult Result = null;
		TSBJAdESValidity Evidence = TSBJAdESValidity.jasvInvalid;
		TSBJWValidationResult Convenience = TSBJWValidationResult.jwvrSuccess;
		nestedVars.ValidateChain = validateChain;
		nestedVars.ValidateCountersignatures = validateCountersignatures;
		nestedVars.ValidateTimestamps = validateTimestamps;
		nestedVars.IncludeTimestampsValidity = includeTimestampsValidity;
		// The timestamp-derived times are reset only when timestamps are validated; otherwise the
		// previous values stay and are used for the chain check.
		if (nestedVars.ValidateTimestamps)
		{
			{
				Date tempVar = SBDateUtils.emptyDateTime();
				nestedVars.self.FCertifiedSigningTime = tempVar;
			}
			nestedVars.self.FLastArchivalTime = SBDateUtils.emptyDateTime();
			int i = 0;
			int stop = ((((nestedVars.self.FCachedCertifiedRevTimes != null) ? (nestedVars.self.FCachedCertifiedRevTimes).length : 0)) - 1);
			if (stop >= i)
				do
					nestedVars.self.FCachedCertifiedRevTimes[i] = SBDateUtils.emptyDateTime();
				while(!(i++ == stop));
		}
		nestedVars.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
		nestedVars.self.FLastCertificateValidityReason = 0;
		nestedVars.self.FLastSignatureValidationResult = TSBJWValidationResult.jwvrFailure;
		Result = new TElJAdESVerifierResult();
		try {
			nestedVars.self.loadPKICache();
			// Without an explicit anchor, the signing certificate is used; if there is none,
			// validation stops with reason 4.
			if (anchor == null)
			{
				anchor = nestedVars.self.getSigningCertificate();
				if (anchor == null)
				{
					Result.Reasons = 4;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					nestedVars.self.FLastValidity = Result.Validity;
					return Result;
				}
			}
			// The start handler may switch off signature or chain validation; a skipped signature
			// counts as invalid with reason 2.
			if ((nestedVars.self.FOwner.FOnSignatureValidationStart.method.handler != null))
			{
				boolean ValidateSignature = false;
				TElJAdESSignatureValidationStartEventParams EventParams = new TElJAdESSignatureValidationStartEventParams();
				try {
					EventParams.ValidateSignature = true;
					EventParams.ValidateChain = nestedVars.ValidateChain;
					nestedVars.self.FOwner.FOnSignatureValidationStart.invoke(nestedVars.self.FOwner, nestedVars.self, nestedVars.self.FOwnerSignature, EventParams);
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
					nestedVars.self.FLastValidity = Result.Validity;
					if ((nestedVars.self.FOwner.FOnSignatureValidationResult.method.handler != null))
						nestedVars.self.FOwner.FOnSignatureValidationResult.invoke(nestedVars.self.FOwner, nestedVars.self, nestedVars.self.FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
					return Result;
				}
			}
			Convenience = internalValidateSignature(nestedVars, anchor);
			// ordinal 0 is jwvrSuccess
			if (Convenience.fpcOrdinal() == 0)
			{
				// Success only counts when the verifying anchor is the signing certificate, or
				// when no signing certificate is known.
				if (nestedVars.self.getSigningCertificate() == null || nestedVars.self.getSigningCertificate() == anchor || anchor.equals(nestedVars.self.getSigningCertificate()))
					Evidence = TSBJAdESValidity.jasvValid;
				else
				{
					// This return happens before FLastValidity is updated and before the result
					// event fires.
					Result.Reasons |= 64;
					Result.Validity = TSBJAdESValidity.jasvInvalid;
					return Result;
				}
			}
			else
			{
				// The cached signing certificate is dropped when the signature check fails.
				nestedVars.self.FCachedSigningCertificate = null;
				Result.Reasons = 2;
				Result.Validity = TSBJAdESValidity.jasvInvalid;
				nestedVars.self.FLastValidity = Result.Validity;
				if ((nestedVars.self.FOwner.FOnSignatureValidationResult.method.handler != null))
					nestedVars.self.FOwner.FOnSignatureValidationResult.invoke(nestedVars.self.FOwner, nestedVars.self, nestedVars.self.FOwnerSignature, false, TSBCertificateValidity.cvChainUnvalidated, 0);
				return Result;
			}
			Result.Validity = Evidence;
			Result.Reasons = 0;
			if (nestedVars.ValidateTimestamps)
			{
				// Either way the timestamps are validated; only this branch lets their outcome
				// replace Validity and Reasons.
				if (nestedVars.IncludeTimestampsValidity)
				{
					int[] _tmp_Reasons = {0};
					TSBJAdESValidity TimestampsValidity = nestedVars.self.internalValidateTimestamps(null, null, null, _tmp_Reasons);
					Result.Reasons = _tmp_Reasons[0];
					Result.Validity = TimestampsValidity;
				}
				else
				{
					int[] timestampReasons = {0};
					nestedVars.self.internalValidateTimestamps(null, null, null, timestampReasons);
				}
			}
			// When the chain is skipped, Evidence stays jasvValid, so no chain reason bits are
			// added.
			if (!nestedVars.ValidateChain)
			{
				nestedVars.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
				nestedVars.self.FLastCertificateValidityReason = 0;
			}
			else
				Evidence = nestedVars.self.validateCertificate(anchor, nestedVars.self.FCertifiedSigningTime);
			if ((nestedVars.self.FOwner.FOnSignatureValidationResult.method.handler != null))
				nestedVars.self.FOwner.FOnSignatureValidationResult.invoke(nestedVars.self.FOwner, nestedVars.self, nestedVars.self.FOwnerSignature, true, nestedVars.self.FLastCertificateValidity, nestedVars.self.FLastCertificateValidityReason);
			// ordinals: 0 invalid, 1 incomplete, 2 valid
			if (Evidence.fpcOrdinal() == 1)
			{
				Result.Reasons |= 32;
				if (Result.Validity.fpcOrdinal() == 2)
					Result.Validity = TSBJAdESValidity.jasvIncomplete;
			}
			else if (Evidence.fpcOrdinal() == 0)
			{
				Result.Reasons |= 16;
				Result.Validity = TSBJAdESValidity.jasvInvalid;
			}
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
			nestedVars.self.FLastValidity = Result.Validity;
		}
		catch (java.lang.Exception e)
		{
			// Exceptions the handler marks for rethrow propagate; all others become reason 1 and
			// an invalid result.
			if (SBBaseClasses.defaultExceptionHandler(e, nestedVars.self.FOwner.getInternalObjectID()))
				throw e;
			nestedVars.self.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
			nestedVars.self.FLastCertificateValidityReason = 0;
			Result.Reasons = 1;
			Result.Validity = TSBJAdESValidity.jasvInvalid;
			nestedVars.self.FLastValidity = Result.Validity;
		}
		return Result;
	}

	public final void addTimestampValidationData(TElCustomCertStorage certs, TElCustomCRLStorage crls, TElOCSPResponseStorage ocsps)
	{
		// Nothing is written unless at least one non-null store has entries.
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
				// The result is appended as the unprotected "tstVD" parameter, serialized for this
				// signature's JAdES version.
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
}
