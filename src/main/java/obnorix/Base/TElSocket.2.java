package obnorix.Base;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Set;

import runtime.EventSender;
import runtime.ArrayHelper;

public class TElSocket extends TSBBaseObject {
	protected Socket FSocket = null;
	protected DatagramSocket FDgrSocket = null;
	protected ServerSocket FServerSocket = null;
	protected String FAddress;
	protected String FBoundAddress;
	protected int FBoundPort;
	protected int FPort;
	protected boolean FUseIPv6 = false;
	protected boolean FUsingIPv6 = false;
	protected int FSktType = 0;
	protected int FState = 0;
	protected byte [] FBuffer;
	protected int FBufStart;
	protected int FBufLen;
	protected int FSocksVersion;
	protected int FProxyResult;
	protected boolean FShuttingDown;
	protected TElClientSocketBinding FLocalBinding;
	protected TElClientSocketBinding FListenBinding;
	public int LastNetError;
	protected TElDNSSettings FDNS;
	protected boolean FAutoAdjustBuffersSize;
	protected int FBandwidthPolicy;
	protected TElStringList FWebTunnelRequestHeaders;
	protected TElStringList FWebTunnelResponseHeaders;
	protected String FWebTunnelResponseBody;
	protected int FWebTunnelResponseBodyLen;
	protected int FMinBufferSize;
	protected int FMaxBufferSize;
	protected double FBuffersAdjustStep;
	protected int FAutoRecvBufferSize;
	protected int FAutoSendBufferSize;
	protected int FRecvBufferSize;
	protected int FSendBufferSize;
	protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
	protected boolean FExpectHAProxyHeader;
	protected Selector FSelector;
	
	public TElSocket() {
		// The initial receive buffer holds 16384 bytes.
		FBuffer = (byte [])ArrayHelper.reallocate(FBuffer, new byte [16384], false, true);
		FSocksVersion = 1;
		FProxyResult = 0;
		FShuttingDown = false;
		FLocalBinding = new TElClientSocketBinding();
		FListenBinding = new TElClientSocketBinding();
		LastNetError = 0;
		// DNS callbacks are bound to this object's handler methods by name
		FDNS = new TElDNSSettings();
		FDNS.setOnError(new TSBDNSErrorEvent(this, "handleDNSError",
				new Class[]{EventSender.class, String.class, int.class, String.class}));
		FDNS.setOnKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded",
				new Class[]{EventSender.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class,
				TSBBoolean.class}));
		FDNS.setOnKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate",
				new Class[]{EventSender.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		FDNS.setOnResolve(new TSBDNSResolveEvent(this, "handleDNSResolve",
				new Class[]{EventSender.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
		FBandwidthPolicy = 1;
		FWebTunnelRequestHeaders = new TElStringList();
		// Every web-tunnel request carries this User-agent header unless the list is changed.
		FWebTunnelRequestHeaders.add("User-agent: ObnoRix");
		FWebTunnelResponseHeaders = new TElStringList();
		FWebTunnelResponseBody = "";
		FWebTunnelResponseBodyLen = 0;
		// Auto-adjusted socket buffers stay between 8 KB and 512 KB and change in steps of 15%.
		// Zero for the explicit sizes means none is set.
		FMinBufferSize = 8192;
		FMaxBufferSize = 524288;
		FBuffersAdjustStep = 0.15;
		FAutoRecvBufferSize = 0;
		FAutoSendBufferSize = 0;
		FRecvBufferSize = 0;
		FSendBufferSize = 0;
	}
	
	public static void finalizeWinSock(Class<? extends TElSocket> socketClass) {
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public static void initializeWinSock(Class<? extends TElSocket> socketClass) {
	}
	
	@Override
	public void Destroy() {
		// The socket is closed first, before the objects it uses are released.
		this.close(false);
		// Each owned member goes through a one-element array so the helper can replace the
		// reference, and the field is then reassigned from that slot.
		Object [] t = new Object[]{FLocalBinding};
		SBUtils.freeAndNil(t);
		FLocalBinding = (TElClientSocketBinding)t[0];
		t[0] = FListenBinding;
		SBUtils.freeAndNil(t);
		FListenBinding = (TElClientSocketBinding)t[0];
		t[0] = FDNS;
		SBUtils.freeAndNil(t);
		FDNS = (TElDNSSettings)t[0];
		t[0] = FWebTunnelRequestHeaders;
		SBUtils.freeAndNil(t);
		FWebTunnelRequestHeaders = (TElStringList)t[0];
		t[0] = FWebTunnelResponseHeaders;
		SBUtils.freeAndNil(t);
		FWebTunnelResponseHeaders = (TElStringList)t[0];
		t[0] = FProxyHeaderInfo;
		SBUtils.freeAndNil(t);
		FProxyHeaderInfo = (TElCustomProxyHeaderInfo)t[0];
		byte [][] tt = new byte[1][];
		ArrayHelper.clearSlot(tt, 0);
		tt[0] = FBuffer;
		SBUtils.releaseArray(tt);
		FBuffer = tt[0];
		super.Destroy();
	}
	
	public final int accept(int timeout){
		int result = -1;
		if (getState() != 5) {
			throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Accept");
		}
		// Selector.select(0) blocks with no time limit, so a zero timeout becomes a 1 ms poll.
		if (timeout == 0)
		{
			timeout = 1;
		}
		try {
			int count = FSelector.select(timeout);
			// When nothing is ready, the result stays -1 and the listener remains in state 5.
			if (count <= 0)
			{
				return result;
			}
			Set<SelectionKey> keys = FSelector.selectedKeys();
			for (SelectionKey key : keys) {
				ServerSocketChannel channel = FServerSocket.getChannel();
				if (channel != key.channel())
				{
					continue;
				}
				if (key.isAcceptable()) {
					keys.remove(key);
					Socket socket = FServerSocket.accept();
					if (socket == null) {
						throw new Exception("");
					} else {
						// This object holds one accepted connection at a time, so a previously
						// accepted socket is closed and replaced.
						Socket old = FSocket;
						if (old != null) {
							old.close();
						}
						FSocket = socket;
						FBoundAddress = FSocket.getLocalAddress().getHostAddress();
						FBoundPort = FSocket.getLocalPort();
						FAddress = FSocket.getInetAddress().getHostAddress();
						FPort = FSocket.getPort();
						createNewSelector();
					}
				}
			}
			result = 0;
		} catch (Throwable ex) {
			// any failure leaves the result at -1
		}
		if (FExpectHAProxyHeader) {
			receiveProxyHeader(timeout);
		}
		if (result == 0) {
			FState = 4;
		}
		return result;
	}
	
	public final void accept(int timeout, TSBObject s)
    {
        try
        {
            TElSocket e = null;
            s.value = null;
            try 
            {
                if (getState() != 5) 
                {
                    throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Accept");
                }

                if (timeout == 0)
                {
                    timeout = 1;
                }
                int count = FSelector.select(timeout);
                if (count > 0) 
                {
                    Set<SelectionKey> keys = FSelector.selectedKeys();
                    for (SelectionKey key : keys) 
                    {
                        if (key.isAcceptable()) 
                        {                        	
                           Socket socket = FServerSocket.accept();
                           if (socket == null) 
                           {
                                throw new Exception("");
                           } 
                           else 
                           {
                                 e = new TElSocket();
                                 // The accepted connection becomes a separate object in state 4
                                 // that inherits the IPv6 flags, while this listener stays in
                                 // state 5.
                                 e.FState = 4;
                                 e.FSocket = socket;
                                 e.FUseIPv6 = FUseIPv6;
                                 e.FUsingIPv6 = FUsingIPv6;
                                 e.FBoundAddress = socket.getLocalAddress().getHostAddress();
                                 e.FBoundPort = socket.getLocalPort();
                                 e.FAddress = socket.getInetAddress().getHostAddress();
                                 e.FPort = socket.getPort();
                                 e.createNewSelector();
                                 if (FExpectHAProxyHeader)
                                 {
                                	 e.receiveProxyHeader(timeout);
                                 }
                                 keys.remove(key);
                           }
                       }
                	}
                }
                if (e != null) 
                {
                    // An explicit buffer size above zero wins. Without one, auto-adjust starts the
                    // accepted socket at FMaxBufferSize. Otherwise the system default is kept.
                    int size = FSendBufferSize;
                    if (size > 0)
                    {
                        e.setSocketSendBufferSize(size);
                    }
                    else if (FAutoAdjustBuffersSize)
                    {
                        size = FMaxBufferSize;
                        e.setSocketSendBufferSize(size);
                    }
                    size = FRecvBufferSize;
                    if (size > 0)
                    {
                        e.setSocketRecvBufferSize(size);
                    }
                    else if (FAutoAdjustBuffersSize)
                    {
                        size = FMaxBufferSize;
                        e.setSocketRecvBufferSize(size);
                    }
                }
            }
            finally
            {
                // s.value is written in finally, so the caller gets null if nothing was accepted,
                // and whatever socket was created even when buffer sizing throws.
                s.value = e;
            }
        }
        catch (Throwable ex)
        {
            throw rethrow$(ex);
        }
    }
	
	public final void appendData(byte [] data, int offset, int length) {
		byte [] t2 = FBuffer;
		int t3 = FBufStart;
		// The unread bytes, FBufStart up to FBufLen, are moved to the front with the new data
		// after them.
		FBuffer = (byte [])ArrayHelper.reallocate(t2, new byte [FBufLen - t3 + length], false, true);
		byte [] t4 = FBuffer;
		int t5 = FBufStart;
		SBUtils.sbMove(t4, t5, t4, 0, FBufLen - t5);
		byte [] t6 = FBuffer;
		int t7 = FBufStart;
		SBUtils.sbMove(data, offset, t6, FBufLen - t7, length);
		FBufStart = 0;
		byte [] t8 = FBuffer;
		// Afterwards FBufStart is 0 and FBufLen equals the buffer length.
		FBufLen = t8 != null ? t8.length : 0;
	}
	
	public final void applySettings(TElSocketSettings settings) {
		this.setAutoAdjustBuffersSize(settings.getAutoAdjustBuffersSize());
		this.setMinBufferSize(settings.getMinBufferSize());
		this.setMaxBufferSize(settings.getMaxBufferSize());
		this.setBuffersAdjustStep(settings.getBuffersAdjustStep());
		this.setRecvBufferSize(settings.getRecvBufferSize());
		this.setSendBufferSize(settings.getSendBufferSize());
		this.setUseNagle(settings.getUseNagle());
		// This flag is stored directly; when set, accept reads a HAProxy header from every new
		// connection.
		FExpectHAProxyHeader = settings.getExpectHAProxyHeader();
	}
	
	public final int asyncConnect(int timeout){
		try {
			FProxyResult = 0;
			int state = FState;
			// Connecting is allowed only in states 0, 2 and 3.
			if (state != 0 && state != 2 && state != 3)
			{
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "AsyncConnect");
			}
			if (FSocket == null)
			{
				setSocketType(0);
				int result = init(getUseIPv6());
				if (result != 0)
				{
					throw new EElSocketError(96259, "Not a socket");
				}
			}
			FSocket = SocketChannel.open().socket();
			// The timeout is in milliseconds, and 0 means Socket.connect waits with no time limit.
			FSocket.connect(new InetSocketAddress(FAddress, FPort), timeout);
			FBoundAddress = FSocket.getLocalAddress().getHostAddress();
			FBoundPort = FSocket.getLocalPort();
			// State 4 is set before doAfterConnect, so that hook sees a connected socket.
			FState = 4;
			this.doAfterConnect();
			return 0;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
	
	public final int asyncConnectEx(int timeout, TElSocket socket, boolean wantWrite, boolean wantRead, TElSocketSecondaryEvent event)
	{
		try {
			TSBBoolean stop = new TSBBoolean();
			SBSocketNestedVars nestedVars = new SBSocketNestedVars();
			TElSocketSecondaryEvent locEvent = new TElSocketSecondaryEvent();
			event.fpcDeepCopy(locEvent);
			int error;
			// The local interface is bound only when an address is configured and the socket is
			// not already in state 3.
			if(!SBStrUtils.stringIsEmpty(FLocalBinding.getLocalIntfAddress()) && (FState != 3))
			{
				error = bind(true, FLocalBinding.getReuseAddress());
			}
			else
			{
				error = 0;
			}
			
			if (error != 0)
				return error;
			// issue asyncconnect
			startAsyncConnect(timeout);
			int res = 0;
			int tm = 0;
			while((getState() == 6) && ((timeout > tm) || (timeout == 0))) {
				int n = -1;
				
				SocketChannel channel = FSocket.getChannel();
				SocketChannel channel2 = socket.FSocket.getChannel();
				SelectionKey key, key2 = null;
				// Registering a channel that is still in blocking mode throws
				// IllegalBlockingModeException, so both channels are switched to non-blocking
				// before they join the shared selector.
				if (channel.isBlocking())
				{
					channel.configureBlocking(false);
				}
				key = channel.register(FSelector, SelectionKey.OP_WRITE);
				int ops = 0;
				if (wantWrite)
				{
					ops |= SelectionKey.OP_WRITE;
				}
				if (wantRead)
				{
					ops |= SelectionKey.OP_READ;
				}
				if (channel2.isBlocking())
				{
					channel2.configureBlocking(false);
				}
				key2 = channel2.register(FSelector, ops);
				
				int wait;
				if (timeout == 0)
				{
					wait = -1;
				}
				else
				{
					wait = (timeout - tm) * 1000;
				}
				Date startTime = SBUtils.utcNow();
				int r = 0;
				try {
					if (wait == 0)
					{
						wait = 1;
					}
					try {
						FSelector.select(wait);
						n = FSelector.selectedKeys().size();
						
					} catch (Exception ex) {
						if (SBBaseClasses.defaultExceptionHandler(ex))
						{
							throw ex;
						}
					}
					if (n <= 0) {
						if (n == -1) {
							FState = 2;
							r = 2;
							res = LastNetError;
						}
						else
						{
							r = 0;
						}
					} else {
						TSBBoolean.assign(false).fpcDeepCopy(stop);
						if (asyncConnectExFdIsSet(nestedVars, socket.FSocket, FSelector.selectedKeys())) {
							// The event receives a bitmask of the peer socket's readiness: 1 for
							// readable, 4 for writable, 5 for both.
							int operations = 0;
							if (key2.isReadable())
								operations |= 1;
							if (key2.isWritable())
								operations |= 4;
							TSBBoolean.assign(false).fpcDeepCopy(stop);
							if (locEvent.method.handler != null)
							{
								locEvent.invoke(this, socket, operations, stop);
							}
						}
						// Readiness of this object's own socket takes priority over the handler's
						// stop flag; stop is only honoured when this socket is not yet ready.
						if (asyncConnectExFdIsSet(nestedVars, FSocket, FSelector.selectedKeys())) {
							r = 4;
						} else {
							// A handler that sets stop closes this socket, and the method returns
							// -1 without waiting any longer.
							if (TSBBoolean.assign(stop)) {
								FState = 2;
								close(true);
								res = -1;
								r = 2;
							} else {
								r = 0;
							}
						}
					}
				} finally {
					// Both keys are cancelled on every pass, so each iteration registers again
					// with the current wantRead and wantWrite flags.
					key.cancel();
					if (key2 != null)
					{
						key2.cancel();
					}
				}
				switch (r) {
				case 2:
					return res;
				case 4:
					break;
				default:
					{
						long startMS = startTime.getTime();
						long stopMS = SBUtils.utcNow().getTime();
						tm += Math.round((stopMS - startMS) + 0.5F);
					}
					break;
				}
				res = 0;
			}
			// Leaving the loop in any state other than 4 is reported as 10060, which is also
			// stored in LastNetError.
			if (getState() != 4) {
				FState = 2;
				res = 10060;
				LastNetError = 10060;
			}
			// doAfterConnect runs only after a successful connect.
			if (FState == 4)
			{
				this.doAfterConnect();
			}
			return res;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
		
	public final int bind() {
		return bind(false);
	}
	
	public final int bind(boolean local){
		return bind(local, false);
	}
	
	public final int bind(boolean local, boolean reuseAddress) {
		try {
			int state = FState;
			// Binding is allowed only in state 0 or 2.
			if (state != 0 && state != 2)
			{
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Bind");
			}
			TElClientSocketBinding socketBinding;
			if (local)
			{
				socketBinding = FLocalBinding;
			}
			else
			{
				socketBinding = FListenBinding;
			}
			String address = socketBinding.getLocalIntfAddress();
			String s = "0.0.0.0";
			InetAddress groupAddress = null;
			boolean ll;
			if ((address == null ? 0 : address.length()) != 0) {
				try {
					groupAddress = SBSocket.resolveHostName(address, FUseIPv6);
				} catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e))
					{
						throw e;
					}
					throw new EElSocketError(96260, "Invalid address");
				}
				ll = SBSocket.isIPv6Address(groupAddress);
			} else {
				ll = FUseIPv6;
				groupAddress = InetAddress.getByName(s);
			}
			// In state 0 no socket exists yet, so init creates one of the family chosen above.
			if (FState == 0){
				if (local && ll) {
					if (FDNS.resolveHostName(FAddress, true) != null) {
						ll = SBSocket.isIPv6Address(groupAddress);
						if (!ll && (address == null ? 0 : address.length()) == 0) {
							groupAddress = InetAddress.getByName(s);
						}
					} else {
						throw new EElSocketError(96260, "Invalid address");
					}
				}
				int initResult = init(ll);
				if (initResult != 0)
				{
					throw new EElSocketError(96259, "Not a socket");
				}
				
			}
			int result = 0;
			try {
				int bindPort = 0;
				if (!local) {
					// An explicit port wins, and port 0 with no range lets the system choose.
					// Otherwise only the first port of the range is tried, raised to at least 1;
					// for example, a range of 0..100 binds port 1.
					if ((FListenBinding.getPort() != 0) || (FListenBinding.getPortRangeFrom() == 0 && FListenBinding.getPortRangeTo() == 0))
					{
						bindPort = FListenBinding.getPort();
					}
					else
					{
						bindPort = (int)SBUtils.max(FListenBinding.getPortRangeFrom(), 1L);
					}
				}
				else
				{
					if ((FLocalBinding.getPort() != 0) || ((FLocalBinding.getPortRangeFrom() == 0) && (FLocalBinding.getPortRangeTo() == 0)))
					{
						bindPort = FLocalBinding.getPort();
					}
					else
					{
						bindPort = (int)SBUtils.max(FLocalBinding.getPortRangeFrom(), 1L);
					}
				}
				int t = FSktType;
				if (t >= 0)
				{
					switch (t){
						case 1:
						FDgrSocket = DatagramChannel.open().socket();	
						if (reuseAddress)
								FDgrSocket.setReuseAddress(true);
						FDgrSocket.bind(new InetSocketAddress(groupAddress, bindPort));
						break;
						case 0:
						if (reuseAddress)
								FServerSocket.setReuseAddress(true);
						// The backlog is 128. The channel is registered for OP_ACCEPT on FSelector
						// because accept waits on that selector.
						FServerSocket.bind(new InetSocketAddress(groupAddress, bindPort), 128);
						ServerSocketChannel ch = FServerSocket.getChannel();
						ch.configureBlocking(false);
						ch.register(FSelector, SelectionKey.OP_ACCEPT);
						break;
					}
				}
				// The actual address and port are read back, since port 0 leaves the system-chosen
				// port unknown until bind completes.
				t = FSktType;
				if (t >= 0) {
					switch (t) {
					case 1:
						FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
						FBoundPort = FDgrSocket.getLocalPort();
						break;
					case 0:
						FBoundAddress = FServerSocket.getInetAddress().getHostAddress();
						FBoundPort = FServerSocket.getLocalPort();
						break;
					}
				}
			} catch (Throwable ex) {
				result = -1;
			}
			if (result == 0) {
				FState = 3;
			}
			return result;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}
}
