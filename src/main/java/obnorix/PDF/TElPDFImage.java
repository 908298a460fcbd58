/*
 * Builds a PDF image XObject from in-memory settings and pixel or encoded data, optionally
 * carrying a mask. Callers fill the fields through setters, then call addToDocument. That method
 * validates the type combination, writes the image dictionary, compresses raw sample data and
 * registers the stream as an indirect object. A mask is either a second instance of this class or
 * a flat list of color-key min/max pairs. The mask image is exported recursively as its own object
 * and, when it has data, takes precedence over the color-key list.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFImage extends DestructibleObject
{
    /**
     * Object and generation numbers passed to document.createIndirectObject in addToDocument and
     * updated from it. clear resets both to 0, and a new instance starts at 0.
     */
    protected int FObjNum;
    protected int FGenNum;
    /**
     * The ordinal decides export. 0 and 1 get a JPXDecode or DCTDecode filter and are stored as
     * given. 4, 2 and 3 are compressed, and 2 and 3 are also written as ImageMask images.
     */
    protected TSBPDFImageType FImageType;
    protected TSBPDFColorSpaceType FColorSpaceType;
    /**
     * Zero or less writes no BitsPerComponent entry, except that ordinal 1 then gets an explicit
     * 8.
     */
    protected int FBitsPerComponent;
    protected String FResourceName;
    protected boolean FInterpolate;
    /**
     * Flat list of color-key ranges: entry 2i holds the min and entry 2i+1 the max of range i. It
     * stays even-sized while it is only changed through addMaskColorComponent and
     * deleteMaskColorComponent. It is null until the first add.
     */
    protected ArrayList FMaskColorComponents;
    /**
     * Separate image exported as its own indirect object and referenced under Mask. While it has
     * data, the color-key ranges are not written.
     */
    protected TElPDFImage FMaskImage;
    protected byte[] FData;
    protected int FWidth;
    protected int FHeight;

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        {
            // freeAndNil takes its target in a one-element array, and the field takes back
            // whatever the helper leaves there. The same by-reference pattern releases the string
            // and the byte buffer below.
            Object[] tempVar = new Object[] { FMaskImage };
            SBUtils.freeAndNil(tempVar);
            FMaskImage = (TElPDFImage)tempVar[0];
        }
        {
            Object[] tempVar = new Object[] { FMaskColorComponents };
            SBUtils.freeAndNil(tempVar);
            FMaskColorComponents = (ArrayList)tempVar[0];
        }
        {
            String[] tempVar = new String[1];
            ArrayHelper.initStringArray(tempVar, 0);
            tempVar[0] = FResourceName;
            SBUtils.releaseString(tempVar);
            FResourceName = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            ArrayHelper.initByteArrays(tempVar, 0);
            tempVar[0] = FData;
            SBUtils.releaseArray(tempVar);
            FData = tempVar[0];
        }

        super.Destroy();
    }

    /**
     * Appends a min/max pair and returns its range index, which is half the list length before the
     * append. With two ranges stored (four entries) the result is 2, and the pair lands at entries
     * 4 and 5.
     */
    public final int addMaskColorComponent(int min, int max)
    {
        if (FMaskColorComponents == null)
            FMaskColorComponents = new ArrayList();

        int result = FMaskColorComponents.getCount() >>> 1;

        FMaskColorComponents.add_2(min);
        FMaskColorComponents.add_2(max);

        return result;
    }

    /**
     * Throws unless the document is opened and the type ordinal is 0 to 4. It then fills a new
     * stream dictionary with the type, size, filter, color space, bits, interpolation, decode and
     * mask entries. Next it attaches FData, compresses raw types and registers the stream. The
     * returned indirect object is what a caller references. The mask image's own object is created
     * before this one's.
     */
    public final TElPDFIndirect addToDocument(TElPDFDocument document)
    {
        if (!document.getOpened())
            throw new EElPDFError(720967, "Document is not opened");

        if (!(FImageType.fpcOrdinal() == 0 || FImageType.fpcOrdinal() ==
            1 || FImageType.fpcOrdinal() == 4 || FImageType.fpcOrdinal() ==
            2 || FImageType.fpcOrdinal() == 3))
            throw new EElPDFError(720981, "Unsupported image type");

        // Masking is requested when the mask image has bytes or at least one color-key range
        // exists. An allocated but empty mask image alone does not trigger it.
        if ((FMaskImage != null && FMaskImage.FData != null && FMaskImage.FData.length > 0) ||
            (FMaskColorComponents != null && FMaskColorComponents.getCount() > 0))
        {
            // Only ordinals 0, 1 and 4 may carry a mask, and a non-null mask image must itself be
            // type 2 or 3. Any other combination throws 720982.
            if (FImageType.fpcOrdinal() == 0 || FImageType.fpcOrdinal() ==
                1 || FImageType.fpcOrdinal() == 4)
            {
                if (!(FMaskImage == null || FMaskImage.FImageType.fpcOrdinal() ==
                    2 || FMaskImage.FImageType.fpcOrdinal() == 3))
                    throw new EElPDFError(720982, "Unsupported mask image type");

            }
            else
                throw new EElPDFError(720982, "Unsupported mask image type");

        }

        TElPDFStream MS = SBPDFCore.createStream(document.FPDFFile);
        TElPDFDictionary MD = MS.getDict();

        SBPDFCore.addNameObjectToDictionary(MD, "Type", "XObject");
        SBPDFCore.addNameObjectToDictionary(MD, "Subtype", "Image");

        SBPDFCore.addIntObjectToDictionary(MD, "Width", FWidth);

        SBPDFCore.addIntObjectToDictionary(MD, "Height", FHeight);

        if (FImageType.fpcOrdinal() == 0)
            SBPDFCore.addNameObjectToDictionary(MD, "Filter", "JPXDecode");

        if (FImageType.fpcOrdinal() == 1)
        {
            SBPDFCore.addNameObjectToDictionary(MD, "Filter", "DCTDecode");
            // A DCT image with no positive bits value gets 8 here. The generic entry below
            // requires a positive value, so the key is never added twice.
            if (FBitsPerComponent <= 0)
                SBPDFCore.addIntObjectToDictionary(MD, "BitsPerComponent", 8);

        }
        // Ordinal 0 writes no ColorSpace entry. 1, 2 and 3 map to gray, RGB and CMYK, and any
        // other ordinal throws 720983.
        if (FColorSpaceType.fpcOrdinal() != 0)
        {
            String colorSpaceName = "";
            if (FColorSpaceType.fpcOrdinal() == 2)
                colorSpaceName = "DeviceRGB";
            else if (FColorSpaceType.fpcOrdinal() == 3)
                colorSpaceName = "DeviceCMYK";
            else if (FColorSpaceType.fpcOrdinal() == 1)
                colorSpaceName = "DeviceGray";
            else
                throw new EElPDFError(720983, "Unsupported color space type");

            SBPDFCore.addNameObjectToDictionary(MD, "ColorSpace", colorSpaceName);
            {
                String[] tempVar = new String[1];
                ArrayHelper.initStringArray(tempVar, 0);
                tempVar[0] = colorSpaceName;
                SBUtils.releaseString(tempVar);
            }

        }
        if (FBitsPerComponent > 0)
            SBPDFCore.addIntObjectToDictionary(MD, "BitsPerComponent", FBitsPerComponent);

        if (FInterpolate)
            SBPDFCore.addBooleanObjectToDictionary(MD, "Interpolate", true);

        // Types 2 and 3 become ImageMask images. The Decode array is [0 1] for type 2 and [1 0]
        // for type 3, so type 3 inverts which sample value marks painted pixels.
        if (FImageType.fpcOrdinal() == 2 || FImageType.fpcOrdinal() == 3)
        {
            SBPDFCore.addBooleanObjectToDictionary(MD, "ImageMask", true);

            TElPDFArray maskArr = new TElPDFArray(document.FPDFFile);
            if (FImageType.fpcOrdinal() != 2)
            {
                SBPDFCore.addIntObjectToArray(maskArr, 1);
                SBPDFCore.addIntObjectToArray(maskArr, 0);
            }
            else
            {
                SBPDFCore.addIntObjectToArray(maskArr, 0);
                SBPDFCore.addIntObjectToArray(maskArr, 1);
            }

            maskArr.setRender(true);
            MD.add(SBUtils.bytesOfString("Decode"), maskArr);
        }

        // The mask image goes through this same method, so it is validated, compressed and
        // registered as its own indirect object before its reference is stored under Mask.
        if (FMaskImage != null && FMaskImage.FData != null && FMaskImage.FData.length > 0)
        {
            TElPDFIndirect ind = FMaskImage.addToDocument(document);
            SBPDFCore.addReferenceToDictionary(MD, "Mask", document.createReference(ind.getObjNumber(),
                ind.getGenNumber()));
        }
        else if (FMaskColorComponents != null && FMaskColorComponents.getCount() > 0)
        {
            // Ranges are emitted in stored order as one flat array; for example, ranges (10,20)
            // and (0,5) give [10 20 0 5].
            TElPDFArray arr = new TElPDFArray(document.FPDFFile);
            for (int i = 0, _ref_0 = FMaskColorComponents.getCount() - 1; i <= _ref_0; i++)
            {
                SBPDFCore.addIntObjectToArray(arr, (Integer)FMaskColorComponents.getItem(i));
            }
            arr.setRender(true);
            MD.add(SBUtils.bytesOfString("Mask"), arr);
        }

        // Ordinals 4, 2 and 3 hold raw samples that are compressed here. 0 and 1 are written as
        // given because their filter is already named in the dictionary.
        MS.setStream(FData);
        if (FImageType.fpcOrdinal() == 4 || FImageType.fpcOrdinal() ==
            2 || FImageType.fpcOrdinal() == 3)
            SBPDFCore.compressStream(MS, false);

        MD.setRender(true);

        // The current numbers go in one-element arrays, and the values the document leaves there
        // are kept, so a later call passes the updated pair.
        int[] tmpref_objnum = new int[] { FObjNum };
        int[] tmpref_gennum = new int[] { FGenNum };
        TElPDFIndirect result = document.createIndirectObject(MS, tmpref_objnum, tmpref_gennum);
        FObjNum = tmpref_objnum[0];
        FGenNum = tmpref_gennum[0];

        return result;
    }

    /**
     * Returns to the constructor's state but keeps any mask list and mask image allocated,
     * emptying them in place. The type is assigned directly, so the defaults setImageType would
     * apply are not used.
     */
    public final void clear()
    {
        FObjNum = 0;
        FGenNum = 0;
        FImageType = TSBPDFImageType.pitJPEG2000;
        FColorSpaceType = TSBPDFColorSpaceType.pcstNone;
        FBitsPerComponent = 0;
        FResourceName = SBStrUtils.EmptyString;
        FInterpolate = false;
        if (FMaskColorComponents != null)
            FMaskColorComponents.clear();

        if (FMaskImage != null)
            FMaskImage.clear();

        FData = new byte[0];
        FWidth = 0;
        FHeight = 0;
    }

    /**
     * Deep copy. The destination is cleared first, so its old ranges are dropped before these are
     * appended. The mask image is copied recursively and the data cloned. Object and generation
     * numbers are not copied and stay 0 from clear.
     */
    public final void copyTo(TElPDFImage destImage)
    {
        destImage.clear();

        destImage.FImageType = FImageType;
        destImage.FColorSpaceType = FColorSpaceType;
        destImage.FBitsPerComponent = FBitsPerComponent;
        destImage.FResourceName = FResourceName;
        destImage.FInterpolate = FInterpolate;

        if (FMaskColorComponents != null)
        {
            if (destImage.FMaskColorComponents == null)
                destImage.FMaskColorComponents = new ArrayList();

            for (int i = 0, _ref_0 = FMaskColorComponents.getCount() - 1; i <= _ref_0; i++)
            {
                destImage.FMaskColorComponents.add_2(FMaskColorComponents.getItem(i));
            }
        }
        if (FMaskImage != null)
        {
            if (destImage.FMaskImage == null)
                destImage.FMaskImage = new TElPDFImage();

            FMaskImage.copyTo(destImage.FMaskImage);
        }

        destImage.FData = SBBufferUtils.cloneArray(FData);
        destImage.FWidth = FWidth;
        destImage.FHeight = FHeight;
    }

    /**
     * Removes position 2*index twice, because the first removal shifts the max into that slot.
     * With four entries and index 1, entries 2 and 3 go and two remain. An index outside 0 to
     * count-1 throws 720899.
     */
    public final void deleteMaskColorComponent(int index)
    {
        if (FMaskColorComponents == null || index < 0 || (index << 1) >=
            FMaskColorComponents.getCount())
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        FMaskColorComponents.removeAt(index << 1);
        FMaskColorComponents.removeAt(index << 1);
    }

    public int getBitsPerComponent()
    {
        return FBitsPerComponent;
    }

    public TSBPDFColorSpaceType getColorSpaceType()
    {
        TSBPDFColorSpaceType result = TSBPDFColorSpaceType.pcstNone;
        result = FColorSpaceType;
        return result;
    }

    public byte[] getData()
    {
        return FData;
    }

    public int getHeight()
    {
        return FHeight;
    }

    public TSBPDFImageType getImageType()
    {
        TSBPDFImageType result = TSBPDFImageType.pitJPEG2000;
        result = FImageType;
        return result;
    }

    public boolean getInterpolate()
    {
        return FInterpolate;
    }

    /**
     * Half the list length, or 0 when no list exists yet.
     */
    public final int getMaskColorComponentCount()
    {
        int result = 0;

        if (FMaskColorComponents == null)
            return result;

        result = FMaskColorComponents.getCount() >>> 1;
        return result;
    }

    public final int getMaskColorComponentsMax(int index)
    {
        int result = 0;
        // The bounds test uses the max slot 2*index+1, so index 1 needs at least four entries.
        if (FMaskColorComponents == null || index < 0 || (index << 1) + 1 >=
            FMaskColorComponents.getCount())
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        result = (Integer)FMaskColorComponents.getItem((index << 1) + 1);

        return result;
    }

    public final int getMaskColorComponentsMin(int index)
    {
        int result = 0;
        if (FMaskColorComponents == null || index < 0 || (index << 1) >=
            FMaskColorComponents.getCount())
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        result = (Integer)FMaskColorComponents.getItem(index << 1);

        return result;
    }

    /**
     * Creates an empty mask image on first access so callers can fill it in. An empty one is not
     * exported as a mask until it has data.
     */
    public final TElPDFImage getMaskImage()
    {
        TElPDFImage result;
        if (FMaskImage == null)
            FMaskImage = new TElPDFImage();

        result = FMaskImage;

        return result;
    }

    public String getResourceName()
    {
        return FResourceName;
    }

    public int getWidth()
    {
        return FWidth;
    }

    public void setBitsPerComponent(int value)
    {
        FBitsPerComponent = value;
    }

    public void setColorSpaceType(TSBPDFColorSpaceType value)
    {
        FColorSpaceType = value;
    }

    public void setData(byte[] value)
    {
        FData = value;
    }

    public void setHeight(int value)
    {
        FHeight = value;
    }

    /**
     * Also overwrites color space and bits: ordinals 1 and 4 get RGB, the rest none. Bits become 0
     * for ordinal 0, 1 for 2 and 3, and 8 otherwise. Call this before setColorSpaceType or
     * setBitsPerComponent, or their values are replaced.
     */
    public final void setImageType(TSBPDFImageType value)
    {
        FImageType = value;

        FColorSpaceType = FImageType.fpcOrdinal() == 1 ||
            FImageType.fpcOrdinal() == 4 ? TSBPDFColorSpaceType.pcstRGB : TSBPDFColorSpaceType.pcstNone;

        FBitsPerComponent = getImageType().fpcOrdinal() == 0 ? 0 :
            (getImageType().fpcOrdinal() == 2 || getImageType().fpcOrdinal() ==
            3 ? 1 : 8);
    }

    public void setInterpolate(boolean value)
    {
        FInterpolate = value;
    }

    public void setResourceName(String value)
    {
        FResourceName = value;
    }

    public void setWidth(int value)
    {
        FWidth = value;
    }

    /**
     * Starts as an empty ordinal-0 image with no color space, 0 bits, zero size and no mask
     * objects, the same state clear produces when no masks were allocated.
     */
    public TElPDFImage()
    {
        super();
        FImageType = TSBPDFImageType.pitJPEG2000;
        FColorSpaceType = TSBPDFColorSpaceType.pcstNone;
        FResourceName = SBStrUtils.EmptyString;
        FMaskColorComponents = null;
        FMaskImage = null;
        FData = new byte[0];

    }

    /**
     * Indexed accessors that delegate to the range getters with the same bounds checks.
     */
    public final int maskColorComponentsMaxGetter(int index)
    {
        return getMaskColorComponentsMax(index);
    }

    public final int maskColorComponentsMinGetter(int index)
    {
        return getMaskColorComponentsMin(index);
    }

    static
    {

        fpc_init_typed_consts_helper();
    }
}
