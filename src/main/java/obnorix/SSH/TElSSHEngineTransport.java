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

	/** The library key of an SSHD public key, through its SSH blob. */
	public static TElSSHKey libraryKey(java.security.PublicKey key) {
		org.apache.sshd.common.util.buffer.ByteArrayBuffer blob = new org.apache.sshd.common.util.buffer.ByteArrayBuffer();
		blob.putRawPublicKey(key);
		byte[] data = blob.getCompactData();
		TElSSHKey k = new TElSSHKey();
		k.loadPublicKeyFromBlob(org.apache.sshd.common.config.keys.KeyUtils.getKeyType(key), data, 0, data.length);
		return k;
	}

	/** SSHD's signatures and ssh-dss, which the library's keys use too (its default host key is a DSS key). */
	public static java.util.List<org.apache.sshd.common.NamedFactory<org.apache.sshd.common.signature.Signature>> withDss(
			java.util.List<org.apache.sshd.common.NamedFactory<org.apache.sshd.common.signature.Signature>> signatures) {
		java.util.List<org.apache.sshd.common.NamedFactory<org.apache.sshd.common.signature.Signature>> all = new java.util.ArrayList<>(signatures);
		all.add(org.apache.sshd.common.signature.BuiltinSignatures.dsa);
		return all;
	}

	/** The key pairs of the storage's private keys. */
	public static java.util.List<java.security.KeyPair> keyPairs(TElSSHCustomKeyStorage storage, org.apache.sshd.common.session.SessionContext session) {
		java.util.List<java.security.KeyPair> pairs = new java.util.ArrayList<java.security.KeyPair>();
		for (int i = 0; storage != null && i < storage.getCount(); i++) {
			java.security.KeyPair pair = keyPair(storage.getKey(i), session);
			if (pair != null) pairs.add(pair);
		}
		return pairs;
	}

	/** A private key as a key pair, read by SSHD from the key's saved private-key file; null for a public key or one SSHD cannot read. */
	public static java.security.KeyPair keyPair(TElSSHKey key, org.apache.sshd.common.session.SessionContext session) {
		if (key == null || !key.getIsPrivate()) return null;
		obnorix.Base.TSBInteger size = new obnorix.Base.TSBInteger();
		key.savePrivateKey(new byte[0], size, "");
		byte[] buf = new byte[size.value];
		if (key.savePrivateKey(buf, size, "") != 0) return null;
		try {
			for (java.security.KeyPair pair : org.apache.sshd.common.util.security.SecurityUtils.loadKeyPairIdentities(session,
					org.apache.sshd.common.NamedResource.ofName("key"), new java.io.ByteArrayInputStream(buf, 0, size.value), null))
				return pair;
		} catch (java.io.IOException | java.security.GeneralSecurityException e) {
			// a key SSHD cannot read is left out
		}
		return null;
	}

	/** Writes one channel's data in order, one SSHD write at a time, each as its window allows. */
	public static final class Writer {
		private final org.apache.sshd.common.channel.Channel FChannel;
		private final org.apache.sshd.common.channel.ChannelAsyncOutputStream FOut;
		private final org.apache.sshd.common.channel.ChannelAsyncOutputStream FErr;
		private final java.util.ArrayDeque<Object[]> FQueue = new java.util.ArrayDeque<Object[]>();
		private boolean FWriting;

		public Writer(org.apache.sshd.common.channel.Channel channel) {
			FChannel = channel;
			FOut = new org.apache.sshd.common.channel.ChannelAsyncOutputStream(channel, org.apache.sshd.common.SshConstants.SSH_MSG_CHANNEL_DATA);
			FErr = new org.apache.sshd.common.channel.ChannelAsyncOutputStream(channel, org.apache.sshd.common.SshConstants.SSH_MSG_CHANNEL_EXTENDED_DATA);
		}

		public synchronized void write(byte[] data, int offset, int len, boolean extended) {
			if (len <= 0) return;
			FQueue.add(new Object[] {java.util.Arrays.copyOfRange(data, offset, offset + len), extended});
			pump();
		}

		/** Sends EOF once the data queued before it is out. */
		public synchronized void eof() {
			FQueue.add(new Object[] {null, false});
			pump();
		}

		/** Closes the channel once the data queued before it is out. */
		public synchronized void close(Runnable closer) {
			FQueue.add(new Object[] {closer, false});
			pump();
		}

		private void pump() {
			while (!FWriting && !FQueue.isEmpty()) {
				Object[] item = FQueue.poll();
				try {
					if (item[0] instanceof Runnable) {
						((Runnable) item[0]).run();
						continue;
					}
					if (item[0] == null) {
						org.apache.sshd.common.util.buffer.Buffer b = FChannel.getSession().createBuffer(org.apache.sshd.common.SshConstants.SSH_MSG_CHANNEL_EOF);
						b.putUInt(FChannel.getRecipient());
						FChannel.writePacket(b);
						continue;
					}
					FWriting = true;
					org.apache.sshd.common.io.IoWriteFuture f = ((Boolean) item[1] ? FErr : FOut)
						.writeBuffer(new org.apache.sshd.common.util.buffer.ByteArrayBuffer((byte[]) item[0]));
					f.addListener(w -> {
						synchronized (Writer.this) {
							FWriting = false;
							if (w.isWritten()) pump();
						}
					});
				} catch (java.io.IOException e) {
					FWriting = false;
					FQueue.clear();
				}
			}
		}
	}
}
