/*
 * Stores the opaque bytes of a TLS extension in FInfo and encodes them behind a one-byte length
 * prefix. setExtensionData accepts a body only when the prefix equals the number of bytes that
 * follow; otherwise it leaves FInfo empty. getExtensionData writes the same layout back.
 * FUseSignalingCipherSuite is only stored and copied here. The extension reports support for TLS
 * 1.0 but not TLS 1.3, and an empty set of TLS 1.3 dispositions.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElRenegotiationInfoSSLExtension extends TElCustomSSLExtension {

    /**
     * Null and empty both encode as the single byte 00.
     */
    byte FInfo[];

    boolean FUseSignalingCipherSuite = false;

    public TElRenegotiationInfoSSLExtension() {
        super();
    }

    @Override
    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        int state = ArrayHelper.state;
        result.clear();
        result.addAll(EnumSet.noneOf(TSBSSLExtensionDisposition.class));
        return result;
    }

    @Override
    public void Destroy() {
        // FInfo goes to releaseArray through a one-slot holder, and the result is written back to
        // FInfo.
        byte[][] tmpObjectToFree = new byte[1][];
        ArrayHelper.initArray(tmpObjectToFree, 0);
        tmpObjectToFree[0] = this.FInfo;
        SBUtils.releaseArray(tmpObjectToFree);
        this.FInfo = tmpObjectToFree[0];
        super.Destroy();
    }

    @Override
    public void assign(TElCustomSSLExtension extension) throws EConvertError {
        if (!(extension instanceof TElRenegotiationInfoSSLExtension)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(extension);
        // The source's FInfo passes through cloneArray.
        this.FInfo = SBBufferUtils.cloneArray(((TElRenegotiationInfoSSLExtension) extension).FInfo);
        this.FUseSignalingCipherSuite = ((TElRenegotiationInfoSSLExtension) extension).getUseSignalingCipherSuite();
    }

    @Override
    public void clear() {
        // Only FInfo is reset here; the signaling flag keeps its value and super.clear is not
        // called.
        this.FInfo = new byte[0];
    }

    @Override
    public byte[] getExtensionData() {
        byte[] result;
        byte[] header = new byte[0];
        // Example: a 3-byte FInfo gives 03 followed by those bytes, 4 bytes in all; an empty FInfo
        // gives 00.
        int l = (this.FInfo != null) ? this.FInfo.length : 0;
        if (l <= 0) {
            result = (byte[]) ArrayHelper.resize(header, (new byte[1]), false, true);
            result[0] = 0;
            return result;
        }

        result = (byte[]) ArrayHelper.resize(header, (new byte[l + 1]), false, true);
        result[0] = (byte) (l & 0xFF);
        SBBufferUtils.sbMove(this.FInfo, 0, result, 1, l);

        return result;
    }

    @Override
    public int getExtensionType() {
        return 65281;
    }

    public byte[] getInfo() {
        return this.FInfo;
    }

    @Override
    public boolean getSupportedByTLS10() {
        return true;
    }

    @Override
    public boolean getSupportedByTLS13() {
        return false;
    }

    @Override
    public boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    @Override
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    public boolean getUseSignalingCipherSuite() {
        return FUseSignalingCipherSuite;
    }

    @Override
    public void setExtensionData(byte[] data) {
        super.setExtensionData(data);

        if (data == null || data.length < 1) {
            this.FInfo = new byte[0];
            return;
        }

        int l = (data[0] & 0xFF);
        // The prefix must match the remaining length exactly. 03 a b c is accepted, while 03 a b
        // or 03 a b c d leaves FInfo empty.
        if ((data.length - 1) != l) {
            this.FInfo = new byte[0];
        } else {
            this.FInfo = (byte[]) ArrayHelper.resize(FInfo, (new byte[l]), false, true);
            SBBufferUtils.sbMove(data, 1, FInfo, 0, l);
        }
    }

    @Override
    public void setExtensionType(int data) {
    }

    public final void setInfo(byte[] value) {
        // Stored after cloneArray, while getInfo returns the field itself.
        this.FInfo = SBBufferUtils.cloneArray(value);
    }

    public void setUseSignalingCipherSuite(boolean value) {
        this.FUseSignalingCipherSuite = value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
    
}
