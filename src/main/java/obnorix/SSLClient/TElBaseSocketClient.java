/*
 * Manages one client connection over an internal TElSocket, or hands the byte traffic to user
 * OnSend and OnReceive events when the internal socket is turned off. The connection target, SOCKS
 * or web-tunnel proxy settings, timeout and optional port knocking are stored first. openSocket
 * then copies them onto the socket and connects. After a successful open, doSend and doReceive
 * move bytes, and the bytes from handleIncomingData collect in FDataBuf, which canReceive checks.
 * doMessageLoop polls for data and enforces the idle timeout. DNS events raised by the socket are
 * forwarded to the user handlers, and intClose drops the buffer, closes the socket and can fire
 * the close event.
 */
package obnorix.SSLClient;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElDNSSettings;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMessageLoopEvent;
import obnorix.Base.TElPortKnock;
import obnorix.Base.TElSocket;
import obnorix.Base.TElSocketSettings;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDNSErrorEvent;
import obnorix.Base.TSBDNSKeyNeededEvent;
import obnorix.Base.TSBDNSKeyValidateEvent;
import obnorix.Base.TSBDNSResolveEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;

/**
 * Most fields are backed by plain getters and setters. The connection state itself lives in
 * FSocket, and getActive reads it from there.
 */
public class TElBaseSocketClient extends TSBBaseObject
{
	protected boolean FReportClosing;
	protected TElMessageLoopEvent FMessageLoop;
	protected TSBDNSErrorEvent FOnDNSError;
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded;
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate;
	protected TSBDNSResolveEvent FOnDNSResolve;
	protected TSBErrorEvent FOnError;
	protected TSBCloseConnectionEvent FOnCloseConnection;
	protected TSBReceiveEvent FOnReceive;
	protected TSBSendEvent FOnSend;
	protected boolean FUseInternalSocket;
	protected String FLastDestAddress;
	protected int FLastDestPort;
	protected boolean FUseSocks;
	protected int FSocksPort;
	protected String FSocksServer;
	protected String FSocksUserCode;
	protected String FSocksPassword;
	protected int FSocksVersion;
	protected int FSocksAuthentication;
	protected boolean FSocksResolveAddress;
	protected boolean FSocksUseIPv6;
	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelPort;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelUserId;
	protected String FWebTunnelPassword;
	protected TElStringList FWebTunnelRequestHeaders;
	protected String FWebTunnelResponseBody;
	protected TElStringList FWebTunnelResponseHeaders;
	protected int FProxyResult;
	/**
	 * Owned by this object from the constructor until Destroy frees it and sets it to null. The
	 * null checks in getRemoteHost, getRemoteIP and getWebTunnelResult cover the time after
	 * Destroy.
	 */
	protected TElSocket FSocket;
	protected String FAddress;
	protected int FPort;
	/**
	 * Timeout in milliseconds, 60000 by default. A value of 0 skips the readiness waits in doSend
	 * and doReceive and the idle check in doMessageLoop. It also makes dataAvailable wait with -1
	 * instead of 200 ms.
	 */
	protected int FSocketTimeout;
	protected TElSocketSettings FSocketSettings;
	/**
	 * Tick count of the last open, or of the last send or receive that moved at least one byte.
	 * doMessageLoop measures idle time from it.
	 */
	protected int FLastOpTick;
	/**
	 * Incoming bytes collected by handleIncomingData. Only the first FDataLen bytes are valid, and
	 * the array may be longer.
	 */
	protected byte[] FDataBuf;
	protected int FDataLen;
	protected int FErrorCode;
	protected boolean FDataReceived;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	/**
	 * Set once openSocket has knocked to open. intClose and interrupt then knock again with true
	 * and clear it.
	 */
	protected boolean FKnockedToOpen;
	protected TElPortKnock FPortKnock;
	protected boolean FUseLocalPortForwarding;
	protected int FLocalForwardingPort;
	/**
	 * When false, conditionallyCheckConnected always passes, so canReceive polls the socket
	 * without testing that it is connected.
	 */
	protected boolean FCheckConnectedInCanReceive;
	protected boolean FSkipTimeChecksInSendRecv;
	/**
	 * Copy of FUseInternalSocket taken in openSocket. Send, receive, polling and closing use this
	 * copy, so changing FUseInternalSocket later does not change how an open connection works.
	 */
	protected boolean FDoUseInternalSocket;
	
	public TElBaseSocketClient()
	{
		super();
		FMessageLoop = new TElMessageLoopEvent();
		FOnDNSError = new TSBDNSErrorEvent();
		FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
		FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
		FOnDNSResolve = new TSBDNSResolveEvent();
		FOnError = new TSBErrorEvent();
		FOnCloseConnection = new TSBCloseConnectionEvent();
		FOnReceive = new TSBReceiveEvent();
		FOnSend = new TSBSendEvent();
		FUseInternalSocket = true;
		FLastDestAddress = "";
		FLastDestPort = 0;
		FUseSocks = false;
		FSocksPort = 1080;
		FSocksUserCode = "";
		FSocksPassword = "";
		FSocksVersion = 1;
		FSocksUseIPv6 = false;
		FWebTunnelPort = 3128;
		FProxyResult = 0;
		// FSocket must exist before FSocketSettings, which is built around it, and before the DNS
		// handlers are attached below.
		FSocket = new TElSocket();
		FAddress = "";
		FSocketTimeout = 60000;
		FSocketSettings = new TElSocketSettings(FSocket);
		// The socket's DNS events are bound by method name and exact parameter types to the
		// handle* methods of this class. Renaming one of those methods or changing its signature
		// breaks this binding.
		FSocket.setOnDNSError(new TSBDNSErrorEvent(this, "handleDNSError", new Class  [] {EventSender.class, String.class, int.class, String.class}));
		FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class  [] {EventSender.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class, TSBBoolean.class}));
		FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class  [] {EventSender.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class  [] {EventSender.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
		FDataLen = 0;
		FLastDestAddress = "";
		FLastDestPort = 0;
		FWebTunnelRequestHeaders = new TElStringList();
		FWebTunnelResponseHeaders = new TElStringList();
		FCheckConnectedInCanReceive = false;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		FReportClosing = false;
		Object[] requestHeadersRef = new Object[] {FWebTunnelRequestHeaders};
		SBUtils.freeAndNil(requestHeadersRef);
		FWebTunnelRequestHeaders = (TElStringList)requestHeadersRef[0];
		Object[] responseHeadersRef = new Object[] {FWebTunnelResponseHeaders};
		SBUtils.freeAndNil(responseHeadersRef);
		FWebTunnelResponseHeaders = (TElStringList)responseHeadersRef[0];
		Object[] socketRef = new Object[] {FSocket};
		SBUtils.freeAndNil(socketRef);
		FSocket = (TElSocket)socketRef[0];
		Object[] settingsRef = new Object[] {FSocketSettings};
		SBUtils.freeAndNil(settingsRef);
		FSocketSettings = (TElSocketSettings)settingsRef[0];
		byte[][] dataBufRef = new byte[1][];
		ArrayHelper.initByteArrays(dataBufRef, 0);
		dataBufRef[0] = FDataBuf;
		SBUtils.releaseArray(dataBufRef);
		FDataBuf = dataBufRef[0];
		FSocksPassword = "";
		FSocksServer = "";
		FSocksUserCode = "";
		FWebTunnelAddress = "";
		FWebTunnelPassword = "";
		FWebTunnelUserId = "";
		FWebTunnelResponseBody = "";
		super.Destroy();
	}
	
	/**
	 * Copies proxy, timeout, speed-limit and buffer state, and the message-loop handler, from
	 * source. The socket binding and DNS settings are copied into this object's own socket objects
	 * rather than shared. Address, port and the event handlers are not copied. FDataBuf is cloned
	 * so that the two clients never share a buffer.
	 */
	public final void assign(TElBaseSocketClient source)
	{
		FSocketTimeout = source.getSocketTimeout();
		FSocksAuthentication = source.getSocksAuthentication();
		FSocksPassword = source.getSocksPassword();
		FSocksPort = source.getSocksPort();
		// These four go through the setters rather than straight to the fields. An override of a
		// setter therefore also runs when settings are copied.
		setSocksResolveAddress(source.getSocksResolveAddress());
		setSocksServer(source.getSocksServer());
		setSocksUserCode(source.getSocksUserCode());
		setSocksVersion(source.getSocksVersion());
		FSocksUseIPv6 = source.getSocksUseIPv6();
		FUseSocks = source.getUseSocks();
		FUseWebTunneling = source.getUseWebTunneling();
		FWebTunnelAddress = source.getWebTunnelAddress();
		FWebTunnelAuthentication = source.getWebTunnelAuthentication();
		FWebTunnelPassword = source.getWebTunnelPassword();
		FWebTunnelPort = source.getWebTunnelPort();
		FWebTunnelUserId = source.getWebTunnelUserId();
		FWebTunnelRequestHeaders.assign(source.getWebTunnelRequestHeaders());
		FProxyResult = source.getProxyResult();
		// getMessageLoop already returns a copy, and that copy is then deep-copied into this
		// object's own FMessageLoop.
		source.getMessageLoop().fpcDeepCopy(FMessageLoop);
		FUseInternalSocket = source.FUseInternalSocket;
		FDoUseInternalSocket = source.FDoUseInternalSocket;
		FLastOpTick = source.FLastOpTick;
		FDataBuf = SBUtils.cloneArray(source.FDataBuf);
		FDataLen = source.FDataLen;
		FErrorCode = source.FErrorCode;
		FDataReceived = source.FDataReceived;
		getSocketBinding().assign(source.getSocketBinding());
		FIncomingSpeedLimit = source.getIncomingSpeedLimit();
		FOutgoingSpeedLimit = source.getOutgoingSpeedLimit();
		FReportClosing = source.FReportClosing;
		FSocket.getDNS().assign(source.FSocket.getDNS());
	}
	
	/**
	 * Returns true when buffered bytes exist, after optionally pulling more through
	 * doDataAvailable. A msec of 0 drains whatever is ready without waiting, and -1 waits with no
	 * limit until data is buffered or the socket has nothing more. Any other value is a budget in
	 * milliseconds. With the external mode only the buffer is checked.
	 */
	public boolean canReceive(int msec)
	{
		boolean result;
		boolean dataIsHere;
		int tickCount;
		int startTicks;
		if (FDoUseInternalSocket)
		{
			dataIsHere = dataAreInBuffers();
			if (dataIsHere)
			{
				result = dataIsHere;
				return result;
			}
			// Holds the elapsed milliseconds in the bounded branch. Each wait on the socket gets
			// only the time left, msec - tickCount.
			tickCount = 0;
			if (msec != 0)
			{
				if (msec == -1)
				{
					while (true)
					{
						if (!conditionallyCheckConnected() || !FSocket.canReceive(-1))
							break;
						doDataAvailable();
						if (dataAreInBuffers())
							break;
					}
				}
				else
				{
					startTicks = (int)SBUtils.getTickCount();
					while (true)
					{
						// unsigned comparison of the elapsed time against msec
						if ((msec ^ 0x80000000) <= (tickCount ^ 0x80000000) || !conditionallyCheckConnected() || !FSocket.canReceive(msec - tickCount))
							break;
						doDataAvailable();
						tickCount = SBUtils.tickDiff(startTicks, (int)SBUtils.getTickCount());
						if (dataAreInBuffers())
							break;
					}
				}
			}
			else
			{
				while (conditionallyCheckConnected() && FSocket.canReceive(0))
					doDataAvailable();
			}				
		}
		result = dataAreInBuffers();
		return result;
	}
	
	/**
	 * Returns false in this class, so doSend treats every nonzero send error as a lost connection.
	 * When an override returns true, errors 10035, 10056 and 10036 are tolerated instead.
	 */
	public boolean checkWaitBlockOnSend()
	{
		boolean result;
		
		result = false;
		return result;
	}
	
	public void close(boolean dontLinger)
	{
		intClose(dontLinger);
	}
	
	public final boolean conditionallyCheckConnected()
	{
		boolean result;
		
		// socket state 4: connected
		result = !FCheckConnectedInCanReceive || (FSocket.getState() == 4);
		return result;
	}
	
	/**
	 * The SOCKS fields are copied to the given socket only when SOCKS is on. The web-tunnel values
	 * are read through getWebTunnelSettings, so an override of that method decides what is
	 * applied.
	 */
	public final void copyProxySettings(TElSocket socket)
	{
		boolean active;
		String[] address;
		int[] port;
		int[] authentication;
		String[] userId;
		String[] password;
		String tunnelAddress;
		int tunnelPort;
		int tunnelAuthentication;
		String tunnelUserId;
		String tunnelPassword;
		socket.setUseSocks(getUseSocks());
		if (getUseSocks())
		{
			socket.setSocksAuthentication(getSocksAuthentication());
			socket.setSocksPassword(getSocksPassword());
			socket.setSocksPort(getSocksPort());
			socket.setSocksResolveAddress(getSocksResolveAddress());
			socket.setSocksServer(getSocksServer());
			socket.setSocksUserCode(getSocksUserCode());
			socket.setSocksVersion(getSocksVersion());
			socket.setSocksUseIPv6(getSocksUseIPv6());
		}
		// This temporary list receives the tunnel request headers and is always freed in the
		// finally block, even when a setter throws.
		TElStringList headers = new TElStringList();
		try
		{
			TElSocket internalSocket = FSocket;
			// One-element arrays act as out parameters for getWebTunnelSettings, and the values
			// are unpacked right after the call.
			address = new String[1];
			ArrayHelper.initStrings(address, 0);
			port = new int[1];
			authentication = new int[1];
			userId = new String[1];
			ArrayHelper.initStrings(userId, 0);
			password = new String[1];
			ArrayHelper.initStrings(password, 0);
			active = getWebTunnelSettings(address, port, authentication, userId, password, headers);
			tunnelAddress = address[0];
			tunnelPort = port[0];
			tunnelAuthentication = authentication[0];
			tunnelUserId = userId[0];
			tunnelPassword = password[0];
			internalSocket.setUseWebTunneling(active);
			if (FSocket.getUseWebTunneling())
			{
				FSocket.setWebTunnelAddress(tunnelAddress);
				FSocket.setWebTunnelPort(tunnelPort);
				FSocket.setWebTunnelAuthentication(tunnelAuthentication);
				FSocket.setWebTunnelUserId(tunnelUserId);
				FSocket.setWebTunnelPassword(tunnelPassword);
				FSocket.getWebTunnelRequestHeaders().assign(headers);
			}
		}
		finally
		{
			Object[] headersRef = new Object[] {headers};
			SBUtils.freeAndNil(headersRef);
			headers = (TElStringList)headersRef[0];
		}
	}
	
	public boolean dataAreInBuffers()
	{
		boolean result;
		
		result = FDataLen > 0;
		return result;
	}
	
	/**
	 * Waits for readability when the internal socket is used and returns without reading if
	 * nothing arrives. A nonzero timeout waits 200 ms so the message loop stays responsive, and a
	 * zero timeout waits with -1.
	 */
	public void dataAvailable()
	{
		int msec;
		if (FDoUseInternalSocket)
		{
			// For example, with the default timeout of 60000 the wait is 200 ms, and with a
			// timeout of 0 it is -1.
			msec = getSocketTimeout() != 0 ? 200 : -1;
			if (!FSocket.canReceive(msec))
				return;
		}
		doDataAvailable();
	}
	
	public void doClose(boolean dontLinger)
	{
	}
	
	/**
	 * Empty in this class. canReceive and dataAvailable call it whenever the socket reports
	 * readable data.
	 */
	public void doDataAvailable()
	{
	}
	
	/**
	 * Runs one step of the message loop, polling for data unless destroying. It throws
	 * EElSocketError 96270 when the connection has been idle longer than the timeout. It then lets
	 * the user message-loop handler decide whether to continue, and returns false to stop.
	 */
	public final boolean doMessageLoop(boolean destroying)
	{
		boolean result;
		boolean canContinue;
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null)
			dumper.getLevel().fpcOrdinal();
		canContinue = intMessageLoop(destroying);
		TElDumper dumperAfter = SBDumper.Dumper;
		if (dumperAfter != null)
			dumperAfter.getLevel().fpcOrdinal();
		// For example, with a timeout of 60000, a last operation at tick 1000 and the current tick
		// at 62000, the difference of 61000 is larger, so the timeout is thrown.
		if (canContinue && FDoUseInternalSocket && getSocketTimeout() > 0)
		{
			// unsigned comparison of the idle time against the timeout
			if ((getSocketTimeout() ^ 0x80000000) < (SBUtils.tickDiff(FLastOpTick, (int)SBUtils.getTickCount()) ^ 0x80000000))
				throw new EElSocketError(96270, "Connection timeout");
		}
		// The user handler is only consulted when the loop would otherwise continue, and its
		// result replaces canContinue.
		if (canContinue && FMessageLoop.method.method != null)
			canContinue = FMessageLoop.invoke();
		result = canContinue;
		return result;
	}
	
	/**
	 * Fills buffer from offset and reports the number of bytes read through count. A result of 0
	 * means no data. In the external mode the OnReceive handler does the reading, and without a
	 * handler count is set to 0. In the internal mode socket failures become connection-lost
	 * errors after the socket is closed.
	 */
	public final void doReceive(EventSender sender, byte[] buffer, int offset, TSBInteger count)
	{
		int error;
		int checkWait;
		if (!FDoUseInternalSocket)
		{
			if (FOnReceive.method.method == null)
				TSBInteger.assign(0).fpcDeepCopy(count);
			else
				FOnReceive.invoke(this, buffer, offset, count);
		}
		else
		{
			try
			{
				// With a positive timeout, a socket that is not readable within that time gives
				// count 0 instead of blocking in receive.
				checkWait = getCheckWaitTimeForReceive();
				if (checkWait > 0 && !FSocket.canReceive(checkWait))
				{
					TSBInteger.assign(0).fpcDeepCopy(count);
					return;
				}
				error = FSocket.receive(buffer, offset, count);
				// A zero count with no error ends in reportConnectionLoss(0, 0), which throws code
				// 10058. Error 10035 is turned into an empty read instead of a loss.
				if (error != 0 || TSBInteger.equal(count, 0))
				{
					if (error == 10035)
						TSBInteger.assign(0).fpcDeepCopy(count);
					else
						reportConnectionLoss(error, 0);
				}
			}
			catch (EElSocketError e)
			{
				intClose(true);
				throw e;
			}
			catch (Exception e)
			{
				// When the default handler asks for a rethrow, the exception leaves without
				// closing. Otherwise the socket is closed and the failure is reported as loss with
				// code 10054.
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
				intClose(true);
				reportConnectionLoss(10054, 0);
			}			
		}
		// Only a read of at least one byte refreshes the idle timer. An empty read clears
		// FDataReceived.
		if (!TSBInteger.equal(count, 0))
			FLastOpTick = (int)SBUtils.getTickCount();
		else
			FDataReceived = false;
	}
	
	/**
	 * Sends the whole buffer, looping until every byte has been accepted. In the external mode the
	 * buffer is handed to OnSend once, and nothing happens when no handler is set. A null buffer
	 * counts as zero bytes and sends nothing.
	 */
	public final void doSend(EventSender sender, byte[] buffer)
	{
		int error;
		int suppl;
		int checkWait;
		int bytesSend;
		int bytesSent;
		int bufLen;
		if (!FDoUseInternalSocket)
		{
			if (FOnSend.method.method != null)
				FOnSend.invoke(this, buffer);
		}
		else
		{
			bufLen = (buffer != null) ? buffer.length : 0;
			bytesSend = bufLen;
			bytesSent = 0;
			// bytesSend holds what is still unsent, and bufLen - bytesSend is the offset of the
			// next chunk. For example, with 100 bytes and 60 sent on the first pass, the second
			// call starts at offset 60 with 40 bytes.
			while (bytesSend > 0)
			{
				try
				{
					// A socket that is no longer in state 4 is closed, and the loss is reported
					// with code 96258 and supplementary code 96273, which throws.
					if (FSocket.getState() != 4)
					{
						intClose(true);
						reportConnectionLoss(96258, 96273);
					}
					checkWait = getCheckWaitTimeForSend();
					// With a positive timeout, a socket that does not become writable in time
					// raises 96270, which the handler below turns into a connection-lost error.
					if (checkWait > 0 && !FSocket.canSend(checkWait))
						throw new EElSocketError(96270, "Connection timeout");
					int[] sent = new int[] {bytesSent};
					error = FSocket.send(buffer, bufLen - bytesSend, bytesSend, sent);
					bytesSent = sent[0];
					if (error != 0)
					{
						if (!checkWaitBlockOnSend() || error != 10035 && error != 10056 && error != 10036)
							reportConnectionLoss(error, 0);
					}
					// If the socket accepts zero bytes without an error, the loop simply tries
					// again with the same offset.
					bytesSend -= bytesSent;
					if (bytesSent > 0)
						FLastOpTick = (int)SBUtils.getTickCount();
				}
				catch (EElSocketError e)
				{
					intClose(true);
					suppl = e.getSupplErrorCode();
					throw new EElSocketClientConnectionLostError(e.getErrorCode(), suppl, "Connection lost due to error %d");
				}
				catch (EElSocketClientConnectionLostError e)
				{
					intClose(true);
					throw e;
				}				
			}
		}
	}
	
	public boolean getActive()
	{
		boolean result;
		
		result = (FSocket.getState() == 4);
		return result;
	}
	
	public String getAddress()
	{
		String result;
		
		result = FAddress;
		return result;
	}
	
	public int getCheckWaitTimeForReceive()
	{
		int result;
		
		result = getSocketTimeout();
		return result;
	}
	
	public int getCheckWaitTimeForSend()
	{
		int result;
		
		result = getSocketTimeout();
		return result;
	}
	
	public final TElDNSSettings getDNS()
	{
		TElDNSSettings result;
		
		result = FSocket.getDNS();
		return result;
	}
	
	public int getIncomingSpeedLimit()
	{
		int result;
		
		result = FIncomingSpeedLimit;
		return result;
	}
	
	public TElSocket getInternalSocket()
	{
		TElSocket result;
		
		result = FSocket;
		return result;
	}
	
	public final String getLocalAddress()
	{
		String result;
		
		result = getSocketBinding().getLocalIntfAddress();
		return result;
	}
	
	public int getLocalForwardingPort()
	{
		int result;
		
		result = FLocalForwardingPort;
		return result;
	}
	
	public final int getLocalPort()
	{
		int result;
		
		result = getSocketBinding().getPort();
		return result;
	}
	
	/**
	 * Returns a copy of the stored handler, so changing the result does not affect this client.
	 * Use setMessageLoop to replace it. The event getters below follow the same pattern.
	 */
	public TElMessageLoopEvent getMessageLoop()
	{
		TElMessageLoopEvent result;
		
		result = new TElMessageLoopEvent();
		FMessageLoop.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent result;
		
		result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSErrorEvent getOnDNSError()
	{
		TSBDNSErrorEvent result;
		
		result = new TSBDNSErrorEvent();
		FOnDNSError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
	{
		TSBDNSKeyNeededEvent result;
		
		result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
	{
		TSBDNSKeyValidateEvent result;
		
		result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSResolveEvent getOnDNSResolve()
	{
		TSBDNSResolveEvent result;
		
		result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}
	
	public TSBErrorEvent getOnError()
	{
		TSBErrorEvent result;
		
		result = new TSBErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBReceiveEvent getOnReceive()
	{
		TSBReceiveEvent result;
		
		result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSendEvent getOnSend()
	{
		TSBSendEvent result;
		
		result = new TSBSendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}
	
	public int getOutgoingSpeedLimit()
	{
		int result;
		
		result = FOutgoingSpeedLimit;
		return result;
	}
	
	public int getPort()
	{
		int result;
		
		result = FPort;
		return result;
	}
	
	public TElPortKnock getPortKnock()
	{
		TElPortKnock result;
		
		result = FPortKnock;
		return result;
	}
	
	public int getProxyResult()
	{
		int result;
		
		result = FProxyResult;
		return result;
	}
	
	public final String getRemoteHost()
	{
		String result;
		
		// An empty string is returned once Destroy has released the socket.
		result = FSocket == null ? "" : FSocket.getRemoteHostname();
		return result;
	}
	
	public final String getRemoteIP()
	{
		String result;
		
		result = FSocket == null ? "" : FSocket.getRemoteIPAddress();
		return result;
	}
	
	public final TElClientSocketBinding getSocketBinding()
	{
		TElClientSocketBinding result;
		
		result = FSocket.getOutgoingLocalBinding();
		return result;
	}
	
	public TElSocketSettings getSocketSettings()
	{
		TElSocketSettings result;
		
		result = FSocketSettings;
		return result;
	}
	
	public int getSocketTimeout()
	{
		int result;
		
		result = FSocketTimeout;
		return result;
	}
	
	public int getSocksAuthentication()
	{
		int result;
		
		result = FSocksAuthentication;
		return result;
	}
	
	public String getSocksPassword()
	{
		String result;
		
		result = FSocksPassword;
		return result;
	}
	
	public int getSocksPort()
	{
		int result;
		
		result = FSocksPort;
		return result;
	}
	
	public boolean getSocksResolveAddress()
	{
		boolean result;
		
		result = FSocksResolveAddress;
		return result;
	}
	
	public String getSocksServer()
	{
		String result;
		
		result = FSocksServer;
		return result;
	}
	
	public boolean getSocksUseIPv6()
	{
		boolean result;
		
		result = FSocksUseIPv6;
		return result;
	}
	
	public String getSocksUserCode()
	{
		String result;
		
		result = FSocksUserCode;
		return result;
	}
	
	public int getSocksVersion()
	{
		int result;
		
		result = FSocksVersion;
		return result;
	}
	
	public boolean getUseIPv6()
	{
		boolean result;
		
		result = FSocket.getUseIPv6();
		return result;
	}
	
	public boolean getUseInternalSocket()
	{
		boolean result;
		
		result = FUseInternalSocket;
		return result;
	}
	
	public boolean getUseLocalPortForwarding()
	{
		boolean result;
		
		result = FUseLocalPortForwarding;
		return result;
	}
	
	public boolean getUseSocks()
	{
		boolean result;
		
		result = FUseSocks;
		return result;
	}
	
	public boolean getUseWebTunneling()
	{
		boolean result;
		
		result = FUseWebTunneling;
		return result;
	}
	
	public final boolean getUsingIPv6()
	{
		boolean result;
		
		result = FSocket.getUsingIPv6();
		return result;
	}
	
	public String getWebTunnelAddress()
	{
		String result;
		
		result = FWebTunnelAddress;
		return result;
	}
	
	public int getWebTunnelAuthentication()
	{
		int result;
		
		result = FWebTunnelAuthentication;
		return result;
	}
	
	public String getWebTunnelPassword()
	{
		String result;
		
		result = FWebTunnelPassword;
		return result;
	}
	
	public int getWebTunnelPort()
	{
		int result;
		
		result = FWebTunnelPort;
		return result;
	}
	
	public TElStringList getWebTunnelRequestHeaders()
	{
		TElStringList result;
		
		result = FWebTunnelRequestHeaders;
		return result;
	}
	
	public String getWebTunnelResponseBody()
	{
		String result;
		
		result = FWebTunnelResponseBody;
		return result;
	}
	
	public TElStringList getWebTunnelResponseHeaders()
	{
		TElStringList result;
		
		result = FWebTunnelResponseHeaders;
		return result;
	}
	
	public final int getWebTunnelResult()
	{
		int result;
		
		// -1 is returned when there is no socket, and otherwise the proxy result the socket
		// reports.
		result = FSocket == null ? -1 : FSocket.getProxyResult();
		return result;
	}
	
	/**
	 * Fills the out parameters with the web-tunnel settings and returns whether tunnelling is on.
	 * When it is off, the strings are set to null, the numbers to 0 and headers is left untouched.
	 * A null headers list is skipped.
	 */
	public boolean getWebTunnelSettings(String[] address, int[] port, int[] authentication, String[] userId, String[] password, TElStringList headers)
	{
		boolean result;
		address[0] = null;
		userId[0] = null;
		password[0] = null;
		port[0] = 0;
		authentication[0] = 0;
		result = getUseWebTunneling();
		if (result)
		{
			address[0] = getWebTunnelAddress();
			port[0] = getWebTunnelPort();
			authentication[0] = getWebTunnelAuthentication();
			userId[0] = getWebTunnelUserId();
			password[0] = getWebTunnelPassword();
			if (headers != null)
				headers.assign(getWebTunnelRequestHeaders());
		}
		return result;
	}
	
	public String getWebTunnelUserId()
	{
		String result;
		
		result = FWebTunnelUserId;
		return result;
	}
	
	public final void handleDNSError(EventSender sender, String hostname, int errorCode, String errorMessage)
	{
		if (FOnDNSError.method.method != null)
			FOnDNSError.invoke(this, hostname, errorCode, errorMessage);
	}
	
	/**
	 * The key tag is read as an unsigned 16-bit value and the algorithm as an unsigned 8-bit
	 * value, then narrowed back for the call, so the handler gets the same bits. A tag of
	 * (short)-1 becomes 65535 and is passed on as -1. The record goes through a fresh one-element
	 * array, and any record the handler stores is written back into the caller's array.
	 */
	public void handleDNSKeyNeeded(EventSender sender, String hostName, short keyTag, byte algorithm, TElDNSPublicKeyRecord[] record, TSBBoolean accept)
	{
		int tempAlgorithm;
		int tempKeyTag;
		TElDNSPublicKeyRecord[] tempRecord;
		tempKeyTag = (0xffff & (int)(keyTag));
		tempAlgorithm = 0xff & algorithm;
		if (FOnDNSKeyNeeded.method.method != null)
		{
			tempRecord = new TElDNSPublicKeyRecord[] {record[0]};
			FOnDNSKeyNeeded.invoke(this, hostName, (short)tempKeyTag, (byte)tempAlgorithm, tempRecord, accept);
			record[0] = tempRecord[0];
		}
	}
	
	/**
	 * Key validation cannot be skipped. Without an OnDNSKeyValidate handler an
	 * EElSocketClientError 42832 is thrown instead of leaving accept as it is.
	 */
	public void handleDNSKeyValidate(EventSender sender, TElDNSPublicKeyRecord record, TSBBoolean accept)
	{
		if (FOnDNSKeyValidate.method.method == null)
			throw new EElSocketClientError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
		FOnDNSKeyValidate.invoke(this, record, accept);
	}
	
	public void handleDNSResolve(EventSender sender, String hostname, TElDNSResourceRecordSet response, int transactionId, byte returnCode)
	{
		int tempReturnCode;
		tempReturnCode = returnCode & 0xff;
		if (FOnDNSResolve.method.method != null)
			FOnDNSResolve.invoke(this, hostname, response, transactionId, (byte)tempReturnCode);
	}
	
	/**
	 * Appends data after the FDataLen valid bytes and grows FDataBuf only when it is too short.
	 * For example, with FDataLen 10, a buffer of length 12 and 6 new bytes, the buffer grows to
	 * 16, the bytes are copied to offsets 10 to 15, and FDataLen becomes 16. Null data appends
	 * nothing.
	 */
	public void handleIncomingData(EventSender sender, byte[] data)
	{
		int waitStart;
		int l;
		l = (data != null) ? data.length : 0;
		waitStart = FDataLen + l;
		if ((FDataBuf != null ? FDataBuf.length : 0) < waitStart)
		    FDataBuf = (byte[])ArrayHelper.resizeArray(FDataBuf, new byte[waitStart], false, true);
		SBUtils.sbMove(data, 0, FDataBuf, FDataLen, l);
		FDataLen += l;
	}
	
	/**
	 * Buffered data is dropped before the socket closes, so canReceive returns false afterwards.
	 * After a knock-to-open the closing knock is sent and the flag cleared. The close event fires
	 * only when FReportClosing is set and a handler exists.
	 */
	public void intClose(boolean dontLinger)
	{
		FDataBuf = new byte[0];
		FDataLen = 0;
		intCloseSocket(dontLinger);
		if (FKnockedToOpen && FPortKnock != null)
			FPortKnock.knock(FAddress, true);
		FKnockedToOpen = false;
		if (FReportClosing && FOnCloseConnection.method.method != null)
			FOnCloseConnection.invoke(this, TSBCloseReason.crClose);
	}
	
	/**
	 * Closes only when the socket is in state 2, 4 or 6, with 4 being connected, and does nothing
	 * in the external mode. Exceptions are swallowed unless the default handler asks for a
	 * rethrow.
	 */
	public final void intCloseSocket(boolean dontLinger)
	{
		int state;
		if (FDoUseInternalSocket)
		{
			try
			{
				state = FSocket.getState();
				if (state == 2 || state == 4 || state == 6)
					FSocket.close(dontLinger);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}	
		}
	}
	
	/**
	 * Always returns true. The dataAvailable poll is skipped when destroying, so no reads happen
	 * during teardown.
	 */
	public final boolean intMessageLoop(boolean destroying)
	{
		boolean result;
		result = true;
		if (!destroying)
			dataAvailable();
		return result;
	}
	
	/**
	 * Closes the socket without lingering when its state is 4 or higher, and sends the closing
	 * knock like intClose. Unlike intClose it does not clear the buffer or fire the close event.
	 */
	public void interrupt()
	{
		if ((FUseInternalSocket) && FSocket.getState() >= 4)
			FSocket.close(true);
		if (FKnockedToOpen && FPortKnock != null)
			FPortKnock.knock(FAddress, true);
		FKnockedToOpen = false;
	}
	
	public void open()
	{
		openSocket();
	}
	
	/**
	 * Throws 96258 if already connected, or 96260 when the internal socket is used with an empty
	 * address. Otherwise it clears the last destination and error, fixes the socket mode,
	 * configures the target and proxy, knocks if set, and connects with the timeout. Success
	 * stores the destination and starts the idle timer. Any failure becomes EElSocketClientError
	 * carrying the error code.
	 */
	public void openSocket()
	{
		if (getActive())
			throw new EElSocketClientError(96258, "Connection already established");
		if (FUseInternalSocket && (FAddress == null ? 0 : FAddress.length()) == 0)
			throw new EElSocketClientError(96260, "Address property is not set");
		FLastDestAddress = "";
		FLastDestPort = 0;
		FErrorCode = 0;
		// The mode must be fixed before setupSocketAddress and setupSocketProxy run, because both
		// check FDoUseInternalSocket.
		FDoUseInternalSocket = FUseInternalSocket;
		setupSocketAddress();
		setupSocketProxy();
		if (FDoUseInternalSocket)
		{
			try
			{
				FSocket.setSocketType(0);
				FProxyResult = 0;
				// Knocking happens after the proxy settings are copied and before connect, so that
				// setupPortKnock can give the knocker the same SOCKS or tunnel route.
				if (FPortKnock != null)
				{
					setupPortKnock();
					FPortKnock.knock(FAddress, false);
					FKnockedToOpen = true;
				}
				// The debug lines below are written only when a dumper exists and its level
				// ordinal is not 0. They record the target, the local binding, IPv6 use and the
				// timeout before connecting.
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
					String[] addressLine = new String[1];
					ArrayHelper.initStrings(addressLine, 0);
					addressLine[0] = "";
					ArrayHelper.concatInto(addressLine, "Address: ", FSocket.getAddress());
					SBDumper.Dumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", addressLine[0]);
					TElDumper portDumper = SBDumper.Dumper;
					String[] portLine = new String[1];
					ArrayHelper.initStrings(portLine, 0);
					portLine[0] = "";
					ArrayHelper.concatInto(portLine, "Port: ", SBStrUtils.intToStr(FSocket.getPort()));
					portDumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", portLine[0]);
				}
				TElDumper bindingDumper = SBDumper.Dumper;
				if (bindingDumper != null && bindingDumper.getLevel().fpcOrdinal() != 0)
				{
					TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
					String[] intfLine = new String[1];
					ArrayHelper.initStrings(intfLine, 0);
					intfLine[0] = "";
					ArrayHelper.concatInto(intfLine, "OutgoingLocalBinding LocalIntfAddress: ", FSocket.getOutgoingLocalBinding().getLocalIntfAddress());
					SBDumper.Dumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", intfLine[0]);
					TElDumper portDumper = SBDumper.Dumper;
					String[] portLine = new String[1];
					ArrayHelper.initStrings(portLine, 0);
					portLine[0] = "";
					ArrayHelper.concatInto(portLine, "OutgoingLocalBinding Port: ", SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPort()));
					portDumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", portLine[0]);
					TElDumper reuseDumper = SBDumper.Dumper;
					String[] reuseLine = new String[1];
					ArrayHelper.initStrings(reuseLine, 0);
					reuseLine[0] = "";
					ArrayHelper.concatInto(reuseLine, "OutgoingLocalBinding ReuseAddress: ", SBUtils.sbBoolToStr(FSocket.getOutgoingLocalBinding().getReuseAddress()));
					reuseDumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", reuseLine[0]);
					TElDumper rangeDumper = SBDumper.Dumper;
					String[] rangeLine = new String[1];
					ArrayHelper.initStrings(rangeLine, 0);
					rangeLine[0] = "";
					String[] rangeParts = new String[4];
					ArrayHelper.initStrings(rangeParts, 0);
					rangeParts[0] = "OutgoingLocalBinding Port from ";
					rangeParts[1] = SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPortRangeFrom());
					rangeParts[2] = " to ";
					rangeParts[3] = SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPortRangeTo());
					ArrayHelper.concatAllInto(rangeLine, rangeParts);
					rangeDumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", rangeLine[0]);
				}
				TElDumper ipv6Dumper = SBDumper.Dumper;
				if (ipv6Dumper != null && ipv6Dumper.getLevel().fpcOrdinal() != 0)
				{
					TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
					String[] ipv6Line = new String[1];
					ArrayHelper.initStrings(ipv6Line, 0);
					ipv6Line[0] = "";
					ArrayHelper.concatInto(ipv6Line, "UseIPv6: ", SBUtils.sbBoolToStr(FSocket.getUseIPv6()));
					SBDumper.Dumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", ipv6Line[0]);
				}
				TElDumper connectDumper = SBDumper.Dumper;
				if (connectDumper != null && connectDumper.getLevel().fpcOrdinal() != 0)
				{
					TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
					SBDumper.Dumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "Calling FSocket.Connect");
					TElDumper timeoutDumper = SBDumper.Dumper;
					String[] timeoutLine = new String[1];
					ArrayHelper.initStrings(timeoutLine, 0);
					timeoutLine[0] = "";
					ArrayHelper.concatInto(timeoutLine, "SocketTimeout: ", SBStrUtils.intToStr(getSocketTimeout()));
					timeoutDumper.writeString(ddlDebug, "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", timeoutLine[0]);
				}
				int rc;
				try
				{
					rc = FSocket.connect(getSocketTimeout());
				}
				finally
				{
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}
				// A nonzero return from connect is also a failure and is raised with that code.
				if (rc == 0)
				{
					// The last destination is recorded from FAddress and FPort, not from the
					// socket, so with local port forwarding it holds the real target rather than
					// 127.0.0.1.
					if (FUseInternalSocket)
					{
						FLastDestAddress = FAddress;
						FLastDestPort = FPort;
					}
					FLastOpTick = (int)SBUtils.getTickCount();
				}
				else
					throw new EElSocketClientError(rc, "Connection error %d", rc);
			}
			catch (EElSocketError e)
			{
				throw new EElSocketClientError(e.getErrorCode(), "Connection error %d", e.getErrorCode());
			}			
		}
		// Resets the buffer count for the new connection. This line runs in both modes.
		FDataLen = 0;
	}
	
	/**
	 * Always throws. An error code of 0 is replaced by 10058, and supplCode is passed through
	 * unchanged.
	 */
	public void reportConnectionLoss(int errorCode, int supplCode)
	{
		if (errorCode != 0)
			throw new EElSocketClientConnectionLostError(errorCode, supplCode, "Connection lost due to error %d", errorCode);
		else
			throw new EElSocketClientConnectionLostError(10058, supplCode, "Connection lost due to error %d", 10058);
	}
	
	public final void setAddress(String value)
	{
		// The comparison uses the trimmed value, so setting " host " while FAddress is "host"
		// changes nothing and does not throw even when connected. A different address while
		// connected raises 96258.
		if (ArrayHelper.compareStrings(FAddress, SBStrUtils.stringTrim(value)) != 0)
		{
			if (getActive())
				throw new EElSocketClientError(96258, "Connection already established");
			else
				FAddress = SBStrUtils.stringTrim(value);
		}
	}
	
	public final void setDNS(TElDNSSettings value)
	{
		FSocket.getDNS().assign(value);
	}
	
	public void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
		FSocket.setIncomingSpeedLimit(value);
	}
	
	public final void setLocalAddress(String value)
	{
		getSocketBinding().setLocalIntfAddress(value);
	}
	
	public void setLocalForwardingPort(int value)
	{
		FLocalForwardingPort = value;
	}
	
	public final void setLocalPort(int value)
	{
		getSocketBinding().setPort(value);
	}
	
	/**
	 * The handler is copied into FMessageLoop rather than stored by reference. The event setters
	 * below do the same.
	 */
	public void setMessageLoop(TElMessageLoopEvent value)
	{
		value.fpcDeepCopy(FMessageLoop);
	}
	
	public void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}
	
	public void setOnDNSError(TSBDNSErrorEvent value)
	{
		value.fpcDeepCopy(FOnDNSError);
	}
	
	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnDNSKeyNeeded);
	}
	
	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnDNSKeyValidate);
	}
	
	public void setOnDNSResolve(TSBDNSResolveEvent value)
	{
		value.fpcDeepCopy(FOnDNSResolve);
	}
	
	public void setOnError(TSBErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}
	
	public void setOnReceive(TSBReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}
	
	public void setOnSend(TSBSendEvent value)
	{
		value.fpcDeepCopy(FOnSend);
	}
	
	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
		FSocket.setOutgoingSpeedLimit(value);
	}
	
	public final void setPort(int value)
	{
		setPortValue(value);
	}
	
	public final void setPortKnock(TElPortKnock value)
	{
		FPortKnock = value;
	}
	
	/**
	 * Changing the port while connected raises 96258. Setting the same port again is always
	 * accepted.
	 */
	public final void setPortValue(int value)
	{
		if (FPort != value)
		{
			if (getActive())
				throw new EElSocketClientError(96258, "Connection already established");
			else
				FPort = value;
		}
	}
	
	public final void setSocketBinding(TElClientSocketBinding value)
	{
		getSocketBinding().assign(value);
	}
	
	/**
	 * The new value is taken only while the stored timeout is not negative. Once a negative value
	 * has been stored, later calls leave it unchanged.
	 */
	public final void setSocketTimeout(int value)
	{
		if (FSocketTimeout != value && FSocketTimeout >= 0)
			FSocketTimeout = value;
	}
	
	public void setSocksAuthentication(int value)
	{
		FSocksAuthentication = value;
	}
	
	public void setSocksPassword(String value)
	{
		FSocksPassword = value;
	}
	
	public void setSocksPort(int value)
	{
		FSocksPort = value;
	}
	
	public void setSocksResolveAddress(boolean value)
	{
		FSocksResolveAddress = value;
	}
	
	public void setSocksServer(String value)
	{
		FSocksServer = value;
	}
	
	public void setSocksUseIPv6(boolean value)
	{
		FSocksUseIPv6 = value;
	}
	
	public void setSocksUserCode(String value)
	{
		FSocksUserCode = value;
	}
	
	public void setSocksVersion(int value)
	{
		FSocksVersion = value;
	}
	
	public void setUseIPv6(boolean value)
	{
		FSocket.setUseIPv6(value);
	}
	
	/**
	 * Takes effect at the next openSocket, which copies it into FDoUseInternalSocket.
	 */
	public void setUseInternalSocket(boolean value)
	{
		if (FUseInternalSocket != value)
			FUseInternalSocket = value;
	}
	
	public void setUseLocalPortForwarding(boolean value)
	{
		FUseLocalPortForwarding = value;
	}
	
	/**
	 * SOCKS and web tunnelling are kept mutually exclusive. Turning one on calls the other setter
	 * with false. That call does not call back, because false skips its branch. For example,
	 * setUseSocks(true) sets FUseWebTunneling to false.
	 */
	public final void setUseSocks(boolean value)
	{
		FUseSocks = value;
		if (FUseSocks)
			setUseWebTunneling(false);
	}
	
	public final void setUseWebTunneling(boolean value)
	{
		FUseWebTunneling = value;
		if (FUseWebTunneling)
			setUseSocks(false);
	}
	
	public void setWebTunnelAddress(String value)
	{
		FWebTunnelAddress = value;
	}
	
	public void setWebTunnelAuthentication(int value)
	{
		FWebTunnelAuthentication = value;
	}
	
	public void setWebTunnelPassword(String value)
	{
		FWebTunnelPassword = value;
	}
	
	public void setWebTunnelPort(int value)
	{
		FWebTunnelPort = value;
	}
	
	public void setWebTunnelUserId(String value)
	{
		FWebTunnelUserId = value;
	}
	
	/**
	 * Runs only when FPortKnock is set, because openSocket calls it just in that case. With local
	 * port forwarding no proxy settings are copied. Otherwise the knocker gets this client's SOCKS
	 * and tunnel settings, and each group is copied only when its switch is on.
	 */
	public final void setupPortKnock()
	{
		if (!getUseLocalPortForwarding())
		{
			FPortKnock.setUseSocks(getUseSocks());
			if (getUseSocks())
			{
				FPortKnock.setSocksAuthentication(getSocksAuthentication());
				FPortKnock.setSocksPassword(getSocksPassword());
				FPortKnock.setSocksPort(getSocksPort());
				FPortKnock.setSocksResolveAddress(getSocksResolveAddress());
				FPortKnock.setSocksServer(getSocksServer());
				FPortKnock.setSocksUserCode(getSocksUserCode());
				FPortKnock.setSocksVersion(getSocksVersion());
				FPortKnock.setSocksUseIPv6(getSocksUseIPv6());
			}
			FPortKnock.setUseWebTunneling(getUseWebTunneling());
			if (getUseWebTunneling())
			{
				FPortKnock.setWebTunnelAddress(getWebTunnelAddress());
				FPortKnock.setWebTunnelAuthentication(getWebTunnelAuthentication());
				FPortKnock.setWebTunnelPassword(getWebTunnelPassword());
				FPortKnock.setWebTunnelPort(getWebTunnelPort());
				FPortKnock.setWebTunnelUserId(getWebTunnelUserId());
				FPortKnock.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
			}
		}
	}
	
	public void setupSocketAddress()
	{
		String serverAddress;
		int serverPort;
		if (FDoUseInternalSocket)
		{
			if (!getUseLocalPortForwarding())
			{
				serverAddress = FAddress;
				serverPort = FPort;
			}
			else
			{
				serverAddress = "127.0.0.1";
				serverPort = getLocalForwardingPort();
			}
			FSocket.setAddress(serverAddress);
			FSocket.setPort(serverPort);
		}
	}
	
	/**
	 * Applies the proxy settings to the internal socket only in the internal mode, and openSocket
	 * calls it after the socket address is set.
	 */
	public void setupSocketProxy()
	{
		if (FDoUseInternalSocket)
			copyProxySettings(FSocket);
	}
	
}
