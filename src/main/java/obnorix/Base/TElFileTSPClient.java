/*
 * Gets a timestamp reply from a user-supplied event handler. timestamp writes either a request
 * built by createRequest or, in hash-only mode, the raw data into an input stream. It then calls
 * the handler with input and output streams, parses the output with processReply and checks it
 * with matchTSPRequirements. Nonzero codes are reported through doTSPError and returned, and 0
 * means success.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElFileTSPClient extends TElCustomTSPClient
{
	/**
	 * Holds the handler that does the exchange; the accessors move its contents in and out with
	 * fpcDeepCopy rather than replacing this object.
	 */
	protected TSBTimestampNeededEvent FOnTimestampNeeded = new TSBTimestampNeededEvent();
	/**
	 * When true, timestamp passes data to the handler as it is instead of building a request from
	 * it with createRequest.
	 */
	protected boolean FHashOnlyNeeded = false;
	static
	{
		fpc_init_typed_consts_helper();
	}
	public boolean getHashOnlyNeeded()
	{
		return FHashOnlyNeeded;
	}

	public TSBTimestampNeededEvent getOnTimestampNeeded()
	{
		TSBTimestampNeededEvent result = new TSBTimestampNeededEvent();
		FOnTimestampNeeded.fpcDeepCopy(result);
		return result;
	}


	public void setHashOnlyNeeded(boolean value)
	{
		FHashOnlyNeeded = value;
	}

	public void setOnTimestampNeeded(TSBTimestampNeededEvent value)
	{
		value.fpcDeepCopy(FOnTimestampNeeded);
	}


	public TElFileTSPClient()
	{
	}


	public TElFileTSPClient(TSBBaseObject owner)
	{
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public int timestamp(byte[] data, TElTSPReply reply)
	{
		int result = 0;
		TSBBoolean handled = new TSBBoolean();
		byte[] request = new byte[0];
		int res = 0;
		String respMsg = "";
		TElStream inStream = null;
		TElStream outStream = null;
		byte[] tmp = null;
		boolean nonceFlagAdded = false;

		// Cleared first so that every early return leaves the reply with zero codes and an empty
		// CMS.
		reply.ServerResult = 0;
		reply.FailureInfo = 0;
		reply.ReplyCMS = SBUtils.emptyArray();

		// A missing handler or an unset hash algorithm fails with 83971 before any stream is
		// created.
		if ((FOnTimestampNeeded.method.method == null) || (FHashAlgorithm == 0))
		{
			doTSPError(83971, reply.ServerResult, reply.FailureInfo, "");
			result = 83971;
			return result;
		}

		inStream = new TElMemoryStream();
		outStream = new TElMemoryStream();
		try 
		{
			// Each failure sets result and breaks out of this block, so the finally below still
			// frees both streams; falling through leaves result at 0.
			process:
			{
				if (!getHashOnlyNeeded())
				{
					byte[][] requestRef = new byte[1][];
					ArrayHelper.initArrays(requestRef, 0);
					requestRef[0] = request;
					res = createRequest(data, requestRef);
					request = requestRef[0];
					if (res != 0)
					{
						doTSPError(res, reply.ServerResult, reply.FailureInfo, "");
						result = res;
						break process;
					}
					SBStreams.streamWrite(inStream, request, 0, request != null ? request.length : 0);
				}
				else
				{
					SBStreams.streamWrite(inStream, data, 0, data != null ? data.length : 0);
					// No request is built here, so the reply nonce is not checked. The flag is
					// removed from FOptions after this call unless it was already set.
					nonceFlagAdded = (FOptions & SBTSPClient.tsoIgnoreBadNonce) == 0;
					FOptions = SBTSPClient.tsoIgnoreBadNonce | FOptions;
				}

				// Rewound so the handler reads the request from its start rather than from the
				// position the write left.
				inStream.setPosition(0);
				// handled starts as true, so a handler that never sets it counts as having handled
				// the request; only an explicit false gives 83970.
				TSBBoolean.assign(true).fpcDeepCopy(
					handled);
				FOnTimestampNeeded.invoke(this, inStream, outStream, handled);
				if (TSBBoolean.not(handled))
				{
					doTSPError(83970, reply.ServerResult, reply.FailureInfo, "");
					result = 83970;
					break process;
				}
				else
				{
					tmp = (byte[])ArrayHelper.resizeArray(request, new byte[(int)SBStreams.streamSize(outStream)], false, true);
				}

				// An empty or missing reply buffer fails with 83973 before any parsing.
				if ((tmp == null) || (tmp.length == 0))
				{
					doTSPError(83973, reply.ServerResult, reply.FailureInfo, "");
					result = 83973;
					break process;
				}

				outStream.setPosition(0);
				byte[][] replyBuffer = new byte[1][];
				ArrayHelper.initArrays(replyBuffer, 0);
				replyBuffer[0] = tmp;
				SBStreams.streamRead(outStream, replyBuffer, 0, tmp != null ? tmp.length : 0);
				tmp = (byte[])replyBuffer[0];
				int[] serverResult = new int[1];
				int[] failureInfo = new int[1];
				byte[][] replyCMS = new byte[1][];
				ArrayHelper.initArrays(replyCMS, 0);
				String[] message = new String[1];
				ArrayHelper.initStrings(message, 0);
				res = processReply(tmp, serverResult, failureInfo, replyCMS, message);
				reply.ServerResult = (int)serverResult[0];
				reply.FailureInfo = (int)failureInfo[0];
				reply.ReplyCMS = (byte[])replyCMS[0];
				respMsg = (String)message[0];

				// Requirements are checked against the original data only after the reply parsed
				// without error; either failure is reported with the server's message.
				if (res == 0)
				{
					res = matchTSPRequirements(data);
				}

				if (res != 0)
				{
					doTSPError(res, reply.ServerResult, reply.FailureInfo, respMsg);
					result = res;
					break process;
				}
			}
		}
		finally
		{
			Object[] inStreamRef = new Object[] {inStream};
			SBUtils.freeAndNil(inStreamRef);
			inStream = (TElMemoryStream)inStreamRef[0];
			Object[] outStreamRef = new Object[] {outStream};
			SBUtils.freeAndNil(outStreamRef);
			outStream = (TElMemoryStream)outStreamRef[0];
			// Removes the nonce flag only if this call added it, so a flag the caller had already
			// set stays on.
			if (nonceFlagAdded)
			{
				FOptions &= ~SBTSPClient.tsoIgnoreBadNonce;
			}
		}

		return result;
	}

}
