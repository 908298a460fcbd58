package obnorix.PDF;

/**
 * The font descriptor of a CID font; it writes the same entries as a simple font's descriptor.
 */
public class TElPDFCIDFontDescriptor extends TElPDFFontDescriptor
{
	public TElPDFCIDFontDescriptor()
	{
		super();
	}
}
