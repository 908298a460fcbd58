/*
 * Represents an ASiC signature backed by one CMS signed message, keeping a list of entries that
 * each wrap one signature slot in that message together with the certificate and chain used to
 * sign it. Either addSignatureEntry overload appends a slot to the message, records its index and
 * CMS signature object on a new entry, and then calls updateSignature so any previously computed
 * contents and archive entry are dropped. The entry list and the message's signatures are cleared
 * together, and Destroy clears them before releasing the message and the list.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElASiCCAdESSignature extends TElASiCSignature {
	protected TElSignedCMSMessage FCMSMessage;
	protected ArrayList FSignatureEntries; // holds TElASiCCAdESSignatureEntry

	/**
	 * Local signing turns on the commitment-type indication with proof of origin and proof of
	 * creation, which the remote overload does not do. Returns the entry's position in the list,
	 * e.g. 0 for the first entry added.
	 */
	public final int addSignatureEntry(TElX509Certificate ASigningCertificate, TElCustomCertStorage ASigningCertificateChain) {
		int Result = 0;
		TElASiCCAdESSignatureEntry LItem = new TElASiCCAdESSignatureEntry();
		LItem.FSignatureIdx = FCMSMessage.addSignature();
		LItem.setSignature(FCMSMessage.getSignature(LItem.FSignatureIdx));
		LItem.setSigningCertificate(ASigningCertificate);
		LItem.setSigningCertificateChain(ASigningCertificateChain);
		LItem.setRemoteSign(false);
		LItem.getSignature().getCommitmentTypeIndication().setIncluded(true);
		LItem.getSignature().getCommitmentTypeIndication().setProofOfOrigin(true);
		LItem.getSignature().getCommitmentTypeIndication().setProofOfCreation(true);
		Result = FSignatureEntries.add_2(LItem);
		updateSignature();
		return Result;
	}

	/**
	 * Remote signing deep-copies the caller's callback into a new instance, and
	 * setRemoteSignCallback copies it again into the entry's own callback, so later changes to
	 * ACallback do not reach the entry. AParam is kept by reference.
	 */
	public final int addSignatureEntry(TElX509Certificate ASigningCertificate, TSBCMSRemoteSignCallback ACallback, DestructibleObject AParam, TElCustomCertStorage ASigningCertificateChain) {
		int Result = 0;
		TSBCMSRemoteSignCallback LCallback;
		TElASiCCAdESSignatureEntry LItem = new TElASiCCAdESSignatureEntry();
		LCallback = new TSBCMSRemoteSignCallback();
		ACallback.fpcDeepCopy(LCallback);
		LItem.FSignatureIdx = FCMSMessage.addSignature();
		LItem.setSignature(FCMSMessage.getSignature(LItem.FSignatureIdx));
		LItem.setSigningCertificate(ASigningCertificate);
		LItem.setSigningCertificateChain(ASigningCertificateChain);
		LItem.setRemoteSign(true);
		LItem.setRemoteSignCallback(LCallback);
		LItem.setRemoteSignParam(AParam);
		Result = FSignatureEntries.add_2(LItem);
		updateSignature();
		return Result;
	}

	public TElASiCCAdESSignature() {
		super();
		FCMSMessage = new TElSignedCMSMessage();
		FSignatureEntries = new ArrayList();
		FSignatureType = TSBASiCSignatureType.astCAdES;
	}

	@Override
	public void Destroy() {
		// Entries are freed while the message and list still exist, since clearSignatureEntries
		// reads both.
		clearSignatureEntries();
		Object[] LMessageHolder = {FCMSMessage};
		SBUtils.freeAndNil(LMessageHolder);
		FCMSMessage = (TElSignedCMSMessage) LMessageHolder[0];
		Object[] LEntriesHolder = {FSignatureEntries};
		SBUtils.freeAndNil(LEntriesHolder);
		FSignatureEntries = (ArrayList) LEntriesHolder[0];
		super.Destroy();
	}

	public final void clearSignatureEntries() {
		for (int i = 0; i <= FSignatureEntries.getCount() - 1; i++)
			((TElASiCCAdESSignatureEntry)(FSignatureEntries.getItem(i))).Free();
		FSignatureEntries.clear();
		FCMSMessage.clearSignatures();
	}

	@Override
	public void extractAllValidationElements(TElCustomCertStorage at_CertStorage, TElMemoryCRLStorage at_CRLStorage, TElOCSPResponseStorage at_OCSPStorage) {
		ArrayList LOCSPResponses;
		int i = 0;
		LOCSPResponses = new ArrayList();
		try {
			// The CMS message collects OCSP responses into a temporary list, and each one is then
			// added to the caller's OCSP storage; the finally block frees the list even if
			// extraction fails.
			getCMSMessage().extractAllValidationElements(at_CertStorage, at_CRLStorage, LOCSPResponses);
			for (i = 0; i <= LOCSPResponses.getCount() - 1; i++)
				at_OCSPStorage.add((TElOCSPResponse)(LOCSPResponses.getItem(i)));
		} finally {
			Object[] LHolder = {LOCSPResponses};
			SBUtils.freeAndNil(LHolder);
			LOCSPResponses = (ArrayList) LHolder[0];
		}
	}

	public TElSignedCMSMessage getCMSMessage() {
		return FCMSMessage;
	}

	public final TElASiCCAdESSignatureEntry getSignatureEntries(int AIndex) {
		// Out-of-range indexes return null instead of throwing; with two entries, index 2 or -1
		// gives null.
		return (0 <= AIndex && AIndex < FSignatureEntries.getCount()) ? ((TElASiCCAdESSignatureEntry)(FSignatureEntries.getItem(AIndex))) : null;
	}

	public final int getSignatureEntryCount() {
		return FSignatureEntries.getCount();
	}

}
