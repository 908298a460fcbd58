/*
 * Abstract base for archive classes that holds the state they share: the work stream and its
 * ownership flag, opened and read-only flags, a directory entry, a file share mode defaulting to
 * exclusive, and a progress event. Subclasses supply open for a path or a stream, and close.
 */
package obnorix.ZIP;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBProgressEvent;

public abstract class TElBaseArchive extends TSBBaseObject 
{
	protected boolean FDisposed;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TElStream FWorkStream;
	protected boolean FOwnStream;
	protected boolean FOpened;
	protected boolean FIsReadOnly;
	protected TElArchiveDirectoryEntry FDirectory;
	protected TSBFileShareMode FFileShareMode;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// References are dropped before the base destructor runs; the work stream is not released
		// here.
		FWorkStream = null;
		FDirectory = null;
		super.Destroy();
	}
	
	public TElBaseArchive()
	{
		FWorkStream = null;
		FOwnStream = false;
		FOpened = false;
		FIsReadOnly = false;
		TSBProgressEvent param = new TSBProgressEvent();
		param.fpcDeepCopy(FOnProgress);
		FDirectory = null;
		FFileShareMode = TSBFileShareMode.ssmExclusive;
	}
	
	public TElBaseArchive(TSBBaseObject Owner)
	{
		FWorkStream = null;
		FOwnStream = false;
		FOpened = false;
		FIsReadOnly = false;
		TSBProgressEvent param = new TSBProgressEvent();
		param.fpcDeepCopy(FOnProgress);
		FDirectory = null;
		FFileShareMode = TSBFileShareMode.ssmExclusive;
	}
	
	public abstract void close();
	
	public TSBFileShareMode getFileShareMode()
	{
		TSBFileShareMode result = TSBFileShareMode.ssmExclusive;
		// Returns the stored mode; the exclusive default comes from the constructor.
		return FFileShareMode;
	}
	
	public boolean getIsReadOnly()
	{
		return FIsReadOnly;
	}
	
	public final TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		// Callers get a separate event object filled through fpcDeepCopy, not the held field.
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getOpened()
	{
		return FOpened;
	}
	
	public abstract void open(String path, boolean readOnly);
	
	public abstract void open(TElStream stream);
	
	public void setFileShareMode(TSBFileShareMode value)
	{
		FFileShareMode = value;
	}
	
	public final void setOnProgress(TSBProgressEvent value)
	{
		// The value passes through an intermediate object into the held event, so the field keeps
		// its own instance instead of the caller's.
		TSBProgressEvent param = new TSBProgressEvent();
		value.fpcDeepCopy(param);
		param.fpcDeepCopy(FOnProgress);
	}
}
