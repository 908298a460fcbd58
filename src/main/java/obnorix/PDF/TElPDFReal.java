package obnorix.PDF;

import java.math.BigDecimal;
import java.math.RoundingMode;

import obnorix.Base.SBUtils;

/**
 * A PDF number, integer or real, kept as its text in FData.
 */
public class TElPDFReal extends TElPDFObject
{
	public TElPDFReal(TElPDFFile file)
	{
		super(file);
		FData = SBUtils.bytesOfString("0");
	}

	public TElPDFReal()
	{
	}

	private String text()
	{
		return (FData == null) ? "" : SBUtils.stringOfBytes(FData).trim();
	}

	/**
	 * True when the text is an integer: an optional sign and digits only.
	 */
	public final boolean getIsInt()
	{
		String s = text();
		int start = ((s.length() > 0) && ((s.charAt(0) == '+') || (s.charAt(0) == '-'))) ? 1 : 0;
		if (s.length() == start)
			return false;
		for (int i = start; i < s.length(); i++)
			if ((s.charAt(i) < '0') || (s.charAt(i) > '9'))
				return false;
		return true;
	}

	/**
	 * A real is truncated; text that is no number reads as 0 and marks a type error.
	 */
	public final long getIntValue()
	{
		return (long)getRealValue();
	}

	public final double getRealValue()
	{
		String s = text();
		try
		{
			if (getIsInt())
				return (double)Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
			ftypeerr = false;
			return Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			ftypeerr = true;
			return 0;
		}
	}

	public final void setIntValue(long value)
	{
		FData = SBUtils.bytesOfString(Long.toString(value));
	}

	/**
	 * Written in plain notation (PDF has no exponents), at most six decimals.
	 */
	public final void setRealValue(double value)
	{
		String s = new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		FData = SBUtils.bytesOfString(s);
	}

	@Override
	public TElPDFObject createCopy()
	{
		TElPDFReal result = new TElPDFReal(FFile);
		copyBaseProps(result);
		result.FData = SBUtils.bytesOfString(text());
		return result;
	}
}
