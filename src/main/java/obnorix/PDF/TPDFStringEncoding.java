package obnorix.PDF;

/**
 * How a TElPDFString writes its value: a literal string with the bytes as they are, a hex
 * string, or a literal string with the bytes outside 32..126 as octal escapes.
 */
public enum TPDFStringEncoding
{
	seBinary,
	seHexadecimal,
	seEscapedText;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
