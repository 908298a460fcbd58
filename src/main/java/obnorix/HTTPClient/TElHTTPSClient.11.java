package obnorix.HTTPClient;

import java.util.Date;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPEncodingProcessor;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * HTTP client built on the simple SSL client. The fields below hold per-request state;
 * resetConnectionPartial and resetConnectionComplete put it back to its starting values.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	
	protected TElHTTPChunkedProcessor FReqChunkedProcessor;		// request chunked processor
	protected TElHTTPChunkedProcessor FRespChunkedProcessor;	// response chunked processor
	
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;
	protected TElHTTPCompressedProcessor FRespTransCompressedProcessor; 
	protected TElHTTPCompressedProcessor FRequCompressedProcessor; 
	
	protected boolean FReadUsingEvent; 
	protected boolean FIntoDataRedirection; 
	
	protected String FRelocationURL; 						// redirection URL
	protected TElHTTPRequestParams FRequestParameters; 
	protected boolean FDataSentInRequest; 
	protected boolean FChunked; 
	protected boolean FChunkedReq; 
	protected boolean FUsing100Continue; 
	protected boolean F100ContinueReceived; 
	protected boolean FHeaderParsed; 
	protected boolean FEndOfDocument; 
	protected boolean FSkipData;
	protected boolean FIgnoreUnknownTransferEncodings;
	protected boolean FMoreAuth;
	protected int FContentStart; 
	protected long FPassedLength; 	
	protected long FUploaded;                             // Number of bytes uploaded
	protected long FDownloaded;						// Number of bytes downloaded
	protected byte[] FBuffer;
	protected TElStringList FTransferEncodings;
	/**
	 * One carry-over buffer per Transfer-Encoding stage plus a final one for fully decoded output.
	 * Stage k feeds stage k+1, so the array needs FTransferEncodings.getCount() + 1 entries.
	 */
	protected byte[][] FTransferEncodingStates;

	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected int FDigestStep;
	protected int FBasicStep;
	protected int FRelocationCount;
	protected Date FDate;
	
	/**
	 * Buffer2 is a one-element in/out holder. Its entry is replaced by an empty array once its
	 * bytes have been taken over, so the caller can tell they were consumed. NoMoreData is written
	 * on every path except empty input.
	 */
	public final void processDataBlock (byte[][] Buffer2, TSBBoolean NoMoreData) {		
		TSBBoolean ContentNoMoreData = new TSBBoolean();
		TSBHTTPEncodingProcessorRef Processor = new TSBHTTPEncodingProcessorRef();
		byte[] ResultBuffer;
		byte[] SourceBuffer2 = new byte[0];
		
		int i;
		byte[] Buffer = Buffer2[0];

		TSBBoolean ActualNoMoreData = new TSBBoolean();
		int DecodedBytes = 0;
		TSBBoolean Handled = new TSBBoolean();

		// Runs once; each break is an early exit.
		do
		{
			// Null or empty input returns at once and leaves NoMoreData as the caller set it.
			if ((Buffer != null ? Buffer.length : 0) == 0)
			{
				break;
			}
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "ProcessDataBlock", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", Buffer2[0], 0, (Buffer2[0] != null ? Buffer2[0].length : 0));
			}
			
		
			boolean HasTransferEncoding = (FTransferEncodings != null) && (FTransferEncodings.getCount() > 0);
			boolean HasContentEncoding = (FRespCompressedProcessor.getGzipped()) || (FRespCompressedProcessor.getDeflated());
			// Stays false unless a transfer decoder reports the end of its data.
			TSBBoolean.assign(false).fpcDeepCopy(ActualNoMoreData);

			if (HasTransferEncoding)
			{
				// Bytes a decoder could not use last time stay at the front of stage 0, so new
				// input is appended after them.
				FTransferEncodingStates[0] = SBUtils.sbConcatArrays(FTransferEncodingStates[0], Buffer2[0]);

				// Decode starting with the last listed encoding; state buffers are walked from the first one
				{
					int StopIndex = 0;
					int StateIndex = 0;
					// Encodings are listed in the order they were applied, so decoding walks the
					// list backwards while StateIndex walks forwards.
					i = FTransferEncodings.getCount() - 1;
					if (i >= 0)
					do
					{
						// Take the buffered data of this decoding stage
						byte[] Buffer1 = FTransferEncodingStates[StateIndex]; 
						int BufferLen = (Buffer1 != null ? Buffer1.length : 0);

						// .. and dispatch it through an appropriate encoding processor
						if (SBStrUtils.stringEquals(FTransferEncodings.getString(i), (String)"CHUNKED"))
						{
							int[] DecodedRef = {DecodedBytes};
							ResultBuffer = FRespChunkedProcessor.decodeData(Buffer1, 0, BufferLen, DecodedRef, ActualNoMoreData);
							DecodedBytes = DecodedRef[0];
						}
						else
						{
							if ((SBStrUtils.stringEquals(FTransferEncodings.getString(i), (String)"GZIP")) || 
								(SBStrUtils.stringEquals(FTransferEncodings.getString(i), (String)"DEFLATED")))
							{
								// A gzip or deflate transfer encoding needs
								// FRespTransCompressedProcessor to be in gzip or deflate mode.
								// Otherwise the block fails with error 100362.
								if ((!FRespTransCompressedProcessor.getGzipped()) && (!FRespTransCompressedProcessor.getDeflated()))
								{
									throw new EElHTTPSClientError(100362,
										"Error while decoding response Transfer-Encoding");
								}
								
								int[] DecodedRef = {DecodedBytes};
								ResultBuffer = FRespTransCompressedProcessor.decodeData(Buffer1, 0, BufferLen, DecodedRef, ActualNoMoreData);
								DecodedBytes = DecodedRef[0];
							}
							else
							{
								TSBBoolean.assign(false).fpcDeepCopy(Handled);
								doUnsupportedTransferEncoding(FTransferEncodings.getString(i), Processor, Handled);
								TElHTTPEncodingProcessor EncodingProcessor = Processor.Value;
																		
								// The handler must set Handled and also return a processor. Either
								// one alone counts as unhandled.
								if ((!TSBBoolean.and(Handled, EncodingProcessor != null)))
								{
									if (!FIgnoreUnknownTransferEncodings)
									{
										throw new EElHTTPSClientError(100361,
											"Unknown encoding in Transfer-Encoding header");
									}
									else
									{
										// When unknown encodings are ignored, the stage passes its
										// whole buffer through unchanged and counts it all as
										// consumed.
										DecodedBytes = (Buffer1 != null ? Buffer1.length : 0);
										ResultBuffer = SBStrUtils.sbCopy(Buffer1);
									}
								}
								else
								{
									int[] DecodedRef = {DecodedBytes};
									ResultBuffer = EncodingProcessor.decodeData(Buffer1, 0, BufferLen, DecodedRef, ActualNoMoreData);
									DecodedBytes = DecodedRef[0];
								}
							}
						}

						// Everything buffered has been consumed
						if (BufferLen <= DecodedBytes)
						{
							FTransferEncodingStates[StateIndex] = new byte[0];
						}
						else
						{
							// Store the rest...

							int buflen = BufferLen - DecodedBytes;

							SBUtils.sbMove(FTransferEncodingStates[StateIndex], DecodedBytes, FTransferEncodingStates[StateIndex], 0, buflen);

							FTransferEncodingStates[StateIndex] = (byte[]) ArrayHelper.copyInto(FTransferEncodingStates[StateIndex], new byte[buflen], false, true);
						}

						// The resulting buffer is appended to the next decoding stage's buffer
						FTransferEncodingStates[StateIndex + 1] = SBUtils.sbConcatArrays(FTransferEncodingStates[StateIndex + 1], ResultBuffer);
						StateIndex = StateIndex + 1;

						// The input buffer has been taken over by the first decoding stage
						if ((FTransferEncodings.getCount() - 1) == i)
						{
							Buffer2[0] = new byte[0];
						}

						i = i - 1;
					}
					while (!(i == (StopIndex-1)));
				}

				// So, taking a single buffer from the very last decoding stage
				ResultBuffer = FTransferEncodingStates[FTransferEncodingStates.length - 1];
				// Cleared so the same decoded bytes are not delivered again on the next call.
				FTransferEncodingStates[FTransferEncodingStates.length - 1] = SBUtils.emptyArray();
			}
		else
		{
			//  This means that there was no prior encodings, so we simply read it from where we have to.
			ResultBuffer = Buffer2[0];
		}

			if ((ResultBuffer != null ? ResultBuffer.length : 0) != 0)
			{
				// Pass the data through the decompressor if a content encoding is set
				TSBBoolean.assign(!HasContentEncoding).fpcDeepCopy(ContentNoMoreData);

				if (HasContentEncoding)
				{
					SourceBuffer2 = ResultBuffer;
					ResultBuffer = FRespCompressedProcessor.decodeData(SourceBuffer2, 0, (SourceBuffer2 != null ? SourceBuffer2.length : 0), new int[]{DecodedBytes}, ContentNoMoreData);

					// With a transfer encoding, Buffer2 was already emptied inside the stage loop.
					if (!HasTransferEncoding)
					{
						Buffer2[0] = new byte[0];
					}

					if ((ResultBuffer != null ? ResultBuffer.length : 0) > 0)
					{
						// Then this Decompressed data goes to buffers up to the caller
						handleReadyData(ResultBuffer);
					}
				}
				else
				{
					// Then this raw data goes to buffers up to the caller
					handleReadyData(ResultBuffer);
				}

				if ((!HasContentEncoding) && (!HasTransferEncoding))
				{
					Buffer2[0] = new byte[0];
				}

				// End of data is reported only when both the transfer layer and the content layer
				// report it.
				TSBBoolean.assign(TSBBoolean.and(ActualNoMoreData, ContentNoMoreData)).fpcDeepCopy(NoMoreData);

				// These buffers are released only after handleReadyData has returned.
				byte[][] SourceHolder = new byte[1][];
				ArrayHelper.clearElement(SourceHolder, 0);
				SourceHolder[0] = SourceBuffer2;
				SBUtils.releaseArray(SourceHolder);

				byte[][] ResultHolder = new byte[1][];
				ArrayHelper.clearElement(ResultHolder, 0);
				ResultHolder[0] = ResultBuffer;
				SBUtils.releaseArray(ResultHolder);

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
						"TElHTTPSClient", "ProcessDataBlock", "NoMoreData: " + SBUtils.sbBoolToStr(TSBBoolean.assign(NoMoreData)));
				}
				
				break;
			}
			else
			{
				// No data to process; report the end-of-data state of the transfer decoders
				ActualNoMoreData.fpcDeepCopy(NoMoreData);

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
						"TElHTTPSClient", "ProcessDataBlock", "NoMoreData: " + SBUtils.sbBoolToStr(TSBBoolean.assign(NoMoreData)));
				}
				
				break;
			}
		}
		while (!(false));
		
		
	}
	
	/**
	 * Passes a content length of -1.
	 */
	public final int put(String url) {
		return put(url, -1L);
	}
	
	public final int put(String url, long contentLength) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
		}

		int result = 0;
		// Only this overload sets FReadUsingEvent and leaves FDataStreams empty. The data
		// overloads queue a stream instead.
		FReadUsingEvent = true;
		FDataStreams.clear();
		FRequestParameters.setContentLength(contentLength);
		// Every put overload passes the same request code, 7.
		result = performRequest(7, url);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	public final int put(String url, String data) {
		TElMemoryStream stream;
		byte[] b;
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Content: " + data);
		}

		stream = new TElMemoryStream();
		// The string body is sent as UTF-8 bytes.
		b = SBStrUtils.strToUTF8(data);

		stream.write(b, 0, (b != null ? b.length : 0));

		byte[][] dataHolder = new byte[1][];
		ArrayHelper.clearElement(dataHolder, 0);
		dataHolder[0] = b;
		// The byte copy is released only after it has been written into the stream.
		SBUtils.releaseArray(dataHolder);
		// Rewound so the request reads the body from its first byte.
		stream.setPosition(0L);
		FDataStreams.clear();
		// The data overloads always pass -1 as the content length instead of the body size.
		FRequestParameters.setContentLength(-1L);
		// The second argument matches closeDataStream in the stream overload, so the request side
		// closes this internal stream.
		FDataStreams.add_2(new TElDataStream(stream, true));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	/**
	 * The caller's stream is queued as it is, with no rewind. closeDataStream decides whether it
	 * is closed with the request. A null stream is only logged as empty.
	 */
	public final int put(String url, TElStream data, boolean closeDataStream) {
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			if (data == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "Put", "Content: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "Put", "Content:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data);
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "CloseStream: " + SBUtils.sbBoolToStr(closeDataStream));
		}

		FRequestParameters.setContentLength(-1L);
		
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(data, closeDataStream));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	public final int put(String url, byte[] data) {
		TElMemoryStream stream;
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, 0, (data != null ? data.length : 0));
		}

		stream = new TElMemoryStream();

		stream.write(data, 0, (data != null ? data.length : 0));
		stream.setPosition(0L);

		FDataStreams.clear();

		FRequestParameters.setContentLength(-1L);
		
		FDataStreams.add_2(new TElDataStream(stream, true));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	public final int put(String url, byte[] data, int startIndex, int dataLen) {
		TElMemoryStream stream;
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, startIndex, dataLen);
		}

		stream = new TElMemoryStream();

		// Only dataLen bytes starting at startIndex are sent.
		stream.write(data, startIndex, dataLen);
		stream.setPosition(0L);

		FDataStreams.clear();

		FRequestParameters.setContentLength(-1L);
		
		FDataStreams.add_2(new TElDataStream(stream, true));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	/**
	 * Restarts the Basic and Digest handshakes and drops any pending authorization headers, both
	 * server and proxy.
	 */
	public final void resetAuth() {
		FDigestStep = 0;
		FBasicStep = 0;
		FMoreAuth = false;
		FSkipData = false;
		getAuthorizationRequest().clear();
		getProxyAuthRequest().clear();
	}
	
	/**
	 * Unlike resetConnectionPartial, this also clears the redirect count, the relocation URL and
	 * the 100-continue state. A partial reset therefore keeps redirect counting across hops.
	 */
	public final void resetConnectionComplete() {
		resetConnectionPartial();
		FRelocationCount = 0;
		FRelocationURL = "";
		F100ContinueReceived = false;
		FUsing100Continue = false;
	}
	
	public final void resetConnectionPartial() {
		FChunked = false;
		FChunkedReq = false;
		// The request-side chunked processor is set up with true, the response side with false.
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		FBuffer = new byte[0];
		FRespCompressedProcessor.reset();
		FRespTransCompressedProcessor.reset();
		FRequCompressedProcessor.reset();
		FDataSentInRequest = false;
		FHeaderParsed = false;
		FContentStart = 0;
		FPassedLength = 0;
		FEndOfDocument = false;
		FDownloaded = 0;
		FUploaded = 0;
		FMoreAuth = false;
		FIntoDataRedirection = false;
		// Stamped with the time of the reset.
		FDate = new Date();

	}
}
