/*
 * Relays FTP file-operation results from the library callback to the listener of each registered
 * holder, turning the operation kind into an integer code and passing the skip flag through the
 * listeners one after another. The handlers list is created on the first addHandler call.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.TSBBoolean;
import obnorix.FTPS.Client.TSBFTPFileOperationResultEvent;
import obnorix.FTPS.Client.TSBFtpFileOperation;
import app.crypto.support.EventSender;

public final class FtpFileOperationListener implements TSBFTPFileOperationResultEvent.Callback {
  public ArrayList handlers;

  public final void addHandler(ListHolder holder) {
    if (handlers == null) {
      handlers = new ArrayList<>();
    }
    handlers.add(holder);
  }

  @Override
  public final void tsbftpFileOperationResultEventCallback(EventSender source, TSBFtpFileOperation opid, String src, String dest, int errcode, String error, TSBBoolean skip) {
    TransferEventListener listener;

    for (int i = 0; i < handlers.size(); i++) {
      listener = ((ListHolder)handlers.get(i)).source.listener;
      if (listener != null) {
        int operationCode;

        // Download, upload, delete and make-directory map to codes 0, 1, 2 and 3. The -1 on the
        // last branch only keeps operationCode definitely assigned after the error call.
        if (opid == TSBFtpFileOperation.ffoDownloadFile) {
          operationCode = 0;
        }
        else if (opid == TSBFtpFileOperation.ffoUploadFile) {
          operationCode = 1;
        }
        else if (opid == TSBFtpFileOperation.ffoDeleteFile) {
          operationCode = 2;
        }
        else if (opid == TSBFtpFileOperation.ffoMakeDir) {
          operationCode = 3;
        }
        else {
          ValueUtils.throwHexError(0x120_0001, "Unsupported file operation");
          operationCode = -1;
        }

        // The flag is put in an array so the listener can change it, then copied back at once. The
        // next listener in the loop therefore sees any change made by the one before.
        boolean[] pcancel = { skip.value };
        listener.fireFileOperationResult(operationCode, src, dest, errcode, error, pcancel);
        skip.value = ValueUtils.unpackBoolRef(pcancel);
      }
    }
  }
}
