/*
 * Carries the result of hashing one archive entry: which entry, which algorithm, the resulting
 * hash and an optional XML transform chain. A hashing unit reads the algorithm from it and writes
 * the finished hash back.
 */
package obnorix.ASiC;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.XML.Security.TElXMLTransformChain;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;

public class TElASiCEntryHashInfo extends DestructibleObject
{
	protected TElZipArchiveDirectoryEntry FEntry;
	protected int FHashAlgorithm;
	protected byte[] FHash;
	protected TElXMLTransformChain FTransformChain;

	public TElASiCEntryHashInfo() {
		super();
		FEntry = null;
		FHash = SBUtils.emptyArray();
		FHashAlgorithm = 28932;
		FTransformChain = null;
	}

	@Override
	public void Destroy() {
		// The transform chain is freed here, while the zip entry is left alone.
		Object[] LHolder = {FTransformChain};
		SBUtils.freeAndNil(LHolder);
		FTransformChain = (TElXMLTransformChain) LHolder[0];
		super.Destroy();
	}

	public TElZipArchiveDirectoryEntry getEntry() {
		return FEntry;
	}

	/**
	 * True exactly when a transform chain is attached.
	 */
	public final boolean getEntryTransformed() {
		return FTransformChain != null;
	}

	public byte[] getHash() {
		return FHash;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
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
}
