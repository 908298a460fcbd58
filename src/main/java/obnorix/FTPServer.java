/*
 * Wraps an FtpsServerController as a public FTP server component. The constructor builds the
 * controller with this object as its event sink and seeds default settings, and property getters
 * and setters forward to core.ftpServer or to core fields. Operations such as start, stop,
 * dropClient, listClients and config first run a license check that the initialized flag limits to
 * a single successful pass. The controller reports activity through the fire callbacks, each of
 * which copies its arguments into a new event, hands it to the one registered
 * FTPServerEventListener, and copies handler-editable fields back into the caller's one-element
 * arrays. A handler that throws is turned into an OperationException, sent to the listener's error
 * callback and to core.handleEventError, and OperationException from the controller reaches
 * callers as ObnoRixException.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.FileEventListener;
import app.signing.FtpsServerController;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.AuthHelper;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.NetworkSettings;
import app.signing.SftpFileEntry;

import obnorix.Base.TElStringList;

/**
 * Serializable, but eventListener is transient, so a deserialized instance raises no events until
 * a listener is added again; it implements FileEventListener and SupercoreListener so the
 * controller can call the fire methods below.
 */
public class FTPServer implements Serializable, FileEventListener, SupercoreListener {
   private transient String transientKey = null;
   /**
    * Controller that does the server work; it is created in the constructor, and most members
    * dereference it without a null check.
    */
   private FtpsServerController core = null;
   /**
    * Object handed to the controller at construction; the synchronized methods here lock on this
    * instance, not on this object.
    */
   private Object lock = null;
   /**
    * Only one listener is kept: add replaces it and remove clears it. While it is null, every fire
    * method returns at once and leaves its array arguments untouched.
    */
   private transient FTPServerEventListener eventListener = null;
   /**
    * Set once a guarded operation passes checkLicense, or when the evaluation dialog was shown;
    * while it is false, every guarded operation runs the check again.
    */
   private boolean initialized = false;
   /**
    * Key passed to LicenseChecker and pushed to NeoOuterLayerEndpoint.setRtk; null when none was
    * given or after setRuntimeLicense("-").
    */
   private String runtimeLicense;
   /**
    * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so
    * only the first check can show a dialog.
    */
   private Context context = null;

   /**
    * Delegates with no context and no key, so a failing license check is thrown rather than shown
    * as a dialog.
    */
   public FTPServer() {
         this(null, null);
   }

   /**
    * Delegates with a context but no key; the context lets a first failing check show the
    * evaluation dialog instead of throwing.
    */
   public FTPServer(Context context) {
         this(context, null);
   }

   /**
    * Delegates with a key and no context, so any license failure is thrown to the caller.
    */
   public FTPServer(String runtimeLicense) {
         this(null, runtimeLicense);
   }

   /**
    * Validates runtimeLicense for this class. On failure it either rethrows, or, when a context
    * exists and the message has neither marker, shows an evaluation notice and marks the instance
    * initialized so later calls skip the check.
    */
   private void checkLicense() {
      try {
         // Only RuntimeException is caught below; anything else from the check leaves this method
         // unchanged.
         LicenseChecker.checkRuntimeKey(702, FTPServer.class, runtimeLicense);
      }catch (RuntimeException ex) {
         // The message is logged before the decision, so it is recorded on both the rethrow path
         // and the dialog path.
         Log.e("ObnoRix 2024", ex.getMessage());
         // Rethrow when there is no context to build a dialog from, or when the message contains
         // either marker; for example, a message containing "code: N" is rethrown even if a
         // context was given.
         if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
            throw ex;
         } else {
            // See showEvaluationDialog for when the calling thread waits until the dialog is
            // dismissed.
            showEvaluationDialog("ObnoRix 2024 (FTPServer component).\r\n" +
                    "This application uses an evaluation version of the component. " +
                    "You may test it for a period of 30 days as specified in the Licensing Agreement.  " +
                    "Further use requires a license.  " +
                    "For more information, please visit www.component-vendor.example.");
            // Marking initialized here means no later call runs the check again on this instance.
            initialized = true;
         }
      }finally {
         // Runs on success and on failure, so the context is dropped after the first check and any
         // later failing check always rethrows.
         context = null;
      }
   }

   /**
    * Disconnects one client by connection ID, passing abort through to the server; it does nothing
    * when the server is not active.
    */
   public void dropClient(long connectionID, boolean abort)   {
      try {
         try {
            // Lazy license step shared by the guarded operations: check, mark initialized, then
            // push the key again to NeoOuterLayerEndpoint. If checkLicense throws, initialized
            // stays false and the next call retries.
            if(!initialized) {
               checkLicense();
               initialized = true;
               NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The field is read into a local once and used for the rest of the method.
            final FtpsServerController core = this.core;
            // An inactive server returns quietly here instead of being asked to drop a client.
            if(!core.ftpServer.getActive())
               return;
            try {
               core.ftpServer.dropClient(connectionID, abort);
            } catch(Exception e) {
                // Any Exception from the server is handed to CodeUtils.throwWithMessage with a
                // fixed text instead of being rethrown as it is.
                CodeUtils.throwWithMessage(e, "Disconnect failed");
            }
         } catch (OperationException e) {
            // Controller failures become ObnoRixException, which the outer catch passes on through
            // rethrow.
            throw new ObnoRixException(e);
         }
      } catch (Throwable thrown) {
         // Passes anything caught, including the ObnoRixException built above, through
         // rethrow unchanged. This is why the method needs no throws clause.
         throw rethrow(thrown);
      }
   }

   /**
    * Called for each incoming connection. accept is an in/out array: accept[0] seeds event.accept
    * and receives the handler's final value, so a handler that sets it false turns true on entry
    * into false on return.
    */
   @Override
   public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
      if(eventListener == null)
         return;
      // Each call builds a new event, so a handler never sees the caller's arrays, only copies of
      // their first elements.
      FTPServerAcceptEvent event = new FTPServerAcceptEvent(this);
      event.remoteAddress = remoteAddress;
      event.remotePort = remotePort;
      event.accept = accept[0];
      try {
         eventListener.accept(event);
      }catch(Throwable treo) {
         // A throwing handler is wrapped with its cause into an OperationException whose code and
         // message go to the listener's error callback and then to core.handleEventError. If the
         // error callback itself throws, handleEventError and the write-back below are skipped and
         // that exception leaves the method.
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      // Written back even after a handler failure, so a change the handler made before throwing
      // still takes effect.
      accept[0] = event.accept;
   }

   /**
    * Reports a completed change of directory; operationStatus[0] is passed in, and whatever the
    * handler leaves in event.operationStatus is written back.
    */
   @Override
   public void fireAfterChangeDirectory(long connectionID, String directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerAfterChangeDirectoryEvent event = new FTPServerAfterChangeDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.afterChangeDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AfterChangeDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Same in/out handling as fireAfterChangeDirectory, for a directory that was created.
    */
   @Override
   public void fireAfterCreateDirectory(long connectionID, String directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerAfterCreateDirectoryEvent event = new FTPServerAfterCreateDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.afterCreateDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AfterCreateDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * After-event for a directory removal; the status slot makes the same round trip through the
    * event.
    */
   @Override
   public void fireAfterRemoveDirectory(long connectionID, String directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerAfterRemoveDirectoryEvent event = new FTPServerAfterRemoveDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.afterRemoveDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AfterRemoveDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * After-event for a file removal; path is input only and operationStatus[0] is in/out.
    */
   @Override
   public void fireAfterRemoveFile(long connectionID, String path, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerAfterRemoveFileEvent event = new FTPServerAfterRemoveFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.afterRemoveFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AfterRemoveFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * After-event for a rename, carrying both paths; only operationStatus comes back.
    */
   @Override
   public void fireAfterRenameFile(long connectionID, String oldPath, String newPath, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerAfterRenameFileEvent event = new FTPServerAfterRenameFileEvent(this);
      event.connectionID = connectionID;
      event.oldPath = oldPath;
      event.newPath = newPath;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.afterRenameFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AfterRenameFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * After-event for an attributes request on path; operationStatus[0] is in/out.
    */
   @Override
   public void fireAfterRequestAttributes(long connectionID, String path, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerAfterRequestAttributesEvent event = new FTPServerAfterRequestAttributesEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.afterRequestAttributes(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AfterRequestAttributes event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Lets the handler decide a login, with two slots coming back: allow[0] and basePath[0].
    * Entering with allow[0] false and basePath[0] null, a handler that sets allow true and gives a
    * folder leaves both values in the arrays for the caller.
    */
   @Override
   public void fireAuthAttempt(long connectionID, String username, String password, boolean[] allow, String[] basePath) {
      if(eventListener == null)
         return;
      FTPServerAuthAttemptEvent event = new FTPServerAuthAttemptEvent(this);
      event.connectionID = connectionID;
      event.username = username;
      event.password = password;
      event.allow = allow[0];
      event.basePath = basePath[0];
      try {
         eventListener.authAttempt(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      // Both outputs are written back, including after a handler failure.
      allow[0] = event.allow;
      basePath[0] = event.basePath;
   }

   /**
    * Before-event for changing directory: action[0] seeds event.action and receives the handler's
    * choice; nothing is written back when no listener is set.
    */
   @Override
   public void fireBeforeChangeDirectory(long connectionID, String directory, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeChangeDirectoryEvent event = new FTPServerBeforeChangeDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.action = action[0];
      try {
         eventListener.beforeChangeDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeChangeDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for creating a directory, with the same action round trip.
    */
   @Override
   public void fireBeforeCreateDirectory(long connectionID, String directory, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeCreateDirectoryEvent event = new FTPServerBeforeCreateDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.action = action[0];
      try {
         eventListener.beforeCreateDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeCreateDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for a download; restartAt is an input offset and only action comes back.
    */
   @Override
   public void fireBeforeDownloadFile(long connectionID, String path, long restartAt, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeDownloadFileEvent event = new FTPServerBeforeDownloadFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.restartAt = restartAt;
      event.action = action[0];
      try {
         eventListener.beforeDownloadFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeDownloadFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for a directory listing; action[0] is the single output.
    */
   @Override
   public void fireBeforeFind(long connectionID, String directory, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeFindEvent event = new FTPServerBeforeFindEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.action = action[0];
      try {
         eventListener.beforeFind(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeFind event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for a directory removal; action[0] is in/out.
    */
   @Override
   public void fireBeforeRemoveDirectory(long connectionID, String directory, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeRemoveDirectoryEvent event = new FTPServerBeforeRemoveDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory;
      event.action = action[0];
      try {
         eventListener.beforeRemoveDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeRemoveDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for a file removal; action[0] is in/out.
    */
   @Override
   public void fireBeforeRemoveFile(long connectionID, String path, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeRemoveFileEvent event = new FTPServerBeforeRemoveFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.action = action[0];
      try {
         eventListener.beforeRemoveFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeRemoveFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for a rename, with old and new paths as inputs and action as the single output.
    */
   @Override
   public void fireBeforeRenameFile(long connectionID, String oldPath, String newPath, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeRenameFileEvent event = new FTPServerBeforeRenameFileEvent(this);
      event.connectionID = connectionID;
      event.oldPath = oldPath;
      event.newPath = newPath;
      event.action = action[0];
      try {
         eventListener.beforeRenameFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeRenameFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Before-event for an attributes request; action[0] is in/out.
    */
   @Override
   public void fireBeforeRequestAttributes(long connectionID, String path, int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeRequestAttributesEvent event = new FTPServerBeforeRequestAttributesEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.action = action[0];
      try {
         eventListener.beforeRequestAttributes(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeRequestAttributes event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Lets the handler rewrite a reply before it is sent: code[0] and reply[0] are both in/out,
    * while command is input only. A handler that changes only the code gets reply[0] back as it
    * entered.
    */
   @Override
   public void fireBeforeSendReply(long connectionID, int[] code, String[] reply, String command) {
      if(eventListener == null)
         return;
      FTPServerBeforeSendReplyEvent event = new FTPServerBeforeSendReplyEvent(this);
      event.connectionID = connectionID;
      event.code = code[0];
      event.reply = reply[0];
      event.command = command;
      try {
         eventListener.beforeSendReply(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeSendReply event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      code[0] = event.code;
      reply[0] = event.reply;
   }

   /**
    * Before-event for an upload; restartAt and append are inputs and action[0] is the output.
    */
   @Override
   public void fireBeforeUploadFile(long connectionID, String path, long restartAt, boolean append,
         int[] action) {
      if(eventListener == null)
         return;
      FTPServerBeforeUploadFileEvent event = new FTPServerBeforeUploadFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.restartAt = restartAt;
      event.append = append;
      event.action = action[0];
      try {
         eventListener.beforeUploadFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the BeforeUploadFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      action[0] = event.action;
   }

   /**
    * Change-directory event in which the directory itself is in/out, so directory[0] and
    * operationStatus[0] both take the handler's final values.
    */
   @Override
   public void fireChangeDirectory(long connectionID, String[] directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerChangeDirectoryEvent event = new FTPServerChangeDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory[0];
      event.operationStatus = operationStatus[0];
      try {
         eventListener.changeDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the ChangeDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      // Writing the directory back lets the handler substitute another path; a handler that sets
      // it to null leaves null in the array.
      directory[0] = event.directory;
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Fired after a command has been answered; every value is an input and nothing is written back.
    */
   @Override
   public void fireCommandProcessed(long connectionID, String currentDirectory, String command, int replyCode) {
      if(eventListener == null)
         return;
      FTPServerCommandProcessedEvent event = new FTPServerCommandProcessedEvent(this);
      event.connectionID = connectionID;
      event.currentDirectory = currentDirectory;
      event.command = command;
      event.replyCode = replyCode;
      try {
         eventListener.commandProcessed(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the CommandProcessed event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Fired when a command arrives; ignore[0] is in/out, so a handler that sets event.ignore to
    * true returns true in the array.
    */
   @Override
   public void fireCommandReceived(long connectionID, String command, String parameters, boolean[] ignore) {
      if(eventListener == null)
         return;
      FTPServerCommandReceivedEvent event = new FTPServerCommandReceivedEvent(this);
      event.connectionID = connectionID;
      event.command = command;
      event.parameters = parameters;
      event.ignore = ignore[0];
      try {
         eventListener.commandReceived(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the CommandReceived event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      ignore[0] = event.ignore;
   }

   /**
    * Connection notice with address and port; nothing goes back to the caller.
    */
   @Override
   public void fireConnect(long connectionID, String remoteAddress, int port) {
      if(eventListener == null)
         return;
      FTPServerConnectEvent event = new FTPServerConnectEvent(this);
      event.connectionID = connectionID;
      event.remoteAddress = remoteAddress;
      event.port = port;
      try {
         eventListener.connect(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Create-directory event with directory[0] and operationStatus[0] both in/out, as in
    * fireChangeDirectory.
    */
   @Override
   public void fireCreateDirectory(long connectionID, String[] directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerCreateDirectoryEvent event = new FTPServerCreateDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory[0];
      event.operationStatus = operationStatus[0];
      try {
         eventListener.createDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the CreateDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      directory[0] = event.directory;
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Disconnection notice that carries only the connection ID.
    */
   @Override
   public void fireDisconnect(long connectionID) {
      if(eventListener == null)
         return;
      FTPServerDisconnectEvent event = new FTPServerDisconnectEvent(this);
      event.connectionID = connectionID;
      try {
         eventListener.disconnect(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Start of a download for path; notification only.
    */
   @Override
   public void fireDownloadBegin(long connectionID, String path) {
      if(eventListener == null)
         return;
      FTPServerDownloadBeginEvent event = new FTPServerDownloadBeginEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      try {
         eventListener.downloadBegin(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the DownloadBegin event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * End of a download for path; notification only.
    */
   @Override
   public void fireDownloadEnd(long connectionID, String path) {
      if(eventListener == null)
         return;
      FTPServerDownloadEndEvent event = new FTPServerDownloadEndEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      try {
         eventListener.downloadEnd(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the DownloadEnd event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Download request with a restart offset; operationStatus[0] is the only value returned.
    */
   @Override
   public void fireDownloadFile(long connectionID, String path, long restartAt, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerDownloadFileEvent event = new FTPServerDownloadFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.restartAt = restartAt;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.downloadFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the DownloadFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Progress report with the amount so far and the total; the handler cannot change anything
    * here.
    */
   @Override
   public void fireDownloadProgress(long connectionID, String path, long progress, long total) {
      if(eventListener == null)
         return;
      FTPServerDownloadProgressEvent event = new FTPServerDownloadProgressEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.progress = progress;
      event.total = total;
      try {
         eventListener.downloadProgress(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the DownloadProgress event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Passes controller errors to the listener's error callback. Unlike the other fire methods, a
    * throwing error handler is not reported to error again, which would re-enter the handler that
    * just failed; it goes only to core.handleEventError.
    */
   @Override
   public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String description) {
      if(eventListener == null)
         return;
      FTPServerErrorEvent event = new FTPServerErrorEvent(this);
      event.connectionID = connectionID;
      event.errorCode = errorCode;
      event.fatal = fatal;
      event.remote = remote;
      event.description = description;
      try {
         eventListener.error(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
         core.handleEventError(e);
      }
   }

   /**
    * Asks the handler to sign data for an external operation; the other fields are inputs and
    * signedData[0] is in/out. With no listener set, signedData[0] keeps whatever the caller put
    * there.
    */
   @Override
   public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars,
         String data, String[] signedData) {
      if(eventListener == null)
         return;
      FTPServerExternalSignEvent event = new FTPServerExternalSignEvent(this);
      event.connectionID = connectionID;
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = pars;
      event.data = data;
      event.signedData = signedData[0];
      try {
         eventListener.externalSign(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      signedData[0] = event.signedData;
   }

   /**
    * Closes a listing; operationStatus[0] is in/out.
    */
   @Override
   public void fireFindClose(long connectionID, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerFindCloseEvent event = new FTPServerFindCloseEvent(this);
      event.connectionID = connectionID;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.findClose(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the FindClose event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Starts a listing; directory[0] and operationStatus[0] are both in/out.
    */
   @Override
   public void fireFindInit(long connectionID, String[] directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerFindInitEvent event = new FTPServerFindInitEvent(this);
      event.connectionID = connectionID;
      event.directory = directory[0];
      event.operationStatus = operationStatus[0];
      try {
         eventListener.findInit(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the FindInit event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      directory[0] = event.directory;
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Asks for the next listing entry; operationStatus[0] is in/out.
    */
   @Override
   public void fireFindNext(long connectionID, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerFindNextEvent event = new FTPServerFindNextEvent(this);
      event.connectionID = connectionID;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.findNext(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the FindNext event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Forwards a notification ID and parameter; nothing is written back.
    */
   @Override
   public void fireNotification(String eventID, String eventParam) {
      if(eventListener == null)
         return;
      FTPServerNotificationEvent event = new FTPServerNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
         eventListener.notification(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Read request for size; operationStatus[0] is in/out.
    */
   @Override
   public void fireReadFile(long connectionID, int size, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerReadFileEvent event = new FTPServerReadFileEvent(this);
      event.connectionID = connectionID;
      event.size = size;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.readFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the ReadFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Remove-directory event; directory[0] and operationStatus[0] are both in/out.
    */
   @Override
   public void fireRemoveDirectory(long connectionID, String[] directory, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerRemoveDirectoryEvent event = new FTPServerRemoveDirectoryEvent(this);
      event.connectionID = connectionID;
      event.directory = directory[0];
      event.operationStatus = operationStatus[0];
      try {
         eventListener.removeDirectory(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the RemoveDirectory event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      directory[0] = event.directory;
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Remove-file event; only operationStatus[0] comes back.
    */
   @Override
   public void fireRemoveFile(long connectionID, String path, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerRemoveFileEvent event = new FTPServerRemoveFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.removeFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the RemoveFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Rename event with both paths as inputs; operationStatus[0] comes back.
    */
   @Override
   public void fireRenameFile(long connectionID, String oldPath, String newPath, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerRenameFileEvent event = new FTPServerRenameFileEvent(this);
      event.connectionID = connectionID;
      event.oldPath = oldPath;
      event.newPath = newPath;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.renameFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the RenameFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Attributes request for path; operationStatus[0] comes back.
    */
   @Override
   public void fireRequestAttributes(long connectionID, String path, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerRequestAttributesEvent event = new FTPServerRequestAttributesEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.requestAttributes(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the RequestAttributes event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Forwards an opId, an ID and an object from the SupercoreListener side; nothing is written
    * back.
    */
   @Override
   public void fireSupercoreIntercept(int opId, String id, Object obj) {
      if(eventListener == null)
         return;
      FTPServerSupercoreInterceptEvent event = new FTPServerSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
         eventListener.supercoreIntercept(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Lets the handler accept or reject a client certificate through accept[0].
    */
   @Override
   public void fireTLSCertValidate(long connectionID, boolean[] accept) {
      if(eventListener == null)
         return;
      FTPServerTLSCertValidateEvent event = new FTPServerTLSCertValidateEvent(this);
      event.connectionID = connectionID;
      event.accept = accept[0];
      try {
         eventListener.TLSCertValidate(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      accept[0] = event.accept;
   }

   /**
    * Notice that TLS is established on a connection; no output.
    */
   public void fireTLSEstablished(long connectionID) {
      if(eventListener == null)
         return;
      FTPServerTLSEstablishedEvent event = new FTPServerTLSEstablishedEvent(this);
      event.connectionID = connectionID;
      try {
         eventListener.TLSEstablished(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * TLS handshake notice with the requested server name; abort[0] is in/out.
    */
   public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) {
      if(eventListener == null)
         return;
      FTPServerTLSHandshakeEvent event = new FTPServerTLSHandshakeEvent(this);
      event.connectionID = connectionID;
      event.serverName = serverName;
      event.abort = abort[0];
      try {
         eventListener.TLSHandshake(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      abort[0] = event.abort;
   }

   /**
    * Pre-shared key lookup: psk[0] and ciphersuite[0] are both in/out, so a handler that fills
    * event.PSK for identity hands the key back through the array.
    */
   public void fireTLSPSK(long connectionID, String identity, String[] psk, String[] ciphersuite) {
      if(eventListener == null)
         return;
      FTPServerTLSPSKEvent event = new FTPServerTLSPSKEvent(this);
      event.connectionID = connectionID;
      event.identity = identity;
      event.PSK = psk[0];
      event.ciphersuite = ciphersuite[0];
      try {
         eventListener.TLSPSK(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      psk[0] = event.PSK;
      ciphersuite[0] = event.ciphersuite;
   }

   /**
    * Notice of TLS shutdown on a connection; no output.
    */
   public void fireTLSShutdown(long connectionID) {
      if(eventListener == null)
         return;
      FTPServerTLSShutdownEvent event = new FTPServerTLSShutdownEvent(this);
      event.connectionID = connectionID;
      try {
         eventListener.TLSShutdown(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Transfer completion; operationStatus[0] is in/out.
    */
   @Override
   public void fireTransferCompleted(long connectionID, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerTransferCompletedEvent event = new FTPServerTransferCompletedEvent(this);
      event.connectionID = connectionID;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.transferCompleted(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the TransferCompleted event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Notice that an upload begins for path.
    */
   @Override
   public void fireUploadBegin(long connectionID, String path) {
      if(eventListener == null)
         return;
      FTPServerUploadBeginEvent event = new FTPServerUploadBeginEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      try {
         eventListener.uploadBegin(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the UploadBegin event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Notice that an upload ends for path.
    */
   @Override
   public void fireUploadEnd(long connectionID, String path) {
      if(eventListener == null)
         return;
      FTPServerUploadEndEvent event = new FTPServerUploadEndEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      try {
         eventListener.uploadEnd(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the UploadEnd event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Upload request with restart offset and append flag as inputs; operationStatus[0] is in/out.
    */
   @Override
   public void fireUploadFile(long connectionID, String path, long restartAt, boolean append,
         int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerUploadFileEvent event = new FTPServerUploadFileEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.restartAt = restartAt;
      event.append = append;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.uploadFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the UploadFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Upload progress with amount and total; nothing comes back.
    */
   @Override
   public void fireUploadProgress(long connectionID, String path, long progress, long total) {
      if(eventListener == null)
         return;
      FTPServerUploadProgressEvent event = new FTPServerUploadProgressEvent(this);
      event.connectionID = connectionID;
      event.path = path;
      event.progress = progress;
      event.total = total;
      try {
         eventListener.uploadProgress(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the UploadProgress event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
   }

   /**
    * Write request; operationStatus[0] is in/out.
    */
   @Override
   public void fireWriteFile(long connectionID, int[] operationStatus) {
      if(eventListener == null)
         return;
      FTPServerWriteFileEvent event = new FTPServerWriteFileEvent(this);
      event.connectionID = connectionID;
      event.operationStatus = operationStatus[0];
      try {
         eventListener.writeFile(event);
      }catch(Throwable treo) {
         OperationException e = new OperationException(
               treo, a_2.a(treo, new StringBuilder("An unhandled error occurred in the WriteFile event handler: ")));
         FTPServerErrorEvent error = new FTPServerErrorEvent(this);
         error.errorCode = e.code;
         error.description = e.getMessage();
         eventListener.error(error);
         core.handleEventError(e);
      }
      operationStatus[0] = event.operationStatus;
   }

   /**
    * Returns the buffer kept for a connection in core.fileBuffer, after the license step;
    * OperationException becomes ObnoRixException.
    */
   public byte[] getClientBuffer(long connectionID) throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return core.fileBuffer.getBuffer(connectionID, "");
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Wraps core.fileEntry in a new FTPListEntry on every call, or returns null when no entry is
    * set.
    */
   public FTPListEntry getClientFileEntry()  {
      SftpFileEntry value = core.fileEntry;
      return value != null ? new FTPListEntry(value) : null;
   }

   /**
    * Property getters read the controller directly and never run the license check.
    */
   public String getDataHost()  {
      return core.ftpServer.getDataHost();
   }

   public int getDataPortRangeFrom()  {
      return core.ftpServer.getDataPortRangeFrom();
   }

   public int getDataPortRangeTo()  {
      return core.ftpServer.getDataPortRangeTo();
   }

   /**
    * A new ExternalCrypto wrapper on each call; null when the controller holds no crypto settings.
    */
   public ExternalCrypto getExternalCrypto()   {
      ExternalCryptoData value = core.externalCryptoSettings;
      return value != null ? new ExternalCrypto(value) : null;
   }

   public int getHandshakeTimeout()  {
      return core.ftpServer.getHandshakeTimeout();
   }

   public String getHost()  {
      return core.ftpServer.getHost();
   }

   public String getPassiveModeHost()  {
      return core.ftpServer.getPassiveModeHost();
   }

   /**
    * Wraps core.connectionRecord, or returns null when it is unset.
    */
   public TLSConnectionInfo getPinnedClient()  {
      ConnectionSettings value = core.connectionRecord;
      return value != null ? new TLSConnectionInfo(value) : null;
   }

   /**
    * A new CertificateList over core.connectionCerts on each call; it is built with true where
    * getTLSServerChain passes false.
    */
   public CertificateList getPinnedClientChain()  {
      return new CertificateList(core.connectionCerts, true);
   }

   public int getPort()  {
      return core.ftpServer.getPort();
   }

   public String getRootDirectory()  {
      return core.ftpServer.getRootDirectory();
   }

   /**
    * Reads the controller field, not core.ftpServer; setSecurityOptions writes it through
    * applySecurityOptions.
    */
   public int getSecurityOptions()  {
      return core.securityOptions;
   }

   public int getSessionTimeout()  {
      return core.ftpServer.getSessionTimeout();
   }

   /**
    * Wraps core.speedSettings, or returns null when it is unset.
    */
   public SocketSettings getSocketSettings()  {
      NetworkSettings value = core.speedSettings;
      return value != null ? new SocketSettings(value) : null;
   }

   /**
    * Wraps whatever core.certStore refers to, which setTLSServerChain leaves as null or as
    * core.certSettings.
    */
   public CertificateList getTLSServerChain()  {
      return new CertificateList(core.certStore, false);
   }

   /**
    * Wraps core.tlsSettings, or returns null when it is unset.
    */
   public TLSSettings getTLSSettings()  {
      SslServerConfigurer value = core.tlsSettings;
      return value != null ? new TLSSettings(value) : null;
   }

   /**
    * Wraps core.userRegistryAlias, which setUsers points at core.userRegistry or at null.
    */
   public UserAccountList getUsers()   {
      return new UserAccountList(core.userRegistryAlias, false);
   }

   /**
    * Reports core.ftpServer's state; dropClient and stop use the same test to return early.
    */
   public boolean isActive()  {
      return core.ftpServer.getActive();
   }

   public boolean isAllowAnonymous()  {
      return core.ftpServer.getAllowAnonymous();
   }

   /**
    * Reads the flag that setFIPSMode writes directly on the controller.
    */
   public boolean isFIPSMode()  {
      return core.fipsMode;
   }

   public boolean isImplicitSSL()  {
      return core.ftpServer.getImplicitSSL();
   }

   public boolean isReadOnly()  {
      return core.ftpServer.getReadOnly();
   }

   public boolean isUseUTF8()  {
      return core.ftpServer.getUseUTF8();
   }

   /**
    * Joins the server's client lines with CRLF after each one; an empty list gives an empty
    * string. For example, entries "a" and null produce "a\r\n\r\n".
    */
   public String listClients() {
      try {
            try {
                if(!initialized) {
                    checkLicense();
                    initialized = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
                final FtpsServerController core = this.core;
                String value = "";
                TElStringList clientsList = new TElStringList();
                core.ftpServer.listClients(clientsList);
                // The count is read once, after listClients has filled the list.
                int count = clientsList.getCount();
                for(int i = 0; i < count; i++) {
                    String item = clientsList.getString(i);
                    // A null entry still adds its line ending, so the number of lines equals
                    // getCount().
                    value += (item != null ? item : "") + "\r\n";
                }
                return value;
            } catch(OperationException e) {
                throw new ObnoRixException(e);
            }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Runs the license step, then resets the controller through core.reset5.
    */
   public void reset()  throws ClassNotFoundException, ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         core.reset5();
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Setters pass straight to the controller without the license step, so properties can be
    * configured before the first guarded operation.
    */
   public void setAllowAnonymous(boolean allowAnonymous) throws ObnoRixException {
      try {
         core.ftpServer.setAllowAnonymous(allowAnonymous);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Stores a buffer for the connection in core.fileBuffer, after the license step.
    */
   public void setClientBuffer(long connectionID, byte[] clientBuffer) throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         core.fileBuffer.setBuffer(connectionID, "", clientBuffer);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Replaces core.fileEntry. It is cleared first, so a null argument, or a wrapper whose getEntry
    * returns null, leaves the controller with no entry.
    */
   public void setClientFileEntry(FTPListEntry clientFileEntry) throws ObnoRixException {
      try {
         SftpFileEntry e1 = clientFileEntry != null ? clientFileEntry.getEntry() : null;
         core.fileEntry = null;
         if(e1 != null) {
            // A fresh SftpFileEntry receives the caller's values through assign, so core.fileEntry
            // is never the caller's own object.
            core.fileEntry = new SftpFileEntry();
            core.fileEntry.assign(e1);
         }
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Asks core.fileLister to fill the current core.fileEntry for the given connection, after the
    * license step; setClientFileEntry(FTPListEntry) is what replaces that entry.
    */
   public void setClientFileEntry(long connectionID) throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         final FtpsServerController core = this.core;
         core.fileLister.fillEntry(connectionID, "", core.fileEntry);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setDataHost(String dataHost) throws ObnoRixException {
      try {
         core.ftpServer.setDataHost(dataHost);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setDataPortRangeFrom(int dataPortRangeFrom) throws ObnoRixException {
      try {
         core.ftpServer.setDataPortRangeFrom(dataPortRangeFrom);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setDataPortRangeTo(int dataPortRangeTo) throws ObnoRixException {
      try {
         core.ftpServer.setDataPortRangeTo(dataPortRangeTo);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Sets the controller flag directly rather than going through core.ftpServer.
    */
   public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
      try {
         core.fipsMode = fipsMode;
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
      try {
         core.ftpServer.setHandshakeTimeout(handshakeTimeout);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setHost(String host) throws ObnoRixException {
      try {
         core.ftpServer.setHost(host);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setImplicitSSL(boolean implicitSSL) throws ObnoRixException {
      try {
         core.ftpServer.setImplicitSSL(implicitSSL);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setPassiveModeHost(String passiveModeHost) throws ObnoRixException {
      try {
         core.ftpServer.setPassiveModeHost(passiveModeHost);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setPort(int port) throws ObnoRixException {
      try {
         core.ftpServer.setPort(port);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setReadOnly(boolean readOnly) throws ObnoRixException {
      try {
         core.ftpServer.setReadOnly(readOnly);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setRootDirectory(String rootDirectory) throws ObnoRixException {
      try {
         core.ftpServer.setRootDirectory(rootDirectory);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Goes through core.applySecurityOptions rather than a plain field write; the constructor uses
    * the same call for its starting value.
    */
   public void setSecurityOptions(int securityOptions) throws ObnoRixException {
      try {
         core.applySecurityOptions(securityOptions);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   public void setSessionTimeout(int sessionTimeout) throws ObnoRixException {
      try {
         core.ftpServer.setSessionTimeout(sessionTimeout);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Copies a certificate list into the controller's own core.certSettings and points
    * core.certStore at it; null clears core.certSettings and sets certStore to null. When the
    * given store is already core.certStore, nothing changes.
    */
   public void setTLSServerChain(CertificateList tLSServerChain)   {
      final FtpsServerController core = this.core;
      // A list whose store is not a CertificateSpecList fails here with ClassCastException.
      CertificateSpecList value = (tLSServerChain != null) ? (CertificateSpecList)tLSServerChain.getStore() : null;
      // An identity comparison, not equals, so an equal but distinct list is still copied.
      if(value != core.certStore) {
         if(value != null) {
            // Copying into certSettings keeps the controller on its own list rather than on the
            // caller's store object.
            core.certSettings.copyFrom(value);
            core.certStore = core.certSettings;
         } else {
            LockableList certSettings = core.certSettings;
            // onClear is called before clearElements empties the list and certStore is dropped.
            certSettings.onClear();
            certSettings.clearElements();
            core.certStore = null;
         }
      }
   }

   public void setUseUTF8(boolean useUTF8) throws ObnoRixException {
      try {
         core.ftpServer.setUseUTF8(useUTF8);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * The same scheme as setTLSServerChain, for user accounts: a different non-null list is copied
    * into core.userRegistry and the alias is set to it. A list whose getList is not a
    * UserCollection throws ClassCastException.
    */
   public void setUsers(UserAccountList users)  {
      final FtpsServerController core = this.core;
      UserCollection value = (users != null) ? (UserCollection)users.getList() : null;
      if(value != core.userRegistryAlias) {
         if(value != null) {
            core.userRegistry.copyFrom(value);
            core.userRegistryAlias = core.userRegistry;
         } else {
            // Null clears core.userRegistry through AuthHelper.clearState before the alias is
            // dropped.
            AuthHelper.clearState(core.userRegistry);
            core.userRegistryAlias = null;
         }
      }
   }

   /**
    * Stops the server after the license step; an inactive server makes this a no-op.
    */
   public void stop() {
      try {
            try {
                if(!initialized) {
                    checkLicense();
                    initialized = true;
                    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
                FtpsServerController core = this.core;
                if(!core.ftpServer.getActive())
                    return;
                try {
                    core.ftpServer.stop();
                } catch(Exception e) {
                    // Server exceptions go through CodeUtils.throwWithMessage with a fixed text,
                    // as in dropClient.
                    CodeUtils.throwWithMessage(e, "Operation failed");
                }
            } catch(OperationException e) {
                throw new ObnoRixException(e);
            }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Shows a non-cancelable dialog with one OK button. On a thread without a Looper it prepares
    * one, posts the show call and runs Looper.loop, so the caller waits until OK quits that
    * looper; on a thread with a Looper it shows the dialog and returns at once.
    */
   private void showEvaluationDialog(String message){
      final String messageString = message;
      final boolean isNewLooper;
      if (Looper.myLooper() == null) {
         isNewLooper = true;
      } else {
         isNewLooper = false;
      }
      if (isNewLooper){
         // Must run before new Handler(), which binds to the current thread's Looper.
         Looper.prepare();
      }
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Bound to this thread's Looper, either the one just prepared or the existing one.
      Handler mainHandler = new Handler();

      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Only a looper created here is quit; an existing one, such as the main thread's,
            // keeps running.
            if (isNewLooper){
               Looper.myLooper().quit();
            }
         }
      };
      builder.setMessage(messageString).setCancelable(false)
              .setPositiveButton("OK", listener);
      if (isNewLooper){
         // Posting defers show until Looper.loop below starts handling messages.
         mainHandler.post(
                 new Runnable() {
                    @Override
                    public void run() {
                       builder.show();
                    }
                 }
         );
         // Blocks here until the OK listener calls quit.
         Looper.loop();
         Log.d("SSL", "Out of looper!");
      }
      else {
         builder.show();
      }
   }


   /**
    * Main constructor. It stores the key and context, connects and pushes the key to
    * NeoOuterLayerEndpoint, tries to load the native library, then creates the controller with
    * this object as listener and sets its defaults.
    */
   public FTPServer(Context context, String runtimeLicense) {
      this.runtimeLicense = runtimeLicense;
      this.context = context;
      
      NeoOuterLayerEndpoint.connectToSupercore();
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      try {
         // Any Exception from loading the native library is swallowed, so construction goes on
         // without it.
         JNIExtractor.loadLib();
      } catch (Exception e) {}

      try {
         lock = new Object();
         // The controller receives this instance, whose fire methods it calls back, and the lock
         // object.
         core = new FtpsServerController(this, lock);
         // Starting values: anonymous access, implicit SSL and read-only off; port 21, the
         // standard FTP control port; handshake timeout 20000 and session timeout 360000; UTF-8
         // on; host and directory settings get empty strings.
         core.resetAllowAnonymous(false);
         core.resetDataHost("");
         core.resetDataPortRangeFrom(0);
         core.resetDataPortRangeTo(0);
         core.resetDefaults();
         core.resetHandshakeTimeout(20000);
         core.resetHost("");
         core.resetImplicitSSL(false);
         core.resetPassiveHost("");
         core.resetPort(21);
         core.resetReadOnly(false);
         core.resetRootDirectory("");
         core.applySecurityOptions(63);
         core.resetSessionTimeout(360000);
         core.enableUseUTF8(true);
      } catch (OperationException ignored) {}
      // If the controller could not be created, core is still null and this call throws
      // NullPointerException out of the constructor; a failure after core was assigned is ignored.
      core.getClass();
  }

   /**
    * Replaces any previous listener rather than adding one to a list.
    */
   public synchronized void addFTPServerEventListener(FTPServerEventListener listener) {
      eventListener = listener;
   }

   /**
    * Runs the license step; the remaining call only dereferences core, throwing
    * NullPointerException if it is null.
    */
   public void cleanup() throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         core.getClass();
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Passes a configuration string to the controller after the license step and returns its
    * answer.
    */
   public String config(String configurationString) throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return core.config(configurationString);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Returns quietly when no controller exists and otherwise only dereferences core; finalize
    * calls it.
    */
   public void dispose() throws ObnoRixException {
      try {
         final FtpsServerController core = this.core;
         if(core == null)
            return;
         core.getClass();
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Forwards an action ID and its parameters to core.doAction after the license step and returns
    * the result.
    */
   public String doAction(String actionID, String actionParams) throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return core.doAction(actionID, actionParams);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * dispose runs first, and super.finalize runs even if dispose throws.
    */
   @Override
   public void finalize() throws Throwable {
      try {
            dispose();
      } finally {
         super.finalize();
      }
   }

   public String getAbout() {
      return AboutPropertyEditor.getAboutText();
   }

   /**
    * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
    * key, ignoring any failure, and returns that; when nothing is found the result is an empty
    * string, never null.
    */
   public String getRuntimeLicense() {
      if(runtimeLicense != null && runtimeLicense.length() > 0) {
         return runtimeLicense;
      }
      try {
         // The result replaces the field, so a later call returns it directly when it is
         // non-empty.
         runtimeLicense = LicenseChecker.checkMachineKey(702, FTPServer.class, new int[1]);
      } catch(Exception e) {
      }
      // Only a non-null key is pushed; a failed lookup leaves the endpoint's key as it was.
      if(runtimeLicense != null) {
         NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return runtimeLicense != null ? runtimeLicense : "";
   }

   /**
    * Calls core.loadConnectionInfo for the connection after the license step.
    */
   public void pinClient(long connectionID) throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         core.loadConnectionInfo(connectionID);
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   /**
    * Clears the listener whatever is passed, even a listener that was never added.
    */
   public synchronized void removeFTPServerEventListener(FTPServerEventListener listener) {
      eventListener = null;
   }

   /**
    * Ignores the value; getAbout reads AboutPropertyEditor instead.
    */
   public void setAbout(String value) {
   }

   /**
    * Null and empty values are ignored. "-" is special: it first passes the non-empty test, so the
    * field is set and "-" is pushed, then the second branch sets the field to null and pushes an
    * empty key.
    */
   public void setRuntimeLicense(String runtimeLicense) {
      if(runtimeLicense != null && runtimeLicense.length() > 0) {
		 this.runtimeLicense = runtimeLicense;
         NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	  }
      if("-".equals(runtimeLicense)){
         this.runtimeLicense = null;
         NeoOuterLayerEndpoint.setRtk("");
      }
   }

   /**
    * Starts the server through core.startServer after the license step, so a failing license check
    * prevents the start.
    */
   public void start() throws ObnoRixException {
      try {
         if(!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         core.startServer();
      } catch(OperationException e) {
         throw new ObnoRixException(e);
      }
   }

   // Rethrows any throwable, including checked ones, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
