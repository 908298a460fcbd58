package obnorix.PDF.AdES;

/**
 * The PAdES signature level: basic (PKCS#7 with Adobe revocation info), enhanced (CAdES), or a document timestamp.
 */
public enum TSBPAdESSignatureType
{
	pastBasic,
	pastEnhanced,
	pastDocumentTimestamp;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
