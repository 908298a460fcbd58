package obnorix.PKI;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;

public class TElJAdESSignatureInfo extends DestructibleObject
{
	TElJAdESSignatureProcessor FOwner;
	boolean FEtsiUClearInstance;
	boolean FUpdated;
	protected String FEncodedHeader;
	protected String FEncodedSignature;
	TElJsonObject FUnprotectedHeader;
	ArrayList FUnprotectedEtsiParams;
	Date FClaimedSigningTime;
	ArrayList FCountersignatures;
	ArrayList FSignedDataTSPInfos;
	ArrayList FSignatureTSPInfos;
	ArrayList FRefsOnlyTSPInfos;
	ArrayList FSigAndRefsTSPInfos;
	ArrayList FArchiveTSPInfos;
	int[] FRefsOnlyTSPParamIndexes;
	int[] FSigAndRefsTSPParamIndexes;
	int[] FArchiveTSPParamIndexes;
	TElMemoryCertStorage FCachedCertificates;
	boolean FCacheLoaded;
	ArrayList FCachedCertifiedRevs;
	Date[] FCachedCertifiedRevTimes;
	int FExtractedCertificateCount;
	int FExtractedCertificateTSPCount;
	int FExtractedCertificateOCSPCount;
	Date FCertifiedSigningTime;
	Date FLastArchivalTime;

	public final TSBJAdESValidity internalValidateTimestamps(TElCustomCertStorage Certs, TElCustomCRLStorage CRLs, TElOCSPResponseStorage OCSPs, int[] Reasons)
	{
		TimestampValidationState state = new TimestampValidationState();
		TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
		state.hiddenVM = null;
		state.CollectedOCSPResponses = OCSPs;
		state.CollectedCRLs = CRLs;
		state.CollectedCerts = Certs;
		state.Reasons = Reasons;
		state.signature = this;
		result = TSBJAdESValidity.jasvValid;
		
		state.signature.FCertifiedSigningTime = SBDateUtils.emptyDateTime();
		state.signature.FLastArchivalTime = SBDateUtils.emptyDateTime();
		// Cached revocation times from an earlier validation are cleared so they cannot carry over
		// into this run.
		for (int i = 0, stop = (state.signature.FCachedCertifiedRevTimes != null ? state.signature.FCachedCertifiedRevTimes.length : 0) - 1; i <= stop; i++)
			state.signature.FCachedCertifiedRevTimes[i] = SBDateUtils.emptyDateTime();
		Date dummyTime = SBDateUtils.emptyDateTime();
		int[] dummyInt = new int[0];
		// An empty validation moment on the owner means validating at the current UTC time.
		state.VM = (!SBDateUtils.isEmptyDateTime(state.signature.FOwner.getValidationMoment())) ? state.signature.FOwner.getValidationMoment() : SBDateUtils.dateTimeUtcNow();

		// The one-element arrays carry the validity and times back from each validation pass
		TSBJAdESValidity[] validity = {result};
		Date[] certifiedTime = {state.signature.FCertifiedSigningTime};
		Date[] lastTime = {state.signature.FLastArchivalTime};
		// Archive timestamps run first and set both the certified signing time and the last
		// archival time; every later pass starts from the validity the previous pass left, so one
		// failing pass shapes the final result. Each pass gets its own pair of single-bit values.
		validateTimestamps(state, state.signature.FArchiveTSPInfos, state.signature.FArchiveTSPParamIndexes, 5, validity, certifiedTime, lastTime, 67108864, 134217728);
		result = validity[0];
		state.signature.FCertifiedSigningTime = certifiedTime[0];
		state.signature.FLastArchivalTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		certifiedTime = new Date[]{state.signature.FCertifiedSigningTime};
		lastTime = new Date[]{dummyTime};
		// The last-time result of this pass and the later ones goes to a local only, so
		// FLastArchivalTime keeps the value from the archive pass.
		validateTimestamps(state, state.signature.FSigAndRefsTSPInfos, state.signature.FSigAndRefsTSPParamIndexes, 4, validity, certifiedTime, lastTime, 16777216, 33554432);
		result = validity[0];
		state.signature.FCertifiedSigningTime = certifiedTime[0];
		dummyTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		lastTime = new Date[]{dummyTime};
		// The certified time from the refs-only pass is thrown away; only the signature pass
		// updates it again.
		validateTimestamps(state, state.signature.FRefsOnlyTSPInfos, state.signature.FRefsOnlyTSPParamIndexes, 3, validity, new Date[]{dummyTime}, lastTime, 4194304, 8388608);
		result = validity[0];
		dummyTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		certifiedTime = new Date[]{state.signature.FCertifiedSigningTime};
		lastTime = new Date[]{dummyTime};
		validateTimestamps(state, state.signature.FSignatureTSPInfos, dummyInt, 2, validity, certifiedTime, lastTime, 1048576, 2097152);
		result = validity[0];
		state.signature.FCertifiedSigningTime = certifiedTime[0];
		dummyTime = lastTime[0];

		validity = new TSBJAdESValidity[]{result};
		// Both times from the signed-data pass are discarded; only its validity is returned.
		validateTimestamps(state, state.signature.FSignedDataTSPInfos, dummyInt, 1, validity, new Date[]{dummyTime}, new Date[]{dummyTime}, 65536, 131072);
		return validity[0];
	}

	public final boolean isBaselineB()
	{
		return !SBDateUtils.isEmptyDateTime(FClaimedSigningTime);
	}

	public final boolean isBaselineLT()
	{
		boolean result;
		result = isBaselineT();
		if (result)
		{
			Date time = SBDateUtils.emptyDateTime();
			for (int i = 0, stop = getArchiveTimestampCount() - 1; i <= stop; i++)
			{
				// Keeps the earliest non-empty archive timestamp time; it stays empty when no
				// archive timestamp has a time.
				if (SBDateUtils.isEmptyDateTime(time) || (!SBDateUtils.isEmptyDateTime(getArchiveTimestamp(i).getTime()) && SBDateUtils.dateTimeCompare(time, getArchiveTimestamp(i).getTime()) > 0))
					time = getArchiveTimestamp(i).getTime();
			}
			result = false;
			try
			{
				boolean settings = FOwner.FOfflineMode;
				try
				{
					// Offline mode is forced just for this check and restored in the finally
					// block, even when validation throws.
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
				// When the handler does not rethrow, the signature is reported as not LT.
				if (SBBaseClasses.defaultExceptionHandler(e, FOwner.getInternalObjectID()))
					throw e;
			}
		}
		return result;
	}

	public final boolean isBaselineLTA()
	{
		// The count is checked first so the costlier LT validation is skipped when there is no
		// archive timestamp.
		return getArchiveTimestampCount() > 0 && isBaselineLT();
	}

	public final boolean isBaselineT()
	{
		return isBaselineB() && getSignatureTimestampCount() > 0;
	}

	public final void loadPKICache()
	{
		PKICacheLoadState state = new PKICacheLoadState();
		state.signature = this;
		if (!FCacheLoaded)
		{
			// The flag is set before extraction, so a failed load is not retried on the next call.
			FCacheLoaded = true;
			try
			{
				extractAllCertificates(state);
				extractAllCRLs(state);
				extractAllOCSPResponses(state);
			}
			finally
			{
				// OCSP certificates are whatever the other two extractions did not add: 10 cached,
				// 4 extracted and 3 from timestamps gives 3.
				FExtractedCertificateOCSPCount = state.signature.FCachedCertificates.getCount() - state.signature.FExtractedCertificateCount - state.signature.FExtractedCertificateTSPCount;
				Date[][] tempArrayOfSaturnDate0 = new Date[1][];
				ArrayHelper.fillNullAt(tempArrayOfSaturnDate0, 0);
				tempArrayOfSaturnDate0[0] = state.signature.FCachedCertifiedRevTimes;
				// Keeps one revocation time slot per cached certified revocation entry.
				SBUtils.setDateTimeArrayLength(tempArrayOfSaturnDate0, state.signature.FCachedCertifiedRevs.getCount());
				state.signature.FCachedCertifiedRevTimes = tempArrayOfSaturnDate0[0];
			}
		}
	}

	public final int performTimestamping(ArrayList TSPClients, ArrayList Digesters, TElJAdESTimestampContainer Container)
	{
		int result = 0;
		TElTSPReply resp = new TElTSPReply();
		// Any non-empty canonicalization algorithm is rejected.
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
					// Each client uses the first digester with its hash algorithm; with no match,
					// an empty digest is sent.
					if (TSPClient.getHashAlgorithm() == ((TElHashFunction)Digesters.getItem(j)).getAlgorithm())
					{
						digest = digests.getItem(j);
						break;
					}
				}
				int err = TSPClient.timestamp(digest, resp);
				if (err != 0)
				{
					// When failures are ignored, only the first error code is returned; later ones
					// do not overwrite it.
					if (!FOwner.getIgnoreTimestampFailure())
						throw new EElJAdESError(738571, err, "Timestamp failed (%d).", err);
					else if (result == 0)
						result = err;
				}
				else
				{
					TElJAdESTimestampToken token = new TElJAdESTimestampToken();
					// The same reply object is reused for every client, so only its current CMS is
					// stored in the new token.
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

	public final void removeCountersignature(int Index)
	{
		if (Index < 0 || FCountersignatures.getCount() <= Index)
			throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
		TElJAdESSignatureInfo item = (TElJAdESSignatureInfo)FCountersignatures.getItem(Index);
		// The slot is cleared before the item is freed, so the list never holds a freed object.
		FCountersignatures.setItem(Index, null);
		Object[] os = {item};
		SBUtils.freeAndNil(os);
		item = (TElJAdESSignatureInfo)os[0];
		FCountersignatures.removeAt(Index);
	}

	public final void saveToJSON(TElJsonObject JSONResult)
	{
		if (FEncodedSignature == null || FEncodedSignature.length() == 0)
			throw new EElJAdESError(738578, "Failed to save signature: not signed");
		// Countersignatures are written back first, so the saved header includes their latest
		// state.
		updateCountersignatures();
		if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
			JSONResult.setStringValue("protected", FEncodedHeader);
		if (FUnprotectedHeader != null && FUnprotectedHeader.getCount() > 0)
			JSONResult.setObject("header", FUnprotectedHeader);
		JSONResult.setStringValue("signature", FEncodedSignature);
	}

	public final void updateCountersignatures()
	{
		TElJsonObject cSig = null;
		TElJsonObject settings = null;
		for (int i = 0, stop = FCountersignatures.getCount() - 1; i <= stop; i++)
		{
			TElJAdESSignatureInfo cSigInfo = (TElJAdESSignatureInfo)FCountersignatures.getItem(i);
			// Nested countersignatures are updated first, so changes deep in the tree reach this
			// header.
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
				// A countersignature's position in FUnprotectedEtsiParams must match its entry in
				// the etsiU array.
				if (idx < 0 || etsiU.getLength() <= idx)
					throw new EElJAdESError(738561, "Internal error");
				try
				{
					settings = new TElJsonObject();
					cSig = new TElJsonObject();
					cSig.setStringValue("payload", FEncodedSignature);
					cSigInfo.saveToJSON(cSig);
					settings.setValue("cSig", cSig);
					// settings now owns cSig, so the finally block must not free it separately.
					cSig = null;
					if (!FEtsiUClearInstance)
					{
						// In this mode the entry is stored as base64url-encoded JSON text, not as
						// an object.
						etsiU.setItem(idx, new TElJsonValue(SBJWCrypto.base64UrlEncode(settings.write())));
					}
					else
					{
						etsiU.setItem(idx, settings);
						// The array now owns settings, so the finally block must not free it.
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

	public final void upgradeToBaselineT(TElCustomTSPClient TSPClient)
	{
		// Only a signature that is not yet at T level can get a signature timestamp.
		if (isBaselineT())
			throw new EElJAdESError(738588, "Signature cannot be upgraded to the specified level");
		addSignatureTimestamp(TSPClient);
	}

  public final TSBJAdESValidity validateCertificate(TElX509Certificate Certificate, Date ValidationMoment)
  {
  	TSBJAdESValidity result = TSBJAdESValidity.jasvInvalid;
  	return validateCertificateAndCollectRevocationInfo(Certificate, ValidationMoment, null, null, null);
  }

}
