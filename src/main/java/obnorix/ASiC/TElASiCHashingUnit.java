/*
 * Zip processing stage that hashes an entry's bytes while passing them on unchanged. setHashInfo
 * must come first, since initializeProcessing creates the hash function from its algorithm;
 * processBlock then feeds each block, and finalizeProcessing stores the digest in the hash info
 * and frees the function.
 */
package obnorix.ASiC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.ZIP.TElZipProcessingUnit;

class TElASiCHashingUnit extends TElZipProcessingUnit {
	protected TElHashFunction FHashFunction;
	protected TElASiCEntryHashInfo FHashInfo;

	public TElASiCHashingUnit() {
		super();
		FHashFunction = null;
		FHashInfo = null;
	}

	@Override
	public void Destroy() {
		// The function is still present only if processing was not finalized.
		if (FHashFunction != null) {
			Object[] LHolder = {FHashFunction};
			SBUtils.freeAndNil(LHolder);
			FHashFunction = (TElHashFunction) LHolder[0];
		}
		super.Destroy();
	}

	@Override
	public void finalizeProcessing() {
		FHashInfo.setHash(FHashFunction.finish());
		Object[] LHolder = {FHashFunction};
		SBUtils.freeAndNil(LHolder);
		FHashFunction = (TElHashFunction) LHolder[0];
	}

	public TElASiCEntryHashInfo getHashInfo() {
		return FHashInfo;
	}

	@Override
	public void initializeProcessing() {
		FHashFunction = new TElHashFunction(FHashInfo.getHashAlgorithm(), (TElCustomCryptoProvider) null);
	}

	@Override
	public void processBlock(byte[] ABuffer, int i0, int[] ASize) {
		// Only ASize[0] is read, and the same bytes go on to the next stage after hashing.
		FHashFunction.update(ABuffer, i0, ASize[0]);
		doOutputData((byte[])ABuffer, i0, ASize[0]);
	}

	public void setHashInfo(TElASiCEntryHashInfo Value) {
		FHashInfo = Value;
	}
}
