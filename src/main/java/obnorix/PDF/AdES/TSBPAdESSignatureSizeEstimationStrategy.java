package obnorix.PDF.AdES;

/**
 * How the PAdES handler reserves room for the signature before it is made: a basic estimate,
 * a smart one from the signing certificate chain and revocation data, the smart one plus a
 * trial timestamp, or a size that the caller sets (PredefinedSignatureSize).
 */
public enum TSBPAdESSignatureSizeEstimationStrategy
{
	psesBasic,
	psesSmart,
	psesSmartAndTrialTimestamp,
	psesPredefinedSize;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
