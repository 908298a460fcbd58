/*
 * Runs the framing layer of a WebSocket endpoint over a TElSSLClass connection, with subclasses
 * supplying how bytes go out (intDoSend) and how the connection is closed (intCloseControl).
 * Incoming bytes reach intDoData through the control's data event, collect in FBuffer and are
 * parsed by analyzeBuffer into messages. Each message is decoded by the extension chain and
 * dispatched by opcode to the text, binary, continuation, close, ping and pong handlers, which
 * raise the user events. Outgoing data is cut into frames of at most FFrameLength bytes, and
 * sendMsg encodes and serializes each one while holding the FCS write lock. The close handshake is
 * shared between close and processClose through FClosing and FCloseDesc, and the peer's extension
 * and subprotocol header strings activate and rank the locally configured options.
 */
package obnorix.HTTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDataEvent;
import obnorix.SSLCommon.TElSSLClass;

public abstract class TElWebSocketBase extends EventSender
{
	/**
	 * Connection whose OnData event setControl points at intDoData; while it is null, getActive
	 * reports false and sendMsg throws.
	 */
	protected TElSSLClass FControl;
	/**
	 * Mode value 0 is treated as the client side, and only then are outgoing frames masked.
	 */
	protected int FMode;
	
	protected boolean FOwnControl;
	
	/**
	 * Handlers move in and out of these holders through fpcDeepCopy in the getters and setters,
	 * never by reference assignment; each fires only when its method.method is non-null.
	 */
	protected TSBWSBeforeMsgSendEvent FOnBeforeMsgSend = new TSBWSBeforeMsgSendEvent();
	protected TSBWSMsgReceivedEvent FOnMsgReceived = new TSBWSMsgReceivedEvent();
	protected TSBWSBinaryDataEvent FOnBinaryData = new TSBWSBinaryDataEvent();
	protected TSBWSTextDataEvent FOnTextData = new TSBWSTextDataEvent();
	protected TSBWSPongEvent FOnPong = new TSBWSPongEvent();
	protected TSBWSCloseConnectionEvent FOnCloseConnection = new TSBWSCloseConnectionEvent();
	
	protected TElWebSocketSubProtocols FSubProtocols;
	/**
	 * Cached result of getSubProtocol; once set, it is returned without rescanning FSubProtocols.
	 */
	protected TElWebSocketSubProtocol FSubProtocol;
	protected TElWebSocketExtensions FExtensions;
	
	/**
	 * Largest payload, in bytes, of one outgoing frame built by sendData; defaults to 1024.
	 */
	protected int FFrameLength;
	
	protected String FPeerSubProtocolsStr;
	protected String FPeerExtensionsStr;
	
	/**
	 * Type of the fragmented message in progress: set by a non-final text or binary frame, reset
	 * to wmtNone by the final continuation, and read by processContinuation to route each
	 * fragment.
	 */
	protected TSBMsgType FCurrentMsgType;
	/**
	 * Received bytes not yet consumed as whole frames; analyzeBuffer keeps only the unparsed
	 * remainder.
	 */
	protected byte[] FBuffer;
	/**
	 * Bytes of a UTF-8 character split across text fragments, prepended to the next fragment in
	 * doTextData.
	 */
	protected byte[] FTextTail = new byte[0];

	/**
	 * Set once this side has sent its close frame; from then on sendMsg refuses to send, and
	 * processClose treats the next close frame as the peer's reply.
	 */
	protected boolean FClosing;
	/**
	 * Close code this side sent, reported to OnCloseConnection when the peer's reply arrives.
	 */
	protected short FCloseDesc;
	
	/**
	 * Write lock held by sendMsg for the whole encode and send, so concurrent callers emit whole
	 * frames one after another.
	 */
	protected TElSharedResource FCS;
	
	/**
	 * Owned by this object: Destroy frees it when set.
	 */
	protected EventSender FParentObject;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
		
	/**
	 * Hooks no control; setControl must be called before sending, or sendMsg throws because
	 * getActive is false.
	 */
	public TElWebSocketBase() 
	{
		super();
		FSubProtocols = new TElWebSocketSubProtocols();
		FSubProtocols.FOwner = this;
		FSubProtocol = null;
		FExtensions = new TElWebSocketExtensions();
		
		FFrameLength = 1024;
		FPeerSubProtocolsStr = "";
		FPeerExtensionsStr = "";
		FCurrentMsgType = TSBMsgType.wmtNone;
		FBuffer = new byte[0];
		FClosing = false;
		FCloseDesc = 0;
		FCS = new TElSharedResource();
		FParentObject = null;
	}
	
	/**
	 * Same defaults as the no-argument constructor, and also hooks the control's data event
	 * through setControl.
	 */
	public TElWebSocketBase(TElSSLClass control) 
	{
		super();
		FSubProtocols = new TElWebSocketSubProtocols();
		FSubProtocols.FOwner = this;
		FSubProtocol = null;
		FExtensions = new TElWebSocketExtensions();
		
		FFrameLength = 1024;
		FPeerSubProtocolsStr = "";
		FPeerExtensionsStr = "";
		FCurrentMsgType = TSBMsgType.wmtNone;
		FBuffer = new byte[0];
		FClosing = false;
		FCloseDesc = 0;
		FCS = new TElSharedResource();
		
		setControl(control);
		
		FParentObject = null;
	}
	
	/**
	 * Takes the write lock first, so an in-progress sendMsg finishes before the buffers,
	 * collections and parent object are released.
	 */
	@Override
	public void Destroy()
	{
		FCS.waitToWrite();
		if (FParentObject != null)
		{
			Object[] parentRef = { FParentObject };
			SBUtils.freeAndNil(parentRef);
			FParentObject = (EventSender)parentRef[0];
		}
		String[] subProtocolsStrRef = { FPeerSubProtocolsStr };
		SBUtils.releaseString(subProtocolsStrRef);
		FPeerSubProtocolsStr = subProtocolsStrRef[0];
		String[] extensionsStrRef = { FPeerExtensionsStr };
		SBUtils.releaseString(extensionsStrRef);
		FPeerExtensionsStr = extensionsStrRef[0];
		byte[][] bufferRef = { FBuffer };
		SBUtils.releaseArray(bufferRef);
		FBuffer = bufferRef[0];
		Object[] subProtocolsRef = { FSubProtocols };
		SBUtils.freeAndNil(subProtocolsRef);
		FSubProtocols = (TElWebSocketSubProtocols)subProtocolsRef[0];
		Object[] extensionsRef = { FExtensions };
		SBUtils.freeAndNil(extensionsRef);
		FExtensions = (TElWebSocketExtensions)extensionsRef[0];
		Object[] csRef = { FCS };
		SBUtils.freeAndNil(csRef);
		FCS = (TElSharedResource)csRef[0];
		super.Destroy();
	}
	
	/**
	 * Parses as many whole frames as FBuffer holds, from its start. For example, with 10 buffered
	 * bytes where the first 6 load as a frame and the other 4 do not, the first pass processes the
	 * message and sets pos to 6, the second pass fails and ends the loop, and FBuffer keeps those
	 * 4 bytes for the next intDoData.
	 */
	public final void analyzeBuffer()
	{
		int pos = 0;
		boolean b;
		do
		{
			TElWebSocketMessage msg = new TElWebSocketMessage();
			try
			{
				byte[] buffer = FBuffer;
				// Offers only the bytes after pos; a false result ends the loop without advancing.
				b = msg.loadFromBuffer(buffer, pos, ((buffer != null) ? buffer.length : 0) - pos);
				if (b)
				{
					processMsg(msg);
					// Advances by the whole frame as loadFromBuffer measured it, so the next pass
					// starts at the following frame.
					pos += msg.getFullSize();
				}
			}
			finally
			{
				// The parsed message is freed even when processMsg throws; processMsg frees its
				// decoded copy separately.
				Object[] msgRef = { msg };
				SBUtils.freeAndNil(msgRef);
			}
		} while (b);

		byte[] buffer = FBuffer;
		// Drops the consumed prefix; when nothing parsed, pos is 0 and the whole buffer is kept.
		FBuffer = SBStrUtils.sbCopy(buffer, pos, ((buffer != null) ? buffer.length : 0) - pos);
	}
	
	/**
	 * A control frame must arrive unfragmented; a fragmented one makes this side send close code
	 * 1002 and returns false, so the caller skips handling it.
	 */
	public final boolean checkControl(TElWebSocketMessage msg)
	{
		boolean result = false;
		result = !msg.getFragmented();
		if (!result)
		{
			close(false, 1002 /*PROTOCOL_ERROR*/);
		}
		return result;
	}
	
	public final void close(boolean byPeer)
	{
		close(byPeer, 1000 /*NORMAL*/);
	}
	
	/**
	 * When byPeer is false, this side sends a close frame and waits, and the control stays open
	 * until processClose sees the peer's reply. When byPeer is true, the control is closed at once
	 * through intCloseControl(true) and no frame is sent.
	 */
	public final void close(boolean byPeer, int code)
	{
		if (!byPeer)
		{
			// send close message
			sendMsg(createCloseMsg(code));
			// Set only after sendMsg, because sendMsg throws while FClosing is already true.
			FClosing = true;
			FCloseDesc = (short)(code & 0xFFFF);
		}
		else
		{
			// close control
			intCloseControl(true);
		}
	}
	
	/**
	 * Code -1 gives a close frame with an empty payload; any other code becomes a two-byte payload
	 * written by swapUInt16, keeping only its low 16 bits.
	 */
	public final TElWebSocketMessage createCloseMsg(int code)
	{
		TElWebSocketMessage result = null;
		byte[] payload = new byte[0];
		if (code != -1 /*NONE*/)
		{
			byte[][] payloadRef = { (byte[])ArrayHelper.resizeArray(payload, new byte[2], false, true) };
			SBUtils.swapUInt16((short)(code & 0xFFFF), payloadRef);
			payload = payloadRef[0];
		}
		else
		{
			payload = new byte[0];
		}
		
		result = new TElWebSocketMessage();
		result.setIsFinal(true);
		result.setOpCode((byte)8 /*CLOSE*/);
		// Only client mode masks, matching the rule used by every other frame builder here.
		result.setMask(FMode == 0 /*CLIENT*/);
		result.setPayloadData(payload);
		return result;
	}
	
	/**
	 * Builds a final frame with the given opcode and no payload set, as used for ping and pong.
	 */
	public final TElWebSocketMessage createSimpleMsg(int opCode)
	{
		TElWebSocketMessage result = null;
		result = new TElWebSocketMessage();
		result.setIsFinal(true);
		result.setOpCode((byte)(opCode & 0xFF));
		result.setMask(FMode == 0 /*CLIENT*/);
		return result;
	}
	
	/**
	 * Clears every extension's active flag, so only names in a new peer list end up active.
	 */
	public final void disableExtensions()
	{
		for (int i = 0, stop_0 = FExtensions.getCount() - 1; i <= stop_0; i++)
		{
			FExtensions.getItem(i).setActive(false);
		}
	}
	
	/**
	 * Clears every subprotocol's active flag before a new peer list re-activates some of them.
	 */
	public final void disableSubProtocols()
	{
		for (int i = 0, stop_0 = FSubProtocols.getCount() - 1; i <= stop_0; i++)
		{
			FSubProtocols.getItem(i).setActive(false);
		}
	}
	
	public final void doBeforeMsgSend(TElWebSocketMessage msg)
	{
		if (FOnBeforeMsgSend.method.method != null)
		{
			FOnBeforeMsgSend.invoke(this, msg);
		}
	}
	
	public final void doBinaryData(byte[] data, boolean isFinal)
	{
		if (FOnBinaryData.method.method != null)
		{
			FOnBinaryData.invoke(this, data, isFinal);
		}
	}
	
	public final void doCloseConnection(boolean byPeer, int code)
	{
		if (FOnCloseConnection.method.method != null)
		{
			FOnCloseConnection.invoke(this, byPeer, code);
		}
	}
	
	/**
	 * After the user event, the same message also goes to the active subprotocol, if there is one.
	 */
	public final void doMsgReceived(TElWebSocketMessage msg)
	{
		if (FOnMsgReceived.method.method != null)
		{
			FOnMsgReceived.invoke(this, msg);
		}

		TElWebSocketSubProtocol val = getSubProtocol();
		if (val != null)
		{
			val.doMsgReceived(msg);
		}
	}
	
	public final void doTextData(byte[] data, boolean isFinal)
	{
		if (FOnTextData.method.method != null)
		{
			// The UTF-8 payload is decoded only when a text handler is set. A character cut at the
			// end of a non-final fragment is held back in FTextTail and decoded with the next one.
			byte[] buf = SBUtils.sbConcatArrays(FTextTail, data);
			int len = buf.length;
			int i = len - 1;
			// Walks back over at most three trailing continuation bytes (10xxxxxx) to find the
			// last lead byte. For a fragment ending in E2 82, i stops at E2, and since a 1110xxxx
			// lead needs 3 bytes while only 2 are present, len becomes i and those two bytes are
			// kept.
			while (i > 0 && i > len - 4 && (buf[i] & 0xc0) == 0x80)
			{
				i--;
			}
			// A lead of 110xxxxx needs 2 bytes, 1110xxxx needs 3, and any other lead needs 4. On a
			// final fragment nothing is held back, so the whole buffer is decoded.
			if (!isFinal && i >= 0 && (buf[i] & 0xc0) == 0xc0 && len - i < (((buf[i] & 0xe0) == 0xc0) ? 2 : (((buf[i] & 0xf0) == 0xe0) ? 3 : 4)))
			{
				len = i;
			}
			// Empty when no partial character was held back. With no text handler set, this method
			// changes nothing.
			FTextTail = SBStrUtils.sbCopy(buf, len, buf.length - len);
			String s = SBStrUtils.utf8ToStr(SBStrUtils.sbCopy(buf, 0, len));
			FOnTextData.invoke(this, s, isFinal);
		}
	}
	
	/**
	 * Case-insensitive linear search that returns the first extension with a matching name, or
	 * null when there is none.
	 */
	public final TElWebSocketExtension extensionByName(String value)
	{
		TElWebSocketExtension result = null;
		for (int i = 0, stop_0 = FExtensions.getCount() - 1; i <= stop_0; i++)
		{
			TElWebSocketExtension v = FExtensions.getItem(i);
			if (ArrayHelper.compareStrings(SBStrUtils.lowerCase(v.getName()), SBStrUtils.lowerCase(value)) == 0)
			{
				result = v;
				return result;
			}
		}
		return result;
	}
	
	public final boolean getActive()
	{
		if (FControl == null)
		{
			return false;
		}
		
		boolean result = FControl.getActive();
		return result;
	}
	
	public TElWebSocketExtensions getExtensions()
	{
		return FExtensions;
	}
	
	/**
	 * Returns the extension collection's own name string, not the peer's header value.
	 */
	public final String getExtensionsStr()
	{
		String result = "";
		result = FExtensions.getName();
		return result;
	}
	
	public int getFrameLength()
	{
		return FFrameLength;
	}
	
	public int getMode()
	{
		return FMode;
	}
	
	/**
	 * Returns a fresh holder filled from the stored one; the other event getters work the same
	 * way.
	 */
	public TSBWSBeforeMsgSendEvent getOnBeforeMessageSend()
	{
		TSBWSBeforeMsgSendEvent result = new TSBWSBeforeMsgSendEvent();
		FOnBeforeMsgSend.fpcDeepCopy(result);
		return result;
	}

	public TSBWSBinaryDataEvent getOnBinaryData()
	{
		TSBWSBinaryDataEvent result = new TSBWSBinaryDataEvent();
		FOnBinaryData.fpcDeepCopy(result);
		return result;
	}
	
	public TSBWSCloseConnectionEvent getOnCloseConnection()
	{
		TSBWSCloseConnectionEvent result = new TSBWSCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBWSMsgReceivedEvent getOnMessageReceived()
	{
		TSBWSMsgReceivedEvent result = new TSBWSMsgReceivedEvent();
		FOnMsgReceived.fpcDeepCopy(result);
		return result;
	}
	
	public TSBWSPongEvent getOnPong()
	{
		TSBWSPongEvent result = new TSBWSPongEvent();
		FOnPong.fpcDeepCopy(result);
		return result;
	}
	
	public TSBWSTextDataEvent getOnTextData()
	{
		TSBWSTextDataEvent result = new TSBWSTextDataEvent();
		FOnTextData.fpcDeepCopy(result);
		return result;
	}
	
	public EventSender getParentObject()
	{
		return FParentObject;
	}
	
	public final String getPeerExtensionsStr()
	{
		return FPeerExtensionsStr;
	}
	
	public final String getPeerSubProtocolStr()
	{
		return getPeerSubProtocolsStr();
	}
	
	public final String getPeerSubProtocolsStr()
	{
		return FPeerSubProtocolsStr;
	}
	
	/**
	 * Name of the active subprotocol, or an empty string when none is active.
	 */
	public final String getProtocolStr()
	{
		String result = "";
		TElWebSocketOption val = getSubProtocol();
		if (val != null)
		{
			result = val.getName();
		}
		else
		{
			result = "";
		}
		return result;
	}
	
	/**
	 * Lazily picks the first active subprotocol in the collection's current order and caches it.
	 * Later changes to active flags do not alter a cached choice.
	 */
	public final TElWebSocketSubProtocol getSubProtocol()
	{
		TElWebSocketSubProtocol result = null;
		TElWebSocketSubProtocol subProtocol = null;
		if (FSubProtocol == null)
		{
			for (int i = 0, stop_0 = FSubProtocols.getCount() - 1; i <= stop_0; i++)
			{
				subProtocol = FSubProtocols.getItem(i);
				if (subProtocol.getActive())
				{
					FSubProtocol = subProtocol;
					break;
				}
			}
		}
		
		result = FSubProtocol;
		return result;
	}
	
	public TElWebSocketSubProtocols getSubProtocols()
	{
		return FSubProtocols;
	}

	/**
	 * close(true) passes true here, while both branches of processClose pass false.
	 */
	public abstract void intCloseControl(boolean bySelf);
	
	/**
	 * Registered by name and signature in setControl as the control's data handler, so renaming it
	 * or changing its parameters breaks reception. A null buffer is treated as empty, and
	 * analyzeBuffer runs after each append.
	 */
	public final void intDoData(EventSender sender, byte[] buffer)
	{
		int oldLength = ((FBuffer != null) ? FBuffer.length : 0);
		// Grows FBuffer to hold the old content plus the new chunk; the chunk is then copied in
		// after the old bytes.
		FBuffer = (byte[])ArrayHelper.resizeArray(FBuffer, new byte[oldLength + ((buffer != null) ? buffer.length : 0)], false, true);
		SBUtils.sbMove(buffer, 0, FBuffer, oldLength, (buffer != null) ? buffer.length : 0);
		analyzeBuffer();
	}
	
	/**
	 * Receives one fully serialized frame from sendMsg.
	 */
	public abstract void intDoSend(byte[] data);
	
	/**
	 * Called once for each name in a peer list that matches no configured option; the base version
	 * does nothing.
	 */
	public void optionNotFound()
	{
	}

	public final void ping()
	{
		sendMsg(createSimpleMsg(9 /*PING*/));
	}
	
	/**
	 * The pong frame carries the ping's payload.
	 */
	public final void pong(TElWebSocketMessage msg)
	{
		TElWebSocketMessage pongMsg = createSimpleMsg(10 /*PONG*/);
		pongMsg.setPayloadData(SBStrUtils.sbCopy(msg.getPayloadData()));
		sendMsg(pongMsg);
	}
	
	/**
	 * A non-final frame opens a fragmented binary message; each frame is passed on as it arrives,
	 * with its final flag.
	 */
	public final void processBinary(TElWebSocketMessage msg)
	{
		if (!msg.getIsFinal())
		{
			FCurrentMsgType = TSBMsgType.wmtBinary;
		}
		doBinaryData(msg.getPayloadData(), msg.getIsFinal());
	}
	
	/**
	 * If this side has not started closing, the peer started the handshake: its code is read from
	 * the first two payload bytes (1005 when fewer than two), a 1000 reply is sent, the control is
	 * closed, and the event reports byPeer true. Otherwise this frame is the peer's reply, and the
	 * event reports this side's own code with byPeer false.
	 */
	public final void processClose(TElWebSocketMessage msg)
	{
		if (checkControl(msg))
		{
			int code;
			if (!FClosing)
			{
				if (msg.getPayloadLen() < 2)
				{
					code = 1005 /* NO_STATUS_CODE*/;
				}
				else
				{
					byte[] buffer = new byte[2];
					buffer[0] = (byte)(msg.getPayloadData()[0] & 0xFF & 0xFF);
					buffer[1] = (byte)(msg.getPayloadData()[1] & 0xFF & 0xFF);
					code = SBUtils.swapUInt16(buffer, 0) & 0xFFFF;
					SBUtils.releaseArray(new byte[][] { buffer });
				}
				
				// Sent before intCloseControl while FClosing is still false, because sendMsg
				// throws once closing has started or the control is inactive.
				sendMsg(createCloseMsg(1000 /*NORMAL*/));
				intCloseControl(false);
				doCloseConnection(true, code);
			}
			else
			{
				intCloseControl(false);
				doCloseConnection(false, FCloseDesc & 0xFFFF & 0xFFFF);
			}
		}
	}
	
	public final void processContinuation(TElWebSocketMessage msg)
	{
		// Ordinal 1 routes to the binary handler and ordinal 2 to the text handler; any other
		// ordinal delivers nothing, though a final frame still resets the type.
		switch (FCurrentMsgType.fpcOrdinal())
		{
			case 1 : 
				doBinaryData(msg.getPayloadData(), msg.getIsFinal());
				break;
			case 2 : 
				doTextData(msg.getPayloadData(), msg.getIsFinal());
				break;
		}

		if (msg.getIsFinal())
		{
			FCurrentMsgType = TSBMsgType.wmtNone;
		}
	}
	
	/**
	 * Extensions decode first, so the received-message event and every handler see the decoded
	 * frame. Opcodes other than the six listed reach only doMsgReceived. The decoded message is
	 * freed after dispatch.
	 */
	public void processMsg(TElWebSocketMessage msg)
	{
		TElWebSocketMessage decodedMsg = FExtensions.decode(msg);
		doMsgReceived(decodedMsg);
		try
		{
			switch (decodedMsg.getOpCode() & 0xFF)
			{
				case 0 : 
					processContinuation(decodedMsg);
					break;
				case 1 : 
					processText(decodedMsg);
					break;
				case 2 : 
					processBinary(decodedMsg);
					break;
				case 8 : 
					processClose(decodedMsg);
					break;
				case 9 : 
					processPing(decodedMsg);
					break;
				case 10 : 
					processPong(decodedMsg);
					break;
			}
		}
		finally
		{
			Object[] decodedRef = { decodedMsg };
			SBUtils.freeAndNil(decodedRef);
		}
	}
	
	/**
	 * Each valid ping is answered automatically with a pong.
	 */
	public final void processPing(TElWebSocketMessage msg)
	{
		if (checkControl(msg))
		{
			pong(msg);
		}
	}
	
	public final void processPong(TElWebSocketMessage msg)
	{
		if (checkControl(msg))
		{
			if (FOnPong.method.method != null)
			{
				FOnPong.invoke(this);
			}
		}
	}
	
	/**
	 * Like processBinary, but for text; the fragments are decoded as UTF-8 in doTextData.
	 */
	public final void processText(TElWebSocketMessage msg)
	{
		if (!msg.getIsFinal())
		{
			FCurrentMsgType = TSBMsgType.wmtText;
		}
		doTextData(msg.getPayloadData(), msg.getIsFinal());
	}
	
	public final void sendData(TElStream data)
	{
		// Without an opcode, stream data is sent as binary (2).
		sendData(data, 2 /*BINARY*/);
	}
	
	/**
	 * Reads the stream in chunks of FFrameLength bytes and sends each chunk as a frame; only the
	 * first frame gets opCode, and later frames leave it unset. For example, 2500 bytes with the
	 * default length give frames of 1024, 1024 and 452 bytes, and only the last is final. An empty
	 * stream sends no frame at all.
	 */
	public final void sendData(TElStream data, int opCode)
	{
		byte[] buffer = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[FFrameLength], false, true);
		try
		{
			int bytesRead;
			int frameCount = 0;
			do
			{
				bytesRead = data.read(buffer, 0, (buffer != null) ? buffer.length : 0);
				if (bytesRead > 0)
				{
					TElWebSocketMessage msg = new TElWebSocketMessage();
					if (frameCount == 0)
					{
						msg.setOpCode((byte)(opCode & 0xFF));
					}
					// The frame is final only when the read has reached the stream's reported
					// size.
					msg.setIsFinal(data.getSize() == data.getPosition());
					// Masked in client mode only.
					msg.setMask(FMode == 0 /*CLIENT*/);
					msg.setPayloadData(SBStrUtils.sbCopy(buffer, 0, bytesRead));
					sendMsg(msg);
					frameCount++;
				}
			} while (!(bytesRead <= 0 || !getActive()));
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { buffer });
		}
	}
	
	public final void sendData(byte[] data)
	{
		sendData(data, 0, (data != null) ? data.length : 0);
	}
	
	/**
	 * Copies the given range into a memory stream, rewinds it, and sends it as binary frames.
	 */
	public final void sendData(byte[] data, int startIndex, int dataSize)
	{
		TElMemoryStream memoryStream = new TElMemoryStream();
		try
		{
			memoryStream.write(data, startIndex, dataSize);
			memoryStream.setPosition(0L);
			sendData(memoryStream);
		}
		finally
		{
			Object[] streamRef = { memoryStream };
			SBUtils.freeAndNil(streamRef);
		}
	}
	
	/**
	 * Throws if the control is inactive or a close has been sent. Takes ownership of msg: it is
	 * freed in every case, so callers must not use it afterwards.
	 */
	public final void sendMsg(TElWebSocketMessage msg)
	{
		if (getActive() == false)
		{
			throw new EElWebSocketException("Connection is already closed");
		}
		
		if (FClosing)
		{
			throw new EElWebSocketException("The connection is being closed");
		}
		
		TElWebSocketMessage encodedMsg = null;
		byte[] buffer = new byte[0];
		FCS.waitToWrite();
		try
		{
			// The before-send event sees the message before any extension encoding.
			doBeforeMsgSend(msg);
			encodedMsg = FExtensions.encode(msg);
			buffer = new byte[0];
			// the first call reports the size the encoded message needs
			byte[][] sizeRef = { buffer };
			int[] size = new int[] { 0 };
			encodedMsg.saveToBuffer(sizeRef, size);
			buffer = sizeRef[0];
			// The first saveToBuffer call only reports the size; the buffer is then resized to
			// exactly that size and filled by the second call.
			buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[size[0]], false, true);
			byte[][] dataRef = { buffer };
			encodedMsg.saveToBuffer(dataRef, new int[] { size[0] });
			buffer = dataRef[0];
			intDoSend(buffer);
		}
		finally
		{
			// Frees both the caller's message and its encoded form, then releases the lock even
			// when encoding or sending throws.
			Object[] msgRef = { msg };
			SBUtils.freeAndNil(msgRef);
			Object[] encodedRef = { encodedMsg };
			SBUtils.freeAndNil(encodedRef);
			SBUtils.releaseArray(new byte[][] { buffer });
			FCS.done();
		}
	}
	
	/**
	 * Text is UTF-8 encoded, then framed by byte count, so a multi-byte character can be split
	 * between fragments; the receiving doTextData rejoins such characters.
	 */
	public final void sendText(String text)
	{
		byte[] buffer = new byte[0];
		TElMemoryStream memoryStream = new TElMemoryStream();
		try
		{
			buffer = SBStrUtils.strToUTF8(text);
			memoryStream.write(buffer, 0, (buffer != null) ? buffer.length : 0);
			memoryStream.setPosition(0L);
			sendData(memoryStream, 1 /*TEXT*/);
		}
		finally
		{
			Object[] streamRef = { memoryStream };
			SBUtils.freeAndNil(streamRef);
			SBUtils.releaseArray(new byte[][] { buffer });
		}
	}
	
	/**
	 * A null value is ignored and any earlier control stays. Any exception, such as one from
	 * Class.forName, is rethrown unchecked.
	 */
	public final void setControl(TElSSLClass value)
	{
		try
		{
			if (value != null)
			{
				FControl = value;
				value.setOnData(new TSBDataEvent(this, "intDoData", new Class[] { EventSender.class, Class.forName("[B") }));
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	public void setFrameLength(int value)
	{
		// Stored without any range check; sendData uses it as the chunk size.
		FFrameLength = value;
	}
	
	public void setMode(int value)
	{
		FMode = value;
	}
	
	public void setOnBeforeMessageSend(TSBWSBeforeMsgSendEvent value)
	{
		value.fpcDeepCopy(FOnBeforeMsgSend);
	}

	public void setOnBinaryData(TSBWSBinaryDataEvent value)
	{
		value.fpcDeepCopy(FOnBinaryData);
	}

	public void setOnCloseConnection(TSBWSCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnMessageReceived(TSBWSMsgReceivedEvent value)
	{
		value.fpcDeepCopy(FOnMsgReceived);
	}
	
	public void setOnPong(TSBWSPongEvent value)
	{
		value.fpcDeepCopy(FOnPong);
	}
	
	public void setOnTextData(TSBWSTextDataEvent value)
	{
		value.fpcDeepCopy(FOnTextData);
	}
	
	/**
	 * The object given here is freed by Destroy.
	 */
	public void setParentObject(EventSender value)
	{
		FParentObject = value;
	}
	
	/**
	 * Splits the comma-separated list into trimmed, non-empty tokens; each token divides at its
	 * first ';' into a name and a trimmed parameter string, and a token with no such split (p <=
	 * 1) is taken whole as the name. Known names are activated with priorities 1, 2, 3 in list
	 * order, and the collection is then sorted. A null or empty value leaves every extension
	 * inactive and skips sorting.
	 */
	public final void setPeerExtensionsStr(String value)
	{
		disableExtensions();
		FPeerExtensionsStr = value;
		if ((value == null ? 0 : value.length()) != 0)
		{
			TElStringTokenizer tok = new TElStringTokenizer();
			try
			{
				tok.setSourceString(value);
				tok.setDelimiters(",");
				tok.setTrimSpaces(true);
				tok.setReturnEmptyTokens(false);
				int i = 1;
				String s = "";
				while (true)
				{
					String[] tokenRef = { s };
					boolean hasNext = tok.getNext(tokenRef);
					s = tokenRef[0];
					if (!hasNext)
					{
						break;
					}
					int p = SBStrUtils.stringIndexOf(s, (char)(';'));
					String opt = "";
					String val = "";
					if (p <= 1)
					{
						opt = s;
					}
					else
					{
						opt = SBStrUtils.stringSubstring(s, 1, p - 1);
						val = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, p + 1));
					}
					
					TElWebSocketExtension ext = extensionByName(opt);
					if (ext == null)
					{
						optionNotFound();
					}
					else
					{
						ext.setActive(true);
						// The priority grows only for names that matched, so unknown names leave
						// no gaps.
						ext.setPriority(i++);
						ext.setParamStr(val);
					}
				}
			}
			finally
			{
				Object[] tokRef = { tok };
				SBUtils.freeAndNil(tokRef);
			}
			FExtensions.sort();
		}
	}

	public final void setPeerSubProtocolStr(String value)
	{
		setPeerSubProtocolsStr(value);
	}
	
	/**
	 * Same parsing and ranking as setPeerExtensionsStr, applied to subprotocols; the choice
	 * already cached by getSubProtocol is not touched here.
	 */
	public final void setPeerSubProtocolsStr(String value)
	{
		disableSubProtocols();
		FPeerSubProtocolsStr = value;
		if ((value == null ? 0 : value.length()) != 0)
		{
			TElStringTokenizer tok = new TElStringTokenizer();
			try
			{
				tok.setSourceString(value);
				tok.setDelimiters(",");
				tok.setTrimSpaces(true);
				tok.setReturnEmptyTokens(false);
				int i = 1;
				String s = "";
				while (true)
				{
					String[] tokenRef = { s };
					boolean hasNext = tok.getNext(tokenRef);
					s = tokenRef[0];
					if (!hasNext)
					{
						break;
					}
					int p = SBStrUtils.stringIndexOf(s, (char)(';'));
					String opt = "";
					String val = "";
					if (p <= 1)
					{
						opt = s;
					}
					else
					{
						opt = SBStrUtils.stringSubstring(s, 1, p - 1);
						val = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, p + 1));
					}
					
					TElWebSocketSubProtocol subProtocol = subProtocolByName(opt);
					if (subProtocol == null)
					{
						optionNotFound();
					}
					else
					{
						subProtocol.setActive(true);
						subProtocol.setPriority(i++);
						subProtocol.setParamStr(val);
					}
				}
			}
			finally
			{
				Object[] tokRef = { tok };
				SBUtils.freeAndNil(tokRef);
			}
			FSubProtocols.sort();
		}
	}
	
	/**
	 * Case-insensitive linear search that returns the first subprotocol with a matching name, or
	 * null when there is none.
	 */
	public final TElWebSocketSubProtocol subProtocolByName(String value)
	{
		TElWebSocketSubProtocol result = null;
		for (int i = 0, stop_0 = FSubProtocols.getCount() - 1; i <= stop_0; i++)
		{
			TElWebSocketSubProtocol v = FSubProtocols.getItem(i);
			if (ArrayHelper.compareStrings(SBStrUtils.lowerCase(v.getName()), SBStrUtils.lowerCase(value)) == 0)
			{
				result = v;
				return result;
			}
		}
		return result;
	}
	
	// dispatches to the virtual class constructor of the given class
	public static TElWebSocketBase create(Class cls, TElSSLClass control)
	{
		// Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types, and invokes
		// it with the control.
		CreateWithControlMethod method = new CreateWithControlMethod();
		new CreateWithControlMethod(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElSSLClass.class }).fpcDeepCopy(method);
		return method.invoke(control);
	}
	
	// dispatches to the virtual class constructor of the given class
	public static TElWebSocketBase create(Class cls)
	{
		CreateMethod method = new CreateMethod();
		new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(method);
		return method.invoke();
	}

	/**
	 * The base versions return null.
	 */
	public static TElWebSocketBase create__fpcvirtualclassmethod__(Class cls)
	{
		return null;
	}

	public static TElWebSocketBase create__fpcvirtualclassmethod__(Class cls, TElSSLClass control)
	{
		return null;
	}
	
	// appends the WebSocket GUID to the key and returns the Base64 form of its SHA-1 hash
	public static String createWebSocketAccept(Class cls, String key)
	{
		String result = "";
		String[] value = { "" };
		// The key is used exactly as given, without trimming.
		ArrayHelper.concatStrings(value, key, "258EAFA5-E914-47DA-95CA-C5AB0DC85B11");
		byte[] data = SBStrUtils.strToUTF8(value[0]);
		byte[] testHash = TElHashFunction.hash(TElHashFunction.class, 28929 /* SHA1 */, data, 0, (data != null) ? data.length : 0);
		SBUtils.releaseArray(new byte[][] { data });
		// The SHA-1 digest is 20 bytes, so the Base64 result is 28 characters with one '=' pad.
		result = SBEncoding.base64EncodeArray(testHash, false);
		SBUtils.releaseArray(new byte[][] { testHash });
		return result;
	}

	/**
	 * Throws any Throwable, checked or not, without a throws clause, because T is inferred as
	 * RuntimeException. The return type lets callers write throw rethrow(e) so the compiler sees
	 * the path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Typed method pointer whose invoke casts the reflective result of the no-argument factory to
	 * TElWebSocketBase.
	 */
	public static final class CreateMethod extends MethodPointer
	{
		public CreateMethod()
		{
		}

		public CreateMethod(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateMethod(ClassTypeDescriptor source)
		{
			super(source);
		}

		public final TElWebSocketBase invoke()
		{
			return (TElWebSocketBase)invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Same as CreateMethod, but it passes the control as the single argument.
	 */
	public static final class CreateWithControlMethod extends MethodPointer
	{
		public CreateWithControlMethod()
		{
		}

		public CreateWithControlMethod(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateWithControlMethod(ClassTypeDescriptor source)
		{
			super(source);
		}

		public final TElWebSocketBase invoke(TElSSLClass control)
		{
			return (TElWebSocketBase)invokeObjectFunc(new Object[] { control });
		}
	}
}
