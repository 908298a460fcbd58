/*
 * Wraps one PDF object as an indirect object and serializes it as the object and generation
 * numbers, the word obj, a separator, the object body and endobj. The serialized bytes are cached
 * in FData. Each setter calls refresh to empty the cache, so getData and write rebuild it. Setting
 * the wrapped object also records the number pair in the owning file's touched list, where xrefAdd
 * and xrefFree mark the matching entry with Ofs 1 or 0.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;

public class TElPDFIndirect extends TElPDFCpxObj
{
    protected TElPDFObject fObj;
    protected boolean FCompressed;
    protected int fObjN;
    protected int fGenN;
    protected int FStreamObjNumber;
    protected int FStreamObjIndex;

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElPDFIndirect(TElPDFFile PDFFile)
    {
        super(PDFFile);
        fObj = null;
        FCompressed = false;
        fObjN = 0;
        fGenN = 0;
        FStreamObjNumber = 0;
        FStreamObjIndex = 0;
    }

    public TElPDFIndirect()
    {
    }

    @Override
    public void Destroy()
    {
        // Drops the reference only; the wrapped object itself is not destroyed here.
        fObj = null;

        super.Destroy();
    }

    @Override
    public TElPDFObject createCopy()
    {
        // Copying is not supported: every call throws 720897.
        throw new EElPDFError(720897, "Failed to clone object");
    }

    @Override
    public byte[] getData()
    {
        // A non-empty cache is returned through the inherited getData. Otherwise the text is
        // rebuilt into a memory stream and copied into FData.
        byte[] result = {};
        if (FData != null && FData.length > 0)
        {
            result = super.getData();
            return result;
        }

        TElStream MS = new TElMemoryStream();
        try
        {
            {
                String[] tempVar = new String[1];
                ArrayHelper.initStringArray(tempVar, 0);
                tempVar[0] = "";
                String[] tmp = new String[] { SBStrUtils.intToStr(fObjN), " ", SBStrUtils.intToStr(fGenN),
                    " obj" };
                ArrayHelper.concatStrings(tempVar, tmp);
                SBStreams.streamWrite(MS, SBUtils.bytesOfString(tempVar[0]));
            }

            SBStreams.streamWrite(MS, sp_before);

            // The memory stream starts at 0, so this absolute position equals the body's offset
            // from the start of the indirect object, the same value write computes. Here it is set
            // before the body is written.
            long stOffs = MS.getPosition();
            fObj.FOffset = stOffs;
            fObj.write(MS);

            SBStreams.streamWrite(MS, SBUtils.bytesOfString("endobj"));

            // FData is sized to the whole stream and the stream rewound, so streamRead fills every
            // byte.
            FData = (byte[])ArrayHelper.resizeArray(FData, new byte[(int)SBStreams.streamSize(MS)], false, true);

            MS.setPosition(0);

            {
                byte[][] tempVar = new byte[1][];
                ArrayHelper.initByteArrays(tempVar, 0);
                tempVar[0] = FData;
                SBStreams.streamRead(MS, tempVar);
                FData = tempVar[0];
            }

        }
        finally
        {
            {
                Object[] tempVar = new Object[] { MS };
                SBUtils.freeAndNil(tempVar);
                MS = (TElMemoryStream)tempVar[0];
            }
        }
        result = FData;
        return result;
    }

    public int getGenNumber()
    {
        return fGenN;
    }

    public TElPDFObject getObj()
    {
        return fObj;
    }

    public int getObjNumber()
    {
        return fObjN;
    }

    /**
     * Returns the index in the file's touched list of the entry with equal object and generation
     * numbers, found by linear search. It returns -1 when there is no file, when both numbers are
     * 0, or when nothing matches; for example, numbers 5 and 0 match only an entry with ObjN 5 and
     * GenN 0.
     */
    public final int getXref()
    {
        int result = -1;
        if (FFile == null)
            return result;

        if ((fObjN == 0) && (fGenN == 0))
            return result;

        for (int i = 0, _ref_0 = FFile.fTouched.getCount() - 1; i <= _ref_0; i++)
        {
            if (((TElPDFXrefEntry)FFile.fTouched.getItem(i)).ObjN == fObjN &&
                ((TElPDFXrefEntry)FFile.fTouched.getItem(i)).GenN == fGenN)
            {
                result = i;
                return result;
            }

        }

        return result;
    }

    @Override
    public void refresh()
    {
        FData = SBUtils.emptyArray();
    }

    public final void setGenNumber(int value)
    {
        wGenN(value);
    }

    public final void setObj(TElPDFObject value)
    {
        wObj(value);
    }

    public final void setObjNumber(int value)
    {
        wObjN(value);
    }

    /**
     * Number changes empty the cache but leave the touched list alone, so an entry recorded under
     * the old numbers stays as it was.
     */
    public final void wGenN(int value)
    {
        fGenN = value;
        refresh();
    }

    /**
     * value must be non-null because its parent is set to this wrapper. The entry is recorded with
     * the numbers current at this point, so the numbers must be set first; with both still 0,
     * nothing is added.
     */
    public final void wObj(TElPDFObject value)
    {
        fObj = value;
        fObj.FParent = this;

        refresh();

        xrefAdd();
    }

    public final void wObjN(int value)
    {
        fObjN = value;
        refresh();
    }

    @Override
    public void write(TElStream stream)
    {
        // A cached serialization goes out through the inherited write. Otherwise the same text as
        // getData is streamed directly without filling the cache.
        if (FData != null && FData.length > 0)
        {
            super.write(stream);
            return;
        }

        long oldOffs = stream.getPosition();
        {
            String[] tempVar = new String[1];
            ArrayHelper.initStringArray(tempVar, 0);
            tempVar[0] = "";
            String[] tmp = new String[] { SBStrUtils.intToStr(fObjN), " ", SBStrUtils.intToStr(fGenN),
                " obj" };
            ArrayHelper.concatStrings(tempVar, tmp);
            SBStreams.streamWrite(stream, SBUtils.bytesOfString(tempVar[0]));
        }
        SBStreams.streamWrite(stream, sp_before);

        // offset of the object body relative to the start of this indirect object
        long stOffs = stream.getPosition() - oldOffs;
        fObj.write(stream);
        fObj.FOffset = stOffs;

        SBStreams.streamWrite(stream, SBUtils.bytesOfString("endobj"));
    }

    /**
     * Sets Ofs to 1 on the matching entry or appends a new one, so repeated calls never add a
     * second entry for the same pair.
     */
    public final void xrefAdd()
    {
        int xr = 0;
        if (FFile == null)
            return;

        if ((fObjN == 0) && (fGenN == 0))
            return;

        xr = getXref();
        if (xr < 0)
        {
            TElPDFXrefEntry nxentry = new TElPDFXrefEntry(FFile);
            nxentry.ObjN = fObjN;
            nxentry.GenN = fGenN;
            nxentry.Ofs = 1;

            FFile.fTouched.add_2(nxentry);
        }
        else
        {
            ((TElPDFXrefEntry)FFile.fTouched.getItem(xr)).Ofs = 1;
        }
    }

    /**
     * True only when a matching entry exists and carries Ofs 1.
     */
    public final boolean xrefAdded()
    {
        boolean result = false;
        int xr = 0;
        if (FFile == null)
            return result;

        if ((fObjN == 0) && (fGenN == 0))
            return result;

        xr = getXref();
        if (xr >= 0)
            result = ((TElPDFXrefEntry)FFile.fTouched.getItem(xr)).Ofs == 1;

        return result;
    }

    /**
     * Counterpart of xrefAdd that marks the entry with Ofs 0, creating it if absent.
     */
    public final void xrefFree()
    {
        int xr = 0;
        if (FFile == null)
            return;

        if ((fObjN == 0) && (fGenN == 0))
            return;

        xr = getXref();
        if (xr < 0)
        {
            TElPDFXrefEntry nxentry = new TElPDFXrefEntry(FFile);
            nxentry.ObjN = fObjN;
            nxentry.GenN = fGenN;
            nxentry.Ofs = 0;
            FFile.fTouched.add_2(nxentry);
        }
        else
        {
            ((TElPDFXrefEntry)FFile.fTouched.getItem(xr)).Ofs = 0;
        }
    }

    static
    {

        fpc_init_typed_consts_helper();
    }
}
