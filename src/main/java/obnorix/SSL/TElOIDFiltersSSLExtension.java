/*
 * Keeps a list of (OID, value) filter pairs in a TElRelativeDistinguishedName and converts it to
 * and from a payload. The payload is a two-byte total length, then for each pair a one-byte OID
 * length, the OID, a two-byte value length and the value. getExtensionData writes every pair in
 * index order. setExtensionData walks the input with bounds checks and adds each complete pair
 * through FFilters.add. The fixed getters place the extension only in a TLS 1.3 certificate
 * request.
 */
package obnorix.SSL;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;

public class TElOIDFiltersSSLExtension extends TElCustomSSLExtension
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Owned by this object: assign and clear change it in place, and Destroy releases it through
     * SBUtils.freeAndNil.
     */
    protected TElRelativeDistinguishedName FFilters = new TElRelativeDistinguishedName();

    /**
     * The one-element holder lets freeAndNil replace the reference; FFilters takes back whatever
     * the call leaves in it.
     */
    @Override public void Destroy()
    {
        Object[] holder = {FFilters};
        SBUtils.freeAndNil(holder);
        FFilters = (TElRelativeDistinguishedName)holder[0];

        super.Destroy();
    }

    @Override public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElOIDFiltersSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);
        // Clears FFilters before assigning from the source, so it ends up with the source's pairs
        // in place of its own.
        FFilters.clear();
        FFilters.assign(((TElOIDFiltersSSLExtension) source).FFilters);
    }

    @Override public void clear()
    {
        super.clear();
        FFilters.clear();
    }

    /**
     * Example: one pair with a 3-byte OID and a 2-byte value gives an 8-byte body, {3, OID, 0, 2,
     * value}. Prefixing the length {0, 8} makes the result 10 bytes long. With no pairs the result
     * is {0, 0}.
     */
    @Override public byte[] getExtensionData()
    {
        byte[] result = new byte[0];
        int i = 0;
        int limit = FFilters.getCount() - 1;
        if (limit >= i)
        {
            while (true)
            {
                // one-byte OID length, OID, two-byte value length, value
                byte[] filterValue = FFilters.getValue(i);
                int valueSize = filterValue != null ? filterValue.length : 0;
                byte[] oid = FFilters.getOID(i);
                result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.sbConcatArrays((byte)((oid != null ? oid.length : 0) & 255), FFilters.getOID(i), SBBufferUtils.sbConcatArrays((byte)(valueSize >>> 8 & 255), (byte)(valueSize & 255), FFilters.getValue(i))));
                if (i == limit)
                    break;
                i++;
            }
        }

        // The two-byte prefix counts the bytes of all entries together and does not include the
        // prefix itself.
        result = SBBufferUtils.sbConcatArrays((byte)((result != null ? result.length : 0) >>> 8 & 255), (byte)((result != null ? result.length : 0) & 255), result);
        return result;
    }

    @Override public EnumSet getTLS13SupportedDispositions()
    {
        EnumSet ret = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet r = EnumSet.of(TSBSSLExtensionDisposition.tedCertificateRequest);
        ret.clear();
        ret.addAll(r);
        return ret;
    }

    @Override public int getExtensionType()
    {
        return 48;
    }

    public TElRelativeDistinguishedName getFilters()
    {
        return FFilters;
    }

    @Override public boolean getSupportedByTLS10()
    {
        return false;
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
        return TSBSSLExtensionDisposition.tedCertificateRequest;
    }

    /**
     * The declared total must equal the input size minus 2, or nothing is parsed. Each later
     * bounds check returns at the first entry that does not fit, so pairs added before that point
     * stay in FFilters.
     */
    @Override public void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);
        if (value == null)
            return;
        int len = (value != null ? value.length : 0);
        if (len < 2)
            return;
        int length = ((value[0] & 255) << 8) + (value[1] & 255);
        if (length + 2 != (value != null ? value.length : 0))
            return;
        int stop = value.length;
        int i = 2;
        while (i < stop)
        {
            int nameSize = value[i] & 255;
            i++;
            // The OID bytes must fit within the input before they are copied.
            if (nameSize + i > stop)
                return;
            byte[] filterName = SBBufferUtils.cloneArray(value, i, nameSize);
            i = i + nameSize;
            // At least two bytes must remain for the value length that follows.
            if (i + 1 >= stop)
                return;
            int filterSize = ((value[i] & 255) << 8) + (value[i + 1] & 255);
            i = i + 2;
            // The value must end at or before the end of the input; its size can be anywhere from
            // 0 to 65535.
            if (i + filterSize > stop)
                return;
            byte[] filterValue = SBBufferUtils.cloneArray(value, i, filterSize);
            i = i + filterSize;
            FFilters.add(filterName, filterValue, (byte)0);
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
