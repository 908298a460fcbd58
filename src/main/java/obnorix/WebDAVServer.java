/*
 * Wraps a WebDavServerWrapper core as a WebDAV server object for Android applications, with one
 * application event listener and a lazy runtime-license gate. Construction builds the core, hands
 * it this object as its listener, and applies default settings. Most public operations run
 * checkLicense once before their first core call, while most property getters and setters go
 * straight to the core. Events arrive through the fire methods: each copies its arguments into an
 * event object, calls the listener, routes handler exceptions to the listener's error handler and
 * to the core, and copies out-values back into single-element arrays. OperationException is
 * unchecked, so wrapped methods convert it into ObnoRixException.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.AuthHelper;
import app.signing.CertificateSpecList;
import app.signing.DavEntry;
import app.signing.ErrorUtils;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;
import app.signing.WebDavEventListener;
import app.signing.WebDavServerWrapper;

/**
 * Implements both core listener interfaces, so the wrapper built in defaultInitialization can be
 * given this object as its listener. The class is Serializable, but the listener field is
 * transient. After deserialization the listener is therefore null, and the fire methods do nothing
 * until a listener is added again.
 */
public class WebDAVServer
  implements Serializable,
             SupercoreListener,
             WebDavEventListener
{
  /**
   * Created once in defaultInitialization and never replaced in this class. Most methods
   * dereference it without a null check, which is why construction deliberately fails when the
   * wrapper could not be built.
   */
  private WebDavServerWrapper core = null;
  /**
   * Monitor object passed to the wrapper's constructor. This class only creates it and never
   * synchronizes on it itself.
   */
  private Object lock = null;
  /**
   * The single listener slot. Adding a listener replaces the one already there, and removing
   * clears the slot. Because it is transient, the listener is not serialized.
   */
  private transient WebDAVServerEventListener eventListener = null;
  /**
   * Becomes true after the first license check passes or falls back to the evaluation dialog.
   * While it is false, every gated call runs checkLicense again, so a license error that escapes
   * leaves the next call to retry the check.
   */
  private boolean initialized = false;
  private transient String cachedLicense = null;
  /**
   * May be null. It is passed to NeoOuterLayerEndpoint.setRtk at construction and again after the
   * first license check, read by checkLicense, and filled in lazily by getRuntimeLicense when
   * empty.
   */
  private String runtimeLicense;
  /**
   * Used only to decide whether a license failure may fall back to the evaluation dialog, and to
   * build that dialog. checkLicense nulls it in its finally block, so the dialog fallback is
   * possible on the first check at most.
   */
  private Context context;

  /**
   * Same as passing a null context and a null license. With no context, any license failure during
   * the first gated call is rethrown instead of showing a dialog.
   */
  public WebDAVServer()
  {
    this(null, null);
  }

  /**
   * All other constructors delegate here. Both fields must be assigned before
   * defaultInitialization runs, because it publishes runtimeLicense to the endpoint immediately.
   */
  public WebDAVServer(Context context, String runtimeLicense)
  {
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    defaultInitialization();
  }

  /**
   * Connects the endpoint, publishes the license, and tries to load the native library. It then
   * builds the wrapper around this object and a fresh lock, and applies the starting
   * configuration: realm and website name, no authentication bits, empty document root, host and
   * metadata root, reset crypto settings, port 80, and a port range from 0 to 0.
   */
  private void defaultInitialization()
  {
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    // Any exception from loading the library is swallowed, so construction continues regardless. A
    // missing library would only show up in later core calls.
    try {JNIExtractor.loadLib(); } catch (Exception ex) {}
    // An OperationException from any configure call silently skips the remaining defaults, which
    // can leave the core partly configured.
    try
    {
      this.lock = new Object();
      // The wrapper receives this object as its listener, together with the lock created just
      // above.
      this.core = new WebDavServerWrapper(this, this.lock);
      this.core.configureAuthRealm("ObnoRix");
      // Zero here is the mask with neither bit set. getAuthTypes later composes bit 1 from the
      // basic flag and bit 2 from the digest flag.
      this.core.configureAuthMethods(0);
      this.core.configureDocumentRoot("");

      this.core.resetCryptoSettings();

      this.core.configureHost("");
      this.core.configureFlushTimeout(600);
      this.core.configureMetadataRoot("");
      this.core.configurePort(80);
      this.core.configurePortRangeFrom(0);
      this.core.configurePortRangeTo(0);
      this.core.configureWebsiteName("ObnoRix");
    }
    catch (OperationException ex)  {}
    // getClass() acts purely as a null check. If the wrapper constructor threw, core is still null
    // and this raises a NullPointerException, so construction fails instead of producing an object
    // without a core.
    this.core.getClass();
  }

  /**
   * Validates the runtime key through LicenseChecker. On failure it logs the message, then
   * rethrows when there is no context or when the message contains either of two code markers.
   * Otherwise it shows the blocking evaluation dialog and marks the object initialized, so the
   * caller carries on. The finally block drops the context in every outcome, so only the very
   * first check can ever reach the dialog.
   */
  private void checkLicense()
  {
    try
    {
      LicenseChecker.checkRuntimeKey(699, WebDAVServer.class, runtimeLicense);
    }
    catch (RuntimeException ex)
    {
      Log.e("ObnoRix 2024", ex.getMessage());
      // A rethrow leaves initialized false. The gated caller catches only OperationException, so
      // this RuntimeException escapes to the application, and the next gated call checks again,
      // this time always with a null context.
      if ((context == null) || (ex.getMessage().contains("code: N")) || (ex.getMessage().contains("code: O"))) {
        throw ex;
      }
      showEvaluationDialog("ObnoRix 2024 (WebDAVServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
      // After the dialog is dismissed the check counts as done. The gated caller then sets the
      // flag again and republishes the license.
      initialized = true;

    }
    finally
    {
      context = null;
    }
  }

  /**
   * Asks the listener whether to accept an incoming connection from the given address and port.
   * accept[0] serves both as the default the listener sees and as the decision handed back. With
   * no listener set, nothing happens and accept[0] keeps the caller's value.
   */
  public void fireAccept(String remoteAddress, int remotePort, boolean[] accept)
  {
    if (eventListener != null)
    {
      WebDAVServerAcceptEvent e = new WebDAVServerAcceptEvent(this);


      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.accept = accept[0];
      try
      {
        // A handler exception is not propagated. It is wrapped in an OperationException, reported
        // to the same listener as an error event carrying the wrapper's code and message, and then
        // handed to the core through setListener.
        eventListener.accept(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the Accept event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      // The value is copied back even after a handler failure, so whatever the handler set before
      // throwing still takes effect. If the error handler itself throws inside the catch, this
      // copy is skipped and that exception leaves the method.
      accept[0] = e.accept;
    }
  }

  /**
   * Reports a finished browse of path on a connection. operationStatus[0] goes in as the core's
   * status, and whatever status the handler leaves is written back.
   */
  public void fireAfterBrowse(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterBrowseEvent e = new WebDAVServerAfterBrowseEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterBrowse(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterBrowse event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished copy from oldPath to newPath. The handler can change the status returned
   * through operationStatus[0].
   */
  public void fireAfterCopyObject(long connectionID, String oldPath, String newPath, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterCopyObjectEvent e = new WebDAVServerAfterCopyObjectEvent(this);


      e.connectionID = connectionID;
      e.oldPath = oldPath;
      e.newPath = newPath;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterCopyObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterCopyObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished calendar creation at path, using the same in/out status slot as the other
   * after-events.
   */
  public void fireAfterCreateCalendar(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterCreateCalendarEvent e = new WebDAVServerAfterCreateCalendarEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterCreateCalendar(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterCreateCalendar event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished collection creation at path. The status in operationStatus[0] round-trips
   * through the handler.
   */
  public void fireAfterCreateCollection(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterCreateCollectionEvent e = new WebDAVServerAfterCreateCollectionEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterCreateCollection(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterCreateCollection event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished request that used a non-standard method. requestMethod carries the method
   * name, and the handler may rewrite operationStatus[0].
   */
  public void fireAfterCustomRequest(long connectionID, String requestMethod, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterCustomRequestEvent e = new WebDAVServerAfterCustomRequestEvent(this);


      e.connectionID = connectionID;
      e.requestMethod = requestMethod;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterCustomRequest(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterCustomRequest event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished lock of path. The handler's final status is copied back into
   * operationStatus[0].
   */
  public void fireAfterLockObject(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterLockObjectEvent e = new WebDAVServerAfterLockObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterLockObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterLockObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished lock refresh on path, with the status passed in and copied back.
   */
  public void fireAfterRefreshLock(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterRefreshLockEvent e = new WebDAVServerAfterRefreshLockEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterRefreshLock(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterRefreshLock event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished removal of path. operationStatus[0] returns the handler's value, or the
   * original value if the handler leaves it alone.
   */
  public void fireAfterRemoveObject(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterRemoveObjectEvent e = new WebDAVServerAfterRemoveObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterRemoveObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterRemoveObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished rename from oldPath to newPath, with the same status round-trip as the copy
   * notification.
   */
  public void fireAfterRenameObject(long connectionID, String oldPath, String newPath, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterRenameObjectEvent e = new WebDAVServerAfterRenameObjectEvent(this);


      e.connectionID = connectionID;
      e.oldPath = oldPath;
      e.newPath = newPath;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterRenameObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterRenameObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports that attributes on path were set. The handler can adjust the resulting status.
   */
  public void fireAfterSetAttributes(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterSetAttributesEvent e = new WebDAVServerAfterSetAttributesEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterSetAttributes(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterSetAttributes event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports a finished unlock of path, with the status copied back from the event.
   */
  public void fireAfterUnlockObject(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerAfterUnlockObjectEvent e = new WebDAVServerAfterUnlockObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.afterUnlockObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AfterUnlockObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Lets the listener decide on a login attempt. The event carries the HTTP method, URI, auth
   * method, and the username and password supplied, and allow[0] returns the verdict. Without a
   * listener, allow[0] keeps whatever the caller put in.
   */
  public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow)
  {
    if (eventListener != null)
    {
      WebDAVServerAuthAttemptEvent e = new WebDAVServerAuthAttemptEvent(this);


      e.connectionID = connectionID;
      e.HTTPMethod = HTTPMethod;
      e.URI = URI;
      e.authMethod = authMethod;
      e.username = username;
      e.password = password;
      e.allow = allow[0];
      try
      {
        eventListener.authAttempt(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the AuthAttempt event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      allow[0] = e.allow;
    }
  }

  /**
   * Before-events use an action code instead of a status: action[0] holds the caller's default,
   * and the handler's choice is copied back. Here the pending operation is a browse of path.
   */
  public void fireBeforeBrowse(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeBrowseEvent e = new WebDAVServerBeforeBrowseEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeBrowse(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeBrowse event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action for a pending copy from oldPath to newPath, returned
   * through action[0].
   */
  public void fireBeforeCopyObject(long connectionID, String oldPath, String newPath, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeCopyObjectEvent e = new WebDAVServerBeforeCopyObjectEvent(this);


      e.connectionID = connectionID;
      e.oldPath = oldPath;
      e.newPath = newPath;
      e.action = action[0];
      try
      {
        eventListener.beforeCopyObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeCopyObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action for a pending calendar creation at path.
   */
  public void fireBeforeCreateCalendar(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeCreateCalendarEvent e = new WebDAVServerBeforeCreateCalendarEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeCreateCalendar(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeCreateCalendar event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action for a pending collection creation at path.
   */
  public void fireBeforeCreateCollection(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeCreateCollectionEvent e = new WebDAVServerBeforeCreateCollectionEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeCreateCollection(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeCreateCollection event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action for a pending request with a custom method. Both the
   * method name and the path are passed in.
   */
  public void fireBeforeCustomRequest(long connectionID, String requestMethod, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeCustomRequestEvent e = new WebDAVServerBeforeCustomRequestEvent(this);


      e.connectionID = connectionID;
      e.requestMethod = requestMethod;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeCustomRequest(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeCustomRequest event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before path is downloaded. The handler's value replaces
   * action[0].
   */
  public void fireBeforeDownloadObject(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeDownloadObjectEvent e = new WebDAVServerBeforeDownloadObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeDownloadObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeDownloadObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before path is locked.
   */
  public void fireBeforeLockObject(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeLockObjectEvent e = new WebDAVServerBeforeLockObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeLockObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeLockObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before a lock on path is refreshed.
   */
  public void fireBeforeRefreshLock(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeRefreshLockEvent e = new WebDAVServerBeforeRefreshLockEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeRefreshLock(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeRefreshLock event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before path is removed.
   */
  public void fireBeforeRemoveObject(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeRemoveObjectEvent e = new WebDAVServerBeforeRemoveObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeRemoveObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeRemoveObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before a rename from oldPath to newPath.
   */
  public void fireBeforeRenameObject(long connectionID, String oldPath, String newPath, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeRenameObjectEvent e = new WebDAVServerBeforeRenameObjectEvent(this);


      e.connectionID = connectionID;
      e.oldPath = oldPath;
      e.newPath = newPath;
      e.action = action[0];
      try
      {
        eventListener.beforeRenameObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeRenameObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Screens a request before it is handled, by HTTP method and URL. Unlike the other before-events
   * it uses a boolean: accept[0] carries the default in and the listener's decision out.
   */
  public void fireBeforeRequest(long connectionID, String HTTPMethod, String URL, boolean[] accept)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeRequestEvent e = new WebDAVServerBeforeRequestEvent(this);


      e.connectionID = connectionID;
      e.HTTPMethod = HTTPMethod;
      e.URL = URL;
      e.accept = accept[0];
      try
      {
        eventListener.beforeRequest(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeRequest event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * Lets the listener choose the action before attributes on path are set.
   */
  public void fireBeforeSetAttributes(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeSetAttributesEvent e = new WebDAVServerBeforeSetAttributesEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeSetAttributes(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeSetAttributes event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before path is unlocked.
   */
  public void fireBeforeUnlockObject(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeUnlockObjectEvent e = new WebDAVServerBeforeUnlockObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeUnlockObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeUnlockObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Lets the listener choose the action before an upload to path.
   */
  public void fireBeforeUploadObject(long connectionID, String path, int[] action)
  {
    if (eventListener != null)
    {
      WebDAVServerBeforeUploadObjectEvent e = new WebDAVServerBeforeUploadObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.action = action[0];
      try
      {
        eventListener.beforeUploadObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the BeforeUploadObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      action[0] = e.action;
    }
  }

  /**
   * Asks the listener to clear the attribute identified by namespace NS and name on path. The
   * outcome comes back through operationStatus[0].
   */
  public void fireClearAttribute(long connectionID, String path, String NS, String name, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerClearAttributeEvent e = new WebDAVServerClearAttributeEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.NS = NS;
      e.name = name;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.clearAttribute(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ClearAttribute event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Notification only. The event carries the new connection's ID and remote endpoint, and nothing
   * is copied back, so any change the handler makes to the event is discarded.
   */
  public void fireConnect(long connectionID, String remoteAddress, int remotePort)
  {
    if (eventListener != null)
    {
      WebDAVServerConnectEvent e = new WebDAVServerConnectEvent(this);


      e.connectionID = connectionID;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      try
      {
        eventListener.connect(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the Connect event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Hands a copy request to the listener with both paths, the overwrite flag and the depth. The
   * listener reports the result in operationStatus[0].
   */
  public void fireCopyObject(long connectionID, String oldPath, String newPath, boolean overwrite, int depth, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerCopyObjectEvent e = new WebDAVServerCopyObjectEvent(this);


      e.connectionID = connectionID;
      e.oldPath = oldPath;
      e.newPath = newPath;
      e.overwrite = overwrite;
      e.depth = depth;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.copyObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the CopyObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Hands a calendar creation at path to the listener and returns its status.
   */
  public void fireCreateCalendar(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerCreateCalendarEvent e = new WebDAVServerCreateCalendarEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.createCalendar(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the CreateCalendar event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Hands a collection creation at path to the listener and returns its status.
   */
  public void fireCreateCollection(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerCreateCollectionEvent e = new WebDAVServerCreateCollectionEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.createCollection(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the CreateCollection event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Hands a request with a custom method to the listener. The listener's status is copied back
   * into operationStatus[0].
   */
  public void fireCustomRequest(long connectionID, String requestMethod, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerCustomRequestEvent e = new WebDAVServerCustomRequestEvent(this);


      e.connectionID = connectionID;
      e.requestMethod = requestMethod;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.customRequest(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the CustomRequest event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Passes the received buffer as the same array reference rather than a copy. Any changes the
   * handler makes to its contents are therefore visible to the caller, even though nothing is
   * copied back explicitly.
   */
  public void fireData(long connectionID, byte[] buffer)
  {
    if (eventListener != null)
    {
      WebDAVServerDataEvent e = new WebDAVServerDataEvent(this);


      e.connectionID = connectionID;
      e.buffer = buffer;
      try
      {
        eventListener.data(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the Data event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Notification only, carrying just the connection ID that is going away. Nothing is returned.
   */
  public void fireDisconnect(long connectionID)
  {
    if (eventListener != null)
    {
      WebDAVServerDisconnectEvent e = new WebDAVServerDisconnectEvent(this);


      e.connectionID = connectionID;
      try
      {
        eventListener.disconnect(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the Disconnect event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Hands a download of path to the listener. restartAt is passed through unchanged, and the
   * handler's status is copied back.
   */
  public void fireDownloadObject(long connectionID, String path, long restartAt, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerDownloadObjectEvent e = new WebDAVServerDownloadObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.restartAt = restartAt;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.downloadObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the DownloadObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports that the download of path finished. The handler can still change the returned status.
   */
  public void fireDownloadObjectCompleted(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerDownloadObjectCompletedEvent e = new WebDAVServerDownloadObjectCompletedEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.downloadObjectCompleted(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the DownloadObjectCompleted event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Delivers an error from the core to the listener, with the connection, error code, fatal and
   * remote flags, and description. No values are copied back.
   */
  public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String description)
  {
    if (eventListener != null)
    {
      WebDAVServerErrorEvent e = new WebDAVServerErrorEvent(this);


      e.connectionID = connectionID;
      e.errorCode = errorCode;
      e.fatal = fatal;
      e.remote = remote;
      e.description = description;
      try
      {
        eventListener.error(e);
      }
      catch (Throwable ex)
      {
        // Unlike the other fire methods, a failure in the error handler is not reported back to
        // that same handler, which would call it again for its own failure. It only goes to the
        // core through setListener.
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
        core.setListener(opex);
      }
    }
  }

  /**
   * Asks the listener to sign data for operationId with the named hash algorithm and parameters.
   * signedData[0] carries the result back, or keeps the caller's value if the handler does not set
   * it.
   */
  public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
  {
    if (eventListener != null)
    {
      WebDAVServerExternalSignEvent e = new WebDAVServerExternalSignEvent(this);


      e.connectionID = connectionID;
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try
      {
        eventListener.externalSign(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      signedData[0] = e.signedData;
    }
  }

  /**
   * Notification only, passing the file name and error code for the connection. Nothing is
   * returned.
   */
  public void fireFileError(long connectionID, String fileName, int errorCode)
  {
    if (eventListener != null)
    {
      WebDAVServerFileErrorEvent e = new WebDAVServerFileErrorEvent(this);


      e.connectionID = connectionID;
      e.fileName = fileName;
      e.errorCode = errorCode;
      try
      {
        eventListener.fileError(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the FileError event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Notification only, carrying the connection ID once the headers are prepared.
   */
  public void fireHeadersPrepared(long connectionID)
  {
    if (eventListener != null)
    {
      WebDAVServerHeadersPreparedEvent e = new WebDAVServerHeadersPreparedEvent(this);


      e.connectionID = connectionID;
      try
      {
        eventListener.headersPrepared(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the HeadersPrepared event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Lets the listener supply the attribute list for path. attributes[0] goes in as the current
   * string and comes back as the handler's value.
   */
  public void fireListAttributes(long connectionID, String path, String[] attributes)
  {
    if (eventListener != null)
    {
      WebDAVServerListAttributesEvent e = new WebDAVServerListAttributesEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.attributes = attributes[0];
      try
      {
        eventListener.listAttributes(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ListAttributes event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      attributes[0] = e.attributes;
    }
  }

  /**
   * Asks the listener for the objects under path, optionally recursive. Two values come back:
   * objects[0] with the listing and operationStatus[0] with the outcome, and both are copied even
   * after a handler failure.
   */
  public void fireListSubObjects(long connectionID, String path, boolean recursive, String[] objects, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerListSubObjectsEvent e = new WebDAVServerListSubObjectsEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.recursive = recursive;
      e.objects = objects[0];
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.listSubObjects(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ListSubObjects event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      objects[0] = e.objects;
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Hands a lock request to the listener with owner, exclusivity, depth and timeout. The lock
   * token the handler sets is returned in token[0].
   */
  public void fireLockObject(long connectionID, String path, String owner, boolean exclusive, int depth, long timeout, String[] token)
  {
    if (eventListener != null)
    {
      WebDAVServerLockObjectEvent e = new WebDAVServerLockObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.owner = owner;
      e.exclusive = exclusive;
      e.depth = depth;
      e.timeout = timeout;
      e.token = token[0];
      try
      {
        eventListener.lockObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the LockObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      token[0] = e.token;
    }
  }

  /**
   * Forwards a notification identified by eventID with its parameter string. It has no connection
   * ID and no out-values.
   */
  public void fireNotification(String eventID, String eventParam)
  {
    if (eventListener != null)
    {
      WebDAVServerNotificationEvent e = new WebDAVServerNotificationEvent(this);


      e.eventID = eventID;
      e.eventParam = eventParam;
      try
      {
        eventListener.notification(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Asks the listener for the quota of username. Both available[0] and used[0] are copied in and
   * copied back, so a handler that sets only one leaves the other as the caller passed it.
   */
  public void fireQueryQuota(long connectionID, String username, long[] available, long[] used)
  {
    if (eventListener != null)
    {
      WebDAVServerQueryQuotaEvent e = new WebDAVServerQueryQuotaEvent(this);


      e.connectionID = connectionID;
      e.username = username;
      e.available = available[0];
      e.used = used[0];
      try
      {
        eventListener.queryQuota(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the QueryQuota event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      available[0] = e.available;
      used[0] = e.used;
    }
  }

  /**
   * Asks the listener for the value of the attribute NS and name on path. value[0] and
   * operationStatus[0] both come back from the event.
   */
  public void fireReadAttribute(long connectionID, String path, String NS, String name, String[] value, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerReadAttributeEvent e = new WebDAVServerReadAttributeEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.NS = NS;
      e.name = name;
      e.value = value[0];
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.readAttribute(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ReadAttribute event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      value[0] = e.value;
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Tells the listener that size bytes are to be read for the connection. The handler's status is
   * copied back.
   */
  public void fireReadObject(long connectionID, int size, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerReadObjectEvent e = new WebDAVServerReadObjectEvent(this);


      e.connectionID = connectionID;
      e.size = size;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.readObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ReadObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Asks the listener to refresh the lock identified by token on path, with a new timeout.
   * lockFound[0] reports whether the lock existed.
   */
  public void fireRefreshLock(long connectionID, String path, String token, long timeout, boolean[] lockFound)
  {
    if (eventListener != null)
    {
      WebDAVServerRefreshLockEvent e = new WebDAVServerRefreshLockEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.token = token;
      e.timeout = timeout;
      e.lockFound = lockFound[0];
      try
      {
        eventListener.refreshLock(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the RefreshLock event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      lockFound[0] = e.lockFound;
    }
  }

  /**
   * Hands the removal of path to the listener and returns its status.
   */
  public void fireRemoveObject(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerRemoveObjectEvent e = new WebDAVServerRemoveObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.removeObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the RemoveObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Hands a rename from oldPath to newPath to the listener, with the overwrite flag. The result
   * comes back in operationStatus[0].
   */
  public void fireRenameObject(long connectionID, String oldPath, String newPath, boolean overwrite, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerRenameObjectEvent e = new WebDAVServerRenameObjectEvent(this);


      e.connectionID = connectionID;
      e.oldPath = oldPath;
      e.newPath = newPath;
      e.overwrite = overwrite;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.renameObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the RenameObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Lets the listener allow or redirect access to a URI for an HTTP method. allow[0] and
   * redirectURI[0] are both copied in and copied back.
   */
  public void fireResourceAccess(long connectionID, String HTTPMethod, String URI, boolean[] allow, String[] redirectURI)
  {
    if (eventListener != null)
    {
      WebDAVServerResourceAccessEvent e = new WebDAVServerResourceAccessEvent(this);


      e.connectionID = connectionID;
      e.HTTPMethod = HTTPMethod;
      e.URI = URI;
      e.allow = allow[0];
      e.redirectURI = redirectURI[0];
      try
      {
        eventListener.resourceAccess(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the ResourceAccess event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      allow[0] = e.allow;
      redirectURI[0] = e.redirectURI;
    }
  }

  /**
   * Asks the listener to store value under namespace NS and name on path. The value is input only,
   * and just the status is returned.
   */
  public void fireSetAttribute(long connectionID, String path, String NS, String name, String value, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerSetAttributeEvent e = new WebDAVServerSetAttributeEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.NS = NS;
      e.name = name;
      e.value = value;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.setAttribute(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the SetAttribute event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Forwards a raw interception with an operation ID, a string ID and an arbitrary object. It has
   * no connection ID and nothing is copied back.
   */
  public void fireSupercoreIntercept(int opId, String id, Object obj)
  {
    if (eventListener != null)
    {
      WebDAVServerSupercoreInterceptEvent e = new WebDAVServerSupercoreInterceptEvent(this);


      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try
      {
        eventListener.supercoreIntercept(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Lets the listener accept or reject the TLS certificate presented on the connection, through
   * accept[0].
   */
  public void fireTLSCertValidate(long connectionID, boolean[] accept)
  {
    if (eventListener != null)
    {
      WebDAVServerTLSCertValidateEvent e = new WebDAVServerTLSCertValidateEvent(this);


      e.connectionID = connectionID;
      e.accept = accept[0];
      try
      {
        eventListener.TLSCertValidate(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * Notification only, raised with the connection ID once TLS is up.
   */
  public void fireTLSEstablished(long connectionID)
  {
    if (eventListener != null)
    {
      WebDAVServerTLSEstablishedEvent e = new WebDAVServerTLSEstablishedEvent(this);


      e.connectionID = connectionID;
      try
      {
        eventListener.TLSEstablished(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Lets the listener abort a TLS handshake for the requested server name. abort[0] carries the
   * flag in and out.
   */
  public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort)
  {
    if (eventListener != null)
    {
      WebDAVServerTLSHandshakeEvent e = new WebDAVServerTLSHandshakeEvent(this);


      e.connectionID = connectionID;
      e.serverName = serverName;
      e.abort = abort[0];
      try
      {
        eventListener.TLSHandshake(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      abort[0] = e.abort;
    }
  }

  /**
   * Asks the listener for the pre-shared key matching identity. PSK[0] and ciphersuite[0] are both
   * in/out slots copied back after the call.
   */
  public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite)
  {
    if (eventListener != null)
    {
      WebDAVServerTLSPSKEvent e = new WebDAVServerTLSPSKEvent(this);


      e.connectionID = connectionID;
      e.identity = identity;
      e.PSK = PSK[0];
      e.ciphersuite = ciphersuite[0];
      try
      {
        eventListener.TLSPSK(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the TLSPSK event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      PSK[0] = e.PSK;
      ciphersuite[0] = e.ciphersuite;
    }
  }

  /**
   * Notification only, raised with the connection ID when TLS shuts down.
   */
  public void fireTLSShutdown(long connectionID)
  {
    if (eventListener != null)
    {
      WebDAVServerTLSShutdownEvent e = new WebDAVServerTLSShutdownEvent(this);


      e.connectionID = connectionID;
      try
      {
        eventListener.TLSShutdown(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
    }
  }

  /**
   * Asks the listener to release the lock identified by token on path. lockFound[0] reports
   * whether the lock existed.
   */
  public void fireUnlockObject(long connectionID, String path, String token, boolean[] lockFound)
  {
    if (eventListener != null)
    {
      WebDAVServerUnlockObjectEvent e = new WebDAVServerUnlockObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.token = token;
      e.lockFound = lockFound[0];
      try
      {
        eventListener.unlockObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the UnlockObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      lockFound[0] = e.lockFound;
    }
  }

  /**
   * Hands an upload to path to the listener. restartAt and the append flag are passed through, and
   * the handler's status is copied back.
   */
  public void fireUploadObject(long connectionID, String path, long restartAt, boolean append, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerUploadObjectEvent e = new WebDAVServerUploadObjectEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.restartAt = restartAt;
      e.append = append;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.uploadObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the UploadObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Reports that the upload to path finished. The handler may still change the returned status.
   */
  public void fireUploadObjectCompleted(long connectionID, String path, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerUploadObjectCompletedEvent e = new WebDAVServerUploadObjectCompletedEvent(this);


      e.connectionID = connectionID;
      e.path = path;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.uploadObjectCompleted(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the UploadObjectCompleted event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Tells the listener to write data for the connection. Only the status is exchanged.
   */
  public void fireWriteObject(long connectionID, int[] operationStatus)
  {
    if (eventListener != null)
    {
      WebDAVServerWriteObjectEvent e = new WebDAVServerWriteObjectEvent(this);


      e.connectionID = connectionID;
      e.operationStatus = operationStatus[0];
      try
      {
        eventListener.writeObject(e);
      }
      catch (Throwable ex)
      {
        OperationException opex = new OperationException(ex, "An unhandled error occurred in the WriteObject event handler: " + ex.getMessage());
        WebDAVServerErrorEvent e1 = new WebDAVServerErrorEvent(this);
        e1.errorCode = opex.code;
        e1.description = opex.getMessage();
        eventListener.error(e1);
        core.setListener(opex);
      }
      operationStatus[0] = e.operationStatus;
    }
  }

  /**
   * Replaces rather than appends: only one listener is held, and a later call displaces the
   * earlier one. Passing null has the same effect as removing it.
   */
  public synchronized void addWebDAVServerEventListener(WebDAVServerEventListener webDAVServerEventListener) {
    this.eventListener = webDAVServerEventListener;
  }

  /**
   * Runs the lazy license gate, then only touches core to null-check it. The gate is the same
   * block used by the other gated methods: check once, mark initialized, republish the license to
   * the endpoint.
   */
  public void cleanup()
    throws ObnoRixException
  {
    try
    {
      // On success the flag is set, so later calls skip the check. If checkLicense throws, the
      // flag stays false and the exception escapes, so the next gated call tries again.
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        // Republishes the current field value, which setRuntimeLicense or getRuntimeLicense may
        // have changed since construction.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Passes a configuration string to the core after the license gate and returns the core's answer
   * unchanged.
   */
  public String config(String configure)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.core.config(configure);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Skips the license gate and tolerates a null core, so finalize can call it on an object that
   * never passed a gated call.
   */
  public void dispose()
    throws ObnoRixException
  {
    try
    {
      if (this.core != null) {
        this.core.getClass();
      }
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Forwards an action ID and its parameters to the core after the license gate, returning the
   * core's result string.
   */
  public String doAction(String actionID, String actionParams)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.core.doAction(actionID, actionParams);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Disconnects a client through the core after the license gate. The graceful flag is forwarded
   * unchanged.
   */
  public void dropClient(long connectionID, boolean graceful)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.dropClient(connectionID, graceful);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * super.finalize runs in the finally block, even if dispose throws.
   */
  public void finalize()
    throws Throwable
  {
    try
    {
      dispose();
    } finally {
      super.finalize();
    }
  }

  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }

  public String getAuthRealm()
  {
    return this.core.server4.getAuthRealm();
  }

  /**
   * Builds a bit mask from the core's two flags: 1 for basic and 2 for digest. With both enabled
   * the result is 1 | 2 = 3; with only digest enabled it is 2.
   */
  public int getAuthTypes()
  {
    int ret = 0;
    ret |= (this.core.server4.getAuthBasic() ? 1 : 0);
    ret |= (this.core.server4.getAuthDigest() ? 2 : 0);
    return ret;
  }

  public int getBoundPort()
  {
    return this.core.endpoint.getBoundPort();
  }

  /**
   * Reads the per-connection buffer the core keeps under the same fixed key that setClientBuffer
   * writes, so a buffer set for a connection ID is read back with that same ID.
   */
  public byte[] getClientBuffer(long connectionID)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.core.clientBuffers.getBuffer(connectionID, "");
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns a new wrapper around the core's current entry on each call, or null when none is set.
   * Unlike the setter, it does not clone the core's entry.
   */
  public WebDAVListEntry getClientFileEntry()
  {
    return (this.core.clientFileEntry != null) ? new WebDAVListEntry(this.core.clientFileEntry) : null;
  }

  public String getDocumentRoot()
  {
    return this.core.server4.getDocumentRoot();
  }

  /**
   * Wraps the core's external crypto object in a new instance on each call, or returns null when
   * the core has none.
   */
  public ExternalCrypto getExternalCrypto()
  {
    if (this.core.externalCrypto != null)
      return new ExternalCrypto(this.core.externalCrypto);
    return null;
  }

  public String getHost()
  {
    return this.core.endpoint.getHost();
  }

  /**
   * The core stores milliseconds and this property uses seconds. Integer division truncates, so a
   * stored 1500 reads back as 1 and 600000 reads back as 600.
   */
  public int getMetadataFlushTimeout()
  {
    return this.core.server4.getMetadataFlushTimeout() / 1000;
  }

  public String getMetadataRoot()
  {
    return this.core.server4.getMetadataRoot();
  }

  /**
   * Wraps the core's pinned client info, or returns null when no client is pinned.
   */
  public TLSConnectionInfo getPinnedClient()
  {
    if (this.core.pinnedClient != null)
      return new TLSConnectionInfo(this.core.pinnedClient);
    return null;
  }

  /**
   * Always returns a new list wrapper, even when the core's chain is null; the second argument is
   * passed as true here.
   */
  public CertificateList getPinnedClientChain()
  {
    return new CertificateList(this.core.pinnedClientChain, true);
  }

  public int getPort()
  {
    return this.core.endpoint.getPort();
  }

  public int getPortRangeFrom()
  {
    return this.core.endpoint.getPortRangeFrom();
  }

  public int getPortRangeTo()
  {
    return this.core.endpoint.getPortRangeTo();
  }

  public byte[] getRequestBytes(long connectionID, String name)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
      return ValueUtils.toBytes(0, (byte[]) null);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public String getRequestHeader(long connectionID, String name)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
      return "";
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void getRequestStream(long connectionID, String name, OutputStream request)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public String getRequestString(long connectionID, String name)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
      return "";
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public String getRequestUsername(long connectionID)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
      return "";
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The method does not declare ObnoRixException, yet it still throws it through
   * sneakyThrow. Failures from the header lookup are converted by ErrorUtils.raise before reaching
   * the outer catch.
   */
  public String getResponseHeader(long connectionID, String name)
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
      try
      {
        // Any exception from the lookup, checked or not, is caught here, so header failures never
        // escape unwrapped.
        return this.core.server4.getResponseHeader(connectionID, name);
      }
      catch (Exception ex)
      {
        // raise always throws an OperationException
        ErrorUtils.raise(ex, "Failed to read the response data");
        // Required because the compiler cannot see that raise never returns normally.
        return null;
      }
    }
    catch (OperationException ex)
    {
      // sneakyThrow's return type lets this be written as a throw statement, which satisfies the
      // compiler's reachability rules. The exception itself actually leaves from inside
      // sneakyThrow.
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key, ignoring any failure, caches the result, and publishes it to the endpoint if one came
   * back. It returns an empty string instead of null.
   */
  public String getRuntimeLicense()
  {
    if ((this.runtimeLicense != null) && (this.runtimeLicense.length() > 0))
      return this.runtimeLicense;
    try
    {
      // The fresh single-element array passed here is not read afterwards.
      this.runtimeLicense = LicenseChecker.checkMachineKey(699, WebDAVServer.class, new int[1]);
    }
    catch (Exception ex) {}
    if (this.runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    }
    return this.runtimeLicense != null ? this.runtimeLicense : "";
  }

  /**
   * Wraps the core's socket settings in a new object on each call, or returns null.
   */
  public SocketSettings getSocketSettings()
  {
    if (this.core.socketSettings != null)
      return new SocketSettings(this.core.socketSettings);
    return null;
  }

  public CertificateList getTLSServerChain()
  {
    return new CertificateList(this.core.tlsServerChain, false);
  }

  /**
   * Wraps the core's TLS settings in a new object on each call, or returns null.
   */
  public TLSSettings getTLSSettings()
  {
    if (this.core.tlsSettings != null)
      return new TLSSettings(this.core.tlsSettings);
    return null;
  }

  /**
   * Wraps the active user collection, which is null after setUsers(null).
   */
  public UserAccountList getUsers()
  {
    return new UserAccountList(this.core.activeUsers, false);
  }

  /**
   * The website name is stored as the endpoint's common name, and setWebsiteName writes the same
   * value.
   */
  public String getWebsiteName()
  {
    return this.core.endpoint.getCommonName();
  }

  public boolean isActive()
  {
    return this.core.endpoint.getActive();
  }

  public boolean isFIPSMode()
  {
    return this.core.fipsMode;
  }

  /**
   * Returns the core's client list after the license gate.
   */
  public String listClients()
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.core.listClients();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Pins a connection through the core after the license gate. getPinnedClient and
   * getPinnedClientChain then read what the core stored.
   */
  public void pinClient(long connectionID)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.pinClient(connectionID);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Throws ObnoRixException without declaring it (via sneakyThrow). The connection ID is
   * narrowed to int for the lookup, so IDs beyond int range are checked against a truncated value.
   */
  public byte[] processGenericRequest(long connectionID, byte[] data)
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The existing-ID test runs before the input test, so it is checked first even when data is
      // empty.
      if (this.core.server4.getClientThreadByID((int)connectionID) != null) ValueUtils.throwHexError(1048577, "Connection with the specified ID already exists");
      // Null and zero-length data take the same throwHexError path with the no-input message.
      if ((data == null) || (data.length == 0)) ValueUtils.throwHexError(1048577, "No input data");
      return this.core.server4.processGenericRequest(connectionID, data);
    }
    catch (OperationException ex)
    {
      // sneakyThrow is used because this method declares no checked exceptions.
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  /**
   * Passes both streams straight to the core after the license gate. This method neither opens nor
   * closes them.
   */
  public void processGenericRequestStream(long connectionID, String id, InputStream httpRequest, OutputStream httpResponse)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.processGenericRequestStream(connectionID, id, httpRequest, httpResponse);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Clears the single listener slot, after which the fire methods do nothing.
   */
  public synchronized void removeWebDAVServerEventListener(WebDAVServerEventListener webDAVServerEventListener) {
    this.eventListener = null;
  }

  /**
   * Resets the core through reset5 after the license gate.
   */
  public void reset()
    throws ClassNotFoundException, ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.reset5();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Accepts and ignores the value; getAbout always reads from AboutPropertyEditor.
   */
  public void setAbout(String s) {}

  /**
   * Writes the realm straight to the core without the license gate. getAuthRealm reads the same
   * value back.
   */
  public void setAuthRealm(String AuthRealm)
    throws ObnoRixException
  {
    try
    {
      this.core.server4.setAuthRealm(AuthRealm);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Passes the mask unchanged to configureAuthMethods. getAuthTypes reads the result back as bit 1
   * for basic and bit 2 for digest.
   */
  public void setAuthTypes(int AuthTypes)
    throws ObnoRixException
  {
    try
    {
      this.core.configureAuthMethods(AuthTypes);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Writes the connection's buffer under the fixed key that getClientBuffer reads.
   */
  public void setClientBuffer(long connectionID, byte[] clientBuffer)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.clientBuffers.setBuffer(connectionID, "", clientBuffer);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Loads the core's client file entry from the given connection through updateEntrySettings. The
   * overload that takes an entry sets it directly instead.
   */
  public void setClientFileEntry(long connectionID)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.updateEntrySettings(connectionID);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stores a clone of the caller's entry, so later changes to the caller's object do not reach the
   * core. A null entry, or one without an underlying entry, leaves the field null.
   */
  public void setClientFileEntry(WebDAVListEntry clientFileEntry)
    throws ObnoRixException
  {
    try
    {
      DavEntry source = (clientFileEntry != null) ? clientFileEntry.getEntry() : null;
      // Cleared before cloning, so a clone that throws leaves the field null instead of holding
      // the previous entry.
      this.core.clientFileEntry = null;
      if (source != null)
        this.core.clientFileEntry = (DavEntry) source.clone();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setDocumentRoot(String DocumentRoot)
    throws ObnoRixException
  {
    try
    {
      this.core.server4.setDocumentRoot(DocumentRoot);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Only stores the flag on the core; no license gate runs.
   */
  public void setFIPSMode(boolean FIPSMode)
    throws ObnoRixException
  {
    try
    {
      this.core.fipsMode = FIPSMode;
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Host, port and port range setters write straight to the endpoint without the license gate.
   */
  public void setHost(String Host)
    throws ObnoRixException
  {
    try
    {
      this.core.endpoint.setHost(Host);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Converts seconds to the core's milliseconds, so 600 becomes 600000. The int multiplication
   * wraps for inputs above 2147483, because 2147484 × 1000 exceeds the int range.
   */
  public void setMetadataFlushTimeout(int MetadataFlushTimeout)
    throws ObnoRixException
  {
    try
    {
      this.core.server4.setMetadataFlushTimeout(MetadataFlushTimeout * 1000);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setMetadataRoot(String MetadataRoot)
    throws ObnoRixException
  {
    try
    {
      this.core.server4.setMetadataRoot(MetadataRoot);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setPort(int Port)
    throws ObnoRixException
  {
    try
    {
      this.core.endpoint.setPort(Port);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setPortRangeFrom(int PortRangeFrom)
    throws ObnoRixException
  {
    try
    {
      this.core.endpoint.setPortRangeFrom(PortRangeFrom);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setPortRangeTo(int PortRangeTo)
    throws ObnoRixException
  {
    try
    {
      this.core.endpoint.setPortRangeTo(PortRangeTo);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseBytes(long connectionID, byte[] body, String name, String type)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseFile(long connectionID, String fileName, String name, String type)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseHeader(long connectionID, String name, String value)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseStatus(long connectionID, int code)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseStream(long connectionID, InputStream body, boolean contentSet, String name, String type)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  public void setResponseString(long connectionID, String body, String name, String charset)
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.getClass();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * A non-empty key replaces the stored key and is published at once, while null and empty strings
   * change nothing. A dash first passes the non-empty branch, briefly storing and publishing "-".
   * The second branch then sets the field to null and publishes an empty string, so the next
   * getRuntimeLicense call looks for a machine key.
   */
  public void setRuntimeLicense(String key)
  {
    if ((key != null) && (key.length() > 0))
    {
      this.runtimeLicense = key;
      NeoOuterLayerEndpoint.setRtk(key);
    }
    if ("-".equals(key))
    {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Unwraps the list's store, which must be a CertificateSpecList or the cast throws
   * ClassCastException. A null list is passed on as null.
   */
  public void setTLSServerChain(CertificateList tlsServerChain)
  {
    this.core.assignTLSServerChain((tlsServerChain != null) ? (CertificateSpecList)tlsServerChain.getStore() : null);
  }

  /**
   * Keeps the core's own users collection as the active one, filled from the caller's collection.
   * The caller's collection object itself is never stored.
   */
  public void setUsers(UserAccountList users)
  {
    UserCollection uc = (users != null) ? (UserCollection)users.getList() : null;
    // Compared by reference: passing the collection that is already active does nothing.
    if (uc != this.core.activeUsers)
    {
      if (uc != null)
      {
        this.core.users.copyFrom(uc);
        this.core.activeUsers = this.core.users;
      }
      else {
        // A null list clears the core collection's state and leaves no active collection, so
        // getUsers then wraps null.
        AuthHelper.clearState(this.core.users);
        this.core.activeUsers = null;
      }
    }
  }

  /**
   * Writes the endpoint's common name, which getWebsiteName reads back.
   */
  public void setWebsiteName(String CommonName)
    throws ObnoRixException
  {
    try
    {
      this.core.endpoint.setCommonName(CommonName);
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The license gate runs before startServer. If no earlier gated call ran, the evaluation dialog
   * or a license failure happens on the first start.
   */
  public void start()
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.startServer();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Also gated, so stop can trigger the first license check when it is called before any other
   * gated method.
   */
  public void stop()
    throws ObnoRixException
  {
    try
    {
      if (!this.initialized)
      {
        checkLicense();
        this.initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.core.stop();
    }
    catch (OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Sets the license with no context, so a license failure in the first gated call is rethrown
   * rather than shown as a dialog.
   */
  public WebDAVServer(String runtimeLicense)
  {
    this(null, runtimeLicense);
  }

  /**
   * Sets a context but no license. The first gated call may then fall back to the evaluation
   * dialog.
   */
  public WebDAVServer(Context context)
  {
    this(context, null);
  }

  /**
   * Shows a non-cancelable message box with an OK button. On a thread with no looper it creates
   * one and blocks in it until OK is pressed. On a thread that already has a looper it shows the
   * dialog and returns at once.
   */
  private void showEvaluationDialog(final String msg)
  {
    // Captured by the click listener, so only a looper started here is ever quit.
    final boolean startedLooper = Looper.myLooper() == null;
    if (startedLooper) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Handler() binds to the current thread's looper, which is why Looper.prepare must run before
    // it on a thread without one.
    final Handler handler = new Handler();
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        if (startedLooper) {
          // Quitting ends the Looper.loop call below and lets checkLicense return.
          handler.getLooper().quit();
        }
      }
    };
    // Not cancelable, so the OK button is the only way to dismiss it. That button is also what
    // releases a temporary looper.
    builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", listener);
    if (startedLooper)
    {
      // No looper on this thread: run a temporary one until the dialog is dismissed.
      handler.post(new Runnable()
      {
        public void run()
        {
          builder.show();
        }
      });
      // Blocks here, processing the posted show and the dialog's messages, until the OK handler
      // quits the looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      // With an existing looper the dialog is shown without waiting, and checkLicense returns
      // while it is still on screen.
      builder.show();
    }
  }

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Because of erasure the cast to T is not checked at run time, so the checked exception is
    // thrown as is. At call sites T is inferred as RuntimeException, which keeps the compiler from
    // demanding a throws clause.
    throw (T) thrown;
  }
}
