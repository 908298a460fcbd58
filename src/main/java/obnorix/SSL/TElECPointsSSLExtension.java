/*
 * Keeps an ordered list of one-byte point format codes and converts it to and from a payload made
 * of a one-byte count followed by one byte per code. setPointType adds or removes codes, and
 * getPointType tests whether a code is present. getExtensionData writes the list, and
 * setExtensionData replaces it only when the count byte matches the input size. The fixed getters
 * mark the extension as usable up to TLS 1.2 and as not used in TLS 1.3.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElECPointsSSLExtension extends TElCustomSSLExtension
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Point format codes in insertion order; setPointType keeps them unique, while
     * setExtensionData copies the input as is.
     */
    byte[] FPoints = new byte[0];

    /**
     * Compares bytes as unsigned values 0 to 255 and stops at the first match; an empty list gives
     * false.
     */
    public final boolean getPointType(byte value)
    {
        boolean ret = false;
        int t = value & 255;
        int j = 0;
        byte[] points = FPoints;
        int s = 0;
        int e = points != null ? points.length : 0;
        int limit = e - 1;
        if (limit >= s)
        {
            while (true)
            {
                if ((FPoints[j - s] & 255) == t)
                {
                    ret = true;
                    break;
                }
                if (j == limit)
                    break;
                j++;
            }
        }

        return ret;
    }

    /**
     * Removes the value if it is present and being disabled, or appends it if it is absent and
     * being enabled. Any other combination leaves the list unchanged.
     */
    public final void setPointType(byte value, boolean enabled)
    {
        int t = value & 255;
        // position of the value, or the list length if it is absent
        int index = 0;
        while (true)
        {
            byte[] points = FPoints;
            int len = points != null ? points.length : 0;
            if (len <= index || (points[index] & 255) == t)
                break;
            index++;
        }

        {
            byte[] points = FPoints;
            int len = points != null ? points.length : 0;
            // Only the first occurrence is removed; the entries after it move down one place
            // before the array is resized to len - 1.
            if (len > index && !enabled)
            {
                // remove the entry by shifting the tail down
                for (int i = index; i < len - 1; i++)
                    FPoints[i] = (byte)(FPoints[i + 1] & 255);
                FPoints = (byte[])ArrayHelper.resize(FPoints, new byte[len - 1], false, true);
                return;
            }
            if (len == index && enabled)
            {
                byte[] grown = (byte[])ArrayHelper.resize(points, new byte[len + 1], false, true);
                FPoints = grown;
                grown[grown.length - 1] = (byte)t;
            }
        }
    }

    @Override public void Destroy()
    {
        clear();
        byte[][] holder = new byte[1][];
        ArrayHelper.initElement(holder, 0);
        holder[0] = FPoints;
        SBUtils.releaseArray(holder);
        FPoints = holder[0];

        super.Destroy();
    }

    @Override public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElECPointsSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);
        FPoints = SBBufferUtils.cloneArray(((TElECPointsSSLExtension) source).FPoints);
    }

    /**
     * Example: points {0, 1} produce {2, 0, 1}, which is the count byte followed by the codes in
     * list order.
     */
    @Override public byte[] getExtensionData()
    {
        byte[] result = new byte[0];
        int j = 0;
        result = (byte[])ArrayHelper.resize(result, new byte[(FPoints != null ? FPoints.length : 0) + 1], false, true);
        result[0] = (byte)((FPoints != null ? FPoints.length : 0) % 255 & 255);
        int limit = (FPoints != null ? FPoints.length : 0) - 1;
        int i = 0;
        if (limit >= i)
        {
            while (true)
            {
                result[j + 1] = (byte)(FPoints[j] & 255);
                if (j == limit)
                    break;
                j++;
            }
        }

        return result;
    }

    /**
     * Returns a new, empty set, which matches getSupportedByTLS13 returning false.
     */
    @Override public EnumSet getTLS13SupportedDispositions()
    {
        EnumSet ret = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet r = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        ret.clear();
        ret.addAll(r);
        return ret;
    }

    @Override public int getExtensionType()
    {
        return 11;
    }

    @Override public boolean getSupportedByTLS10()
    {
        return true;
    }

    /**
     * False, so the extension is treated as outside TLS 1.3 and getTLS13Disposition reports
     * tedUnknown.
     */
    @Override public boolean getSupportedByTLS13()
    {
        return false;
    }

    @Override public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    @Override public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    /**
     * The raw bytes are passed to the base class before the checks, so input that is rejected
     * still reaches it.
     */
    @Override public void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);
        int len = (value != null ? value.length : 0);
        // Input of fewer than two bytes is ignored, even a lone count byte of zero.
        if (len < 2)
            return;
        int length = value[0] & 255;
        // The count byte must equal the number of bytes that follow it; otherwise the current list
        // is kept. Example: {2, 0, 1} passes and yields {0, 1}, while {3, 0, 1} is ignored.
        if ((value != null ? value.length : 0) - 1 != length)
            return;
        FPoints = new byte[0];
        for (int i = 1; i <= length; i++)
        {
            {
                byte[] points = FPoints;
                FPoints = (byte[])ArrayHelper.resize(points, new byte[(points != null ? points.length : 0) + 1], false, true);
            }
            {
                byte[] points = FPoints;
                points[(points != null ? points.length : 0) - 1] = (byte)(value[i] & 255);
            }
        }
    }

    /**
     * Ignores its argument, so the type code stays fixed.
     */
    @Override public void setExtensionType(int value)
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
