/*
 * Holds a font's names, metrics and embedded font program bytes, and turns them into a PDF font
 * descriptor dictionary. The setters store values as given, and createDict reads every field in
 * one pass. It always writes Type, FontName, Flags and ItalicAngle, and writes the other entries
 * only when their values are set. Each non-empty font program becomes a compressed stream that is
 * registered as an indirect object and referenced from the dictionary. Destroy releases the byte
 * arrays and strings and then calls the base class Destroy.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFFontDescriptor extends TElPDFCustomFontObject {
	
	/**
	 * Always written as a name object, even when it is the empty string set by the constructor.
	 */
	protected String FFontName;
	protected String FFontFamily;
	protected String FFontStretch;
	/**
	 * Encoded with SBPDFCore.encodeTextString and written as a binary string, the same way as
	 * FFontFamily; null or empty means the entry is left out.
	 */
	protected String FCharSet;
	protected int FFontWeight;
	protected int FFlags;
	/**
	 * The corners of the font bounding box, written as one rectangle only when the box is not a
	 * single point.
	 */
	protected int FFontBBoxX1;
	protected int FFontBBoxX2;
	protected int FFontBBoxY1;
	protected int FFontBBoxY2;
	/**
	 * Always written as a real number, even at the default 0.0.
	 */
	protected double FItalicAngle;
	/**
	 * FAscent and FDescent are written when non-zero, so negative values such as a descent of -210
	 * survive. The metrics below them are written only when strictly positive.
	 */
	protected int FAscent;
	protected int FDescent;
	protected int FLeading;
	protected int FCapHeight;
	protected int FXHeight;
	protected int FStemV;
	protected int FStemH;
	protected int FAvgWidth;
	protected int FMaxWidth;
	protected int FMissingWidth;
	/**
	 * Raw font program bytes for the FontFile, FontFile2 and FontFile3 entries; null or zero
	 * length means no stream is emitted.
	 */
	protected byte[] FFontFile;
	protected byte[] FFontFile2;
	protected byte[] FFontFile3;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	// Constructors/destructors
	public TElPDFFontDescriptor() {
		super();
		
		// Empty strings and zero-length arrays make every optional entry start out "absent" under
		// the length checks in createDict.
		FFontName = SBStrUtils.EmptyString;
		FFontFamily = SBStrUtils.EmptyString;
		FFontStretch = SBStrUtils.EmptyString;
		FCharSet = SBStrUtils.EmptyString;
		FFontWeight  = 0;
		FFlags  = 0;
		FFontBBoxX1  = 0;
		FFontBBoxX2  = 0;
		FFontBBoxY1  = 0;
		FFontBBoxY2  = 0;
		FItalicAngle  = 0.0;
		FAscent  = 0;
		FDescent  = 0;
		FLeading  = 0;
		FCapHeight  = 0;
		FXHeight  = 0;
		FStemV  = 0;
		FStemH  = 0;
		FAvgWidth  = 0;
		FMaxWidth  = 0;
		FMissingWidth  = 0;
		FFontFile = new byte[0];
		FFontFile2 = new byte[0];
		FFontFile3 = new byte[0];
	}
	
	// Font data and strings are released through one-element holder arrays
	@Override
	public void Destroy() {
		// Each field is put in a one-element holder so SBUtils.releaseArray or releaseString can
		// replace the reference. Whatever the holder contains afterwards is copied back into the
		// field.
		byte[][] tmp_FFontFile = new byte[1][];
		ArrayHelper.clearAt(tmp_FFontFile, 0);
		tmp_FFontFile[0] = FFontFile;
		SBUtils.releaseArray(tmp_FFontFile);
		FFontFile = tmp_FFontFile[0];
		byte[][] tmp_FFontFile2 = new byte[1][];
		ArrayHelper.clearAt(tmp_FFontFile2, 0);
		tmp_FFontFile2[0] = FFontFile2;
		SBUtils.releaseArray(tmp_FFontFile2);
		FFontFile2 = tmp_FFontFile2[0];
		byte[][] tmp_FFontFile3 = new byte[1][];
		ArrayHelper.clearAt(tmp_FFontFile3, 0);
		tmp_FFontFile3[0] = FFontFile3;
		SBUtils.releaseArray(tmp_FFontFile3);
		FFontFile3 = tmp_FFontFile3[0];
		String[] tmp_FFontName = new String[1];
		ArrayHelper.clearAt(tmp_FFontName, 0);
		tmp_FFontName[0] = FFontName;
		SBUtils.releaseString(tmp_FFontName);
		FFontName = tmp_FFontName[0];
		String[] tmp_FFontFamily = new String[1];
		ArrayHelper.clearAt(tmp_FFontFamily, 0);
		tmp_FFontFamily[0] = FFontFamily;
		SBUtils.releaseString(tmp_FFontFamily);
		FFontFamily = tmp_FFontFamily[0];
		String[] tmp_FFontStretch = new String[1];
		ArrayHelper.clearAt(tmp_FFontStretch, 0);
		tmp_FFontStretch[0] = FFontStretch;
		SBUtils.releaseString(tmp_FFontStretch);
		FFontStretch = tmp_FFontStretch[0];
		String[] tmp_FCharSet = new String[1];
		ArrayHelper.clearAt(tmp_FCharSet, 0);
		tmp_FCharSet[0] = FCharSet;
		SBUtils.releaseString(tmp_FCharSet);
		FCharSet = tmp_FCharSet[0];
		// The base class is destroyed only after this class's own fields have been released.
		super.Destroy();
	}
	
	@Override
	public TElPDFDictionary createDict(TElPDFDocument ADocument) {
		TElPDFDictionary result;
		int ffRef = 0;
		int ffGenToUse  = 0;
		
		TElPDFStream stream = null;
		int[] tmpObjNum = new int[1];
		int[] tmpGenNum = new int[1];
		
		// The dictionary is built against the document's FPDFFile, the same file the font streams
		// are created in.
		result = new TElPDFDictionary(ADocument.FPDFFile);
		result.setRender(true);
		SBPDFCore.addNameObjectToDictionary(result, "Type", "FontDescriptor");
		SBPDFCore.addNameObjectToDictionary(result, "FontName", FFontName);
		if (FFontFamily !=null && FFontFamily.length() > 0) {
			SBPDFCore.addStringObjectToDictionary(result, "FontFamily", SBPDFCore.encodeTextString(FFontFamily), TPDFStringEncoding.seBinary);
		}
		if (FFontStretch !=null && FFontStretch.length() > 0) {
			SBPDFCore.addNameObjectToDictionary(result, "FontStretch", FFontStretch);
		}
		if (FFontWeight > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "FontWeight", FFontWeight);
		}
		SBPDFCore.addIntObjectToDictionary(result, "Flags", FFlags);
		// Example: (0,0,0,0) is left out; (0,-200,1000,900) is written. A box where only the x or
		// only the y values match is still written.
		if (FFontBBoxX1 != FFontBBoxX2 || FFontBBoxY1 != FFontBBoxY2) {
			SBPDFCore.addRectangleObjectToDictionary(result, "FontBBox", FFontBBoxX1, FFontBBoxY1, FFontBBoxX2, FFontBBoxY2);
		}
		SBPDFCore.addRealObjectToDictionary(result, "ItalicAngle", FItalicAngle);
		if (FAscent != 0) {
			SBPDFCore.addIntObjectToDictionary(result, "Ascent", FAscent);
		}
		if (FDescent != 0) {
			SBPDFCore.addIntObjectToDictionary(result, "Descent", FDescent);
		}
		if (FLeading > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "Leading", FLeading);
		}
		if (FCapHeight > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "CapHeight", FCapHeight);
		}
		if (FXHeight > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "XHeight", FXHeight);
		}
		if (FStemV > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "StemV", FStemV);
		}
		if (FStemH > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "StemH", FStemH);
		}
		if (FAvgWidth > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "AvgWidth", FAvgWidth);
		}
		if (FMaxWidth > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "MaxWidth", FMaxWidth);
		}
		if (FMissingWidth > 0) {
			SBPDFCore.addIntObjectToDictionary(result, "MissingWidth", FMissingWidth);
		}
		// tmpObjNum and tmpGenNum are in/out holders. createIndirectObject fills them with the
		// numbers that are then used to build the reference.
		if (FFontFile !=null && FFontFile.length > 0) {
			stream = SBPDFCore.createStream(ADocument.FPDFFile);
			stream.setStream(FFontFile);
			SBPDFCore.compressStream(stream, false);
			// The first stream starts from 0 and 0, because no earlier stream numbers exist yet.
			tmpObjNum[0] = 0;
			tmpGenNum[0] = 0;
			ADocument.createIndirectObject(stream, tmpObjNum, tmpGenNum);
			ffRef = tmpObjNum[0];
			ffGenToUse = tmpGenNum[0];
			SBPDFCore.addReferenceToDictionary(result, "FontFile", ADocument.createReference(ffRef, ffGenToUse));
		}
		
		if (FFontFile2 !=null && FFontFile2.length > 0) {
			stream = SBPDFCore.createStream(ADocument.FPDFFile);
			stream.setStream(FFontFile2);
			// Length1 is added before compressStream, so it records the uncompressed size. For
			// example, a 48000-byte program gets Length1 48000 whatever its compressed size is.
			SBPDFCore.addIntObjectToDictionary(stream.getDict(), "Length1", (FFontFile2!=null)?FFontFile2.length: 0);
			SBPDFCore.compressStream(stream, false);
			// The holders start with the numbers from the previous stream, or 0 and 0 if FontFile
			// was absent, and are then overwritten by createIndirectObject.
			tmpObjNum[0] = ffRef;
			tmpGenNum[0] = ffGenToUse;
			ADocument.createIndirectObject(stream, tmpObjNum, tmpGenNum);
			ffRef = tmpObjNum[0];
			ffGenToUse = tmpGenNum[0];
			SBPDFCore.addReferenceToDictionary(result, "FontFile2", ADocument.createReference(ffRef, ffGenToUse));
		}
		if (FFontFile3 !=null && FFontFile3.length > 0) {
			stream = SBPDFCore.createStream(ADocument.FPDFFile);
			stream.setStream(FFontFile3);
			SBPDFCore.compressStream(stream, false);
			// Starts from whichever stream was registered last, FontFile2 or FontFile, or from 0
			// and 0 if neither was written.
			tmpObjNum[0] = ffRef;
			tmpGenNum[0] = ffGenToUse;
			ADocument.createIndirectObject(stream, tmpObjNum, tmpGenNum);
			ffRef = tmpObjNum[0];
			ffGenToUse = tmpGenNum[0];
			SBPDFCore.addReferenceToDictionary(result, "FontFile3", ADocument.createReference(ffRef, ffGenToUse));
		}
		
		// CharSet is added after the font file references, using the same text encoding as
		// FontFamily.
		if (FCharSet !=null && FCharSet.length() > 0) {
			SBPDFCore.addStringObjectToDictionary(result, "CharSet", SBPDFCore.encodeTextString(FCharSet), TPDFStringEncoding.seBinary);
		}
		return result;
	}
	
	public int getAscent()
	{
		return FAscent;
	}
	
	public int getAvgWidth()
	{
		return FAvgWidth;
	}
	
	public int getCapHeight()
	{
		return FCapHeight;
	}
	
	public String getCharSet()
	{
		return FCharSet;
	}
	
	public int getDescent()
	{
		return FDescent;
	}
	
	public int getFlags()
	{
		return FFlags;
	}
	
	public int getFontBBoxX1()
	{
		return FFontBBoxX1;
	}
	
	public int getFontBBoxX2()
	{
		return FFontBBoxX2;
	}
	
	public int getFontBBoxY1()
	{
		return FFontBBoxY1;
	}
	
	public int getFontBBoxY2()
	{
		return FFontBBoxY2;
	}
	
	public String getFontFamily()
	{
		return FFontFamily;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getFontFile()
	{
		return FFontFile;
	}
	
	public byte[] getFontFile2()
	{
		return FFontFile2;
	}
	
	public byte[] getFontFile3()
	{
		return FFontFile3;
	}
	
	public String getFontName()
	{
		return FFontName;
	}
	
	public String getFontStretch()
	{
		return FFontStretch;
	}
	
	public int getFontWeight()
	{
		return FFontWeight;
	}
	
	public double getItalicAngle()
	{
		return FItalicAngle;
	}
	
	public int getLeading()
	{
		return FLeading;
	}
	
	public int getMaxWidth()
	{
		return FMaxWidth;
	}
	
	public int getMissingWidth()
	{
		return FMissingWidth;
	}
	
	public int getStemH()
	{
		return FStemH;
	}
	
	public int getStemV()
	{
		return FStemV;
	}
	
	public int getXHeight()
	{
		return FXHeight;
	}
	
	/**
	 * Stored as given; createDict writes any non-zero value, including negative ones.
	 */
	public void setAscent(int Value)
	{
		FAscent = Value;
	}
	
	public void setAvgWidth(int Value)
	{
		FAvgWidth = Value;
	}
	
	public void setCapHeight(int Value)
	{
		FCapHeight = Value;
	}
	
	public void setCharSet(String newValue)
	{
		FCharSet = newValue;
	}
	
	public void setDescent(int Value)
	{
		FDescent = Value;
	}
	
	/**
	 * Written in every dictionary, even when it is zero.
	 */
	public void setFlags(int Value)
	{
		FFlags = Value;
	}
	
	/**
	 * The four corner setters act independently; only the X1/X2 and Y1/Y2 comparisons in
	 * createDict decide whether FontBBox appears.
	 */
	public void setFontBBoxX1(int newValue)
	{
		FFontBBoxX1 = newValue;
	}
	
	public void setFontBBoxX2(int newValue)
	{
		FFontBBoxX2 = newValue;
	}
	
	public void setFontBBoxY1(int newValue)
	{
		FFontBBoxY1 = newValue;
	}
	
	public void setFontBBoxY2(int newValue)
	{
		FFontBBoxY2 = newValue;
	}
	
	public void setFontFamily(String newValue)
	{
		FFontFamily = newValue;
	}
	
	/**
	 * Keeps a reference to the caller's array, so later changes to that array appear in the next
	 * createDict output; null is skipped there.
	 */
	public void setFontFile(byte[] newValue)
	{
		FFontFile = newValue;
	}
	
	public void setFontFile2(byte[] newValue)
	{
		FFontFile2 = newValue;
	}
	
	public void setFontFile3(byte[] newValue)
	{
		FFontFile3 = newValue;
	}
	
	public void setFontName(String newValue)
	{
		FFontName = newValue;
	}
	
	public void setFontStretch(String newValue)
	{
		FFontStretch = newValue;
	}
	
	/**
	 * Zero or a negative value leaves FontWeight out of the dictionary.
	 */
	public void setFontWeight(int newValue)
	{
		FFontWeight = newValue;
	}
	
	/**
	 * Any value, including 0.0, is written as ItalicAngle.
	 */
	public void setItalicAngle(double newValue)
	{
		FItalicAngle = newValue;
	}
	
	/**
	 * Leading, like the width and stem values, is dropped from the dictionary unless it is greater
	 * than zero.
	 */
	public void setLeading(int Value)
	{
		FLeading = Value;
	}
	
	public void setMaxWidth(int newValue)
	{
		FMaxWidth = newValue;
	}
	
	public void setMissingWidth(int newValue)
	{
		FMissingWidth = newValue;
	}
	
	public void setStemH(int Value)
	{
		FStemH = Value;
	}
	
	public void setStemV(int Value)
	{
		FStemV = Value;
	}
	
	/**
	 * Zero or a negative value leaves XHeight out of the dictionary.
	 */
	public void setXHeight(int Value)
	{
		FXHeight = Value;
	}
	
}
