/*
 * Holds one security category as a type identifier and a value, and converts it to and from an
 * ASN.1 SEQUENCE tag. loadFromTag checks the layout and stores the type bytes and the value bytes.
 * It also records in FSimpleValue whether the value came as a primitive [1] field or as a
 * constructed one. saveToTag rebuilds the two fields from the same state. Both arrays start empty
 * and FSimpleValue starts true.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;

public class TElACSecurityCategory extends TSBBaseObject
{
    
    /**
     * For a primitive value this holds its content; for a constructed value it holds the whole
     * re-encoded tag, header included.
     */
    protected byte[] FValue;
    
    protected byte[] FType;
    
    /**
     * True when FValue holds raw content, false when it holds a complete encoding.
     */
    protected boolean FSimpleValue;
    
    @Override
    public void Destroy()
    {
		// Each array is passed to releaseArray through a one-slot holder, and the field takes back
		// whatever the holder holds afterwards.
		byte[][] LocalArray;
		LocalArray = new byte[1][];
		ArrayHelper.initHolder(LocalArray, 0);
		LocalArray[0] = FType;
		SBUtils.releaseArray(LocalArray);
		FType = LocalArray[0];
		byte[][] LocalArray2;
		LocalArray2 = new byte[1][];
		ArrayHelper.initHolder(LocalArray2, 0);
		LocalArray2[0] = FValue;
		SBUtils.releaseArray(LocalArray2);
		FValue = LocalArray2[0];
		super.Destroy();
    }
    
    public byte[] getAType()
    {
        return FType;
    }
    public void setAType(byte[] value)
    {
        FType = value;
    }
    
    public boolean getSimpleValue()
    {
        return FSimpleValue;
    }
    public void setSimpleValue(boolean value)
    {
        FSimpleValue = value;
    }
    
    public byte[] getValue()
    {
        return FValue;
    }
    public void setValue(byte[] value)
    {
        FValue = value;
    }
    
    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        // The input must be a constructed SEQUENCE (0x30) with exactly two fields, otherwise error
        // 37377 is thrown.
        if (!tag.checkType((byte)(0x30), true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        if (tag.getCount() != 2)
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		TElASN1SimpleTag szt;
		TElASN1CustomTag ct;
        szt = (TElASN1SimpleTag)tag.getField(0);
        // Field 0 must be a primitive context tag [0] (0x80); its content becomes the type.
        if (!szt.checkType((byte)(0x80), false))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        
        FType = szt.getContent();
        ct = tag.getField(1);
        // Field 1 may be primitive [1] (0x81) or constructed [1] (0xA1); any other tag is
        // rejected.
        if (!ct.checkType((byte)(0x81), false) && !ct.checkType((byte)(0xA1), true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        if (!ct.getIsConstrained())
            FSimpleValue = true;
        else
            FSimpleValue = false;
        
        if (!ct.getIsConstrained())
			FValue = ((TElASN1SimpleTag)ct).getContent();
        else
        {
			// The constructed case encodes the tag twice: the first saveToBuffer call fills in the
			// length, the buffer is resized to it, and the second call writes the bytes, which are
			// then trimmed to the reported length.
			int intLength = 0;
			byte[][] LocalBuf;
			int[] LocalLen;
			LocalBuf = new byte[1][];
			ArrayHelper.initHolder(LocalBuf, 0);
			LocalBuf[0] = FValue;
			LocalLen = new int[1];
			LocalLen[0] = intLength;
			TElASN1ConstrainedTag localAsConstrainedTag = (TElASN1ConstrainedTag)ct;
			localAsConstrainedTag.saveToBuffer(LocalBuf, 0, LocalLen);
			FValue = LocalBuf[0];
			intLength = LocalLen[0];
			FValue = (byte[])ArrayHelper.transfer(FValue, new byte[intLength], false, true);
			LocalBuf = new byte[1][];
			ArrayHelper.initHolder(LocalBuf, 0);
			LocalBuf[0] = FValue;
			LocalLen = new int[1];
			LocalLen[0] = intLength;
			localAsConstrainedTag.saveToBuffer(LocalBuf, 0, LocalLen);
			FValue = LocalBuf[0];
			FValue = (byte[])ArrayHelper.transfer(FValue, new byte[LocalLen[0]], false, true);
        }
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
		TElASN1SimpleTag szt;
        // Field 0 is emitted as primitive [0] carrying the type bytes.
        szt = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, (byte)(0x30), false);
        szt.setTagId((byte)(0x80));
        szt.setContent(FType);
        szt = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        szt.setTagId((byte)(0x81));
        szt.setContent(FValue);
        // With FSimpleValue false the header is not written, so FValue, which already carries its
        // own constructed header, goes out as it is.
        szt.setWriteHeader(FSimpleValue);
    }
    
	static
    {
		// The helper has an empty body, so class loading does nothing beyond this call.
		fpc_init_typed_consts_helper();
    }
    
    public TElACSecurityCategory() {
    		super();
    FType = SBUtils.emptyArray();
	FValue = SBUtils.emptyArray();
	FSimpleValue = true;}
    
		public static void fpc_init_typed_consts_helper() {
		}
}
