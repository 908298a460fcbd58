package obnorix.PDF;

/**
 * One of the fourteen standard Type 1 fonts a signature widget can use; psfUnknown when the
 * widget uses none (its own TrueType font or no text).
 */
public enum TSBPDFStandardType1Font
{
	psfUnknown,
	psfHelvetica,
	psfTimesRoman,
	psfCourier,
	psfHelveticaBold,
	psfTimesBold,
	psfCourierBold,
	psfHelveticaOblique,
	psfTimesItalic,
	psfCourierOblique,
	psfHelveticaBoldOblique,
	psfTimesBoldItalic,
	psfCourierBoldOblique,
	psfSymbol,
	psfZapfDingbats;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
