package obnorix.PDF;

import obnorix.Base.SBStrUtils;

/**
 * A font dictionary (/Type /Font) with its subtype, base font and the resource name under which
 * the widget's content selects it.
 */
public abstract class TElPDFCustomFont extends TElPDFCustomFontObject
{
	protected String FResourceName;
	protected String FSubtype;
	protected String FBaseFont;

	public TElPDFCustomFont(String subtype)
	{
		super();
		FResourceName = SBStrUtils.EmptyString;
		FSubtype = subtype;
		FBaseFont = SBStrUtils.EmptyString;
	}

	/**
	 * Type, Subtype and, when set, BaseFont; subclasses add their own entries.
	 */
	protected TElPDFDictionary createFontDict(TElPDFDocument document)
	{
		TElPDFDictionary result = new TElPDFDictionary(document.FPDFFile);
		SBPDFCore.addNameObjectToDictionary(result, "Type", "Font");
		SBPDFCore.addNameObjectToDictionary(result, "Subtype", FSubtype);
		if (FBaseFont != null && FBaseFont.length() > 0)
			SBPDFCore.addNameObjectToDictionary(result, "BaseFont", FBaseFont);
		return result;
	}

	public String getBaseFont()
	{
		return FBaseFont;
	}

	public String getResourceName()
	{
		return FResourceName;
	}

	public String getSubtype()
	{
		return FSubtype;
	}

	public void setBaseFont(String value)
	{
		FBaseFont = value;
	}

	public void setResourceName(String value)
	{
		FResourceName = value;
	}

	public void setSubtype(String value)
	{
		FSubtype = value;
	}
}
