/*
 * Charset converter that turns an AnsiString into a wide string by running it through the
 * stream-based conversion of the parent TPlConverter.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;

import obnorix.Base.IPlCharset;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElConverter 
	extends obnorix.Base.TPlConverter
{
	static 
	{
		initTypedConsts();
	}

	public TElConverter(String srcCharset, String dstCharset)
	{
		super(srcCharset, dstCharset);
	}

	public final boolean convert(AnsiString source, String[] output, short mode)
	{
		boolean result;
		TAnsiStringMIMEStream istream;
		TWideStringMIMEStream ostream;
		result = true;
		// A null or empty source yields an empty string and true.
		if (source == null || (source != null ? source.length() : 0) == 0)
			output[0] = "";
		else if (SBStrUtils.compareText(this.getSrcCharsetName(), this.getDstCharsetName()) != 0)
		{
			istream = new TAnsiStringMIMEStream(source);
			ostream = null;
			try
			{
				// The output stream is created with twice the source length.
				ostream = new TWideStringMIMEStream((source != null ? source.length() : 0) << 1);
				result = tryConvert(istream, ostream, (short) 0, 0);
				output[0] = ostream.getWideData();
			}
			finally
			{
				// Both streams are freed even when conversion throws; freeAndNil works on
				// one-element holders, so the cleared value is copied back.
				Object[] objects = new Object[] { ostream };
				SBUtils.freeAndNil(objects);
				ostream = (TWideStringMIMEStream) objects[0];
				Object[] objects1 = new Object[] { istream };
				SBUtils.freeAndNil(objects1);
				istream = (TAnsiStringMIMEStream) objects1[0];
			}

		}
		else
			output[0] = SBStrUtils.ansiStringToByteWideString(source);

		return result;
	}

	public TElConverter(IPlCharset srcCharset, IPlCharset dstCharset)
	{
		super(srcCharset, dstCharset);
	}

	public final boolean tryConvert(TElStream source, TElStream dest, short mode, int bom)
	{
		boolean result;

		try
		{
			convert(source, dest, mode, bom);
			result = true;
		}
		catch (Exception e)
		{
			// defaultExceptionHandler decides whether the exception propagates; otherwise the
			// failure is reported as false.
			if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;

			result = false;
		}

		return result;
	}

	public TElConverter()
	{
	}

	public static void initTypedConsts() {
	}
}
