/*
 * Represents an extension with no payload: getExtensionData always returns an empty array, and
 * setExtensionData ignores its input. Its only other state comes from the base class. The fixed
 * getters report its type code, support in TLS 1.0 and TLS 1.3, and an empty set of TLS 1.3
 * dispositions.
 */
package obnorix.SSL;

import java.util.EnumSet;

import obnorix.Base.EConvertError;

public class TElExtendedMasterSecretSSLExtension extends TElCustomSSLExtension
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override public void Destroy()
    {
        clear();

        super.Destroy();
    }

    /**
     * Checks the source type before super.assign, so a source of the wrong class throws and leaves
     * this object unchanged.
     */
    @Override public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElExtendedMasterSecretSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);
    }

    @Override public byte[] getExtensionData()
    {
        return new byte[0];
    }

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
        return 23;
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
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    /**
     * Does not call the base class, so incoming bytes are neither parsed nor stored.
     */
    @Override public void setExtensionData(byte[] value)
    {
    }

    @Override public void setExtensionType(int value)
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
