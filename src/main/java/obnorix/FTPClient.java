package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;


import app.signing.LicenseChecker;
import app.signing.ConnectionSettings;
import app.signing.CertificateSpecList;
import app.signing.SslConfigBase;
import app.signing.TransferEventListener;
import app.signing.ValueUtils;
import app.signing.OcspResponseList;
import app.signing.CodeUtils;
import app.signing.ExternalCryptoData;
import app.signing.ProxySettingsData;
import app.signing.CrlStore;
import app.signing.SftpFileEntry;
import app.signing.SupercoreListener;
import app.signing.OperationException;
import app.signing.FtpsClientComponent;
import app.signing.NetworkSettings;

import obnorix.Base.TSBFileTransferMode;

/** 
 * File Transfer Protocol client interface.
 */
public class FTPClient implements Serializable, TransferEventListener, SupercoreListener {

	private transient String pendingLicense = null;
	private FtpsClientComponent engine = null;
	private Object lock = null;
	
	/**
	 * Transient, so a deserialized instance has no listener until one is added again.
	 */
	private transient FTPClientEventListener eventListener = null;
	private boolean initialized = false;
	private String runtimeLicense;
	private Context context;

	/**
	 * Values are passed as-is to the engine's transfer mode, and getConflictResolutionMode maps
	 * back to them; keep this order.
	 */
	public static final int cftmOverwrite = 0;
	public static final int cftmSkip = 1;
	public static final int cftmAppendToEnd = 2;
	public static final int cftmResume = 3;
	public static final int cftmOverwriteIfDiffSize = 4;
	public static final int cftmSaveWithNewName = 5;
	public static final int cftmRenameExistingTarget = 6;

	/**
	 * getTransferType maps engine value 0 to cttText and anything else to cttBinary.
	 */
	public static final int cttText = 0;
	public static final int cttBinary = 1;


	private void verifyLicense() 
	{
		try 
		{
			LicenseChecker.checkRuntimeKey(701, FTPClient.class, runtimeLicense);
		}
		catch (RuntimeException ex)
		{
			Log.e("ObnoRix 2024",ex.getMessage());
			// When a context was given and the message contains neither "code: N" nor "code: O",
			// the failure is downgraded: the evaluation notice is shown, initialized is set, and
			// the method returns normally. Every other failure, and any failure when no context
			// was given, is rethrown.
			if ((context!=null) && !(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")))
			{
						showEvaluationDialog("ObnoRix 2024 (FTPClient component)."+
								"\r\nThis application uses an evaluation version of the component. "+
								"You may test it for a period of 30 days as specified in the Licensing Agreement. "+
								" Further use requires a license.  " +
								"For more information, please visit www.vendor.example.");

						// Just ignore this error and move on!
						initialized = true;
						return;
			}
			else
			{	
				throw(ex);
			}
		}
		finally 
		{
			// The context is dropped after the first check whatever its outcome, so the notice can
			// appear at most once per instance. If that check threw, later checks run with a null
			// context and always rethrow.
			context=null;
		}
	}
	
	public FTPClient() throws ClassNotFoundException {
		this(null, null);
	}

	@SuppressWarnings("deprecation")
	private void showEvaluationDialog(String message) {
        boolean threadLoop = false;
        // Dialogs and the Handler below need a Looper on the calling thread, so a thread without
        // one gets a temporary loop prepared here.
        if (Looper.myLooper() == null) threadLoop = true;
        if (threadLoop) Looper.prepare();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Handler h = new Handler();
        final boolean threadLoop2 = threadLoop;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
                // ends the temporary message loop started for this dialog
                if (threadLoop2) Looper.myLooper().quit();
			}
        };
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",listener);
        if (threadLoop) {
        	// The show is posted rather than called directly, so it runs only once Looper.loop()
        	// below is pumping messages.
        	h.post(new Runnable() {
				@Override
				public void run() {
                    builder.show();
				}
        	});
        	// This blocks the calling thread until OK is pressed and the click listener quits the
        	// loop. On a worker thread the first licensed call therefore waits for the user.
        	Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else  builder.show();
	}	
	
	public FTPClient(Context context) throws ClassNotFoundException {
		this(context, null);
	}

	public FTPClient(String runtimeLicense) throws ClassNotFoundException {
		this(null, runtimeLicense);
	}

	public FTPClient(Context context, String runtimeLicense) throws ClassNotFoundException {
		
		this.runtimeLicense = runtimeLicense;
		this.context=context;
		// The runtime key is handed on before the native library and engine are set up.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try {
			JNIExtractor.loadLib();
		} catch (Exception x) {
			// The Library could not be loaded!
		}
		try {
			// The same lock object is handed to the engine, so both share one monitor.
			lock = new Object();
			engine = new FtpsClientComponent(this, lock);
			
			// Engine defaults: overwrite conflict mode, PASV address adjustment, data channel
			// encryption, MODE Z, passive mode and binary transfer type. An OperationException
			// during any step is caught, and construction still completes.
			engine.clearAccountInfo("");
			engine.enableAdjustPasvAddress(true);
			engine.setTransferMode(0);//FileTransferMode.cftmOverwrite
			engine.enableDataChannelEncryption(true);
			engine.getLabel();
			engine.enableModeZ(true);
			engine.setPassiveMode(true);
			engine.clearPassword("");
			engine.setResumeOffset(-1L);
			// Uses cttBinary, so the transfer type constants must match the engine's codes as
			// well.
			engine.setTransferType(cttBinary);
			engine.clearUsername();
		} catch (OperationException e) {
		}
	}

	/**  Adds an event listener. */
	public synchronized void addFTPClientEventListener(FTPClientEventListener listener) {
		// Only one listener is held; adding replaces any previous one.
		this.eventListener = listener;
	}

	/**  Removes an event listener. */
	public synchronized void removeFTPClientEventListener(FTPClientEventListener listener) {
		// Clears the listener whichever one is passed.
		this.eventListener = null;
	}

	/** Returns the about text for this component. */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/** Does nothing; the about text is read-only.
	 * @param ignore Ignored.
	 */
	public void setAbout(String ignore) {	}

	/**
	 * Used to get or set configuration settings for FTPClient.
	 * 
	 * @return the current value for specified property
	 */
	public String config(String setting)
			throws ObnoRixException {
		try {
			// The license check runs lazily on the first operation, not in the constructor.
			// initialized stays false if verifyLicense throws, so the next operation checks again.
			// After a pass the current runtime key is handed on once more before the engine is
			// used.
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.getSetting(setting);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Connects to the given FTP server.
	 * 
	 * @param ftpServer 
	 * @param ftpPort 
	 */
	public void connect(String ftpServer, int ftpPort) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.connect(ftpServer, ftpPort);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Deletes a remote directory.
	 * 
	 * @param directoryPath 
	 */
	public void deleteDir(String directoryPath) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.deleteDirectory(directoryPath);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Deletes a remote file.
	 * 
	 * @param remoteFile 
	 */
	public void deleteFile(String remoteFile) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.deleteFile(remoteFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Checks if a remote directory exists.
	 * 
	 * @param remoteDir 
	 */
	public boolean dirExists(String remoteDir) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.directoryExists(remoteDir);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Disposes of the component.
	 */
	public void dispose() throws ObnoRixException {
		try {
			// Does nothing when the engine was never created.
			if (engine!=null) engine.dispose();
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Calls a specified action with a specified argument.
	 * 
	 * @param actionName 
	 * @param actionParams 
	 */
	public String doAction(String actionName, String actionParams)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.executeAction(actionName, actionParams);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Downloads a file to a byte array.
	 * 
	 * @param remoteFile 
	 */
	public byte[] downloadBytes(String remoteFile) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.downloadToMemory(remoteFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Downloads a file to the local system.
	 * 
	 * @param remoteFile 
	 * @param localFile 
	 */
	public void downloadFile(String remoteFile, String localFile)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.downloadFileLocal(remoteFile, localFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Downloads multiple files from the server.
	 * 
	 * @param remotePath 
	 * @param localPath 
	 * @param recursive 
	 * @param mode 
	 */
	public void downloadFiles(String remotePath, String localPath,
			boolean recursive, int mode) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.downloadDirectory(mode, remotePath, localPath, recursive);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Downloads a file to a stream.
	 * 
	 * @param remoteFile 
	 * @param localStream 
	 */
	public void downloadStream(String remoteFile,OutputStream localStream)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.downloadStream(localStream, remoteFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Checks if a remote file exists.
	 * 
	 * @param remoteFile 
	 */
	public boolean fileExists(String remoteFile) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.fileExists(remoteFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	@Override
	public void finalize() throws Throwable {
		try {
			// super.finalize() still runs if dispose throws.
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Returns the size of a remote file.
	 * 
	 * @param remoteFile 
	 */
	public long getFileSize(String remoteFile) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.getFileSize(remoteFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Returns the runtime license key for this component.
	 */
	public String getRuntimeLicense() 
	{
		// If the runtime key has been specified then return it, otherwise
		// determine if a machine key was generated and return that instead.
		// if no runtime key has been specified and no machine key has been generated
		// then just return the empty string.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;
		try
		{
			// Without a stored key, a machine key is looked up and any failure is ignored. A
			// non-null result is cached in runtimeLicense, so later calls return it directly. A
			// null result gives "" and a fresh lookup next time.
			runtimeLicense = LicenseChecker.checkMachineKey(701, FTPClient.class, new int[1]);
		}
		catch (Exception ex) { }
		if (runtimeLicense != null)
		{
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			return runtimeLicense;
		}
		
		return "";
	}
	
	/**
	 * Sets the runtime license key for this component; "-" clears it.
	 */
	public void setRuntimeLicense(String RuntimeLicense) 
	{
		if (RuntimeLicense != null && RuntimeLicense.length() > 0)
		{
			runtimeLicense = RuntimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		// "-" is the only value that clears the key. It first passes the check above and is
		// briefly stored and handed on, then it is replaced here with null and an empty key. Null
		// or empty input changes nothing.
		if ("-".equals(RuntimeLicense))
		{
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}



	/**
	 * Returns a listing of the current remote directory.
	 * 
	 * @param recursive 
	 * @param includeFileDetails 
	 */
	public String listDir(boolean recursive, boolean includeFileDetails)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.listDirectory(recursive, includeFileDetails);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Creates a remote directory.
	 * 
	 * @param newRemoteDir 
	 */
	public void makeDir(String newRemoteDir) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.makeDirectory(newRemoteDir);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Renames a file on the FTP server.
	 * 
	 * @param newName 
	 * @param remoteFile 
	 */
	public void rename(String newName, String remoteFile)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.renameFile(newName, remoteFile);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Sends a raw command to the server.
	 * 
	 * @param command 
	 */
	public int sendCommand(String command) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.sendCommand(command);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

	/**
	 * Closes the current connection to the FTP server; does nothing when not connected.
	 */
	public void disconnect() {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			// Unlike the other commands, disconnect is a no-op when the client is inactive instead
			// of throwing.
			if (!fCMT.ftpClient.getActive())
				return;

			try {
				// Closes using the engine's configured closeMode. Any failure is rethrown with a
				// "Disconnect failed" message.
				fCMT.ftpClient.close(fCMT.closeMode);
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, "Disconnect failed");	}
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}

	/**
	 * Aborts the current operation on the server.
	 */
	public void abort() {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			// Commands that need a session fail with this error before anything is sent when the
			// client is inactive.
			if (!fCMT.ftpClient.getActive())
				ValueUtils.throwHexError(1048579,"The client is not connected");

			try {
				// The before-event is raised ahead of the command, and a failure in either is
				// rethrown with an operation-specific message.
				fCMT.raiseBeforeEvent(0, "FTPClient.BeforeAbort.FTPClient",fCMT.ftpClient);
				fCMT.ftpClient.abort();		
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, FtpsClientComponent.describeError(ex,"Abort operation failed"));	}

			return;
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}

	/**
	 * Sends account information to the server.
	 * 
	 * @param acctInfo 
	 */
	public void acct(String acctInfo) {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			if (!fCMT.ftpClient.getActive())
				ValueUtils.throwHexError(1048579,"The client is not connected");

			try {
				fCMT.raiseBeforeEvent(0, "FTPClient.BeforeAcct.FTPClient",fCMT.ftpClient);
				fCMT.ftpClient.acct(acctInfo);		
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, FtpsClientComponent.describeError(ex,"Acct operation failed"));	}

			return;
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}

	/**
	 * Changes the current remote directory.
	 * 
	 * @param remoteDir 
	 */
	public void changeDir(String remoteDir) {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			if (!fCMT.ftpClient.getActive())
				ValueUtils.throwHexError(1048579,"The client is not connected");

			try {
				fCMT.raiseBeforeEvent(0, "FTPClient.BeforeChangeDir.FTPClient",fCMT.ftpClient);
				fCMT.ftpClient.cwd(remoteDir);		
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, FtpsClientComponent.describeError(ex,"Change directory operation failed"));	}

			return;
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}

	/**
	 * Sends the CCC (Clear Command Channel) command to the server.
	 * 
	 * @param gracefulSSLClosure 
	 */
	public void clearCommandChannel(boolean gracefulSSLClosure) {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			if (!fCMT.ftpClient.getActive())
				ValueUtils.throwHexError(1048579,"The client is not connected");

			try {
				fCMT.raiseBeforeEvent(0, "FTPClient.BeforeClearCommandChannel.FTPClient",fCMT.ftpClient);
				fCMT.ftpClient.clearCommandChannel(gracefulSSLClosure);		
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, FtpsClientComponent.describeError(ex,"CCC operation failed"));	}

			return;
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}

	@Override
	public void fireControlReceive(String textLine) {
		if (eventListener != null) {
			FTPClientControlReceiveEvent event = new FTPClientControlReceiveEvent(this);
			event.textLine = textLine;
			try {
				eventListener.controlReceive(event);
			} catch (Throwable ex) {
				// A throwing handler does not end the callback. The failure is wrapped and given
				// to the same listener's error handler, then reported to the engine. If error()
				// throws here, that exception is not caught.
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the ControlReceive event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireControlSend(String textLine) {
		if (eventListener != null) {
			FTPClientControlSendEvent event = new FTPClientControlSendEvent(this);
			event.textLine = textLine;
			try {
				eventListener.controlSend(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the ControlSend event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			FTPClientErrorEvent event = new FTPClientErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				eventListener.error(event);
			} catch (Throwable ex) {
				// A failure inside the error handler itself goes only to the engine, not back to
				// error(), so one bad handler cannot recurse.
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm,
			String pars, String data, String[] signature) {
		if (eventListener != null) {
			FTPClientExternalSignEvent event = new FTPClientExternalSignEvent(this);
			event.operationId = operationId;
			event.hashAlgorithm = hashAlgorithm;
			event.pars = pars;
			event.data = data;
			// The array arguments act as single-slot in/out parameters; index 0 must exist. The
			// handler's signedData is copied back after the call, even when the handler threw.
			event.signedData = signature[0];
			try {
				eventListener.externalSign(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
					signature[0] = event.signedData;
				}
			}
	@Override
	public void fireFileNameChangeNeeded(String[] fileName, boolean[] force) {
		if (eventListener != null) {
			FTPClientFileNameChangeNeededEvent event = new FTPClientFileNameChangeNeededEvent(this);
			event.fileName = fileName[0];
			event.force = force[0];
			try {
				eventListener.fileNameChangeNeeded(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileNameChangeNeeded event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
					// Both values are written back after the handler runs, including any changes
					// made before a throw.
					fileName[0] = event.fileName;
					force[0] = event.force;
				}
			}
	@Override
	public void fireFileOperation(int operation, String remoteFile,
			String localFile, boolean[] skip, boolean[] cancel) {
		if (eventListener != null) {
			FTPClientFileOperationEvent event = new FTPClientFileOperationEvent(
					this);
			event.operation = operation;
			event.remotePath = remoteFile;
			event.localPath = localFile;
			event.skip = skip[0];
			event.cancel = cancel[0];
			try {
				eventListener.fileOperation(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(
						ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileOperation event handler: ")));
				FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
				event3.errorCode = ex2.code;
				event3.description = ex2.getMessage();
				eventListener.error(event3);
				engine.reportError(ex2);
			}
			// skip and cancel are copied in from the callers' slots and copied back afterwards, so
			// a handler that does not touch them leaves the caller's values unchanged.
			skip[0] = event.skip;
			cancel[0] = event.cancel;
		}
	}
	@Override
	public void fireFileOperationResult(int operation, String remoteFile,
			String localFile, int errorCode, String message,
			boolean[] cancel) {
		if (eventListener != null) {
			FTPClientFileOperationResultEvent event = new FTPClientFileOperationResultEvent(
					this);
			event.operation = operation;
			event.remotePath = remoteFile;
			event.localPath = localFile;
			event.errorCode = errorCode;
			event.comment = message;
			event.cancel = cancel[0];
			try {
				eventListener.fileOperationResult(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(
						ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileOperationResult event handler: ")));
				FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
				event3.errorCode = ex2.code;
				event3.description = ex2.getMessage();
				eventListener.error(event3);
				engine.reportError(ex2);
			}
			cancel[0] = event.cancel;
		}
	}
	@Override
	public void fireListEntry(String fileInfo) {
		if (eventListener != null) {
			FTPClientListEntryEvent event = new FTPClientListEntryEvent(this);
			event.fileName = fileInfo;
			try {
				eventListener.listEntry(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the ListEntry event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireNotification(String eventId, String eventData) {
		if (eventListener != null) {
			FTPClientNotificationEvent event = new FTPClientNotificationEvent(this);
			event.eventID = eventId;
			event.eventParam = eventData;
			try {
				eventListener.notification(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireProgress(long total, long progress, boolean[] cancel) {
		if (eventListener != null) {
			FTPClientProgressEvent event = new FTPClientProgressEvent(this);
			event.total = total;
			event.current = progress;
			event.cancel = cancel[0];
			try {
				eventListener.progress(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the Progress event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
					// Setting cancel in the progress handler is the only way the listener can stop
					// a transfer from here.
					cancel[0] = event.cancel;
				}
			}
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			FTPClientSupercoreInterceptEvent event = new FTPClientSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				eventListener.supercoreIntercept(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireTLSCertNeeded(String serviceHost, String CANames) {
		if (eventListener != null) {
			FTPClientTLSCertNeededEvent event = new FTPClientTLSCertNeededEvent(this);
			event.host = serviceHost;
			event.CANames = CANames;
			try {
				eventListener.TLSCertNeeded(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener != null) {
			FTPClientTLSCertValidateEvent event = new FTPClientTLSCertValidateEvent(this);
			event.serverHost = serverHost;
			event.serverIP = serverIP;
			event.accept = accept[0];
			try {
				eventListener.TLSCertValidate(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
					// The accept value the engine passed in is the default; the handler's choice
					// replaces it.
					accept[0] = event.accept;
				}
			}
	@Override
	public void fireTLSEstablished(String host, String version, String cipher,
			byte[] sessionId, boolean[] abort) {
		if (eventListener != null) {
			FTPClientTLSEstablishedEvent event = new FTPClientTLSEstablishedEvent(
					this);
			event.host = host;
			event.version = version;
			event.ciphersuite = cipher;
			event.connectionId = sessionId;
			event.abort = abort[0];
			try {
				eventListener.TLSEstablished(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(
						ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
				event3.errorCode = ex2.code;
				event3.description = ex2.getMessage();
				eventListener.error(event3);
				engine.reportError(ex2);
			}
			// abort is copied back even if the handler threw, keeping whatever value it held at
			// that point.
			abort[0] = event.abort;
		}
	}
	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) {
			FTPClientTLSHandshakeEvent event = new FTPClientTLSHandshakeEvent(this);
			event.host = host;
			event.abort = abort[0];
			try {
				eventListener.TLSHandshake(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
					abort[0] = event.abort;
				}
			}
	@Override
	public void fireTLSPSK(String host, String hint) {
		if (eventListener != null) {
			FTPClientTLSPSKEvent event = new FTPClientTLSPSKEvent(this);
			event.host = host;
			event.hint = hint;
			try {
				eventListener.TLSPSK(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) {
			FTPClientTLSShutdownEvent event = new FTPClientTLSShutdownEvent(this);
			event.host = host;
			try {
				eventListener.TLSShutdown(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	@Override
	public void fireTextDataLine(String textLine) {
		if (eventListener != null) {
			FTPClientTextDataLineEvent event = new FTPClientTextDataLineEvent(
					this);
			event.textLine = textLine;
			try {
				eventListener.textDataLine(event);
			} catch (Throwable ex) {
				OperationException ex2 = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TextDataLine event handler: ")));
						FTPClientErrorEvent event3 = new FTPClientErrorEvent(this);
						event3.errorCode = ex2.code;
						event3.description = ex2.getMessage();
						eventListener.error(event3);
						engine.reportError(ex2);
					}
				}
			}
	/**
	 * int value representing the conflict resolution mode (one of the cftm constants).
	 */
	public int getConflictResolutionMode() {
		TSBFileTransferMode transferMode = engine.transferMode;
		// CONVERT TRANSFER MODE
		int cftMode = cftmOverwrite;
		// A null mode and the overwrite mode both map to cftmOverwrite. Any mode not listed below
		// also falls back to it. For example, ftmResume gives 3 (cftmResume).
		if (transferMode != null
				&& transferMode != TSBFileTransferMode.ftmOverwrite) {
			if (transferMode == TSBFileTransferMode.ftmSkip)
				cftMode = cftmSkip;
			else if (transferMode == TSBFileTransferMode.ftmAppendToEnd)
				cftMode = cftmAppendToEnd;
			else if (transferMode == TSBFileTransferMode.ftmResume)
				cftMode = cftmResume;
			else if (transferMode == TSBFileTransferMode.ftmOverwriteIfDiffSize)
				cftMode = cftmOverwriteIfDiffSize;
			else if (transferMode == TSBFileTransferMode.ftmSaveWithNewName)
				cftMode = cftmSaveWithNewName;
			else if (transferMode == TSBFileTransferMode.ftmRenameExistingTarget)
				cftMode = cftmRenameExistingTarget;
		}
		return cftMode;
	}

	/**
	 * int value representing the conflict resolution mode (one of the cftm constants).
	 * 
	 * @param value 
	 */
	public void setConflictResolutionMode(int value)
			throws ObnoRixException {
		try {
			// The int goes to the engine unchanged, so the cftm constants must match the engine's
			// numbering; the constructor relies on this by passing 0 for overwrite.
			engine.setTransferMode(value);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Account information sent to the server.
	 */
	public String getAccountInfo() {
		// Property accessors go straight to the engine and never run the license check; only
		// operations do.
		return engine.ftpClient.getAccountInfo();
	}
	/**
	 * Account information sent to the server.
	 * @param value Property value to set.
	 */
	public void setAccountInfo(String value) throws ObnoRixException {
		try {	engine.ftpClient.setAccountInfo(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * If set, the client will replace the server IP address with control channel IP in passive mode.
	 */
	public boolean isAdjustPasvAddress() {
		return engine.ftpClient.getAdjustPasvAddress();
	}
	/**
	 * If set, the client will replace the server IP address with control channel IP in passive mode.
	 * @param value Property value to set.
	 */
	public void setAdjustPasvAddress(boolean value) throws ObnoRixException {
		try {	engine.ftpClient.setAdjustPasvAddress(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * A list of blocked certificates.
	 */
	public CertificateList getBlockedCertificates() {
		// A new wrapper around the engine's store is built on every call. The false here differs
		// from the true used for the server chain, whose Javadoc marks it read-only.
		return new CertificateList(engine.blockedCertificates, false);
	}
	/**
	 * A list of blocked certificates.
	 * @param value Property value to set.
	 */
	public void setBlockedCertificates(CertificateList value) {
		// Null is passed through to the engine. Otherwise the list's store is cast to
		// CertificateSpecList, so a list backed by another store type fails with ClassCastException.
		engine.setBlockedCertificates(value == null ? null
				: (CertificateSpecList) value.getStore());
	}
	/**
	 * Contains a copy of the control channel log.
	 */
	public String getControlChannelLog() {
		return engine.controlChannelLog;
	}
	/**
	 * The negotiated TLS parameters of the control connection (read-only).
	 */
	public TLSConnectionInfo getControlConnectionInfo() {
		ConnectionSettings inner = engine.controlConnection;
		// Null while the engine holds no control connection data. Otherwise a new wrapper is built
		// on each call.
		return inner == null ? null : new TLSConnectionInfo(inner);
	}
	/**
	 * Returns the current path on the FTP server.
	 */
	public String getCurrentDir() {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
			String result = null ;		
			FtpsClientComponent fCMT = engine;
			if (!fCMT.ftpClient.getActive())
				ValueUtils.throwHexError(1048579,"The client is not connected");

			try {
				fCMT.raiseBeforeEvent(0, "FTPClient.BeforeGetCurrentDir.FTPClient",fCMT.ftpClient);
				result = fCMT.ftpClient.getCurrentDir();		
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, FtpsClientComponent.describeError(ex,"Get current directory operation failed"));	}

			return result;
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}
	/**
	 * Contains the current list entry.
	 */
	public FTPListEntry getCurrentListEntry() {
		SftpFileEntry inner = engine.currentEntry;
		return inner == null ? null : new FTPListEntry(inner);
	}
	/**
	 * The negotiated TLS parameters of the data connection (read-only).
	 */
	public TLSConnectionInfo getDataConnectionInfo() {
		ConnectionSettings inner = engine.connectionInfoHolder;
		return inner == null ? null : new TLSConnectionInfo(inner);
	}
	/**
	 * The external cryptography settings.
	 */
	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData inner = engine.externalCryptoSettings;
		return inner == null ? null : new ExternalCrypto(inner);
	}
	/**
	 * Information about known CRLs.
	 */
	public CRLList getKnownCRLs() {
		return new CRLList(engine.knownCrls, false);
	}
	/**
	 * Information about known CRLs.
	 * @param value Property value to set.
	 */
	public void setKnownCRLs(CRLList value) {
		// Null is passed through. Any other list must wrap a CrlStore, or the cast fails.
		engine.setKnownCrls(value == null ? null
				: (CrlStore) value.getStore());
	}
	/**
	 * Information about known certificates.
	 */
	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.knownCerts, false);
	}
	/**
	 * Information about known certificates.
	 * @param value Property value to set.
	 */
	public void setKnownCertificates(CertificateList value) {
		engine.setKnownCerts(value == null ? null
				: (CertificateSpecList) value.getStore());
	}
	/**
	 * Information about known OCSP responses.
	 */
	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.knownOcsps, false);
	}
	/**
	 * Information about known OCSP responses.
	 * @param value Property value to set.
	 */
	public void setKnownOCSPs(OCSPResponseList value) {
		// Null is passed through. Any other list must wrap an OcspResponseList, or the cast fails.
		engine.setKnownOcsps(value == null ? null
				: (OcspResponseList) value.getStore());
	}
	/**
	 * The password used to log in.
	 */
	public String getPassword() {
		return engine.ftpClient.getPassword();
	}
	/**
	 * The password used to log in.
	 * @param value Property value to set.
	 */
	public void setPassword(String value) throws ObnoRixException {
		try {	engine.ftpClient.setPassword(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Used to connect through a proxy.
	 */
	public ProxySettings getProxy() {
		ProxySettingsData inner = engine.proxySettings;
		return inner == null ? null : new ProxySettings(inner);
	}
	/**
	 * Offset (in bytes) from the beginning of the remote file for the next file transfer.
	 */
	public long getRestartAt() {
		return engine.restartOffset;
	}
	/**
	 * Offset (in bytes) from the beginning of the remote file for the next file transfer.
	 * @param value Property value to set.
	 */
	public void setRestartAt(long value) throws ObnoRixException {
		try {
			// Stored directly on the engine. getRestartAt reads back the same field, and the
			// constructor's starting value is -1 via setResumeOffset.
			engine.restartOffset = value;
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Advanced socket settings.
	 */
	public SocketSettings getSocketSettings() {
		NetworkSettings inner = engine.socketSettings;
		return inner == null ? null : new SocketSettings(inner);
	}
	/**
	 * The username used to log in.
	 */
	public String getUsername() {
		return engine.ftpClient.getUsername();
	}
	/**
	 * The username used to log in.
	 * @param value Property value to set.
	 */
	public void setUsername(String value) throws ObnoRixException {
		try {	engine.ftpClient.setUsername(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * A list of certificates to be used for client authentication.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.tlsClientChain, false);
	}
	/**
	 * A list of certificates to be used for client authentication.
	 * @param value Property value to set.
	 */
	public void setTLSClientChain(CertificateList value) {
		engine.setTlsClientChain(value == null ? null
				: (CertificateSpecList) value.getStore());
	}
	/**
	 * The certificate chain sent by the server (read-only).
	 */
	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.tlsServerChain, true);
	}
	/**
	 * TLS settings.
	 */
	public TLSSettings getTLSSettings() {
		SslConfigBase inner = engine.tlsConfig;
		return inner == null ? null : new TLSSettings(inner);
	}
	/**
	 * The type used when transferring files (cttText or cttBinary).
	 */
	public int getTransferType() {
		// Only an engine value of 0 reads as cttText; every other value reads as cttBinary.
		return engine.ftpClient.getTransferType() == 0 ? cttText : cttBinary;
	}
	/**
	 * The type used when transferring files (cttText or cttBinary).
	 * @param value Property value to set.
	 */
	public void setTransferType(int value) throws ObnoRixException {
		try {
			engine.setTransferType(value);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * A list of trusted certificates.
	 */
	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.trustedCerts, false);
	}
	/**
	 * A list of trusted certificates.
	 * @param value Property value to set.
	 */
	public void setTrustedCertificates(CertificateList value) {
		engine.setTrustedCerts(value == null ? null
				: (CertificateSpecList) value.getStore());
	}
	/**
	 * Gets whether the client is connected.
	 */
	public boolean isConnected() {
		// Reflects the engine client's active flag, which disconnect and the session commands also
		// test.
		return engine.ftpClient.getActive();
	}
	/**
	 * If set, encrypt the data channel as well as the control channel via TLS.
	 */
	public boolean isEncryptDataChannel() {
		return engine.ftpClient.getEncryptDataChannel();
	}
	/**
	 * If set, encrypt the data channel as well as the control channel via TLS.
	 * @param value Property value to set.
	 */
	public void setEncryptDataChannel(boolean value) throws ObnoRixException {
		try {	engine.ftpClient.setEncryptDataChannel(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Whether we operate in FIPS compliant mode.
	 */
	public boolean isFIPSMode() {
		return engine.fipsMode;
	}
	/**
	 * Whether we operate in FIPS compliant mode.
	 * @param value Property value to set.
	 */
	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {	engine.fipsMode = value;	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Whether to operate in MODE Z or not.
	 */
	public boolean isModeZ() {
		return engine.ftpClient.getModeZ();
	}
	/**
	 * Whether to operate in MODE Z or not.
	 * @param value Property value to set.
	 */
	public void setModeZ(boolean value) throws ObnoRixException {
		try {	engine.ftpClient.setModeZ(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Whether passive mode is used for data connections.
	 */
	public boolean isPassiveMode() {
		return engine.ftpClient.getPassiveMode();
	}
	/**
	 * Whether passive mode is used for data connections.
	 * @param value Property value to set.
	 */
	public void setPassiveMode(boolean value) throws ObnoRixException {
		try {	engine.ftpClient.setPassiveMode(value);	} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Sends a no operation (NOOP) command.
	 */
	public void noop() {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			if (!fCMT.ftpClient.getActive())
				ValueUtils.throwHexError(1048579,"The client is not connected");

			try {
				fCMT.raiseBeforeEvent(0, "FTPClient.BeforeNoop.FTPClient",fCMT.ftpClient);
				fCMT.ftpClient.noop();		
			} catch (Exception ex) {	CodeUtils.throwWithMessage(ex, FtpsClientComponent.describeError(ex,"NOOP operation failed"));	}

			return;
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}
	/**
	 * Resets the component settings.
	 */
	public void reset() throws ObnoRixException, ClassNotFoundException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			// Runs the engine's own reset. The constructor defaults are not reapplied here.
			fCMT.resetComponent();
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Appends a byte array to a remote file.
	 * 
	 * @param buffer 
	 * @param remoteFile 
	 */
	public void appendBytes(byte[] buffer, String remoteFile) {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			// The byte array is sent through the stream upload with append set to true;
			// uploadBytes differs only in passing false. A null buffer fails here with
			// NullPointerException.
			ByteArrayInputStream localStream = new ByteArrayInputStream(buffer);
			Throwable $throwable = null;

			// The stream is closed on both paths. When the upload failed, a close failure is added
			// as suppressed to the upload failure and the upload failure is rethrown.
			try {
				fCMT.uploadStream(localStream, remoteFile, true);
			} catch (Throwable $ex) {	$throwable = $ex;	} finally {
				if ($throwable != null) {
					try {	localStream.close();	} catch (Throwable $ex2) {	$throwable.addSuppressed($ex2);}	throw sneakyThrow($throwable);
				} else {	localStream.close();	}
			}
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}
	/**
	 * Appends a local file to a remote file.
	 * 
	 * @param localFile 
	 * @param remoteFile 
	 */
	public void appendFile(String localFile, String remoteFile)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// true selects append; uploadFile passes false for the same call.
			engine.uploadFile(localFile, remoteFile, true);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Appends data from a stream to a remote file.
	 * 
	 * @param localStream 
	 * @param remoteFile 
	 */
	public void appendStream(InputStream localStream, String remoteFile)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.uploadStream(localStream, remoteFile, true);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Uploads a byte array to a remote file.
	 * 
	 * @param buffer 
	 * @param remoteFile 
	 */
	public void uploadBytes(byte[] buffer, String remoteFile) {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			FtpsClientComponent fCMT = engine;
			// Same wrapping as appendBytes, but false makes this a plain upload rather than an
			// append.
			ByteArrayInputStream localStream = new ByteArrayInputStream(buffer);
			Throwable $throwable = null;

			try {
				fCMT.uploadStream(localStream, remoteFile, false);
			} catch (Throwable $ex) {	$throwable = $ex;	} finally {
				if ($throwable != null) {
					try {	localStream.close();	} catch (Throwable $ex2) {	$throwable.addSuppressed($ex2);}	throw sneakyThrow($throwable);
				} else {	localStream.close();	}
			}
		} catch (OperationException ex) { throw sneakyThrow(new ObnoRixException(ex)); }		
	}
	/**
	 * Uploads a file to the FTP server.
	 * 
	 * @param localFile 
	 * @param remoteFile 
	 */
	public void uploadFile(String localFile, String remoteFile)
			throws ObnoRixException {
		try {

			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.uploadFile(localFile, remoteFile, false);

		} catch (OperationException ex) { 
				throw new ObnoRixException(ex); }		
	}
	/**
	 * Uploads multiple files to the FTP server.
	 * 
	 * @param localPath 
	 * @param remotePath 
	 * @param recursive 
	 * @param mode 
	 */
	public void uploadFiles(String localPath, String remotePath,
			boolean recursive, int mode) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.uploadDirectory(mode, localPath, remotePath,
					recursive);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}
	/**
	 * Uploads data from a stream.
	 * 
	 * @param localStream 
	 * @param remoteFile 
	 */
	public void uploadStream(InputStream localStream, String remoteFile)
			throws ObnoRixException {
		try {
			if (!initialized) {
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.uploadStream(localStream, remoteFile, false);
		} catch (OperationException ex) { throw new ObnoRixException(ex); }		
	}

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
