package obnorix.PDF;

/**
 * What a crypt filter that a security handler writes applies to: streams and strings alike, or
 * one of them when their algorithms differ.
 */
public enum TSBPDFEncryptionSubject
{
	pesAll,
	pesStreams,
	pesStrings;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
