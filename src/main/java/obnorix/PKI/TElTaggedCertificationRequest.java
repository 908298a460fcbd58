/*
 * Wraps a TElCertificateRequest together with a body-part id and moves it between an ASN.1 tree
 * and the request's own byte form. loadFromTag checks for an INTEGER id followed by a constructed
 * SEQUENCE, serializes that SEQUENCE to bytes and hands them to
 * TElCertificateRequest.loadFromBuffer. saveToTag runs the reverse: it tags the container 0xa0 and
 * parses the request's saved bytes into a new child. The 0xa0 id matches the branch in
 * TElTaggedRequest.loadFromTag that creates this class.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElTaggedCertificationRequest  extends TSBBaseObject
{
	int FBodyPartId;
	/**
	 * Created in the constructor and freed in Destroy; loadFromTag fills this existing object
	 * rather than creating a new one.
	 */
	TElCertificateRequest FCertificationRequest;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElTaggedCertificationRequest()
	{
		super();
		FBodyPartId = 0;
		FCertificationRequest = new obnorix.PKI.TElCertificateRequest();
		
	}
	
	@Override
	public void Destroy()
	{
		Object[] os = { FCertificationRequest };
		SBUtils.freeAndNil(os);
		FCertificationRequest = (TElCertificateRequest)(os[0]);
		super.Destroy();
	}
	
	public final int getBodyPartId()
	{
		return FBodyPartId;
	}
	
	public final TElCertificateRequest getCertificationRequest()
	{
		return FCertificationRequest;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag Tag)
	{
		byte[] Buffer = new byte[0];
		int[] BufferSize;
		byte[][] BufferRef;
		
		
		try
		{
			// Requires exactly two fields, an INTEGER (2) followed by a constructed SEQUENCE (48);
			// otherwise EElCertificateRequestError is raised.
			if ((((TElASN1ConstrainedTag)(Tag)).getIsConstrained()) && (Tag.getCount() == 2) && (((TElASN1CustomTag)(Tag.getField(0))).checkType((byte)(2), false)) && (((TElASN1CustomTag)(Tag.getField(1))).checkType((byte)(48), true)))
			{
			}
			else
			{
				throw new EElCertificateRequestError("Invalid full PKI request data");
				
			}
			FBodyPartId = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(Tag.getField(0))));
			Tag = (TElASN1ConstrainedTag)(Tag.getField(1));
			Buffer = new byte[0];
			// first pass obtains the required size, second pass fills the buffer
			BufferRef = new byte[1][];
			ArrayHelper.initArrays(BufferRef, 0);
			BufferRef[0] = Buffer;
			BufferSize = new int[] { 0 };
			((TElASN1ConstrainedTag)(Tag)).saveToBuffer(BufferRef, 0, BufferSize);
			Buffer = BufferRef[0];
			Buffer = (byte[])ArrayHelper.setLength(Buffer, new byte[BufferSize[0]], false, true);
			BufferRef = new byte[1][];
			ArrayHelper.initArrays(BufferRef, 0);
			BufferRef[0] = Buffer;
			((TElASN1ConstrainedTag)(Tag)).saveToBuffer(BufferRef, 0, BufferSize);
			Buffer = BufferRef[0];
			Buffer = (byte[])ArrayHelper.setLength(Buffer, new byte[BufferSize[0]], false, true);
			// The request object parses the re-encoded SEQUENCE bytes rather than the tree nodes.
			FCertificationRequest.loadFromBuffer(Buffer);
			
		}
		finally
		{
			// The buffer is released on every exit. If validation throws, it is still the empty
			// array set at the start.
			BufferRef = new byte[1][];
			ArrayHelper.initArrays(BufferRef, 0);
			BufferRef[0] = Buffer;
			SBUtils.releaseArray(BufferRef);
		}
	}
	
	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		byte[] Buffer = new byte[0];
		TSBInteger BufferSize = new TSBInteger();
		byte[][] BufferRef;
		
		
		try
		{
			Tag.setTagId((byte)(0xa0));
			SBASN1Tree.asn1WriteInteger(((TElASN1SimpleTag)(Tag.getField(Tag.addField(false)))), FBodyPartId);
			// Resets BufferSize to 0 before the first save, which reports the size needed. The
			// buffer is then sized to that value and saved into a second time.
			TSBInteger.assign(0).fpcDeepCopy(BufferSize);
			FCertificationRequest.saveToBuffer(Buffer, BufferSize);
			Buffer = (byte[])ArrayHelper.setLength(Buffer, new byte[TSBInteger.assign(BufferSize)], false, true);
			FCertificationRequest.saveToBuffer(Buffer, BufferSize);
			Buffer = (byte[])ArrayHelper.setLength(Buffer, new byte[TSBInteger.assign(BufferSize)], false, true);
			Tag = (TElASN1ConstrainedTag)( Tag.getField(Tag.addField(true)));
			(((TElASN1CustomTag)(Tag))).setWriteHeader(false);
			if (!((TElASN1CustomTag)(Tag)).loadFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0))
			{
				throw new EElCertificateRequestError("Wrong parameters set");
				
			}
			
		}
		finally
		{
			BufferRef = new byte[1][];
			ArrayHelper.initArrays(BufferRef, 0);
			BufferRef[0] = Buffer;
			SBUtils.releaseArray(BufferRef);
		}
	}
	
	public final void setBodyPartId(int value)
	{
		FBodyPartId = value;
	}
	
	public final void setCertificationRequest(TElCertificateRequest value)
	{
		// Replaces the reference without freeing the previous object; Destroy later frees
		// whichever object is held at that time.
		FCertificationRequest = value;
	}
	
}
