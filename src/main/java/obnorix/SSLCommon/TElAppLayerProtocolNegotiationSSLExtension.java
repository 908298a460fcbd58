/*
 * Keeps a list of byte-string entries and converts it to and from extension data in this layout: a
 * two-byte big-endian length of the rest, then each entry as a one-byte length followed by its
 * bytes. setExtensionData parses into FProtocolList and getExtensionData rebuilds from it. assign,
 * clear and Destroy keep the list in step with the base class, and the extension reports type 16.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public class TElAppLayerProtocolNegotiationSSLExtension extends TElCustomSSLExtension
{
    static  
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Owned list, released in Destroy. getProtocolList returns this same object, so changes made
     * through it change what getExtensionData encodes.
     */
    protected TElByteArrayList FProtocolList = new TElByteArrayList();

    public TElAppLayerProtocolNegotiationSSLExtension()
    {

    }

    public EnumSet getTLS13SupportedDispositions()
    {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        result.clear();
        result.addAll(ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000"));
        return result;
    }

    public static void fpc_init_typed_consts_helper() 
    {
        ; 
    }
    
    public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    public void setExtensionType(int value)
    {

    }

    public int getExtensionType()
    {
        return 16;
    }

    public boolean getSupportedByTLS10()
    {
        return true;
    }

    public boolean getSupportedByTLS13()
    {
        return true;
    }

    public void Destroy()
    {
        // freeAndNil gets the reference in an array slot so it can replace it; the field is read
        // back from that slot before the base class is destroyed.
        Object[] reff = new Object[]{FProtocolList};
        SBUtils.freeAndNil(reff);
        FProtocolList = (TElByteArrayList)reff[0];

        super.Destroy();
    }

    public void assign(TElCustomSSLExtension source)
    throws EConvertError
    {
        if (source instanceof TElAppLayerProtocolNegotiationSSLExtension)
        {
            super.assign(source);
            // Clearing first makes the source's entries replace the current ones instead of being
            // added to them.
            FProtocolList.clear();
            FProtocolList.assign((((TElAppLayerProtocolNegotiationSSLExtension)(source)).getProtocolList()));
        }
        else
        {
            throw new EConvertError((String) ("Invalid object type"));
        }
    }

    public void clear()
    {
        super.clear();
        FProtocolList.clear();
    }

    public void setExtensionData(byte[] value)
    {
        // The base class stores the raw bytes before parsing, so they are kept even when the
        // checks below return early. Parsed entries are appended to whatever the list already
        // holds.
        super.setExtensionData(value);
        int len_ = value != null ? value.length : 0;

        if (len_ < 2)
            return;

        // The prefix must equal the remaining length exactly. For 00 03 02 61 62 it reads 3, and
        // 3+2 equals the array length 5. On a mismatch nothing is added.
        if ((((int)value[0] & 0xffffffff & 0xff) << 8 | (int)value[1] & 0xffffffff & 0xff) + 2 != value.length)
            return;

        int i_ = 2;
        while (!((i_) >= (len_)))
        {
            int len1_ = ((int)value[i_] & 0xffffffff & 0xff);
            i_++;
            int next_ = i_ + len1_;

            // An entry that runs past the end stops parsing, and entries added before it stay. A
            // zero length adds an empty entry.
            if ((next_) > (len_))
                return;

            byte[] protocol_ = SBUtils.cloneArray(value, i_, len1_);
            FProtocolList.add(protocol_);
            i_ = next_;
        }
    }

    public byte[] getExtensionData()
    {
        byte[] result = new byte[0];
        byte[] protocol_;

        int i_ = 0;
        int stop_ = FProtocolList.getCount() - 1;
        if (i_ <= stop_)
        {
            do
            {
                protocol_ = FProtocolList.getItem(i_);

                // Each entry's length is masked to one byte, so entries must be at most 255 bytes
                // long to encode correctly.
                result = SBUtils.sbConcatArrays(result, SBUtils.sbConcatArrays((byte)((int)(protocol_ != null ? protocol_.length : 0) & 0xffffffff & 0xff), FProtocolList.getItem(i_)));
                i_ += 1;
            }
            while (!(i_ > stop_));
        }

        int len_ = result != null ? result.length : 0;
        // Prepends the total length, high byte then low byte. An empty list gives 00 00, and the
        // single entry ab gives 00 03 02 61 62, which setExtensionData parses back.
        result = SBUtils.sbConcatArrays((byte)((int)((int)(len_ >>> 8 & 0xffffffff & 0xff)) & 0xffffffff & 0xff), (byte)((int)((int)(len_)) & 0xffffffff & 0xff), result);
        return result;
    }

    public TElByteArrayList getProtocolList()
    {
        return FProtocolList;
    }
}
