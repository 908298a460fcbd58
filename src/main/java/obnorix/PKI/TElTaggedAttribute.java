/*
 * Holds one tagged attribute, made of a body-part id, an attribute type identifier and a list of
 * TElAttributeValue items, and converts it to and from an ASN.1 tree. loadFromTag reads a
 * constructed tag with three fields and stores each member of the trailing SET as its own encoded
 * byte string. saveToTag writes the id and type back and parses each stored byte string into a
 * child of a new SET. The instance owns the values in FAttrValues and frees them in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;

public class TElTaggedAttribute  extends TSBBaseObject
{
	int FBodyPartId;
	byte[] FAttrType;
	/**
	 * Owned list of TElAttributeValue objects; each holds the bytes produced by saving one SET
	 * member in loadFromTag.
	 */
	ArrayList FAttrValues;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElTaggedAttribute()
	{
		super();
		FBodyPartId = 0;
		FAttrType = SBUtils.emptyArray();
		FAttrValues = new ArrayList();
		
	}
	
	@Override
	public void Destroy()
	{
		TElAttributeValue o;
		int i;
		
		// Frees each owned value before the list itself; os[0] is read back so each field takes
		// whatever freeAndNil leaves in the slot.
		for (i = 0; i <= FAttrValues.getCount() - 1; i++)
		{
			o = (TElAttributeValue)(FAttrValues.getItem(i));
			Object[] os = { o };
			SBUtils.freeAndNil(os);
			o = (TElAttributeValue)(os[0]);
			
		}
		Object[] os = { FAttrValues };
		SBUtils.freeAndNil(os);
		FAttrValues = (ArrayList)(os[0]);
		super.Destroy();
	}
	
	public byte[] getAttrType()
	{
		return FAttrType;
	}
	
	public ArrayList getAttrValues()
	{
		return FAttrValues;
	}
	
	public int getBodyPartId()
	{
		return FBodyPartId;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag Tag)
	{
		int i;
		int[] BufSize;
		byte[] Buf2 = new byte[0];
		byte[][] BufRef;
		TElAttributeValue AttrValue;
		
		
		do
		{
			// Accepts only a constructed tag with exactly three fields: an INTEGER (2), an OBJECT
			// IDENTIFIER (6) and a constructed SET (49). Any other shape raises
			// EElCertificateRequestError before any field is changed.
			if ((((TElASN1ConstrainedTag)(Tag)).getIsConstrained()) && (Tag.getCount() == 3) && (((TElASN1CustomTag)(Tag.getField(0))).checkType((byte)(2), false)) && (((TElASN1CustomTag)(Tag.getField(1))).checkType((byte)(6), false)) && (((TElASN1CustomTag)(Tag.getField(2))).checkType((byte)(49), true)))
			{
			}
			else
			{
				throw new EElCertificateRequestError("Invalid full PKI request data");
				
			}
			FBodyPartId = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(Tag.getField(0))));
			FAttrType = (((TElASN1SimpleTag)(Tag.getField(1)))).getContent();
			// Tag is rebound to the SET, so the loop walks the SET's members rather than the outer
			// fields.
			Tag = (TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag)).getField(2));
			
			// Parsed values are appended after any values already in FAttrValues, because the list
			// is not cleared first.
			for (i = 0; i <= Tag.getCount() - 1; i++)
			{
				Buf2 = new byte[0];
				try
				{
					// first pass obtains the required size, second pass fills the buffer
					BufRef = new byte[1][];
					ArrayHelper.initArrays(BufRef, 0);
					BufRef[0] = Buf2;
					BufSize = new int[] { 0 };
					((TElASN1CustomTag)(Tag.getField(i))).saveToBuffer(BufRef, 0, BufSize);
					Buf2 = BufRef[0];
					// The buffer is cut to the size the first save reported, so the second save
					// writes into an array of exactly that length.
					Buf2 = (byte[])ArrayHelper.setLength(Buf2, new byte[BufSize[0]], false, true);
					BufRef = new byte[1][];
					ArrayHelper.initArrays(BufRef, 0);
					BufRef[0] = Buf2;
					((TElASN1CustomTag)(Tag.getField(i))).saveToBuffer(BufRef, 0, BufSize);
					Buf2 = BufRef[0];
					Buf2 = (byte[])ArrayHelper.setLength(Buf2, new byte[BufSize[0]], false, true);
					AttrValue = new TElAttributeValue();
					AttrValue.setValue(Buf2);
					FAttrValues.add_2(AttrValue);
					
				}
				finally
				{
					// Each member's buffer is released even if saving or adding fails.
					BufRef = new byte[1][];
					ArrayHelper.initArrays(BufRef, 0);
					BufRef[0] = Buf2;
					SBUtils.releaseArray(BufRef);
				}
			}
			
		}
		while (false);
	}
	
	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		int i;
		TElASN1SimpleTag TypeField;
		TElASN1ConstrainedTag AField;
		TElASN1ConstrainedTag ValueField;
		TElAttributeValue AttrValue;
		byte[] Value;
		byte[] ValueCopy;
		
		// Writes the body-part id as an integer into a field appended through
		// TaggedFields.addTaggedField, then appends the type as tag 6 and a SET (49) for the
		// values. Tag's own id is left as the caller set it.
		SBASN1Tree.asn1WriteInteger(((TElASN1SimpleTag)(TaggedFields.addTaggedField(((obnorix.Base.TElASN1ConstrainedTag)(Tag)), (byte)(48), false))), FBodyPartId);
		TypeField = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
		TypeField.setTagId((byte)(0x06));
		TypeField.setContent(FAttrType);
		AField = (TElASN1ConstrainedTag)( Tag.getField(Tag.addField(true)));
		AField.setTagId((byte)(49));
		
		for (i = 0; i <= FAttrValues.getCount() - 1; i++)
		{
			AttrValue = (TElAttributeValue)(FAttrValues.getItem(i));
			ValueField = (TElASN1ConstrainedTag)( AField.getField(AField.addField(true)));
			// Header writing is turned off for the child, which is then filled by parsing the
			// stored bytes. A value that fails to parse raises "Wrong parameters set". ValueCopy
			// only supplies the length, and that length is 0 when the value is null.
			ValueField.setWriteHeader(false);
			Value = AttrValue.getValue();
			ValueCopy = AttrValue.getValue();
			if (!ValueField.loadFromBuffer(Value, 0, ValueCopy != null ? ValueCopy.length : 0))
			{
				throw new EElCertificateRequestError("Wrong parameters set");
				
			}
		}
		
	}
	
	public final void setAttrType(byte[] value)
	{
		FAttrType = SBBufferUtils.cloneArray(value);
	}
	
	public void setBodyPartId(int value)
	{
		FBodyPartId = value;
	}
	
}
