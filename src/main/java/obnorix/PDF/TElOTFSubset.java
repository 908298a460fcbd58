package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;

/**
 * The glyphs of one TrueType font that a widget's text uses. Text is collected with appendText,
 * prepareGlyphs resolves glyph ids and widths, and createTrueTypeFont embeds only those glyphs as
 * a Type 0 font whose CIDs are the Unicode code points (Identity-H), so encodeText writes each
 * character as its code point in four hex digits. Glyph 0 of the list is .notdef.
 */
public class TElOTFSubset extends DestructibleObject
{
	protected TElOTFFileInfo FFontInfo;
	protected ArrayList FGlyphs;
	protected String FResourceName;

	public TElOTFSubset(TElOTFFileInfo fontInfo)
	{
		super();
		FFontInfo = fontInfo;
		FResourceName = SBStrUtils.EmptyString;
		FGlyphs = new ArrayList();
		FGlyphs.add_2(new TElOTFGlyphInfo(0));
	}

	/**
	 * The font info belongs to the caller; the glyph list is this subset's own.
	 */
	@Override
	public void Destroy()
	{
		FFontInfo = null;
		if (FGlyphs != null)
			SBOpenTypeFont.clearGlyphList(FGlyphs);
		Object[] glyphsRef = { FGlyphs };
		SBUtils.freeAndNil(glyphsRef);
		FGlyphs = (ArrayList)glyphsRef[0];
		super.Destroy();
	}

	final TElOTFFileInfoInternal getInternal()
	{
		if (FFontInfo == null || !(FFontInfo.FInternalObject instanceof TElOTFFileInfoInternal))
			throw new EElOTFError("Font is not loaded");
		return (TElOTFFileInfoInternal)FFontInfo.FInternalObject;
	}

	final TElOTFGlyphInfo findGlyph(int ucs)
	{
		for (int i = 1; i < FGlyphs.getCount(); i++)
		{
			TElOTFGlyphInfo glyph = (TElOTFGlyphInfo)FGlyphs.getItem(i);
			if (glyph.UCS == ucs)
				return glyph;
		}
		return null;
	}

	/**
	 * Adds a glyph entry for each code point of the text not collected yet.
	 */
	public final void appendText(String text)
	{
		TSBInteger pos = new TSBInteger();
		TSBInteger.assign(1).fpcDeepCopy(pos);
		while (TSBInteger.lower_or_equal(pos, text == null ? 0 : text.length()))
		{
			int cp = SBStrUtils.utf16ToUCS(text, pos);
			if (cp == 0xFFFF || cp <= 0)
				continue;
			if (findGlyph(cp) == null)
				FGlyphs.add_2(new TElOTFGlyphInfo(cp));
		}
	}

	/**
	 * Looks up the glyph id, advance width and side bearing of every collected glyph.
	 */
	public final void prepareGlyphs()
	{
		getInternal().loadGlyphMetrics(FGlyphs);
	}

	/**
	 * True when the font has a glyph of its own for every collected character (line breaks aside).
	 */
	public final boolean isAllGlyphsAvailable()
	{
		for (int i = 1; i < FGlyphs.getCount(); i++)
		{
			TElOTFGlyphInfo glyph = (TElOTFGlyphInfo)FGlyphs.getItem(i);
			if (glyph.UCS == '\r' || glyph.UCS == '\n')
				continue;
			if (glyph.GID == 0)
				return false;
		}
		return true;
	}

	/**
	 * The width of the widest line in thousandths of the font size; CR and LF end a line.
	 */
	public final int getTextWidth(String text)
	{
		TElOTFFileInfoInternal internal = getInternal();
		int maxResult = 0;
		int lineResult = 0;
		TSBInteger pos = new TSBInteger();
		TSBInteger.assign(1).fpcDeepCopy(pos);
		while (TSBInteger.lower_or_equal(pos, text == null ? 0 : text.length()))
		{
			int cp = SBStrUtils.utf16ToUCS(text, pos);
			if (cp == 0xFFFF)
				continue;
			if (cp == '\r' || cp == '\n')
			{
				if (lineResult > maxResult)
					maxResult = lineResult;
				lineResult = 0;
				continue;
			}
			TElOTFGlyphInfo glyph = findGlyph(cp);
			int advance = glyph != null && glyph.AdvanceWidth != 0 ? glyph.AdvanceWidth : internal.getAdvanceWidth(internal.getGlyphId(cp));
			lineResult += internal.toNaturalUnits((short)advance);
		}
		if (lineResult > maxResult)
			maxResult = lineResult;
		return maxResult;
	}

	public final double getTextWidth(String text, double fontSize)
	{
		return fontSize * (getTextWidth(text) / 1000.0F);
	}

	/**
	 * A hex string of the characters' CIDs, as the Identity-H encoding of the embedded font reads them.
	 */
	public final String encodeText(String text)
	{
		StringBuilder result = new StringBuilder("<");
		TSBInteger pos = new TSBInteger();
		TSBInteger.assign(1).fpcDeepCopy(pos);
		while (TSBInteger.lower_or_equal(pos, text == null ? 0 : text.length()))
		{
			int cp = SBStrUtils.utf16ToUCS(text, pos);
			if (cp == 0xFFFF)
				continue;
			TElOTFGlyphInfo glyph = findGlyph(cp);
			int cid = glyph != null ? glyph.NewCID : cp;
			if (cid > 0 && cid <= 65535)
				result.append(SBUtils.intToHex(cid, 4));
		}
		return result.append(">").toString();
	}

	/**
	 * Embeds the collected glyphs: the composite and CID fonts go to fontList, their system info
	 * and descriptor to fontObjectList. The font file is read from the open stream when the font
	 * info kept one, else it is opened for this call.
	 */
	public final void createTrueTypeFont(ArrayList fontList, ArrayList fontObjectList, int uniqueId)
	{
		TElOTFFileInfoInternal internal = getInternal();
		TElStream stream = FFontInfo.FFontStream;
		boolean own = stream == null;
		if (own)
			stream = new TElFileStream(internal.getFilename(), "r", false);
		try
		{
			internal.createTrueTypeFont(stream, fontList, fontObjectList, FResourceName, uniqueId, FGlyphs, true);
		}
		finally
		{
			if (own)
			{
				Object[] streamRef = { stream };
				SBUtils.freeAndNil(streamRef);
			}
		}
	}

	public String getResourceName()
	{
		return FResourceName;
	}

	public void setResourceName(String value)
	{
		FResourceName = value;
	}
}
