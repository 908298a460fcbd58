/*
 * Holds the settings for a PDF signature's visible widget: flags, captions, sizes, offsets, fonts,
 * images, custom text and a per-page placement array. The owner constructor creates the lists,
 * background image and custom-text list, then calls reset, which sets defaults and sizes the page
 * array from the owner's own FOwner page-info count. Fonts, font objects and images added through
 * the add methods belong to their lists: the clear methods free each item, and Destroy clears and
 * frees every list before releasing strings and arrays. Event handlers are copied in and out with
 * fpcDeepCopy, so callers never hold the stored instance. Sizes and offsets are kept as doubles,
 * and the int accessors round or widen them.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFSignatureWidgetProps extends DestructibleObject
{
	boolean FPrint;
	boolean FLocked;
	boolean FHideDefaultText;
	boolean FCompressWidgetData;
	boolean FShowTimestamp;
	boolean FUseLegacyVisualStyle;
	boolean FAutoReverseRTLText;
	boolean FAutoReshapeArabicSymbols;
	/**
	 * FTrueTypeFont and FFontSubset are only set to null in reset and Destroy. Unlike the list
	 * items, they are never passed to freeAndNil.
	 */
	TElOTFFileInfo FTrueTypeFont;
	TElOTFSubset FFontSubset;
	TSBPDFStandardType1Font FStandardFont;
	boolean FNoZoom;
	boolean FNoRotate;
	boolean FNoView;
	boolean FReadOnly;
	boolean FToggleNoView;
	boolean FLockedContents;
	boolean FAutoAdjustEncoding;
	boolean FSaveStringsInUnicodeEncoding;

	/**
	 * These three objects are created once and never reassigned. Setters copy into them and
	 * getters copy out of them.
	 */
	TSBPDFConvertStringToAnsiEvent FOnConvertStringToAnsi = new TSBPDFConvertStringToAnsiEvent();
	TSBPDFLookupGlyphNameEvent FOnLookupGlyphName = new TSBPDFLookupGlyphNameEvent();
	TSBPDFLookupGlyphWidthEvent FOnLookupGlyphWidth = new TSBPDFLookupGlyphWidthEvent();

	/**
	 * FAlgoInfo, FHeader and FSignerInfo are set to "#auto" by reset.
	 */
	String FAlgoInfo;
	String FHeader;
	String FSignerInfo;
	String FSignerCaption;
	String FAlgorithmCaption;
	String FDateCaptionFormat;
	byte[] FCustomAppearance;
	boolean FIgnoreExistingAppearance;
	boolean FUseExistingSize;
	boolean FAutoPos;
	boolean FAutoStretchBackground;
	boolean FAutoRotate;
	boolean FAutoFontSize;
	boolean FAutoSize;
	/**
	 * Width, height and offsets are stored as doubles. getWidth, getHeight, getOffsetX and
	 * getOffsetY round them to int, while the Real accessors return them unchanged.
	 */
	double FWidth;
	double FHeight;
	double FOffsetX;
	double FOffsetY;
	boolean FShowVisualStatus;
	String FCustomVisualStatusMatrix;

	/**
	 * Each of the four font sizes is reset to 0.0.
	 */
	double FTitleFontSize;
	double FSectionTitleFontSize;
	double FSectionTextFontSize;
	double FTimestampFontSize;
	TSBPDFWidgetBackgroundStyle FBackgroundStyle;
	TSBPDFWidgetPositionAnchor FPositionAnchor;
	/**
	 * Both stretch values are reset to 66.0.
	 */
	double FStretchX;
	double FStretchY;
	TElPDFImage FBackground;
	TSBPDFWidgetBackgroundPosition FBackgroundPosition;
	double FBackgroundOffsetX;
	double FBackgroundOffsetY;
	/**
	 * setRotate accepts only 0, 90, 180 or 270, and reset sets 0.
	 */
	int FRotate;
	String FCustomBackgroundContentStream;
	Date FSigningTime;

	/**
	 * reset reads the page count through this object's own FOwner field.
	 */
	TElPDFSignature FOwner;
	/**
	 * Each list frees its items in the matching clear method, so an object added here must not be
	 * freed elsewhere.
	 */
	ArrayList FFontList;
	ArrayList FFontObjectList;
	ArrayList FImageList;
	TElPDFSignatureWidgetTextList FCustomText;
	/**
	 * Holds one flag per page. Every reader treats null as length 0.
	 */
	boolean[] FPagesToPlaceOn;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Leaves the lists, background and custom text null. reset, the add methods and the clear
	 * methods dereference them, so they require the owner constructor.
	 */
	public TElPDFSignatureWidgetProps() {
		super();
	}

	/**
	 * Only registers the image in the list. No drawing entry is added to the custom text.
	 */
	public final void addImage(TElPDFImage image)
	{
		FImageList.add_2(image);
	}

	/**
	 * Registers the image, makes sure it has a resource name, and appends a custom-text entry
	 * whose data draws the image in the given box.
	 */
	public final void addImage(TElPDFImage image, double x, double y, double width, double height)
	{
		FImageList.add_2(image);

		String resName = image.getResourceName();
		// A missing or empty resource name is replaced, because the Do operator below must name
		// the image.
		if (resName == null || resName.length() == 0)
		{
			// ArrayHelper.concat writes its result into slot 0, which is then read back. For
			// example, a random value of 42 gives "ImgRes42".
			String[] s_resName = new String[1];
			ArrayHelper.fillStrings(s_resName, 0);
			resName = "";
			s_resName[0] = resName;
			// The random value is below 1000000000. Masking with 0xffffffffL reads it as an
			// unsigned 32-bit number before intToStr.
			ArrayHelper.concat("ImgRes", SBStrUtils.intToStr(SBRandom.sbRndGenerate(1000000000) & 0xffffffffL), s_resName);
			resName = s_resName[0];
			image.setResourceName(resName);
		}

		int idx = getCustomText().add();
		// The PDF operators save the graphics state (q), apply the matrix built from width,
		// height, x and y (cm), paint the named XObject (Do), and restore the state (Q), so the
		// transform does not leak into later content.
		getCustomText().getTextData(idx).setCustomData(SBStrUtils.format("q %s cm /%s Do Q\r\n", new Object[] { SBPDF.formatTransformationMatrix(width, height, x, y), image.getResourceName() }));
	}

	/**
	 * The collections and background must exist before reset runs. reset calls FBackground.clear,
	 * the three clear methods and FCustomText.clear.
	 */
	public TElPDFSignatureWidgetProps(TElPDFSignature owner)
	{
		super();
		FOwner = owner;
		FBackground = new TElPDFImage();
		FFontList = new ArrayList();
		FFontObjectList = new ArrayList();
		FImageList = new ArrayList();
		FCustomText = new TElPDFSignatureWidgetTextList();
		reset();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// These two references are dropped, not freed.
		FTrueTypeFont = null;
		FFontSubset = null;
		Object[] _obj = { FCustomText };
		SBUtils.freeAndNil(_obj);
		FCustomText = (TElPDFSignatureWidgetTextList)_obj[0];
		_obj = new Object[] { FBackground };
		SBUtils.freeAndNil(_obj);
		FBackground = (TElPDFImage)_obj[0];
		// Each list is emptied before the list itself is freed. The clear methods iterate the
		// list, so reversing this order would dereference a freed or null list.
		clearFonts();
		_obj = new Object[] { FFontList };
		SBUtils.freeAndNil(_obj);
		FFontList = (ArrayList)_obj[0];
		clearFontObjects();
		_obj = new Object[] { FFontObjectList };
		SBUtils.freeAndNil(_obj);
		FFontObjectList = (ArrayList)_obj[0];
		clearImages();
		_obj = new Object[] { FImageList };
		SBUtils.freeAndNil(_obj);
		FImageList = (ArrayList)_obj[0];
		// Every string and array goes through a one-element holder. The release helper works on
		// slot 0, and the field is reassigned from that slot afterwards.
		String[] s_FHeader = new String[1];
		ArrayHelper.fillStrings(s_FHeader, 0);
		s_FHeader[0] = FHeader;
		SBUtils.releaseString(s_FHeader);
		FHeader = s_FHeader[0];
		String[] s_FSignerInfo = new String[1];
		ArrayHelper.fillStrings(s_FSignerInfo, 0);
		s_FSignerInfo[0] = FSignerInfo;
		SBUtils.releaseString(s_FSignerInfo);
		FSignerInfo = s_FSignerInfo[0];
		String[] s_FAlgoInfo = new String[1];
		ArrayHelper.fillStrings(s_FAlgoInfo, 0);
		s_FAlgoInfo[0] = FAlgoInfo;
		SBUtils.releaseString(s_FAlgoInfo);
		FAlgoInfo = s_FAlgoInfo[0];
		String[] s_FSignerCaption = new String[1];
		ArrayHelper.fillStrings(s_FSignerCaption, 0);
		s_FSignerCaption[0] = FSignerCaption;
		SBUtils.releaseString(s_FSignerCaption);
		FSignerCaption = s_FSignerCaption[0];
		String[] s_FAlgorithmCaption = new String[1];
		ArrayHelper.fillStrings(s_FAlgorithmCaption, 0);
		s_FAlgorithmCaption[0] = FAlgorithmCaption;
		SBUtils.releaseString(s_FAlgorithmCaption);
		FAlgorithmCaption = s_FAlgorithmCaption[0];
		String[] s_FDateCaptionFormat = new String[1];
		ArrayHelper.fillStrings(s_FDateCaptionFormat, 0);
		s_FDateCaptionFormat[0] = FDateCaptionFormat;
		SBUtils.releaseString(s_FDateCaptionFormat);
		FDateCaptionFormat = s_FDateCaptionFormat[0];
		byte[][] s_FCustomAppearance = new byte[1][];
		ArrayHelper.fillByteArrays(s_FCustomAppearance, 0);
		s_FCustomAppearance[0] = FCustomAppearance;
		SBUtils.releaseArray(s_FCustomAppearance);
		FCustomAppearance = s_FCustomAppearance[0];
		boolean[][] s_FPagesToPlaceOn = new boolean[1][];
		ArrayHelper.fillBooleanArrays(s_FPagesToPlaceOn, 0);
		s_FPagesToPlaceOn[0] = FPagesToPlaceOn;
		SBUtils.releaseArray(s_FPagesToPlaceOn);
		FPagesToPlaceOn = s_FPagesToPlaceOn[0];
		String[] s_FCustomBackgroundContentStream = new String[1];
		ArrayHelper.fillStrings(s_FCustomBackgroundContentStream, 0);
		s_FCustomBackgroundContentStream[0] = FCustomBackgroundContentStream;
		SBUtils.releaseString(s_FCustomBackgroundContentStream);
		FCustomBackgroundContentStream = s_FCustomBackgroundContentStream[0];
		String[] s_FCustomVisualStatusMatrix = new String[1];
		ArrayHelper.fillStrings(s_FCustomVisualStatusMatrix, 0);
		s_FCustomVisualStatusMatrix[0] = FCustomVisualStatusMatrix;
		SBUtils.releaseString(s_FCustomVisualStatusMatrix);
		FCustomVisualStatusMatrix = s_FCustomVisualStatusMatrix[0];
		// The base Destroy runs last, after everything this class owns has been released.
		super.Destroy();
	}

	public final void addFont(TElPDFCustomFont font)
	{
		// A CID font turns on Unicode string saving and turns off automatic encoding adjustment.
		// Other font types leave both flags unchanged. A later reset restores both defaults and
		// frees the fonts.
		FFontList.add_2(font);
		if (font instanceof TElPDFCIDFont)
		{
			FSaveStringsInUnicodeEncoding = true;
			FAutoAdjustEncoding = false;
		}
	}

	public final void addFontObject(TElPDFCustomFontObject fontObject)
	{
		FFontObjectList.add_2(fontObject);
	}

	/**
	 * i is the last index, and _i runs from 0 up to i inclusive. For 3 items, i is 2 and slots 0,
	 * 1 and 2 are freed. Each slot is nulled before its item is freed, then the list is cleared.
	 * An empty list goes straight to clear.
	 */
	public final void clearFontObjects()
	{
		int i = FFontObjectList.getCount() - 1;
		if (i >= 0)
		{
			int _i = -1;
			for (; ; )
			{
				++_i;
				TElPDFCustomFontObject item = (TElPDFCustomFontObject)FFontObjectList.getItem(_i);
				FFontObjectList.setItem(_i, null);
				Object[] _obj = { item };
				SBUtils.freeAndNil(_obj);
				item = (TElPDFCustomFontObject)_obj[0];
				if (i <= _i)
					break;
			}
		}
		FFontObjectList.clear();
	}

	/**
	 * Uses the same loop as clearFontObjects: every font is nulled in its slot and freed, then the
	 * list is emptied.
	 */
	public final void clearFonts()
	{
		int i = FFontList.getCount() - 1;
		if (i >= 0)
		{
			int _i = -1;
			for (; ; )
			{
				++_i;
				TElPDFCustomFont item = (TElPDFCustomFont)FFontList.getItem(_i);
				FFontList.setItem(_i, null);
				Object[] _obj = { item };
				SBUtils.freeAndNil(_obj);
				item = (TElPDFCustomFont)_obj[0];
				if (i <= _i)
					break;
			}
		}
		FFontList.clear();
	}

	/**
	 * Frees every image in the list. Custom-text entries that addImage created to draw these
	 * images are left in FCustomText.
	 */
	public final void clearImages()
	{
		int i = FImageList.getCount() - 1;
		if (i >= 0)
		{
			int _i = -1;
			for (; ; )
			{
				++_i;
				TElPDFImage item = (TElPDFImage)FImageList.getItem(_i);
				FImageList.setItem(_i, null);
				Object[] _obj = { item };
				SBUtils.freeAndNil(_obj);
				item = (TElPDFImage)_obj[0];
				if (i <= _i)
					break;
			}
		}
		FImageList.clear();
	}

	public String getAlgorithmCaption()
	{
		return FAlgorithmCaption;
	}

	public String getAlgorithmInfo()
	{
		return FAlgoInfo;
	}

	public boolean getAutoAdjustEncoding()
	{
		return FAutoAdjustEncoding;
	}

	public boolean getAutoFontSize()
	{
		return FAutoFontSize;
	}

	public boolean getAutoPos()
	{
		return FAutoPos;
	}

	public boolean getAutoReshapeArabicSymbols()
	{
		return FAutoReshapeArabicSymbols;
	}

	public boolean getAutoReverseRTLText()
	{
		return FAutoReverseRTLText;
	}

	public boolean getAutoRotate()
	{
		return FAutoRotate;
	}

	public boolean getAutoSize()
	{
		return FAutoSize;
	}

	public boolean getAutoStretchBackground()
	{
		return FAutoStretchBackground;
	}

	public TElPDFImage getBackground()
	{
		return FBackground;
	}

	public double getBackgroundOffsetX()
	{
		return FBackgroundOffsetX;
	}

	public double getBackgroundOffsetY()
	{
		return FBackgroundOffsetY;
	}

	public TSBPDFWidgetBackgroundPosition getBackgroundPosition()
	{
		return FBackgroundPosition;
	}

	public TSBPDFWidgetBackgroundStyle getBackgroundStyle()
	{
		return FBackgroundStyle;
	}

	public boolean getCompressWidgetData()
	{
		return FCompressWidgetData;
	}

	public byte[] getCustomAppearance()
	{
		return FCustomAppearance;
	}

	public String getCustomBackgroundContentStream()
	{
		return FCustomBackgroundContentStream;
	}

	public TElPDFSignatureWidgetTextList getCustomText()
	{
		return FCustomText;
	}

	public String getCustomVisualStatusMatrix()
	{
		return FCustomVisualStatusMatrix;
	}

	public String getDateCaptionFormat()
	{
		return FDateCaptionFormat;
	}

	public String getHeader()
	{
		return FHeader;
	}

	/**
	 * For example, a stored height of 70.4 gives 70. Use getHeightReal to read the value without
	 * rounding.
	 */
	public final int getHeight()
	{
		return (int)ArrayHelper.round(FHeight);
	}

	public double getHeightReal()
	{
		return FHeight;
	}

	public boolean getHideDefaultText()
	{
		return FHideDefaultText;
	}

	public boolean getIgnoreExistingAppearance()
	{
		return FIgnoreExistingAppearance;
	}

	public ArrayList getImages()
	{
		return FImageList;
	}

	public boolean getLocked()
	{
		return FLocked;
	}

	public boolean getLockedContents()
	{
		return FLockedContents;
	}

	public boolean getNoRotate()
	{
		return FNoRotate;
	}

	public boolean getNoView()
	{
		return FNoView;
	}

	public boolean getNoZoom()
	{
		return FNoZoom;
	}

	public final int getOffsetX()
	{
		return (int)ArrayHelper.round(FOffsetX);
	}

	public double getOffsetXReal()
	{
		return FOffsetX;
	}

	public final int getOffsetY()
	{
		return (int)ArrayHelper.round(FOffsetY);
	}

	public double getOffsetYReal()
	{
		return FOffsetY;
	}

	/**
	 * Returns a new object filled by fpcDeepCopy. Changing it does not alter the stored handler.
	 */
	public TSBPDFConvertStringToAnsiEvent getOnConvertStringToAnsi()
	{
		TSBPDFConvertStringToAnsiEvent dest = new TSBPDFConvertStringToAnsiEvent();
		FOnConvertStringToAnsi.fpcDeepCopy(dest);
		return dest;
	}

	public TSBPDFLookupGlyphNameEvent getOnLookupGlyphName()
	{
		TSBPDFLookupGlyphNameEvent dest = new TSBPDFLookupGlyphNameEvent();
		FOnLookupGlyphName.fpcDeepCopy(dest);
		return dest;
	}

	public TSBPDFLookupGlyphWidthEvent getOnLookupGlyphWidth()
	{
		TSBPDFLookupGlyphWidthEvent dest = new TSBPDFLookupGlyphWidthEvent();
		FOnLookupGlyphWidth.fpcDeepCopy(dest);
		return dest;
	}

	public final boolean getPagesToPlaceOn(int index)
	{
		// Valid indexes run from 0 to length minus 1. With a null or empty array, every index
		// throws error 720899.
		if ((index < 0) || ((FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0) <= index))
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		return FPagesToPlaceOn[index];
	}

	public final int getPagesToPlaceOnCount()
	{
		return (FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0);
	}

	public TSBPDFWidgetPositionAnchor getPositionAnchor()
	{
		return FPositionAnchor;
	}

	public boolean getPrint()
	{
		return FPrint;
	}

	public boolean getReadOnly()
	{
		return FReadOnly;
	}

	public int getRotate()
	{
		return FRotate;
	}

	public boolean getSaveStringsInUnicodeEncoding()
	{
		return FSaveStringsInUnicodeEncoding;
	}

	public double getSectionTextFontSize()
	{
		return FSectionTextFontSize;
	}

	public double getSectionTitleFontSize()
	{
		return FSectionTitleFontSize;
	}

	/**
	 * Returns false at the first page flag that is false, otherwise true. For example,
	 * [true,false,true] stops at index 1 with false. A null or empty array gives true.
	 */
	public final boolean getShowOnAllPages()
	{
		boolean result = true;
		int i = (FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0) - 1;
		if (i >= 0)
		{
			int _i = -1;
			for (; ; )
			{
				++_i;
				if (!FPagesToPlaceOn[_i])
				{
					result = false;
					break;
				}
				if (i <= _i)
					break;
			}
		}
		return result;
	}

	public boolean getShowTimestamp()
	{
		return FShowTimestamp;
	}

	public boolean getShowVisualStatus()
	{
		return FShowVisualStatus;
	}

	public String getSignerCaption()
	{
		return FSignerCaption;
	}

	public String getSignerInfo()
	{
		return FSignerInfo;
	}

	public Date getSigningTime()
	{
		return FSigningTime;
	}

	public TSBPDFStandardType1Font getStandardFont()
	{
		return FStandardFont;
	}

	public double getStretchX()
	{
		return FStretchX;
	}

	public double getStretchY()
	{
		return FStretchY;
	}

	public double getTimestampFontSize()
	{
		return FTimestampFontSize;
	}

	public double getTitleFontSize()
	{
		return FTitleFontSize;
	}

	public boolean getToggleNoView()
	{
		return FToggleNoView;
	}

	public TElOTFFileInfo getTrueTypeFont()
	{
		return FTrueTypeFont;
	}

	public boolean getUseExistingSize()
	{
		return FUseExistingSize;
	}

	public boolean getUseLegacyVisualStyle()
	{
		return FUseLegacyVisualStyle;
	}

	public final int getWidth()
	{
		return (int)ArrayHelper.round(FWidth);
	}

	public double getWidthReal()
	{
		return FWidth;
	}

	/**
	 * Restores every setting to its default and frees all fonts, font objects and images. This
	 * also undoes the encoding flags changed by addFont.
	 */
	public final void reset()
	{
		FPrint = true;
		FLocked = true;
		FNoZoom = false;
		FNoRotate = false;
		FNoView = false;
		FReadOnly = false;
		FToggleNoView = false;
		FLockedContents = false;
		FAutoAdjustEncoding = true;
		FHeader = "#auto";
		FSignerInfo = "#auto";
		FAlgoInfo = "#auto";
		FAutoFontSize = true;
		FAutoSize = true;
		FAutoPos = true;
		FAutoStretchBackground = true;
		FAutoRotate = true;
		FShowTimestamp = true;
		FWidth = 70.0;
		FHeight = 70.0;
		FOffsetX = 0.0;
		FOffsetY = 0.0;
		FPositionAnchor = TSBPDFWidgetPositionAnchor.ppaDefault;
		FTitleFontSize = 0.0;
		FTimestampFontSize = 0.0;
		FSectionTitleFontSize = 0.0;
		FSectionTextFontSize = 0.0;
		FBackgroundStyle = TSBPDFWidgetBackgroundStyle.pbsDefault;
		FStretchX = 66.0;
		FStretchY = 66.0;
		// The background image object is kept and only cleared, so references to it from
		// getBackground stay valid.
		FBackground.clear();
		FBackgroundPosition = TSBPDFWidgetBackgroundPosition.pbpCenter;
		FBackgroundOffsetX = 0.0;
		FBackgroundOffsetY = 0.0;
		FRotate = 0;
		FSignerCaption = "Signer:";
		FAlgorithmCaption = "Public key:";
		FDateCaptionFormat = SBStrUtils.EmptyString;
		// The custom appearance is reset to an empty array, not null.
		FCustomAppearance = new byte[0];
		FIgnoreExistingAppearance = false;
		FUseExistingSize = false;
		clearFonts();
		clearFontObjects();
		clearImages();
		// With both owners present, the page array is resized to that document's page-info count.
		// Otherwise it becomes empty, so page-index calls throw until setPagesToPlaceOnCount is
		// used.
		if ((FOwner != null) && (FOwner.FOwner != null))
			FPagesToPlaceOn = (boolean[])ArrayHelper.resizeArray(FPagesToPlaceOn, new boolean[FOwner.FOwner.getPageInfoCount()], false, true);
		else
			FPagesToPlaceOn = new boolean[0];
		FSaveStringsInUnicodeEncoding = false;
		FCustomText.clear();
		FHideDefaultText = false;
		FCompressWidgetData = false;
		FCustomBackgroundContentStream = SBStrUtils.EmptyString;
		FShowVisualStatus = false;
		FCustomVisualStatusMatrix = SBStrUtils.EmptyString;
		// The signing time becomes SBDateUtils.emptyDateTime().
		FSigningTime = SBDateUtils.emptyDateTime();
		FUseLegacyVisualStyle = false;
		FAutoReverseRTLText = true;
		FAutoReshapeArabicSymbols = true;
		FTrueTypeFont = null;
		FFontSubset = null;
		FStandardFont = TSBPDFStandardType1Font.psfUnknown;
	}

	public void setAlgorithmCaption(String value)
	{
		FAlgorithmCaption = value;
	}

	public void setAlgorithmInfo(String value)
	{
		FAlgoInfo = value;
	}

	public void setAutoAdjustEncoding(boolean value)
	{
		FAutoAdjustEncoding = value;
	}

	public void setAutoFontSize(boolean value)
	{
		FAutoFontSize = value;
	}

	public void setAutoPos(boolean value)
	{
		FAutoPos = value;
	}

	public void setAutoReshapeArabicSymbols(boolean value)
	{
		FAutoReshapeArabicSymbols = value;
	}

	public void setAutoReverseRTLText(boolean value)
	{
		FAutoReverseRTLText = value;
	}

	public void setAutoRotate(boolean value)
	{
		FAutoRotate = value;
	}

	public void setAutoSize(boolean value)
	{
		FAutoSize = value;
	}

	public void setAutoStretchBackground(boolean value)
	{
		FAutoStretchBackground = value;
	}

	public void setBackgroundOffsetX(double value)
	{
		FBackgroundOffsetX = value;
	}

	public void setBackgroundOffsetY(double value)
	{
		FBackgroundOffsetY = value;
	}

	public void setBackgroundPosition(TSBPDFWidgetBackgroundPosition value)
	{
		FBackgroundPosition = value;
	}

	public void setBackgroundStyle(TSBPDFWidgetBackgroundStyle value)
	{
		FBackgroundStyle = value;
	}

	public void setCompressWidgetData(boolean value)
	{
		FCompressWidgetData = value;
	}

	public void setCustomAppearance(byte[] value)
	{
		FCustomAppearance = value;
	}

	public void setCustomBackgroundContentStream(String value)
	{
		FCustomBackgroundContentStream = value;
	}

	public void setCustomVisualStatusMatrix(String value)
	{
		FCustomVisualStatusMatrix = value;
	}

	public void setDateCaptionFormat(String value)
	{
		FDateCaptionFormat = value;
	}

	public void setHeader(String value)
	{
		FHeader = value;
	}

	public final void setHeight(int value)
	{
		FHeight = (double)value;
	}

	public void setHeightReal(double value)
	{
		FHeight = value;
	}

	public void setHideDefaultText(boolean value)
	{
		FHideDefaultText = value;
	}

	public void setIgnoreExistingAppearance(boolean value)
	{
		FIgnoreExistingAppearance = value;
	}

	public void setLocked(boolean value)
	{
		FLocked = value;
	}

	public void setLockedContents(boolean value)
	{
		FLockedContents = value;
	}

	public void setNoRotate(boolean value)
	{
		FNoRotate = value;
	}

	public void setNoView(boolean value)
	{
		FNoView = value;
	}

	public void setNoZoom(boolean value)
	{
		FNoZoom = value;
	}

	public final void setOffsetX(int value)
	{
		FOffsetX = (double)value;
	}

	public void setOffsetXReal(double value)
	{
		FOffsetX = value;
	}

	public final void setOffsetY(int value)
	{
		FOffsetY = (double)value;
	}

	public void setOffsetYReal(double value)
	{
		FOffsetY = value;
	}

	/**
	 * Copies value into the stored handler and does not keep value itself. A null value throws
	 * NullPointerException when fpcDeepCopy is called on it.
	 */
	public void setOnConvertStringToAnsi(TSBPDFConvertStringToAnsiEvent value)
	{
		value.fpcDeepCopy(FOnConvertStringToAnsi);
	}

	public void setOnLookupGlyphName(TSBPDFLookupGlyphNameEvent value)
	{
		value.fpcDeepCopy(FOnLookupGlyphName);
	}

	public void setOnLookupGlyphWidth(TSBPDFLookupGlyphWidthEvent value)
	{
		value.fpcDeepCopy(FOnLookupGlyphWidth);
	}

	public final void setPagesToPlaceOn(int index, boolean value)
	{
		// Uses the same bounds rule as the getter, so the array must first be sized by reset or
		// setPagesToPlaceOnCount.
		if ((index < 0) || ((FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0) <= index))
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		FPagesToPlaceOn[index] = value;
	}

	public final void setPagesToPlaceOnCount(int value)
	{
		// new boolean[value] throws NegativeArraySizeException for a negative count. Zero leaves
		// an empty page array.
		FPagesToPlaceOn = (boolean[])ArrayHelper.resizeArray(FPagesToPlaceOn, new boolean[value], false, true);
	}

	public void setPositionAnchor(TSBPDFWidgetPositionAnchor value)
	{
		FPositionAnchor = value;
	}

	public void setPrint(boolean value)
	{
		FPrint = value;
	}

	public void setReadOnly(boolean value)
	{
		FReadOnly = value;
	}

	public final void setRotate(int value)
	{
		// Normalizes the angle to 0 through 359 before checking it. For example, -90 % 360 is -90,
		// and adding 360 gives 270. 450 becomes 90. 45 throws error 720900.
		value %= 360;
		if (value < 0)
			value += 360;
		if (!((value == 0) || (value == 90) || (value == 180) || (value == 270)))
			throw new EElPDFError(720900, "The number of degrees must be a multiple of 90.");
		FRotate = value;
	}

	public void setSaveStringsInUnicodeEncoding(boolean value)
	{
		FSaveStringsInUnicodeEncoding = value;
	}

	public void setSectionTextFontSize(double value)
	{
		FSectionTextFontSize = value;
	}

	public void setSectionTitleFontSize(double value)
	{
		FSectionTitleFontSize = value;
	}

	public final void setShowOnAllPages(boolean value)
	{
		// For example, [false,true,true] becomes [false,true,false], and [false,false] becomes
		// [true,false].
		if (!value)
		{
			// keep only the first selected page; if none was selected, select the first one
			int num = -1;
			int i = (FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0) - 1;
			if (i >= 0)
			{
				int _i = -1;
				for (; ; )
				{
					++_i;
					// After the first true flag is recorded in num, the else branch clears every
					// later flag. It also rewrites false flags before that point as false.
					if ((num < 0) && FPagesToPlaceOn[_i])
						num = _i;
					else
						FPagesToPlaceOn[_i] = false;
					if (i <= _i)
						break;
				}
				// Returns early once a selected page has been kept, so page 0 is not forced on as
				// well.
				if (num >= 0)
					return;
			}
			// Reached when no flag was set or the array is empty. The length check keeps an empty
			// array untouched.
			if ((FPagesToPlaceOn != null) && (FPagesToPlaceOn.length > 0))
				FPagesToPlaceOn[0] = true;
		}
		else
		{
			// Turning the setting on sets every existing page flag to true. The array is not
			// resized.
			int i = (FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0) - 1;
			if (i >= 0)
			{
				int _i = -1;
				for (; ; )
				{
					++_i;
					FPagesToPlaceOn[_i] = true;
					if (i <= _i)
						break;
				}
			}
		}
	}

	public void setShowTimestamp(boolean value)
	{
		FShowTimestamp = value;
	}

	public void setShowVisualStatus(boolean value)
	{
		FShowVisualStatus = value;
	}

	public void setSignerCaption(String value)
	{
		FSignerCaption = value;
	}

	public void setSignerInfo(String value)
	{
		FSignerInfo = value;
	}

	public void setSigningTime(Date value)
	{
		FSigningTime = value;
	}

	public void setStandardFont(TSBPDFStandardType1Font value)
	{
		FStandardFont = value;
	}

	public void setStretchX(double value)
	{
		FStretchX = value;
	}

	public void setStretchY(double value)
	{
		FStretchY = value;
	}

	public void setTimestampFontSize(double value)
	{
		FTimestampFontSize = value;
	}

	public void setTitleFontSize(double value)
	{
		FTitleFontSize = value;
	}

	public void setToggleNoView(boolean value)
	{
		FToggleNoView = value;
	}

	public void setTrueTypeFont(TElOTFFileInfo value)
	{
		FTrueTypeFont = value;
	}

	public void setUseExistingSize(boolean value)
	{
		FUseExistingSize = value;
	}

	public void setUseLegacyVisualStyle(boolean value)
	{
		FUseLegacyVisualStyle = value;
	}

	public final void setWidth(int value)
	{
		FWidth = (double)value;
	}

	public void setWidthReal(double value)
	{
		FWidth = value;
	}

	/**
	 * Counts true flags and stops at the second one. For example, [true,false,true] returns true
	 * at index 2. A single true flag, no true flags, or a null array returns false.
	 */
	public final boolean showOnMoreThanOnePage()
	{
		boolean result = false;
		int num = 0;
		int i = (FPagesToPlaceOn != null ? FPagesToPlaceOn.length : 0) - 1;
		if (i >= 0)
		{
			int _i = -1;
			for (; ; )
			{
				++_i;
				if (FPagesToPlaceOn[_i])
				{
					if (num > 0)
					{
						result = true;
						break;
					}
					++num;
				}
				if (i <= _i)
					break;
			}
		}
		return result;
	}

}
