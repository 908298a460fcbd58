/*
 * Connects the TSP server to streams. loadRequestFromStream reads every remaining byte of a stream
 * into one buffer and passes it to processRequest, and saveReplyToStream asks createReply for an
 * encoded reply and writes it out. Each method releases its working buffer before it returns its
 * status.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElFileTSPServer extends TElCustomTSPServer 
{
	public TElFileTSPServer(TSBBaseObject Owner) {
		super(Owner);
	}
	
	public final int loadRequestFromStream(TElStream Stream) {
		int result = 0;
		// The buffer is sized from the bytes left in the stream, cast to int, so the read starts
		// at the stream's current position.
		byte[] Buf = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[(int)SBStreams.streamBytesRemaining(Stream)], false, true);
		Stream.read(Buf, 0, Buf != null ? Buf.length : 0);
		int requestResult;
		requestResult = processRequest(Buf);
		result = requestResult;
		byte[][] releaseRef = new byte [1][];
		ArrayHelper.initBytesRef(releaseRef, 0);
		releaseRef[0] = Buf;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final boolean saveReplyToStream(int operationId, int requestIndex, TElStream OutStream) {
		boolean result = false;
		boolean replyCreated;
		byte[] Buf = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initBytesRef(bufRef, 0);
		bufRef[0] = Buf;
		replyCreated=createReply(operationId, requestIndex, bufRef);
		Buf = bufRef[0];
		// Nothing is written when createReply returns false, and the same flag is returned to the
		// caller.
		if (replyCreated)
		{
			OutStream.write(Buf, 0, Buf != null ? Buf.length : 0);
		}
		result = replyCreated;
		byte[][] releaseRef = new byte [1][];
		ArrayHelper.initBytesRef(releaseRef, 0);
		releaseRef[0] = Buf;
		SBUtils.releaseArray(releaseRef);
		return result;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	public TElFileTSPServer() {
	}
}
