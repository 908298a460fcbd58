/*
 * Describes a digest of some object: which kind of object was digested, the digest algorithm, and
 * the digest bytes. saveToTag appends three fields to the given tag in a fixed order: an
 * ENUMERATED type code, the algorithm identifier, and a BIT STRING holding the digest. loadFromTag
 * expects the same fields at positions 0, 1 and 2. Only dotPublicKey (code 1) and dotPublicKeyCert
 * (code 2) can be saved or loaded; any other type raises an error. The algorithm identifier is
 * null until it is set or loaded, and saving without it raises an error.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;

public class TElACObjectDigestInfo extends TSBBaseObject
{
    /**
     * Starts null. loadFromTag replaces it with a new object, and Destroy frees whatever the field
     * refers to, including an object passed to setDigestAlg.
     */
    protected TElAlgorithmIdentifier FDigestAlg;
    /**
     * dotUnknown is the default and cannot be saved.
     */
    protected TSBDigestedObjectType FDigestedObjType = TSBDigestedObjectType.dotUnknown;
    protected byte[] FObjDigest = SBUtils.emptyArray();

    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        TElASN1SimpleTag T1 = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, (byte) 0x30, false);

        // The field was created with id 0x30 and is retagged here as ENUMERATED (0x0A) before its
        // content is set.
        T1.setTagId((byte) 0x0A);
        // ordinal 1 is dotPublicKey, ordinal 2 is dotPublicKeyCert
        switch(FDigestedObjType.fpcOrdinal())
        {
            case 1:
                // The ENUMERATED content is a single byte, 1 or 2.
                T1.setContent(SBBufferUtils.getByteArrayFromByte((byte)(0x01)));
                break;

            case 2:
                T1.setContent(SBBufferUtils.getByteArrayFromByte((byte)(0x02)));
                break;

            default:
                // Error 0x9203 signals a bad field value, as opposed to 0x9201 for a malformed
                // encoding.
                throw new EElAttrCertificateError(0x9203, "Wrong certificate field value");
        }

        if (FDigestAlg == null)
        {
            // 0x9202 is the missing-field error.
            throw new EElAttrCertificateError(0x9202, "Mandatory certificate field is missing");
        }

        // A constructed child holds the AlgorithmIdentifier SEQUENCE, while the digest below goes
        // into a primitive child.
        TElASN1ConstrainedTag T2 = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        FDigestAlg.saveToTag(T2);

        TElASN1SimpleTag T3 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        T3.setTagId((byte) 0x03);
        // The digest is encoded by acWriteBitString; loadFromTag reads it back with
        // acReadBitString.
        T3.setContent(SBAttrCert.acWriteBitString(FObjDigest));
    }

    public static void fpc_init_typed_consts_helper()
    {
        return;
    }

    @Override
    public void Destroy()
    {
        Object[] objArray = new Object[]{FDigestAlg};
        SBUtils.freeAndNil(objArray);
        FDigestAlg = (TElAlgorithmIdentifier)objArray[0];

        byte[][] refArr = new byte[1][];
        ArrayHelper.clearElement(refArr, 0);
        refArr[0] = FObjDigest;
        SBUtils.releaseArray(refArr);
        FObjDigest = refArr[0];

        super.Destroy();
    }

    public TElAlgorithmIdentifier getDigestAlg()
    {
        return FDigestAlg;
    }

    public TSBDigestedObjectType getDigestedObjType()
    {
        TSBDigestedObjectType result = TSBDigestedObjectType.dotUnknown;
        result = FDigestedObjType;
        return result;
    }

    public byte[] getObjDigest()
    {
        return FObjDigest;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        // get object type
        if (tag.getCount() < 3)
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        // Fewer than three fields is a format error; any fields after the third are ignored.
        TElASN1SimpleTag T1 = (TElASN1SimpleTag)tag.getField(0);
        if (T1.checkType((byte) 0x0A, false))
        {
            // For example, content 0x02 decodes to 2 and selects dotPublicKeyCert; any value other
            // than 1 or 2 is rejected.
            switch(SBASN1Tree.asn1ReadInteger(T1))
            {
                case 1:
                    FDigestedObjType = TSBDigestedObjectType.dotPublicKey;
                    break;
                case 2:
                    FDigestedObjType = TSBDigestedObjectType.dotPublicKeyCert;
                    break;
                default:
                    throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
            }
        } 
        else
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        // get digest algorithm
        TElASN1ConstrainedTag T2 = (TElASN1ConstrainedTag)tag.getField(1);
        // A new identifier object is built from the second field and replaces the current
        // reference.
        FDigestAlg = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, T2);

        // get object digest
        TElASN1SimpleTag T3 = (TElASN1SimpleTag)tag.getField(2);
        // Expects a primitive BIT STRING, tag 0x03.
        if (T3.checkType((byte) 0x03, false))
        {
            byte[] buffer = T3.getContent();
            FObjDigest = SBAttrCert.acReadBitString(buffer);
        } 
        else
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }
    }

    public void setDigestAlg(TElAlgorithmIdentifier aDigestAlg)
    {
        FDigestAlg = aDigestAlg;
    }

    public void setDigestedObjType(TSBDigestedObjectType aDigestedObjType)
    {
        FDigestedObjType = aDigestedObjType;
    }

    public void setObjDigest(byte[] aObjDigest)
    {
        FObjDigest = aObjDigest;
    }

}
