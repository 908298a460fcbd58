package obnorix.Base;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;
import runtime.ArrayHelper;

public class TElSocket extends TSBBaseObject {
	public int LastNetError;
	protected Selector FSelector;
	protected String FAddress;
	protected boolean FUseIPv6 = false;
	protected boolean FUsingIPv6 = false;
	protected int FState = 0;
	protected TElClientSocketBinding FLocalBinding;
	protected TElDNSSettings FDNS;
	protected Socket FSocket = null;
	
	/**
	 * Sends the buffer once the socket is writable, then reads until data arrives or, with
	 * waitForFullHeaders, until a blank line is seen. Returns false on timeout or network error. A
	 * timeout of 0 waits without limit, and the array parameters are one-slot out values.
	 */
	public final boolean socksSendReceive(int timeout,byte[][] sendBuffer,int sendBufferLength,int[] sentCount,byte[][] recvBuffer,int recvBufferLength,int[] recvCount,boolean waitForFullHeaders) throws ClosedChannelException {
		try {
			boolean result = false;
			int lastTickCount;
			byte passTmpBuffer[] = new byte[0];
			int cNet;
			int elapsed;
			int netTimeout;
			
			sentCount[0] = 0;
			recvCount[0] = 0;
			sentCount[0] = 0;
			
			lastTickCount = (int) SBUtils.getTickCount();
			
			for (; ; ) {
				elapsed = SBUtils.tickDiff(lastTickCount, (int) SBUtils.getTickCount());
				// Masking compares elapsed as an unsigned 32-bit count, so a negative tick
				// difference counts as a large elapsed time.
				if (timeout > 0 && timeout <= (elapsed & 0xffffffffL)) {
					return result;
				}
				
				// -1 means waiting without a limit
				if (timeout != 0) {
					netTimeout = (timeout - elapsed) * 1000;
				} else {
					netTimeout = -1;
				}
				
				try {
					SelectableChannel mSock = FSocket.getChannel();
					if (mSock.isBlocking()) {
						mSock.configureBlocking(false);
					}
					mSock.register(FSelector, SelectionKey.OP_WRITE);
					
					// Selector.select(0) blocks without limit, so a zero wait becomes 1 to keep
					// the wait bounded.
					if (netTimeout == 0) {
						netTimeout = 1;
					}
					cNet = 0;
					int selected = netTimeout < 0 ? FSelector.select() : FSelector.select(netTimeout);
					if (selected > 0) {
						// The selector never clears selected keys itself, so each key is removed
						// before the next select.
						Set<SelectionKey> mSet = FSelector.selectedKeys();
						for (SelectionKey mKey : mSet) {
							mSet.remove(mKey);
							if (mKey.isValid() && mKey.isWritable()) {
								cNet = 1;
								break;
							}
						}
					}
				} catch (Exception E) {
					// When the handler returns false, the exception is treated as a network
					// failure and the call returns false.
					if (SBBaseClasses.defaultExceptionHandler(E)) {
						throw(E);
					}
					cNet = -1;
				}
				
				if (cNet == 0) {
					continue;
				}
				if (cNet == -1) {
					return result;
				}
				
				int[] passSendStruct = {sentCount[0]};
				int sendResult = send(sendBuffer[0], 0, sendBufferLength, passSendStruct);
				sentCount[0] = passSendStruct[0];
				if (sendResult == -1) {
					return result;
				}
				
				ArrayHelper.fill(recvBuffer[0], recvBufferLength, (byte) 0);
				recvCount[0] = 0;
				int recvOffset = 0;
				int received = 0;
				while (true) {
					elapsed = SBUtils.tickDiff(lastTickCount, (int) SBUtils.getTickCount());
					if (timeout > 0 && timeout <= (elapsed & 0xffffffffL)) {
						return result;
					}
					
					if (timeout != 0) {
						netTimeout = (timeout - elapsed) * 1000;
					} else {
						netTimeout = -1;
					}
					
					try {
						SelectableChannel mSock = FSocket.getChannel();
						if (mSock.isBlocking()) {
							mSock.configureBlocking(false);
						}
						mSock.register(FSelector, SelectionKey.OP_READ);
						
						if (netTimeout == 0) {
							netTimeout = 1;
						}
						cNet = 0;
						int selected = netTimeout < 0 ? FSelector.select() : FSelector.select(netTimeout);
						if (selected > 0) {
							Set<SelectionKey> mSet = FSelector.selectedKeys();
							for (SelectionKey mKey : mSet) {
								mSet.remove(mKey);
								if (mKey.isValid() && mKey.isReadable()) {
									cNet = 1;
									break;
								}
							}
						}
					} catch (Exception E) {
						if (SBBaseClasses.defaultExceptionHandler(E)) {
							throw(E);
						}
						cNet = -1;
					}
					
					if (cNet == 0) {
						continue;
					}
					if (cNet == -1) {
						return result;
					}
					
					passTmpBuffer = (byte[]) ArrayHelper.assign(passTmpBuffer, new byte[recvBufferLength], false, true);
					byte[][] cpReceiveBuffer = new byte[1][];
					ArrayHelper.initRows(cpReceiveBuffer, 0);
					cpReceiveBuffer[0] = passTmpBuffer;
					int[] passReceiveStruct = {received};
					int passCode = receive(cpReceiveBuffer, recvBufferLength, passReceiveStruct);
					passTmpBuffer = cpReceiveBuffer[0];
					received = passReceiveStruct[0];
					
					if (passCode == -1) {
						return result;
					}
					SBUtils.sbMove(passTmpBuffer, 0, recvBuffer[0], recvOffset, received);
					
					recvOffset += received;
					recvCount[0] = recvCount[0] + received;
					// The remaining capacity shrinks after each read. For example, with 512 bytes
					// and a first read of 200, the next read asks for at most 312 bytes at offset
					// 200.
					recvBufferLength = recvBufferLength - received;
					
					if (waitForFullHeaders) {
						// The whole received data is rescanned after every read. The loop stops at
						// recvCount - 4 so the 4-byte window fits, and it does not run at all with
						// fewer than 4 bytes.
						for (int i = 0, stop = recvCount[0] - 4; i <= stop; i++) {
							if (SBUtils.compareMem(recvBuffer[0], i, TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFCRLFByteArray))) {
								return true;
							}
						}
						
						// A bare LF LF also counts as the end of the headers.
						for (int i = 0, stop0 = recvCount[0] - 2; i <= stop0; i++) {
							if (SBUtils.compareMem(recvBuffer[0], i, TByteArrayConst.assign_2(SBConstants.LFLFByteArray), 0, SBUtils.constLength(SBConstants.LFLFByteArray))) {
								return true;
							}
						}
					} else {
						return true;
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	public final int startAsyncConnect(int timeout) {
		try {
			// A connect may start only from states 0, 2 or 3.
			if (getState() != 0 && getState() != 2 && getState() != 3) {
				throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "StartAsyncConnect");
			}
			boolean useIPv6;
			if (FSocket == null) {
				useIPv6 = FUseIPv6;
			} else {
				useIPv6 = FUsingIPv6;
			}
			InetAddress address = FDNS.resolveHostName(FAddress, useIPv6);
			if (address == null) {
				throw new EElSocketError(96260, "Invalid address");
			}
			boolean isIPv6 = SBSocket.isIPv6Address(address);
			int connectResult = 0;
			if (!isIPv6) {
				// An existing IPv6 socket cannot take an IPv4 address.
				if (FUsingIPv6) {
					throw new EElSocketError(96262, "Socket handle is IPv6 and could not be used with IPv4 address");
				}
				useIPv6 = false;
			}
			if (FSocket == null) {
				setSocketType(0);
				if (init(useIPv6) != 0) {
					throw new EElSocketError(96259, "Not a socket");
				}
			}
			String localIntfAddress = FLocalBinding.getLocalIntfAddress();
			int result;
			// Binding is skipped when no local interface is set or the state is 3.
			if ((localIntfAddress == null ? 0 : localIntfAddress.length()) == 0 || FState == 3) {
				result = 0;
			} else {
				result = bind(true, FLocalBinding.getReuseAddress());
			}
			if (result == 0) {
				if (getState() != 2 && getState() != 3) {
					throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "StartAsyncConnect");
				}
				LastNetError = 0;
				result = -1;
				try {
					// The state is 1 while connecting, 4 on success and 2 on failure.
					FState = 1;
					FSocket = SocketChannel.open().socket();
					FSocket.connect(new InetSocketAddress(address, getPort()));
				} catch (Exception E) {
					if (SBBaseClasses.defaultExceptionHandler(E)) {
						throw(E);
					}
					FState = 2;
					connectResult = -1;
				}
				if (connectResult == 0) {
					FState = 4;
				} else {
					FState = 2;
				}
				int state = FState;
				if (state != 4) {
					if (state != 6) {
						return result;
					}
				} else {
					finishAsyncConnect();
				}
				result = connectResult;
			}
			return result;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Rethrows any throwable unchanged, even a checked one, because the unchecked generic cast is
	 * erased.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
