/*
 * Buffers and forwards traffic for one SSH tunnel connection. The constructor subscribes connData,
 * connClose and connError to the connection. connData appends incoming bytes to FInputSpool, and
 * receiveData and receiveLength take them back from the front, all under FSharedResource so
 * callbacks and a reader can interleave. Sends reach the connection only while connected. A close,
 * an error or disconnect clears the connected flag and fires OnDisconnect.
 */
package obnorix.SSH.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHChannelCloseEvent;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;

public class TElSSHConnectionHandler extends DestructibleObject
{
	public final void connClose(DestructibleObject Sender, TSSHCloseType Kind)
	{
		// The flag is cleared before the event fires, so a handler that calls disconnect does not
		// close the connection again.
		this.FConnected = false;
		this.doDisconnect();
	}
	
	public final void connData(DestructibleObject Sender, byte[] Data)
	{
		this.FSharedResource.waitToWrite();
		try
		{
			// Grows the spool by the incoming length and copies Data to its tail: a 5-byte spool
			// receiving 3 bytes becomes 8 bytes with Data at index 5. Null Data counts as zero
			// bytes.
			this.FInputSpool = (byte[]) ArrayHelper.resizeArray(this.FInputSpool, new byte[(int)(((this.FInputSpool != null)? this.FInputSpool.length:0) + ((Data != null)? Data.length:0))], false,true);
			SBBufferUtils.sbMove(Data, 0, this.FInputSpool, ((this.FInputSpool != null)? this.FInputSpool.length:0) - ((Data != null)? Data.length:0), (Data != null)? Data.length:0);
		}
		finally
		{
			this.FSharedResource.done();
		}
	}
	
	public final void connError(DestructibleObject Sender, int ErrorCode)
	{
		this.FConnected = false;
		this.doDisconnect();
	}
	
	public final void sendData(byte[] Data)
	{
		this.sendData(Data, 0, (Data != null)? Data.length:0);
	}
	
	public final void sendExtendedData(byte[] Data)
	{
		this.sendExtendedData(Data, 0, (Data != null)? Data.length:0);
	}
	
	/**
	 * Registers callbacks by method name and parameter types; the connection must be non-null.
	 */
	public TElSSHConnectionHandler(TElSSHTunnelConnection connection) throws ClassNotFoundException
	{
		this.FSharedResource = new TElSharedResource();
		this.FConnection = connection;
		Class dataClass = byte[].class;
		this.FConnection.setOnData(new TSSHDataEvent(this, "connData", new Class[] { DestructibleObject.class, dataClass }));
		this.FConnection.setOnClose(new TSSHChannelCloseEvent(this, "connClose", new Class[] { DestructibleObject.class, TSSHCloseType.class }));
		this.FConnection.setOnError(new TSSHErrorEvent(this, "connError", new Class[] { DestructibleObject.class, int.class }));
		this.FConnected = true;
		this.FInputSpool = new byte[0];
	}
	
	public final void sendData(byte[] Data, int Offset, int Count)
	{
		if (this.getConnected())
		{
			this.FConnection.sendData(Data, Offset, Count);
		}
	}
	
	public final void sendExtendedData(byte[] Data, int Offset, int Count)
	{
		if (this.getConnected())
		{
			this.FConnection.sendExtendedData(Data, Offset, Count);
		}
	}
	
	static
	{
		initTypedConstants();
	}
	
	public static void initTypedConstants()
	{
	}
	
	TNotifyEvent FOnDisconnect = new TNotifyEvent();
	TElSharedResource FSharedResource;
    TElSSHTunnelConnection FConnection;
    boolean FConnected;
    byte[] FInputSpool;
    
    /**
     * Leaves every field unset: the handler is not connected, so sends do nothing, and the receive
     * methods have no shared resource to lock.
     */
    public TElSSHConnectionHandler()
    {
    }
    
    @Override
    public void Destroy()
	{
		Object[] resource = new Object[] { this.FSharedResource };
		SBUtils.freeAndNil(resource);
		this.FSharedResource = (TElSharedResource) resource[0];
		byte[][] spool = new byte[][] { this.FInputSpool };
		SBUtils.releaseArray(spool);
		this.FInputSpool = spool[0];
		super.Destroy();
	}
	

	public final void disconnect()
	{
		if (this.getConnected())
		{
			// Only the first call while connected closes the connection and fires OnDisconnect;
			// later calls do nothing.
			this.FConnection.close(false);
			this.FConnected = false;
			this.doDisconnect();
		}
	}
	
	public final void doDisconnect()
	{
		// Fires only when a method has been assigned to OnDisconnect.
		if (FOnDisconnect.method.method != null)
		{
			this.FOnDisconnect.invoke(this);
		}
	}
	
	public boolean getConnected() {
		return this.FConnected;
	}
	
	public TElSSHTunnelConnection getConnection() {
		return this.FConnection;
	}
	
	public TNotifyEvent getOnDisconnect(){
		
		// Returns a copy, so changing it does not alter the handler's event; setOnDisconnect is
		// the way to change it.
		TNotifyEvent event = new TNotifyEvent();
		FOnDisconnect.fpcDeepCopy(event);
		return event;
		
	}
	
	public final int receiveData(byte[] Buffer, int MaxCount)
	{
		int result = 0;
		// Takes the write lock because bytes are removed from the spool.
		this.FSharedResource.waitToWrite();
		try
		{
			// Copies min(spool length, MaxCount) bytes out, shifts the rest to the front and
			// shrinks the spool: a 10-byte spool with MaxCount 4 returns 4 and keeps 6. Buffer
			// must hold at least that many bytes.
			result = (int)SBUtils.min((long)((this.FInputSpool != null)? this.FInputSpool.length:0), (long)MaxCount);
			SBBufferUtils.sbMove(this.FInputSpool, 0, Buffer, 0, result);
			SBBufferUtils.sbMove(this.FInputSpool, result, this.FInputSpool, 0, ((this.FInputSpool != null)? this.FInputSpool.length:0) - result);
			this.FInputSpool = (byte[]) ArrayHelper.resizeArray(this.FInputSpool, new byte[(int)(((this.FInputSpool != null)? this.FInputSpool.length:0) - result)], false,true);
		}
		finally
		{
			this.FSharedResource.done();
		}
		return result;
	}
	
	public final int receiveLength()
	{
		int result = 0;
		this.FSharedResource.waitToRead();
		try
		{
			result = (this.FInputSpool != null)? this.FInputSpool.length:0;
		}
		finally
		{
			this.FSharedResource.done();
		}
		return result;
	}
	
	public void setOnDisconnect(TNotifyEvent value)
	{
		// Copies value into the held event, so value must be non-null, and later changes to it
		// have no effect.
		value.fpcDeepCopy(this.FOnDisconnect);
	}
	
}
