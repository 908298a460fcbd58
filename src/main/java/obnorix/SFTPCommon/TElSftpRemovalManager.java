/*
 * Removes a list of remote paths in batches: the caller sends each request and feeds the replies
 * back in. The constructor turns every path into a postponed target. run then issues up to
 * FMaxActiveCount requests through OnRemovalRequest, which returns each request id. Each reply
 * given to processStatus drops its target, counts it and reports progress, and a non-zero status
 * is logged with its file name. A new batch goes out only after every request in flight is
 * answered, and OnFinish fires once the list is empty.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElSftpRemovalManager extends EventSender
{
  /**
   * Requests sent but not yet answered; flushNextRequestSet stops adding once this reaches
   * FMaxActiveCount.
   */
  int FActiveCount;

  TNotifyEvent FOnFinish = new TNotifyEvent();

  public void setOnFinish(TNotifyEvent value)
  {
    // The given handler is copied into the stored one, and the getter hands out a copy, so
    // changing a returned handler leaves the stored one as it was.
    value.fpcDeepCopy(FOnFinish);
  }

  public TNotifyEvent getOnFinish()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnFinish.fpcDeepCopy(result);
    return result;
  }

  TSBProgressEvent FOnProgress = new TSBProgressEvent();

  public void setOnProgress(TSBProgressEvent value)
  {
    value.fpcDeepCopy(FOnProgress);
  }

  public TSBProgressEvent getOnProgress()
  {
    TSBProgressEvent result = new TSBProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }

  TSBSftpRemovalRequestEvent FOnRemovalRequest = new TSBSftpRemovalRequestEvent();

  public void setOnRemovalRequest(TSBSftpRemovalRequestEvent value)
  {
    value.fpcDeepCopy(FOnRemovalRequest);
  }

  public TSBSftpRemovalRequestEvent getOnRemovalRequest()
  {
    TSBSftpRemovalRequestEvent result = new TSBSftpRemovalRequestEvent();
    FOnRemovalRequest.fpcDeepCopy(result);
    return result;
  }

  ArrayList FFiles;

  int FMaxActiveCount;
  int FProcessed;
  int FTotal;

  /**
   * Status texts of failed removals, each stored with its numeric status and matched by position
   * with FErrorFilenames.
   */
  TElStringList FErrorList;

  TElStringList FErrorFilenames;

  // Drops the targets whose removal has not been requested yet
  public final void cancelAllRequests()
  {
    int i;

    i = 0;
    while (i < FFiles.getCount())
    {
      // Requested targets are kept so that their pending replies can still be matched in
      // processStatus.
      if (((TElSftpRemovalTarget)FFiles.getItem(i)).FState == TSBSftpTransferBlockState.bsPostponed)
      {
        ((TElSftpRemovalTarget)FFiles.getItem(i)).Free();
        FFiles.removeAt(i);
      }
      else
        i++;
    }
  }

  public final boolean doProgress(long TransferedEntries, long TotalEntries)
  {
    boolean result;
    TSBBoolean Cancel = new TSBBoolean();
    if (FOnProgress.method.method == null)
    {
      result = true;
      return result;
    }
    TSBBoolean.assign(false).fpcDeepCopy(Cancel);
    FOnProgress.invoke(this, TransferedEntries, TotalEntries, Cancel);
    // True means continue; false means the handler set Cancel.
    result = TSBBoolean.not(Cancel);
    return result;
  }

  public final void flushNextRequestSet()
  {
    int i;
    TElSftpRemovalTarget Target;

    if (FFiles.getCount() != 0)
    {
      i = 0;
      // The scan skips targets already requested and stops at the active limit. For example, with
      // a limit of 2 and five postponed paths, the first call requests paths 1 and 2.
      while (FFiles.getCount() > i && FMaxActiveCount > FActiveCount)
      {
        Target = (TElSftpRemovalTarget)FFiles.getItem(i);
        if (Target.FState == TSBSftpTransferBlockState.bsPostponed)
        {
          if (FOnRemovalRequest.method.method != null)
          {
            // Without a request handler, the target is still marked requested and keeps id -1.
            Target.FId = FOnRemovalRequest.invoke(this, Target.FName);
          }
          Target.FState = TSBSftpTransferBlockState.bsRequested;
          FActiveCount = FActiveCount + 1;
        }
        i = i + 1;
      }
    }
    else
    {
      // Every file has been processed
      if (FOnFinish.method.method != null)
        FOnFinish.invoke(this);
    }
  }

  public final boolean operationFinished()
  {
    boolean result;
    result = (FFiles.getCount() == 0);
    return result;
  }

  public final boolean processStatus(int id, int status, String status_text)
  {
    boolean result;
    int i;
    TElSftpRemovalTarget Target;
    String FileName;
    FileName = "";
    i = 0;
    while (true)
    {
      if (FFiles.getCount() <= i)
      {
        result = false;
        break;
      }
      // Only the first target with a matching id is taken; an unknown id leaves the list and
      // counters unchanged.
      if (((TElSftpRemovalTarget)FFiles.getItem(i)).FId == id)
      {
        Target = (TElSftpRemovalTarget)FFiles.getItem(i);
        FileName = Target.FName;
        FProcessed = FProcessed + 1;
        Object[] targetRef = {Target};
        SBUtils.freeAndNil(targetRef);
        Target = (TElSftpRemovalTarget)targetRef[0];
        FFiles.removeAt(i);
        FActiveCount = FActiveCount - 1;
        // On cancel, postponed targets are dropped, but requested ones stay until their replies
        // arrive.
        if (!doProgress(FTotal, FProcessed))
        {
          cancelAllRequests();
        }
        result = true;
        break;
      }
      i = i + 1;
    }
    // The error is logged even when no target matched, with an empty file name.
    if (status != 0)
    {
      FErrorList.addObject(status_text, status);
      FErrorFilenames.add(FileName);
    }
    // Continuing the example: the reply for path 1 leaves one request active, so nothing is sent;
    // the reply for path 2 brings the count to zero and requests paths 3 and 4. Once the list is
    // empty, this call fires OnFinish.
    if (FActiveCount == 0)
      flushNextRequestSet();
    return result;
  }

  public final void run()
  {
    // Starts the removal process
    flushNextRequestSet();
  }

  public final void terminate()
  {
    TElSftpRemovalTarget Target;

    // Frees every target whatever its state, without firing OnFinish.
    while (FFiles.getCount() > 0)
    {
      Target = (TElSftpRemovalTarget)FFiles.getItem(0);
      Target.Free();
      FFiles.removeAt(0);
    }
  }

  /**
   * Leaves the file and error lists null; only the other constructor creates them.
   */
  public TElSftpRemovalManager()
  {
  }

  public TElSftpRemovalManager(TElStringList remotePaths, int MaxActiveCount)
  {
      FFiles = new ArrayList();

    int i = 0;
    while (i <= (remotePaths.getCount() - 1))
    {
      // Fill with removal targets
      TElSftpRemovalTarget fileTarget = new TElSftpRemovalTarget();
      fileTarget.FId = -1;
      fileTarget.FName = remotePaths.getString(i);
      fileTarget.FState = TSBSftpTransferBlockState.bsPostponed;
      FFiles.add_2(fileTarget);
      i++;
    }

    FProcessed = 0;
    FMaxActiveCount = MaxActiveCount;
    FTotal = remotePaths.getCount();
    FErrorList = new TElStringList();
    FErrorFilenames = new TElStringList();
  }

  @Override
  public void Destroy()
  {
    Object[] filesRef = {FFiles};
    SBUtils.freeAndNil(filesRef);
    FFiles = (ArrayList)filesRef[0];
    Object[] errorListRef = {FErrorList};
    SBUtils.freeAndNil(errorListRef);
    FErrorList = (TElStringList)errorListRef[0];
    Object[] errorFilenamesRef = {FErrorFilenames};
    SBUtils.freeAndNil(errorFilenamesRef);
    FErrorFilenames = (TElStringList)errorFilenamesRef[0];
    super.Destroy();
  }

  public TElStringList getErrorList()
  {
    return FErrorList;
  }

  public TElStringList getErrorFilenames()
  {
    return FErrorFilenames;
  }
}
