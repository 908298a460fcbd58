/*
 * Keeps the server side of one SSH channel and feeds outgoing bytes through a window buffer.
 * sendData appends to FWindowBuffer and then, unless the parent server is negotiating keys, sends
 * chunks of at most the window size and max packet size. Any remainder shifts to the front of the
 * buffer for later. All writes hold the parent TElSSHServer's shared resource for writing.
 * FLockFlag and FDirtyFlag defer freeing the object until a send call has finished. Extended data
 * has its own buffer, FExtWindowBuffer, but charges the same window size.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.EElSSHError;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHCloseType;

public class TElSSHServerTunnelConnection extends TElSSHTunnelConnection
{
	protected boolean FServerPF;
	protected boolean FSessionRequested;
	protected boolean FSessionCompleted;
	protected boolean FX11F;
	/**
	 * Set to true by both send paths when the parent's FNegotiationInProgress is true and bytes
	 * were queued instead of sent. Nothing in this class clears it.
	 */
	protected boolean FAppDataCachedDuringKeyRenegotiation;
	protected String FX11Host;
	protected int FX11Port;


	/**
	 * Builds a VirtualCreate pointer bound to cls that names create__fpcvirtualclassmethod__ with
	 * a single Class parameter, copies it into result and invokes it.
	 */
	public static TElSSHServerTunnelConnection create(Class cls)
	{
		VirtualCreate result = new VirtualCreate();
		new VirtualCreate(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(result);
		return result.invoke();
	}

	public static TElSSHServerTunnelConnection create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElSSHServerTunnelConnection();
	}

	/**
	 * True only while both channel ends are open, EOF is unsent and the buffered bytes stay below
	 * the window size.
	 */
	@Override
	public boolean canSend()
	{
		// adding 0x80000000 flips the sign bit, giving an unsigned comparison
		return !getLocalChannelClosed() && !getRemoteChannelClosed() && getWindowBufferLength() + 0x80000000 < getWindowSize() + 0x80000000 && !getEOFSent();
	}

	@Override
	public void doClose(TSSHCloseType closeType)
	{
		super.doClose(closeType);
	}
	@Override
	public void doData(byte[] data)
	{
		super.doData(data);
	}
	@Override
	public void doEOF(TSBBoolean close)
	{
		super.doEOF(close);
	}
	@Override
	public void doExtendedData(byte[] data)
	{
		super.doExtendedData(data);
	}
	@Override
	public void doWindowChanged(int windowSize, int maxPacketSize, int widthChars, int heightChars)
	{
		super.doWindowChanged(windowSize, maxPacketSize, widthChars, heightChars);
	}
	@Override
	public int getExtWindowBufferLength()
	{
		return super.getExtWindowBufferLength();
	}
	@Override
	public int getWindowBufferLength()
	{
		return super.getWindowBufferLength();
	}
	@Override
	public void sendData(byte[] data)
	{
		sendData(data, 0, data != null ? data.length : 0);
	}
	/**
	 * The whole of data[offset, offset+size) is copied into FWindowBuffer before anything is sent,
	 * so nothing is written straight from the caller's array. If either end is closed or EOF was
	 * already sent, the bytes are dropped without error.
	 */
	@Override
	public void sendData(byte[] data, int offset, int size)
	{

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString("TElSSHServerTunnelConnection.SendData()");
		boolean tmpLock;
		// While FLockFlag is true, a request to free the object only sets FDirtyFlag; the finally
		// block then frees the object after this call ends.
		FDirtyFlag = false;
		FLockFlag = true;
		try
		{
			if (!(getLocalChannelClosed() || getRemoteChannelClosed() || getEOFSent()))
			{
				((TElSSHServer)(getParent())).getSharedResource().waitToWrite();
				try
				{
					// Appends after any bytes still waiting from earlier calls, which keeps the
					// send order intact.
					int ofs = getWindowBufferLength();
					setWindowBufferLength(ofs + size);
					int last = size - 1;
					int i = 0;
					if (i <= last)
					{
						do
						{
							FWindowBuffer[ofs + i] = (byte)(data[offset + i] & 0xFF & 0xFF);
							i++;
						}
						while (!(i > last));
					}
					// During key renegotiation the data stays buffered; a later call will flush
					// it.
					if (!((TElSSHServer)(getParent())).FNegotiationInProgress)
					{
						// The loop runs while data is buffered and the window is nonzero as an
						// unsigned value. For example, with window 100, buffer 250 and max packet
						// 32, it sends 32, 32, 32 and then 4, leaving 150 buffered and a window of
						// 0.
						while (getWindowBufferLength() > 0 && getWindowSize() + 0x80000000 > 0x80000000)
						{
							int chunk = SBUtils.min(SBUtils.min(getWindowBufferLength(), getWindowSize()), getMaxPacketSize());
							if (chunk + 0x80000000 <= 0x80000000)
								continue;
							((TElSSHServer)(getParent())).sendTunnelData(getRemoteChannel(), FWindowBuffer, 0, chunk);
							// Moves the unsent tail to index 0, so each chunk is always taken from
							// the start of FWindowBuffer.
							int lastMoved = getWindowBufferLength() - chunk - 1;
							int j = 0;
							if (j <= lastMoved)
							{
								do
								{
									FWindowBuffer[j] = (byte)(FWindowBuffer[chunk + j] & 0xFF & 0xFF);
									j++;
								}
								while (!(j > lastMoved));
							}
							setWindowBufferLength(getWindowBufferLength() - chunk);
							setWindowSize(getWindowSize() - chunk);
						};
						// EOF and close are sent only once the buffer is fully drained. A window
						// that runs out first postpones both to a later call.
						if (getSendEOFWhenDataIsSent() && getWindowBufferLength() == 0)
						{
							((TElSSHServer)(getParent())).sendTunnelEOF(getRemoteChannel());
							FEOFSent = true;
						};
						if (getCloseWhenDataIsSent() && getWindowBufferLength() == 0)
						{
							doClose(TSSHCloseType.ctReturn);
							((TElSSHServer)(getParent())).closeTunnel(this, false);
						};
					}
					else
						FAppDataCachedDuringKeyRenegotiation = true;
				}

				finally
				{
					((TElSSHServer)(getParent())).getSharedResource().done();
				};
			}
		}
		finally
		{
			// Frees the object if a free request arrived while the lock was held; the object must
			// not be used after that.
			FLockFlag = false;
			tmpLock = FDirtyFlag;
			if (tmpLock)
				Free();
		}
	}
	/**
	 * Two-buffer sends are refused with EElSSHError.
	 */
	@Override
	public void sendData(byte[] data, int offset1, int size1, byte[] data2, int offset2, int size2)
	{

		throw new EElSSHError("Unsupported feature");
	}
	@Override
	public void sendExtendedData(byte[] data)
	{
		sendExtendedData(data, 0, data != null ? data.length : 0);
	}
	/**
	 * The order is: first flush what is queued in FExtWindowBuffer, then send as much of the new
	 * data as the remaining window allows, and queue the rest. Unlike sendData, no max packet size
	 * limit is applied here.
	 */
	@Override
	public void sendExtendedData(byte[] data, int offset, int size)
	{
		boolean tmpLock;
		FDirtyFlag = false;
		FLockFlag = true;
		try
		{
			if (!getLocalChannelClosed() && !getRemoteChannelClosed())
			{
				((TElSSHServer)(getParent())).getSharedResource().waitToWrite();
				try
				{
					int ofs;
					if (!((TElSSHServer)(getParent())).FNegotiationInProgress)
					{
						if (getExtWindowBufferLength() > 0)
						{
							// Sends at most the current window of queued bytes; if the window is 0
							// the queue is left untouched.
							int pending = SBUtils.min(getExtWindowBufferLength(), getWindowSize());
							if (pending + 0x80000000 > 0x80000000)
							{
								((TElSSHServer)(getParent())).sendTunnelExtendedData(getRemoteChannel(), FExtWindowBuffer, 0, pending);
								int lastMoved = getExtWindowBufferLength() - pending - 1;
								int j = 0;
								if (j <= lastMoved)
								{
									do
									{
										FExtWindowBuffer[j] = (byte)(FExtWindowBuffer[pending + j] & 0xFF & 0xFF);
										j++;
									}
									while (!(j > lastMoved));
								}
								setExtWindowBufferLength(getExtWindowBufferLength() - pending);
								setWindowSize(getWindowSize() - pending);
							}
						};
						// For example, with window 10, an empty queue and size 25: sent is 10, the
						// window falls to 0, and the remaining 15 bytes go into FExtWindowBuffer
						// starting at ofs.
						int sent = SBUtils.min(size, getWindowSize());
						if (sent + 0x80000000 > 0x80000000)
						{
							((TElSSHServer)(getParent())).sendTunnelExtendedData(getRemoteChannel(), data, offset, sent);
							setWindowSize(getWindowSize() - sent);
						};
						ofs = getExtWindowBufferLength();
						setExtWindowBufferLength(ofs + size - sent);
						int lastRest = size - sent - 1;
						int i = 0;
						if (i <= lastRest)
						{
							do
							{
								FExtWindowBuffer[ofs + i] = (byte)(data[offset + sent + i] & 0xFF & 0xFF);
								i++;
							}
							while (!(i > lastRest));
						}
					}
					else
					{
						// During renegotiation extended data is queued in FExtWindowBuffer, apart
						// from ordinary data.
						ofs = getExtWindowBufferLength();
						setExtWindowBufferLength(ofs + size);
						int last = size - 1;
						int i = 0;
						if (i <= last)
						{
							do
							{
								FExtWindowBuffer[ofs + i] = (byte)(data[offset + i] & 0xFF & 0xFF);
								i++;
							}
							while (!(i > last));
						}
						FAppDataCachedDuringKeyRenegotiation = true;
					}
				}

				finally
				{
					((TElSSHServer)(getParent())).getSharedResource().done();
				};
			}
		}
		finally
		{
			FLockFlag = false;
			tmpLock = FDirtyFlag;
			if (tmpLock)
				Free();
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public static final class VirtualCreate extends MethodPointer
	{

		public VirtualCreate(){}
		public VirtualCreate(Object p1, String p2, Class<?>[] p3) { super(p1, p2, p3); }
		public VirtualCreate(ClassTypeDescriptor p1) { super(p1); }
		public final TElSSHServerTunnelConnection invoke()
		{
			return (TElSSHServerTunnelConnection)invokeObjectFunc(new Object[]{});
		}
	}
}
