/*
 * Reads and writes the issuer of an attribute certificate as general names wrapped in a
 * constructed context tag [0]. loadFromTag requires that wrapper to hold exactly one SEQUENCE and
 * passes the SEQUENCE to FIssuerName. saveToTag adds the [0] field to the given tag and lets
 * FIssuerName fill it.
 */
package obnorix.Base;

import obnorix.Base.TaggedFields;

public class TElACIssuer extends TSBBaseObject
{
    protected TElGeneralNames FIssuerName = new TElGeneralNames();

    static {
        fpc_init_typed_consts_helper();
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        // 0xA0 is the constructed context-specific tag [0]; the general names are written inside
        // it.
        TElASN1ConstrainedTag T1 = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tag, (byte) 0xA0, true);
        FIssuerName.saveToTag(T1);
    }

    public static void fpc_init_typed_consts_helper()
        {
        return;
    }

    @Override
    public void Destroy()
    {
        Object[] objArray = new Object[]{FIssuerName};
        SBUtils.freeAndNil(objArray);
        FIssuerName = (TElGeneralNames)objArray[0];

        super.Destroy();
    }

    public TElGeneralNames getIssuerName()
    {
        return FIssuerName;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        if(!tag.checkType((byte) 0xA0, true))
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");

        // Exactly one child is allowed: the SEQUENCE of names.
        if (tag.getCount() != 1)
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        TElASN1ConstrainedTag T1 = (TElASN1ConstrainedTag)tag.getField(0);
        if (!T1.checkType((byte) 0x30, true))
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        FIssuerName.loadFromTag(T1, false);
    }
}
