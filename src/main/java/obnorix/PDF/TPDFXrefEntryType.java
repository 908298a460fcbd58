package obnorix.PDF;

/**
 * Where a cross-reference entry's object lives: at a file offset, or inside an object stream.
 */
public enum TPDFXrefEntryType
{
	etGeneric,
	etObjStream;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
