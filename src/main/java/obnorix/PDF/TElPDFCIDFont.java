package obnorix.PDF;

import obnorix.Base.SBUtils;

/**
 * A CID font (CIDFontType0 or CIDFontType2): its system info and descriptor, the default width
 * DW, the per-CID widths W and, for TrueType outlines, the CID-to-glyph map written as a stream
 * (Identity when no map is set).
 */
public class TElPDFCIDFont extends TElPDFCustomFont
{
	protected TElPDFCIDSystemInfo FCIDSystemInfo;
	protected TElPDFFontDescriptor FFontDescriptor;
	protected int FDW;
	protected TElPDFMetricW FW;
	protected byte[] FCIDToGIDMapData;

	public TElPDFCIDFont()
	{
		super("CIDFontType2");
		FCIDSystemInfo = null;
		FFontDescriptor = null;
		FDW = 0;
		FW = new TElPDFMetricW();
		FCIDToGIDMapData = new byte[0];
	}

	/**
	 * The system info and descriptor sit in the widget's font object list and are freed there;
	 * the width list is this font's own.
	 */
	@Override
	public void Destroy()
	{
		FCIDSystemInfo = null;
		FFontDescriptor = null;
		Object[] wRef = { FW };
		SBUtils.freeAndNil(wRef);
		FW = (TElPDFMetricW)wRef[0];
		FCIDToGIDMapData = null;
		super.Destroy();
	}

	@Override
	public TElPDFDictionary createDict(TElPDFDocument document)
	{
		TElPDFDictionary result = createFontDict(document);
		if (FCIDSystemInfo != null)
			SBPDFCore.addReferenceToDictionary(result, "CIDSystemInfo", FCIDSystemInfo.referenceIn(document));
		if (FFontDescriptor != null)
			SBPDFCore.addReferenceToDictionary(result, "FontDescriptor", FFontDescriptor.referenceIn(document));
		if (FDW > 0)
			SBPDFCore.addIntObjectToDictionary(result, "DW", FDW);
		if (FW != null && FW.FCount > 0)
		{
			TElPDFArray widths = FW.createWidthArray(document);
			widths.setRender(true);
			result.add(SBUtils.bytesOfString("W"), widths);
		}
		if (FCIDToGIDMapData != null && FCIDToGIDMapData.length > 0)
		{
			TElPDFStream stream = SBPDFCore.createStream(document.FPDFFile);
			stream.setStream(FCIDToGIDMapData);
			SBPDFCore.compressStream(stream, false);
			int[] objNum = new int[1];
			int[] genNum = new int[1];
			document.createIndirectObject(stream, objNum, genNum);
			SBPDFCore.addReferenceToDictionary(result, "CIDToGIDMap", document.createReference(objNum[0], genNum[0]));
		}
		else if ("CIDFontType2".equals(FSubtype))
			SBPDFCore.addNameObjectToDictionary(result, "CIDToGIDMap", "Identity");
		result.setRender(true);
		return result;
	}

	public byte[] getCIDToGIDMapData()
	{
		return FCIDToGIDMapData;
	}

	public TElPDFCIDSystemInfo getCIDSystemInfo()
	{
		return FCIDSystemInfo;
	}

	public int getDW()
	{
		return FDW;
	}

	public TElPDFFontDescriptor getFontDescriptor()
	{
		return FFontDescriptor;
	}

	public TElPDFMetricW getW()
	{
		return FW;
	}

	public void setCIDSystemInfo(TElPDFCIDSystemInfo value)
	{
		FCIDSystemInfo = value;
	}

	public void setCIDToGIDMapData(byte[] value)
	{
		FCIDToGIDMapData = value;
	}

	public void setDW(int value)
	{
		FDW = value;
	}

	public void setFontDescriptor(TElPDFFontDescriptor value)
	{
		FFontDescriptor = value;
	}
}
