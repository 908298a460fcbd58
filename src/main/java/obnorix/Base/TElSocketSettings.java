/*
 * Keeps socket tuning values: buffer sizes, auto-adjust limits and step, Nagle, dual stack and
 * proxy header expectation. When bound to a parent socket, it forwards buffer and Nagle changes to
 * that socket as they are set. An object built with a parent starts from that socket's current
 * buffer values, while one built without a parent uses fixed defaults. The dual stack and proxy
 * header flags are only stored here and are never forwarded.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.net.SocketException;

public class TElSocketSettings extends DestructibleObject
{
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	boolean FExpectHAProxyHeader;
	boolean FDualStack;
	obnorix.Base.TElSocket FSocket;
	boolean FAutoAdjustBuffersSize;
	int FMinBufferSize;
	int FMaxBufferSize;
	double FBuffersAdjustStep;
	int FRecvBufferSize;
	int FSendBufferSize;
	boolean FUseNagle;
	
	public final boolean getAutoAdjustBuffersSize()
	{
		return FAutoAdjustBuffersSize;
	}
	
	public final double getBuffersAdjustStep()
	{
		return FBuffersAdjustStep;
	}
	
	public boolean getDualStack()
	{
		return FDualStack;
	}
	
	public boolean getExpectHAProxyHeader()
	{
		return FExpectHAProxyHeader;
	}
	
	public final int getMaxBufferSize()
	{
		return FMaxBufferSize;
	}
	
	public final int getMinBufferSize()
	{
		return FMinBufferSize;
	}
	
	public final int getRecvBufferSize()
	{
		return FRecvBufferSize;
	}
	
	public final int getSendBufferSize()
	{
		return FSendBufferSize;
	}
	
	public final boolean getUseNagle()
	{
		return FUseNagle;
	}
	
	public final void setAutoAdjustBuffersSize(boolean value)
	{
		FAutoAdjustBuffersSize = value;
		// Without a parent socket the value is only stored; with one, the socket receives it right
		// away.
		if (FSocket != null)
			FSocket.setAutoAdjustBuffersSize(value);
	}
	
	public final void setBuffersAdjustStep(double value)
	{
		FBuffersAdjustStep = value;
		if (FSocket != null)
			FSocket.setBuffersAdjustStep(value);
	}
	
	public void setDualStack(boolean value)
	{
		FDualStack = value;
	}
	
	public void setExpectHAProxyHeader(boolean value)
	{
		FExpectHAProxyHeader = value;
	}
	
	public final void setMaxBufferSize(int value)
	{
		FMaxBufferSize = value;
		if (FSocket != null)
			FSocket.setMaxBufferSize(value);
	}
	
	public final void setMinBufferSize(int value)
	{
		FMinBufferSize = value;
		if (FSocket != null)
			FSocket.setMinBufferSize(value);
	}
	
	public final void setRecvBufferSize(int value)
	{
		FRecvBufferSize = value;
		if (FSocket != null)
			FSocket.setRecvBufferSize(value);
	}
	
	public final void setSendBufferSize(int value)
	{
		FSendBufferSize = value;
		if (FSocket != null)
			FSocket.setSendBufferSize(value);
	}
	
	public final void setUseNagle(boolean value) throws SocketException 
	{
		// FUseNagle is set before the socket call, so if intSetUseNagle throws SocketException the
		// stored value already holds the new setting.
		FUseNagle = value;
		if (FSocket != null)
			FSocket.intSetUseNagle(value);
	}
	
	
	public TElSocketSettings(obnorix.Base.TElSocket parent)
	{
		super();
		FSocket = parent;
		FDualStack = false;
		// Defaults for an object with no parent: auto-adjust off, an 8 KiB minimum (8192) and a
		// 512 KiB maximum (524288) buffer, a 0.15 adjust step, and 0 for both receive and send
		// sizes.
		if (parent == null)
		{
			FAutoAdjustBuffersSize = false;
			FMinBufferSize = 8 * 1024;
			FMaxBufferSize = 512 * 1024;
			FBuffersAdjustStep = 0.15;
			FRecvBufferSize = 0;
			FSendBufferSize = 0;
		}
		else
		{
			// Copies the socket's current values so the settings report what the socket already
			// uses. FUseNagle and FExpectHAProxyHeader are not copied and stay false.
			FAutoAdjustBuffersSize = FSocket.getAutoAdjustBuffersSize();
			FMinBufferSize = FSocket.getMinBufferSize();
			FMaxBufferSize = FSocket.getMaxBufferSize();
			FBuffersAdjustStep = FSocket.getBuffersAdjustStep();
			FRecvBufferSize = FSocket.getRecvBufferSize();
			FSendBufferSize = FSocket.getSendBufferSize();
		}
	}
	
	public TElSocketSettings()
	{
		// The no-argument form sets nothing, so every field keeps its Java default: no socket,
		// zero sizes and false flags.
		super();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
