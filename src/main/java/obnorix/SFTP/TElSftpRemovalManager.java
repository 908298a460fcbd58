/*
 * Deletes a list of remote names in batches, keeping at most a set number of removal requests
 * outstanding. The constructor wraps each name in a postponed target with id -1. run requests the
 * first batch through the removal-request handler, which returns the id that later status replies
 * are matched against. processStatus frees the matching target, reports progress, logs any nonzero
 * code, and starts the next batch once nothing is outstanding. An empty list fires OnFinish.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElSftpRemovalManager extends DestructibleObject 
{
	ArrayList FFiles;
	
	int FMaxActiveCount;
	/**
	 * Counts targets marked requested and not yet answered; flushNextRequestSet stops adding
	 * requests once this reaches FMaxActiveCount.
	 */
	int FActiveCount;
	int FProcessed;
	/**
	 * Fixed at the input count, so progress is reported against the full list even after
	 * cancellation removes targets.
	 */
	int FTotal;
	
	/**
	 * Each nonzero status appends to both lists together, so entry k of FErrorList belongs to
	 * entry k of FErrorFilenames.
	 */
	TElStringList FErrorList;
	TElStringList FErrorFilenames;
	
	TNotifyEvent FOnFinish = new TNotifyEvent();
	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TSBSftpRemovalRequestEvent FOnRemovalRequest = new TSBSftpRemovalRequestEvent();
	
	public final void cancelAllRequests()
	{
		int i = 0;
		while (i < FFiles.getCount())
		{
			// ordinal 1 marks a target that has not been requested yet
			if (((TElSftpRemovalTarget)FFiles.getItem(i)).FState.fpcOrdinal() == 1)
			{
				((TElSftpRemovalTarget)FFiles.getItem(i)).Free();
				FFiles.removeAt(i);
			} else {
				// The index advances only when nothing was removed, because removeAt shifts the
				// next target into slot i; targets already requested stay until their status
				// arrives.
				i++;
			}
		}
	}
	
	public final boolean doProgress(long total, long current)
	{
		// With no handler the operation always continues.
		if (FOnProgress.method.method == null)
		{
			return true;
		} else {
			TSBBoolean cancel = new TSBBoolean();
			// The flag starts false and the handler may set it; the result is negated so true
			// means carry on.
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			FOnProgress.invoke(this, total, current, cancel);
			return TSBBoolean.not(cancel);
		}
	}
	
	public final void flushNextRequestSet()
	{
		if (FFiles.getCount() == 0)		
		{
			if (FOnFinish.method.method != null)
				FOnFinish.invoke(this);
			return;
		}
		
		for (int i = 0; i < FFiles.getCount(); i++)
		{
			// Checked before each target, so a limit of zero or less requests nothing. Example
			// with 5 files and a limit of 2: run requests the first two; after both replies the
			// count is back to 0 and the next two go, then the fifth, then the empty list fires
			// OnFinish.
			if (FMaxActiveCount <= FActiveCount)
				return;
				
			if (((TElSftpRemovalTarget)FFiles.getItem(i)).FState.fpcOrdinal() == 1)
			{
				// The id returned here is what processStatus later matches; with no handler the
				// target keeps its previous id.
				if (FOnRemovalRequest.method.method != null)
					((TElSftpRemovalTarget)FFiles.getItem(i)).FId = FOnRemovalRequest.invoke(this, ((TElSftpRemovalTarget)FFiles.getItem(i)).FName);
					
				((TElSftpRemovalTarget)FFiles.getItem(i)).FState = TSBSftpTransferBlockState.bsRequested;
				FActiveCount++;
			}
		}
	}
	
	public final boolean operationFinished()
	{
		// True once the list is empty, whether through completions, cancellation of unrequested
		// targets or terminate.
		return (FFiles.getCount() == 0);
	}
	
	public final boolean processStatus(int id, int code, String description)
	{
		String name = "";
		boolean result = false;
		
		for (int i = 0; i < FFiles.getCount(); i++)
		{
			// Only the first target with this id is handled; the method returns false when none
			// matches.
			if (((TElSftpRemovalTarget)FFiles.getItem(i)).FId == id)
			{
				TElSftpRemovalTarget f = (TElSftpRemovalTarget)FFiles.getItem(i);
				name = f.FName;
				FProcessed = FProcessed + 1;
				// A one-element holder lets freeAndNil replace the reference; the target is freed
				// before it is removed from the list.
				Object[] v = {f};
				SBUtils.freeAndNil(v);
				f = (TElSftpRemovalTarget)v[0];
				FFiles.removeAt(i);
				
				FActiveCount--;
			
				// A false reply from the progress handler drops only unrequested targets, so
				// requests already sent still get processed as their statuses arrive.
				if (!doProgress(FTotal, FProcessed))
					cancelAllRequests();
					
				result = true;
				break;
			}
		}
		
		// The error is recorded even when no target matched, in which case the filename is empty;
		// the code is stored with a fixed offset added.
		if ((code != 0))
		{
			FErrorList.addObject(description, code + 119808);
			FErrorFilenames.add(name);
		}
		
		// A new batch starts only once every outstanding request has been answered. This is also
		// the path that fires OnFinish when the list is empty.
		if (FActiveCount == 0)
			flushNextRequestSet();
			
		return result;
	}
	
	public final void run()
	{
		flushNextRequestSet();
	}
	
	public final void terminate()
	{
		// Frees every target whatever its state, without firing any event.
		while (FFiles.getCount() > 0)
		{
			((TElSftpRemovalTarget)FFiles.getItem(0)).Free();
			FFiles.removeAt(0);
		}
	}
	
	/**
	 * Creates no lists; the other constructor sets up the state the methods read.
	 */
	public TElSftpRemovalManager()
	{
		super();
	}
	
	public TElSftpRemovalManager(TElStringList files, int maxActiveCount)
	{
		TElSftpRemovalTarget t;
		
		FFiles = new ArrayList();
		
		for (int i = 0; i < files.getCount(); i++)
		{
			t = new TElSftpRemovalTarget();
			t.FId = -1;
			t.FName = files.getString(i);
			// Postponed targets do not count as active until flushNextRequestSet requests them.
			t.FState = TSBSftpTransferBlockState.bsPostponed;
			FFiles.add_2(t);
		}
		
		FProcessed = 0;
		FMaxActiveCount = maxActiveCount;
		FTotal = files.getCount();
		
		FErrorList = new TElStringList();
        FErrorFilenames = new TElStringList();
	}
	
	@Override
	public void Destroy()
	{
		// Each field goes through a one-element holder so freeAndNil can replace it, and the
		// result is written back.
		Object[] v0 = {FFiles};
		SBUtils.freeAndNil(v0);
		FFiles = (ArrayList)v0[0];
		
		Object[] v1 = {FErrorList};
		SBUtils.freeAndNil(v1);
		FErrorList = (TElStringList)v1[0];
		
		Object[] v2 = {FErrorFilenames};
		SBUtils.freeAndNil(v2);
		FErrorFilenames = (TElStringList)v2[0];
		
		super.Destroy();
	}
	
	public TElStringList getErrorFilenames() { return FErrorFilenames; }
	
	public TElStringList getErrorList() { return FErrorList; }
	
	public TNotifyEvent getOnFinish() 
	{ 
		// The getters return deep copies and the setters copy into the existing field, so editing
		// a returned copy leaves the stored handler unchanged.
		TNotifyEvent tm = new TNotifyEvent();
		FOnFinish.fpcDeepCopy(tm);
		return tm; 
	}
	
	public void setOnFinish(TNotifyEvent value) { value.fpcDeepCopy(FOnFinish); }

	public TSBProgressEvent getOnProgress() 
	{
		TSBProgressEvent tm = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(tm);
		return tm; 
	}
	
	public void setOnProgress(TSBProgressEvent value) { value.fpcDeepCopy(FOnProgress); }

	public TSBSftpRemovalRequestEvent getOnRemovalRequest() 
	{
		TSBSftpRemovalRequestEvent tm = new TSBSftpRemovalRequestEvent();
		FOnRemovalRequest.fpcDeepCopy(tm);
		return tm; 
	}
	
	public void setOnRemovalRequest(TSBSftpRemovalRequestEvent value) { value.fpcDeepCopy(FOnRemovalRequest); }
	
	static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    	
    }
}
