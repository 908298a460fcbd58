/*
 * Models the TLS 1.3 PSK key exchange modes extension (type 45) as two flags: PSK only (mode 0)
 * and PSK with (EC)DHE (mode 1), both on after construction. getExtensionData turns the flags into
 * a one-byte count followed by the mode codes. setExtensionData clears both flags, then sets them
 * again from the codes it finds in received bytes. assign copies the flags between two instances
 * of this class, and the TLS 1.3 getters place the extension in ClientHello only.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

/**
 *   This is the successor of the TElCustomSSLExtension class that implements the TLS 1.3 PSK exchange modes extension.
 */
public class TElPSKExchangeModesSSLExtension extends TElCustomSSLExtension
{

    protected boolean FPSKOnly;
    protected boolean FPSKWithDHE;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Fills a fresh set with the single disposition tedClientHello, which matches
     * getTLS13Disposition.
     */
    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet supported, target;

        supported = EnumSet.of(TSBSSLExtensionDisposition.tedClientHello);
        int state = ArrayHelper.state;
        target = result;
        target.clear();
        target.addAll(supported);

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElPSKExchangeModesSSLExtension() {
        super();
    	FPSKOnly = true;
    	FPSKWithDHE = true;
    }

    public void Destroy()
    {
        super.Destroy();
    }


    /**
     * Any source of another class is rejected with EConvertError before any state changes, so a
     * failed assign leaves this object as it was.
     */
    public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElPSKExchangeModesSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);

        TElPSKExchangeModesSSLExtension src = (TElPSKExchangeModesSSLExtension) source;

        FPSKOnly = src.FPSKOnly;
        FPSKWithDHE = src.FPSKWithDHE;
    }

    public byte[] getExtensionData()
    {
        // Counts the enabled modes. The count is also the length byte written first, and it keeps
        // the switch to the cases 0, 1 or 2.
        int modes_length = (FPSKOnly ? 1 : 0) + (FPSKWithDHE ? 1 : 0);

        byte[] result = {};

        // mode 0 is PSK only, mode 1 is PSK with (EC)DHE
        switch (modes_length) {
        	// No enabled mode yields the single byte {0}, an empty list.
        	case 0:
                result = SBUtils.getByteArrayFromByte((byte)(modes_length));
                break;

        	// One mode yields {1, code}: {1, 0} when only PSKOnly is set and {1, 1} when only
        	// PSKWithDHE is set.
        	case 1:
                if (FPSKOnly) {
                    result = SBUtils.getByteArrayFromBytes((byte)(modes_length),
                        (byte)(0)
                    );
                } else {
                    result = SBUtils.getByteArrayFromBytes((byte)(modes_length),
                        (byte)(1)
                    );
                }
                break;

        	// Both modes yield {2, 0, 1}, with PSK only listed before PSK with (EC)DHE.
        	case 2:
                  result = SBUtils.getByteArrayFromBytes((byte)(modes_length),
                      (byte)(0),
                      (byte)(1)
                  );
                  break;
        }

        return result;
    }

    public int getExtensionType()
    {
        return 45;
    }

    public void setExtensionType(int value)
    {
    }

    /**
     *   Indicates whether the PSKOnly key exchange mode is supported.
     */
    public boolean getPSKOnly()
    {
        return FPSKOnly;
    }

    public void setPSKOnly(boolean value)
    {
        FPSKOnly = value;
    }


    /**
     *   Indicates whether the PSKWithDHE key exchange mode is supported.
     */
    public boolean getPSKWithDHE()
    {
        return FPSKWithDHE;
    }

    public void setPSKWithDHE(boolean value)
    {
        FPSKWithDHE = value;
    }


    public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    public boolean getSupportedByTLS10()
    {
        return false;
    }

    public boolean getSupportedByTLS13()
    {
        return true;
    }

    public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    public void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);

        // Both flags start false so that only modes listed in the data end up enabled; empty or
        // rejected input leaves both off.
        FPSKOnly = false;
        FPSKWithDHE = false;
        int pos = 0;

        if ((value != null ? value.length : 0) < 1)
            return;

        int lm = value[pos] & 0xFF & 0xff;
        ++pos;

        // Rejects data whose length byte claims more codes than follow it. For example, {3, 0} has
        // lm 3 but only two bytes.
        if (lm + 1 > (value != null ? value.length : 0))
            return;

        // Reads every byte after the length byte and ignores codes other than 0 and 1. For
        // example, {2, 1, 0} turns on both flags.
        while (pos <= (value != null ? value.length : 0) - 1) {
            switch (value[pos] & 0xFF & 0xff) {

                case 0:
                    FPSKOnly = true;
                    break;

                case 1:
                    FPSKWithDHE = true;
                    break;
            }

            ++pos;
        }
    }

}
