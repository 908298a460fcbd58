/*
 * Holds two flags for a TLS extension that lists which pre-shared-key exchange modes are offered,
 * and converts them to and from the extension body. getExtensionData writes a count byte followed
 * by one byte per enabled mode: 0 for the PSK-only flag and 1 for the with-DHE flag.
 * setExtensionData rebuilds both flags from such bytes. The class reports itself as TLS 1.3 only
 * and placed solely in the ClientHello.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;

public class TElPSKExchangeModesSSLExtension extends TElCustomSSLExtension {

    /**
     * Both flags start true, so a fresh instance encodes as 02 00 01.
     */
    protected boolean FPSKOnly = true;

    protected boolean FPSKWithDHE = true;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPSKExchangeModesSSLExtension() {
        super();
    }

    @Override
    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        int state = ArrayHelper.state;
        result.clear();
        result.addAll(EnumSet.of(TSBSSLExtensionDisposition.tedClientHello));
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void assign(TElCustomSSLExtension extension) {
        // A non-matching argument raises EConvertError before super.assign runs, so no state
        // changes on that path. The catch passes any Throwable through sneakyThrow, so a checked
        // exception leaves this method without being declared.
        try {
            if (!(extension instanceof TElPSKExchangeModesSSLExtension)) {
                throw new EConvertError("Invalid object type");
            }

            super.assign(extension);
            this.FPSKOnly = ((TElPSKExchangeModesSSLExtension) extension).FPSKOnly;
            this.FPSKWithDHE = ((TElPSKExchangeModesSSLExtension) extension).FPSKWithDHE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public byte[] getExtensionData() {
        // Byte 0 is the count of mode bytes that follow. Both flags give 02 00 01, PSK-only gives
        // 01 00, with-DHE gives 01 01, and neither gives a lone 00.
        if (this.FPSKOnly) {
            if (this.FPSKWithDHE) {
                return SBBufferUtils.getByteArrayFromBytes((byte) 0x2, (byte) 0, (byte) 1);
            } else {
                return SBBufferUtils.getByteArrayFromBytes((byte) 0x1, (byte) 0);
            }
        } else if (this.FPSKWithDHE) {
            return SBBufferUtils.getByteArrayFromBytes((byte) 0x1, (byte) 1);
        } else {
            return SBBufferUtils.getByteArrayFromByte((byte) 0);
        }
    }

    @Override
    public int getExtensionType() {
        // Fixed type code. setExtensionType ignores its argument, so this value cannot be changed.
        return 45;
    }

    public boolean getPSKOnly() {
        return FPSKOnly;
    }

    public boolean getPSKWithDHE() {
        return FPSKWithDHE;
    }

    @Override
    public boolean getSupportedByTLS10() {
        return false;
    }

    @Override
    public boolean getSupportedByTLS13() {
        return true;
    }

    @Override
    public boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    @Override
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    @Override
    public void setExtensionData(byte[] value) {
        super.setExtensionData(value);
        // Both flags are cleared first, so null, empty or short input leaves them false.
        this.FPSKOnly = false;
        this.FPSKWithDHE = false;
        if (value == null || value.length < 1) {
            return;
        }

        int len = (value[0] & 0xFF);
        // Example: 02 00 01 has a count of 2 and a length of 3, so it passes. 03 00 01 is
        // rejected, with both flags left false.
        if ((len + 1) > value.length) {
            return;
        }

        // Every byte after the count is scanned. A 0 sets the PSK-only flag, a 1 sets the with-DHE
        // flag, and other values are ignored.
        for (int i = 1, stop_ = value.length - 1; i <= stop_; i++) {
            switch ((value[i] & 0xFF)) {
                case 0:
                    this.FPSKOnly = true;
                    break;

                case 0x1:
                    this.FPSKWithDHE = true;
                    break;
            }
        }
    }

    @Override
    public void setExtensionType(int value) {
    }

    public void setPSKOnly(boolean value) {
        this.FPSKOnly = value;
    }

    public void setPSKWithDHE(boolean value) {
        this.FPSKWithDHE = value;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
