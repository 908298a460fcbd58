/*
 * Exposes SFTP file, directory, command and connection operations by delegating each call to one
 * SftpSessionClient created and configured in the constructor. Most operations run a one-time
 * runtime key check before delegating, and they turn the session's OperationException into
 * ObnoRixException. Property accessors read or write the session's fields or its inner client
 * directly, without the key check. The session is given this object as its listener, so its
 * callbacks arrive at the fire* methods. Each fire* method copies its arguments into an event
 * object, calls the single registered listener and copies any fields the listener may change back
 * into the caller's one-element arrays.
 */
package obnorix;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import app.signing.CodeUtils;
import app.signing.KeyHolder;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SftpEventListener;
import app.signing.SftpSessionClient;
import app.signing.SupercoreListener;

import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBFileTransferMode;

/**
 * SFTP client.
 */
public class SFTPClient implements java.io.Serializable, SftpEventListener, SupercoreListener {
  
  // Container for the connection session
  private SftpSessionClient session = null;
  
  private transient String spareText = null;
  
  // Passed to the session when it is created
  private Object lock = null;
  
  /**
   * The only listener slot. Adding a listener replaces the previous one. Because the field is
   * transient, a deserialized instance has no listener until one is added again.
   */
  private transient SFTPClientEventListener eventListener = null;
  /**
   * Append the data to the end of the existing file.
   */
  public static final int cftmAppendToEnd = 2;
  
  /**
   * Overwrite any existing file.
   */
  public static final int cftmOverwrite = 0;
  
  /**
   * File exists, overwrite only if the sizes are different.
   */
  public static final int cftmOverwriteIfDiffSize = 4;
  
  /**
   * File exists, rename the existing file.
   */
  public static final int cftmRenameExistingTarget = 6;
  
  /**
   * File exists, attempt to resume the transfer.
   */
  public static final int cftmResume = 3;
  
  /**
   * File exists, save the new file with a new name.
   */
  public static final int cftmSaveWithNewName = 5;
  
  /**
   * File exists, skip the file.
   */
  public static final int cftmSkip = 1;
  
  /**
   * Starts false, so the first gated operation runs checkLicense. It becomes true after a check
   * that returns normally or that ends in the evaluation dialog. Once true, later operations skip
   * the check for the life of the object.
   */
  private boolean licenseChecked = false;
  
  /**
   * Set by the constructor, setRuntimeLicense or getRuntimeLicense. It is handed both to
   * LicenseChecker and to NeoOuterLayerEndpoint.setRtk, so the two stay in step whenever the key
   * changes.
   */
  private String licenseKey;
  
  /**
   * Used only to build the evaluation dialog. checkLicense clears it on every exit, so only the
   * first check can show a dialog.
   */
  private android.content.Context context;
  
  /**
   * Runs the runtime key check for product id 801. A RuntimeException is logged first. If a
   * context is still held and the message contains neither "code: N" nor "code: O", the dialog is
   * shown and the exception is swallowed. Every other failure is rethrown unchanged to the gated
   * caller.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(801, SFTPClient.class, licenseKey);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      // For example, a message containing "code: N" is rethrown even when a context exists. A
      // message containing neither marker, with a context set, leads to the dialog. With no
      // context, every failure is rethrown.
      if (context != null && !(e.getMessage().contains("code: N"))
                          && !(e.getMessage().contains("code: O"))) {  
      showEvaluationDialog("ObnoRix 2024 (SFTPClient component).\r\n" +
      "This application uses an evaluation version of the component. "+
      "You may test it for a period of 30 days as specified in the Licensing "+
      "Agreement.  Further use requires a license.  For more information, please visit "+
      "www.vendor.example.");
      // Marking the check done here means a caller that got the dialog is not asked again. The
      // gated caller sets the flag again after this returns, which has no further effect.
      licenseChecked = true;                    
      } else {
        throw e;
      }
    } finally {
      // Runs whether the check passed, showed the dialog or threw. A later check, for example
      // after a failure that left licenseChecked false, therefore has no context and can only
      // rethrow.
      context = null;
    }
  }
  
  /**
   * With no context and no key, a failed check can never show the dialog. A key can still be
   * supplied later through setRuntimeLicense.
   */
  public SFTPClient() throws java.lang.ClassNotFoundException {
    // call our preferred constructor
    this(null, null);
  }
  
  /**
   * Keeps the context so the first failing key check can show the evaluation dialog.
   */
  public SFTPClient(android.content.Context context) throws java.lang.ClassNotFoundException {
    // call our preferred constructor
    this(context, null);
  }
  
  /**
   * Shows a modal alert built on the stored context. On a thread without a Looper the method
   * blocks until OK is pressed. On a thread that already has one, it returns as soon as the dialog
   * is shown.
   */
  private void showEvaluationDialog(String message) {
    // Show eval message using Android look and feel
    boolean withLooping = Looper.myLooper() == null;
    // The no-argument Handler below binds to the current thread's Looper, so prepare must come
    // first on a thread that lacks one.
    if (withLooping) Looper.prepare();
    final android.app.AlertDialog.Builder builder = 
      new android.app.AlertDialog.Builder(context);
    final Handler handler = new Handler();
    // The listener is the only way out of the temporary loop started below, because it quits the
    // looper after dismissing the dialog.
    final DialogInterface.OnClickListener listener = 
        new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // leave the temporary message loop started below
        if (withLooping) Looper.myLooper().quit();
      }
    };
    // Making the dialog not cancelable leaves the OK button as the only exit. In the looping case
    // that is the only path that ends Looper.loop.
    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", listener);
    if (withLooping) {
      // Posting defers the show until the loop is running on this thread, so the dialog's messages
      // are processed.
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      // Blocks here until the OK handler calls quit on this thread's looper, and then execution
      // continues.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }
  /**
   * The main constructor; the other constructors delegate here. It records the key and context,
   * and it runs the NeoOuterLayerEndpoint connect and key steps before any session exists. It then
   * loads the native library, ignoring any failure, and creates and configures the session. The
   * key check is not run here but on the first gated operation, so the dialog can appear later
   * than construction.
   */
  public SFTPClient(android.content.Context context, String licenseKey) throws java.lang.ClassNotFoundException {
    this.licenseKey = licenseKey;
    this.context = context;
    obnorix.NeoOuterLayerEndpoint.connectToSupercore();
    obnorix.NeoOuterLayerEndpoint.setRtk(this.licenseKey);
    
    try {
      // A load failure is swallowed, so construction continues and any problem shows up only when
      // the session is used.
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // Nothing to do
    }
    // If any configuration step throws OperationException, the remaining steps are skipped without
    // notice. Settings after the failing step keep whatever values the session already had.
    try {
      lock = new Object();
      // Create the session and apply the default settings
      session = new SftpSessionClient(this, lock);
      session.resetAuthAttempts(1);
      session.enableAutoAdjust(true);
      // Zero is the same value as cftmOverwrite, which getConflictResolutionMode also reports when
      // no mode is set.
      session.setTransferMode(0);
      session.setDownloadBlockSize(65536);
      session.applyDefaults();
      session.disableForceCompression(false);
      session.resetMaxVersion(6);
      session.resetMinVersion(0);
      session.clearPassword("");
      session.setPipelineLength(32);
      session.clearTrustedKeysPath("");
      session.setUploadBlockSize(32256);
      session.clearUsername("");
      session.disableUtf8(false);
    } catch (OperationException e) {
      // ignored
    }
    
    // If the SftpSessionClient constructor itself threw, session is still null and this call
    // throws NullPointerException. The constructor therefore never completes without a session.
    session.getClass();
  }
  /**
   * No context is held, so a failed key check rethrows instead of showing the dialog.
   */
  public SFTPClient(String licenseKey) throws java.lang.ClassNotFoundException {
    this(null, licenseKey);
  }
  
  
  /**
   * Returns the absolute path of the specified file.
   */
  public String absolutePath(String path) throws ObnoRixException {
    // Every gated operation uses this block. The first call runs checkLicense, sets the flag and
    // resends the key to NeoOuterLayerEndpoint. A RuntimeException from the check is not caught
    // here, because only OperationException is wrapped, so it reaches the caller and the next call
    // retries the check.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Returns the session's resolution of the path. Any session failure arrives as
      // OperationException and is wrapped below.
      return session.getAbsolutePath(path);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Replaces any listener set earlier, because only one is held.
   */
  public synchronized void addSFTPClientEventListener(SFTPClientEventListener listener) {
    eventListener = listener;
  }
  
  /**
   * Changes the working directory on the remote server.
   */
  public void changeDir(String path) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Changes the session's current directory, which getCurrentDir later resolves.
      session.changeDir(path);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Gated like the operations, and passes the configuration string to the session unchanged,
   * returning its reply.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.config(configurationString);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Connects to the specified SSH server.
   */
  public void connect(String host, int port) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // The key check runs before the connect attempt, so a rejected key stops the connection from
      // being opened at all.
      session.connect(host, port);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Creates a link to a sourcePath named destPath.
   */
  public void createLink(String sourcePath, String destPath, boolean createSymbolic) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // createSymbolic is passed through unchanged; the session decides between a symbolic and a
      // hard link.
      session.createLink(sourcePath, destPath, createSymbolic);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Deletes an existing directory.
   */
  public void deleteDir(String dir) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.deleteDir(dir);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Deletes the file specified in remoteFile from the SSH server.
   */
  public void deleteFile(String remoteFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.deleteFile(remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Deletes all files matching the specified pattern, optionally, recursively.
   */
  public void deleteFiles(String remoteDir, String filePattern, boolean recursive, boolean deleteDirs, int conflictMode) throws ObnoRixException {
    // The session's removeFiles takes the conflict mode second, ahead of the pattern, so the
    // argument order differs from this method's signature.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.removeFiles(remoteDir, conflictMode, filePattern, recursive, deleteDirs);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Checks if a directory exists on the remote server.
   */
  public boolean dirExists(String dir) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.dirExists(dir);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Only touches the session reference and does not close the connection. Closing is done by
   * disconnect.
   */
  public void dispose() throws ObnoRixException {
    try {
    
      if (session != null) {
        session.getClass();
      }
      
      
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Performs an additional action.
   */
  public String doAction(String action, String parameters) throws ObnoRixException {
    // Both strings are forwarded unchanged and the session's reply is returned as is.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.doAction(action, parameters);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Downloads a file from the server.
   */
  public byte[] downloadBytes(String remoteFile) throws ObnoRixException {
    // Returns the whole remote file as one byte array held in memory.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.downloadBytes(remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Downloads a file from the server.
   */
  public void downloadFile(String remoteFile, String localFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.downloadFile(remoteFile, localFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Downloads multiple files from the server.
   */
  public void downloadFiles(String fileMask, String localFileMask, boolean portableMasks, int conflictMode) throws ObnoRixException {
    // The session's downloadFiles takes the conflict mode first, ahead of the masks.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.downloadFiles(conflictMode, fileMask, localFileMask, portableMasks);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Downloads a file from the server.
   */
  public void downloadStream(String remoteFile, java.io.OutputStream stream) throws ObnoRixException {
    // The session takes the stream first and the remote path second.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.downloadStream(stream, remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Executes a SSH command.
   */
  public byte[] executeSSHCommand(String command) throws ObnoRixException {
    // Returns the command's output from the session as raw bytes, with no decoding to text.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.executeCommand(command);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Checks if a file exists on the remote server.
   */
  public boolean fileExists(String remoteFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.fileExists(remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Calls dispose during garbage collection. The finally block makes sure the superclass finalizer
   * still runs when dispose throws.
   */
  @Override
  public void finalize() throws java.lang.Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }
  
  
  /**
   * Not gated by the key check, so it can be called before any operation.
   */
  public String getAbout() {  
    return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * Returns the size of the specified file.
   */
  public long getFileSize(String remoteFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.getFileSize(remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key, ignoring any exception. A non-null result is stored and pushed to NeoOuterLayerEndpoint,
   * and a null result is reported as the empty string.
   */
  public String getRuntimeLicense() {
    if (licenseKey != null && licenseKey.length() > 0) return licenseKey;
    try {
      licenseKey = LicenseChecker.checkMachineKey(801, SFTPClient.class, new int[1]);
    } catch (Exception ex) { }
    if (licenseKey != null) obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
    return licenseKey == null ? "" : licenseKey;
  }
  
  /**
   * Lists the current directory.
   */
  public String listDir(boolean useCache, boolean excludeSubdirs) throws ObnoRixException {
    // Returns the listing as one string. Entries may also be reported one by one through
    // fireListEntry.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.listDir(useCache, excludeSubdirs);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Creates a new directory.
   */
  public void makeDir(String dir) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.makeDir(dir);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Clears the slot whatever listener is passed, since only one is held.
   */
  public synchronized void removeSFTPClientEventListener(SFTPClientEventListener listener) {
    eventListener = null;
  }
  
  /**
   * Renames a file.
   */
  public void renameFile(String remoteFromFile, String remoteToFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.renameFile(remoteFromFile, remoteToFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Retrieves the attributes of the specified remote path.
   */
  public String requestAttributes(String RemotePath, boolean followLinks) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return session.requestAttributes(RemotePath, followLinks);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  public void setAbout(String value) {
    // intentionally empty
  }
  
  /**
   * Changes the file attributes.
   */
  public void setAttributes(String remoteFile, String mode) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.setAttributes(remoteFile, mode);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Specifies how to behave when the destination file already exists; takes one of the cftm* constants.
   */
  public void setConflictResolutionMode(int conflictMode) throws ObnoRixException {
    // Not gated by the key check. The int is passed straight to the session, so it is expected to
    // be one of the cftm constants; the getter maps the session's enum back to them.
    try {
      session.setTransferMode(conflictMode);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * A non-empty key is stored and pushed. The special value "-" clears it: the first branch
   * briefly stores "-", then the second sets the key to null and pushes an empty key. A null or
   * empty argument changes nothing.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      licenseKey = key;
      obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
    }
    if ("-".equals(key)) {
      licenseKey = null;
      obnorix.NeoOuterLayerEndpoint.setRtk("");
    }
  }
  
  /**
   * Uploads a file to the SFTP server.
   */
  public void uploadBytes(byte[] data, String remoteFile) throws ObnoRixException {
    // Sends the whole array as the contents of the remote file.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.uploadBytes(data, remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Uploads a file to the server.
   */
  public void uploadFile(String localFile, String remoteFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.uploadFile(localFile, remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Uploads multiple files to the server.
   */
  public void uploadFiles(String fileMask, String remoteFileMask, boolean recursive, int conflictMode) throws ObnoRixException {
    // The session takes the conflict mode first, ahead of the masks and the recursive flag.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.uploadFiles(conflictMode, fileMask, remoteFileMask, recursive);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Uploads a file to the SFTP server.
   */
  public void uploadStream(java.io.InputStream data, String remoteFile) throws ObnoRixException {
    // The session reads from the given stream. This method neither closes it nor resets its
    // position.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.uploadStream(data, remoteFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Returns the number of authentication attempts the component will make in the absence of successful authentication.
   */
  public int getAuthAttempts() {
    // Property getters and setters like this one go to session.client or the session's own fields
    // directly and never run the key check.
    return session.client.getAuthAttempts();
  }
  
  /**
   * Sets the number of authentication attempts the component will make in the absence of successful authentication.
   */
  public void setAuthAttempts(int newAuthAttempts) throws ObnoRixException {
    try {
      session.client.setAuthAttempts(newAuthAttempts);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Switches the encryption module into FIPS mode.
   */
  public boolean isFIPSMode() {
    // A plain field on the session rather than a value read from the inner client.
    return session.fipsMode;
  }
  
  /**
   * Switches the encryption module into FIPS mode.
   */
  public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
    try {
      session.fipsMode = newFIPSMode;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * True if you want the component to compress data before sending it to the server. False if you do not.
   */
  public boolean isForceCompression() {
    return session.client.getForceCompression();
  }
  
  /**
   * True if you want the component to compress data before sending it to the server. False if you do not.
   */
  public void setForceCompression(boolean newForceCompression) throws ObnoRixException {
    try {
      session.client.setForceCompression(newForceCompression);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The client's SSH key.
   */
  public SSHKey getKey() {
    // Builds a new SSHKey wrapper on every call. It returns null when the session holds no client
    // key.
    return (session.clientKey != null) ? new SSHKey(session.clientKey) : null;
  }
  
  /**
   * The client's SSH key.
   */
  public void setKey(SSHKey newKey) throws ObnoRixException {
    // A null key, or one whose getKeyImpl returns null, removes the session's client key.
    // Otherwise the existing holder is reused, or one is created, and then loaded from the
    // supplied key's inner key.
    try {
      KeyHolder keyImpl = 
          (newKey != null) ? newKey.getKeyImpl() : null;
      if (keyImpl == null) {
        if (session.clientKey != null) {
          session.clientKey = null;
        }
      } else {
        if (session.clientKey == null) {
          session.clientKey = new KeyHolder();
        }
        // The holder is filled through assign rather than replaced, so the session keeps the same
        // KeyHolder object across calls.
        session.clientKey.assign(keyImpl.key);
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The highest version of SFTP protocol supported.
   */
  public int getMaxSFTPVersion() {
    // The protocol version bounds live on the session itself. The constructor starts them at 0 and
    // 6.
    return session.maxVersion;
  }
  
  /**
   * The highest version of SFTP protocol supported.
   */
  public void setMaxSFTPVersion(int newMaxSFTPVersion) throws ObnoRixException {
    try {
      session.maxVersion = newMaxSFTPVersion;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The lowest version of SFTP protocol supported.
   */
  public int getMinSFTPVersion() {
    return session.minVersion;
  }
  
  /**
   * The lowest version of SFTP protocol supported.
   */
  public void setMinSFTPVersion(int newMinSFTPVersion) throws ObnoRixException {
    try {
      session.minVersion = newMinSFTPVersion;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Your password.
   */
  public String getPassword() {
    return session.client.getPassword();
  }
  
  /**
   * Your password.
   */
  public void setPassword(String newPassword) throws ObnoRixException {
    try {
      session.client.setPassword(newPassword);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The number of requests the component may send before receiving the response from previous requests.
   */
  public int getPipelineLength() {
    return session.client.getPipelineLength();
  }
  
  /**
   * The number of requests the component may send before receiving the response from previous requests.
   */
  public void setPipelineLength(int newPipelineLength) throws ObnoRixException {
    try {
      session.client.setPipelineLength(newPipelineLength);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Path to a file containing trusted SSH keys.
   */
  public String getTrustedKeysFile() {
    // The trusted-keys file path is a plain session field, which the constructor starts at the
    // empty string.
    return session.knownHostsPath;
  }
  
  /**
   * Path to a file containing trusted SSH keys.
   */
  public void setTrustedKeysFile(String newTrustedKeysFile) throws ObnoRixException {
    try {
      session.knownHostsPath = newTrustedKeysFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Your username.
   */
  public String getUsername() {
    return session.client.getUsername();
  }
  
  /**
   * Your username.
   */
  public void setUsername(String newUsername) throws ObnoRixException {
    try {
      session.client.setUsername(newUsername);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Whether the transfer block size is adjusted automatically.
   */
  public boolean isAutoAdjustTransferBlock() {
    return session.client.getAutoAdjustTransferBlock();
  }
  
  /**
   * Whether the transfer block size is adjusted automatically.
   */
  public void setAutoAdjustTransferBlock(boolean newAutoAdjustTransferBlock) throws ObnoRixException {
    try {
      session.client.setAutoAdjustTransferBlock(newAutoAdjustTransferBlock);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The block size to use during file download.
   */
  public int getDownloadBlockSize() {
    return session.client.getDownloadBlockSize();
  }
  
  /**
   * The block size to use during file download.
   */
  public void setDownloadBlockSize(int newDownloadBlockSize) throws ObnoRixException {
    try {
      session.client.setDownloadBlockSize(newDownloadBlockSize);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * The block size to use during file upload.
   */
  public int getUploadBlockSize() {
    return session.client.getUploadBlockSize();
  }
  
  /**
   * The block size to use during file upload.
   */
  public void setUploadBlockSize(int newUploadBlockSize) throws ObnoRixException {
    try {
      session.client.setUploadBlockSize(newUploadBlockSize);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Whether UTF-8 is used for the character encoding.
   */
  public boolean isUseUTF8() {
    return session.client.getUseUTF8();
  }
  
  /**
   * Whether UTF-8 is used for the character encoding.
   */
  public void setUseUTF8(boolean newUseUTF8) throws ObnoRixException {
    try {
      session.client.setUseUTF8(newUseUTF8);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Like the getters below, it wraps the session field in a new object on each call, and returns
   * null while the field is unset.
   */
  public ExternalCrypto getExternalCrypto() {
    return (session.authState != null) ? new ExternalCrypto(session.authState) : null;
  }
  
  public ProxySettings getProxy() {
    return (session.proxyConfig != null) ? new ProxySettings(session.proxyConfig) : null;
  }
  
  public SocketSettings getSocketSettings() {
    return (session.connectionConfig != null) ? new SocketSettings(session.connectionConfig) : null;
  }
  
  /**
   * Represents the SSH connection state.
   */
  public SSHConnectionInfo getConnectionInfo() {
    return (session.sessionInfo != null) ? new SSHConnectionInfo(session.sessionInfo) : null;
  }
  
  /**
   * Specifies how to behave in case of a conflict.
   */
  public int getConflictResolutionMode() {
    // Maps the session's enum back to the cftm constants. A null mode, or a value not listed,
    // yields cftmOverwrite, which is 0. For example, ftmResume returns cftmResume, which is 3.
    int returnValue;
    returnValue = cftmOverwrite;
    if (session.transferMode != null) {
      if (session.transferMode == TSBFileTransferMode.ftmOverwrite) { returnValue = cftmOverwrite; } else
      if (session.transferMode == TSBFileTransferMode.ftmSkip) { returnValue = cftmSkip; } else
      if (session.transferMode == TSBFileTransferMode.ftmAppendToEnd) { returnValue = cftmAppendToEnd; } else
      if (session.transferMode == TSBFileTransferMode.ftmResume) { returnValue = cftmResume; } else
      if (session.transferMode == TSBFileTransferMode.ftmOverwriteIfDiffSize) { returnValue = cftmOverwriteIfDiffSize; } else
      if (session.transferMode == TSBFileTransferMode.ftmSaveWithNewName) { returnValue = cftmSaveWithNewName; } else
      if (session.transferMode == TSBFileTransferMode.ftmRenameExistingTarget) { returnValue = cftmRenameExistingTarget; }
    }
    return returnValue;
  }
  
  /**
   * Represents the SSH server's key.
   */
  public SSHKey getServerKey() {
    return (session.serverKey != null) ? new SSHKey(session.serverKey) : null;
  }
  
  /**
   * The current list entry.
   */
  public FTPListEntry getCurrentListEntry() {
    return (session.currentEntry != null) ? new FTPListEntry(session.currentEntry) : null;
  }
  
  public SSHSettings getSSHSettings() {
    return (session.algorithmList != null) ? new SSHSettings(session.algorithmList) : null;
  }
  
  /**
   * Maps a single-bit value to its bit position. For example, 0x10 gives 4 and 0x40 gives 6. Any
   * other value, including 0 or a value with several bits set, gives 0, which cannot be told apart
   * from 0x01.
   */
  public int getVersion() {
    switch (session.client.getVersion()) {
      case 0x00000001: return 0;
      case 0x00000002: return 1;
      case 0x00000004: return 2;
      case 0x00000008: return 3;
      case 0x00000010: return 4;
      case 0x00000020: return 5;
      case 0x00000040: return 6;
    }
    return 0;
  }
  
  /**
   * Gated like the operations, and it needs a connection. checkConnected's OperationException is
   * wrapped like the others.
   */
  public String getCurrentDir() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.checkConnected();
      try {
        // Runs the session's before-operation step ahead of the path request. Any failure in this
        // step or the next one lands in the inner catch.
        session.beforeOperation(0, "SFTPClient.BeforeGetCurrentDir.SFTPClient", session.client);
        // Resolves the stored directory to an absolute path and keeps the result for the next
        // call. Any failure sets it to "." and returns that instead of throwing.
        session.currentDir = session.client.requestAbsolutePath(session.currentDir);
      } catch (Throwable ex2) { session.currentDir = "."; }
      return session.currentDir;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Reports the status of the connection.
   */
  public boolean isConnected() { boolean returnValue; returnValue = session.client.getActive(); return returnValue; } 
  /**
   * Gated, then the session's reset is called.
   */
  public void reset() throws java.lang.ClassNotFoundException,ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.reset();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Disconnects from the SSH server.
   */
  public void disconnect() {
    OperationException ex = null;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // When the client is not active, only the internal socket, if any, is closed. Errors from
      // that close are ignored and the method returns without error.
      if (!session.client.getActive()) {
        try {
          if (session.client.getInternalSocket() != null) {
            session.client.getInternalSocket().close(true);
          }
        } catch (Throwable ex2) {
          // Nothing to do: best effort did
        }
        return;
      };
      try {
        // Errors from closing an active client are passed to CodeUtils.throwWithMessage with the
        // text "Disconnect failed".
        session.client.close(true);
      } catch (Exception e) {
        CodeUtils.throwWithMessage(e, "Disconnect failed");
      }
    } catch (OperationException e) {
      ex = e;
    }
    if (ex != null) throw new ObnoRixException(ex);
  }
  
  /**
   * Sends a custom SFTP command and returns the result.
   */
  public byte[] extensionCmd(String cmd, byte[] param) {
    // Sends the command, collects the reply in a memory stream and returns all of its bytes.
    // Exceptions go to CodeUtils.throwWithMessage. Throwables that are not Exceptions are rethrown
    // unchanged through rethrowUnchecked.
    OperationException ex = null;
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        obnorix.NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      session.checkConnected();
      try {
        session.beforeOperation(0, "SFTPClient.BeforeRenameFile.SFTPClient", session.client);
        
        TElMemoryStream ms = new TElMemoryStream();
        byte[] b = null;
        Throwable tr = null;
        // The failure is held and rethrown below, so that only the capture happens inside this
        // block.
        try {
          session.client.extensionCmd(cmd, param, ms);
          b = SBStreams.streamReadAll(ms);
        } catch (Throwable ex2) {
          tr = ex2;
        }
        if (tr != null) {
          // An Exception thrown here is caught just below. An Error or other Throwable skips that
          // catch and reaches the outer catch of Throwable.
          throw tr;
        }
        return b;
      } catch (Exception e) {
        CodeUtils.throwWithMessage(e, "Operation failed");
      }
    } catch (OperationException e) {
      ex = e;
    } catch (Throwable t) {
      // The outer catch of OperationException comes first, so this branch only receives other
      // Throwables that escaped the inner block.
      throw rethrowUnchecked(t);
    }
    if (ex != null) throw new ObnoRixException(ex);
    // Reached only if CodeUtils.throwWithMessage returns instead of throwing.
    return null;
  }
  
  /**
   * Does nothing without a listener. Event dispatch follows one pattern: fill an event, call the
   * listener, and on a throwable wrap it in an OperationException. The wrapped error is reported
   * both as an error event and through session.reportHandlerError. If the listener's error method
   * itself throws, that throwable leaves this method and reportHandlerError is not reached.
   */
  @Override
  public void fireDisconnect(int closeReason) {
    if (eventListener != null) {
      SFTPClientDisconnectEvent e = new SFTPClientDisconnectEvent(this);
      // The close reason code is passed through as received from the session.
      e.closeReason = closeReason;
      try {
        
        eventListener.disconnect(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * A failing error handler is reported only through session.reportHandlerError. It is not sent
   * back to the same error handler.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SFTPClientErrorEvent e = new SFTPClientErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        
        eventListener.error(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * skip and cancel are in-out values. The listener's changes are copied back into the arrays
   * after the call, even when the handler threw.
   */
  @Override
  public void fireFileOperation(int operation, String remotePath, String localPath, boolean[] skip, boolean[] cancel) {
    if (eventListener != null) {
      SFTPClientFileOperationEvent e = new SFTPClientFileOperationEvent(this);
      e.operation = operation;
      e.remotePath = remotePath;
      e.localPath = localPath;
      e.skip = skip[0];
      e.cancel = cancel[0];
      try {
        
        eventListener.fileOperation(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileOperation event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      // Copying back happens after the catch, so any change the handler made before throwing still
      // reaches the session.
      skip[0] = e.skip;
      cancel[0] = e.cancel;
    }
  }
  
  /**
   * Reports the outcome of one file operation. Only cancel is copied back, so the listener can
   * stop the remaining work.
   */
  @Override
  public void fireFileOperationResult(int operation, String remotePath, String localPath, int errorCode, String comment, boolean[] cancel) {
    if (eventListener != null) {
      SFTPClientFileOperationResultEvent e = new SFTPClientFileOperationResultEvent(this);
      e.operation = operation;
      e.remotePath = remotePath;
      e.localPath = localPath;
      e.errorCode = errorCode;
      e.comment = comment;
      e.cancel = cancel[0];
      try {
        
        eventListener.fileOperationResult(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileOperationResult event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      cancel[0] = e.cancel;
    }
  }
  
  /**
   * Purely informational: nothing is copied back, so the listener cannot change how a known key is
   * treated here.
   */
  @Override
  public void fireKnownKeyReceived(String algorithm, int bits, String fingerprintSHA256) {
    if (eventListener != null) {
      SFTPClientKnownKeyReceivedEvent e = new SFTPClientKnownKeyReceivedEvent(this);
      e.algorithm = algorithm;
      e.bits = bits;
      e.fingerprintSHA256 = fingerprintSHA256;
      try {
        
        eventListener.knownKeyReceived(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the KnownKeyReceived event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * Passes the event ID and parameter strings through unchanged. Nothing is returned to the
   * caller.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      SFTPClientNotificationEvent e = new SFTPClientNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        
        eventListener.notification(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * The listener may set skip. The value is copied back into skip[0] for the session to read.
   */
  @Override
  public void firePrivateKeyNeeded(boolean[] skip) {
    if (eventListener != null) {
      SFTPClientPrivateKeyNeededEvent e = new SFTPClientPrivateKeyNeededEvent(this);
      e.skip = skip[0];
      try {
        
        eventListener.privateKeyNeeded(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the PrivateKeyNeeded event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      skip[0] = e.skip;
    }
  }
  
  /**
   * obj is passed to the listener as received, with no conversion.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      SFTPClientSupercoreInterceptEvent e = new SFTPClientSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred " +
          "in the SupercoreIntercept event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * authType is forwarded as received from the session.
   */
  @Override
  public void fireAuthAttempt(int authType) {
    if (eventListener != null) {
      SFTPClientAuthAttemptEvent e = new SFTPClientAuthAttemptEvent(this);
      e.authType = authType;
      try {
        
        eventListener.authAttempt(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  @Override
  public void fireAuthFailed(int authType) {
    if (eventListener != null) {
      SFTPClientAuthFailedEvent e = new SFTPClientAuthFailedEvent(this);
      e.authType = authType;
      try {
        
        eventListener.authFailed(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the AuthFailed event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * Carries no data apart from the source object.
   */
  @Override
  public void fireAuthSucceeded() {
    if (eventListener != null) {
      SFTPClientAuthSucceededEvent e = new SFTPClientAuthSucceededEvent(this);
      try {
        
        eventListener.authSucceeded(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the AuthSucceeded event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * Text and language are passed as raw bytes, with no decoding.
   */
  @Override
  public void fireBanner(byte[] text, byte[] language) {
    if (eventListener != null) {
      SFTPClientBannerEvent e = new SFTPClientBannerEvent(this);
      e.text = text;
      e.language = language;
      try {
        
        eventListener.banner(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Banner event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * The listener may supply a new password or cancel. Both are copied back into the caller's
   * arrays after the call.
   */
  @Override
  public void firePasswordChangeRequest(String prompt, String[] newPassword, boolean[] cancel) {
    if (eventListener != null) {
      SFTPClientPasswordChangeRequestEvent e = new SFTPClientPasswordChangeRequestEvent(this);
      e.prompt = prompt;
      e.newPassword = newPassword[0];
      e.cancel = cancel[0];
      try {
        
        eventListener.passwordChangeRequest(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the PasswordChangeRequest event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      newPassword[0] = e.newPassword;
      cancel[0] = e.cancel;
    }
  }
  
  /**
   * Called once per entry reported by the session, with just the file name.
   */
  @Override
  public void fireListEntry(String fileName) {
    if (eventListener != null) {
      SFTPClientListEntryEvent e = new SFTPClientListEntryEvent(this);
      e.fileName = fileName;
      try {
        
        eventListener.listEntry(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ListEntry event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
    }
  }
  
  /**
   * total and current are forwarded as given. If the listener sets cancel, for example at current
   * 500 of total 1000, cancel[0] becomes true for the session to act on.
   */
  @Override
  public void fireProgress(long total, long current, boolean[] cancel) {
    if (eventListener != null) {
      SFTPClientProgressEvent e = new SFTPClientProgressEvent(this);
      e.total = total;
      e.current = current;
      e.cancel = cancel[0];
      try {
        
        eventListener.progress(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Progress event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      cancel[0] = e.cancel;
    }
  }
  
  /**
   * The listener is expected to fill signedData. Whatever it holds after the call, including the
   * value passed in, is copied back to signedData[0].
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      SFTPClientExternalSignEvent e = new SFTPClientExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        
        eventListener.externalSign(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      signedData[0] = e.signedData;
    }
  }
  
  /**
   * The listener's chosen action is copied back into action[0]. If no listener is set, action[0]
   * is left as the session passed it.
   */
  @Override
  public void fireUnknownKeyReceived(String algorithm, int bits, String fingerprintSHA256, int[] action) {
    if (eventListener != null) {
      SFTPClientUnknownKeyReceivedEvent e = new SFTPClientUnknownKeyReceivedEvent(this);
      e.algorithm = algorithm;
      e.bits = bits;
      e.fingerprintSHA256 = fingerprintSHA256;
      e.action = action[0];
      try {
        
        eventListener.unknownKeyReceived(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the UnknownKeyReceived event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      action[0] = e.action;
    }
  }
  
  /**
   * The listener may change the file name and the force flag, and both are copied back for the
   * session.
   */
  @Override
  public void fireFileNameChangeNeeded(String[] fileName, boolean[] force) {
    if (eventListener != null) {
      SFTPClientFileNameChangeNeededEvent e = new SFTPClientFileNameChangeNeededEvent(this);
      e.fileName = fileName[0];
      e.force = force[0];
      try {
        
        eventListener.fileNameChangeNeeded(e);
        
      } catch (Throwable ex) {
        OperationException exOp = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileNameChangeNeeded event handler: ")));
        SFTPClientErrorEvent e2 = new SFTPClientErrorEvent(this);
        e2.errorCode = exOp.code;
        e2.description = exOp.getMessage();
        eventListener.error(e2);
        session.reportHandlerError(exOp);
      }
      fileName[0] = e.fileName;
      force[0] = e.force;
    }
  }
  
  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // At the call site T is inferred as an unchecked type, and the cast is erased, so the original
    // throwable is thrown unchanged. The RuntimeException return type lets callers write "throw
    // rethrowUnchecked(t)" so the compiler sees that the path ends there.
    throw (T) thrown;
  }
}
