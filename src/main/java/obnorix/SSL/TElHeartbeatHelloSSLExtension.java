/*
 * Holds a one-byte heartbeat mode that defaults to 1. The payload is exactly that one byte.
 * setMode accepts only 1 or 2, while setExtensionData copies the first incoming byte without that
 * check. getExtensionData rewrites the inherited FExtensionData buffer to hold the mode and
 * returns that same buffer.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;

public class TElHeartbeatHelloSSLExtension extends TElCustomSSLExtension
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Defaults to 1; it can be outside 1..2 only when set through setExtensionData or assign.
     */
    byte FMode = 1;

    public final byte getMode()
    {
        return (byte)(FMode & 255);
    }

    public final void setMode(byte value)
    {
        int mode = value & 255;
        // only modes 1 and 2 are accepted
        if (mode < 1 || mode > 2)
            throw new EElSSLError("Invalid heartbeat mode value");
        FMode = (byte)mode;
    }

    @Override public void Destroy()
    {
        super.Destroy();
    }

    /**
     * The type check comes first, so a mismatched source throws before any state is copied.
     */
    @Override public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElHeartbeatHelloSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);
        FMode = (byte)(((TElHeartbeatHelloSSLExtension) source).FMode & 255);
    }

    /**
     * Returns the object's own FExtensionData array rather than a new one. A caller holding that
     * array sees it overwritten on the next call.
     */
    @Override public byte[] getExtensionData()
    {
        {
            byte[] old = FExtensionData;
            FExtensionData = (byte[])ArrayHelper.resize(old, new byte[1], false, true);
        }
        FExtensionData[0] = (byte)(FMode & 255);
        return FExtensionData;
    }

    @Override public EnumSet getTLS13SupportedDispositions()
    {
        EnumSet ret = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        // ArrayHelper.enumSetOf builds the set from tedClientHello and a string argument; its
        // contents are copied into a new EnumSet so that each caller gets its own set.
        EnumSet r = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000");
        ret.clear();
        ret.addAll(r);
        return ret;
    }

    @Override public int getExtensionType()
    {
        return 15;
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

    @Override public void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);
        // Takes the first byte, when present, as the mode without the 1..2 check that setMode
        // applies. Any bytes after it are ignored.
        if (value != null && value.length > 0)
            FMode = (byte)(value[0] & 255);
    }

    @Override public void setExtensionType(int value)
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
