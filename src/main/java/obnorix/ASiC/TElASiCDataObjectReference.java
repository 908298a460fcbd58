/*
 * Describes one archive file referenced by a manifest: its zip directory entry, the hash algorithm
 * and hash value for it, and its media type. A manifest creates one per addReference call and
 * frees it when its references are cleared.
 */
package obnorix.ASiC;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCDataObjectReference extends DestructibleObject {
	protected TElZipArchiveDirectoryEntry FEntry;
	protected int FHashAlgorithm;
	protected byte[] FHash;
	protected boolean FHashValid;
	protected String FMediaType;

	/**
	 * Starts with algorithm 0, an empty hash and an empty media type, and the hash is marked not
	 * valid.
	 */
	public TElASiCDataObjectReference() {
		super();
		FHashAlgorithm = 0;
		FHash = SBUtils.emptyArray();
		FHashValid = false;
		FEntry = null;
		FMediaType = SBStrUtils.EmptyString;
	}

	@Override
	public void Destroy()
	{
		// Releases the hash bytes and media type through one-element holders so the helpers can
		// reset each reference, which is then copied back into the field.
		byte[][] LHashHolder = new byte[1][];
		ArrayHelper.initByteArrays(LHashHolder, 0);
		LHashHolder[0] = FHash;
		SBUtils.releaseArray(LHashHolder);
		FHash = LHashHolder[0];
		String[] LMediaTypeHolder = new String[1];
		ArrayHelper.initStrings(LMediaTypeHolder, 0);
		LMediaTypeHolder[0] = FMediaType;
		SBUtils.releaseString(LMediaTypeHolder);
		FMediaType = LMediaTypeHolder[0];
		// The directory entry is only unlinked here, not freed.
		setEntry(null);
		super.Destroy();
	}

	public TElZipArchiveDirectoryEntry getEntry() {
		return FEntry;
	}

	public byte[] getHash() {
		return FHash;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public boolean getHashValid() {
		return FHashValid;
	}

	public String getMediaType() {
		return FMediaType;
	}

	public void setEntry(TElZipArchiveDirectoryEntry Value) {
		FEntry = Value;
	}

	public void setHash(byte[] Value) {
		FHash = Value;
	}

	public void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}

	public void setMediaType(String Value) {
		FMediaType = Value;
	}
}
