package obnorix.PDF;

/**
 * The colour space written for an image (none writes no /ColorSpace entry).
 */
public enum TSBPDFColorSpaceType
{
	pcstNone,
	pcstGray,
	pcstRGB,
	pcstCMYK;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
