/*
 * Keeps an ordered list of curve identifiers and converts it to and from an extension payload. The
 * payload is a two-byte length in bytes, then one big-endian 16-bit entry per curve. Callers edit
 * the list with setCurves and read it with getCurve, getCurveCount and isCurveEnabled.
 * getExtensionData serializes the current list, and setExtensionData replaces it only when the
 * declared length matches the input. The remaining getters report a fixed type code and the
 * protocol versions and TLS 1.3 messages the extension applies to.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElECCurvesSSLExtension extends TElCustomSSLExtension
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Curve list in insertion order; setCurves never adds a value that is already present, but
     * setExtensionData copies the input as is, duplicates included.
     */
    int[] FCurves = new int[0];

    /**
     * No bounds check here, so an index outside 0 to getCurveCount() - 1 makes the array access
     * throw.
     */
    public final int getCurve(int index)
    {
        return FCurves[index];
    }

    public final int getCurveCount()
    {
        int[] curves = FCurves;
        return curves != null ? curves.length : 0;
    }

    /**
     * Linear scan from the first entry that stops at the first match; an empty list gives false.
     */
    public final boolean isCurveEnabled(int value)
    {
        boolean ret = false;
        int i = 0;
        int[] curves = FCurves;
        int s = 0;
        int e = curves != null ? curves.length : 0;
        int limit = e - 1;
        if (limit >= s)
        {
            while (true)
            {
                int idx = i - s;
                if (FCurves[idx] == value)
                {
                    ret = true;
                    break;
                }
                if (i == limit)
                    break;
                i++;
            }
        }

        return ret;
    }

    /**
     * Acts only when the request changes membership: it removes a present value being disabled, or
     * appends an absent value being enabled. Enabling a present value or disabling an absent one
     * leaves the list unchanged.
     */
    public final void setCurves(int value, boolean enabled)
    {
        // position of the value, or the list length if it is absent
        int index = 0;
        while (true)
        {
            int[] curves = FCurves;
            int len = curves != null ? curves.length : 0;
            if (len <= index || curves[index] == value)
                break;
            index++;
        }

        {
            int[] curves = FCurves;
            int len = curves != null ? curves.length : 0;
            // Only the first occurrence is removed; the entries after it move down one place
            // before the array is resized to len - 1.
            if (len > index && !enabled)
            {
                // remove the entry by shifting the tail down
                for (int i = index; i < len - 1; i++)
                    FCurves[i] = FCurves[i + 1];
                FCurves = (int[])ArrayHelper.resize(FCurves, new int[len - 1], false, true);
                return;
            }
            // A new value goes at the end, so the list keeps the order in which curves were
            // enabled.
            if (len == index && enabled)
            {
                int[] grown = (int[])ArrayHelper.resize(curves, new int[len + 1], false, true);
                FCurves = grown;
                grown[grown.length - 1] = value;
            }
        }
    }

    /**
     * Passes FCurves through a one-element holder so that SBUtils.releaseArray can replace the
     * reference, then stores back whatever the call leaves in it.
     */
    @Override public void Destroy()
    {
        clear();
        int[][] holder = new int[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = FCurves;
        SBUtils.releaseArray(holder);
        FCurves = holder[0];

        super.Destroy();
    }

    /**
     * The type check runs before super.assign, so a source of the wrong class throws without
     * changing this object.
     */
    @Override public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElECCurvesSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);
        FCurves = SBBufferUtils.cloneArray(((TElECCurvesSSLExtension) source).FCurves);
    }

    /**
     * Example: curves {258, 772} give the length bytes {0, 4}, then {1, 2} and {3, 4}, so the
     * result is {0, 4, 1, 2, 3, 4}. Only the low 16 bits of each entry are written.
     */
    @Override public byte[] getExtensionData()
    {
        byte[] result = new byte[0];
        int j = 0;
        int len = (FCurves != null ? FCurves.length : 0);
        result = (byte[])ArrayHelper.resize(result, new byte[(len << 1) + 2], false, true);
        result[0] = (byte)((len << 1) >>> 8 & 255);
        result[1] = (byte)((len << 1) & 255);
        int limit = len - 1;
        int i = 0;
        if (limit >= i)
        {
            while (true)
            {
                result[(j << 1) + 2] = (byte)(FCurves[j] >>> 8 & 255);
                result[(j << 1) + 3] = (byte)(FCurves[j] & 255);
                if (j == limit)
                    break;
                j++;
            }
        }

        return result;
    }

    /**
     * Builds a fresh EnumSet and fills it from the set that ArrayHelper.enumSetOf returns, so each
     * call hands the caller its own set.
     */
    @Override public EnumSet getTLS13SupportedDispositions()
    {
        EnumSet ret = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet r = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000");
        ret.clear();
        ret.addAll(r);
        return ret;
    }

    @Override public int getExtensionType()
    {
        return 10;
    }

    @Override public boolean getSupportedByTLS10()
    {
        return true;
    }

    @Override public boolean getSupportedByTLS13()
    {
        return true;
    }

    @Override public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    @Override public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    /**
     * The raw bytes go to the base class first, so they are kept there even when the list is left
     * unchanged. Example: {0, 4, 1, 2, 3, 4} declares 4 bytes and yields curves 258 and 772.
     */
    @Override public void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);
        int len = (value != null ? value.length : 0);
        if (len < 2)
            return;
        int length = ((value[0] & 255) << 8) + (value[1] & 255);
        // A declared length that does not equal the input size minus the two prefix bytes leaves
        // the previous list in place.
        if ((value != null ? value.length : 0) - 2 != length)
            return;
        FCurves = new int[0];
        // Entry i takes its bytes from positions 2i and 2i + 1. With an odd declared length, the
        // final lone byte is not read.
        for (int i = 1, stop = length >>> 1; i <= stop; i++)
        {
            {
                int[] curves = FCurves;
                FCurves = (int[])ArrayHelper.resize(curves, new int[(curves != null ? curves.length : 0) + 1], false, true);
            }
            {
                int[] curves = FCurves;
                curves[(curves != null ? curves.length : 0) - 1] = ((value[i << 1] & 255) << 8) + (value[(i << 1) + 1] & 255);
            }
        }
    }

    /**
     * Ignores its argument, so the type code stays fixed.
     */
    @Override public void setExtensionType(int value)
    {
    }

    /**
     * Has an empty body; the static initializer above is its only caller shown here.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
