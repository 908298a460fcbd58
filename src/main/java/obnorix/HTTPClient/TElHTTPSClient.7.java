package obnorix.HTTPClient;

import java.util.Date;
import rtl.ArrayHelper;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLClient.EElSSLClientConnectionLostError;
import obnorix.SSLClient.EElSocketClientConnectionLostError;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	 protected boolean 
		  F100ContinueReceived,
		  FMoreAuth;

	 protected TSBObjectList 
		  FDataStreams = new TSBObjectList(),
		  FSentStreams = new TSBObjectList();

	 protected TElHTTPRequestParams 
		  FRequestParameters;

	 protected TElHTTPChunkedProcessor 
		  FReqChunkedProcessor;

	 protected boolean
		  FUsing100Continue,
		  FDataSentInRequest;

	 protected boolean 
		  FIntoDataRedirection;

	 protected boolean
		  FHeaderParsed;

	 protected int  
		  FServerStatusCode;

	 protected boolean 
		  FEndOfDocument;

	 protected TSBHTTPClientConnStage 
		  FConnStage;

	 protected boolean 
		  FReadUsingEvent,
		  FChunkedReq;

	 protected long FToUpload;
	 protected long FUploaded;

    protected TElHTTPCompressedProcessor 
		  FRequCompressedProcessor;

	 // Moves fully sent data streams (all of them when forced) to the sent list;
	 // optionally frees the sent streams and clears that list.
	 public final void moveStreamsToSent(boolean forceToSent, boolean disposeSent) {
		
		  TElDataStream dataStream;
		  int i;

        TElDumper debug_dll =SBDumper.Dumper;
        if (debug_dll != null && debug_dll.getLevel().fpcOrdinal() != 0){
           String[] ArgArray = new String[1];
           ArrayHelper.initStringElement(ArgArray, 0);
           ArgArray[0] = "";
           ArrayHelper.appendString(ArgArray,"ForceToSent: ",SBUtils.sbBoolToStr(forceToSent));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","ComposeRequest",ArgArray[0]);
           String[] ArgArray_2 = new String[1];
           ArrayHelper.initStringElement(ArgArray_2, 0);
           ArgArray_2[0] = "";
           ArrayHelper.appendString(ArgArray_2,"DisposeSent: ",SBUtils.sbBoolToStr(disposeSent));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","ComposeRequest",ArgArray_2[0]);
        }

		  i = 0;
		  // The index advances only when nothing was removed, because removeAt shifts the next
		  // item into slot i.
		  while (FDataStreams.getCount() > i) {
		  
				dataStream = (TElDataStream)(FDataStreams.getItem(i));
				// if necessary move only streams, which were fully sent
				if (forceToSent || (dataStream.getStream().getLength() == dataStream.getStream().getPosition())) {
					
					 FDataStreams.removeAt(i);
					 FSentStreams.add_2(dataStream);
				}
				else {
					
					 i++;
				}
		  }

		  if (disposeSent) {
		  
				// Every wrapper is freed, but its stream only when FreeOnSent is set.
				for (i = 0; i <= FSentStreams.getCount() - 1; i++) {
				
					 dataStream = ((TElDataStream)(FSentStreams.getItem(i)));
					 if (dataStream.getFreeOnSent()) {
						  dataStream.getStream().Free();
					 }

				// The stream reference is dropped before the wrapper is freed, whether or not the
				// stream itself was freed.
				dataStream.setStream(null);
				    
                    Object[] tempVar = {dataStream};
				    SBUtils.freeAndNil(tempVar);
				    dataStream = (TElDataStream) tempVar[0];
				
					FSentStreams.setItem(i, null);
				}

				FSentStreams.clear();
		  }

	 }

	 public final int options(String url) {
		  int Result = 0;

        TElDumper debug_dll =SBDumper.Dumper;
        if (debug_dll != null && debug_dll.getLevel().fpcOrdinal() != 0){
           String[] ArgArray = new String[1];
           ArrayHelper.initStringElement(ArgArray, 0);
           ArgArray[0] = "";
           ArrayHelper.appendString(ArgArray,"URL: ",url);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options",ArgArray[0]);
        }

		  // Streams queued for an earlier request are dropped so this request sends no body data;
		  // content length is reset to -1.
		  FDataStreams.clear();
		  FRequestParameters.setContentLength(-1L);
		  Result = performRequest(4, url);

        TElDumper debug_dll2 =SBDumper.Dumper;
        if (debug_dll2 != null && debug_dll2.getLevel().fpcOrdinal() != 0){
           String[] ArgArray_2 = new String[1];
           ArrayHelper.initStringElement(ArgArray_2, 0);
           ArgArray_2[0] = "";
           ArrayHelper.appendString(ArgArray_2,"Result: ",SBStrUtils.intToStr(Result));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options",ArgArray_2[0]);
        }

		  return Result;
	 }

    /**
     *    Sends the queued request data and processes incoming data until the
     *    document ends. Returns 0 or an error code.
     */
	 public final int performExchange() {
		  int Result = 0;

		  boolean shouldChunked, lastChunkSkipped, abortCurrent;
		  int exchangeTime;
        byte[] sendBuffer, trashBuf;
		  int toTransfer, bytesRead, sentInLoop;
		  TElDataStream dataStream;
		  long lDatacnt;
        TSBInteger readCnt;
        TSBBoolean abort;
        int sleepSum;

        Date dc;

        byte[] toSend;
        int sizeToSend;
        TElHTTPChunkedProcessor pch;

        try {
        readCnt = new TSBInteger();
        abort = new TSBBoolean();

        PerformExchangeVars o = new PerformExchangeVars();
        trashBuf = new byte[0];
        o.closeOk = false;
        o.reqWithBody = false;
        o.self = this;

        TSBBoolean.assign(false).fpcDeepCopy(abort);
        TSBInteger.assign(0).fpcDeepCopy(readCnt);
        SBUtils.emptyArray();
        sendBuffer = (byte[]) ArrayHelper.resizeArray(trashBuf, new byte[o.self.getSendBufferSize()], false, true);
        o.self.FLastOpTick = (int)SBUtils.getTickCount();

        try {
		  cur_blk_152: {

				// Progress is reported once before sending. Aborting here cancels the request and
				// returns 0.
				o.self.doProgress(o.self.FToUpload, 0, abort);
		  
				if (TSBBoolean.assign(abort)) {
				
					 o.self.cancelRequest();
					 break cur_blk_152;
				}

				sentInLoop = 0;
				lastChunkSkipped = false;
				bytesRead = 0;
				lDatacnt = 0;
				abortCurrent = false;
				sleepSum = 0;

                while (!o.self.FEndOfDocument) {
                    if (!o.self.doMessageLoop(true)) {
                        // A failing message loop ends the exchange with 0x12001; the 100 Continue
                        // wait throws the same code.
                        Result = 0x12001;
                        break cur_blk_152;
                    }

                    // Status 101 means the server switched protocols, so this exchange stops here.
                    if (o.self.FEndOfDocument || (o.self.FHeaderParsed && (o.self.FServerStatusCode == 101))) break;


                    // The event is asked for data only after a stream was completed in this pass,
                    // and only until it returns 0 bytes. A 0-byte result still queues an empty
                    // stream, which marks the last chunk.
                    if (o.self.FReadUsingEvent && (sentInLoop != 0) && !lastChunkSkipped) {
                        o.self.doDynamicDataNeeded(sendBuffer, (sendBuffer != null ? sendBuffer.length : 0), readCnt);

                        lastChunkSkipped = TSBInteger.equal(readCnt, 0);

                        // Queue the data supplied by the event as a stream of its own
                        TElMemoryStream memStream = new TElMemoryStream();

                        if (TSBInteger.greater(readCnt, 0)) {
                            memStream.write(sendBuffer, 0, TSBInteger.assign(readCnt));
                            memStream.setPosition(0);
                        }

                        o.self.FDataStreams.add_2(new TElDataStream(memStream, true));
                    }

                    try {
                        // While more authentication is pending, nothing more is sent once one
                        // stream has been completed.
                        if (o.self.FDataStreams.getCount() > 0 && !abortCurrent && !(o.self.FMoreAuth && (sentInLoop != 0))) {
                            dataStream = (TElDataStream)(o.self.FDataStreams.getItem(0));
                            // Chunked requests ask for the whole free buffer space, and the read
                            // may return fewer bytes. Other requests are capped at what is left in
                            // the stream: a 16384-byte buffer holding 1000 bytes, with 500 left in
                            // the stream, gives 500.
                            toTransfer = (o.self.FChunkedReq ? o.self.getSendBufferSize() - bytesRead :
                                    (int)SBUtils.min((long)(o.self.getSendBufferSize() - bytesRead), SBStreams.streamSize(dataStream.getStream()) - dataStream.getStream().getPosition()));
                            // bytesRead carries over between passes, so several small streams can
                            // share one send buffer.
                            bytesRead = bytesRead + dataStream.getStream().read(sendBuffer, bytesRead, toTransfer);

                            if (SBStreams.streamPosition(dataStream.getStream()) == SBStreams.streamSize(dataStream.getStream())) {
                                o.self.moveStreamsToSent(false, false);
                                lDatacnt++;
                                sentInLoop++;
                            }

                            // Keep filling the buffer while more data is queued and nothing forces sending now
                            if (o.self.FDataStreams.getCount() > 0 && !o.self.FMoreAuth && o.self.getSendBufferSize() > bytesRead
                                    && !o.self.FUsing100Continue && (!o.self.FChunkedReq || !lastChunkSkipped))
                                continue;

                            try {
                                // Chunk encoding applies only after more than one stream has been
                                // completed, since lDatacnt counts completed streams. Until then
                                // data goes out unencoded, even when FChunkedReq is set.
                                if (o.self.FChunkedReq && (lDatacnt > 1)) {

                                    shouldChunked = o.self.getUseCompression(); //use compression was set
                                    // An empty buffer is never passed to the compressor.
                                    if (shouldChunked && (o.self.FRequCompressedProcessor.getDeflated() || o.self.FRequCompressedProcessor.getGzipped()) && (bytesRead > 0)) {
                                        toSend = o.self.FRequCompressedProcessor.encodeData(sendBuffer, 0, bytesRead);
                                        sizeToSend = (toSend != null ? toSend.length : 0);
                                    }
                                    else {
                                        toSend = sendBuffer;
                                        sizeToSend = bytesRead;
                                    }

                                    pch = o.self.FReqChunkedProcessor;

                                    // The terminating chunk is produced only when the queue is
                                    // empty and the event has signalled the end.
                                    toSend = (o.self.FDataStreams.getCount() == 0) && lastChunkSkipped ? pch.encodeLastData(toSend, 0, sizeToSend) : pch.encodeData(toSend, 0, sizeToSend);

                                    if (toSend != null)
                                        sizeToSend = toSend.length;
                                    else
                                        sizeToSend = 0;
                                }
                                else {
                                    toSend = sendBuffer;
                                    sizeToSend = bytesRead;
                                }

                                if (sizeToSend > 0) {
                                    o.self.doSendData(toSend, 0, sizeToSend);

                                    o.self.sendData(toSend, 0, sizeToSend);

                                    // Encoded output is a separate array and is released here.
                                    // sendBuffer is reused and is released only in the finally
                                    // block.
                                    if (sendBuffer != toSend) {
                                        byte[][] destAry_40 = new byte[1][];
                                        ArrayHelper.initElement(destAry_40, 0);
                                        destAry_40[0] = toSend;
                                        SBUtils.releaseArray(destAry_40);
                                    }

                                    o.self.FDataSentInRequest = true;
                                    // Counts bytes as sent, after compression and chunk framing,
                                    // so the total can differ from FToUpload.
                                    o.self.FUploaded += sizeToSend;

                                    o.self.doProgress(o.self.FToUpload, o.self.FUploaded, abort);

                                    // Abort from progress cancels the request without leaving the
                                    // loop here.
                                    if (TSBBoolean.assign(abort))
                                        o.self.cancelRequest();
                                }

                                bytesRead = 0;
                            } catch (EObnoRixError e_18) {

                                TElDumper debug_dll = SBDumper.Dumper;
                                if (debug_dll != null && debug_dll.getLevel().fpcOrdinal() != 0) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","PerformExchange",e_18);
                                }

                                // The error code is kept and further sending stops. It is raised
                                // as a lost connection once the socket has nothing to read.
                                Result = e_18.getErrorCode();
                                abortCurrent = true;
                            } catch (Exception e_17) {

                                // The default handler decides whether the exception propagates;
                                // otherwise sending just stops.
                                if (SBBaseClasses.defaultExceptionHandler(e_17)) {
                                    throw e_17;
                                }
                                abortCurrent = true;
                            }

                            if (o.self.FUsing100Continue) {

                                // Waits for 100 Continue until it arrives or the socket timeout is
                                // used up; a timeout of 0 waits without limit. sleepSum is never
                                // reset, so it totals the wait across all sends in this call.
                                while (!o.self.F100ContinueReceived && (o.self.getSocketTimeout() > sleepSum || o.self.getSocketTimeout() == 0)) {

                                    dc = SBUtils.utcNow();
                                    if (!o.self.doMessageLoop(true))
                                        throw new EElSSLClientConnectionLostError(0x12001, "");
                                    else if (!o.self.FSocket.canReceive(200)) {
                                        if (abortCurrent)
                                            throw new EElSSLClientConnectionLostError(Result, "");
                                    }
                                    else {
                                        o.self.FClient.dataAvailable();
                                    }

                                    // Adding 0.5 before rounding makes every poll count at least 1
                                    // ms toward the timeout. For example, 0 ms elapsed adds 1, and
                                    // 200 ms adds 201.
                                    sleepSum = sleepSum + Math.round(SBUtils.utcNow().getTime() - dc.getTime() + 0.5F);
                                }
                            }

                            // The request is complete when the queue is empty and no event data is
                            // still expected. If headers were already parsed while sending, an
                            // empty call lets response handling continue in the new stage.
                            if (o.self.FDataStreams.getCount() == 0 && (!o.self.FReadUsingEvent || lastChunkSkipped)) {
                                o.self.dataRequestSent();
                                o.self.FConnStage = TSBHTTPClientConnStage.csResponse;
                                if (o.self.FHeaderParsed) {
                                    o.self.handleIncomingData(o.self.FClient, SBUtils.emptyArray());
                                }
                            }
                        }

                        // Poll for incoming data; wait only in connection stage 2
                        exchangeTime = 200;
                        if (o.self.FConnStage.fpcOrdinal() != 2)
                            exchangeTime = 0;

                        // With nothing to read after a send error, the stored error code is raised
                        // as a lost connection.
                        if (!o.self.FSocket.canReceive(exchangeTime)) {
                            if (abortCurrent)
                                throw new EElSSLClientConnectionLostError(Result, "");
                        }
                        else {
                            o.self.FClient.dataAvailable();
                        }
                    } catch (EElSocketClientConnectionLostError e_14) {

                        // Result is passed in an array so the handler can change it.
                        int[] tempResult = {Result};
                        handleConnCloseException(o, e_14, e_14.getErrorCode(), tempResult);
                        Result = tempResult[0];
                        break;
                    } catch (EElSSLClientConnectionLostError e_15) {

                        int[] tempResult = {Result};
                        handleConnCloseException(o, e_15, e_15.getErrorCode(), tempResult);
                        Result = tempResult[0];
                        break;
                    } catch (Exception e_16) {

                        // On any other error every queued stream is forced to the sent list and
                        // freed, and the connection is closed before rethrowing.
                        moveStreamsToSent(true, true);
                        o.self.freeAfterReceiving();

                        o.self.close(true);

                        throw e_16;
                    }

                } //while

                if (o.self.FIntoDataRedirection)
                {
                   o.self.returnSentStreams();
                }

        } //cur_blk_152
        } finally
        {
           // Runs on every exit path, including errors and the early abort.
           byte[][] destAry_41 = new byte[1][];
           ArrayHelper.initElement(destAry_41, 0);
           destAry_41[0] = sendBuffer;
           SBUtils.releaseArray(destAry_41);
        }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }

        return Result;
	 }

}
