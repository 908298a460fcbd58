package obnorix.PDF;

/**
 * The page corner (or centre) that a signature widget's offsets count from.
 */
public enum TSBPDFWidgetPositionAnchor
{
	ppaDefault,
	ppaTopLeft,
	ppaTopRight,
	ppaBottomLeft,
	ppaBottomRight,
	ppaCenter;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
