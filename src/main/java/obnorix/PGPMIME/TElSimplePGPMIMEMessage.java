/*
 * Wraps a simple MIME message so that assembling it signs, encrypts and compresses the main part
 * through a PGP/MIME part handler. Keyrings, PGP/MIME options and three event handlers are stored
 * here. Each doAssemble pushes them into a fresh handler before the base class writes the message.
 */
package obnorix.PGPMIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;

public class TElSimplePGPMIMEMessage extends TElSimpleMIMEMessage {
	/**
	 * Owned options object: setPGPMIMEOptions copies into it with assign rather than replacing it,
	 * and Destroy frees it. The keyrings are held by reference and are not freed here.
	 */
	protected TElSimplePGPMIMEOptions FPGPMIMEOptions = new TElSimplePGPMIMEOptions();

	protected TElPGPKeyring FEncryptingKeys;
	protected TElPGPKeyring FSigningKeys;
	protected TSBPGPKeyNotFoundEvent FOnEncryptingKeyNotFound = new TSBPGPKeyNotFoundEvent();
	protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
	protected TSBPGPKeyNotFoundEvent FOnSigningKeyNotFound = new TSBPGPKeyNotFoundEvent();

	@Override
	public void Destroy() {
		Object[] tempVar = { FPGPMIMEOptions };
		SBUtils.freeAndNil(tempVar);
		FPGPMIMEOptions = (TElSimplePGPMIMEOptions) tempVar[0];
		super.Destroy();
	}

	@Override
	public int doAssemble(TElStream Stream) {
		TElMessage fElMessage = getMessage();
		// A new handler is built on every call and attached to the main part before its settings
		// are applied, so options or keys changed between assemblies take effect the next time.
		TElMessagePartHandlerPGPMime mh = new TElMessagePartHandlerPGPMime(null);
		mh.setEncryptingKeys(getEncryptingKeys());
		mh.setSigningKeys(FSigningKeys);
		fElMessage.getMainPart().setMessagePartHandler(mh);
		mh.setIgnoreHeaderRecipients(FPGPMIMEOptions.getIgnoreHeaderRecipients());
		mh.setIgnoreHeaderSigners(FPGPMIMEOptions.getIgnoreHeaderSigners());
		mh.setCompressionAlgorithm(FPGPMIMEOptions.getCompressionAlgorithm());
		mh.setHashAlgorithm(FPGPMIMEOptions.getHashAlgorithm());
		mh.setSymmetricKeyAlgorithm(FPGPMIMEOptions.getSymmetricKeyAlgorithm());
		mh.setUseNewFeatures(FPGPMIMEOptions.getUseNewFeatures());
		mh.setUseOldPackets(FPGPMIMEOptions.getUseOldPackets());
		mh.setEncryptionType(FPGPMIMEOptions.getEncryptionType());
		mh.setPassphrases(FPGPMIMEOptions.getPassphrases());
		mh.setArmorHeaders(FPGPMIMEOptions.getArmorHeaders());
		mh.setProtection(FPGPMIMEOptions.getProtection());
		// The event handlers are copied into the handler's fields rather than shared, so later
		// setters here do not alter a handler already built.
		FOnKeyPassphrase.fpcDeepCopy(mh.FOnKeyPassphrase);
		FOnEncryptingKeyNotFound.fpcDeepCopy(mh.FOnEncryptingKeyNotFound);
		FOnSigningKeyNotFound.fpcDeepCopy(mh.FOnSigningKeyNotFound);
		// The sign, encrypt and compress flags are read straight from the option fields.
		mh.setSign(this.FPGPMIMEOptions.FSignMessage);
		mh.setEncrypt(this.FPGPMIMEOptions.FEncryptMessage);
		mh.setCompress(this.FPGPMIMEOptions.FCompressMessage);
		return super.doAssemble(Stream);
	}

	public TElPGPKeyring getEncryptingKeys() {
		return FEncryptingKeys;
	}

	public TSBPGPKeyNotFoundEvent getOnEncryptingKeyNotFound() {
		// Returns a copy of the stored handler, so changing the result does not change what
		// doAssemble passes on; the setters copy the given value in the same way.
		TSBPGPKeyNotFoundEvent result = new TSBPGPKeyNotFoundEvent();
		this.FOnEncryptingKeyNotFound.fpcDeepCopy(result);
		return result;
	}

	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase() {
		TSBPGPKeyPassphraseEvent result = new TSBPGPKeyPassphraseEvent();
		this.FOnKeyPassphrase.fpcDeepCopy(result);
		return result;
	}

	public TSBPGPKeyNotFoundEvent getOnSigningKeyNotFound() {
		TSBPGPKeyNotFoundEvent result = new TSBPGPKeyNotFoundEvent();
		this.FOnSigningKeyNotFound.fpcDeepCopy(result);
		return result;
	}

	public TElSimplePGPMIMEOptions getPGPMIMEOptions() {
		return FPGPMIMEOptions;
	}

	public TElPGPKeyring getSigningKeys() {
		return FSigningKeys;
	}

	public final void setEncryptingKeys(TElPGPKeyring Value) {
		FEncryptingKeys = Value;
	}

	public void setOnEncryptingKeyNotFound(TSBPGPKeyNotFoundEvent value) {
		value.fpcDeepCopy(this.FOnEncryptingKeyNotFound);
	}

	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value) {
		value.fpcDeepCopy(this.FOnKeyPassphrase);
	}

	public void setOnSigningKeyNotFound(TSBPGPKeyNotFoundEvent value) {
		value.fpcDeepCopy(this.FOnSigningKeyNotFound);
	}

	public final void setPGPMIMEOptions(TElSimplePGPMIMEOptions Value) {
		FPGPMIMEOptions.assign(Value);
	}

	public final void setSigningKeys(TElPGPKeyring Value) {
		FSigningKeys = Value;
	}

	static public void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
