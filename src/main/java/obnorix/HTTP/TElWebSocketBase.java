/*
 * Implements the WebSocket framing layer on top of an SSL control object: outgoing text, binary
 * and control payloads are cut into frames, passed through the extensions' encode step, serialized
 * and handed to the abstract intDoSend. Incoming bytes arrive through the control's data event in
 * intDoData, pile up in FBuffer and are parsed by analyzeBuffer into messages. processMsg decodes
 * those messages through the extensions and dispatches them by opcode to the text, binary, close,
 * ping and pong handlers, which raise the user events. Fragmented messages are tracked in
 * FCurrentMsgType, and the closing handshake is tracked in FClosing and FCloseDesc. Peer extension
 * and subprotocol header strings are parsed to switch options on and rank them.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDataEvent;
import obnorix.SSL.TElSSLClass;

public abstract class TElWebSocketBase extends DestructibleObject
{

    /**
     * Sets up empty event holders, the option collections and a 1024-byte default frame size; no
     * control is attached, so getActive stays false until setControl is called.
     */
    public TElWebSocketBase() 
    {
        this.FOnBeforeMsgSend = new TSBWSBeforeMsgSendEvent();
        this.FOnMsgReceived = new TSBWSMsgReceivedEvent();
        this.FOnBinaryData = new TSBWSBinaryDataEvent();
        this.FOnTextData = new TSBWSTextDataEvent();
        this.FOnPong = new TSBWSPongEvent();
        this.FOnCloseConnection = new TSBWSCloseConnectionEvent();
        this.FSubProtocols = new TElWebSocketSubProtocols();
        this.FSubProtocols.FOwner = this;
        this.FSubProtocol = null;
        this.FExtensions = new TElWebSocketExtensions();
        this.FFrameLength = 1024;
        this.FPeerSubProtocolsStr = "";
        this.FPeerExtensionsStr = "";
        this.FCurrentMsgType = TSBMsgType.wmtNone;
        this.FBuffer = new byte[0];
        this.FClosing = false;
        this.FCloseDesc = (short) 0;
        this.FCS = new TElSharedResource();
        this.FParentObject = null;
    }

    /**
     * Same defaults as the no-argument constructor, plus setControl, which hooks the control's
     * data event to intDoData.
     */
    public TElWebSocketBase(TElSSLClass aControl) 
    {
        TElWebSocketBase.this.FOnBeforeMsgSend = new TSBWSBeforeMsgSendEvent();
        TElWebSocketBase.this.FOnMsgReceived = new TSBWSMsgReceivedEvent();
        TElWebSocketBase.this.FOnBinaryData = new TSBWSBinaryDataEvent();
        TElWebSocketBase.this.FOnTextData = new TSBWSTextDataEvent();
        TElWebSocketBase.this.FOnPong = new TSBWSPongEvent();
        TElWebSocketBase.this.FOnCloseConnection = new TSBWSCloseConnectionEvent();
        TElWebSocketBase.this.FSubProtocols = new TElWebSocketSubProtocols();
        TElWebSocketBase.this.FSubProtocols.FOwner = TElWebSocketBase.this;
        TElWebSocketBase.this.FSubProtocol = null;
        TElWebSocketBase.this.FExtensions = new TElWebSocketExtensions();
        TElWebSocketBase.this.FFrameLength = 1024;
        TElWebSocketBase.this.FPeerSubProtocolsStr = "";
        TElWebSocketBase.this.FPeerExtensionsStr = "";
        TElWebSocketBase.this.FCurrentMsgType = TSBMsgType.wmtNone;
        TElWebSocketBase.this.FBuffer = new byte[0];
        TElWebSocketBase.this.FClosing = false;
        TElWebSocketBase.this.FCloseDesc = (short) 0;
        TElWebSocketBase.this.FCS = new TElSharedResource();
        TElWebSocketBase.this.setControl(aControl);
        TElWebSocketBase.this.FParentObject = null;
    }

    /**
     * The base class returns null; create looks this method up by name on the class passed in, so
     * only a subclass that declares its own static method with this name yields an instance.
     */
    public static TElWebSocketBase create__fpcvirtualclassmethod__(Class fpcobj)
    {
        return null;
    }

    public static TElWebSocketBase create__fpcvirtualclassmethod__(Class fpcobj, TElSSLClass aControl)
    {
        return null;
    }

    /**
     * The class argument, method name and parameter types are copied into an invoker, which calls
     * the named static method reflectively with the class as its argument.
     */
    public static TElWebSocketBase create(Class fpcvirtualclassmethodvar)
    {
        CreateInvoker invoker = new CreateInvoker();

        new CreateInvoker(fpcvirtualclassmethodvar,
            "create__fpcvirtualclassmethod__",
            new Class[] {Class.class}).fpcDeepCopy(invoker);

        return invoker.invoke();
    }

    /**
     * Works like create(Class), but looks up the two-parameter variant and passes aControl through
     * to it.
     */
    public static TElWebSocketBase create(Class fpcvirtualclassmethodvar, TElSSLClass aControl)
    {
        CreateWithSslInvoker invoker = new CreateWithSslInvoker();

        new CreateWithSslInvoker(fpcvirtualclassmethodvar,
            "create__fpcvirtualclassmethod__",
            new Class[] {Class.class, TElSSLClass.class}).fpcDeepCopy(invoker);

        return invoker.invoke(aControl);
    }

	protected obnorix.SSL.TElSSLClass FControl;
	protected boolean FOwnControl;
	protected TSBWSBeforeMsgSendEvent FOnBeforeMsgSend;
	protected TSBWSMsgReceivedEvent FOnMsgReceived;
	protected TSBWSBinaryDataEvent FOnBinaryData;
	protected TSBWSTextDataEvent FOnTextData;
	protected TSBWSPongEvent FOnPong;
	protected TSBWSCloseConnectionEvent FOnCloseConnection;
	protected TElWebSocketSubProtocols FSubProtocols;
	protected TElWebSocketSubProtocol FSubProtocol;
	protected TElWebSocketExtensions FExtensions;
	/**
	 * Maximum payload size per outgoing frame; sendData(TElStream, int) sizes its read buffer from
	 * it.
	 */
	protected int FFrameLength;
	/**
	 * Outgoing frames are masked only when this is 0 (see createSimpleMsg, createCloseMsg and
	 * sendData).
	 */
	protected int FMode;
	protected String FPeerSubProtocolsStr;
	protected String FPeerExtensionsStr;
	protected TSBMsgType FCurrentMsgType;
	/**
	 * Received bytes not yet parsed into a whole message; intDoData appends to it and
	 * analyzeBuffer trims what it consumed.
	 */
	protected byte[] FBuffer;
	/**
	 * Trailing bytes of a UTF-8 character split across text fragments, held by doTextData until
	 * the next fragment.
	 */
	protected byte[] FTextTail = new byte[0];
	/**
	 * Set once this side has sent a close frame; sendMsg then refuses new messages, and
	 * processClose treats the peer's close frame as the reply.
	 */
	protected boolean FClosing;
	protected short FCloseDesc;
	/**
	 * Guards sendMsg so that only one frame is serialized and sent at a time; Destroy also takes
	 * it before tearing down.
	 */
	protected TElSharedResource FCS;
	protected DestructibleObject FParentObject;

	/**
	 * Waits for write access first so that a sendMsg in progress can finish, then frees owned
	 * objects and buffers; FCS is freed last because it was the lock being held.
	 */
	@Override
	public void Destroy()
	{
		FCS.waitToWrite();
		if (FParentObject != null)
		{
			Object[] parentRef = {FParentObject};
			SBUtils.freeAndNil(parentRef);
			FParentObject = (DestructibleObject) parentRef[0];
		}
		String[] subProtocolsStrRef = {FPeerSubProtocolsStr};
		SBUtils.releaseString(subProtocolsStrRef);
		FPeerSubProtocolsStr = subProtocolsStrRef[0];
		String[] extensionsStrRef = {FPeerExtensionsStr};
		SBUtils.releaseString(extensionsStrRef);
		FPeerExtensionsStr = extensionsStrRef[0];
		byte[][] bufferRef = {FBuffer};
		SBUtils.releaseArray(bufferRef);
		FBuffer = bufferRef[0];
		Object[] subProtocolsRef = {FSubProtocols};
		SBUtils.freeAndNil(subProtocolsRef);
		FSubProtocols = (TElWebSocketSubProtocols) subProtocolsRef[0];
		Object[] extensionsRef = {FExtensions};
		SBUtils.freeAndNil(extensionsRef);
		FExtensions = (TElWebSocketExtensions) extensionsRef[0];
		Object[] csRef = {FCS};
		SBUtils.freeAndNil(csRef);
		FCS = (TElSharedResource) csRef[0];
		super.Destroy();
	}

	public final void sendData(byte[] aBuffer)
	{
		// A null array is sent as zero bytes, which yields no frame at all, because the stream
		// overload sends nothing for an empty stream.
		sendData(aBuffer, 0, (int)(aBuffer != null ? (int)(aBuffer.length) : (int)(0)));
	}

	public final void doBinaryData(byte[] aData, boolean aFinal)
	{
		if (FOnBinaryData.method.method != null)
		{
			FOnBinaryData.invoke(this, aData, aFinal);
		}
	}

	/**
	 * The user's message handler runs first; then the active subprotocol, if any, also receives
	 * the decoded message.
	 */
	public static final void doMsgReceived(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		if (v244.self.FOnMsgReceived.method.method != null)
		{
			v244.self.FOnMsgReceived.invoke(v244.self, aMessage);
		}
		TElWebSocketSubProtocol p = v244.self.getSubProtocol();
		if (p != null)
		{
			p.doMsgReceived(aMessage);
		}
	}

	public static final void doBeforeMsgSend(WebSocketCommonSendMsgVars v243, TElWebSocketMessage aMessage)
	{
		if (v243.self.FOnBeforeMsgSend.method.method != null)
		{
			v243.self.FOnBeforeMsgSend.invoke(v243.self, aMessage);
		}
	}

	/**
	 * UTF-8 decoding happens only when a handler is assigned. A character cut at the end of a
	 * non-final fragment is held back in FTextTail and decoded with the next fragment.
	 */
	public final void doTextData(byte[] aData, boolean aFinal)
	{
		if (FOnTextData.method.method != null)
		{
			byte[] data = SBUtils.sbConcatArrays(FTextTail, aData);
			int len = data.length;
			int i = len - 1;
			// Walks back over at most three continuation bytes (10xxxxxx) from the end to find the
			// last lead byte.
			while (i > 0 && i > len - 4 && (data[i] & 0xc0) == 0x80)
			{
				i--;
			}
			// The required length is read from the lead byte: 110xxxxx means 2 bytes, 1110xxxx
			// means 3 and anything else means 4; on a final fragment nothing is held back.
			if (!aFinal && i >= 0 && (data[i] & 0xc0) == 0xc0 && len - i < ((data[i] & 0xe0) == 0xc0 ? 2 : ((data[i] & 0xf0) == 0xe0 ? 3 : 4)))
			{
				len = i;
			}
			FTextTail = SBStrUtils.sbCopy(data, len, data.length - len);
			String s = SBStrUtils.utf8ToStr(SBStrUtils.sbCopy(data, 0, len));
			FOnTextData.invoke(this, s, aFinal);
		}
	}

	public final void doCloseConnection(boolean aFromPeer, int aDesc)
	{
		if (FOnCloseConnection.method.method != null)
		{
			FOnCloseConnection.invoke(this, aFromPeer, aDesc);
		}
	}

	/**
	 * Implemented by subclasses to shut the underlying connection; true means the close was
	 * started from the control side.
	 */
	public abstract void intCloseControl(boolean aFromControl);

	/**
	 * Implemented by subclasses to write one fully serialized frame to the connection.
	 */
	public abstract void intDoSend(byte[] aBuffer);

	/**
	 * Takes ownership of aMessage: it is freed in the finally block whether or not sending
	 * succeeds, so callers must not reuse it.
	 */
	public final void sendMsg(TElWebSocketMessage aMessage)
	{
		WebSocketCommonSendMsgVars v243 = new WebSocketCommonSendMsgVars();
		v243.self = this;
		if (!(getActive()))
		{
			throw new EElWebSocketException("Connection is already closed");
		}

		if (FClosing)
		{
			throw new EElWebSocketException("The connection is being closed");
		}

		byte[] Buffer = new byte[0];
		int Len;
		TElWebSocketMessage msg = null;

		FCS.waitToWrite();
		try
		{
			doBeforeMsgSend(v243, aMessage);
			// Extensions may replace the message; the encoded copy is what gets serialized, and it
			// is freed separately from aMessage.
			msg = FExtensions.encode(aMessage);
			Buffer = new byte[0];
			// first pass only determines the required buffer length
			byte[][] bufferRef = {Buffer};
			int[] lenRef = {0};
			msg.saveToBuffer(bufferRef, lenRef);
			Buffer = bufferRef[0];
			Len = lenRef[0];
			// The buffer is resized to the length reported by the first pass so that the second
			// saveToBuffer call can fill it.
			Buffer = (byte[]) ArrayHelper.copyArray(Buffer, new byte[Len], false, true);
			byte[][] filledRef = {Buffer};
			msg.saveToBuffer(filledRef, new int[] {Len});
			Buffer = filledRef[0];
			intDoSend(Buffer);
		}
		finally
		{
			Object[] messageRef = {aMessage};
			SBUtils.freeAndNil(messageRef);
			aMessage = (TElWebSocketMessage) messageRef[0];
			Object[] msgRef = {msg};
			SBUtils.freeAndNil(msgRef);
			msg = (TElWebSocketMessage) msgRef[0];
			byte[][] releaseRef = {Buffer};
			SBUtils.releaseArray(releaseRef);
			FCS.done();
		}
	}

	/**
	 * Worked example: with 30 buffered bytes holding a complete 12-byte frame followed by 18 bytes
	 * that do not load, one message is processed, Offset becomes 12 and FBuffer keeps the 18 bytes
	 * for the next intDoData.
	 */
	public final void analyzeBuffer()
	{
		int Offset = 0;
		boolean finished = false;
		while (!finished)
		{
			TElWebSocketMessage msg = new TElWebSocketMessage();
			try
			{
				// Parsing stops at the first offset where loadFromBuffer returns false; the bytes
				// from that offset on are kept.
				finished = !(msg.loadFromBuffer(FBuffer, Offset, (FBuffer != null ? FBuffer.length : 0) - Offset));
				if (!finished)
				{
					processMsg(msg);
					Offset += msg.getFullSize();
				}
			}
			finally
			{
				Object[] msgRef = {msg};
				SBUtils.freeAndNil(msgRef);
				msg = (TElWebSocketMessage) msgRef[0];
			}
		}
		// Drops the consumed prefix; when nothing was parsed, Offset is 0 and the whole buffer is
		// kept.
		FBuffer = SBStrUtils.sbCopy(FBuffer, Offset, (FBuffer != null ? FBuffer.length : 0) - Offset);
	}

	public final boolean getActive()
	{
		return FControl == null ? false : FControl.getActive();
	}

	/**
	 * Builds a single final frame with no payload, such as the ping sent by ping; pong adds the
	 * echoed payload itself.
	 */
	public final TElWebSocketMessage createSimpleMsg(int aOpCode)
	{
		TElWebSocketMessage result = new TElWebSocketMessage();
		result.setIsFinal(true);
		result.setOpCode((byte) (aOpCode & 0xff));
		result.setMask(FMode == (int)(0));
		return result;
	}

	public TElWebSocketExtensions getExtensions()
	{
		return FExtensions;
	}

	/**
	 * Caches the first active subprotocol on first use; later calls return the cached item even if
	 * activity changes, and setPeerSubProtocolsStr does not clear it.
	 */
	public final TElWebSocketSubProtocol getSubProtocol()
	{
		if (FSubProtocol == null)
		{
			for (int index = 0, stop = FSubProtocols.getCount() - 1; index <= stop; index++)
			{
				TElWebSocketSubProtocol item = FSubProtocols.getItem(index);
				if (item.getActive())
				{
					FSubProtocol = item;
					break;
				}
			}
		}
		return FSubProtocol;
	}

	/**
	 * An aCode of -1 gives a close frame with an empty payload; any other value is written into
	 * two bytes with swapUInt16, the same helper processClose uses to read the code back.
	 */
	public final TElWebSocketMessage createCloseMsg(int aCode)
	{
		byte[] code = new byte[0];
		if (aCode == -1)
		{
			code = new byte[0];
		}
		else
		{
			code = (byte[]) ArrayHelper.copyArray(code, new byte[2], false, true);
			byte[][] codeRef = {code};
			SBUtils.swapUInt16(aCode & 0xffff, codeRef[0], 0);
			code = codeRef[0];
		}
		TElWebSocketMessage result = new TElWebSocketMessage();
		result.setIsFinal(true);
		result.setOpCode((byte) 8);
		result.setMask(FMode == (int)(0));
		result.setPayloadData(code);
		return result;
	}

	public final String getExtensionsStr()
	{
		return FExtensions.getName();
	}

	public final String getProtocolStr()
	{
		TElWebSocketOption p = getSubProtocol();
		String result;

		if (p == null)
		{
			result = "";
		}
		else
		{
			result = p.getName();
		}

		return result;
	}

	public static final void disableExtensions(WebSocketCommonSetPeerExtensionsStrVars v251)
	{
		for (int index = 0, stop = v251.self.FExtensions.getCount() - 1; index <= stop; index++)
		{
			(v251.self.FExtensions.getItem(index)).setActive(false);
		}
	}

	/**
	 * Every extension is first switched off, and only the names listed in value are switched back
	 * on; an empty or null value leaves all of them inactive.
	 */
	public final void setPeerExtensionsStr(String value)
	{
		WebSocketCommonSetPeerExtensionsStrVars v251 = new WebSocketCommonSetPeerExtensionsStrVars();
		v251.self = this;
		disableExtensions(v251);
		v251.self.FPeerExtensionsStr = value;
		if (value != null && (int)(value.length()) > 0)
		{
			TElStringTokenizer st = new TElStringTokenizer();
			try
			{
				st.setSourceString(value);
				st.setDelimiters(",");
				st.setTrimSpaces(true);
				st.setReturnEmptyTokens(false);
				// Priority counts only names that were found; for "a, unknown, b", a gets 1 and b
				// gets 2, and unknown goes to optionNotFound.
				int ii = 1;
				String s = "";
				String[] sRef = new String[] {s};
				while (st.getNext(sRef))
				{
					s = sRef[0];
					// an option is "name" or "name;params"
					int sepPos = SBStrUtils.stringIndexOf(s, (char)(59));
					String optName;
					String optParam;
					if (sepPos <= 1)
					{
						optParam = "";
						optName = s;
					}
					else
					{
						optName = SBStrUtils.stringSubstring(s, 1, sepPos - 1);
						optParam = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, sepPos + 1));
					}
					TElWebSocketOption p = (TElWebSocketOption)(v251.self.extensionByName(optName));
					if (p == null)
					{
						v251.self.optionNotFound();
					}
					else
					{
						p.setActive(true);
						p.setPriority(ii);
						p.setParamStr(optParam);
						ii++;
					}
				}
			}
			finally
			{
				Object[] stRef = {st};
				SBUtils.freeAndNil(stRef);
				st = (TElStringTokenizer) stRef[0];
			}
			// Sorting happens after all priorities are assigned, so the collection's order follows
			// the order of names in the peer's list.
			v251.self.FExtensions.sort();
		}
	}

	public static final void disableSubProtocols(WebSocketCommonSetPeerSubProtocolsStrVars v252)
	{
		for (int index = 0, stop = v252.self.FSubProtocols.getCount() - 1; index <= stop; index++)
		{
			(v252.self.FSubProtocols.getItem(index)).setActive(false);
		}
	}

	/**
	 * Same parsing as setPeerExtensionsStr, applied to the subprotocol collection.
	 */
	public final void setPeerSubProtocolsStr(String value)
	{
		WebSocketCommonSetPeerSubProtocolsStrVars v252 = new WebSocketCommonSetPeerSubProtocolsStrVars();
		v252.self = this;
		disableSubProtocols(v252);
		v252.self.FPeerSubProtocolsStr = value;
		if (value != null && (int)(value.length()) > 0)
		{
			TElStringTokenizer st = new TElStringTokenizer();
			try
			{
				st.setSourceString(value);
				st.setDelimiters(",");
				st.setTrimSpaces(true);
				st.setReturnEmptyTokens(false);
				int ii = 1;

				String s = "";
				String[] sRef = new String[] {s};
				while (st.getNext(sRef))
				{
					s = sRef[0];
					// an option is "name" or "name;params"
					int sepPos = SBStrUtils.stringIndexOf(s, (char)(59));
					String optName;
					String optParam;
					if (sepPos <= 1)
					{
						optParam = "";
						optName = s;
					}
					else
					{
						optName = SBStrUtils.stringSubstring(s, 1, sepPos - 1);
						optParam = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, sepPos + 1));
					}
					TElWebSocketOption p = (TElWebSocketOption)(v252.self.subProtocolByName(optName));
					if (p == null)
					{
						v252.self.optionNotFound();
					}
					else
					{
						p.setActive(true);
						p.setPriority(ii);
						p.setParamStr(optParam);
						ii++;
					}
				}
			}
			finally
			{
				Object[] stRef = {st};
				SBUtils.freeAndNil(stRef);
				st = (TElStringTokenizer) stRef[0];
			}
			v252.self.FSubProtocols.sort();
		}
	}

	public final void setPeerSubProtocolStr(String value)
	{
		setPeerSubProtocolsStr(value);
	}

	public String getPeerSubProtocolStr()
	{
		return FPeerSubProtocolsStr;
	}

	public final String getPeerExtensionsStr()
	{
		return FPeerExtensionsStr;
	}

	public final void close(boolean aFromControl)
	{
		// 1000 is the status code sent when no other code is given.
		close(aFromControl, 1000);
	}

	/**
	 * Called by the control's data event set up in setControl; it appends the new bytes after any
	 * leftover partial frame, then parses everything available.
	 */
	public final void intDoData(DestructibleObject aSender, byte[] aBuffer)
	{
		int oldSize = 0;

		oldSize = FBuffer != null ? FBuffer.length : 0;
		FBuffer = (byte[]) ArrayHelper.copyArray(FBuffer, new byte[oldSize + (int)(aBuffer != null ? (int)(aBuffer.length) : (int)(0))], false, true);
		SBBufferUtils.sbMove(aBuffer, 0, FBuffer, oldSize, aBuffer != null ? aBuffer.length : 0);
		analyzeBuffer();
	}

	/**
	 * Returns a copy of the handler; changing the copy does not affect this instance until it is
	 * passed back to the setter.
	 */
	public TSBWSCloseConnectionEvent getOnCloseConnection()
	{
		TSBWSCloseConnectionEvent result = new TSBWSCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public TElWebSocketSubProtocols getSubProtocols()
	{
		return this.FSubProtocols;
	}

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

	/**
	 * Copies into the existing holder instead of replacing it, so the method.method null checks in
	 * the do* methods keep working.
	 */
	public void setOnCloseConnection(TSBWSCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnBeforeMessageSend(TSBWSBeforeMsgSendEvent value)
	{
		value.fpcDeepCopy(FOnBeforeMsgSend);
	}

	public void setOnBinaryData(TSBWSBinaryDataEvent value)
	{
		value.fpcDeepCopy(FOnBinaryData);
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

	public final void setControl(TElSSLClass aControl) 
	{
    	if (aControl != null)
    	{
    		this.FControl = aControl;
    		// incoming data from the control is routed to intDoData
		    this.FControl.setOnData(new TSBDataEvent(this, "intDoData", new Class[] {DestructibleObject.class, byte[].class}));
    	}
	}

	/**
	 * The decoded message is always freed here, while the raw aMessage belongs to analyzeBuffer,
	 * which frees it itself; opcodes without a case below are only reported through doMsgReceived.
	 */
	public void processMsg(TElWebSocketMessage aMessage)
	{
		WebSocketCommonProcessMsgVars v244 = new WebSocketCommonProcessMsgVars();
		v244.self = this;
		TElWebSocketMessage msg = FExtensions.decode(aMessage);
		doMsgReceived(v244, msg);
		try
		{
			switch (msg.getOpCode() & 0xff)
			{
				case 0:// wocContinuation
				{
					processContinuation(v244, msg);
					break;
				}
				case 1:// wocText
				{
					processText(v244, msg);
					break;
				}
				case 2:// wocBinary
				{
					processBinary(v244, msg);
					break;
				}
				case 8:// wocClose
				{
					processClose(v244, msg);
					break;
				}
				case 9:// wocPing
				{
					processPing(v244, msg);
					break;
				}
				case 10:// wocPong
				{
					processPong(v244, msg);
					break;
				}
			}
		}
		finally
		{
			Object[] msgRef = {msg};
			SBUtils.freeAndNil(msgRef);
			msg = (TElWebSocketMessage) msgRef[0];
		}
	}

	public static final void processContinuation(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		// Ordinal 1 routes to doBinaryData and 2 to doTextData; for any other ordinal, such as
		// when no fragmented message was started, the payload is dropped.
		switch (v244.self.FCurrentMsgType.fpcOrdinal())
		{
			case 1:
			{
				v244.self.doBinaryData(aMessage.getPayloadData(), aMessage.getIsFinal());
				break;
			}
			case 2:
			{
				v244.self.doTextData(aMessage.getPayloadData(), aMessage.getIsFinal());
				break;
			}
		}
		// Only the final continuation frame resets the type, so every fragment in between keeps
		// using the type set by processText or processBinary.
		if (aMessage.getIsFinal())
		{
			v244.self.FCurrentMsgType = TSBMsgType.wmtNone;
		}
	}

	public static final void processText(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		// A non-final first frame records the type so that following continuation frames are
		// routed the same way.
		if (!aMessage.getIsFinal())
		{
			v244.self.FCurrentMsgType = TSBMsgType.wmtText;
		}
		v244.self.doTextData(aMessage.getPayloadData(), aMessage.getIsFinal());
	}

	public static final void processBinary(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		if (!aMessage.getIsFinal())
		{
			v244.self.FCurrentMsgType = TSBMsgType.wmtBinary;
		}
		v244.self.doBinaryData(aMessage.getPayloadData(), aMessage.getIsFinal());
	}

	/**
	 * Nothing happens here if checkControl rejects the frame, because checkControl has already
	 * started a close with status 1002.
	 */
	public static final void processClose(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		byte[] code = new byte[0];
		if (v244.self.checkControl(aMessage))
		{
			if (!(v244.self.FClosing))
			{
				// Peer has sent us a close request and wants us to close our part of the connection;
				// we comply immediately
				long len = aMessage.getPayloadLen();
				int desc;
				// A payload shorter than two bytes carries no status code, so 1005 is reported to
				// the handler instead.
				if (len < 2L)
				{
					desc = 1005;
				}
				else
				{
					code = (byte[]) ArrayHelper.copyArray(code, new byte[2], false, true);
					code[0] = (byte) (aMessage.getPayloadData()[0] & 0xff);
					code[1] = (byte) (aMessage.getPayloadData()[1] & 0xff);
					desc = SBUtils.swapUInt16(code, 0) & 0xffff;
					byte[][] codeRef = {code};
					SBUtils.releaseArray(codeRef);
				}
				// sendMsg is used before intCloseControl, because sendMsg throws once the control
				// is no longer active.
				v244.self.sendMsg(v244.self.createCloseMsg(1000));
				v244.self.intCloseControl(false);
				v244.self.doCloseConnection(true, desc);
				return;
			}
			else
			{
				// If we get a close message from the peer whilst trying to close the connection we
				// stop waiting for the peer and proceed to closing our part of the connection
				v244.self.intCloseControl(false);
				// Reports the code this side sent in close, with aFromPeer false because this side
				// started the close.
				v244.self.doCloseConnection(false, v244.self.FCloseDesc & 0xffff);
				return;
			}
		}
	}

	public static final void processPing(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		// Ping requires a pong
		if (v244.self.checkControl(aMessage))
		{
			v244.self.pong(aMessage);
		}
	}

	public static final void processPong(WebSocketCommonProcessMsgVars v244, TElWebSocketMessage aMessage)
	{
		if (v244.self.checkControl(aMessage))
		{
			if (v244.self.FOnPong.method.method != null)
			{
				v244.self.FOnPong.invoke(v244.self);
			}
		}
	}

	/**
	 * A fragmented control frame (close, ping or pong) is rejected, and a close with status 1002
	 * is sent.
	 */
	public final boolean checkControl(TElWebSocketMessage aMessage)
	{
		boolean result = true;

		if (aMessage.getFragmented())
		{
			result = false;
			close(false, 1002);
		}

		return result;
	}

	/**
	 * The close frame is sent before FClosing is set, because sendMsg refuses to send once
	 * FClosing is true; the connection then stays open until the peer's close frame arrives in
	 * processClose.
	 */
	public final void close(boolean aFromControl, int aDesc)
	{
		if (!aFromControl)
		{
			sendMsg(createCloseMsg(aDesc));
			FClosing = true;
			FCloseDesc = (short) (0xffff & aDesc);
		}
		else
		{
			// A close requested from the control side skips the close frame and shuts the
			// connection at once.
			intCloseControl(true);
		}
	}

	public final void ping()
	{
		TElWebSocketMessage msg = createSimpleMsg(9);
		sendMsg(msg);
	}

	public final void pong(TElWebSocketMessage aMessage)
	{
		TElWebSocketMessage msg = createSimpleMsg(10);
		// The pong echoes a copy of the ping's payload, since sendMsg frees the message it sends.
		msg.setPayloadData(SBStrUtils.sbCopy(aMessage.getPayloadData()));
		sendMsg(msg);
	}

	public final void sendText(String aText)
	{
		byte[] buffer = new byte[0];
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			// The text is UTF-8 encoded and sent with opcode 1, split into frames like any other
			// data.
			buffer = SBStrUtils.strToUTF8(aText);
			stream.write(buffer, 0, buffer != null ? buffer.length : 0);
			stream.setPosition(0L);
			sendData(stream, 1);
		}
		finally
		{
			Object[] streamRef = {stream};
			SBUtils.freeAndNil(streamRef);
			stream = (TElMemoryStream) streamRef[0];
			byte[][] bufferRef = {buffer};
			SBUtils.releaseArray(bufferRef);
		}
	}

	public final void sendData(TElStream aBuffer)
	{
		sendData(aBuffer, 2);
	}

	/**
	 * Worked example: a 2500-byte stream with FFrameLength 1024 goes out as frames of 1024, 1024
	 * and 452 bytes, and only the last one is marked final; an empty stream sends no frame.
	 */
	public final void sendData(TElStream aBuffer, int aOpCode)
	{
		byte[] buf = new byte[0];
		int read = 0;
		int ii = 0;
		TElWebSocketMessage msg = null;

		buf = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[FFrameLength], false, true);

		try
		{
			do
			{
				read = aBuffer.read(buf, 0, buf != null ? buf.length : 0);
				if (read > 0)
				{
					msg = new TElWebSocketMessage();
					// only the first frame carries the opcode, the rest are continuations
					if (ii == 0)
					{
						msg.setOpCode((byte) (aOpCode & 0xff));
					}
					// A frame is final once the read has reached the end of the stream.
					msg.setIsFinal(aBuffer.getSize() == aBuffer.getPosition());
					msg.setMask(FMode == (int)(0));
					msg.setPayloadData(SBStrUtils.sbCopy(buf, 0, read));
					sendMsg(msg);
					ii++;
				}
			} 
			while (!(read <= 0 || !getActive()));
		}
		finally
		{
			byte[][] bufRef = {buf};
			SBUtils.releaseArray(bufRef);
		}

	}

	/**
	 * Copies the given range into a memory stream and sends it with opcode 2 (binary) through the
	 * stream overload.
	 */
	public final void sendData(byte[] aBuffer, int aOffset, int aSize)
	{
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			stream.write(aBuffer, aOffset, aSize);
			stream.setPosition(0L);
			sendData((TElStream) (stream));
		}
		finally
		{
			Object[] streamRef = {stream};
			SBUtils.freeAndNil(streamRef);
			stream = (TElMemoryStream) streamRef[0];
		}
	}

	/**
	 * Called for each name in a peer header that matches no known option; the base implementation
	 * ignores it, and subclasses may override it.
	 */
	public void optionNotFound()
	{
	}

	/**
	 * Name comparison ignores case, and the first match in collection order wins; null is returned
	 * when nothing matches.
	 */
	public final TElWebSocketExtension extensionByName(String aName)
	{
		TElWebSocketExtension result = null;

		aName = SBStrUtils.lowerCase(aName);
		for (int index = 0, stop = FExtensions.getCount() - 1; index <= stop; index++)
		{
			if (!!SBStrUtils.lowerCase(FExtensions.getItem(index).getName()).equals(aName))
			{
				result = FExtensions.getItem(index);
				break;
			}
		}

		return result;
	}

	/**
	 * Same case-insensitive first-match lookup as extensionByName, over the subprotocol
	 * collection.
	 */
	public final TElWebSocketSubProtocol subProtocolByName(String aName)
	{
		TElWebSocketSubProtocol result = null;

		aName = SBStrUtils.lowerCase(aName);
		for (int index = 0, stop = FSubProtocols.getCount() - 1; index <= stop; index++)
		{
			if (!!SBStrUtils.lowerCase(FSubProtocols.getItem(index).getName()).equals(aName))
			{
				result = FSubProtocols.getItem(index);
				break;
			}
		}

		return result;
	}

	public DestructibleObject getParentObject()
	{
		// Object associated with this instance; it is freed in Destroy
		return FParentObject;
	}

	public void setParentObject(DestructibleObject aParentObject)
	{
		FParentObject = aParentObject;
	}

	public int getFrameLength()
	{
		return FFrameLength;
	}

	public void setFrameLength(int value)
	{
		FFrameLength = value;
	}

	public int getMode()
	{
		return FMode;
	}

	public void setMode(int value)
	{
		FMode = value;
	}

	/**
	 * Builds the handshake accept value: the client key plus the fixed handshake GUID is UTF-8
	 * encoded, hashed with the algorithm that the numeric id selects, and Base64 encoded.
	 */
	public static String createWebSocketAccept(Class fpcobj, String aKey)
	{
		String s = "";
		byte[] buf = new byte[0], md5 = new byte[0];

		String[] sRef = new String[] {""};
		ArrayHelper.concat(aKey, "258EAFA5-E914-47DA-95CA-C5AB0DC85B11", sRef);
		s = sRef[0];
		buf = SBStrUtils.strToUTF8(s);
		md5 = TElHashFunction.hash(TElHashFunction.class, 28929, buf, 0, buf != null ? buf.length : 0);
		byte[][] bufRef = {buf};
		SBUtils.releaseArray(bufRef);
		s = SBEncoding.base64EncodeArray(md5, false);
		byte[][] md5Ref = {md5};
		SBUtils.releaseArray(md5Ref);

		return s;
	}

    /**
     * Carries the reflective lookup built in create(Class) and casts the no-argument call's
     * result.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord m) 
        {
            super(m);
        }

        public CreateInvoker(Object o, String m, Class[] params) 
        {
            super(o, m, params);
        }

        public CreateInvoker()
        {
        }

        public final TElWebSocketBase invoke() 
        {
            return (TElWebSocketBase) invokeObjectFunc(new Object[0]);
        }
    }


    /**
     * Carries the reflective lookup built in create(Class, TElSSLClass) and passes the control as
     * the single argument.
     */
    public static final class CreateWithSslInvoker extends VirtualClassMethodInvoker
    {
        public CreateWithSslInvoker(MethodRecord m) 
        {
            super(m);
        }

        public CreateWithSslInvoker(Object o, String m, Class[] params) 
        {
            super(o, m, params);
        }

        public CreateWithSslInvoker()
        {
        }

        public final TElWebSocketBase invoke(TElSSLClass aControl)
        {
            return (TElWebSocketBase) invokeObjectFunc(new Object[] {aControl});
        }
    }

    /**
     * Has no body here; the static initializer calls it once when the class is loaded.
     */
    public static void initTypedConsts()
    {
    }

    static
    {
        initTypedConsts();
    }
}
