/*
 * Holds an issuer and serial pair: general names for the issuer, the serial number kept as raw
 * INTEGER content bytes, and an optional issuer unique ID. saveToTag appends three fields to the
 * given tag: a SEQUENCE of names, an INTEGER, and a BIT STRING that is added only when the UID is
 * non-empty. loadFromTag reads the same fields by position. A fresh object holds serial 0 and no
 * UID.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;

public class TElACIssuerSerial extends TSBBaseObject
{
    protected TElGeneralNames FIssuer = new TElGeneralNames();
    /**
     * The default is one zero byte, which is the INTEGER content for 0.
     */
    protected byte[] FSerial = SBUtils.bytesOfAnsiString(AnsiString.of("\0"));
    /**
     * An empty UID means the optional field is left out when saving.
     */
    protected byte[] FIssuerUID = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        // add issuer
        TElASN1ConstrainedTag T1 = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tag, (byte) 0x30, true);
        FIssuer.saveToTag(T1);
            
        // add serial as INTEGER
        TElASN1SimpleTag T2 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        // The serial bytes are written as given, so they must already form a valid INTEGER body.
        T2.setTagId((byte) 0x02);
        T2.setContent(FSerial);
            
        // add issuerUID (optional)
        {
            byte[] buffer = FIssuerUID;
            if (buffer != null && buffer.length > 0)
            {
                TElASN1SimpleTag T3 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
                T3.setTagId((byte) 0x03);

                byte[] buffer1 = FIssuerUID;
                // The UID is converted by acWriteBitString before it becomes BIT STRING content;
                // loadFromTag reverses this with acReadBitString.
                T3.setContent(SBAttrCert.acWriteBitString(buffer1));
            }
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
        return;
    }

    @Override
    public void Destroy()
    {
        Object[] objArray = new Object[]{FIssuer};
        SBUtils.freeAndNil(objArray);
        FIssuer = (TElGeneralNames)objArray[0];

        byte[][] refArr = new byte[1][];
        ArrayHelper.clearElement(refArr, 0);
        refArr[0] = FIssuerUID;
        byte[][] refArr1 = new byte[1][];
        ArrayHelper.clearElement(refArr1, 0);
        refArr1[0] = FSerial;
        // Both byte arrays are released in one call, each passed through its own one-element array
        // and read back into its field.
        SBUtils.releaseArrays(refArr, refArr1);

        FIssuerUID = refArr[0];
        FSerial = refArr1[0];

        super.Destroy();
    }

    public TElGeneralNames getIssuer()
    {
        return FIssuer;
    }

    public byte[] getIssuerUID()
    {
        return FIssuerUID;
    }

    public byte[] getSerial()
    {
        return FSerial;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        // get Issuer
        if (tag.getCount() < 2)
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }
        // The issuer and serial are both required; the first field is passed to FIssuer without a
        // tag type check here.
        TElASN1ConstrainedTag T1 = (TElASN1ConstrainedTag)tag.getField(0);
        FIssuer.loadFromTag(T1, false);
        // get Serial
        TElASN1SimpleTag T2 = (TElASN1SimpleTag)tag.getField(1);
        // Expects a primitive INTEGER, tag 0x02.
        if (T2.checkType((byte) 0x02, false))
        {
            // The content bytes are stored as they are, with no numeric conversion.
            FSerial = T2.getContent();
        }
        else
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        // get IssuerUID
        if (tag.getCount() == 3)
        {
            TElASN1SimpleTag T3 = (TElASN1SimpleTag)tag.getField(2);
            {
                if (T3.checkType((byte) 0x03, false))
                {
                    byte[] buffer = T3.getContent();
                    FIssuerUID = SBAttrCert.acReadBitString(buffer);
                }
                else
                {
                    throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                }
            }
        }
    }    

    public void setIssuerUID(byte[] aIssuerUID)
    {
        FIssuerUID = aIssuerUID;
    }

    /**
     * The array is stored by reference, as given.
     */
    public void setSerial(byte[] aSerial)
    {
        FSerial = aSerial;
    }


}
