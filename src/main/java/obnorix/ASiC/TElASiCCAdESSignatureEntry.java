/*
 * Holds the data for one signer of a CAdES signature: the CMS signature object it refers to, its
 * slot index in the owning CMS message, the signing certificate and chain, and the remote-signing
 * settings. The owning signature fills these fields when it creates the entry. Within this class
 * the remote-sign callback is handled only through deep copies, so the entry keeps its own
 * callback instance.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElASiCCAdESSignatureEntry extends DestructibleObject {
	protected TElCMSSignature FSignature;
	protected TElX509Certificate FSigningCertificate;
	protected TElCustomCertStorage FSigningCertificateChain;
	protected TSBCMSRemoteSignCallback FRemoteSignCallback;
	protected DestructibleObject FRemoteSignParam;
	protected boolean FRemoteSign;

	protected TSBASiCSignatureValidity FValidity;
	/**
	 * Index of this signer's slot in the owning CMS message, taken from addSignature.
	 */
	protected int FSignatureIdx;

	public DestructibleObject getRemoteSignParam() {
		return FRemoteSignParam;
	}
	public void setRemoteSignParam(DestructibleObject value) {
		FRemoteSignParam = value;
	}

	public TElASiCCAdESSignatureEntry() {
		super();
		FRemoteSignCallback = new TSBCMSRemoteSignCallback();
		FSigningCertificate = null;
		FSigningCertificateChain = null;
		// Copies a default-constructed callback into the owned instance, leaving it in its default
		// state.
		new TSBCMSRemoteSignCallback().fpcDeepCopy(FRemoteSignCallback);
		FRemoteSignParam = null;
		FRemoteSign = false;
		FSignature = null;
		FValidity = TSBASiCSignatureValidity.asvUnknown;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public boolean getRemoteSign() {
		return FRemoteSign;
	}

	public TSBCMSRemoteSignCallback getRemoteSignCallback() {
		// Returns a fresh copy, so changing the result does not alter the callback stored in the
		// entry.
		TSBCMSRemoteSignCallback Result = new TSBCMSRemoteSignCallback();
		FRemoteSignCallback.fpcDeepCopy(Result);
		return Result;
	}

	public TElCMSSignature getSignature() {
		return FSignature;
	}

	public TElX509Certificate getSigningCertificate() {
		return FSigningCertificate;
	}

	public TElCustomCertStorage getSigningCertificateChain() {
		return FSigningCertificateChain;
	}

	public TSBASiCSignatureValidity getValidity() {
		TSBASiCSignatureValidity Result = TSBASiCSignatureValidity.asvUnknown;
		Result = FValidity;
		return Result;
	}

	public void setRemoteSign(boolean Value) {
		FRemoteSign = Value;
	}

	public void setRemoteSignCallback(TSBCMSRemoteSignCallback Value) {
		// Copies into the existing owned callback rather than keeping Value itself.
		Value.fpcDeepCopy(FRemoteSignCallback);
	}

	public void setSignature(TElCMSSignature Value) {
		FSignature = Value;
	}

	public void setSigningCertificate(TElX509Certificate Value) {
		FSigningCertificate = Value;
	}

	public void setSigningCertificateChain(TElCustomCertStorage Value) {
		FSigningCertificateChain = Value;
	}
}
