package obnorix.PDF;

/**
 * How a changed document is written: appended as an incremental update, or rebuilt whole.
 */
public enum TPDFAssembleType
{
	atAppendChanges,
	atReassemble;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
