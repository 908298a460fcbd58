package obnorix.PDF;

/**
 * Where a custom widget background stands: centred, or at the given offsets.
 */
public enum TSBPDFWidgetBackgroundPosition
{
	pbpCenter,
	pbpCustom;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
