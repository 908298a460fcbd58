/*
 * Describes a Type 0 font and builds its font dictionary. The descendant CID font is written as an
 * indirect object and then referenced. ToUnicode data becomes a separate compressed stream object,
 * also referenced by number. The encoding and ToUnicode entries appear only when they have
 * content.
 */
package obnorix.PDF;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * A Type 0 font: a CMap encoding name (Identity-H), one descendant CID font and a ToUnicode map
 * written as its own compressed stream.
 */
public class TElPDFCompositeFont extends TElPDFCustomFont
{
	protected String FEncoding;
	protected byte[] FToUnicode;
	protected TElPDFCIDFont FDescendantFonts;

	public TElPDFCompositeFont()
	{
		super("Type0");
		FEncoding = SBStrUtils.EmptyString;
		FToUnicode = new byte[0];
		FDescendantFonts = null;
	}

	/**
	 * The descendant font sits in the same font list and is freed from there.
	 */
	@Override
	public void Destroy()
	{
		FDescendantFonts = null;
		FToUnicode = null;
		super.Destroy();
	}

	@Override
	public TElPDFDictionary createDict(TElPDFDocument document)
	{
		TElPDFDictionary result = createFontDict(document);
		// The encoding starts empty, so no Encoding entry is written until one is set.
		if (FEncoding != null && FEncoding.length() > 0)
			SBPDFCore.addNameObjectToDictionary(result, "Encoding", FEncoding);
		// referenceIn first writes the descendant font as an indirect object if it has no object
		// number yet. It then wraps that one reference in an array.
		if (FDescendantFonts != null)
		{
			TElPDFArray fonts = new TElPDFArray(document.FPDFFile);
			fonts.add(FDescendantFonts.referenceIn(document));
			fonts.setRender(true);
			result.add(SBUtils.bytesOfString("DescendantFonts"), fonts);
		}
		// The default empty array skips this step. Otherwise the bytes are compressed into a new
		// stream object that the dictionary references by its object and generation numbers.
		if (FToUnicode != null && FToUnicode.length > 0)
		{
			TElPDFStream stream = SBPDFCore.createStream(document.FPDFFile);
			stream.setStream(FToUnicode);
			SBPDFCore.compressStream(stream, false);
			int[] objNum = new int[1];
			int[] genNum = new int[1];
			document.createIndirectObject(stream, objNum, genNum);
			SBPDFCore.addReferenceToDictionary(result, "ToUnicode", document.createReference(objNum[0], genNum[0]));
		}
		// Turning rendering on renders the dictionary from the entries added above.
		result.setRender(true);
		return result;
	}

	public TElPDFCIDFont getDescendantFonts()
	{
		return FDescendantFonts;
	}

	public String getEncoding()
	{
		return FEncoding;
	}

	public byte[] getToUnicode()
	{
		return FToUnicode;
	}

	public void setDescendantFonts(TElPDFCIDFont value)
	{
		FDescendantFonts = value;
	}

	public void setEncoding(String value)
	{
		FEncoding = value;
	}

	public void setToUnicode(byte[] value)
	{
		FToUnicode = value;
	}
}
