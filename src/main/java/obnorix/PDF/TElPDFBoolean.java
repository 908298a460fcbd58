/*
 * Wraps a PDF boolean kept as text bytes in FData; an instance built with a file starts as false.
 */
package obnorix.PDF;

import obnorix.Base.SBUtils;

/**
 * A PDF boolean, "true" or "false" in FData.
 */
public class TElPDFBoolean extends TElPDFObject
{
	public TElPDFBoolean(TElPDFFile file)
	{
		super(file);
		FData = SBUtils.bytesOfString("false");
	}

	public TElPDFBoolean()
	{
	}

	public final boolean getBool()
	{
		// Surrounding whitespace is ignored; any other text, or no data at all, reads as false.
		return (FData != null) && SBUtils.stringOfBytes(FData).trim().equals("true");
	}

	public final void setBool(boolean value)
	{
		FData = SBUtils.bytesOfString(value ? "true" : "false");
	}

	@Override
	public TElPDFObject createCopy()
	{
		TElPDFBoolean result = new TElPDFBoolean(FFile);
		copyBaseProps(result);
		result.setBool(getBool());
		return result;
	}
}
