/*
 * Reads the PrivateKeyUsagePeriod certificate extension from its DER value into two optional
 * dates. setValue parses the encoding and fills NotBefore and NotAfter, while clear resets both to
 * the epoch. The OID is fixed: getOID returns the private-key-usage-period constant through
 * cloneArray and setOID ignores its argument.
 */
package obnorix.Base;

import java.util.Date;

/**
* 
*            The PrivateKeyUsagePeriod certificate extension.
*         
* 
* <p>The extension specifies the validity interval of the private key. It may carry the NotBefore date, the NotAfter date, or both.</p>
* 
*/
public class TElPrivateKeyUsagePeriodExtension extends TElCustomExtension
{

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}

public TElPrivateKeyUsagePeriodExtension()
{
    super();
}

@Override
public void clear()
{
    FNotBefore = new Date(0L);
    FNotAfter = new Date(0L);
}

protected Date FNotAfter ;
public Date getNotAfter(){ return FNotAfter;}
public void setNotAfter(Date v) {  FNotAfter = v;}

protected Date FNotBefore ;
public Date getNotBefore(){ return FNotBefore;}
public void setNotBefore(Date v) {  FNotBefore = v;}

@Override
public byte[] getOID()
{
    byte[] result = null;
    result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD);
    return result;
}

@Override
public void setOID(byte[] v)
{
}

/**
 * Expects exactly one top-level SEQUENCE (0x30) holding an optional [0] NotBefore (0x80) and then
 * an optional [1] NotAfter (0x81), both GeneralizedTime. A date missing from the value keeps its
 * previous value, since the fields are not reset first; a [0] after [1] and any further elements
 * are ignored. The parse tag is freed in the finally block even when the check fails.
 */
@Override
public void setValue(byte[] v)
{
    TElASN1ConstrainedTag tag = null;
    TElASN1ConstrainedTag field = null;
    int i = 0;
    super.setValue(v);
    tag = TElASN1ConstrainedTag.createInstance();
    try
    {
        if ((!tag.loadFromBuffer(v)) || (tag.getCount() != 1) || 
        (!tag.getField(0).checkType((byte)(0x30), true)))
            raiseInvalidExtensionError();
        else
        {
            field = ((TElASN1ConstrainedTag)(tag.getField(0)));
            i = 0;
            if (field.getCount() > i)
            {
                // Still something to read?
                if (field.getField(i).checkType((byte)(0x80), false))
                {
                    FNotBefore = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(field.getField(i))).getContent()));
                    i = i + 1;
                }

                if (field.getCount() > i)
                {
                    if (field.getField(i).checkType((byte)(0x81), false))
                        FNotAfter = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(field.getField(i))).getContent()));

                }

            }

        }

    }
    finally
    {
        {
            Object[] HD = new Object[1];
            HD[0] = tag;
            SBUtils.freeAndNil(HD);
            tag = (TElASN1ConstrainedTag) HD[0];
        }

    }
}

}
