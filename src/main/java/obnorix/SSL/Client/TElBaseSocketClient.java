/*
 * Runs a client connection that either drives its own TElSocket or, when the internal socket is
 * off, hands reads and writes to the OnReceive and OnSend handlers. openSocket copies the address,
 * proxy, tunnel and port-knock settings into the socket and connects. After that, doSend,
 * doReceive and canReceive move data and stamp FLastOpTick on each transfer, and doMessageLoop
 * checks that stamp against the socket timeout. handleIncomingData appends bytes to FDataBuf, and
 * FDataLen counts the valid ones; canReceive tests that count. Socket failures close the
 * connection through intClose and surface as connection-lost exceptions, while DNS and status
 * callbacks from the socket are relayed to this client's own events.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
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
import obnorix.Base.TSBSocketStatusEvent;

public class TElBaseSocketClient extends TSBBaseObject
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Fills Buffer from Offset and returns the byte count through Count. Without the internal
	 * socket, the OnReceive handler decides the count, or it is 0 when none is assigned. With the
	 * socket, a positive wait time first polls readability, and a poll that runs out yields Count
	 * 0 instead of an error. A read error code, or a read that returns no error but zero bytes,
	 * becomes a connection-lost exception, except code 10035, which is treated as nothing read.
	 * Any socket error closes the connection before it propagates.
	 */
	public final void doReceive(DestructibleObject Sender, byte[] Buffer, int Offset, TSBInteger Count)
	{
		int rp;
		int timeBuf;

		if ( !FDoUseInternalSocket )
		{
			if (FOnReceive.method.method == null)
				TSBInteger.assign(0).fpcDeepCopy(Count);
			else
				FOnReceive.invoke(this, Buffer, Offset, Count);
		}
		else
		{
			try
			{
				timeBuf = getCheckWaitTimeForReceive();

				if ((timeBuf > 0) && !FSocket.canReceive(timeBuf))
				{
					TSBInteger.assign(0).fpcDeepCopy(Count);
					return;
				}

				rp = FSocket.receive(Buffer, Offset, Count);

				// Worked cases: rp 0 with Count 12 skips the block. rp 10035 sets Count to 0. rp 0
				// with Count 0 calls reportConnectionLoss(0, 0), which throws with code 96277.
				if (!(rp == 0) || TSBInteger.equal(Count, 0))
					if (rp == 10035)
						TSBInteger.assign(0).fpcDeepCopy(Count);
					else
					{
						reportConnectionLoss(rp, 0);
					}
			}
			catch (EElSocketError se)
			{
				intClose(true);
				throw se;
			}
			catch (EElSocketClientConnectionLostError sc)
			{
				intClose(true);
				throw sc;
			}
			catch (Exception __localException)
			{
				if (SBBaseClasses.defaultExceptionHandler(__localException, getInternalObjectID()))
					throw __localException;
				intClose(true);
				reportConnectionLoss(10054, 0);
			}

		}

		// Only a transfer that moved bytes refreshes the idle timer that doMessageLoop compares
		// against the socket timeout.
		if ( !TSBInteger.equal(Count, 0))
		{
			FLastOpTick = (int) SBDateUtils.getTickCount();
		}
		else
			FDataReceived = false;
	}

	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();

	/**
	 * Writes the whole Buffer, looping until every byte is accepted, because a single send may
	 * take only part of it. Each pass starts at offset l - remaining, so for a 100-byte buffer
	 * that first sends 60, the next call sends 40 bytes from offset 60. Without the internal
	 * socket the OnSend handler gets the whole buffer at once. A null buffer sends nothing.
	 */
	public final void doSend(DestructibleObject Sender, byte[] Buffer)
	{
		int sp;
		int rp;
		int timeBuf;
		int l;
		int remaining;

		if (FDoUseInternalSocket)
		{
			l = Buffer != null ? Buffer.length : 0;
			sp = 0;
			remaining = l;
			while (remaining > 0)
			{
				try
				{
					// state 4 means the socket is connected
					if (FSocket.getState() != 4)
					{
						intClose(true);
						reportConnectionLoss(96258, 96273);
					}

					// A positive wait time makes the send poll for writability first. A poll that
					// runs out throws EElSocketError 96270, which the catch below rewraps as a
					// connection-lost error with the same code after closing.
					timeBuf = getCheckWaitTimeForSend();

					if ( (timeBuf > 0) && ( !(FSocket.canSend(timeBuf)) ))
						throw new EElSocketError(96270, "Connection timeout");

					// The one-element array lets send report how many bytes it accepted; that
					// count is read back into sp.
					int[] sent = { sp };
					rp = FSocket.send(Buffer, l - remaining, remaining, sent);
					sp = sent[0];

					if (! (rp == 0))
					{
						// checkWaitBlockOnSend returns false in this class, so any nonzero result
						// ends the connection here. A subclass that returns true tolerates codes
						// 10035, 10056 and 10036 and keeps looping.
						if (!checkWaitBlockOnSend() || ((rp != 10035) && (rp != 10056) && (rp != 10036)))
						{
							reportConnectionLoss(rp, 0);
						}
					}

					remaining -= sp;

					// A pass that sent nothing leaves the idle timer untouched and retries with
					// the same remaining count.
					if ( !(sp > 0) )
						continue;

					FLastOpTick = (int) SBDateUtils.getTickCount();
				}
				catch (EElSocketError se)
				{
					intClose(true);
					throw new EElSocketClientConnectionLostError(se.getErrorCode(), se.getSupplErrorCode(), "Connection lost due to error %d", se.getErrorCode());
				}
				catch (EElSocketClientConnectionLostError sc)
				{
					intClose(true);
					throw sc;
				}
			}
		}
		else
		{
			if (FOnSend.method.method != null)
				FOnSend.invoke(this, Buffer);
		}
	}

	protected TSBSendEvent FOnSend = new TSBSendEvent();

	/**
	 * Relays a DNS error from the socket to this client's OnDNSError handler, and does nothing
	 * when no handler is set.
	 */
	public final void handleDNSError(DestructibleObject Sender, String Host, int Status, String ErrorMessage)
	{
		if (FOnDNSError.method.method != null)
			FOnDNSError.invoke(this, Host, Status, ErrorMessage);
	}

	protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();

	/**
	 * Relays a DNS key request. The handler gets a one-element array of its own, and whatever
	 * record it stores there is copied back into RRecord[0] for the socket.
	 */
	public void handleDNSKeyNeeded(DestructibleObject Sender, String KeyLabel, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] RRecord, TSBBoolean Handled)
	{
		short ktag = (short)(KeyTag & 0xFFFF);
		byte algo = (byte)(Algorithm & 0xFF);
		if (FOnDNSKeyNeeded.method.method != null)
		{
			TElDNSPublicKeyRecord[] fpcTmp = new TElDNSPublicKeyRecord[] { RRecord[0] };
			FOnDNSKeyNeeded.invoke(this, KeyLabel, ktag, algo, fpcTmp, Handled);
			RRecord[0] = fpcTmp[0];
		}
	}

	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();

	/**
	 * Key validation is mandatory. With no OnDNSKeyValidate handler this throws error 42832
	 * instead of silently accepting or rejecting the key.
	 */
	public void handleDNSKeyValidate(DestructibleObject Sender, TElDNSPublicKeyRecord RRecord, TSBBoolean Valid)
	{
		if (FOnDNSKeyValidate.method.method != null)
			FOnDNSKeyValidate.invoke(this, RRecord, Valid);
		else
			throw new EElSocketClientError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
	}

	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();

	/**
	 * Forwards a DNS resolve notification unchanged to OnDNSResolve when a handler is assigned.
	 */
	public void handleDNSResolve(DestructibleObject Sender, String Name, TElDNSResourceRecordSet RRset, int Flags, byte AddPrivatePTRZones)
	{
		byte ptr = (byte)(AddPrivatePTRZones & 0xFF);
		if (FOnDNSResolve.method.method != null)
			FOnDNSResolve.invoke(this, Name, RRset, Flags, ptr);
	}

	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();

	/**
	 * Appends Buffer after the FDataLen bytes already held. When the current array is too short it
	 * is resized to exactly FDataLen + l, with no spare room. Example: 10 bytes held in a 10-byte
	 * array plus 5 incoming gives a 15-byte array, the copy lands at offset 10, and FDataLen
	 * becomes 15. A null Buffer appends nothing.
	 */
	public void handleIncomingData(DestructibleObject Sender, byte[] Buffer)
	{
		int l;
		int newCapacity;
		int oldCapacity;

		l = Buffer != null ? (Buffer.length) : 0;

		newCapacity = FDataLen + l;
		oldCapacity = FDataBuf != null ? (FDataBuf.length) : 0;

		if (oldCapacity < newCapacity)
		{
			byte[] ptr = new byte[newCapacity];
			FDataBuf = (byte[])ArrayHelper.resizeArray(FDataBuf, ptr, false, true);
		}

		SBBufferUtils.sbMove(Buffer, 0, FDataBuf, FDataLen, l);
		FDataLen += l;
	}

	public void handleSocketStatus(DestructibleObject Sender, int State, String Message)
	{
		if (FOnSocketStatus.method.method != null)
			FOnSocketStatus.invoke(this, State, Message);
	}

	/**
	 * Surrounding whitespace is trimmed before comparing, so setting " host " when the address is
	 * already "host" changes nothing and does not throw even while connected. A different address
	 * is refused with error 96258 while the socket is connected.
	 */
	public final void setAddress(String Value)
	{
		String orig;
		String newValue = SBStrUtils.stringTrim(Value);
		orig = FAddress;

		if ( !orig.equals(newValue) )
		{
			if (getActive())
				throw new EElSocketClientError(96258, "Connection already established");
			else
				FAddress = newValue;

		}
	}

	/**
	 * FSocket is created by its field initializer before this body runs, so the settings wrapper
	 * and the event hookups all refer to that socket. The hookups bind handlers by method name and
	 * parameter classes, so renaming a handler or changing its signature breaks the binding.
	 */
	public TElBaseSocketClient()
	{
		super();
		FSocketSettings = new TElSocketSettings(FSocket);
		FSocket.setOnDNSError(new TSBDNSErrorEvent(this,"handleDNSError", new Class[] {DestructibleObject.class, (Class<String>) String.class, (Class<Integer>)int.class, (Class<String>) String.class}));
		FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this,"handleDNSKeyNeeded", new Class[] {DestructibleObject.class, (Class<String>) String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class, TSBBoolean.class}));
		FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this,"handleDNSKeyValidate", new Class[] {DestructibleObject.class, (Class<TElDNSPublicKeyRecord>)TElDNSPublicKeyRecord.class, (Class<TSBBoolean>)TSBBoolean.class}));
		FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this,"handleDNSResolve", new Class[] {DestructibleObject.class, (Class<String>) String.class, (Class<TElDNSResourceRecordSet>)TElDNSResourceRecordSet.class, (Class<Integer>)int.class, byte.class}));
		FSocket.setOnStatus(new TSBSocketStatusEvent(this,"handleSocketStatus", new Class[] {DestructibleObject.class, (Class<Integer>)int.class, (Class<String>) String.class}));

		FDataLen = 0;
		FLastDestAddress = "";
		FLastDestPort = 0;
		FWebTunnelRequestHeaders = new TElStringList();
		FWebTunnelResponseHeaders = new TElStringList();
		FCheckConnectedInCanReceive = false;
	}

	/**
	 * FReportClosing is cleared first so that any intClose reached during teardown does not raise
	 * OnCloseConnection. Each freeAndNil call takes a one-element array so the released reference
	 * can be written back as the field's new value. The string fields, including proxy and tunnel
	 * passwords, are reset to empty before the base class teardown.
	 */
	@Override
	public void Destroy()
	{
		FReportClosing = false;

		Object[] temp = { FWebTunnelRequestHeaders };
		SBUtils.freeAndNil(temp);
		FWebTunnelRequestHeaders = (TElStringList) temp[0];

		temp = new Object[] { FWebTunnelResponseHeaders };
		SBUtils.freeAndNil(temp);
		FWebTunnelResponseHeaders = (TElStringList) temp[0];

		Object[] temp2 = { FSocket };
		SBUtils.freeAndNil(temp2);
		FSocket = (TElSocket) temp2[0];

		temp2 = new Object[] { FSocketSettings };
		SBUtils.freeAndNil(temp2);
		FSocketSettings = (TElSocketSettings) temp2[0];

		byte[][] temp3 = new byte[1][];
		temp3[0] = FDataBuf;
		SBUtils.releaseArray(temp3);
		FDataBuf = temp3[0];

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
	 * Copies connection, proxy, tunnel, speed, binding and DNS settings plus the buffered data
	 * state from Source, which must not be null. FDataBuf is cloned, so the two clients do not
	 * share received bytes. The address, the port and the event handlers other than the message
	 * loop are not copied. The timeout is copied directly and skips the guard in setSocketTimeout.
	 */
	public final void assign(TElBaseSocketClient Source)
	{
		FSocketTimeout = Source.getSocketTimeout();
		FSocksAuthentication = Source.getSocksAuthentication();
		FSocksPassword = Source.getSocksPassword();
		FSocksPort = Source.getSocksPort();
		this.setSocksResolveAddress(Source.getSocksResolveAddress());
		this.setSocksServer(Source.getSocksServer());
		this.setSocksUserCode(Source.getSocksUserCode());
		this.setSocksVersion(Source.getSocksVersion());
		FSocksUseIPv6 = Source.getSocksUseIPv6();
		FUseSocks = Source.getUseSocks();
		FUseWebTunneling = Source.getUseWebTunneling();
		FWebTunnelAddress = Source.getWebTunnelAddress();
		FWebTunnelAuthentication = Source.getWebTunnelAuthentication();
		FWebTunnelPassword = Source.getWebTunnelPassword();
		FWebTunnelPort = Source.getWebTunnelPort();
		FWebTunnelUserId = Source.getWebTunnelUserId();
		FWebTunnelRequestHeaders.assign(Source.getWebTunnelRequestHeaders());

		FProxyResult = Source.getProxyResult();
		Source.getMessageLoop().fpcDeepCopy(FMessageLoop);
		FUseInternalSocket = Source.FUseInternalSocket;
		FDoUseInternalSocket = Source.FDoUseInternalSocket;
		FLastOpTick = Source.FLastOpTick;
		FDataBuf = SBBufferUtils.cloneArray(Source.FDataBuf);
		FDataLen = Source.FDataLen;
		FErrorCode = Source.FErrorCode;
		FDataReceived = Source.FDataReceived;
		this.getSocketBinding().assign(Source.getSocketBinding());
		FIncomingSpeedLimit = Source.getIncomingSpeedLimit();
		FOutgoingSpeedLimit = Source.getOutgoingSpeedLimit();
		FReportClosing = Source.FReportClosing;
		this.getDNS().assign(Source.FSocket.getDNS());
	}

	/**
	 * Returns true when buffered data is ready, reading more from the socket when needed. A
	 * Timeout of 0 drains every readable chunk without waiting. A Timeout of -1 blocks until a
	 * read leaves data in the buffer. Any other value is a budget in the units of tickDiff, spent
	 * across repeated reads. Example with 500: a first read at elapsed 320 lets the next
	 * readability poll wait only 180, and an elapsed time of 510 stops the loop. Without the
	 * internal socket only the buffer is checked.
	 */
	public boolean canReceive(int Timeout)
	{
		boolean result;
		int timeout;
		int startTick;

		if ( !FDoUseInternalSocket )
			result = dataAreInBuffers();
		else
		{
			result = dataAreInBuffers();
			if ( !result )
			{
				try
				{
					if (Timeout == 0)
					{
						while (conditionallyCheckConnected() && (FSocket.canReceive(0)))
							doDataAvailable();
					}
					else
						if (Timeout == -1)
						{
							while (conditionallyCheckConnected() && (FSocket.canReceive(-1)))
							{
								doDataAvailable();
								if (dataAreInBuffers())
									break;
							}
						}
						else
						{
							timeout = 0;
							startTick = (int) SBDateUtils.getTickCount();

							do
							{
								// unsigned comparison of the elapsed time against the timeout
								if ((Timeout ^ 0x80000000) <= (timeout ^ 0x80000000))
									break;
								if (! (conditionallyCheckConnected() && (FSocket.canReceive(Timeout - timeout))))
									break;

								doDataAvailable();

								timeout = SBDateUtils.tickDiff(startTick, (int) SBDateUtils.getTickCount());
							}
							while ( ! (dataAreInBuffers()) );
						}

					result = dataAreInBuffers();
				}
				catch (EElSocketClientConnectionLostError e)
				{
					if ( !dataAreInBuffers() )
						throw e;
					else
						result = true;
				}
				catch (Exception __localException)
				{
					throw __localException;
				}
			}
		}

		return result;
	}

	/**
	 * Base policy for doSend: false means any nonzero send result counts as a lost connection.
	 * Subclasses override this to allow retries.
	 */
	public boolean checkWaitBlockOnSend()
	{
		return false;
	}

	public void close(boolean Reuse)
	{
		intClose(Reuse);
	}

	/**
	 * When FCheckConnectedInCanReceive is false, which the constructor sets, this returns true
	 * without asking the socket. Otherwise state 4 is required, so canReceive stops polling a
	 * disconnected socket.
	 */
	public final boolean conditionallyCheckConnected()
	{
		return !FCheckConnectedInCanReceive || (FSocket.getState() == 4);
	}

	/**
	 * SOCKS values are copied only when SOCKS is on, though the on/off flag itself is always
	 * copied. Web tunnel values come through getWebTunnelSettings, which a subclass may override.
	 * The temporary header list is released in the finally block even if a setter throws.
	 */
	public final void copyProxySettings(TElSocket ASocket)
	{
		ASocket.setUseSocks(this.getUseSocks());

		if (this.getUseSocks())
		{
			ASocket.setSocksAuthentication(this.getSocksAuthentication());
			ASocket.setSocksPassword(this.getSocksPassword());
			ASocket.setSocksPort(this.getSocksPort());
			ASocket.setSocksResolveAddress(this.getSocksResolveAddress());
			ASocket.setSocksServer(this.getSocksServer());
			ASocket.setSocksUserCode(this.getSocksUserCode());
			ASocket.setSocksVersion(this.getSocksVersion());
			ASocket.setSocksUseIPv6(this.getSocksUseIPv6());
		}

		TElStringList wtHeaders = new TElStringList();

		try
		{
			String localAddr[] = new String[1];
			int localPort[] = new int[1];
			int localUsing[] = new int[1];
			String localUserId[] = new String[1];
			String localPassword[] = new String[1];

			boolean localUseWebTun = this.getWebTunnelSettings(localAddr, localPort, localUsing, localUserId, localPassword, wtHeaders);
			FSocket.setUseWebTunneling(localUseWebTun);

			if (FSocket.getUseWebTunneling())
			{
				FSocket.setWebTunnelAddress(localAddr[0]);
				FSocket.setWebTunnelPort(localPort[0]);
				FSocket.setWebTunnelAuthentication(localUsing[0]);
				FSocket.setWebTunnelUserId(localUserId[0]);
				FSocket.setWebTunnelPassword(localPassword[0]);
				FSocket.getWebTunnelRequestHeaders().assign(wtHeaders);
			}
		}
		finally
		{
			Object[] temp = { wtHeaders };
			SBUtils.freeAndNil(temp);
		}
	}

	public boolean dataAreInBuffers()
	{
		return FDataLen > 0;
	}

	/**
	 * Waits up to 200 for readability when a socket timeout is set, or blocks with -1 when the
	 * timeout is 0. It returns early if nothing arrives and runs the doDataAvailable hook only
	 * when data may be read. Without the internal socket the hook runs directly.
	 */
	public void dataAvailable()
	{
		if (FDoUseInternalSocket)
		{
			int timeout = getSocketTimeout() != 0 ? 200 : -1;
			if (!FSocket.canReceive(timeout))
				return;

		}

		doDataAvailable();
	}

	public void doClose(boolean Reuse)
	{
	}

	public void doDataAvailable()
	{
	}

	/**
	 * Enforces the idle timeout after each loop step. Example: with timeout 60000 and 61000
	 * elapsed since FLastOpTick, EElSocketError 96270 is thrown; with 59000 elapsed the user's
	 * message loop handler runs instead. The comparison is unsigned, like the one in canReceive.
	 * The user's handler can turn a true result into false.
	 */
	public final boolean doMessageLoop(boolean Incoming)
	{
		boolean result;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null)
			dumper.getLevel().fpcOrdinal();

		result = intMessageLoop(Incoming);

		dumper = SBDumper.Dumper;
		if (dumper != null)
			dumper.getLevel().fpcOrdinal();

		if ((!result) || (!FDoUseInternalSocket) || (getSocketTimeout() <= 0))
		{
		}
		else if ((getSocketTimeout() ^ 0x80000000) < (SBDateUtils.tickDiff(FLastOpTick, (int) SBDateUtils.getTickCount()) ^ 0x80000000))
		{
			throw new EElSocketError(96270, "Connection timeout");
		}

		if (result)
		{
			if (FMessageLoop.method.method != null)
				result = FMessageLoop.invoke();
		}


		return result;
	}

	public boolean getActive()
	{
		return FSocket.getState() == 4;
	}

	public String getAddress()
	{
		return FAddress;
	}

	/**
	 * Overridable wait before each read, 0 disables the readability poll in doReceive. Same for
	 * the send variant below.
	 */
	public int getCheckWaitTimeForReceive()
	{
		return getSocketTimeout();
	}

	public int getCheckWaitTimeForSend()
	{
		return getSocketTimeout();
	}

	public final TElDNSSettings getDNS()
	{
		return FSocket.getDNS();
	}


	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	public TElSocket getInternalSocket()
	{
		return FSocket;
	}

	public final String getLocalAddress()
	{
		return getSocketBinding().getLocalIntfAddress();
	}

	public int getLocalForwardingPort()
	{
		return FLocalForwardingPort;
	}

	public final int getLocalPort()
	{
		return getSocketBinding().getPort();
	}

	/**
	 * Event getters return a fresh copy of the stored handler, so changing the returned object
	 * does not rebind the event; use the matching setter, which deep-copies into the field.
	 */
	public TElMessageLoopEvent getMessageLoop()
	{
		TElMessageLoopEvent Result = new TElMessageLoopEvent();
		FMessageLoop.fpcDeepCopy(Result);
		return Result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent Result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(Result);
		return Result;
	}

	public TSBDNSErrorEvent getOnDNSError()
	{
		TSBDNSErrorEvent Result = new TSBDNSErrorEvent();
		FOnDNSError.fpcDeepCopy(Result);
		return Result;
	}

	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
	{
		TSBDNSKeyNeededEvent Result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(Result);
		return Result;
	}

	public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
	{
		TSBDNSKeyValidateEvent Result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(Result);
		return Result;
	}

	public TSBDNSResolveEvent getOnDNSResolve()
	{
		TSBDNSResolveEvent Result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(Result);
		return Result;
	}

	public TSBErrorEvent getOnError()
	{
		TSBErrorEvent Result = new TSBErrorEvent();
		FOnError.fpcDeepCopy(Result);
		return Result;
	}

	public TSBReceiveEvent getOnReceive()
	{
		TSBReceiveEvent Result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSendEvent getOnSend()
	{
		TSBSendEvent Result = new TSBSendEvent();
		FOnSend.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSocketStatusEvent getOnSocketStatus()
	{
		TSBSocketStatusEvent Result = new TSBSocketStatusEvent();
		FOnSocketStatus.fpcDeepCopy(Result);
		return Result;
	}

	public int getOutgoingSpeedLimit()
	{
		return FOutgoingSpeedLimit;
	}

	public int getPort()
	{
		return FPort;
	}

	public TElPortKnock getPortKnock()
	{
		return FPortKnock;
	}

	public int getProxyResult()
	{
		return FProxyResult;
	}

	/**
	 * FSocket is null after Destroy, so this and getRemoteIP return an empty string instead of
	 * failing.
	 */
	public final String getRemoteHost()
	{
		String result;
		if (FSocket == null)
			result = "";
		else
			result = FSocket.getRemoteHostname();

		return result;
	}

	public final String getRemoteIP()
	{
		String result;
		if (FSocket == null)
			result = "";
		else
			result = FSocket.getRemoteIPAddress();

		return result;
	}

	public final TElClientSocketBinding getSocketBinding()
	{
		return FSocket.getOutgoingLocalBinding();
	}

	public TElSocketSettings getSocketSettings()
	{
		return FSocketSettings;
	}

	public int getSocketTimeout()
	{
		return FSocketTimeout;
	}

	public int getSocksAuthentication()
	{
		return FSocksAuthentication;
	}

	public String getSocksPassword()
	{
		return FSocksPassword;
	}

	public int getSocksPort()
	{
		return FSocksPort;
	}

	public boolean getSocksResolveAddress()
	{
		return FSocksResolveAddress;
	}

	public String getSocksServer()
	{
		return FSocksServer;
	}

	public boolean getSocksUseIPv6()
	{
		return FSocksUseIPv6;
	}

	public String getSocksUserCode()
	{
		return FSocksUserCode;
	}

	public int getSocksVersion()
	{
		return FSocksVersion;
	}

	public boolean getUseIPv6()
	{
		return FSocket.getUseIPv6();
	}

	public boolean getUseInternalSocket()
	{
		return FUseInternalSocket;
	}

	public boolean getUseLocalPortForwarding()
	{
		return FUseLocalPortForwarding;
	}

	public boolean getUseSocks()
	{
		return FUseSocks;
	}

	public boolean getUseWebTunneling()
	{
		return FUseWebTunneling;
	}

	public final boolean getUsingIPv6()
	{
		return FSocket.getUsingIPv6();
	}

	public String getWebTunnelAddress()
	{
		return FWebTunnelAddress;
	}

	public int getWebTunnelAuthentication()
	{
		return FWebTunnelAuthentication;
	}

	public String getWebTunnelPassword()
	{
		return FWebTunnelPassword;
	}

	public int getWebTunnelPort()
	{
		return FWebTunnelPort;
	}

	public TElStringList getWebTunnelRequestHeaders()
	{
		return FWebTunnelRequestHeaders;
	}

	public String getWebTunnelResponseBody()
	{
		return FWebTunnelResponseBody;
	}

	public TElStringList getWebTunnelResponseHeaders()
	{
		return FWebTunnelResponseHeaders;
	}

	/**
	 * Returns -1 when there is no socket, otherwise the proxy result the socket recorded during
	 * its last connect.
	 */
	public final int getWebTunnelResult()
	{
		int result;
		if (FSocket == null)
			result = -1;
		else
			result = FSocket.getProxyResult();

		return result;
	}

	/**
	 * The out-parameters are always reset to null or 0 first, so callers see empty values when
	 * tunneling is off. headers may be null, in which case the request headers are not copied.
	 */
	public boolean getWebTunnelSettings(String[] addr, int[] port, int[] using1, String[] userid, String[] password, TElStringList headers)
	{
		boolean result;
		addr[0] = null;
		userid[0] = null;
		password[0] = null;
		port[0] = 0;
		using1[0] = 0;

		result = getUseWebTunneling();
		if (result)
		{
			addr[0] = getWebTunnelAddress();
			port[0] = getWebTunnelPort();
			using1[0] = getWebTunnelAuthentication();
			userid[0] = getWebTunnelUserId();
			password[0] = getWebTunnelPassword();

			if (headers != null)
				headers.assign(getWebTunnelRequestHeaders());


		}
		return result;
	}

	public String getWebTunnelUserId()
	{
		return FWebTunnelUserId;
	}

	/**
	 * Closes the socket first, then sends the closing knock sequence if opening used port
	 * knocking, then raises OnCloseConnection only when FReportClosing is set. FKnockedToOpen is
	 * cleared so a second close does not knock again.
	 */
	public void intClose(boolean Reuse)
	{
		intCloseSocket(Reuse);

		if (FKnockedToOpen)
			if (FPortKnock != null)
			{
				FPortKnock.knock(FAddress, true);
			}

		FKnockedToOpen = false;

		if (FReportClosing)
			if (FOnCloseConnection.method.method != null)
			{
				FOnCloseConnection.invoke(this, TSBCloseReason.crClose);
			}

	}

	/**
	 * Closes only in states 2, 4 or 6, so closing an idle socket is a no-op. Close failures are
	 * swallowed unless the default exception handler asks for them to be rethrown.
	 */
	public final void intCloseSocket(boolean Reuse)
	{
		if ((FDoUseInternalSocket))
		{
			try
			{
				int state = FSocket.getState();

				// connecting, connected or disconnecting
				if ((state == 2) || (state == 4) || (state == 6))
				{
					FSocket.close(Reuse);
				}
			}
			catch (Exception __localException)
			{
				if (SBBaseClasses.defaultExceptionHandler(__localException, getInternalObjectID()))
					throw __localException;
			}
		}
	}


	/**
	 * Only the outgoing direction polls for incoming data; the result is always true, so
	 * doMessageLoop's timeout and user handler decide whether to stop.
	 */
	public final boolean intMessageLoop(boolean Incoming)
	{
		if ( !Incoming )
		{
			dataAvailable();
		}

		return true;
	}

	/**
	 * Unlike intClose, this tests FUseInternalSocket rather than the per-connection snapshot,
	 * closes the socket in any state from 4 up, and never raises OnCloseConnection.
	 */
	public void interrupt()
	{
		if (FUseInternalSocket)
			if (FSocket.getState() >= 4)
			{
				FSocket.close(true);
			}

		if (FKnockedToOpen)
		{
			if (FPortKnock != null)
			{
				FPortKnock.knock(FAddress, true);
			}

		}
		FKnockedToOpen = false;
	}

	/**
	 * Empties the receive buffer before connecting so bytes from an earlier connection cannot leak
	 * into the new one.
	 */
	public void open()
	{
		FDataBuf = new byte[0];
		FDataLen = 0;

		openSocket();
	}

	/**
	 * Order matters: the internal-socket choice is fixed in FDoUseInternalSocket before address
	 * and proxy setup, which both read it. Later calls to setUseInternalSocket do not affect an
	 * open connection.
	 */
	public void openSocket()
	{
		if (getActive())
			throw new EElSocketClientError(96258, "Connection already established");
		else if (FUseInternalSocket && ((FAddress == null) || (FAddress.length() == 0)))
			throw new EElSocketClientError(96260, "Address property is not set");

		FLastDestAddress = "";
		FLastDestPort = 0;

		FErrorCode = 0;

		FDoUseInternalSocket = FUseInternalSocket;

		setupSocketAddress();
		setupSocketProxy();

		if (FDoUseInternalSocket)
		{
			try
			{
				int rp;

				FSocket.setSocketType(0);

				FProxyResult = 0;

				// Port knocking runs before connect and uses the same proxy settings.
				// FKnockedToOpen makes intClose and interrupt send the closing sequence.
				if (FPortKnock != null)
				{
					setupPortKnock();

					FPortKnock.knock(FAddress, false);

					FKnockedToOpen = true;
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "Address: " + FSocket.getAddress());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "Port: " + SBStrUtils.intToStr(FSocket.getPort()));
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "OutgoingLocalBinding LocalIntfAddress: " + FSocket.getOutgoingLocalBinding().getLocalIntfAddress());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "OutgoingLocalBinding Port: " + SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPort()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "OutgoingLocalBinding ReuseAddress: " + SBUtils.sbBoolToStr(FSocket.getOutgoingLocalBinding().getReuseAddress()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "OutgoingLocalBinding Port from " + SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPortRangeFrom()) + " to " + SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPortRangeTo()));
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "UseIPv6: " + SBUtils.sbBoolToStr(FSocket.getUseIPv6()));

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "Calling FSocket.Connect");
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "SocketTimeout: " + SBStrUtils.intToStr(getSocketTimeout()));
				}

				try
				{
					rp = FSocket.connect(getSocketTimeout());
				}
				finally
				{
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}

				if ( !(rp == 0) )
					throw new EElSocketClientError(rp, "Connection error %d", rp);

				if (FUseInternalSocket)
				{
					FLastDestAddress = FAddress;
					FLastDestPort = FPort;
				}

				FLastOpTick = (int) SBDateUtils.getTickCount();
			}
			catch (EElSocketError se)
			{
				throw new EElSocketClientError(se.getErrorCode(), "Connection error %d", se.getErrorCode());
			}
		}

		// The buffer count is reset again after connecting, so nothing from the handshake path
		// counts as received data.
		FDataLen = 0;
	}

	/**
	 * Always throws. An errorCode of 0 is replaced by 96277, so the exception never carries code
	 * 0.
	 */
	public void reportConnectionLoss(int errorCode, int sslError)
	{
		if (errorCode != 0)
		{
			throw new EElSocketClientConnectionLostError(errorCode, sslError, "Connection lost due to error %d", errorCode);
		}
		else
			throw new EElSocketClientConnectionLostError(96277, sslError, "Connection lost due to error %d", 96277);
	}

	public final void setDNS(TElDNSSettings Value)
	{
		FSocket.getDNS().assign(Value);
	}

	/**
	 * Each speed limit is stored locally, so assign can copy it, and is also applied to the socket
	 * at once.
	 */
	public void setIncomingSpeedLimit(int Value)
	{
		FIncomingSpeedLimit = Value;
		FSocket.setIncomingSpeedLimit(Value);
	}

	public final void setLocalAddress(String Value)
	{
		getSocketBinding().setLocalIntfAddress(Value);
	}

	public void setLocalForwardingPort(int Value)
	{
		FLocalForwardingPort = Value;
	}

	public final void setLocalPort(int Value)
	{
		getSocketBinding().setPort(Value);
	}

	public void setMessageLoop(TElMessageLoopEvent Value)
	{
		Value.fpcDeepCopy(FMessageLoop);
	}

	public void setOnCloseConnection(TSBCloseConnectionEvent Value)
	{
		Value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnDNSError(TSBDNSErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnDNSError);
	}

	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnDNSKeyNeeded);
	}

	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnDNSKeyValidate);
	}

	public void setOnDNSResolve(TSBDNSResolveEvent Value)
	{
		Value.fpcDeepCopy(FOnDNSResolve);
	}

	public void setOnError(TSBErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnError);
	}

	public void setOnReceive(TSBReceiveEvent Value)
	{
		Value.fpcDeepCopy(FOnReceive);
	}

	public void setOnSend(TSBSendEvent Value)
	{
		Value.fpcDeepCopy(FOnSend);
	}

	public void setOnSocketStatus(TSBSocketStatusEvent Value)
	{
		Value.fpcDeepCopy(FOnSocketStatus);
	}

	public void setOutgoingSpeedLimit(int Value)
	{
		FOutgoingSpeedLimit = Value;
		FSocket.setOutgoingSpeedLimit(Value);
	}

	public final void setPort(int Value)
	{
		setPortValue(Value);
	}

	public final void setPortKnock(TElPortKnock Value)
	{
		FPortKnock = Value;
	}

	public final void setPortValue(int Value)
	{
		if ((FPort != Value))
		{
			if (getActive())
				throw new EElSocketClientError(96258, "Connection already established");
			else
				FPort = Value;
		}
	}

	public final void setSocketBinding(TElClientSocketBinding Value)
	{
		getSocketBinding().assign(Value);
	}

	/**
	 * A change applies only while the current value is not negative. Example: once the timeout
	 * holds -1, setSocketTimeout(5000) is ignored.
	 */
	public final void setSocketTimeout(int Value)
	{
		if ((FSocketTimeout != Value) && (FSocketTimeout >= 0))
			FSocketTimeout = Value;
	}

	public void setSocksAuthentication(int Value)
	{
		FSocksAuthentication = Value;
	}

	public void setSocksPassword(String Value)
	{
		FSocksPassword = Value;
	}

	public void setSocksPort(int Value)
	{
		FSocksPort = Value;
	}

	public void setSocksResolveAddress(boolean Value)
	{
		FSocksResolveAddress = Value;
	}

	public void setSocksServer(String Value)
	{
		FSocksServer = Value;
	}

	public void setSocksUseIPv6(boolean Value)
	{
		FSocksUseIPv6 = Value;
	}

	public void setSocksUserCode(String Value)
	{
		FSocksUserCode = Value;
	}

	public void setSocksVersion(int Value)
	{
		FSocksVersion = Value;
	}

	public void setUseIPv6(boolean Value)
	{
		FSocket.setUseIPv6(Value);
	}

	/**
	 * Takes effect at the next openSocket, which copies it into FDoUseInternalSocket.
	 */
	public void setUseInternalSocket(boolean Value)
	{
		if (FUseInternalSocket != Value)
			FUseInternalSocket = Value;
	}

	public void setUseLocalPortForwarding(boolean Value)
	{
		FUseLocalPortForwarding = Value;
	}

	/**
	 * SOCKS and web tunneling exclude each other. Enabling one calls the other's setter with
	 * false, which does not recurse back.
	 */
	public final void setUseSocks(boolean Value)
	{
		FUseSocks = Value;

		if (Value)
			setUseWebTunneling(false);
	}

	public final void setUseWebTunneling(boolean Value)
	{
		FUseWebTunneling = Value;

		if (Value)
			setUseSocks(false);
	}

	public void setWebTunnelAddress(String Value)
	{
		FWebTunnelAddress = Value;
	}

	public void setWebTunnelAuthentication(int Value)
	{
		FWebTunnelAuthentication = Value;
	}

	public void setWebTunnelPassword(String Value)
	{
		FWebTunnelPassword = Value;
	}

	public void setWebTunnelPort(int Value)
	{
		FWebTunnelPort = Value;
	}

	public void setWebTunnelUserId(String Value)
	{
		FWebTunnelUserId = Value;
	}

	/**
	 * Skipped when local port forwarding is on. Otherwise the knocker gets the same SOCKS or
	 * tunnel route as the main connection. FPortKnock must be set, as openSocket checks before
	 * calling this.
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
		int port;
		String addr;

		if (!FDoUseInternalSocket)
			;
		else
		{
			if ( !getUseLocalPortForwarding() )
			{
				addr = FAddress;
				port = FPort;
			}
			else
			{
				addr = "127.0.0.1";
				port = getLocalForwardingPort();
			}

			FSocket.setAddress(addr);
			FSocket.setPort(port);
		}
	}

	public void setupSocketProxy()
	{
		if (FDoUseInternalSocket)
		{
			copyProxySettings(FSocket);
		}
	}


	protected TElMessageLoopEvent FMessageLoop = new TElMessageLoopEvent();

	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();



	protected TSBErrorEvent FOnError = new TSBErrorEvent();

	protected TSBSocketStatusEvent FOnSocketStatus = new TSBSocketStatusEvent();

	protected boolean FUseInternalSocket =  true;

	/**
	 * Snapshot of FUseInternalSocket taken in openSocket; every data path reads this instead of
	 * the live setting.
	 */
	protected boolean FDoUseInternalSocket;

	protected int FErrorCode;

	protected int FPort;

	protected TElSocket FSocket = new TElSocket();

	protected String FAddress = "";

	protected String FLastDestAddress = "";

	protected int FLastDestPort = 0;

	protected boolean FUseSocks = false;

	protected int FSocksPort = 1080;

	protected String FSocksUserCode = "";

	protected String FSocksPassword = "";

	protected int FSocksVersion = 1;

	protected boolean FSocksUseIPv6 = false;

	protected int FSocksAuthentication;

	protected boolean FSocksResolveAddress;

	protected String FSocksServer;

	protected boolean FUseWebTunneling;

	protected String FWebTunnelAddress;

	protected int FWebTunnelPort = 3128;

	protected String FWebTunnelPassword;

	protected String FWebTunnelUserId;

	protected int FWebTunnelAuthentication;

	protected int FProxyResult = 0;

	protected TElStringList FWebTunnelRequestHeaders;

	protected TElStringList FWebTunnelResponseHeaders;

	protected String FWebTunnelResponseBody;

	/**
	 * Milliseconds, in the units of tickDiff over getTickCount. 0 disables the idle check in
	 * doMessageLoop and the waits in send and receive.
	 */
	protected int FSocketTimeout = 60000;

	protected int FIncomingSpeedLimit;

	protected int FOutgoingSpeedLimit;

	protected TElSocketSettings FSocketSettings;

	protected boolean FUseLocalPortForwarding;

	protected int FLocalForwardingPort;

	protected TElPortKnock FPortKnock;

	protected boolean FKnockedToOpen;

	protected boolean FSkipTimeChecksInSendRecv;

	protected boolean FReportClosing;

	/**
	 * FDataBuf may be longer than its contents; only the first FDataLen bytes are valid, and
	 * canReceive treats FDataLen > 0 as data ready.
	 */
	protected byte[] FDataBuf;

	protected int FDataLen;

	/**
	 * Tick count stored as int, compared only through tickDiff.
	 */
	protected int FLastOpTick;

	protected boolean FDataReceived;

	/**
	 * When true, canReceive stops polling once the socket leaves state 4.
	 */
	protected boolean FCheckConnectedInCanReceive;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
