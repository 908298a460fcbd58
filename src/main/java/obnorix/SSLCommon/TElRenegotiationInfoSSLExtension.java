/*
 * Models the renegotiation info extension (type 0xff01) as a byte array FInfo framed by a single
 * length byte. It also has a signaling cipher suite flag, which this class only stores and copies.
 * getExtensionData writes the length byte and the bytes. setExtensionData accepts data only when
 * that length byte matches the rest exactly, and otherwise leaves FInfo empty. The extension
 * reports TLS 1.0 support, no TLS 1.3 support and no TLS 1.3 dispositions.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

/**
 *   Implements the RenegotiationInfo extension, which carries the renegotiation info bytes.
 */
public class TElRenegotiationInfoSSLExtension extends TElCustomSSLExtension
{

    boolean FUseSignalingCipherSuite;
    byte[] FInfo;

    static {
        fpc_init_typed_consts_helper();
    }

    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet supported, target;

        // No TLS 1.3 dispositions apply, so the returned set is empty.
        supported = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        int state = ArrayHelper.state;
        target = result;
        target.clear();
        target.addAll(supported);

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElRenegotiationInfoSSLExtension() {
        super();
    	FUseSignalingCipherSuite = false;
    }

    public void Destroy()
    {
        // FInfo is passed through a one-element array so that releaseArray can replace the
        // reference, which is then written back.
        byte[][] buf = new byte[1][];
        ArrayHelper.fillEmpty(buf, 0);

        buf[0] = FInfo;

        SBUtils.releaseArray(buf);

        FInfo = buf[0];



    	super.Destroy();
    }


    public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElRenegotiationInfoSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);

        // Takes the source's info through SBUtils.cloneArray and its signaling flag through the
        // getter.
        FInfo = SBUtils.cloneArray(((TElRenegotiationInfoSSLExtension)source).FInfo);
        FUseSignalingCipherSuite = ((TElRenegotiationInfoSSLExtension)source).getUseSignalingCipherSuite();
    }

    public void clear()
    {
        FInfo = new byte[0];
    }

    public byte[] getExtensionData()
    {
        byte[] result = {};
        int len = (FInfo != null ? FInfo.length : 0);

        // Empty or null info encodes as {0}. For example, 12 info bytes give 13 bytes starting
        // with 0x0C.
        if (len <= 0) {
            result = (byte[])ArrayHelper.resize(result, new byte[1], false, true);
            result[0] = (byte) 0;
        } else {
            result = (byte[])ArrayHelper.resize(result, new byte[len + 1], false, true);
            result[0] = (byte)(len & 0xFF & 0xff);
            SBUtils.sbMove(FInfo, 0, result, 1, len);
        }

        return result;
    }

    public int getExtensionType() {
        return 0xff01;
    }
    public void setExtensionType(int value) { }


    public byte[] getInfo()
    {
        return FInfo;
    }

    public final void setInfo(byte[] value)
    {
        FInfo = SBUtils.cloneArray(value);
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
        int len;
        super.setExtensionData(value);

        len = (value != null ? value.length : 0);

        // Empty input resets FInfo to empty, and so does a length byte that disagrees with the
        // byte count. For example, {2, a, b} gives FInfo {a, b}, while {3, a, b} gives an empty
        // FInfo.
        if (len < 1) {
            FInfo = new byte[0];
            return;
        }

        len = value[0] & 0xFF & 0xff;

        if (len != (value != null ? value.length : 0) - 1) {
            FInfo = new byte[0];
            return;
        }

        // FInfo is resized to the announced length before the bytes after the length byte are
        // moved into it.
        FInfo = (byte[])ArrayHelper.resize(FInfo, new byte[len], false, true);

        SBUtils.sbMove(value, 1, FInfo, 0, len);

    }

    public boolean getUseSignalingCipherSuite()
    {
        return FUseSignalingCipherSuite;
    }

    public void setUseSignalingCipherSuite(boolean value)
    {
        FUseSignalingCipherSuite = value;
    }

}
