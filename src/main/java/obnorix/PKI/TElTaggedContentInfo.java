/*
 * Pairs a body-part id with a TElContentInfo and reads or writes both in an ASN.1 tree.
 * loadFromTag expects an INTEGER and a constructed SEQUENCE, and passes the SEQUENCE node straight
 * to TElContentInfo.loadFromTag. saveToTag writes the id and lets the content info fill a newly
 * appended constructed field. Unlike the certification request wrapper, no byte buffer is
 * involved.
 */
package obnorix.PKI;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;

public class TElTaggedContentInfo  extends TSBBaseObject
{
	int FBodyPartId;
	TElContentInfo FContentInfo;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElTaggedContentInfo()
	{
		super();
		FBodyPartId = 0;
		FContentInfo = new obnorix.PKI.TElContentInfo();
		
	}
	
	@Override
	public void Destroy()
	{
		Object[] os = { FContentInfo };
		SBUtils.freeAndNil(os);
		FContentInfo = (TElContentInfo)(os[0]);
		super.Destroy();
	}
	
	public int getBodyPartId()
	{
		return FBodyPartId;
	}
	
	public TElContentInfo getContentInfo()
	{
		return FContentInfo;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag Tag)
	{
		
		do
		{
			// Anything other than exactly two fields, an INTEGER (2) followed by a constructed
			// SEQUENCE (48), raises EElCertificateRequestError before any state changes.
			if ((((TElASN1ConstrainedTag)(Tag)).getIsConstrained()) && (Tag.getCount() == 2) && (((TElASN1CustomTag)(Tag.getField(0))).checkType((byte)(2), false)) && (((TElASN1CustomTag)(Tag.getField(1))).checkType((byte)(48), true)))
			{
			}
			else
			{
				throw new EElCertificateRequestError("Invalid full PKI request data");
				
			}
			FBodyPartId = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(Tag.getField(0))));
			Tag = (TElASN1ConstrainedTag)(Tag.getField(1));
			FContentInfo.loadFromTag(Tag);
			
		}
		while (false);
	}
	
	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag AField;
		
		SBASN1Tree.asn1WriteInteger(((TElASN1SimpleTag)(TaggedFields.addTaggedField(((obnorix.Base.TElASN1ConstrainedTag)(Tag)), (byte)(48), false))), FBodyPartId);
		AField = (TElASN1ConstrainedTag)( Tag.getField(Tag.addField(true)));
		FContentInfo.saveToTag(AField);
	}
	
	public void setBodyPartId(int value)
	{
		FBodyPartId = value;
	}
	
	public void setContentInfo(TElContentInfo value)
	{
		// The held content info is replaced without freeing the old one; Destroy frees whichever
		// one is current.
		FContentInfo = value;
	}
	
}
