/*
 * Loads and saves a PKCS #8 EncryptedPrivateKeyInfo, which is a DER SEQUENCE of an algorithm
 * identifier and an OCTET STRING holding the encrypted key. Loading goes from a stream or buffer
 * to loadFromBuffer, which checks the outer SEQUENCE, and then to loadFromTag, which fills the
 * three byte-array fields. Saving runs from saveToStream through saveToBuffer to saveToTag. Load
 * methods return 0 on success or a nonzero code. saveToBuffer uses a size query: if Size is too
 * small, it returns false and reports the needed length, which saveToStream uses to allocate
 * before its second call.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.TaggedFields;

import java.io.InputStream;
import java.io.OutputStream;

//
//  This class is used for loading/saving
//    PKCS #8 Encrypted Private Key Info structure
//
public class TElPKCS8EncryptedPrivateKeyInfo extends DestructibleObject {
	protected byte[] FEncryptionAlgorithm;
	protected byte[] FEncryptionAlgorithmParams;
	protected byte[] FEncryptedData;
	/**
	 * Appends to Tag a SEQUENCE holding the algorithm identifier, then an OCTET STRING (tag 4)
	 * with FEncryptedData; the result is always true.
	 */
	public final boolean saveToTag(TElASN1ConstrainedTag Tag){
		boolean Result;
		TElASN1SimpleTag LSimpleTag;
		
		Result = true;
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) TaggedFields.addTaggedField(Tag, (byte) 48, true), FEncryptionAlgorithm, FEncryptionAlgorithmParams, (byte) 0, true);
		LSimpleTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		LSimpleTag.setTagId((byte) 4);
		LSimpleTag.setContent(FEncryptedData);
		return Result;
	}
	public byte[] getEncryptedData(){
		byte[] Result;
		Result = FEncryptedData;
		return Result;
	}
	public byte[] getEncryptionAlgorithm(){
		byte[] Result;
		Result = FEncryptionAlgorithm;
		return Result;
	}
	public byte[] getEncryptionAlgorithmParams(){
		byte[] Result;
		Result = FEncryptionAlgorithmParams;
		return Result;
	}
	public final int loadFromBuffer(byte[] Buffer, int Index, int Size){
		int Result;
		TElASN1ConstrainedTag Tag;
		
		Result = 0;
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A parse failure and a structure mismatch return different nonzero codes, and the
			// finally block frees Tag on both early returns.
			if (!Tag.loadFromBuffer(Buffer,Index,Size))
			{
				Result = 8961;
				return Result;
			}
			// The buffer must hold exactly one top-level element, a constructed SEQUENCE (48), and
			// that element is handed to loadFromTag.
			if (((Tag.getCount() != 1) || (!Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 0xff) != 48)))
			{
				Result = 8962;
				return Result;
			}
			Result = loadFromTag((TElASN1ConstrainedTag) Tag.getField(0));
		}
		finally
		{
			final Object[] LTagRef = {Tag};
			SBUtils.freeAndNil(LTagRef);
		}
		return Result;
	}
	public final int loadFromStream(InputStream Stream, int Size){
		int Result;
		byte[] LBuffer;
		LBuffer = SBUtils.streamToBuffer(Stream,Size);
		// A null buffer from streamToBuffer is passed on as zero bytes.
		Result = loadFromBuffer(LBuffer,0,(LBuffer != null) ? LBuffer.length : 0);
		return Result;
	}
	public final int loadFromTag(TElASN1ConstrainedTag Tag){
		int Result;
		
		Result = 0;
		// Exactly two fields are required: a constructed SEQUENCE for the algorithm identifier,
		// then a primitive OCTET STRING.
		if ((Tag.getCount() != 2))
		{
			Result = 8962;
			return Result;
		}
		if ((((!Tag.getField(0).getIsConstrained()) || (Tag.getField(1).getIsConstrained()) || ((Tag.getField(0).getTagId() & 0xff) != 48) || ((Tag.getField(1).getTagId() & 0xff) != 4))))
		{
			Result = 8962;
			return Result;
		}
		final byte[][] LAlgorithmRef = new byte[1][];
		ArrayHelper.initSlot(LAlgorithmRef,0);
		LAlgorithmRef[0] = FEncryptionAlgorithm;
		final byte[][] LParamsRef = new byte[1][];
		ArrayHelper.initSlot(LParamsRef,0);
		LParamsRef[0] = FEncryptionAlgorithmParams;
		// The algorithm fields are taken back from the refs even when this call fails; on failure,
		// FEncryptedData keeps its previous value.
		Result = SBPKCS7Utils.processAlgorithmIdentifier(Tag.getField(0), LAlgorithmRef, LParamsRef, false);
		FEncryptionAlgorithmParams = LParamsRef[0];
		FEncryptionAlgorithm = LAlgorithmRef[0];
		if (Result != 0)
		{
			return Result;
		}
		FEncryptedData = ((TElASN1SimpleTag) Tag.getField(1)).getContent();
		return Result;
	}
	/**
	 * Size is in/out: on entry it is the room available at Buffer[Index], and on exit it is the
	 * encoded length in either outcome. For example, a 120-byte encoding with Size 100 returns
	 * false, sets Size to 120 and copies nothing.
	 */
	public final boolean saveToBuffer(byte[] Buffer, int Index, int[] Size){
		boolean Result;
		TElASN1ConstrainedTag Tag;
		byte[] LBuffer;
		int LSize;
		
		Result = false;
		LBuffer = new byte[0];
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			saveToTag(Tag);
			LSize = 0;
			{
				// Only reports the required size
				final byte[][] LBufferRef = new byte[1][];
				ArrayHelper.initSlot(LBufferRef,0);
				LBufferRef[0] = LBuffer;
				final int[] LSizeRef = {LSize};
				Tag.saveToBuffer(LBufferRef,LSizeRef);
				LBuffer = LBufferRef[0];
				LSize = LSizeRef[0];
			}
			if (Size[0] < LSize)
			{
				Result = false;
			}
			else
			{
				{
					LBuffer = (byte[]) ArrayHelper.copyArray(LBuffer,new byte[LSize], false, true);
					final byte[][] LOutRef = new byte[1][];
					ArrayHelper.initSlot(LOutRef,0);
					LOutRef[0] = LBuffer;
					final int[] LOutSizeRef = {LSize};
					Tag.saveToBuffer(LOutRef,LOutSizeRef);
					LBuffer = LOutRef[0];
					LSize = LOutSizeRef[0];
				}
				// Copies LSize bytes into the caller's buffer starting at Index.
				SBBufferUtils.sbMove(LBuffer,0,Buffer,Index,LSize);
				Result = true;
			}
			Size[0] = LSize;
			do {
				final byte[][] LReleaseRef = new byte[1][];
				ArrayHelper.initSlot(LReleaseRef,0);
				LReleaseRef[0] = LBuffer;
				SBUtils.releaseArray(LReleaseRef);
				LBuffer = LReleaseRef[0];
			} while (false);
		}
		finally
		{
			final Object[] LTagRef = {Tag};
			SBUtils.freeAndNil(LTagRef);
		}
		return Result;
	}
	public final boolean saveToStream(OutputStream Stream){
		boolean Result;
		byte[] LBuffer;
		int LSize;
		
		LBuffer = new byte[0];
		LSize = 0;
		{
			// The first call only reports the required size
			final int[] LSizeRef = new int[1];
			final int[] LNeededRef = {LSize};
			// With an empty buffer and size 0, a nonempty encoding makes this call return false
			// but fill in the needed length, which sizes LBuffer for the second call.
			saveToBuffer(LBuffer,0,LNeededRef);
			LSize = LNeededRef[0];
			LSizeRef[0] = LSize;
			LBuffer = (byte[]) ArrayHelper.copyArray(LBuffer,new byte[LSize], false, true);
			Result = saveToBuffer(LBuffer,0,LSizeRef);
			LSize = LSizeRef[0];
		}
		if (Result)
		{
			// The stream is written only when the second call succeeded; on failure, nothing is
			// written.
			SBStreams.streamWrite(Stream,LBuffer,0,LSize);
			final byte[][] LReleaseRef = new byte[1][];
			ArrayHelper.initSlot(LReleaseRef,0);
			LReleaseRef[0] = LBuffer;
			SBUtils.releaseArray(LReleaseRef);
		}
		return Result;
	}
	public final void setEncryptedData(byte[] Value){
		FEncryptedData = SBBufferUtils.cloneArray(Value);
	}
	public final void setEncryptionAlgorithm(byte[] Value){
		FEncryptionAlgorithm = SBBufferUtils.cloneArray(Value);
	}
	public final void setEncryptionAlgorithmParams(byte[] Value){
		FEncryptionAlgorithmParams = SBBufferUtils.cloneArray(Value);
	}
	public TElPKCS8EncryptedPrivateKeyInfo() {
		super();
	}
	@Override	public void Destroy() {
		super.Destroy();
	}
	static public void fpc_init_typed_consts_helper(){
	}
	static {
		fpc_init_typed_consts_helper();
	}

}
