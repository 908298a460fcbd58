package obnorix.PDF;

import obnorix.Base.SBUtils;

/**
 * A simple (single-byte) font: a standard Type 1 font by default, with the widths of codes
 * FirstChar..LastChar and an optional encoding object that carries the Differences.
 */
public class TElPDFSimpleFont extends TElPDFCustomFont
{
	protected int FFirstChar;
	protected int FLastChar;
	protected int[] FWidths;
	protected TElPDFEncoding FEncodingObject;

	public TElPDFSimpleFont()
	{
		super("Type1");
		FFirstChar = 0;
		FLastChar = 0;
		FWidths = new int[0];
		FEncodingObject = null;
	}

	/**
	 * The encoding object belongs to the widget's font object list, which frees it.
	 */
	@Override
	public void Destroy()
	{
		FEncodingObject = null;
		FWidths = null;
		super.Destroy();
	}

	@Override
	public TElPDFDictionary createDict(TElPDFDocument document)
	{
		TElPDFDictionary result = createFontDict(document);
		if (FWidths != null && FWidths.length > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result, "FirstChar", FFirstChar);
			SBPDFCore.addIntObjectToDictionary(result, "LastChar", FLastChar);
			TElPDFArray widths = new TElPDFArray(document.FPDFFile);
			for (int i = 0; i < FWidths.length; i++)
				SBPDFCore.addIntObjectToArray(widths, FWidths[i]);
			widths.setRender(true);
			result.add(SBUtils.bytesOfString("Widths"), widths);
		}
		if (FEncodingObject != null)
			SBPDFCore.addReferenceToDictionary(result, "Encoding", FEncodingObject.referenceIn(document));
		result.setRender(true);
		return result;
	}

	public TElPDFEncoding getEncodingObject()
	{
		return FEncodingObject;
	}

	public int getFirstChar()
	{
		return FFirstChar;
	}

	public int getLastChar()
	{
		return FLastChar;
	}

	public int[] getWidths()
	{
		return FWidths;
	}

	public void setEncodingObject(TElPDFEncoding value)
	{
		FEncodingObject = value;
	}

	public void setFirstChar(int value)
	{
		FFirstChar = value;
	}

	public void setLastChar(int value)
	{
		FLastChar = value;
	}

	public void setWidths(int[] value)
	{
		FWidths = value;
	}
}
