/*
 * Holds one of three request alternatives and picks the encoding by tag: a
 * TElTaggedCertificationRequest for 0xa0, raw encoded bytes for 0xa1, or a
 * TElExternallyDefinedCertificationRequest for 0xa2. loadFromTag fills the one alternative that
 * matches the tag it sees. getType and saveToTag both choose among whatever is set in the same
 * priority order: the tagged request first, then non-empty raw bytes, then the external request.
 * Both object alternatives are owned and freed in Destroy.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TSBBaseObject;

public class TElTaggedRequest  extends TSBBaseObject
{
	TElTaggedCertificationRequest FTaggedCertificationRequest;
	/**
	 * Bytes from saving the whole 0xa1 tag in loadFromTag; saveToTag parses them back into the
	 * target tag. An empty array means this alternative is unset.
	 */
	byte[] FCertReqMsg;
	TElExternallyDefinedCertificationRequest FExternallyDefinedCertificationRequest;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElTaggedRequest()
	{
		super();
		FTaggedCertificationRequest = null;
		FCertReqMsg = SBUtils.emptyArray();
		FExternallyDefinedCertificationRequest = null;
		
	}
	
	@Override
	public void Destroy()
	{
		if (FTaggedCertificationRequest != null)
		{
			Object[] os = { FTaggedCertificationRequest };
			SBUtils.freeAndNil(os);
			FTaggedCertificationRequest = (TElTaggedCertificationRequest)(os[0]);
		}
		if (FExternallyDefinedCertificationRequest != null)
		{
			Object[] os = { FExternallyDefinedCertificationRequest };
			SBUtils.freeAndNil(os);
			FExternallyDefinedCertificationRequest = (TElExternallyDefinedCertificationRequest)(os[0]);
		}
		super.Destroy();
	}
	
	public final byte[] getCertReqMsg()
	{
		return FCertReqMsg;
	}
	
	public final TElExternallyDefinedCertificationRequest getExternallyDefinedCertificationRequest()
	{
		return FExternallyDefinedCertificationRequest;
	}
	
	public final TSBTaggedRequestType getRequestType()
	{
		return getType();
	}
	
	public final TElTaggedCertificationRequest getTaggedCertificationRequest()
	{
		return FTaggedCertificationRequest;
	}
	
	/**
	 * Priority example: with no tagged request, 10 bytes in FCertReqMsg and an external request
	 * also set, the result is trtCRMF, because the byte check comes before the external one. With
	 * neither bytes nor an external request, the result stays trtUnknown.
	 */
	public final TSBTaggedRequestType getType()
	{
		TSBTaggedRequestType _Result;
		
		_Result = TSBTaggedRequestType.trtUnknown;
		if (FTaggedCertificationRequest == null)
		{
			if (FCertReqMsg == null || (FCertReqMsg != null ? FCertReqMsg.length : 0) <= 0)
			{
				if (getExternallyDefinedCertificationRequest() != null)
				{
					_Result = TSBTaggedRequestType.trtExternal;
				}
				else
				{
					_Result = TSBTaggedRequestType.trtUnknown;
				}
			}
			else
			{
				_Result = TSBTaggedRequestType.trtCRMF;
			}
		}
		else
		{
			_Result = TSBTaggedRequestType.trtPKCS10;
		}
		return _Result;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag Tag)
	{
		int[] BufSize = new int[0];
		byte[][] CertReqMsgRef;
		
		
		do
		{
			if (((TElASN1CustomTag)(Tag)).checkType((byte)(0xa0), true))
			{
				// A new tagged request object is created on each 0xa0 load; an object already held
				// is not freed here.
				FTaggedCertificationRequest = new TElTaggedCertificationRequest();
				FTaggedCertificationRequest.loadFromTag(((TElASN1ConstrainedTag)(Tag)));
				return;
				
			}
			if (((TElASN1CustomTag)(Tag)).checkType((byte)(0xa1), true))
			{
				// first pass obtains the required size, second pass fills the buffer
				FCertReqMsg = new byte[0];
				CertReqMsgRef = new byte[1][];
				ArrayHelper.initArrays(CertReqMsgRef, 0);
				CertReqMsgRef[0] = FCertReqMsg;
				BufSize = new int[] { 0 };
				((TElASN1CustomTag)(Tag)).saveToBuffer(CertReqMsgRef, 0, BufSize);
				FCertReqMsg = CertReqMsgRef[0];
				FCertReqMsg = (byte[])ArrayHelper.setLength(FCertReqMsg, new byte[BufSize[0]], false, true);
				CertReqMsgRef = new byte[1][];
				ArrayHelper.initArrays(CertReqMsgRef, 0);
				CertReqMsgRef[0] = FCertReqMsg;
				((TElASN1CustomTag)(Tag)).saveToBuffer(CertReqMsgRef, 0, BufSize);
				FCertReqMsg = CertReqMsgRef[0];
				FCertReqMsg = (byte[])ArrayHelper.setLength(FCertReqMsg, new byte[BufSize[0]], false, true);
				return;
				
			}
			if (((TElASN1CustomTag)(Tag)).checkType((byte)(0xa2), true))
			{
				// An existing external request is reused and reloaded in place.
				if (FExternallyDefinedCertificationRequest == null)
				{
					FExternallyDefinedCertificationRequest = new TElExternallyDefinedCertificationRequest();
				}
				FExternallyDefinedCertificationRequest.loadFromTag(((TElASN1ConstrainedTag)(Tag)));
				return;
				
			}
			// Any other tag id is rejected.
			throw new EElCertificateRequestError("Invalid full PKI request data");
			
		}
		while (false);
	}
	
	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		do
		{
			if (FTaggedCertificationRequest == null)
			{
				// The bytes are parsed into Tag and its id is then forced to 0xa1, whatever tag id
				// the stored bytes carried.
				if (FCertReqMsg != null && FCertReqMsg.length != 0 && FCertReqMsg != null && FCertReqMsg.length > 0)
				{
					if (!Tag.loadFromBuffer(FCertReqMsg, 0, FCertReqMsg != null ? FCertReqMsg.length : 0))
					{
						throw new EElCertificateRequestError("Wrong parameters set");
						
					}
					(((TElASN1CustomTag)(Tag))).setTagId((byte)(0xa1));
					return;
					
				}
				// If no alternative is set at all, saving raises "Wrong parameters set".
				if (FExternallyDefinedCertificationRequest == null)
				{
					throw new EElCertificateRequestError("Wrong parameters set");
					
				}
				FExternallyDefinedCertificationRequest.saveToTag(Tag);
				return;
				
			}
			// The tagged request writes itself and sets Tag's id to 0xa0.
			FTaggedCertificationRequest.saveToTag(Tag);
			return;
			
		}
		while (false);
	}
	
	public final void setCertReqMsg(byte[] value)
	{
		FCertReqMsg = SBBufferUtils.cloneArray(value);
	}
	
	public final void setExternallyDefinedCertificationRequest(TElExternallyDefinedCertificationRequest value)
	{
		FExternallyDefinedCertificationRequest = value;
	}
	
	public final void setTaggedCertificationRequest(TElTaggedCertificationRequest value)
	{
		FTaggedCertificationRequest = value;
	}
	
}
