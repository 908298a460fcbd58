package obnorix.Base;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import runtime.ArrayHelper;

public class TElSocket extends TSBBaseObject {
	protected boolean CloseRequest;

	protected String FAddress;
	protected boolean FAutoAdjustBuffersSize;
	protected String FBoundAddress;
	protected int FBoundPort;
	protected int FBufLen;
	protected int FBufStart;
	protected String FDestHost;
	protected String FDestIP;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected int FPort;
	protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
	protected Selector FSelector;
	protected int FSocksAuthentication;
	protected String FSocksPassword;
	protected int FSocksPort;
	protected boolean FSocksResolveAddress;
	protected String FSocksServer;
	protected boolean FSocksUseIPv6;
	protected String FSocksUserCode;
	protected boolean FUseNagle;
	protected boolean FUseSocks;
	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelPassword;
	protected int FWebTunnelPort;
	protected int FblLastRecvSize;
	protected int FblLastRecvTime;
	protected int FblLastSentSize;
	protected int FblLastSentTime;
	protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();

	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
	protected Socket FSocket = null;
	protected DatagramSocket FDgrSocket = null;
	protected ServerSocket FServerSocket = null;
	protected boolean FUseIPv6 = false;
	protected boolean FUsingIPv6 = false;
	protected int FSktType = 0;
	protected int FState = 0;

	protected int FSocksVersion;
	protected int FProxyResult;
	protected boolean FShuttingDown;
	protected TElClientSocketBinding FLocalBinding;
	protected TElClientSocketBinding FListenBinding;
	public int LastNetError;
	protected TElDNSSettings FDNS;
	protected int FBandwidthPolicy;

	protected TElStringList FWebTunnelRequestHeaders;
	protected TElStringList FWebTunnelResponseHeaders;
	protected String FWebTunnelResponseBody;

	protected int FMinBufferSize;
	protected int FMaxBufferSize;
	protected double FBuffersAdjustStep;

	protected int FRecvBufferSize;
	protected int FSendBufferSize;

	public final boolean canAccept(int timeout) {
		try {
			if ((getState() != 5) && (FSktType == 0)) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "CanAccept");
			}
			boolean result = true;
			// select(0) waits with no limit, so a zero timeout is turned into a 1 ms wait.
			if (timeout == 0) {
				timeout = 1;
			}

			try {
				if (FSelector.select(timeout) > 0) {
					Set<SelectionKey> keys = FSelector.selectedKeys();
					for (SelectionKey key :  keys) {
						if (key.isAcceptable()) {
							keys.remove(key);
							return result;
						}
					}
				}
			} catch (Exception ex) {
				if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
			}
			return false;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final boolean canReceive(int timeout) {
		try {
			// Data already buffered counts as readable without checking the state or touching the
			// socket.
			if (FBufStart < FBufLen) {
				return true;
			}
			boolean result = true;
			if ((getState() != 4) && (FSktType == 0)) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s",
					(getState()), "CanReceive");
			}
			if (FIncomingSpeedLimit > 0) {
				// XOR with the sign bit maps unsigned 0..1000 onto -2147483648..-2147482648, so
				// the signed "<" tests an unsigned tick gap below 1000. Only with bandwidth policy
				// 1 and a zero timeout does a used-up limit in the current window report not
				// ready.
				long TickCount = SBUtils.getTickCount();
				// unsigned comparison: fewer than 1000 ticks passed since the last receive
				if ( (FBandwidthPolicy == 1) && (timeout == 0)
					&& ((SBUtils.tickDiff(FblLastRecvTime, (int) TickCount) ^ 0x80000000) < -2147482648)
					&& (FIncomingSpeedLimit <= FblLastRecvSize) ) {
					return false;
				}
			}
			if (FSktType == 0) {
				try {
					SelectableChannel ch = FSocket.getChannel();
					if (ch.isBlocking()) {
						ch.configureBlocking(false);
					}
					// A channel must be non-blocking before it is registered, or register throws.
					// This call resets the shared selector's interest to reads only.
					ch.register(FSelector, SelectionKey.OP_READ);
					// -1 means wait with no limit, which select expresses as 0. 0 means poll,
					// which becomes 1 ms for the same reason as in canAccept.
					if (timeout == -1) {
						timeout = 0;
					} else if (timeout == 0) {
						timeout = 1;
					}
					if (FSelector.select(timeout) > 0) {
						Set<SelectionKey> keys = FSelector.selectedKeys();
						// The selector never clears its selected-key set itself. The matched key
						// is removed so a later select reports it afresh.
						for (SelectionKey key :  keys) {
							if (key.isValid() && key.isReadable()) {
								keys.remove(key);
								return result;
							}
						}
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				}
			} else {
				// Datagram sockets use a throwaway selector. Closing it in finally cancels the
				// registration, so nothing stays attached between calls.
				Selector selector = Selector.open();
				try {
					SelectableChannel ch = FDgrSocket.getChannel();
					ch.configureBlocking(false);
					ch.register(selector, SelectionKey.OP_READ);
					if (timeout == -1) {
						timeout = 0;
					} else if (timeout == 0) {
						timeout = 1;
					}
					if (selector.select(timeout) != 0) {
						return result;
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				} finally {
					selector.close();
				}
			}
			return false;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final boolean canSend(int timeout) {
		try {
			if ((getState() != 4) && (FSktType == 0)) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s",
						getState(), "CanSend");
			}
			if (FOutgoingSpeedLimit > 0) {
				// Same window test as in canReceive, applied to the outgoing counters.
				long TickCount = SBUtils.getTickCount();
				// unsigned comparison: fewer than 1000 ticks passed since the last send
				if ( (FBandwidthPolicy == 1) && (timeout == 0)
					&& ((SBUtils.tickDiff(FblLastSentTime, (int) TickCount) ^ 0x80000000) < -2147482648)
					&& (FOutgoingSpeedLimit <= FblLastSentSize) ) {
					return false;
				}
			}
			boolean result = false;
			if (FSktType == 0) {
				try {
					SelectableChannel ch = null;
					switch (FSktType) {
						case 1: ch = FDgrSocket.getChannel(); break;
						case 0: ch = FSocket.getChannel(); break;
					}
					if (ch.isBlocking()) {
						ch.configureBlocking(false);
					}
					// The stream path shares FSelector with canReceive, and registering an already
					// registered channel replaces its interest set, so each call leaves it
					// interested in writes only.
					ch.register(FSelector, SelectionKey.OP_WRITE);
					if (timeout == 0) {
						timeout = 1;
					}
					if (FSelector.select(timeout) > 0) {
						Set<SelectionKey> keys = FSelector.selectedKeys();
						for(SelectionKey key : keys) {
							if (key.isValid() && key.isWritable()) {
								keys.remove(key);
								return true;
							}
						}
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				}
			} else {
				Selector selector = Selector.open();
				try {
					SelectableChannel ch = FDgrSocket.getChannel();
					ch.configureBlocking(false);
					ch.register(selector, SelectionKey.OP_WRITE);
				if (timeout == -1) {
					timeout = 0;
				} else if (timeout == 0) {
					timeout = 1;
				}
					if (selector.select(timeout) != 0) {
						result = true;
					}
				} catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
				} finally {
					selector.close();
				}
			}
			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final void close(boolean abort) {
		// Default drain timeout is 60000 ms.
		close(abort, 60000);
	}

	public final void close(boolean abort, int timeout) {
		close(abort, timeout, false);
	}

	public final void close(boolean abort, int timeout, boolean sendOnly) {
		try {
			// One-element arrays pass the fields by reference. Whatever the helpers leave in slot
			// 0 is written back.
			Object[] ph = {FProxyHeaderInfo};
			SBUtils.freeAndNil(ph);
			FProxyHeaderInfo = (TElCustomProxyHeaderInfo)ph[0];
			String[] sl = new String[1];
			ArrayHelper.initStrings(sl, 0);
			sl[0] = FDestHost;
			SBUtils.releaseString(sl);
			FDestHost = sl[0];
			String[] sl1 = new String[1];
			ArrayHelper.initStrings(sl1, 0);
			sl1[0] = FDestIP;
			SBUtils.releaseString(sl1);
			FDestIP = sl1[0];
			LastNetError = 0;
			// In state 1 nothing is torn down. Only CloseRequest is set, and FState is still reset
			// to 0 below.
			if (FState != 1) {
				if (FSelector != null) {
					FSelector.close();
					FSelector = null;
				}
				if (FSocket != null) {
					FBufStart = 0;
					FBufLen = 0;
					// A graceful close is tried only for a connected stream socket: shut down,
					// then drain pending data for up to timeout ms. The socket is closed
					// afterwards unless the exception handler rethrows.
					if (!abort && FSocket.isConnected()) {
						shutdownSocket(!sendOnly ? TElShutdownDirection.sdSendAndReceive : TElShutdownDirection.sdSend);
						try {
							pollRemainingDataForShutdown(timeout);
						} catch (Exception ex) {
							if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
						}
						FShuttingDown = false;
					}
					FSocket.close();
					FSocket = null;
					FUsingIPv6 = false;
					FState = 0;
				}
				if (FDgrSocket != null) {
					FBufStart = 0;
					FBufLen = 0;
					if (!abort) {
						shutdownSocket(TElShutdownDirection.sdSendAndReceive);
						FShuttingDown = false;
					}
					FDgrSocket.close();
					FDgrSocket = null;
					FUsingIPv6 = false;
					FState = 0;
				}
				// Returning here skips the final reset, so FState changes only if a socket branch
				// above ran.
				if (FServerSocket == null) {
					return;
				}
				FBufStart = 0;
				FBufLen = 0;
				if (!abort) {
					shutdownSocket(TElShutdownDirection.sdSendAndReceive);
					FShuttingDown = false;
				}
				FServerSocket.close();
				FServerSocket = null;
				FUsingIPv6 = false;
			} else {
				CloseRequest = true;
			}
			FState = 0;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final int connect(int NetTimeout) {
		FProxyResult = 0;
		int result;
		// SOCKS takes precedence over web tunneling when both are enabled.
		if (!FUseSocks) {
			if (!FUseWebTunneling) {
				result = (asyncConnect(NetTimeout));
			} else {
				String[] s = new String[1];
				ArrayHelper.initStrings(s, 0);
				s[0] = "";
				// httpConnect can hand back a string through s. When the first attempt fails and
				// that string is not empty, one retry is made with it.
				result = httpConnect(NetTimeout, s);
				String s1 = s[0];
				if (result != 0 && (s1 == null ? 0 : s1.length()) > 0) {
					String[] s2 = new String[1];
					ArrayHelper.initStrings(s2, 0);
					s2[0] = s1;
					result = httpConnect(NetTimeout, s2);
				}
			}
		} else {
			result = socksConnect(NetTimeout);
		}
		return result;
	}

	public final void createNewSelector() throws IOException {
		// Closing the old selector cancels every key registered with it, so channels must be
		// registered again with the new one.
		if (FSelector != null) {
			FSelector.close();
		}
		FSelector = Selector.open();
	}

	public void doAfterConnect() {
		// Starts a fresh bandwidth window, so the first send or receive after connecting is never
		// throttled by stale counters.
		FblLastSentTime = (int) SBUtils.getTickCount();
		FblLastRecvTime = FblLastSentTime;
		FblLastSentSize = 0;
		FblLastRecvSize = 0;
	}

	public final void doSetUseNagle(boolean Value) throws SocketException {
		try {
			if ((FSktType == 0) && (FState >= 2)) {
				// Nagle enabled means TCP_NODELAY disabled. This applies only to stream sockets in
				// state 2 or higher.
				FSocket.setTcpNoDelay(!Value);
			}
		} catch (Exception ex) {
			if (SBBaseClasses.defaultExceptionHandler(ex)) throw ex;
		}
	}

	public final void finishAsyncConnect() {
		// State 4 is the state canReceive and canSend require for stream sockets.
		FState = 4;
		LastNetError = 0;
		InetAddress localAddress = FSocket.getLocalAddress();
		FBoundAddress = localAddress.getHostAddress();
		FBoundPort = FSocket.getLocalPort();
		doAfterConnect();
	}

	public final String getAddress() {
		// Stored form is converted from Punycode to Unicode on every read.
		return SBPunycode.toUnicode(FAddress);
	}

	public boolean getAutoAdjustBuffersSize() {
		return FAutoAdjustBuffersSize;
	}

	public String getBoundAddress() {
		return FBoundAddress;
	}

	public int getBoundPort() {
		return FBoundPort;
	}

	public double getBuffersAdjustStep() {
		return FBuffersAdjustStep;
	}

	public TElDNSSettings getDNS() {
		return FDNS;
	}

	public int getIncomingSpeedLimit() {
		return FIncomingSpeedLimit;
	}

	public TElClientSocketBinding getListenBinding() {
		return FListenBinding;
	}

	public final String getLocalHostName() {
		try {
			String res;
			// Outside states 3 and 4 this returns "". Inside them it does a reverse lookup of the
			// bound address, which may block.
			if ((getState() == 3) || (getState() == 4)) {
				res = InetAddress.getByName(getBoundAddress()).getHostName();
			} else {
				res = "";
			}
			return res;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public int getMaxBufferSize() {
		return FMaxBufferSize;
	}

	public int getMinBufferSize() {
		return FMinBufferSize;
	}

	public DatagramSocket getNativeDatagramSocket() {
		return FDgrSocket;
	}

	public ServerSocket getNativeServerSocket() {
		return FServerSocket;
	}

	public Socket getNativeSocket() {
		return FSocket;
	}

	public TSBDNSErrorEvent getOnDNSError() {
		// Returns a separate instance filled from the field, so changing the result does not
		// change the handler held here.
		TSBDNSErrorEvent result = new TSBDNSErrorEvent();
		FOnDNSError.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded() {
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSKeyValidateEvent getOnDNSKeyValidate() {
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSResolveEvent getOnDNSResolve() {
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}

	public TElClientSocketBinding getOutgoingLocalBinding() {
		return FLocalBinding;
	}

	public int getOutgoingSpeedLimit() {
		return FOutgoingSpeedLimit;
	}

	public int getPort() {
		return FPort;
	}

	public TElCustomProxyHeaderInfo getProxyHeaderInfo() {
		return FProxyHeaderInfo;
	}

	public int getProxyResult() {
		return FProxyResult;
	}

	public int getRecvBufferSize() {
		return FRecvBufferSize;
	}

	public final String getRemoteHostname() {
		if ((!FUseSocks) && (!FUseWebTunneling)) {
			// Without a proxy or tunnel, the destination is resolved lazily, only when both host
			// and IP are empty. Otherwise the stored value is returned as is.
			if (SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP)) {
				setDestination(FAddress);
			}
		}
		return FDestHost;
	}

	public final String getRemoteIPAddress() {
		if ((!FUseSocks && !FUseWebTunneling) && (SBStrUtils.stringIsEmpty(FDestHost) || SBStrUtils.stringIsEmpty(FDestIP))) {
			setDestination(FAddress);
			if (SBStrUtils.stringIsEmpty(FDestIP)) {
				// If resolving FAddress yields no IP, the connected peer address is used, so
				// FSocket must be non-null here.
				InetAddress ipAddr = FSocket.getInetAddress();
				FDestIP = ipAddr.getHostAddress();
				FDestHost = FAddress;
			}
		}
		return FDestIP;
	}

	public final String getRequestHeaders() {
		String result = "";
		// Every header, including the last, is followed by CRLF: ["Host: a", "X: b"] gives "Host:
		// a\r\nX: b\r\n". An empty list gives "".
		for (int i = 0; i <= FWebTunnelRequestHeaders.getCount() - 1; i++) {
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = result;
			String[] parts = new String[3];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = result;
			parts[1] = FWebTunnelRequestHeaders.getString(i);
			parts[2] = "\r\n";
			ArrayHelper.concat(s, parts);
			result = s[0];
		}
		return result;
	}

	public int getSendBufferSize() {
		return FSendBufferSize;
	}

	public int getSocketType() {
		return FSktType;
	}

	public int getSocksAuthentication() {
		return FSocksAuthentication;
	}

	public String getSocksPassword() {
		return FSocksPassword;
	}

	public int getSocksPort() {
		return FSocksPort;
	}

	public boolean getSocksResolveAddress() {
		return FSocksResolveAddress;
	}

	public String getSocksServer() {
		return FSocksServer;
	}

	public boolean getSocksUseIPv6() {
		return FSocksUseIPv6;
	}

	public String getSocksUserCode() {
		return FSocksUserCode;
	}

	public int getSocksVersion() {
		return FSocksVersion;
	}

	public int getState() {
		return FState;
	}

	public boolean getUseIPv6() {
		return FUseIPv6;
	}

	public boolean getUseNagle() {
		return FUseNagle;
	}

	public boolean getUseSocks() {
		return FUseSocks;
	}

	public boolean getUseWebTunneling() {
		return FUseWebTunneling;
	}

	public boolean getUsingIPv6() {
		return FUsingIPv6;
	}

	public final String getWebTunnelAddress() {
		return SBPunycode.toUnicode(FWebTunnelAddress);
	}

	public int getWebTunnelAuthentication() {
		return FWebTunnelAuthentication;
	}

	public String getWebTunnelPassword() {
		return FWebTunnelPassword;
	}

	public int getWebTunnelPort() {
		return FWebTunnelPort;
	}

	public TElStringList getWebTunnelRequestHeaders() {
		return FWebTunnelRequestHeaders;
	}

	public String getWebTunnelResponseBody() {
		return FWebTunnelResponseBody;
	}

	public TElStringList getWebTunnelResponseHeaders() {
		return FWebTunnelResponseHeaders;
	}

	
}
