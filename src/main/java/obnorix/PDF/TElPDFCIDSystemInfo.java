/*
 * Describes the character collection of a CID font and writes it as a dictionary. The registry and
 * ordering strings start empty and the supplement starts at 0.
 */
package obnorix.PDF;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * The CIDSystemInfo of a CID font: registry, ordering and supplement of its character collection.
 */
public class TElPDFCIDSystemInfo extends TElPDFCustomFontObject
{
	protected String FRegistry;
	protected String FOrdering;
	protected int FSupplement;

	public TElPDFCIDSystemInfo()
	{
		super();
		FRegistry = SBStrUtils.EmptyString;
		FOrdering = SBStrUtils.EmptyString;
		FSupplement = 0;
	}

	@Override
	public TElPDFDictionary createDict(TElPDFDocument document)
	{
		TElPDFDictionary result = new TElPDFDictionary(document.FPDFFile);
		// All three entries are written even when the strings are empty. Each string goes in as a
		// binary PDF string of its bytes.
		SBPDFCore.addStringObjectToDictionary(result, "Registry", SBUtils.bytesOfString(FRegistry), TPDFStringEncoding.seBinary);
		SBPDFCore.addStringObjectToDictionary(result, "Ordering", SBUtils.bytesOfString(FOrdering), TPDFStringEncoding.seBinary);
		SBPDFCore.addIntObjectToDictionary(result, "Supplement", FSupplement);
		result.setRender(true);
		return result;
	}

	public String getOrdering()
	{
		return FOrdering;
	}

	public String getRegistry()
	{
		return FRegistry;
	}

	public int getSupplement()
	{
		return FSupplement;
	}

	public void setOrdering(String value)
	{
		FOrdering = value;
	}

	public void setRegistry(String value)
	{
		FRegistry = value;
	}

	public void setSupplement(int value)
	{
		FSupplement = value;
	}
}
