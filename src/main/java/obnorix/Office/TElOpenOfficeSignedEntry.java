/*
 * Tracks one package part covered by a signature: its path, digest method code, digest value,
 * validation status and the handler that owns it. calculateDigest and validate both open the
 * part's stream from the handler's package, attach it to a reference to be hashed, and detach and
 * close it in a finally block. calculateDigest keeps the new digest, while validate compares the
 * fresh digest with the stored one and records a status. createReference builds a new reference
 * from the entry for writing, and loadFromReference fills the entry from one that was read. The
 * setters refuse changes once the handler reports the signature as calculated.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.Security.TElXMLReference;

public class TElOpenOfficeSignedEntry extends DestructibleObject
{
	protected TElOpenOfficeCustomSignatureHandler FHandler;
	protected short FDigestMethod;
	protected byte[] FDigestValue;
	protected String FPath;
	/**
	 * Set only by loadFromReference, and validate dereferences it, so validate needs an entry that
	 * was loaded from a reference.
	 */
	protected TElXMLReference FReference;
	protected TSBOpenOfficeEntryValidationStatus FValidationStatus;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElOpenOfficeSignedEntry()
	{
		super();
	}
	
	/**
	 * Handler-attached entries start with digest method code 1, an empty digest and status
	 * oevsUnknown; the no-argument constructor leaves every field at its Java default.
	 */
	public TElOpenOfficeSignedEntry(TElOpenOfficeCustomSignatureHandler handler) {
		this.FHandler = handler;
		this.FDigestMethod = 1;
		this.FDigestValue = new byte[0];
		this.FPath = "";
		this.FReference = null;
		this.FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsUnknown;
	}
	
	public TElOpenOfficeSignedEntry(TElOpenOfficeCustomSignatureHandler handler, String path) {
		this.FHandler = handler;
		this.FDigestMethod = 1;
		this.FDigestValue = new byte[0];
		this.FPath = path;
		this.FReference = null;
		this.FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsUnknown;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Calculates the digest value for the entry.
	 */
	public final void calculateDigest(TElXMLReference reference) {
		// Without a handler there is no package to read the part from, so the digest cannot be
		// computed.
		if (this.FHandler == null)
			throw new EElOfficeSecurityError(733487,
					"The signed part is not attached to a signature handler");
		// The stored path is a part URI and is converted to IRI form before the package lookup.
		TElStream s = this.FHandler.getPackage().getStream(SBOfficeXMLCore.convertPartURIToIRI(this.getPath()), true);
		if (s == null)
			throw new EElOfficeSecurityError(733489,
					"Package entry not found (%s)", this.getPath());
		// The stream stays attached only while hashing; the finally block detaches it before
		// closing, so the reference is not left holding a closed stream even if hashing throws.
		reference.setURIStream(s);
		try {
			reference.updateDigestValue(this.FHandler.getCryptoProviderManager(), null);
			this.FDigestValue = reference.getDigestValue();
		}
		finally {
			reference.setURIStream(null);
			this.FHandler.getPackage().closeStream(s);
		}
	}

	/**
	 * Creates internal reference element.
	 */
	public final TElXMLReference createReference() {
		TElXMLReference result = new TElXMLReference();
		// The path is normalized and then written relative to the package root "/".
		result.setURI(SBOfficeXMLCore.getRelativePartURI(SBOfficeXMLCore.normalizePartURI(this.FPath), "/"));
		result.setDigestMethod(this.FDigestMethod);
		// The current digest array is handed over as held, without a copy here.
		result.setDigestValue(this.FDigestValue);
		return result;
	}
	
	public short getDigestMethod() {
		return FDigestMethod;
	}
	public byte[] getDigestValue() {
		return FDigestValue;
	}
	public String getPath() {
		return FPath;
	}
	public TSBOpenOfficeEntryValidationStatus getValidationStatus() {
		if (!false)
			return FValidationStatus;
		return TSBOpenOfficeEntryValidationStatus.oevsUnknown;
	}
	public final void loadFromReference(TElXMLReference value, String path) {
		this.FReference = value;
		this.FPath = path;
		// Unlike the setters, loading skips the calculated-signature check and keeps the
		// reference's digest array without cloning it.
		this.FDigestMethod = value.getDigestMethod();
		this.FDigestValue = value.getDigestValue();
	}

	public final void setDigestMethod(short value) {
		if (this.FHandler != null && this.FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		this.FDigestMethod = value;
	}
	public final void setDigestValue(byte[] value) {
		if (this.FHandler != null && this.FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		// A copy is stored, so later changes to the caller's array do not alter the entry.
		this.FDigestValue = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Validates the path and the digest value for the entry.
	 */
	public final TSBOpenOfficeEntryValidationStatus validate() {
		TSBOpenOfficeEntryValidationStatus res = TSBOpenOfficeEntryValidationStatus.oevsUnknown;
		if (this.FHandler == null)
			throw new EElOfficeSecurityError(733487,
					"The signed part is not attached to a signature handler");
		TElStream s = this.FHandler.getPackage().getStream(SBOfficeXMLCore.convertPartURIToIRI(this.getPath()), true);
		// A missing part becomes the status oevsEntryIsMissing rather than an exception, unlike
		// calculateDigest, which throws.
		if (s != null) {
			this.FReference.setURIStream(s);
			try {
				this.FReference.updateDigestValue(this.FHandler.getCryptoProviderManager(), null);
				// The digest read from the signature is compared byte by byte with the one just
				// computed from the part's current content.
				if (!SBBufferUtils.compareMem(this.FDigestValue, this.FReference.getDigestValue()))
					res = TSBOpenOfficeEntryValidationStatus.oevsInvalidDigest;
				else
					res = TSBOpenOfficeEntryValidationStatus.oevsValid;
				this.FValidationStatus = res;
			}
			finally {
				this.FReference.setURIStream(null);
				this.FHandler.getPackage().closeStream(s);
			}
		}
		else {
			res = TSBOpenOfficeEntryValidationStatus.oevsEntryIsMissing;
			this.FValidationStatus = res;
		}
		return res;
	}
	@Override
	public void Destroy() {
		// Digest and path are released through one-slot holder arrays, and the handler and
		// reference links are dropped before the base class is destroyed.
		byte[][] bytesHolder = new byte[1][];
		ArrayHelper.initBytes(bytesHolder, 0);
		bytesHolder[0] = FDigestValue;
		SBUtils.releaseArray(bytesHolder);
		FDigestValue = bytesHolder[0];
		String[] stringHolder = new String[1];
		ArrayHelper.initString(stringHolder, 0);
		stringHolder[0] = FPath;
		SBUtils.releaseString(stringHolder);
		FPath = stringHolder[0];
		FHandler = null;
		FReference = null;
		super.Destroy();
	}

}
