/*
 * Models the SRP extension (type 12), which carries a user name as a single length byte followed
 * by its UTF-8 bytes. getExtensionData encodes FUserName, cut to 255 bytes. setExtensionData
 * decodes it only when the length byte matches the remaining data. getName and setName are aliases
 * for fGetUserName and fSetUserName. The extension reports TLS 1.0 support, no TLS 1.3 support and
 * no TLS 1.3 dispositions.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 *   The SRP extension is used to convey the user name required for the SRP algorithm.
 */
public class TElSRPSSLExtension extends TElCustomSSLExtension
{

    String FUserName;

    static {
        fpc_init_typed_consts_helper();
    }

    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet supported, target;

        supported = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        int state = ArrayHelper.state;
        target = result;
        target.clear();
        target.addAll(supported);

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElSRPSSLExtension() {
        super();

        FUserName = "";
    }

    /**
     * Empties the user name and calls clear before the inherited teardown.
     */
    public void Destroy()
    {
        FUserName = "";
        clear();


    	super.Destroy();
    }


    public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElSRPSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);

        // Shares the source's String reference; since strings are immutable, later changes to
        // either name do not affect the other.
        FUserName = ((TElSRPSSLExtension)source).FUserName;
    }

    public final String fGetUserName()
    {
        return FUserName;
    }

    public final void fSetUserName(String value)
    {
        FUserName = value;
    }

    public byte[] getExtensionData()
    {
        byte[] result = {};
        byte[] s;
        result = (byte[])ArrayHelper.resize(result, new byte[1], false, true);

        s = SBStrUtils.strToUTF8(FUserName);

        // the user name length is a single byte
        if ((s != null ? s.length : 0) > 255)
            s = (byte[])ArrayHelper.resize(s, new byte[255], false, true);

        // Prefixes the length byte; for example, "bob" encodes as {3, 'b', 'o', 'b'}.
        result = SBUtils.sbConcatArrays((byte)((s != null ? s.length : 0) & 0xFF), s);

        // The temporary UTF-8 buffer is released through a one-element array once its bytes are in
        // the result.
        byte[][] buf = new byte[1][];
        ArrayHelper.fillEmpty(buf, 0);

        buf[0] = s;

        SBUtils.releaseArray(buf);

        return result;
    }

    public int getExtensionType() {
        return 12;
    }
    public void setExtensionType(int value) { }

    public final String getName()
    {
        return fGetUserName();
    }

    public boolean getSupportedByTLS10()
    {
        return true;
    }

    public boolean getSupportedByTLS13()
    {
        return false;
    }

    public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    public void setExtensionData(byte[] value)
    {
        int len, tmp;
        byte[] str;
        super.setExtensionData(value);

        len = (value != null ? value.length : 0);

        if (len < 1)
            return;

        tmp = value[0] & 0xFF & 0xff;

        // Empty input leaves FUserName unchanged, and so does a length byte that disagrees with
        // the remaining data. For example, {3, 'b', 'o'} is ignored.
        if (len - 1 != tmp)
            return;

        str = SBUtils.cloneArray(value, 1, len - 1);
        FUserName = SBStrUtils.utf8ToStr(str);

        // Releases the copied name bytes after decoding.
        byte[][] buf = new byte[1][];
        ArrayHelper.fillEmpty(buf, 0);

        buf[0] = str;

        SBUtils.releaseArray(buf);

    }

    public final void setName(String value)
    {
        this.fSetUserName(value);
    }

}
