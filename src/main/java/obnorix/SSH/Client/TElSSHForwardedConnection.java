/*
 * Relays bytes in both directions between a local TCP socket and an SSH tunnel channel, running as
 * its own thread. Channel data arrives through onConnectionData, bound in setConnection, and is
 * queued in FSocketBuffer. The execute loop moves that queue to the socket, reads the socket into
 * FChannelBuffer and drains that cache into the channel. DNS and SOCKS callbacks from the socket
 * are passed to the owning session, either directly or through the owner's shared FLast* slots and
 * doSynchronize. Callers set the host, port, socket or connection before the thread runs, and end
 * it with close or startTermination; execute then removes itself from the owner's list.
 */
package obnorix.SSH.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElDNSSECError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDNSKeyNeededEvent;
import obnorix.Base.TSBDNSKeyValidateEvent;
import obnorix.Base.TSBDNSResolveEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBSocksAuthMethodChooseEvent;
import obnorix.Base.TSBSocksAuthPasswordEvent;
import obnorix.Base.TSBSocksConnectEvent;
import obnorix.Base.TThreadMethod;
import obnorix.SSH.TElLocalPortForwardSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHDataEvent;

/**
 * Worker thread for one forwarded connection; FCS guards the channel binding and termination flags
 * against callbacks from other threads, while the owner's FCS guards calls on FConnection.
 */
public class TElSSHForwardedConnection extends TElThread  
{
	/**
	 * Paired by index with INACTIVITY_SLEEP_PERIODS; both are filled in the static block and read
	 * only when FAutoAdjustPriority is set.
	 */
	static int[] INACTIVITY_THRESHOLDS;
	static int[] INACTIVITY_SLEEP_PERIODS;
	int FBoundPort;
	TElSSHTunnelConnection FConnection;
	DestructibleObject FData;
	String FDestHost;
	int FDestPort;
	boolean FDestUsingIPv6;
	String FDynDestHost;
	int FDynDestPort;
	String FForwardedHost;
	int FForwardedPort;
	boolean FForwardedUsingIPv6;
	TElSocket FSocket;
	TElSSHForwardingTunnel FTunnel;
	/**
	 * Passed to socksAccept during dynamic forwarding as its address-resolution flag.
	 */
	TSBBoolean FResolveDynamicForwardingAddresses = new TSBBoolean();
	TElSSHForwardingSession FOwner;
	TElSharedResource FSharedResource;
	/**
	 * Only the first FChannelBufferLen bytes are valid; the array can be longer because reads
	 * shift data without shrinking it.
	 */
	byte[] FChannelBuffer;
	int FChannelBufferLen;
	/**
	 * Always sized to exactly the queued bytes; FSocketBufferEmpty mirrors whether its length is
	 * zero so the loop can test it cheaply.
	 */
	byte[] FSocketBuffer;
	boolean FSocketBufferEmpty;
	/**
	 * These four counters only grow and are read back through the matching getters.
	 */
	long FReceivedFromSocket;
	long FReceivedFromChannel;
	long FSentToSocket;
	long FSentToChannel;
	TSBSSHForwardingSocketState FSocketState;
	TSBSSHForwardingChannelState FChannelState;
	TElCriticalSection FCS;
	/**
	 * When true and FHost is non-empty, execute creates and connects its own socket; otherwise the
	 * socket is expected to come from setSocket.
	 */
	boolean FEstablishSocketConnection;
	String FHost;
	int FPort;
	boolean FUseOwnerProxySettings;
	boolean FAutoAdjustPriority;
	int FKeepAlivePeriod;
	/**
	 * Read together with FTerminating: termination without flushing closes the socket even if
	 * channel data is still queued.
	 */
	boolean FFlushCachedData;
	boolean FTerminating;
	boolean FUseDynamicForwarding;
	TElLocalPortForwardSSHTunnel FDynForwardingTunnel;
	int FSocketReadBufSize;
	int FSocketWriteBufSize;
	/**
	 * Socket reads pause while the channel cache holds at least this many bytes, which gives
	 * back-pressure when the channel is slow.
	 */
	int FMaxCacheSize;
	/**
	 * Exit details are copied from the channel in connClosed before the channel reference is
	 * dropped.
	 */
	int FExitStatus;
	String FExitSignal;
	String FExitMessage;
	
	public TElSSHForwardedConnection() {}
	
	public DestructibleObject getData() {
		return FData;
	}
	
	/**
	 * Reflective invoker that create uses to call the static factory by name and cast its result
	 * back to this class.
	 */
	public static final class __fpc_virtualclassmethod_pv_t1139 extends VirtualClassMethodInvoker
	{
		public final TElSSHForwardedConnection invoke(boolean createSuspended)
		{
			return (TElSSHForwardedConnection) invokeObjectFunc(new Object[]{Boolean.valueOf(createSuspended)});
		}
		
		public __fpc_virtualclassmethod_pv_t1139(Object instance, String methodName, Class[] argTypes) { super(instance, methodName, argTypes); }
		public __fpc_virtualclassmethod_pv_t1139(MethodRecord method) { super(method); }
		public __fpc_virtualclassmethod_pv_t1139() {}
		
	}
	
	
	/**
	 * Runs on the channel's thread under FCS, so it cannot overlap setConnection or connClosed.
	 */
	public final void onConnectionData(DestructibleObject sender, byte[] buf)
	{
		FCS.acquire();
		try
		{
			// An intercept, if present, takes over the raw buffer; otherwise the bytes are queued
			// for the socket writer in execute.
			TElSSHForwardingIntercept intercept = this.getIntercept();
			int len = 0;
			if (intercept != null)
				intercept.channelRead(this, buf);
			else
			{
				// A null buffer leaves len at 0, so nothing is queued and the counter is
				// unchanged.
				if (buf != null)
				    len = buf.length;
				
				writeToSocketBuffer(buf, 0, len);
			}
			
			FReceivedFromChannel += (long)len;
		}
		finally
		{    
			FCS.release();
		}
	}
	
	
	public final void onDNSKeyNeeded(DestructibleObject sender, String zone, short keyTag, byte algorithm, TElDNSPublicKeyRecord[] holders, TSBBoolean outKeyFound)
	{
		// The short and byte arrive signed; masking gives their unsigned values, e.g. keyTag -1
		// becomes 65535 and algorithm -1 becomes 255.
		int iKeyTag = (int)((int)65535 & (int)keyTag);
		int iAlgorithm = (int)((int)255 & (int)algorithm);
		
		// Without an assigned handler the method returns at once, leaving holders and outKeyFound
		// as the caller passed them.
		if (!(FOwner.FOwner.onDNSKeyNeededAssigned()))
			return;
		
		// FGuiCS keeps the FLast* slots, which the owner shares across connections, from being
		// overwritten by another connection between the copy-in and copy-back steps.
		FOwner.FGuiCS.acquire();
		try
		{
			FOwner.FLastStr1 = zone;
			FOwner.FLastInt = iKeyTag;
			FOwner.FLastInt2 = iAlgorithm;
			FOwner.FLastObj = holders[0];
			// fpcDeepCopy copies the receiver's value into its argument, so this seeds the owner's
			// slot with the caller's current flag.
			outKeyFound.fpcDeepCopy(FOwner.FLastBool);
			
			FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSKeyNeeded", new Class[0]));
			
			// The handler may supply a key record; it is written back into holders[0], so holders
			// must have at least one element.
			holders[0] = (TElDNSPublicKeyRecord)FOwner.FLastObj;
			FOwner.FLastBool.fpcDeepCopy(outKeyFound);
		}
		finally
		{
			FOwner.FGuiCS.release();
		}
	}
	
	
	/**
	 * Same pattern as onDNSKeyNeeded: copy the record and flag into the owner, run the handler,
	 * then copy the verdict back into valid.
	 */
	public final void onDNSKeyValidate(DestructibleObject sender, TElDNSPublicKeyRecord record, TSBBoolean valid)
	{
		if (!(FOwner.FOwner.onDNSKeyValidateAssigned()))
			return;

		FOwner.FGuiCS.acquire();
		try
		{
			FOwner.FLastObj = record;
			valid.fpcDeepCopy(FOwner.FLastBool);

			FOwner.doSynchronize(new TThreadMethod(FOwner, "doDNSKeyValidate", new Class[0]));

			FOwner.FLastBool.fpcDeepCopy(valid);
		}
		finally
		{
			FOwner.FGuiCS.release();
		}
	}
	
	
	public final void onDNSResolve(DestructibleObject sender, String zone, TElDNSResourceRecordSet sets, int status, byte ipAddressFamily)
	{
		// Masked to its unsigned value before being stored in the owner's integer slot.
		int iIpAddressFamily = (int)((int)255 & (int)ipAddressFamily);
		
		// simply redirects the event to owner thread
		if (!(FOwner.FOwner.onDNSResolveAssigned()))
			return;
		
		FOwner.FGuiCS.acquire();
		try
		{
			// Only inputs are passed; nothing is read back from the owner afterwards.
			FOwner.FLastStr1 = zone;
			FOwner.FLastObj = sets;
			FOwner.FLastInt = status;
			FOwner.FLastInt2 = iIpAddressFamily;
			FOwner.doSynchronize(new TThreadMethod(FOwner, "", new Class[0]));
		}
		finally
		{
			FOwner.FGuiCS.release();
		}
	}
	
	
	public void setData(DestructibleObject value) {
		FData = value;
	}
	
	/**
	 * Sessions other than the local-port-forwarding kind accept any offered method; the local
	 * session decides and may change the chosen method.
	 */
	public final void socksAuthMethodChoose(DestructibleObject sender, int[] methods, int[] authMethod, TSBBoolean outCanUse)
	{
		// The offered methods are copied into a new array, and a null array becomes an empty one.
		int[] sMethods = new int[methods == null ? 0 : methods.length];
		ArrayHelper.copyArray(methods, sMethods);
		
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
			TSBBoolean.assign(true).fpcDeepCopy(outCanUse);
		else
		{
			// The choice travels through a one-element copy and is written back, so authMethod
			// must have at least one element.
			int[] authMethodCopy = new int[]{authMethod[0]};
			((TElSSHLocalPortForwardingSession)FOwner).doConnectionSocksAuthMethodChoose(this, sMethods, authMethodCopy, outCanUse);
			authMethod[0] = authMethodCopy[0];
		}
	}
	
	
	/**
	 * Sessions other than the local-port-forwarding kind reject every password.
	 */
	public final void socksAuthPassword(DestructibleObject sender, String userName, String password, TSBBoolean outPasswordMatches)
	{
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
			TSBBoolean.assign(false).fpcDeepCopy(outPasswordMatches);
		else
			((TElSSHLocalPortForwardingSession)FOwner).doConnectionSocksAuthPassword(this, userName, password, outPasswordMatches);
	}
	
	
	public final void socksConnect(DestructibleObject sender, String destHost, int destPort, TSBBoolean outCanConnect)
	{
		// The requested destination is stored before the decision so that connectLocalTunnel can
		// later open the tunnel to it.
		FDynDestHost = destHost;
		FDynDestPort = destPort;
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
			TSBBoolean.assign(false).fpcDeepCopy(outCanConnect);
		else
			((TElSSHLocalPortForwardingSession)FOwner).doConnectionSocksConnect(this, destHost, destPort, outCanConnect);
	}
	
	
	/**
	 * Passes true to the base thread constructor, the same flag the other constructor takes as
	 * createSuspended, so the caller can configure this object first.
	 */
	public TElSSHForwardedConnection(TElSSHForwardingSession owner)
	{
		super(true);
		
		// Both sides start in the establishing state and the counters start at zero; setSocket,
		// connectViaSocket and setConnection move the sides to active.
		FSocketState = TSBSSHForwardingSocketState.fssEstablishing;
		FChannelState = TSBSSHForwardingChannelState.fcsEstablishing;
		FAutoAdjustPriority = true;
		FFlushCachedData = true;
		FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
		FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
		FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
		FOwner = owner;
		FSharedResource = new TElSharedResource();
		FChannelBuffer = new byte[0];
		FChannelBufferLen = 0;
		FSocketBuffer = new byte[0];
		FSocketBufferEmpty = true;
		FReceivedFromSocket = 0;
		FReceivedFromChannel = 0;
		FSentToSocket = 0;
		FSentToChannel = 0;
		FCS = new TElCriticalSection();
		FEstablishSocketConnection = false;
		FHost = "";
		FPort = 0;
		FUseOwnerProxySettings = false;
		FKeepAlivePeriod = 0;
		FTerminating = false;
		FUseDynamicForwarding = false;
		FDynForwardingTunnel = null;
	}
	
	
	public TElSSHForwardedConnection(boolean createSuspended)
	{
		super(createSuspended);
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	/**
	 * freeAndNil receives a one-element array so it can clear the reference, and the result is
	 * copied back into the field.
	 */
	@Override
	public void Destroy()
	{
		if (FSocket != null)
		{
			Object[] x = new Object[]{FSocket};
			SBUtils.freeAndNil(x);
			FSocket = (TElSocket)x[0];
		}
		Object[] x1 = new Object[]{FCS};
		SBUtils.freeAndNil(x1);
		FCS = (TElCriticalSection)x1[0];
		Object[] x2 = new Object[]{FSharedResource};
		SBUtils.freeAndNil(x2);
		FSharedResource = (TElSharedResource)x2[0];
		super.Destroy();
	}
	
	
	/**
	 * Only asks the thread to stop; the socket and channel are closed by execute once it sees the
	 * terminated flag.
	 */
	public final void close()
	{
		// terminates the thread
		terminate();
	}
	
	
	/**
	 * Called when the channel side has closed; runs under FCS so it cannot overlap
	 * onConnectionData or setConnection.
	 */
	public final void connClosed()
	{
		FCS.acquire();
		try
		{
			FChannelState = TSBSSHForwardingChannelState.fcsClosed;
			
			if (FConnection != null)
			{
				// An empty data event detaches onConnectionData, so no more channel data is queued
				// after the close.
				FConnection.setOnData(new TSSHDataEvent());
			    
				// The exit details are copied now, because the reference is cleared just below.
				FExitStatus = FConnection.getExitStatus();
				FExitSignal = FConnection.getExitSignal();
				FExitMessage = FConnection.getExitMessage();
			}
	
			FConnection = null;
			
			TElSSHForwardingIntercept intercept = getIntercept();
			if (intercept != null)
				intercept.channelClose(this);
		}
		finally
		{
			FCS.release();
		}
	}
	
	
	/**
	 * Opens the SSH tunnel for a dynamic (SOCKS) connection after negotiation; it does nothing
	 * unless the session, its owner and FDynForwardingTunnel all match.
	 */
	public final void connectLocalTunnel()
	{
		if (!(FOwner instanceof TElSSHLocalPortForwardingSession))
			return;
		
		if (!(FOwner.FOwner instanceof TElSSHLocalPortForwarding))
			// dynamic port forwarding is supported by TElSSHLocalPortForwarding only
			return;
		
		if (FDynForwardingTunnel == null)
			// dynamic port forwarding is not enabled
			return;
		
		// The owner's lock is held because the shared dynamic-forwarding tunnel is reconfigured
		// with this request's destination before it opens.
		FOwner.FCS.acquire();
		try
		{
			FDynForwardingTunnel.setToHost(FDynDestHost);
			FDynForwardingTunnel.setToPort(FDynDestPort);
			if (!((TElSSHLocalPortForwarding)FOwner.FOwner).getReportRealClientLocationToServer())
			{
				FDynForwardingTunnel.open(this);
			}
			else
			{
				// With real-client reporting on, the tunnel is opened with the accepted socket's
				// remote address and port.
				String reportedHost = FSocket.getRemoteIPAddress();
				int reportedPort = FSocket.getPort();
				FDynForwardingTunnel.open(this, reportedHost, reportedPort);
			}
		}
		finally
		{
			FOwner.FCS.release();
		}
	}
	
	
	/**
	 * Configures FSocket from the forwarding component two owner levels up, then connects it;
	 * callers must have created FSocket.
	 */
	public final void connectViaSocket()
	{
		int err = 0;

		FSocket.setAddress(FHost);
		FSocket.setPort(FPort);
		FSocket.applySettings(FOwner.FOwner.getSocketSettings());
		FSocket.setUseIPv6(FOwner.FOwner.getDestUseIPv6());
		// When the destination uses DNS, the component's resolver settings are copied and
		// resolution through them is turned on.
		if (FOwner.FOwner.FDestUseDNS)
		{
			FSocket.getDNS().assign(FOwner.FOwner.getDNS());
			FSocket.getDNS().setEnabled(true);
		}

		// Proxy and web-tunnel settings are copied only when FUseOwnerProxySettings is set;
		// otherwise the socket keeps its defaults.
		if (FUseOwnerProxySettings)
		{
			FSocket.setUseSocks(FOwner.FOwner.getUseSocks());
			FSocket.setSocksAuthentication(FOwner.FOwner.getSocksAuthentication());
			FSocket.setSocksPassword(FOwner.FOwner.getSocksPassword());
			FSocket.setSocksUserCode(FOwner.FOwner.getSocksUserCode());
			FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
			FSocket.setSocksResolveAddress(FOwner.FOwner.getSocksResolveAddress());
			FSocket.setSocksServer(FOwner.FOwner.getSocksServer());
			FSocket.setSocksPort(FOwner.FOwner.getSocksPort());
			FSocket.setSocksVersion(FOwner.FOwner.getSocksVersion());
			FSocket.setSocksUseIPv6(FOwner.FOwner.getSocksUseIPv6());

			FSocket.setUseWebTunneling(FOwner.FOwner.getUseWebTunneling());
			FSocket.setWebTunnelAddress(FOwner.FOwner.getWebTunnelAddress());
			FSocket.setWebTunnelPort(FOwner.FOwner.getWebTunnelPort());
			FSocket.setWebTunnelAuthentication(FOwner.FOwner.getWebTunnelAuthentication());
			FSocket.setWebTunnelUserId(FOwner.FOwner.getWebTunnelUserId());
			FSocket.setWebTunnelPassword(FOwner.FOwner.getWebTunnelPassword());
			FSocket.getWebTunnelRequestHeaders().assign(FOwner.FOwner.getWebTunnelRequestHeaders());
		}

		// A non-zero code aborts with an error that includes it, e.g. code 5 gives "SSH connection
		// error (5)".
		err = FSocket.connect(FOwner.FOwner.getSocketTimeout());
		if (err != 0)
		{
			throw new EElSSHForwardingError(SBStrUtils.format("SSH connection error (%d)", new Object[]{Integer.valueOf(err)}));
		}
		else
		{
			// On success the socket side becomes active, and the IPv6 result is recorded here and
			// on the tunnel, if one is set, before the intercept is told.
			FSocketState = TSBSSHForwardingSocketState.fssActive;
			boolean boolVal_ = FSocket.getUsingIPv6();
			FDestUsingIPv6 = boolVal_;
			
			if (FTunnel != null)
				FTunnel.FUsingIPv6 = boolVal_;

			TElSSHForwardingIntercept intercept = getIntercept();
			if (intercept != null)
				intercept.socketOpen(this);
		}
	}
	
	
	/**
	 * Thread body: connect or negotiate as configured, relay data until both sides are closed or
	 * the thread is terminated, then clean up and leave the owner's list.
	 */
	@Override
	public void execute()
	{
		try
		{
			// The locals holder lets socketClose, a static helper, reach this object and record
			// the current intercept.
			SSHForwardingExecuteNestedVars locals = new SSHForwardingExecuteNestedVars();
			locals.$hiddenIntercept = null;
			locals.$self = this;
			
			int processedCmds = 0;
			int cycleCounter = 0;
			int sleepPeriod = 0;
			int cyclesBeforeSleep = 0;
			byte[] readBuf = new byte[0];
			byte[] writeBuf = new byte[0];
			int written = 0;
			int writeBufLen = 0;
			int inactivityCounter = 0;
			
			if (FEstablishSocketConnection && FHost != null && FHost.length() > 0)
			{
				FSocket = new TElSocket();

				try
				{
					FSocket.setSocketType(0);
					FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "onDNSKeyNeeded", new Class[]{DestructibleObject.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class, TSBBoolean.class}));
			        FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "onDNSKeyValidate", new Class[]{DestructibleObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
			        FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "onDNSResolve", new Class[]{DestructibleObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
					connectViaSocket();
				}
				catch (EElDNSSECError e)
				{
					TElDumper dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHClient", "SBSSHForwarding", "TElSSHForwardedConnection", "Execute", e);
					onDNSError(e.getErrorCode());

					locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
					locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
				}
				catch (Exception e)
				{
					// The default handler decides: when it returns true the exception propagates
					// and ends the thread; otherwise it is swallowed and both sides close.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;

					locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
					locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
				}
			}
			
			// Dynamic forwarding first runs the SOCKS handshake on the accepted socket, which
			// fills FDynDestHost and FDynDestPort, then opens the tunnel to that destination.
			if (FUseDynamicForwarding)
			{
				try
				{
					performSocksNegotiation();
					
					// connect through the tunnel
					connectLocalTunnel();
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					else
					{
						locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
						locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosed;
					}
				}
			}

			// number of cycles between sleeps and the sleep length depend on the owner's priority
			switch (locals.$self.FOwner.FOwner.FPriority.fpcOrdinal())
			{
				case 0:
					cyclesBeforeSleep = 1000;
					sleepPeriod = 10;
					break;
				case 1:
					cyclesBeforeSleep = 2000;
					sleepPeriod = 10;
					break;
				default:
					cyclesBeforeSleep = 0;
					sleepPeriod = 0;
					break;
			}

			// The buffers are sized once, so changing the buffer-size properties after the thread
			// starts has no effect on this loop.
			readBuf = (byte[])ArrayHelper.resizeArray(readBuf, new byte[locals.$self.FSocketReadBufSize], false, true);
			writeBuf = (byte[])ArrayHelper.resizeArray(writeBuf, new byte[locals.$self.FSocketWriteBufSize], false, true);

			// cycleCounter times keep-alives and inactivityCounter times idle sleeping; both are
			// reset whenever an iteration does work.
			cycleCounter = inactivityCounter = (int)SBDateUtils.getTickCount();
			// The loop continues until terminated or until both the socket and channel states
			// reach ordinal 3.
			while (!locals.$self.getTerminated() && (locals.$self.FSocketState.fpcOrdinal() != 3 || locals.$self.FChannelState.fpcOrdinal() != 3))
			{
				int count = 0;
				boolean processed = false;

				// The socket side runs only while its state ordinal is 1 and the socket reports
				// state 4, which setSocket treats as active.
				if (locals.$self.FSocketState.fpcOrdinal() == 1 && locals.$self.FSocket.getState() == 4)
				{
					try
					{
						// place data to forwarding tunnel from socket
						if (locals.$self.FMaxCacheSize > locals.$self.FChannelBufferLen && locals.$self.FSocket.canReceive(0))
						{
							// receive takes the buffer and returns the count through one-element
							// arrays; readBuf is reassigned in case receive replaced it.
							byte[][] receiveBuf = new byte[1][];
							ArrayHelper.initArrayElements(receiveBuf, 0);
							receiveBuf[0] = readBuf;
							int[] received = new int[]{count};
							locals.$self.FSocket.receive(receiveBuf, readBuf == null ? 0 : readBuf.length, received);
							readBuf = receiveBuf[0];
							count = received[0];
							// A count of zero or less ends the socket side: close it and notify
							// the intercept.
							if (count <= 0)
							{
								locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
								locals.$self.FSocket.close(true);
								socketClose(locals);
							}
							else
							{
								// The intercept gets a copy of exactly count bytes because readBuf
								// is reused by the next read; without one, the bytes go to the
								// channel cache.
								TElSSHForwardingIntercept localIntercept = locals.$self.getIntercept();
									locals.Intercept = localIntercept;
								if (locals.Intercept != null)
									locals.Intercept.socketRead(locals.$self, SBBufferUtils.cloneArray(readBuf, 0, count));
								else
									locals.$self.writeToChannelBuffer(readBuf, 0, count);
							}

							locals.$self.FReceivedFromSocket += count;
							processed = true;
						}

						// send data back to socket
						if (written < writeBufLen || (!locals.$self.FSocketBufferEmpty))
						{
							do
							{
								// A new chunk is taken only after the previous one is fully sent;
								// e.g. 10 KB queued with a 4 KB writeBuf is sent as chunks of 4, 4
								// and 2 KB.
								if (written >= writeBufLen)
								{
									count = (int)locals.$self.readFromSocketBuffer(writeBuf, 0, writeBuf == null ? 0 : writeBuf.length);
									writeBufLen = count;
									written = 0;
								}

								if (writeBufLen - written > 0)
								{
									count = writeBufLen - written;
									int remaining = count;
									int idleLoops = 0;

									// When the socket is not writable, each idle round waits in
									// canSend(100) and then sleep(100); after 11 such rounds the
									// loop gives up and leaves the rest, since written <
									// writeBufLen, for the next iteration.
									while (remaining > 0)
									{
										if (!locals.$self.FSocket.canSend(100))
										{
											SBThreading.sleep(100);
											if (++idleLoops > 10)
												break;
										}
										else
										{
											int[] sentLen = new int[]{0};
											locals.$self.FSocket.send(writeBuf, written, remaining, sentLen);
											int sent = sentLen[0];
											// A send result of zero or less is treated as a closed
											// peer.
											if (sent <= 0)
											{
												locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
												locals.$self.FSocket.close(true);
												socketClose(locals);
											    break;
											}

											remaining -= sent;
											written += sent;
											locals.$self.FSentToSocket += sent;
										}
									}
									processed = true;
								}
							} while ((!(locals.$self.FSocketState.fpcOrdinal() != 1 || locals.$self.FSocket.getState() != 4 || count == 0 || locals.$self.FChannelBufferLen > 0)));
						}
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						else
						{
							locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
							socketClose(locals);
							processed = true;
						}
					}
				}

				// send data cached from the socket to the SSH channel
				if (locals.$self.FChannelState.fpcOrdinal() == 1 && locals.$self.FChannelBufferLen > 0)
				{
					boolean canSend = false;
					locals.$self.FOwner.FCS.acquire();
					try
					{
						// Checked under the owner's lock because connClosed can clear FConnection
						// from another thread.
						canSend = locals.$self.FConnection != null && locals.$self.FConnection.canSend();
					}
					finally
					{
						locals.$self.FOwner.FCS.release();
					}
					
					if (canSend)
					{
						// The cache is drained in readBuf-sized chunks until readFromChannelBuffer
						// returns 0.
						do
						{
							count = (int)locals.$self.readFromChannelBuffer(readBuf, 0, readBuf == null ? 0 : readBuf.length);
							if (count > 0)
							{
								// retry until the channel accepts the data
								boolean sent = false;
								// Each attempt re-checks the connection under the lock and sleeps
								// sleepPeriod between tries; if the thread terminates or the
								// channel leaves ordinal 1, the chunk is not counted.
								while (!sent && !locals.$self.getTerminated() && locals.$self.FChannelState.fpcOrdinal() == 1)
								{
									locals.$self.FOwner.FCS.acquire();
									try
									{
										if (locals.$self.FConnection != null && locals.$self.FChannelState.fpcOrdinal() == 1)
										{
											locals.$self.FConnection.sendData(readBuf, 0, count);
											sent = true;
										}
									}
									finally
									{
										locals.$self.FOwner.FCS.release();
									}

									if (!sent)
										SBThreading.sleep(sleepPeriod);
								}
			
								if (sent)
									locals.$self.FSentToChannel += count;
								processed = true;
							}
						} while (count != 0);
					}
				}

				boolean hasData = false;
				boolean reallyTerminating = false;

				locals.$self.FCS.acquire();
				try
				{
					// Only a termination that was started without flushing forces the socket to
					// close while channel data is still queued.
					reallyTerminating = locals.$self.FTerminating && !locals.$self.FFlushCachedData;
				}
				finally
				{
					locals.$self.FCS.release();
				}

				// (x - 2) ^ 0x80000000 compared as a signed int gives an unsigned test of x - 2;
				// e.g. channel ordinal 2 gives 0x80000000, below -2147483646, while ordinal 1
				// gives 0x7FFFFFFF, above it. So this branch runs when the socket ordinal is 1 and
				// the channel ordinal is 2 or 3.
				if (!(locals.$self.FSocketState.fpcOrdinal() != 1 || (locals.$self.FChannelState.fpcOrdinal() - 2 ^ 0x80000000) >= -2147483646))
				{
					hasData = locals.$self.FSocketBuffer != null && locals.$self.FSocketBuffer.length != 0;

					// The socket is closed once the queue from the channel is empty, or at once
					// under a non-flushing termination.
					if (!hasData || reallyTerminating)
					{
						locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosing;
						locals.$self.FSocket.close(true);
						socketClose(locals);
						processed = true;
					}
				}
				else if (locals.$self.FChannelState.fpcOrdinal() == 1 && (locals.$self.FSocketState.fpcOrdinal() - 2 ^ 0x80000000) < -2147483646 && locals.$self.FChannelBufferLen == 0)
				{
					// socket is closing or closed, close the channel
					locals.$self.FOwner.FCS.acquire();
					try
					{
						if (locals.$self.FConnection != null)
						{
							locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
							locals.$self.FConnection.close(true);
						}
					}
					finally
					{
						locals.$self.FOwner.FCS.release();
					}
					
					processed = true;
				}
				else if (locals.$self.FSocketState.fpcOrdinal() == 2 && locals.$self.FSocket.getState() != 4)
				{
					locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosed;
					socketClose(locals);
					processed = true;
				}

				int curThreadCounter = (int)SBDateUtils.getTickCount();

				if (!processed)
				{
					// keep alive processing
					if (locals.$self.getKeepAlivePeriod() > 0 && curThreadCounter - cycleCounter > locals.$self.getKeepAlivePeriod())
					{
						if (locals.$self.FChannelState.fpcOrdinal() == 1)
						{
							locals.$self.FOwner.FCS.acquire();
							try
							{
								locals.$self.FOwner.FClient.sendKeepAlive(locals.$self.FConnection);
							}
							finally
							{
								locals.$self.FOwner.FCS.release();
							}
	
							cycleCounter = (int)SBDateUtils.getTickCount();
						}
					}
	
					if (locals.$self.FAutoAdjustPriority)
					{
						// The arrays are scanned from the last index down, and the sleep used is
						// from the first index whose threshold the idle time exceeds; both values
						// are compared as unsigned 32-bit numbers.
						for (int n = INACTIVITY_SLEEP_PERIODS.length - 1;n >= 0; n--)
						{
							long elapsed = (curThreadCounter & 0xFFFFFFFFL) - (inactivityCounter & 0xFFFFFFFFL);
							if ((INACTIVITY_THRESHOLDS[n] & 0xFFFFFFFFL) < elapsed)
							{
								SBThreading.sleep(INACTIVITY_SLEEP_PERIODS[n]);
								break;
							}
						}
					}
					
				}
				else
				{
					// Any work resets both idle timers and lets the owner refresh its view of this
					// connection.
					inactivityCounter = curThreadCounter;
					cycleCounter = curThreadCounter;
					locals.$self.FOwner.refreshConnection(locals.$self);
				}

				// The owner is called on every iteration, whether or not data moved.
				locals.$self.FOwner.doConnectionWork(locals.$self);
				processedCmds++;
				if (cyclesBeforeSleep == 0 || cyclesBeforeSleep < processedCmds)
				{
					SBThreading.sleep(sleepPeriod);
					processedCmds = 0;
				}
			}

			// On termination, sides still at ordinal 1 are closed here, because the loop may have
			// exited with them open.
			if (locals.$self.getTerminated())
			{
				if (locals.$self.FSocketState.fpcOrdinal() == 1)
				{
					locals.$self.FSocketState = TSBSSHForwardingSocketState.fssClosing;
					locals.$self.FSocket.close(true);
					socketClose(locals);
				}

				if (locals.$self.FChannelState.fpcOrdinal() == 1)
				{
					locals.$self.FOwner.FCS.acquire();
					try
					{
						if (locals.$self.FConnection != null)
						{
							locals.$self.FChannelState = TSBSSHForwardingChannelState.fcsClosing;
							locals.$self.FConnection.close(false);
						}
					}
					finally
					{
						locals.$self.FOwner.FCS.release();
					}
				}
			}

			// detach the data handler from the channel
			locals.$self.FCS.acquire();
			try
			{
				if (locals.$self.FConnection != null)
					locals.$self.FConnection.setOnData(new TSSHDataEvent());
			}
			finally
			{
				locals.$self.FCS.release();
			}

			// Unregister this connection in the owner session
			locals.$self.FOwner.removeConnectionFromList(locals.$self);
		}
		catch (Throwable e)
		{
			// sneakyThrow rethrows any throwable, checked ones included, without declaring them on
			// execute.
			throw sneakyThrow(e);
		}
	}

	// notifies the intercept that the socket has been closed
	public static final void socketClose(SSHForwardingExecuteNestedVars locals)
	{
		TElSSHForwardingIntercept localIntercept = locals.$self.getIntercept();
		locals.Intercept = localIntercept;
		if ((locals.Intercept != null))
			locals.Intercept.socketClose(locals.$self);
	}
	
	
	public boolean getAutoAdjustPriority() {
		return FAutoAdjustPriority;
	}
	
	
	public int getBoundPort() {
		return FBoundPort;
	}
	
	
	public TSBSSHForwardingChannelState getChannelState() {
		return FChannelState;
	}
	
	
	public TElSSHTunnelConnection getConnection() {
		return FConnection;
	}
	
	
	public String getDestHost() {
		return FDestHost;
	}
	
	
	public int getDestPort() {
		return FDestPort;
	}
	
	
	public boolean getDestUsingIPv6() {
		return FDestUsingIPv6;
	}
	
	
	public boolean getEstablishSocketConnection() {
		return FEstablishSocketConnection;
	}
	
	
	public String getExitMessage() {
		return FExitMessage;
	}
	
	
	public String getExitSignal() {
		return FExitSignal;
	}
	
	
	public int getExitStatus() {
		return FExitStatus;
	}
	
	
	public String getForwardedHost() {
		return FForwardedHost;
	}
	
	
	public int getForwardedPort() {
		return FForwardedPort;
	}
	
	
	public boolean getForwardedUsingIPv6() {
		return FForwardedUsingIPv6;
	}
	
	
	public String getHost() {
		return FHost;
	}
	
	
	/**
	 * Returns null when the session or its forwarding component is missing, so callers skip every
	 * intercept hook.
	 */
	public final TElSSHForwardingIntercept getIntercept()
	{
		TElSSHForwardingIntercept intercept = null;
		if (FOwner != null)
		{
			if (FOwner.FOwner != null)
				intercept = FOwner.FOwner.FIntercept;
		}
		
		return intercept;
	}
	
	
	public int getKeepAlivePeriod() {
		return FKeepAlivePeriod;
	}
	
	// Maximum amount of socket data cached for the channel
	public int getMaxCacheSize() {
		return FMaxCacheSize;
	}
	
	
	public int getPort() {
		return FPort;
	}
	
	
	public long getReceivedFromChannel() {
		return FReceivedFromChannel;
	}
	
	
	public long getReceivedFromSocket() {
		return FReceivedFromSocket;
	}
	
	
	public long getSentToChannel() {
		return FSentToChannel;
	}
	
	
	public long getSentToSocket() {
		return FSentToSocket;
	}
	
	
	public TElSocket getSocket() {
		return FSocket;
	}
	
	
	public int getSocketReadBufSize() {
		return FSocketReadBufSize;
	}
	
	
	public TSBSSHForwardingSocketState getSocketState() {
		return FSocketState;
	}
	
	
	public int getSocketWriteBufSize() {
		return FSocketWriteBufSize;
	}
	
	
	public boolean getUseOwnerProxySettings() {
		return FUseOwnerProxySettings;
	}
	
	
	/**
	 * Factory that runs create__fpcvirtualclassmethod__ through the reflective invoker, passing
	 * the class and the suspended flag.
	 */
	public static TElSSHForwardedConnection create(Class cls, boolean CreateSuspended)
	{
		return new __fpc_virtualclassmethod_pv_t1139(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).invoke(CreateSuspended);
	}
	
	
	public static TElSSHForwardedConnection create__fpcvirtualclassmethod__(Class cls, boolean CreateSuspended)
	{
		return new TElSSHForwardedConnection(CreateSuspended);
	}
	
	
	/**
	 * Returns at once if the component has no DNS error handler; otherwise the code goes to the
	 * owner through FLastInt under FGuiCS.
	 */
	public final void onDNSError(int err)
	{
		if (FOwner.FOwner.FOnDNSError.method.method == null)
			return;

		FOwner.FGuiCS.acquire();
		try
		{
			FOwner.FLastInt = err;
			FOwner.doSynchronize(new TThreadMethod(FOwner, "", new Class[0]));
		}
		finally
		{
			FOwner.FGuiCS.release();
		}
	}
	
	
	/**
	 * Runs the SOCKS server handshake on the accepted socket, with the socket timeout and three
	 * callbacks bound to this object by method name.
	 */
	public final void performSocksNegotiation()
	{
		try
		{
			// The Class arrays must match the callback signatures exactly, because the events look
			// the methods up by name and parameter types.
			FSocket.socksAccept(FOwner.FOwner.getSocketTimeout(), new TSBSocksAuthMethodChooseEvent(this, "socksAuthMethodChoose", new Class[]{DestructibleObject.class, int[].class, int[].class, TSBBoolean.class}), new TSBSocksAuthPasswordEvent(this, "socksAuthPassword", new Class[]{DestructibleObject.class, String.class, String.class, TSBBoolean.class}), new TSBSocksConnectEvent(this, "socksConnect", new Class[]{DestructibleObject.class, String.class, int.class, TSBBoolean.class}), true, TSBBoolean.assign(FResolveDynamicForwardingAddresses));
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	
	/**
	 * Copies min(count, FChannelBufferLen) bytes from the front and shifts the rest left; e.g. 10
	 * cached bytes and count 4 return 4 and leave 6. The capacity is kept for reuse.
	 */
	public final int readFromChannelBuffer(byte[] buf, int offset, int count)
	{
		int result = (int)SBUtils.min((long)count, (long)FChannelBufferLen);
		SBBufferUtils.sbMove(FChannelBuffer, 0, buf, offset, result);
		SBBufferUtils.sbMove(FChannelBuffer, result, FChannelBuffer, 0, (FChannelBuffer == null ? 0 : FChannelBuffer.length) - result);
		FChannelBufferLen -= result;
		return result;
	}
	
	
	/**
	 * Unlike the channel cache, this queue shrinks to exactly the bytes left, e.g. 10 queued and
	 * count 4 leave a 6-byte array. It is bracketed by FSharedResource, as is writeToSocketBuffer.
	 */
	public final int readFromSocketBuffer(byte[] buf, int offset, int count)
	{
		FSharedResource.waitToRead();
		try
		{
			int result = (int)SBUtils.min((long)count, (long)(FSocketBuffer == null ? 0 : FSocketBuffer.length));
			SBBufferUtils.sbMove(FSocketBuffer, 0, buf, offset, result);
			SBBufferUtils.sbMove(FSocketBuffer, result, FSocketBuffer, 0, (FSocketBuffer == null ? 0 : FSocketBuffer.length) - result);
			FSocketBuffer = (byte[])ArrayHelper.resizeArray(FSocketBuffer, new byte[(FSocketBuffer == null ? 0 : FSocketBuffer.length) - result], false, true);
			FSocketBufferEmpty = FSocketBuffer == null || FSocketBuffer.length == 0;
			return result;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	
	public void setAutoAdjustPriority(boolean newValue)
	{
		FAutoAdjustPriority = newValue;
	}
	
	
	/**
	 * connection must not be null; binding onConnectionData and marking the channel active happen
	 * together under FCS, so connClosed sees a consistent state.
	 */
	public final void setConnection(TElSSHTunnelConnection connection) throws ClassNotFoundException
	{
		FCS.acquire();
		try
		{
			FConnection = connection;
			FConnection.setOnData(new TSSHDataEvent(this, "onConnectionData", new Class[]{DestructibleObject.class, byte[].class}));
			FChannelState = TSBSSHForwardingChannelState.fcsActive;
		}
		finally
		{
			FCS.release();
		}
	}
	
	
	public void setEstablishSocketConnection(boolean newValue)
	{
		FEstablishSocketConnection = newValue;
	}
	
	
	public void setHost(String newValue)
	{
		FHost = newValue;
	}
	
	
	public void setKeepAlivePeriod(int newValue)
	{
		FKeepAlivePeriod = newValue;
	}
	
	
	public void setMaxCacheSize(int newValue)
	{
		FMaxCacheSize = newValue;
	}
	
	
	public void setPort(int newValue)
	{
		FPort = newValue;
	}
	
	
	/**
	 * Socket state 4 maps to active, 6 to establishing, and any other state to closed.
	 */
	public final void setSocket(TElSocket aSocket)
	{
		FCS.acquire();
		try
		{
			FSocket = aSocket;
			FSocketState = FSocket.getState() == 4 ? TSBSSHForwardingSocketState.fssActive : (FSocket.getState() == 6 ? TSBSSHForwardingSocketState.fssEstablishing : TSBSSHForwardingSocketState.fssClosed);
		}
		finally
		{
			FCS.release();
		}
	}
	
	
	public void setSocketReadBufSize(int newValue)
	{
		FSocketReadBufSize = newValue;
	}
	
	
	public void setSocketWriteBufSize(int newValue)
	{
		FSocketWriteBufSize = newValue;
	}
	
	
	public void setUseOwnerProxySettings(boolean newValue)
	{
		FUseOwnerProxySettings = newValue;
	}
	
	
	/**
	 * Only sets flags under FCS; the execute loop reads them on its next iteration to decide
	 * whether queued channel data is still sent.
	 */
	public final void startTermination(boolean flushCachedData)
	{
		FCS.acquire();
		try
		{
			FTerminating = true;
			FFlushCachedData = flushCachedData;
		}
		finally
		{
			FCS.release();
		}
	}
	
	
	/**
	 * Grows only when the spare capacity is too small, and then to exactly the needed length; e.g.
	 * 6 bytes cached in an 8-byte array plus 4 more resizes it to 10.
	 */
	public final void writeToChannelBuffer(byte[] buf, int offset, int count)
	{
		int l = FChannelBufferLen, ul = FChannelBuffer == null ? 0 : FChannelBuffer.length;
		if (FChannelBufferLen + count > ul)
		{
			byte[] newBuffer = new byte[l + count];
			FChannelBuffer = (byte[])ArrayHelper.resizeArray(FChannelBuffer, newBuffer, false, true);
		}

		SBBufferUtils.sbMove(buf, offset, FChannelBuffer, l, count);
		FChannelBufferLen += count;
	}
	
	
	/**
	 * Always reallocates to the old length plus count and appends, so the array length always
	 * equals the queued byte count.
	 */
	public final void writeToSocketBuffer(byte[] buf, int offset, int count)
	{
		FSharedResource.waitToWrite();
		try
		{
			int l = FSocketBuffer == null ? 0 : FSocketBuffer.length;
			byte[] newBuffer = new byte[l + count];
			FSocketBuffer = (byte[])ArrayHelper.resizeArray(FSocketBuffer, newBuffer, false, true);
			SBBufferUtils.sbMove(buf, offset, FSocketBuffer, l, count);
			FSocketBufferEmpty = false;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	
	/**
	 * The cast to the type parameter is erased, so the original throwable is thrown unchanged; the
	 * return type lets callers write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	
	static
	{
		// Both tables have four entries, filled by loadIntArray before any thread runs.
		INACTIVITY_THRESHOLDS = new int[4];
		INACTIVITY_SLEEP_PERIODS = new int[4];
		ArrayHelper.loadIntArray("", INACTIVITY_THRESHOLDS, 4);
		ArrayHelper.loadIntArray("", INACTIVITY_SLEEP_PERIODS, 4);
		fpc_init_typed_consts_helper();
	}
	
}
