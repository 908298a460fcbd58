/*
 * Holds a maximum fragment length as a TSBSSLFragmentLength value, which defaults to fl4096 and
 * returns to it on clear. setExtensionData maps payload bytes 1 to 4 to fl512, fl1024, fl2048 and
 * fl4096, and any other byte to flUnknown. getExtensionData writes ordinals 0 to 3 as bytes 1 to 4
 * and writes nothing for ordinal 4. setMaxLength and getMaxLength access the value directly,
 * without any mapping.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElMaxFragmentLengthSSLExtension extends TElCustomSSLExtension
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Default value, restored by clear().
     */
    TSBSSLFragmentLength FLength = TSBSSLFragmentLength.fl4096;

    /**
     * The type check comes before super.assign, so a mismatched source throws and leaves this
     * object unchanged.
     */
    @Override public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElMaxFragmentLengthSSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);
        FLength = ((TElMaxFragmentLengthSSLExtension) source).FLength;
    }

    @Override public void clear()
    {
        super.clear();
        FLength = TSBSSLFragmentLength.fl4096;
    }

    /**
     * The mapping uses the enum's ordinal, not its name. Ordinal 4 gives an empty payload. Ordinal
     * 2, for example, gives the single byte {3}. An ordinal above 4 matches no case and leaves the
     * one-byte result without a value written.
     */
    @Override public byte[] getExtensionData()
    {
        byte[] result = new byte[0];
        if (FLength.fpcOrdinal() == 4)
            return SBUtils.emptyArray();
        else
        {
            result = (byte[])ArrayHelper.resize(result, new byte[1], false, true);
            switch (FLength.fpcOrdinal())
            {
                case 0:
                    result[0] = (byte)(1 & 255);

                    break;
                case 1:
                    result[0] = (byte)(2 & 255);

                    break;
                case 2:
                    result[0] = (byte)(3 & 255);

                    break;
                case 3:
                    result[0] = (byte)(4 & 255);

                    break;
            }

        }
        return result;
    }

    @Override public EnumSet getTLS13SupportedDispositions()
    {
        EnumSet ret = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet r = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\ua000");
        ret.clear();
        ret.addAll(r);
        return ret;
    }

    @Override public int getExtensionType()
    {
        return 1;
    }

    public TSBSSLFragmentLength getMaxLength()
    {
        return FLength;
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

    /**
     * Reads only the first byte; a null or empty input leaves FLength unchanged. For example, {3}
     * sets fl2048 and {9} sets flUnknown.
     */
    @Override public void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);
        if (value != null && value.length > 0)
            switch (value[0] & 255)
            {
                case 1:
                    FLength = TSBSSLFragmentLength.fl512;

                    break;
                case 2:
                    FLength = TSBSSLFragmentLength.fl1024;

                    break;
                case 3:
                    FLength = TSBSSLFragmentLength.fl2048;

                    break;
                case 4:
                    FLength = TSBSSLFragmentLength.fl4096;

                    break;
                default:
                    FLength = TSBSSLFragmentLength.flUnknown;

                    break;
            }
    }

    @Override public void setExtensionType(int value)
    {
    }

    /**
     * Stores the value without validation; getExtensionData decides later how it is encoded.
     */
    public void setMaxLength(TSBSSLFragmentLength value)
    {
        FLength = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
