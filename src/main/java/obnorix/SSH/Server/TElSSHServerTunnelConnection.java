/*
 * Server-side SSH channel that queues outgoing bytes in a window buffer and sends them to the peer
 * in chunks. Each chunk is no larger than the remote window or the maximum packet size, and every
 * sent byte is taken off the window. All writes go through the parent server's shared resource,
 * taken with waitToWrite and released with done in a finally block. Each send method clears
 * FDirtyFlag and sets FLockFlag while it runs, and calls Free at the end if FDirtyFlag was set in
 * the meantime. While the server is renegotiating keys, data stays buffered and
 * FAppDataCachedDuringKeyRenegotiation is set.
 */
package obnorix.SSH.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSH.EElSSHError;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHCloseType;

/**
 * The SSH server tunnel connection.
 */
public class TElSSHServerTunnelConnection extends TElSSHTunnelConnection
{
	/**
	 * The session, X11 and port-forwarding fields are only read through getters in this class;
	 * nothing here assigns them.
	 */
	protected boolean FSessionCompleted;
	protected boolean FSessionRequested;
	protected boolean FX11F;
	protected String FX11Host;
	protected int FX11Port;
	protected boolean FServerPF;
	protected String FServerPFLocalHost;
	protected int FServerPFLocalPort;
	protected String FPFOrigHost;
	protected int FPFOrigPort;
	protected int FMinWindowSize;
	protected int FDefaultWindowSize;
	/**
	 * Set to true whenever a send stores data during key renegotiation; nothing in this class
	 * clears it.
	 */
	protected boolean FAppDataCachedDuringKeyRenegotiation;

	public TElSSHServerTunnelConnection()
	{
		super();
	}
	

	/**
	 * Indicates whether the channel can be used to send data.
	 */
	@Override
	public boolean canSend()
	{
		boolean Result;
		
		// Sending is refused once either side has closed, EOF has been sent, or the buffered data
		// fills the window. The comparison is unsigned, so with 100 bytes buffered and a window of
		// 100 the result is false.
		if (getLocalChannelClosed() || getRemoteChannelClosed() || (Integer.compareUnsigned(getWindowBufferLength(), getWindowSize()) >= 0) || getEOFSent())
			Result = false;
		else
          Result = true;
        
		return Result;
	}


	@Override
	public void doClose(TSSHCloseType CloseType)
	{
		super.doClose(CloseType);
	}


	@Override
	public void doData(byte[] Data)
	{
		super.doData(Data);
	}


	@Override
	public void doEOF(TSBBoolean Ignore)
	{
		super.doEOF(Ignore);
	}


	@Override
	public void doExtendedData(byte[] Data)
	{
		super.doExtendedData(Data);
	}


	@Override
	public void doWindowChanged(int Columns, int Rows, int Width, int Height)
	{
		super.doWindowChanged(Columns, Rows, Width, Height);
	}


	/**
	 * The default size of the sliding window, in bytes.
	 */
	public int getDefaultWindowSize()
	{
		return FDefaultWindowSize;
	}


	@Override
	public int getExtWindowBufferLength()
	{
		return super.getExtWindowBufferLength();
	}


	/**
	 * The minimum size of the sliding window, in bytes.
	 */
	public int getMinWindowSize()
	{
		return FMinWindowSize;
	}


	public String getPortForwardingOrigHost()
	{
		return FPFOrigHost;
	}


	public int getPortForwardingOrigPort()
	{
		return FPFOrigPort;
	}


	public String getServerPortForwardingLocalHost()
	{
		return FServerPFLocalHost;
	}


	public int getServerPortForwardingLocalPort()
	{
		return FServerPFLocalPort;
	}


	@Override
	public int getWindowBufferLength()
	{
		return super.getWindowBufferLength();
	}


	/**
	 * Sends a WINDOW_ADJUST message to the remote side.
	 * 
	 * @param WindowDelta A window delta.
	 */
	public final void sendWindowAdjust(int WindowDelta)
	{
		// FDirtyFlag is cleared and FLockFlag raised for the length of the call; the finally block
		// frees the object only if FDirtyFlag became true meanwhile.
		FDirtyFlag = false;
		FLockFlag = true;
		try
		{
			// No adjustment is sent on a closed channel or after EOF, but the lock flags are still
			// reset in the finally block.
			if (!(getLocalChannelClosed() || getRemoteChannelClosed() || getEOFSent()))
			{
				((TElSSHServer) getParent()).getSharedResource().waitToWrite();
				try
				{
					((TElSSHServer) getParent()).ssh2SendChannelWindowAdjust(FRemoteChannel, WindowDelta);
				}
				finally
				{
					((TElSSHServer) getParent()).getSharedResource().done();
				}
			}
		}
		finally
		{
			FLockFlag = false;
			if (FDirtyFlag)
				Free();
		}
	}


	@Override
	public void sendData(byte[] Data)
	{
		int dSize ;
	
		// A null array is sent as zero bytes rather than indexed.
		if (Data != null)
			dSize = Data.length;
		else
          dSize = 0;
		
		sendData(Data,0,dSize);
	}


	@Override
	public void sendExtendedData(byte[] Data)
	{
		int dSize ;

		if (Data != null)
			dSize = Data.length;
		else
          dSize = 0;

		sendExtendedData(Data,0,dSize);
	}


	@Override
	public void sendData(byte[] Data, int Index, int Size)
	{
		int rb;
		int i;
		int wbs;
    
		// Dumping happens only when a dumper exists and its level ordinal is not zero.
		if (SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "SSH", "SBSSHServer", "TElSSHServer", "SendData", Data, Index, Size);
		
		FDirtyFlag = false;
		FLockFlag = true;
		try
		{
			// This early return happens before the shared resource is taken, so only the outer
			// finally block runs.
			if (getLocalChannelClosed() || getRemoteChannelClosed() || getEOFSent())
				return;
		
			((TElSSHServer) getParent()).getSharedResource().waitToWrite();
			try
			{
				// The window buffer length is raised first so that the new bytes are copied in
				// after the bytes already buffered.
				wbs = getWindowBufferLength();
				setWindowBufferLength(wbs + Size);
				
				for (i = 0; i < Size; i++)
					FWindowBuffer[wbs + i] = (byte) ((byte)Data[Index + i] & 0xFF);
				
				if (!((TElSSHServer) getParent()).FNegotiationInProgress)
				{
      				// Each pass sends min(buffered, window, max packet) bytes. With 70000
      				// buffered, a window of 50000 and a max packet of 32768, the first pass sends
      				// 32768. The second sends 17232, leaving the window at 0 and 20000 bytes
      				// buffered for later.
      				while ((getWindowBufferLength() > 0) && (Integer.compareUnsigned(getWindowSize(), 0) > 0))
					{
						rb = SBUtils.min(SBUtils.min(getWindowBufferLength(), getWindowSize()), getMaxPacketSize());
						if (Integer.compareUnsigned(rb, 0) > 0)
						{
							((TElSSHServer) getParent()).sendTunnelData(getRemoteChannel(), FWindowBuffer, 0, rb);
							// The unsent tail is shifted to the start of the buffer so the next
							// chunk always starts at index 0.
							for (i = 0; i < getWindowBufferLength() - rb; i++)
								FWindowBuffer[i] = (byte) ((byte)FWindowBuffer[i + rb] & 0xFF);
							setWindowBufferLength(getWindowBufferLength() - rb);
							setWindowSize(getWindowSize() - rb);
						}
					}

					// EOF is sent only after the buffer is fully drained. If the window ran out
					// first, the EOF waits for a later send.
					if (getSendEOFWhenDataIsSent() && (getWindowBufferLength() == 0))
					{
						((TElSSHServer) getParent()).sendTunnelEOF(getRemoteChannel());
						FEOFSent = true;
					}

					// The close is likewise deferred until no buffered data remains. doClose runs
					// before the server removes the tunnel.
					if (getCloseWhenDataIsSent() && (getWindowBufferLength() == 0))
					{
						doClose(TSSHCloseType.ctReturn);
						((TElSSHServer) getParent()).closeTunnel(this, false);
					}
				}
				else
				{
					// During renegotiation the bytes appended above simply stay in the buffer.
					FAppDataCachedDuringKeyRenegotiation = true;
				}
			}
			finally
			{
				((TElSSHServer) getParent()).getSharedResource().done();
			}
		}
		finally
		{
			FLockFlag = false;
			if (FDirtyFlag)
				Free();
		}
	}


	@Override
	public void sendExtendedData(byte[] Data, int Index, int Size)
	{
		int rb;
		int i;
		int sb;

		FDirtyFlag = false;
		FLockFlag = true;
		try
		{
			// Unlike sendData, this method still sends after EOF; only a closed channel stops it.
			if (getLocalChannelClosed() || getRemoteChannelClosed())
				return;

			((TElSSHServer) getParent()).getSharedResource().waitToWrite();
			try
			{
				if (!((TElSSHServer) getParent()).FNegotiationInProgress)
				{
					// Extended bytes cached earlier are sent before the new data so that order is
					// kept. This step is limited by the window only, not by the maximum packet
					// size.
					if (getExtWindowBufferLength() > 0)
					{
						sb = SBUtils.min(getExtWindowBufferLength(), getWindowSize());
						if (Integer.compareUnsigned(sb, 0) > 0)
						{
							((TElSSHServer) getParent()).sendTunnelExtendedData(getRemoteChannel(), FExtWindowBuffer, 0, sb);
							for (i = 0; i < getExtWindowBufferLength() - sb; i++)
								FExtWindowBuffer[i] = (byte) ((byte)FExtWindowBuffer[i + sb] & 0xFF);
							setExtWindowBufferLength(getExtWindowBufferLength() - sb);
							setWindowSize(getWindowSize() - sb);
						}
					}
					
					// As much new data as the window still allows goes straight from the caller's
					// array, and the rest is cached. With 300 cached bytes, a window of 1000 and
					// Size 1000: 300 are sent, then 700, and the remaining 300 are cached.
					rb = SBUtils.min(Size, getWindowSize());
					if (Integer.compareUnsigned(rb, 0) > 0)
					{
						((TElSSHServer) getParent()).sendTunnelExtendedData(getRemoteChannel(), Data, Index, rb);
						setWindowSize(getWindowSize() - rb);
					}
					sb = getExtWindowBufferLength();
					setExtWindowBufferLength(sb + Size - rb);

					for (i = 0; i < Size - rb; i++)
                      FExtWindowBuffer[sb + i] = (byte) ((byte)Data[Index + rb + i] & 0xFF);
				}
				else
				{
					// During negotiation, extended bytes are cached in FExtWindowBuffer.
					sb = getExtWindowBufferLength();
					setExtWindowBufferLength(sb + Size);
					
					for (i = 0; i < Size; i++)
						FExtWindowBuffer[sb + i] = (byte) ((byte)Data[Index + i] & 0xFF);
					// The flag marks that extended data was held back during renegotiation.
					FAppDataCachedDuringKeyRenegotiation = true;
				}
			}
			finally
			{
				((TElSSHServer) getParent()).getSharedResource().done();
			}
		}
		finally
		{
			FLockFlag = false;
			if (FDirtyFlag)
				Free();
		}
	}


	/**
	 * Not supported for server tunnel connections. throws {@link EElSSHError}.
	 * @param Data Data to send.
	 * @param StartIndex Start index inside {@code Data}.
	 * @param Size Size of data to send from {@code Data}
	 * @param Context Source channel's context
	 * @param ContextStartIndex Start index inside {@code Context}.
	 * @param ContextSize Amount of data to send from {@code Context}
	 */
	@Override
	public void sendData(byte[] Data, int StartIndex, int Size, byte[] Context, int ContextStartIndex, int ContextSize)
	{
		// The variant that takes a context is always rejected with an exception.
		throw new EElSSHError("Unsupported feature");
	}


	/**
	 * Looks up create__fpcvirtualclassmethod__ by name and parameter types on aClass, deep-copies
	 * that invoker into a fresh one, and calls it.
	 */
	public static TElSSHServerTunnelConnection create(Class aClass)
	{
		TElSSHServerTunnelConnection instance;
				
		CreateInvoker methodInvoker = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(methodInvoker);
		
		instance = methodInvoker.invoke();
		return instance;
	}
	
	/**
	 * The invoker's invoke method casts the generic call result to this connection type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElSSHServerTunnelConnection invoke()
		{
			return (TElSSHServerTunnelConnection)invokeObjectFunc(new Object[0]);
		}
	}
	
	/**
	 * The registerClass argument is not used; a plain instance is always returned.
	 */
	public static TElSSHServerTunnelConnection create__fpcvirtualclassmethod__(Class registerClass)
	{
			return new TElSSHServerTunnelConnection();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	/**
	 * The static initializer runs the typed-constant helper, which is empty here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The value is stored without any range check.
	 */
	public void setDefaultWindowSize(int value)
	{
		this.FDefaultWindowSize = value;
	}

	public void setMinWindowSize(int value)
	{
		this.FMinWindowSize = value;
	}
}
