/*
 * Maps a body part id, a message type OID and an opaque message value to and from a three-field
 * ASN.1 constructed tag. saveToTag appends the fields to a tag the caller supplies, and
 * loadFromTag checks a tag's shape and reads the fields back. The message value is kept as raw
 * encoded bytes, so it is parsed again on save and serialized again on load.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TaggedFields;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElExternallyDefinedCertificationRequest extends DestructibleObject 
{
	int FBodyPartId = 0;
	byte[] FMessageType = SBUtils.emptyArray();
	byte[] FMessageValue = SBUtils.emptyArray();
	public final void saveToTag(TElASN1ConstrainedTag Tag) {
		// 160 + 2 is the context-specific constructed tag byte [2] (0xA2), which wraps the integer
		// body part id.
		TElASN1SimpleTag I = (TElASN1SimpleTag)TaggedFields.addTaggedField(Tag, (byte)(160 + 2), false);
		SBASN1Tree.asn1WriteInteger(I, FBodyPartId);
		I = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		I.setTagId((byte)6);
		I.setContent(FMessageType);
		// The third field is built from the stored bytes with its own header switched off, so
		// FMessageValue must already hold a complete encoding; bytes that fail to parse raise the
		// error below.
		TElASN1CustomTag J = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
		J.setWriteHeader(false);
		byte[] Buf = FMessageValue;
		if (!J.loadFromBuffer(Buf, 0, Buf != null ? Buf.length : 0))
		{
			throw new EElCertificateRequestError("Wrong parameters set");
		}
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	public final int getBodyPartId() {
		return FBodyPartId;
	}
	
	public final byte[] getMessageType() {
		return FMessageType;
	}
	
	public final byte[] getMessageValue() {
		return FMessageValue;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag Tag) {
		// Exactly three children are required: an INTEGER (tag 2) first and an OBJECT IDENTIFIER
		// (tag 6) second, while the third may be of any type.
		if ((!Tag.getIsConstrained() || Tag.getCount() != 3) || (
			!Tag.getField(0).checkType((byte)2, false)) || (
			!Tag.getField(1).checkType((byte)6, false)))
		{
			throw new EElCertificateRequestError("Invalid full PKI request data");
		}
		FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Tag.getField(0));
		FMessageType = ((TElASN1SimpleTag)Tag.getField(1)).getContent();
		TElASN1CustomTag J = Tag.getField(2);
		FMessageValue = new byte[0];
		byte[][]	bufRef = new byte [1][];
		ArrayHelper.initBytesRef(bufRef, 0);
		bufRef[0] = FMessageValue;
		int[] writtenSize = new int[1];
		int[] requiredSize = new int[] {0};
		// First call only queries the required buffer size
		J.saveToBuffer(bufRef, 0, requiredSize);
		FMessageValue = bufRef[0];
		// After the size query, requiredSize holds the encoded length of the third field, and
		// FMessageValue is sized to it before the second call writes into it.
		bufRef[0] = new byte[requiredSize[0]];
		writtenSize[0] = requiredSize[0];
		FMessageValue = (byte[])ArrayHelper.resizeArray(FMessageValue, bufRef[0], false, true);
		bufRef[0] = FMessageValue;
		J.saveToBuffer(bufRef, 0, writtenSize);
		FMessageValue = bufRef[0];
		// The final array is sized to the count the second call reports, so a field that reports
		// 40 bytes in both calls ends up as a 40-byte array.
		bufRef[0] = new byte[writtenSize[0]];
		FMessageValue = (byte[])ArrayHelper.resizeArray(FMessageValue, bufRef[0], false, true);
	}
	
	public final void setBodyPartId(int Value) {
		FBodyPartId = Value;
	}
	
	public final void setMessageType(byte[] Value) {
		FMessageType = SBBufferUtils.cloneArray(Value);
	}
	
	public final void setMessageValue(byte[] Value) {
		FMessageValue = SBBufferUtils.cloneArray(Value);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
