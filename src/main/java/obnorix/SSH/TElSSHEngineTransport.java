package obnorix.SSH;

/**
 * The library's transport as an SSHD I/O session: the SSH protocol of TElSSHClient and
 * TElSSHServer is handed on to Apache MINA SSHD, whose packets leave through the owner's OnSend
 * event; what the owner's OnReceive gives is handed to FHandler by its dataAvailable.
 */
public class TElSSHEngineTransport extends org.apache.sshd.common.util.closeable.AbstractCloseable
	implements org.apache.sshd.common.io.IoSession {
	/** The attribute that holds the library object that owns the transport. */
	public static final Object OWNER = new Object();
	private static final java.util.concurrent.atomic.AtomicLong G_Ids = new java.util.concurrent.atomic.AtomicLong();
	private static final java.net.SocketAddress ADDRESS = new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 22);

	public final TElSSHClass FOwner;
	public final org.apache.sshd.common.io.IoHandler FHandler;
	private final long FId = G_Ids.incrementAndGet();
	private final java.util.Map<Object, Object> FAttributes = new java.util.concurrent.ConcurrentHashMap<Object, Object>();

	public TElSSHEngineTransport(TElSSHClass owner, org.apache.sshd.common.io.IoHandler handler) {
		FOwner = owner;
		FHandler = handler;
		FAttributes.put(OWNER, owner);
	}

	@Override
	public long getId() { return FId; }

	@Override
	public java.net.SocketAddress getAcceptanceAddress() { return ADDRESS; }

	@Override
	public java.net.SocketAddress getRemoteAddress() { return ADDRESS; }

	@Override
	public java.net.SocketAddress getLocalAddress() { return ADDRESS; }

	@Override
	public Object getAttribute(Object key) { return FAttributes.get(key); }

	@Override
	public Object setAttribute(Object key, Object value) { return FAttributes.put(key, value); }

	@Override
	public Object setAttributeIfAbsent(Object key, Object value) { return FAttributes.putIfAbsent(key, value); }

	@Override
	public Object removeAttribute(Object key) { return FAttributes.remove(key); }

	/** Sends the buffer through the owner's OnSend; the write is done when the event returns. */
	@Override
	public org.apache.sshd.common.io.IoWriteFuture writeBuffer(org.apache.sshd.common.util.buffer.Buffer buffer) throws java.io.IOException {
		if (isClosing()) throw new java.io.EOFException("The SSH transport is closed");
		byte[] data = buffer.getCompactData();
		synchronized (FOwner) {
			FOwner.doSend(data, data.length);
		}
		return org.apache.sshd.common.io.AbstractIoWriteFuture.fulfilled(this, Boolean.TRUE);
	}

	@Override
	public org.apache.sshd.common.io.IoService getService() { return null; }

	@Override
	public void shutdownOutputStream() {
	}

	@Override
	public void suspendRead() {
	}

	@Override
	public void resumeRead() {
	}

	@Override
	protected void doCloseImmediately() {
		try {
			FHandler.sessionClosed(this);
		} catch (Exception e) {
			// the session is ending either way
		}
		super.doCloseImmediately();
	}
}
