/*
 * Holds a SAML artifact as a type code, an endpoint index, a source ID and a message handle, and
 * converts it to and from base64 text. initialize fills the two byte parts from an identifier and
 * random bytes. loadFromBuffer decodes a 44-byte value and splits it into the fields, and
 * saveToBuffer joins the fields in the same order and encodes them. The part setters accept only
 * 20-byte values, which matches that layout.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElSAMLArtifact  extends TSBBaseObject  
{

	short FTypeCode;
	short FEndPointIndex;
	byte[] FSourceID;
	byte[] FMessageHandle;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the source ID followed by the message handle, which is the part of the artifact
	 * after the four header bytes.
	 */
	public final byte[] getRemainingArtifact()
	{
		return SBUtils.sbConcatArrays(FSourceID, FMessageHandle);
	}
	
	 /**
	  * Sets the source ID to the hash of the UTF-8 bytes of ID, using the hash chosen by ID_Code,
	  * then gives the message handle random bytes; the type code and endpoint index stay as they
	  * were.
	  */
	 public final void initialize(String ID)
	{
		byte[] ActualSource;
		int ActualSourceLen = 0;
		int ID_Code = 28929;	
		ActualSource = SBStrUtils.strToUTF8(ID);
		ActualSourceLen = ActualSource != null ? ActualSource.length : 0;
		FSourceID = (TElHashFunction.hash(TElHashFunction.class, ID_Code, ActualSource, 0, ActualSourceLen));
		byte[][] ActualSourceRef = new byte[1][];
		ArrayHelper.initArrayElement(ActualSourceRef, 0);
		ActualSourceRef[0] = ActualSource;
		SBUtils.releaseArray(ActualSourceRef);
		FMessageHandle = new byte[20];
		FMessageHandle = (byte[])(ArrayHelper.resize(ActualSourceRef[0], FMessageHandle, false, true));
		// Fills the whole message handle with random bytes, so repeated calls with the same ID
		// give the same source ID but a fresh handle.
		SBRandom.sbRndGenerate(FMessageHandle, 0,  FMessageHandle != null ? FMessageHandle.length : 0);
	}
	
	 public TElSAMLArtifact()
	{	
		// A new artifact starts with type code 4, endpoint index 0 and empty byte parts.
		FTypeCode = 4;
		FEndPointIndex = 0;
		FSourceID = SBUtils.emptyArray();
		FMessageHandle = SBUtils.emptyArray(); 
	}

	 @Override
	 public  void Destroy()
	{
		byte[][] SourceIDRef = new byte[1][];
		ArrayHelper.initArrayElement(SourceIDRef, 0);
		SourceIDRef[0] = FSourceID;
		SBUtils.releaseArray(SourceIDRef);
		FSourceID = SourceIDRef[0];
		byte[][] MessageHandleRef = new byte[1][];
		ArrayHelper.initArrayElement(MessageHandleRef, 0);
		MessageHandleRef[0] = FMessageHandle;
		SBUtils.releaseArray(MessageHandleRef);
		FMessageHandle = MessageHandleRef[0];
	}
	
	 public final void setMessageHandle(byte[] Value)
	{
		if ((Value != null ? Value.length : 0) != 20)
			throw new EElSAMLError("Artifact part must be 20 bytes long");
		
		FMessageHandle = SBStrUtils.sbCopy(Value);
	}

	 public final void setSourceID(byte[] Value)
	{
		if ((Value != null ? Value.length : 0) != 20)
			throw new EElSAMLError("Artifact part must be 20 bytes long");
		
		FSourceID = SBStrUtils.sbCopy(Value);
	}

	/**
	 * Takes base64 text as bytes; the decoded value must be exactly 44 bytes, otherwise
	 * EElSAMLError is thrown before any field changes.
	 */
	public final void loadFromBuffer(byte [] Value)
	{
		String LS = SBUtils.stringOfBytes(Value);
		byte[] s = SBEncoding.base64DecodeArray(LS);
		String[] LSRef = new String[1];
		ArrayHelper.initStringElement(LSRef, 0);
		LSRef[0] = LS;
		SBUtils.releaseString(LSRef);
		if ((s != null ? s.length : 0) != 44)
			throw new EElSAMLError("Wrong artifact format");
	
		// Header fields are big-endian: bytes 0-1 are the type code and bytes 2-3 the endpoint
		// index, so a decoded prefix 00 04 00 01 gives type code 4 and endpoint index 1.
		byte[] LB1 = SBStrUtils.sbCopy(s, 0, 2); 
		byte[] LB2= SBStrUtils.sbCopy(s, 2, 2);
		FTypeCode = (short)((short)(SBUtils.getWordBEFromByteArray(LB1, 0)) & 0xFFFF);
		FEndPointIndex = (short)((short)(SBUtils.getWordBEFromByteArray(LB2, 0)) & 0xFFFF);
		// Bytes 4-23 become the source ID and bytes 24-43 the message handle, for 2+2+20+20 = 44
		// bytes in total.
		byte[] LB3 = SBStrUtils.sbCopy(s, 4, 20);;
		FSourceID = LB3;
		byte[] LB4 = SBStrUtils.sbCopy(s, 24, 20);;
		FMessageHandle = LB4;
		byte[][] sRef = new byte[1][];
		ArrayHelper.initArrayElement(sRef, 0);
		sRef[0] = s;
		byte[][] LB1Ref = new byte[1][];
		ArrayHelper.initArrayElement(LB1Ref, 0);
		LB1Ref[0] = LB1;
		byte[][] LB2Ref = new byte[1][];
		ArrayHelper.initArrayElement(LB2Ref, 0);
		LB2Ref[0] = LB2;
		SBUtils.releaseArrays(sRef, LB1Ref, LB2Ref);
	}

	/**
	 * BufferSize gives the capacity on entry and the needed or written length on return. If the
	 * capacity is too small, nothing is copied and only the size is reported. With 20-byte parts,
	 * the 44 bytes encode to 60 characters.
	 */
	public final void saveToBuffer(byte[] Buffer, TSBInteger BufferSize)
	{
		byte[] AuxB1 = SBUtils.getByteArrayFromWordBE((short)((short)(FTypeCode) & 0xFFFF));
		byte[] AuxB2 = SBUtils.getByteArrayFromWordBE((short)((short)(FEndPointIndex) & 0xFFFF));
		byte[] RawValue = getRemainingArtifact();
		byte[] Res = SBUtils.sbConcatArrays(AuxB1, AuxB2, RawValue);
		byte[][] AuxB1Ref = new byte[1][];
		ArrayHelper.initArrayElement(AuxB1Ref, 0);
		AuxB1Ref[0] = AuxB1;
		byte[][] AuxB2Ref = new byte[1][];
		ArrayHelper.initArrayElement(AuxB2Ref, 0);
		AuxB2Ref[0] = AuxB2;
		byte[][] RawValueRef = new byte[1][];
		ArrayHelper.initArrayElement(RawValueRef, 0);
		RawValueRef[0] = RawValue;
		SBUtils.releaseArrays(AuxB1Ref, AuxB2Ref, RawValueRef);
		String ResS = SBEncoding.base64EncodeArray(Res, false);
		byte[][] ResRef = new byte[1][];
		ArrayHelper.initArrayElement(ResRef, 0);
		ResRef[0] = Res;
		SBUtils.releaseArray(ResRef);
		byte [] LB = SBUtils.bytesOfString(ResS);
		String[] ResSRef = new String[1];
		ArrayHelper.initStringElement(ResSRef, 0);
		ResSRef[0] = ResS;
		SBUtils.releaseString(ResSRef);
		if (TSBInteger.lower(BufferSize, LB != null ? LB.length : 0))
		{
			TSBInteger.assign(LB != null ? LB.length : 0).fpcDeepCopy(BufferSize);
			byte[][] LBRef = new byte[1][];
			ArrayHelper.initArrayElement(LBRef, 0);
			LBRef[0] = LB;
			SBUtils.releaseArray(LBRef);
		}
		else
		{
			SBUtils.sbMove(LB, 0, Buffer, 0, LB != null ? LB.length : 0);
			TSBInteger.assign(LB != null ? LB.length : 0).fpcDeepCopy(BufferSize);
		}
	}
	
	 public short getTypeCode() { return FTypeCode; }
	
	 public void setEndPointIndex(short Value)
	{
		FEndPointIndex = (short)((short)(Value) & 0xFFFF);
	}
	
	 public short getEndPointIndex() { return (short)((short)(FEndPointIndex) & 0xFFFF); }
	
	 public byte[] getSourceID() { return FSourceID; }
	
	 public byte[] getMessageHandle() { return FMessageHandle; }

}
