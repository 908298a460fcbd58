/*
 * Base for signatures stored in an ASiC container, holding the serialized signature bytes, the
 * file name and archive entry they are stored under, the signature kind, the manifest linked to it
 * and a validity state. A signature counts as calculated once its contents are non-empty, and
 * updateSignature returns it to the uncalculated state by dropping the bytes and removing its
 * entry from the archive. Subclasses set the signature kind and override
 * extractAllValidationElements.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCSignature extends DestructibleObject
{
	protected TElZipArchiveDirectoryEntry FFileEntry;
	protected String FFileName;
	protected TSBASiCSignatureType FSignatureType;
	protected TElASiCManifest FManifest;
	protected byte[] FContents;
	protected TSBASiCSignatureValidity FValidity;

	public TElASiCSignature() {
		super();
		FFileEntry = null;
		FFileName = "";
		FManifest = null;
		FContents = SBUtils.emptyArray();
		FValidity = TSBASiCSignatureValidity.asvUnknown;
	}

	@Override
	public void Destroy()
	{
		byte[][] LContentsHolder = new byte[1][];
		ArrayHelper.initByteArrays(LContentsHolder, 0);
		LContentsHolder[0] = FContents;
		SBUtils.releaseArray(LContentsHolder);
		FContents = LContentsHolder[0];
		String[] LFileNameHolder = new String[1];
		ArrayHelper.initStrings(LFileNameHolder, 0);
		LFileNameHolder[0] = FFileName;
		SBUtils.releaseString(LFileNameHolder);
		FFileName = LFileNameHolder[0];
		super.Destroy();
	}

	/**
	 * Does nothing here; the CAdES and timestamp subclasses override it.
	 */
	public void extractAllValidationElements(TElCustomCertStorage at_CertStorage, TElMemoryCRLStorage at_CRLStorage, TElOCSPResponseStorage at_OCSPStorage) {
	}
	public byte[] getContents() {
		return FContents;
	}

	public TElZipArchiveDirectoryEntry getFileEntry() {
		return FFileEntry;
	}

	public String getFileName() {
		return FFileName;
	}

	public final boolean getIsCalculated() {
		// Null or zero-length contents count as not calculated.
		return FContents != null && FContents.length > 0;
	}

	public TElASiCManifest getManifest() {
		return FManifest;
	}

	public TSBASiCSignatureType getSignatureType() {
		TSBASiCSignatureType Result = TSBASiCSignatureType.astTimestamp;
		Result = FSignatureType;
		return Result;
	}

	public TSBASiCSignatureValidity getValidity() {
		TSBASiCSignatureValidity Result = TSBASiCSignatureValidity.asvUnknown;
		Result = FValidity;
		return Result;
	}

	public void setContents(byte[] Value) {
		FContents = Value;
	}

	public void setFileEntry(TElZipArchiveDirectoryEntry Value) {
		FFileEntry = Value;
	}

	public void setFileName(String Value) {
		FFileName = Value;
	}

	public void setManifest(TElASiCManifest Value) {
		FManifest = Value;
	}

	public void setValidity(TSBASiCSignatureValidity Value) {
		FValidity = Value;
	}

	/**
	 * Called after the signature's data changes, for example when a CAdES entry is added, so stale
	 * bytes are not kept.
	 */
	public final void updateSignature() {
		FContents = SBUtils.emptyArray();
		if (FFileEntry != null) {
			// Removes the stored entry from its parent directory before forgetting it, so the old
			// signature file no longer sits in the archive.
			FFileEntry.getParent().removeEntry(FFileEntry);
			FFileEntry = null;
		}
	}
}
