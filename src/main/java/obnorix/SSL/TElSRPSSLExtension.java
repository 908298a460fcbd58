/*
 * Carries a user name for a TLS extension, encoded as UTF-8 behind a one-byte length.
 * getExtensionData builds that body from FUserName. setExtensionData decodes it back, changing the
 * name only when the body's length byte matches. getName/setName and fGetUserName/fSetUserName
 * read and write the same field. The extension reports TLS 1.0 support, no TLS 1.3 support and no
 * TLS 1.3 dispositions.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElSRPSSLExtension extends TElCustomSSLExtension {

    String FUserName;

    public TElSRPSSLExtension() {
        super();
        // Starts empty, so a new instance encodes as the single byte 00.
        this.FUserName = "";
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
        this.FUserName = "";
        // The name is emptied before clear and super.Destroy run.
        this.clear();
        super.Destroy();
    }

    @Override
    public void assign(TElCustomSSLExtension extension) throws EConvertError {
        if (!(extension instanceof TElSRPSSLExtension)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(extension);
        this.FUserName = ((TElSRPSSLExtension) extension).fGetUserName();
    }

    public final String fGetUserName() {
        return FUserName;
    }

    public final void fSetUserName(String value) {
        this.FUserName = value;
    }

    @Override
    public byte[] getExtensionData() {
        byte[] res = (byte[]) ArrayHelper.resize(new byte[0], (new byte[1]), false, true);

        byte[] name = SBStrUtils.strToUTF8(this.FUserName);
        // Names longer than 255 UTF-8 bytes are cut to 255 so that the one-byte length stays
        // correct. The cut can split a multi-byte character.
        if ((name != null) && (name.length > 255)) {
            name = (byte[]) ArrayHelper.resize(name, (new byte[255]), false, true);
        }
        // Example: alice becomes 05 61 6C 69 63 65.
        res = SBBufferUtils.sbConcatArrays((byte) (0xFF & ((name != null) ? name.length : 0)), name);

        byte[][] tmpObjectToFree = new byte[1][];
        ArrayHelper.initArray(tmpObjectToFree, 0);
        tmpObjectToFree[0] = name;
        // The UTF-8 buffer goes to releaseArray through a one-slot holder once res has been built.
        SBUtils.releaseArray(tmpObjectToFree);
        return res;
    }

    @Override
    public int getExtensionType() {
        return 12;
    }

    public final String getName() {
        return fGetUserName();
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

    @Override
    public void setExtensionData(byte[] data) {
        super.setExtensionData(data);
        // Null, empty or mis-sized input returns without touching FUserName, so the previous name
        // is kept.
        int len = (data != null) ? data.length : 0;
        if (len < 1) {
            return;
        }

        int l = (data[0] & 0xFF);
        // 05 followed by five bytes is accepted; any other byte count is ignored.
        if ((len - 1) != l) {
            return;
        }

        byte[] name = SBBufferUtils.cloneArray(data, 1, l);
        this.fSetUserName(SBStrUtils.utf8ToStr(name));

        byte[][] tmpObjectToFree = new byte[1][];
        ArrayHelper.initArray(tmpObjectToFree, 0);
        tmpObjectToFree[0] = name;
        SBUtils.releaseArray(tmpObjectToFree);
    }

    @Override
    public void setExtensionType(int data) {
    }

    public final void setName(String value) {
        this.fSetUserName(value);
    }
    
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
