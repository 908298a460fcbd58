package obnorix.PDF;

/**
 * A signature widget's background: the default drawing, none, or custom content.
 */
public enum TSBPDFWidgetBackgroundStyle
{
	pbsDefault,
	pbsNoBackground,
	pbsCustom;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
