/*
 * Describes one text item drawn in a signature widget: the string, extra custom data, a font
 * resource name, horizontal and vertical font sizes, a position, a TrueType font description, a
 * font subset and a standard Type 1 font choice. It is a plain container with getters and setters,
 * and each setter stores the given value or reference without checks. Destroy drops the font
 * references without freeing them and releases the three strings.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFSignatureWidgetText extends DestructibleObject
{
	String /* Unicode */ FText;
	String /* Unicode */ FCustomData;
	/**
	 * Name under which the font is referred to; defaults to T1_0.
	 */
	String FFontResourceName;
	double FFontSizeX;
	double FFontSizeY;
	double FX;
	double FY;
	TElOTFFileInfo FTrueTypeFont;
	/**
	 * Has no getter or setter, so it stays null unless code in this package assigns it.
	 */
	TElOTFSubset FFontSubset;
	/**
	 * psfUnknown until a standard font is set.
	 */
	TSBPDFStandardType1Font FStandardFont;

	@Override
	public void Destroy()
	{
		FTrueTypeFont = null;
		FFontSubset = null;
		String[] tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FText;
		SBUtils.releaseString(tempStr0);
		FText = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FCustomData;
		SBUtils.releaseString(tempStr0);
		FCustomData = tempStr0[0];
		tempStr0 = new String[1];
		ArrayHelper.initString(tempStr0, 0);
		tempStr0[0] = FFontResourceName;
		SBUtils.releaseString(tempStr0);
		FFontResourceName = tempStr0[0];
		super.Destroy();
	}

	public TElPDFSignatureWidgetText()
	{
		super();
		FText = SBStrUtils.EmptyString;
		FCustomData = SBStrUtils.EmptyString;
		FFontResourceName = "T1_0";
		FFontSizeX = 0;
		FFontSizeY = 0;
		FX = 0;
		FY = 0;
		FTrueTypeFont = null;
		FFontSubset = null;
		FStandardFont = TSBPDFStandardType1Font.psfUnknown;
	}

	public String /* Unicode */ getCustomData()
	{
		return FCustomData;
	}

	public String getFontResourceName()
	{
		return FFontResourceName;
	}

	public double getFontSizeX()
	{
		return FFontSizeX;
	}

	public double getFontSizeY()
	{
		return FFontSizeY;
	}

	public TSBPDFStandardType1Font getStandardFont()
	{
		return FStandardFont;
	}

	public String /* Unicode */ getText()
	{
		return FText;
	}

	public TElOTFFileInfo getTrueTypeFont()
	{
		return FTrueTypeFont;
	}

	public double getX()
	{
		return FX;
	}

	public double getY()
	{
		return FY;
	}

	public void setCustomData(String /* Unicode */ value)
	{
		FCustomData = value;
	}

	public void setFontResourceName(String value)
	{
		FFontResourceName = value;
	}

	public void setFontSizeX(double value)
	{
		FFontSizeX = value;
	}

	public void setFontSizeY(double value)
	{
		FFontSizeY = value;
	}

	public void setStandardFont(TSBPDFStandardType1Font value)
	{
		FStandardFont = value;
	}

	public void setText(String /* Unicode */ value)
	{
		FText = value;
	}

	/**
	 * Stores the reference only; Destroy sets it to null without freeing the font info.
	 */
	public void setTrueTypeFont(TElOTFFileInfo m)
	{
		FTrueTypeFont = m;
	}

	public void setX(double value)
	{
		FX = value;
	}

	public void setY(double value)
	{
		FY = value;
	}

}
