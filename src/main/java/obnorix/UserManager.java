/*
 * Gives gated access to a store of user accounts. Each constructor publishes the current runtime
 * key to NeoOuterLayerEndpoint, loads the native library, and builds and initializes a UserStore
 * from this instance and a fresh lock; it ignores failures from either step. Most public
 * operations then run checkLicense the first time, delegate one call to the store, and turn its
 * OperationException into ObnoRixException. The store calls back through the fire methods, which
 * feed the single registered listener. Set the key before the first gated call, because
 * checkLicense reads runtimeLicense at that moment.
 */
package obnorix;

import android.content.DialogInterface;
import android.util.Log;

import java.io.Serializable;

import app.signing.AuthHelper;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.UserManagerEvents;
import app.signing.UserCollection;
import app.signing.UserStore;
import app.signing.ValueUtils;

import obnorix.Base.TElUniversalUsers;

/**
 * Wraps a UserStore. Every call that reaches the store runs the license check once first. Store
 * failures come back as ObnoRixException, and runtime exceptions pass through unchanged.
 */
public class UserManager implements Serializable, SupercoreListener, UserManagerEvents {

  private transient String machineLicense = null;

  /**
   * runtimeLicense has no initializer, so this constructor publishes null to the endpoint. The
   * field initializers written further down, such as core = null and licenseChecked = false, run
   * before this body, so they do not undo its assignments. If the UserStore constructor throws
   * OperationException, core stays null. If only initialize throws, core holds a store that did
   * not finish initializing.
   */
  public UserManager() {
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      obnorix.JNIExtractor.loadLib();
    } catch (Exception ex) {
    }

    try {
      // The store gets this instance and a lock made for this instance alone.
      lock = new Object();
      core = new UserStore(this, lock);
      core.initialize();
    } catch (OperationException ex) {
    }
  }

  /**
   * The key is stored before anything else so the endpoint gets it now and the first license check
   * sees it later.
   */
  public UserManager(String lic) {
    runtimeLicense = lic;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      obnorix.JNIExtractor.loadLib();
    } catch (Exception ex) {
    }

    try {
      lock = new Object();
      core = new UserStore(this, lock);
      core.initialize();
    } catch (OperationException ex) {
    }
  }

  private android.content.Context context;
  
  /**
   * The context is used only to show the evaluation dialog. checkLicense sets it to null after its
   * first run, whatever the outcome.
   */
  public UserManager(android.content.Context context) {
	this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      obnorix.JNIExtractor.loadLib();
    } catch (Exception ex) {
    }

    try {
      lock = new Object();
      core = new UserStore(this, lock);
      core.initialize();
    } catch (OperationException ex) {
    }
  }

  
  /**
   * Combines the key and context constructors: both are stored before the endpoint and the library
   * are touched.
   */
  public UserManager(android.content.Context context, String lic) {
    runtimeLicense = lic;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      obnorix.JNIExtractor.loadLib();
    } catch (Exception ex) {
    }

    try {
      lock = new Object();
      core = new UserStore(this, lock);
      core.initialize();
    } catch (OperationException ex) {
    }
  }
  
  private String runtimeLicense;

  /**
   * A non-empty stored key is returned as it is. Otherwise the key is looked up with
   * LicenseChecker.checkMachineKey, using the same code 606 that checkLicense uses, and cached in
   * the field. Errors that mean the VM is failing are rethrown. Any other exception is ignored and
   * the field keeps its old value. Example: if the field holds "" and the lookup throws, "" is
   * published and returned. A null field comes back as "".
   */
  public String getRuntimeLicense() {
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
      return runtimeLicense;
    }

    try {
      runtimeLicense = LicenseChecker.checkMachineKey(606, UserManager.class, new int[1]);
    } catch (java.lang.ThreadDeath ex) {
      throw ex;
    } catch (java.lang.OutOfMemoryError ex) {
      throw ex;
    } catch (java.lang.VirtualMachineError ex) {
      throw ex;
    } catch (Exception ex) {
    }
    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and empty values change nothing. The value "-" first passes the first test and is stored
   * like a key. The second test then clears the field and publishes an empty key, so "-" works as
   * a reset.
   */
  public void setRuntimeLicense(String value) {
    if ((value != null) && (value.length() > 0)) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  
  /**
   * Set to true after checkLicense returns, and also inside it when the evaluation dialog is
   * shown. If the check throws, it stays false and the next gated call checks again.
   */
  private boolean licenseChecked = false;

  /**
   * Checks runtimeLicense with LicenseChecker under code 606. A RuntimeException is logged. It
   * becomes an evaluation dialog only when a context is present and the message contains neither
   * "code: N" nor "code: O"; otherwise it is rethrown to the gated caller. The finally block
   * clears the context on every exit, so one instance can show the dialog at most once.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(606, UserManager.class, runtimeLicense);
    } catch (java.lang.ThreadDeath ex) {
      throw ex;
    } catch (java.lang.OutOfMemoryError ex) {
      throw ex;
    } catch (java.lang.VirtualMachineError ex) {
      throw ex;
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2024", ex.getMessage());
      if ((context != null) && (!ex.getMessage().contains("code: N")) && (!ex.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2024 (UserManager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.componentvendor.example.");
        licenseChecked = true;
        return;
      }

      throw ex;
    } finally {
      context = null;
    }
  }

  /**
   * A single listener slot. Adding replaces any earlier listener, and removing empties the slot.
   */
  private transient UserManagerEventListener eventListener = null;

  public synchronized void addUserManagerEventListener(UserManagerEventListener lsn) {
    eventListener = lsn;
  }

  public synchronized void removeUserManagerEventListener(UserManagerEventListener lsn) {
    eventListener = null;
  }

  /**
   * Does nothing when no listener is set. If the handler throws, the throwable is wrapped and
   * recorded on the store instead of being sent back through error, so the failing handler is not
   * called again.
   */
  public void fireError(int eventErrorCode, String eventDescription) {
    if (eventListener != null) {
      UserManagerErrorEvent e = new UserManagerErrorEvent(this);
      e.errorCode = eventErrorCode;
      e.description = eventDescription;
      try {
        eventListener.error(e);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        core.recordException(ex);
      }
    }
  }

  /**
   * If the handler throws, the throwable is wrapped and its code and message are passed to the
   * listener's error handler; then it is recorded on the store. If the error handler throws too,
   * that exception propagates and recording does not happen.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      UserManagerNotificationEvent e = new UserManagerNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        UserManagerErrorEvent eex = new UserManagerErrorEvent(this);
        eex.errorCode = ex.code;
        eex.description = ex.getMessage();
        eventListener.error(eex);
        core.recordException(ex);
      }
    }
  }

  /**
   * Error handling matches fireNotification. The operation code, details string and object go into
   * the event's opId, id and obj fields.
   */
  @Override
  public void fireSupercoreIntercept(int opDesc, String opDetailsXML, Object opObject) {
    if (eventListener != null) {
      UserManagerSupercoreInterceptEvent e = new UserManagerSupercoreInterceptEvent(this);
      e.opId = opDesc;
      e.id = opDetailsXML;
      e.obj = opObject;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        UserManagerErrorEvent eex = new UserManagerErrorEvent(this);
        eex.errorCode = ex.code;
        eex.description = ex.getMessage();
        eventListener.error(eex);
        core.recordException(ex);
      }
    }
  }

  /**
   * The store's result for the user data is returned as it is. This method shows the gate shared
   * by the other operations: licenseChecked becomes true only if checkLicense returns normally,
   * and the key is then published again before the store is called.
   */
  public int addUser(String userData) throws ObnoRixException {
    int result = 0;

    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.addUser(userData);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Returns the store's getConfig answer for the configuration string.
   */
  public String config(String configurationString) throws ObnoRixException {
    String result = "";
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.getConfig(configurationString);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;

  }

  public void dispose() throws ObnoRixException {
    // Nothing to release.
  }

  /**
   * Passes the action name and parameters unchanged to the store's executeAction and returns its
   * string.
   */
  public String doAction(String actionName, String actionParams) throws ObnoRixException {
    String result = "";
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.executeAction(actionName, actionParams);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;

  }

  /**
   * Returns the bytes from the store's exportUsers for the password. The method returns null only
   * if the store returns null.
   */
  public byte[] exportBytes(String password) throws ObnoRixException {
    byte[] result = null;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.exportUsers(password);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Declares no checked exception, but an OperationException is still wrapped in ObnoRixException
   * and thrown through rethrowUnchecked. Callers can therefore receive a checked exception they
   * were not made to catch.
   */
  public void exportToFile(String fileName, String password) {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        // With no current list, for example after setUsers(null), ValueUtils.throwHexError stops
        // the export before anything is written.
        if (core.currentList == null) {
          ValueUtils.throwHexError(0x100002, "The user list is empty");
        }

        // A separate container is given the store's realm, filled from the store's userList, and
        // then saved to the named file under the password.
        TElUniversalUsers list = new TElUniversalUsers();
        // Runtime exceptions and VM errors from the save are held and rethrown after the block
        // with their original type. Anything else goes to the outer handler.
        Throwable exception = null;
        try {
          list.setAuthRealm(core.authRealm);
          core.userList.exportTo(list);
          list.setFileName(fileName);
          list.setFilePassword(password);
          list.save();
        } catch (java.lang.RuntimeException x) {
          exception = x;
        } catch (java.lang.ThreadDeath x) {
          exception = x;
        } catch (java.lang.OutOfMemoryError x) {
          exception = x;
        } catch (java.lang.VirtualMachineError x) {
          exception = x;
        }
        if (exception != null) {
          if (exception instanceof java.lang.RuntimeException) {
            throw ((java.lang.RuntimeException) exception);
          } else {
            throw ((java.lang.Error) exception);
          }
        }
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw rethrowUnchecked(new ObnoRixException(ex));
    }
  }

  /**
   * Writes the users to the caller's stream through the store's saveUsers.
   */
  public void exportToStream(java.io.OutputStream outStream, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        core.saveUsers(outStream, password);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the store's string for the user at the given position. This method does not check the
   * position.
   */
  public String exportUser(int number) throws ObnoRixException {
    String result = "";
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.getUserData(number);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Calls dispose on collection. The finally block makes super.finalize run even if dispose
   * throws.
   */
  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Assigned by the constructors. It stays null if the UserStore constructor threw.
   */
  private UserStore core = null;
  /**
   * Given to the store. This class never synchronizes on it itself.
   */
  private Object lock = null;

  /**
   * Empties and resets the store's own userList and makes it the current list, so getUsers then
   * wraps an empty list instead of null.
   */
  public void createNew() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        core.userList.clear();
        core.userList.reset();
        core.currentList = core.userList;
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The store's loadUsersFromBytes takes the password before the data, which is the reverse of
   * this method's parameter order. append is passed through unchanged.
   */
  public void importBytes(byte[] input, String password, boolean append) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        core.loadUsersFromBytes(password, input, append);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Loads from the named file through the store's loadUsersFromFile. The password and append are
   * passed through unchanged.
   */
  public void importFromFile(String sourceFile, String password, boolean append) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        core.loadUsersFromFile(sourceFile, password, append);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Reads users from the caller's stream through the store's loadUsers, with password and append
   * passed through.
   */
  public void importFromStream(java.io.InputStream input, String password, boolean append) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        core.loadUsers(input, password, append);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Adds one user from the data through addUserFromData and returns the store's integer result.
   */
  public int importUser(String data) throws ObnoRixException {
    int result = 0;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.addUserFromData(data);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Reads the store flag directly without the license gate, so it works before any gated call.
   */
  public boolean isFIPSMode() {
    return core.fipsMode;
  }

  /**
   * Writes the store flag directly without running the license gate.
   */
  public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
    try {
      core.fipsMode = fipsMode;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * After the gate, delegates the whole reset to the store's reset5.
   */
  public void reset() throws java.lang.ClassNotFoundException, ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        core.reset5();
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Has no license gate. The wrapper holds null while there is no current list.
   */
  public UserAccountList getUsers() {
    return new UserAccountList(core.currentList, false);
  }

  /**
   * Compares by identity: a value that wraps the store's current list changes nothing. Any other
   * list is copied into the store's own userList, which then becomes current. Null clears userList
   * through AuthHelper.clearState and leaves no current list, which exportToFile then refuses.
   */
  public void setUsers(UserAccountList value) {
    UserCollection avalue = (value != null) ? ((UserCollection) value.getList()) : null;
    UserStore store = core;
    if (avalue != store.currentList) {
      if (avalue != null) {
        store.userList.copyFrom(avalue);
        store.currentList = store.userList;
      } 
      else {
        AuthHelper.clearState(store.userList);
        store.currentList = null;
      }
    }
  }

  /**
   * Scans the store's own userList, not the current list. Names are compared with
   * ValueUtils.sameText, and the password is checked only on a name match. The first account that
   * passes returns true; an empty list or no match returns false.
   */
  public boolean verifyUser(String userName, String password) throws ObnoRixException {
    boolean result = false;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        UserStore store = core;
        int count = store.userList.items.size();
        for (int i = 0; i < count; i++) {
          if (ValueUtils.sameText(store.userList.getItem(i).account.getName(), userName)
              && store.userList.getItem(i).account.isValidPassword(password)) {
            result = true;
            break;
          }
        }
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  /**
   * Checking the key for the named user is left to the store's checkCredentials.
   */
  public boolean verifyUserKey(String userName, byte[] keyData) throws ObnoRixException {
    boolean result = false;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      {
        result = core.checkCredentials(userName, keyData);
      }
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
    return result;
  }

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String value) {
  }
  
  /**
   * Shows a dialog with the text that cannot be cancelled. On a thread with no Looper it prepares
   * one, posts the show to it and runs the loop, blocking until OK quits that looper. On a thread
   * that already has a looper, the dialog is shown directly and the call returns at once.
   */
  private void showEvaluationDialog(final String text) {
    boolean isUIThread = (android.os.Looper.myLooper() == null);
    if (isUIThread) {
      android.os.Looper.prepare();
    }
    final android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(context);

    // Created after any prepare, because a Handler built without arguments binds to the looper of
    // the current thread.
    final android.os.Handler handler = new android.os.Handler();

    final boolean finalIsUIThread = isUIThread;

    dlg.setMessage(text).setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            if (finalIsUIThread) {
              android.os.Looper.myLooper().quit();
              Log.d("SSL", "Quitting looper!");
            }
          };
        });
    if (isUIThread) {
      handler.post(new Runnable() {
        public void run() {
          dlg.show();
        }
      });

      android.os.Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      dlg.show();
    }
  }

  // Lets a checked exception pass through a method that declares none.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // At the call site T is inferred as RuntimeException, so the compiler asks for no throws
    // clause. The cast is erased, and the original ObnoRixException is what actually gets thrown.
    throw (T) thrown;
  }
}
