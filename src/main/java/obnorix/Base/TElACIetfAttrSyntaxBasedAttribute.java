/*
 * Wraps one IetfAttrSyntax value inside a generic attribute-certificate attribute, converting
 * between the parsed value object and the inherited list of raw encoded values. loadFromTag lets
 * the base class fill FValues, then parses the first raw value as an ASN.1 tree and hands that
 * tree's first child to FValue. saveToTag works the other way: it encodes FValue into a temporary
 * tag, serializes that tag to bytes, replaces FValues with the single buffer, and only then calls
 * the base saveToTag. Both methods free their temporary tags in finally blocks.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACIetfAttrSyntaxBasedAttribute extends  TElACAttribute
{
    /**
     * Created with the object and owned by it; Destroy frees it.
     */
    protected TElACIetfAttrSyntax FValue = new TElACIetfAttrSyntax();  

    static 
    {
        fpc_init_typed_consts_helper();
    }
    
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

    @Override
    public void Destroy()
    {
        // The field is passed in a one-element array and read back afterwards, so whatever
        // freeAndNil leaves in the slot becomes the field's value.
        Object[] objArray = new Object[]{FValue};
        SBUtils.freeAndNil(objArray);
        FValue = (TElACIetfAttrSyntax)objArray[0];

        super.Destroy();
    }

    public TElACIetfAttrSyntax getValue()
    {
        return FValue;
    }

    @Override
    public void loadFromTag(TElASN1ConstrainedTag tag)
    {
        super.loadFromTag(tag);

        // This attribute holds at most one value, so a second raw value is a format error.
        if (FValues.getCount() > 1)
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        TElASN1ConstrainedTag T2 = TElASN1ConstrainedTag.createInstance();
        try
        {
            byte[] localArray = FValues.getItem(0);
            // A buffer that fails to parse, or that parses to a tree with no children, is a format
            // error; a null item is passed with length 0.
            if ((!T2.loadFromBuffer(localArray, 0, localArray != null ? localArray.length  : 0)) || (T2.getCount() == 0))
            {
                throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
            }

            // The first child of the parsed tree is taken as the IetfAttrSyntax structure, and any
            // further children are ignored.
            FValue.loadFromTag(((TElASN1ConstrainedTag) T2.getField(0)));
        }
        finally 
        {
            Object[] objArray = new Object[]{T2};
            SBUtils.freeAndNil(objArray);
            T2 = (TElASN1ConstrainedTag)objArray[0];
        }
    }

    @Override    
    public void saveToTag(TElASN1ConstrainedTag tag)
    {
        byte[] buffer = new byte[]{};
        int[] size = new int[]{0};
        int[] size1 = new int[1];
        TElASN1ConstrainedTag tagToWrite = TElASN1ConstrainedTag.createInstance();

        try
        {
            FValue.saveToTag(tagToWrite);
            // first pass reports the encoded size, second pass writes the encoding
            byte[][] refArr0 = new byte[1][];
            ArrayHelper.clearElement(refArr0, 0);
            refArr0[0] = buffer;
            // The buffer is still empty here, so this pass only fills size[0]; size1 is then
            // seeded with the same length for the writing pass.
            tagToWrite.saveToBuffer(refArr0, 0, size);
            buffer = refArr0[0];
            size1[0] = size[0];
            // The buffer is grown to exactly the reported length before the writing pass.
            buffer = (byte[])ArrayHelper.resize(buffer, new byte[size[0]], false, true);
            byte[][] refArr1 = new byte[1][];
            ArrayHelper.clearElement(refArr1, 0);
            refArr1[0] = buffer;
            tagToWrite.saveToBuffer(refArr1, 0, size1);
            buffer = refArr1[0];
            // The buffer is trimmed to the byte count that the writing pass stored in size1.
            buffer = (byte[])ArrayHelper.resize(buffer, new byte[size1[0]], false, true);
            // FValues is replaced as a whole, which keeps the attribute at exactly one value, as
            // loadFromTag requires.
            FValues.clear();
            FValues.add(buffer);
        }
        finally 
        {
            Object[] objArray = new Object[]{tagToWrite};
            SBUtils.freeAndNil(objArray);
            tagToWrite = (TElASN1ConstrainedTag)objArray[0];
        }

        // The base class is called last so that it works on the FValues just rebuilt.
        super.saveToTag(tag);
    }

}
