package obnorix.PDF.AdES;

/**
 * Which developer extensions are declared in the catalog when signing: none, ESIC, ADBE, ADBE unless already present, or both.
 */
public enum TSBPAdESExtensionIdentifierMode
{
	peimNoExtensionIdentifier,
	peimESIC,
	peimADBE,
	peimADBEIfNotPresent,
	peimBoth;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
