/*
 * Adapts an SSH tunnel channel to a subsystem implementation: the connection constructor hooks the
 * channel's data, close, error and EOF callbacks to connData, connClose, connError and connEOF,
 * and unbindConnection detaches them again. Incoming data is either passed straight to read or
 * appended to an internal spool, depending on the handler type's ordinal. The spool is guarded by
 * a shared read/write resource and signalled through a manual-reset flag. Subclasses read the
 * spool with waitForInputData, receiveLength and receiveData, and write back through sendData or
 * sendExtendedData, with each send bracketed by the OnUnsafeOperationStart and
 * OnUnsafeOperationEnd events. A close from either side clears the connected state and fires
 * OnDisconnect.
 */
package obnorix.SSHServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHEOFEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

public class TElCustomSSHSubsystemHandler extends EventSender
{

public TElCustomSSHSubsystemHandler()
{
	super();
}

/**
 * run and connData both branch on this value's ordinal, so a subclass that overrides it changes
 * both whether execute is run and whether incoming data is spooled.
 */
public TSBSSHSubsystemHandlerType handlerType()
{
	return TSBSSHSubsystemHandlerType.shtAsynchronous;
}

/**
 * Hook called by the connection constructor after the lock, flag and exit-code fields are set and
 * before run, so overrides can rely on them existing; the no-argument constructor does not call
 * it.
 */
public void initialize()
{
   
}

/**
 * Receives each incoming chunk directly when the handler type's ordinal is 1; Length is the chunk
 * size, or 0 for a null buffer.
 */
public void read(byte Buffer[], int Length)
{
   
}

/**
 * Detaches from the channel; Destroy calls this before freeing the lock and the activity flag.
 */
public void nFinalize()
{
	unbindConnection();
}

/**
 * Clears the stop flag, then runs execute on the calling thread only when the handler type's
 * ordinal is 0; for any other type it returns at once.
 */
public final void run()
{
	FTerminated = false;
	if (handlerType().fpcOrdinal() == 0)
	{
		execute();
	}
}

public final void terminate()
{
	FTerminated = true;
}

/**
 * True once terminate has been called or when an OnTerminateRequest handler sets its flag; the
 * handler is asked again on every call, so execute loops can poll this.
 */
public boolean terminated()
{
	return FTerminated || doTerminateRequest();
}

/**
 * Entry point to subsystem implementation
 */
public void execute()
{
}

/**
 * Safely send data over SSH tunnel.
 * This method invokes OnUnsafeOperationStart event handler at start,
 * and invokes OnUnsafeOperationEnd when done.<br>
 * @param data Data to be sent.
 */
public final void sendData(byte data[])
{
	// A null array is forwarded with length 0 instead of being dereferenced.
	int dataLength = 0;
	if (data != null)
	{
		dataLength = data.length;
	}
	sendData(data, 0, dataLength);
}

/**
 * Safely send data over SSH tunnel.
 * This method invokes OnUnsafeOperationStart event handler at start,
 * and invokes OnUnsafeOperationEnd when done.<br>
 * @param data Data to be sent.
 * @param dataOffset Data offset.
 * @param dataLength Data length.
 */
public final void sendData(byte data[], int dataOffset, int dataLength)
{
	// Nothing is sent once disconnected; the connection is checked again inside because connClose
	// or connError may already have unbound it.
	if (getConnected())
	{
		doUnsafeOperationStart();
		try
		{
			if (FConnection != null)
			{
				FConnection.sendData(data, dataOffset, dataLength);
			}
		}
		finally
		{
			doUnsafeOperationEnd();
		}
	}
}

// property methods

public boolean getConnected()
{
	boolean result;
	result = FConnected;
	return result;
}

public TElSSHTunnelConnection getConnection()
{
	TElSSHTunnelConnection result;
	result = FConnection;
	return result;
}

public void setFlushCachedData(boolean newValue)
{
	FFlushCachedData = newValue;
}

public boolean getFlushCachedData()
{
	boolean result;
	result = FFlushCachedData;
	return result;
}

/**
 * Same as sendData but for the channel's extended data stream; a null array is sent with length 0.
 */
public final void sendExtendedData(byte data[])
{
	int dataLength = 0;
	if (data != null)
	{
		dataLength = data.length;
	}
	sendExtendedData(data, 0, dataLength);
}

public final void sendExtendedData(byte data[], int dataOffset, int dataLength)
{
	if (getConnected())
	{
		doUnsafeOperationStart();
		try
		{
			if (FConnection != null)
			{
				FConnection.sendExtendedData(data, dataOffset, dataLength);
			}
		}
		finally
		{
			doUnsafeOperationEnd();
		}
	}
}

/**
 * Each setter copies the given handler into its field and each getter returns a fresh copy, so
 * changing a returned event object does not alter the stored handler.
 */
TNotifyEvent FOnDisconnect = new TNotifyEvent();

/**
 * Fired when disconnected
 */
public void setOnDisconnect(TNotifyEvent value)
{
	value.fpcDeepCopy(FOnDisconnect);
}

public TNotifyEvent getOnDisconnect()
{
	TNotifyEvent result;
	result = new TNotifyEvent();
	FOnDisconnect.fpcDeepCopy(result);
	return result;
}

TSBSSHSubsystemHandlerTerminateRequest FOnTerminateRequest = new TSBSSHSubsystemHandlerTerminateRequest();

/**
 * Fired when the handler checks whether it should terminate.
 */
public void setOnTerminateRequest(TSBSSHSubsystemHandlerTerminateRequest value)
{
	value.fpcDeepCopy(FOnTerminateRequest);
}

public TSBSSHSubsystemHandlerTerminateRequest getOnTerminateRequest()
{
	TSBSSHSubsystemHandlerTerminateRequest result;
	result = new TSBSSHSubsystemHandlerTerminateRequest();
	FOnTerminateRequest.fpcDeepCopy(result);
	return result;
}

TNotifyEvent FOnUnsafeOperationStart = new TNotifyEvent();

/**
 * Fired before an operation over the SSH tunnel is started.
 */
public void setOnUnsafeOperationStart(TNotifyEvent value)
{
	value.fpcDeepCopy(FOnUnsafeOperationStart);
}

public TNotifyEvent getOnUnsafeOperationStart()
{
	TNotifyEvent result;
	result = new TNotifyEvent();
	FOnUnsafeOperationStart.fpcDeepCopy(result);
	return result;
}

TNotifyEvent FOnUnsafeOperationEnd = new TNotifyEvent();

/**
 * Fired when an operation over the SSH tunnel is finished.
 */
public void setOnUnsafeOperationEnd(TNotifyEvent value)
{
	value.fpcDeepCopy(FOnUnsafeOperationEnd);
}

public TNotifyEvent getOnUnsafeOperationEnd()
{
	TNotifyEvent result;
	result = new TNotifyEvent();
	FOnUnsafeOperationEnd.fpcDeepCopy(result);
	return result;
}

TSSHEOFEvent FOnEOF = new TSSHEOFEvent();

/**
 * Notifies the subsystem about EOF packet received from remote party.
 * Accept is set to true before the handler is invoked.
 */
public void setOnEOF(TSSHEOFEvent value)
{
	value.fpcDeepCopy(FOnEOF);
}

public TSSHEOFEvent getOnEOF()
{
	TSSHEOFEvent result;
	result = new TSSHEOFEvent();
	FOnEOF.fpcDeepCopy(result);
	return result;
}

/**
 * Set by the connection constructor and cleared by disconnect, connClose and connError; every send
 * path checks it first.
 */
boolean FConnected;

TElSSHTunnelConnection FConnection;

boolean FTerminated;

/**
 * Bytes received but not yet taken by receiveData; null and empty both count as length 0. Access
 * goes through FSharedResource.
 */
byte FInputSpool[];

TElSharedResource FSharedResource;

/**
 * Set on each chunk appended to the spool and reset only by waitForInputData after a successful
 * wait.
 */
ManualResetEvent FActivityFlag;

protected boolean FReturnExitCode;

protected int FExitCode;

protected boolean FFlushCachedData;

/**
 * Handlers are unbound before OnDisconnect runs, so a disconnect handler that calls getConnection
 * sees null.
 */
public final void connClose(EventSender sender, TSSHCloseType closeType)
{
	FConnected = false;
	unbindConnection();
	doDisconnect();
}

/**
 * On the spooling path the spool grows by sz and the chunk is copied to its end; for example, 5
 * spooled bytes plus a 3-byte chunk give 8 bytes with the chunk at positions 5 to 7, after which
 * any waitForInputData caller is woken.
 */
public final void connData(EventSender sender, byte buffer[])
{
	int sz = (buffer != null ? buffer.length : 0);

	if (handlerType().fpcOrdinal() != 1)
	{
		FSharedResource.waitToWrite();
		try
		{
			FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[(FInputSpool != null ? FInputSpool.length : 0) + sz], false, true);
			
			SBUtils.sbMove(buffer, 0, FInputSpool,
				(FInputSpool != null ? FInputSpool.length : 0) - sz, sz);
			FActivityFlag.set();
		}
		finally
		{
			FSharedResource.done();
		}
	}
	else
	{
		read(buffer, sz);
	}
}

public final void connError(EventSender sender, int errorCode)
{
	FConnected = false;
	unbindConnection();
	doDisconnect();
}

/**
 * Accept is forced to true before OnEOF runs, so the EOF counts as accepted unless the handler
 * sets it back to false.
 */
public final void connEOF(EventSender sender, TSBBoolean accept)
{
	TSBBoolean.assign(true).fpcDeepCopy(accept);
	TSSHEOFEvent tempVar = FOnEOF;
	if (tempVar.method.method != null)
	{
		tempVar.invoke(sender, accept);
	}
}


/**
 * Returns false when there is no connection; that early return still passes through finally, so
 * the start and end events always come in pairs.
 */
public final boolean connectionWritable()
{
	boolean result;
	result = false;
	doUnsafeOperationStart();
	try
	{
		if (FConnection == null)
		{
			return result;
		}
		result = FConnection.canSend();
	}
	finally
	{
		doUnsafeOperationEnd();
	}
	return result;
}

public final void doDisconnect()
{
	TNotifyEvent tempVar = FOnDisconnect;
	if (tempVar.method.method != null)
	{
		tempVar.invoke(this);
	}
}

/**
 * The flag starts false, so with no handler assigned the handler never asks to terminate.
 */
public final boolean doTerminateRequest()
{
	boolean result;
	TSBBoolean term = new TSBBoolean();
	TSBBoolean.assign(false).fpcDeepCopy(term);
	TSBSSHSubsystemHandlerTerminateRequest tempVar = FOnTerminateRequest;
	if (tempVar.method.method != null)
	{
		tempVar.invoke(this, term);
	}
	result = TSBBoolean.assign(term);
	return result;
}

public final void doUnsafeOperationEnd()
{
	TNotifyEvent tempVar = FOnUnsafeOperationEnd;
	if (tempVar.method.method != null)
	{
		tempVar.invoke(this);
	}
}

public final void doUnsafeOperationStart()
{
	TNotifyEvent tempVar = FOnUnsafeOperationStart;
	if (tempVar.method.method != null)
	{
		tempVar.invoke(this);
	}
}

/**
 * The finally block clears the connected state and fires OnDisconnect even if closing the channel
 * throws.
 */
public final void disconnect()
{
	if (getConnected())
	{
		doUnsafeOperationStart();
		try
		{
			if (FConnection != null)
			{
				// The exit code is sent only when FReturnExitCode is set; otherwise the channel is
				// closed without one, honouring FFlushCachedData.
				if (!FReturnExitCode)
				{
					FConnection.close(FFlushCachedData);
				}
				else
				{
					FConnection.close(FExitCode, FFlushCachedData);
				}
			}
		}
		finally
		{
			doUnsafeOperationEnd();
			FConnected = false;
			doDisconnect();
		}
	}
}

/**
 * Copies up to length bytes from the front of the spool into buffer[0] at bufferOffset, shifts the
 * rest down and shrinks the spool. For example, with 10 spooled bytes and length 4 it copies 4,
 * moves 6 to the front and returns 4. It takes the write lock because the spool changes.
 */
public final int receiveData(byte buffer[][], int bufferOffset, int length)
{
	int result;
	int Len;
	FSharedResource.waitToWrite();
	try
	{
		Len = (int)SBUtils.min((FInputSpool != null ? FInputSpool.length : 0), length);
		int tempVar = (FInputSpool != null ? FInputSpool.length : 0);
		SBUtils.sbMove(FInputSpool, 0, buffer[0],
			bufferOffset, Len);
		byte[] tempVar2 = FInputSpool;
		byte[] tempVar3 = FInputSpool;
		SBUtils.sbMove(tempVar2, Len, tempVar3,
			0, tempVar - Len);
		FInputSpool = (byte[])ArrayHelper.resize(FInputSpool, new byte[tempVar - Len], false, true);
	}
	finally
	{	
		FSharedResource.done();
	}
	result = Len;
	return result;
}

public final int receiveLength()
{
	int result;
	// Only the length is read, so the shared read lock is enough here.
	FSharedResource.waitToRead();
	try
	{
		result = (FInputSpool != null ? FInputSpool.length : 0);
	}
	finally
	{
		FSharedResource.done();
	}
	return result;
}

/**
 * Replacing the four callbacks with empty events stops the channel calling back into this object,
 * and dropping the reference turns later sends and closes into no-ops.
 */
public final void unbindConnection()
{
	if (FConnection != null)
	{
		FConnection.setOnData(new TSSHDataEvent());
		FConnection.setOnClose(new TSSHChannelCloseEvent());
		FConnection.setOnError(new TSSHErrorEvent());
		FConnection.setOnEOF(new TSSHEOFEvent());
		FConnection = null;
	}
}

@Override
public void Destroy()
{
	// Unbinding comes first so that no channel callback reaches the lock or flag after they are
	// freed.
	nFinalize();
	// freeAndNil takes a one-element array as an out parameter, and each field is reassigned from
	// that slot afterwards.
	Object[] TempVar0 = { FActivityFlag };
	SBUtils.freeAndNil(TempVar0);
	FActivityFlag = (ManualResetEvent) TempVar0[0];
	Object[] TempVar1 = { FSharedResource };
	SBUtils.freeAndNil(TempVar1);
	FSharedResource = (TElSharedResource) TempVar1[0];
	super.Destroy();
}

public final boolean waitForInputData(int timeout)
{
	boolean result;
	// If data is already spooled it returns true without waiting or resetting the flag. Otherwise
	// it waits up to timeout for connData to set the flag and resets it on success, so the next
	// wait blocks again.
	if (receiveLength() <= 0)
	{
		result = FActivityFlag.waitOne(timeout);
		if (result)
		{
			FActivityFlag.reset();
		}
	}
	else
	{
		result = true;
	}
	return result;
}

/**
 * The four callbacks are bound by method name with exact parameter types, so renaming connData,
 * connClose, connError or connEOF, or changing their signatures, breaks the binding.
 */
public TElCustomSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean suspended)
{
	super();
	FConnection = connection;
	if (FConnection != null)
	{
		FConnection.setOnData(new TSSHDataEvent(this, "connData", new Class[]{ EventSender.class, byte[].class}));
		FConnection.setOnClose(new TSSHChannelCloseEvent(this, "connClose", new Class[]{ EventSender.class, TSSHCloseType.class}));
		FConnection.setOnError(new TSSHErrorEvent(this, "connError", new Class[]{ EventSender.class, int.class}));
		FConnection.setOnEOF(new TSSHEOFEvent(this, "connEOF", new Class[]{ EventSender.class, TSBBoolean.class}));
	}
	// initialize runs only after every field is set, and run is called only when not suspended;
	// otherwise starting it is left to the caller.
	FConnected = true;
	FSharedResource = new TElSharedResource();
	FActivityFlag = new ManualResetEvent(false);
	FReturnExitCode = false;
	FExitCode = 0;
	FFlushCachedData = false;
	initialize();
	if (!suspended)
	{
		run();
	}
}

/**
 * Method pointer type that create(Class) uses to call a class's no-argument static factory.
 */
public static final class CreateNoArgs extends MethodPointer
{
	public CreateNoArgs()
	{
	}

	public CreateNoArgs(Object target, String methodName, Class[] parameterTypes)
	{
		super(target, methodName, parameterTypes);
	}

	public CreateNoArgs(ClassTypeDescriptor source)
	{
		super(source);
	}

	public final TElCustomSSHSubsystemHandler invoke()
	{
		return (TElCustomSSHSubsystemHandler) invokeObjectFunc(new Object[0]);
	}
}

public static TElCustomSSHSubsystemHandler create__fpcvirtualclassmethod__(Class _self)
{
    return new TElCustomSSHSubsystemHandler();
}

public static final class CreateWithConnection extends MethodPointer
{
	public CreateWithConnection()
	{
	}

	public CreateWithConnection(Object target, String methodName, Class[] parameterTypes)
	{
		super(target, methodName, parameterTypes);
	}

	public CreateWithConnection(ClassTypeDescriptor source)
	{
		super(source);
	}

	public final TElCustomSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean suspended)
	{
		return (TElCustomSSHSubsystemHandler) invokeObjectFunc(new Object[]{ connection, suspended });
	}
}

public static TElCustomSSHSubsystemHandler create__fpcvirtualclassmethod__(Class _self, TElSSHTunnelConnection connection, boolean suspended)
{
    return new TElCustomSSHSubsystemHandler(connection, suspended);
}

// Dispatches to the virtual constructor of the given class
public static TElCustomSSHSubsystemHandler create(Class cls)
{
	// Resolves create__fpcvirtualclassmethod__ on cls by reflection and copies that pointer into
	// vmtMethod before invoking it, so a subclass declaring its own static of that name is built
	// instead of this class.
	CreateNoArgs vmtMethod = new CreateNoArgs();
	CreateNoArgs vmtMethodMP = new CreateNoArgs(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
	vmtMethodMP.fpcDeepCopy(vmtMethod);
	return vmtMethod.invoke();
}

public static TElCustomSSHSubsystemHandler create(Class cls, TElSSHTunnelConnection connection, boolean suspended)
{
	// Same dispatch, passing the connection and suspended flag through; the listed parameter types
	// must match the factory's signature exactly for the lookup to find it.
	CreateWithConnection vmtMethod = new CreateWithConnection();
	CreateWithConnection vmtMethodMP = new CreateWithConnection(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class });
	vmtMethodMP.fpcDeepCopy(vmtMethod);
	return vmtMethod.invoke(connection, suspended);
}

static
 {
	initTypedConsts();
}

public static void initTypedConsts()
{
}
}
