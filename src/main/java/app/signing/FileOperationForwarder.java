/*
 * Fans one FTP file-operation callback out to each registered listener in turn. addHandler builds
 * the handler list. Each callback walks the list, skips entries whose event sink is null, turns
 * the operation into a numeric code, and lets every listener update the shared Skip and Cancel
 * flags on the event params.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.TElFileOperationEventParams;
import obnorix.FTPS.Client.TSBFTPFileOperationEvent;
import obnorix.FTPS.Client.TSBFtpFileOperation;
import app.crypto.support.DestructibleObject;

public final class FileOperationForwarder implements TSBFTPFileOperationEvent.Callback {
  /**
   * Created on the first addHandler call; each entry is a ValueHolder whose value.eventSink is
   * cast to TransferEventListener.
   */
  public ArrayList handlers;

  @Override
  public final void tsbftpFileOperationEventCallback(DestructibleObject sender, TSBFtpFileOperation fileOperation, String srcPath, String dstPath, TElFileOperationEventParams p) {
    // The size is captured before the loop, so handlers added during a callback are not visited on
    // that pass.
    for (int i = 0, count = handlers.size(); (i < count); ++i) {
      if (((TransferEventListener) ((ValueHolder) handlers.get(i)).value.eventSink) != null) {
        // Skip and cancel start from the event params and are written back after each handler, so each
        // later handler sees the previous one's answer.
        boolean[] skip = {p.Skip};
        boolean[] cancel = {p.Cancel};
        // Codes passed to listeners: download 0, upload 1, delete 2, make directory 3.
        if (fileOperation == TSBFtpFileOperation.ffoDownloadFile) {
          ((TransferEventListener) ((ValueHolder) handlers.get(i)).value.eventSink).fireFileOperation(0, srcPath, dstPath, skip, cancel);
          p.Skip = ValueUtils.unpackBoolRef(skip);
          p.Cancel = ValueUtils.unpackBoolRef(cancel);
        }
        else if (fileOperation == TSBFtpFileOperation.ffoUploadFile) {
          ((TransferEventListener) ((ValueHolder) handlers.get(i)).value.eventSink).fireFileOperation(1, srcPath, dstPath, skip, cancel);
          p.Skip = ValueUtils.unpackBoolRef(skip);
          p.Cancel = ValueUtils.unpackBoolRef(cancel);
        }
        else if (fileOperation == TSBFtpFileOperation.ffoDeleteFile) {
          ((TransferEventListener) ((ValueHolder) handlers.get(i)).value.eventSink).fireFileOperation(2, srcPath, dstPath, skip, cancel);
          p.Skip = ValueUtils.unpackBoolRef(skip);
          p.Cancel = ValueUtils.unpackBoolRef(cancel);
        }
        else if (fileOperation == TSBFtpFileOperation.ffoMakeDir) {
          ((TransferEventListener) ((ValueHolder) handlers.get(i)).value.eventSink).fireFileOperation(3, srcPath, dstPath, skip, cancel);
          p.Skip = ValueUtils.unpackBoolRef(skip);
          p.Cancel = ValueUtils.unpackBoolRef(cancel);
        }
        else {
          // Any other operation calls throwHexError with 0x1200001 and returns, so no later
          // handler is called for it.
          ValueUtils.throwHexError(0x1200001, ("Unsupported file operation"));
          return;
        }
      }
    }
  }

  public final void addHandler(ValueHolder dataSetId) {
    if (handlers == null) {
      handlers = new ArrayList();
    }
    handlers.add(dataSetId);
  }

  public FileOperationForwarder() {
  }
}
