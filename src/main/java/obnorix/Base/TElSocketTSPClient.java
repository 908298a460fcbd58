/*
 * Requests a timestamp over a plain TCP socket. timestamp closes any earlier connection and
 * connects to FAddress and FPort. It then wraps the request from createRequest in a
 * length-prefixed frame, sends it, reads a 4-byte length and the reply frame, and dispatches on
 * the frame's type byte. Failure codes are reported through doTSPError and returned, and
 * FErrorMessage holds the text from a server error frame. The single TElSocket is owned by the
 * client and freed in Destroy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElSocketTSPClient extends TElCustomTSPClient
{
	protected String FAddress;
	protected int FPort;
	protected TElSocket FSocket;
	protected int FSocketTimeout;
	protected String FErrorMessage;
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] tmpObject0 = new Object[1];
		tmpObject0[0] = FSocket;
		obnorix.Base.SBUtils.freeAndNil(tmpObject0);
		FSocket = (TElSocket)tmpObject0[0];
		super.Destroy();
	}
	
	public String getAddress()
	{
		return FAddress;
	}
	
	public String getErrorMessage()
	{
		return FErrorMessage;
	}
	
	public int getPort()
	{
		return FPort;
	}
	
	public obnorix.Base.TElSocket getSocket()
	{
		return FSocket;
	}
	
	public int getSocketTimeout()
	{
		return FSocketTimeout;
	}
	
	public final void prepareSocket()
	{
		try
		{
			// Closing first lets timestamp be called again on the same socket. An exception from
			// close is rethrown only when defaultExceptionHandler returns true; otherwise it is
			// ignored.
			FSocket.close(true);
		}
		catch( java.lang.Exception E ) 
		{
			if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
				throw E;
		}
	}
	
	public void setAddress(String value)
	{
		FAddress = value;
	}
	
	public void setPort(int value)
	{
		FPort = value;
	}
	
	public void setSocketTimeout(int value)
	{
		FSocketTimeout = value;
	}
	
	@Override
	public int timestamp(byte[] timestampRequest, TElTSPReply reply)
	{
		try
		{
			byte[] tspreq;
			byte[] tmpBuf;
			int transferred;
			byte[] TSPRespBody;
			int ret;
			byte[] buf;
			int srvResult;
			int srvFailInfo;
			tspreq = new byte[0];
			tmpBuf = new byte[0];
			TSPRespBody = new byte[0];
			buf = new byte[0];
			ret = 0;
			srvResult = 0x0000;
			srvFailInfo = 0x0000;
			// Reply fields are reset first, so a call that fails before a reply is parsed leaves
			// them zero and empty rather than holding an earlier result.
			reply.ServerResult = 0x0000;
			reply.FailureInfo = 0x0000;
			reply.ReplyCMS = SBUtils.emptyArray();
			String statusString = "";
			try
			{
				FErrorMessage = "";
				//make sure the socket is closed
				prepareSocket();
				FSocket.setAddress(FAddress);
				FSocket.setPort(FPort);
				//do connect
				ret = FSocket.connect(FSocketTimeout);
				
				if (ret != 0)
				{
					// A connection failure is reported with the connect result code and empty
					// status text.
					doTSPError(ret, reply.ServerResult, reply.FailureInfo, "");
					return ret;
				}
				byte[][] tmpT = new byte[1][];
				ArrayHelper.initArrayElement(tmpT, 0);
				tmpT[0] = tspreq;
				// createRequest writes the encoded request into the one-element array, and tspreq
				// is read back from it.
				ret = createRequest(timestampRequest, tmpT);
				tspreq=tmpT[0];
				
				if (ret != 0)
				{
					doTSPError(ret, reply.ServerResult, reply.FailureInfo, "");
					return ret;
				}
				//we got request; we just have to send it through the socket...
				//prefix the request with its 4-byte big-endian length and a zero type byte
				tmpBuf = (byte[])ArrayHelper.setLength(tmpBuf, new byte[(tspreq != null ? tspreq.length : 0) + 5], false, true);
				
				// The length field also counts the type byte, so a 100-byte request gives length
				// 101 inside a 105-byte frame.
				SBBufferUtils.writeDWordToByteArrayBE(((tspreq != null ? tspreq.length : 0) + 1), tmpBuf, 0);
				tmpBuf[4] = (byte)(0x00);
				SBBufferUtils.sbMove(tspreq, 0, tmpBuf, 5, (tspreq != null ? tspreq.length : 0));
				transferred = 0;
				int i = 0;
				int toTransfer = (tspreq != null ? tspreq.length : 0) + 5;
				// send may transfer fewer bytes than asked, so the loop moves offset i forward by
				// transferred and sends the rest; 105 bytes sent as 64 and then 41 takes two
				// calls.
				while( toTransfer > 0 ) 
				{
					int[] tmpT1 = new int[] {transferred};
					ret = FSocket.send(tmpBuf, i, toTransfer, tmpT1);
					transferred = tmpT1[0];

					if (ret != 0)
					{
						doTSPError(ret, reply.ServerResult, reply.FailureInfo, "");
						return ret;
					}
					i += transferred;
					toTransfer -= transferred;
				}
				
				// These values are still zero here, and they are what the error reports during
				// receipt pass on.
				srvResult = reply.ServerResult;
				srvFailInfo = reply.FailureInfo;
				//ok, send complete. now we can receive the first 4 bytes (reply length)
				int bufferSize = 4;
				int bufferOffset = 0;
				// Reads until exactly 4 bytes have arrived, since receive may return fewer. The
				// bytes are assembled at the start of tmpBuf, which is at least 5 bytes long after
				// the send step.
				while( bufferSize > 0 ) 
				{
					buf = (byte[])ArrayHelper.setLength(buf, new byte[4], false, true);
					tmpT = new byte[1][];
					ArrayHelper.initArrayElement(tmpT, 0);
					tmpT[0] = buf;
					int[] tmpT1 = new int[] {transferred};
					ret = FSocket.receive(tmpT, bufferSize, tmpT1);
					buf = tmpT[0];
					transferred = tmpT1[0];

					if (ret != 0)
						break;
					SBBufferUtils.sbMove(buf, 0, tmpBuf, bufferOffset, transferred);
					bufferOffset += transferred;
					bufferSize -= transferred;
				}
				
				if (ret != 0)
				{
					doTSPError(ret, srvResult, srvFailInfo, "");
					return ret;
				}
				// Decodes the big-endian length, and masking with 0xff stops bytes above 0x7F from
				// sign-extending, so 00 00 01 2C gives 300. Accepted lengths run from 1 to 65535,
				// and larger or smaller values fail with different codes.
				int replySize = (tmpBuf[0] & 0xff) << 24 | (tmpBuf[1] & 0xff) << 16 | (tmpBuf[2] & 0xff) << 8 | (tmpBuf[3] & 0xff);
				//check reply size
				if (replySize > 65535)
				{
					ret = 0x14002;
					doTSPError(ret, srvResult, srvFailInfo, "");
					return ret;
				}
				// A length below 1 includes the negative value decoded when the first byte is 0x80
				// or more.
				if (replySize < 1)
				{
					ret = 0x14001;
					doTSPError(ret, srvResult, srvFailInfo, "");
					return ret;
				}
				//allocate buffer for reply
				tmpBuf = (byte[])ArrayHelper.setLength(tmpBuf, new byte[replySize], false, true);
				
				// and start receiving
				bufferSize = replySize;
				bufferOffset = 0;
				// The same partial-read loop as for the length, now filling the reply-sized tmpBuf
				// from offset 0.
				while( bufferSize > 0 ) 
				{
					buf = (byte[])ArrayHelper.setLength(buf, new byte[replySize], false, true);
					tmpT = new byte[1][];
					ArrayHelper.initArrayElement(tmpT, 0);
					tmpT[0] = buf;
					int[] tmpT1 = new int[] {transferred};
					ret = FSocket.receive(tmpT, bufferSize, tmpT1);
					buf = tmpT[0];
					transferred = tmpT1[0];

					if (ret != 0)
						break;
					SBBufferUtils.sbMove(buf, 0, tmpBuf, bufferOffset, transferred);
					bufferOffset += transferred;
					bufferSize -= transferred;
				}

				if (ret != 0)
				{
					doTSPError(ret, srvResult, srvFailInfo, "");
					return ret;
				}
				//ok, we are ready to get response! type identifier is at offset 0
				int respType = tmpBuf[0] & 0xff;
				// The body passed on is the replySize - 1 bytes after the type byte, so a 300-byte
				// frame yields a 299-byte body.
				TSPRespBody = SBBufferUtils.cloneArray(tmpBuf, 1, replySize - 1);
				switch (respType)
				{
					case 0x05:
					{
						int[] tmpT1 = new int[1];
						int[] tmpT2 = new int[1];
						byte[][] tmpT3 = new byte[1][];
						ArrayHelper.initArrayElement(tmpT3, 0);
						String[] tmpT4 = new String[1];
						ArrayHelper.initStringElement(tmpT4, 0);
						// processReply fills the server result, failure info, reply CMS and status
						// string through one-element arrays, which are copied into reply. Only a
						// zero result goes on to matchTSPRequirements against the original
						// request.
						ret = processReply(TSPRespBody, tmpT1, tmpT2, tmpT3, tmpT4);
						reply.ServerResult = tmpT1[0];
						reply.FailureInfo = tmpT2[0];
						reply.ReplyCMS = tmpT3[0];
						statusString = tmpT4[0];
						if (ret == 0)
							ret = matchTSPRequirements(timestampRequest);
						
						break;
					}
					
					case 0x06:
					{
						// The body of an error frame is stored as the server's message text, and
						// the call fails with a fixed code and empty status text.
						FErrorMessage = SBUtils.stringOfBytes(TSPRespBody);
						ret = 0x14004;
						statusString = "";
						
						break;
					}
					
					default:
					{
						// Any other frame type fails with its own code.
						ret = 0x14003;
						break;
					}
					
				}
				
				// Only this last report passes the parsed status text and the server values taken
				// from reply.
				if (ret != 0)
					doTSPError(ret, reply.ServerResult, reply.FailureInfo, statusString);
				return ret;
			}
			finally
			{
				// Runs on every return or exception and hands the body, receive, request and frame
				// buffers to releaseArrays, each wrapped in a single-element array.
				byte[][] tmpT = new byte[1][];
				ArrayHelper.initArrayElement(tmpT, 0);
				tmpT[0] = TSPRespBody;
				byte[][] tmpT1 = new byte[1][];
				ArrayHelper.initArrayElement(tmpT1, 0);
				tmpT1[0] = buf;
				byte[][] tmpT2 = new byte[1][];
				ArrayHelper.initArrayElement(tmpT2, 0);
				tmpT2[0] = tspreq;
				byte[][] tmpT3 = new byte[1][];
				ArrayHelper.initArrayElement(tmpT3, 0);
				tmpT3[0] = tmpBuf;
				SBUtils.releaseArrays(tmpT, tmpT1, tmpT2, tmpT3);
			}
		}
		catch( Throwable thrown )
		{
			// Any throwable leaves unchanged; sneakyRethrow lets checked exceptions pass without a
			// throws clause.
			throw sneakyRethrow(thrown);
		}
	}
	
	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
		// return type only lets callers write throw.
		throw (T) thrown;
	}
	
	
	
	public TElSocketTSPClient(TSBBaseObject owner)
	{
		super();
		FAddress = "";
		// 318 is the port registered for the Time-Stamp Protocol over TCP; both constructors apply
		// the same defaults.
		FPort = 318;
		FSocket = new TElSocket();
		FSocket.setSocketType(0);
		FSocketTimeout = 0;
		FErrorMessage = "";
	}
	
	public TElSocketTSPClient()
	{
		super();
		FAddress = "";
		FPort = 318;
		FSocket = new TElSocket();
		FSocket.setSocketType(0);
		FSocketTimeout = 0;
		FErrorMessage = "";
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
