/*
 * Wraps an SftpServerController in a serializable component for Android: property getters and
 * setters read or write the controller's server object and fields, and action methods such as
 * start, stop, dropClient, config and doAction pass straight through to it. The controller
 * receives this object as its listener, so it calls back into the fire methods. Each fire method
 * copies its arguments into a typed event object, hands it to the one registered
 * SFTPServerEventListener, and copies any handler changes back into the one-element arrays that
 * serve as output parameters. Most action methods first run a runtime-license check, which on
 * failure can show a blocking evaluation dialog when a Context was supplied. Failures surface as
 * ObnoRixException, either declared as a checked exception or thrown through sneakyThrow from
 * methods without a throws clause.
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

import app.signing.LicenseChecker;
import app.signing.SftpServerController;
import app.signing.SftpServerListener;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.SshConnectionInfoData;
import app.signing.KeyHolder;
import app.signing.KeyCollection;
import app.signing.SshAlgorithmConfig;
import app.signing.CodeUtils;
import app.signing.ExternalCryptoData;
import app.signing.OperationException;
import app.signing.AuthHelper;
import app.signing.NetworkSettings;
import app.signing.SftpFileEntry;

import obnorix.Base.TElStringList;

/**
 * Implements both listener interfaces so that the controller built in the constructor can route
 * server and supercore callbacks here. The class is Serializable, but the listener field is
 * transient, so a deserialized instance has no event handler until one is added again.
 */
public class SFTPServer implements Serializable, SftpServerListener, SupercoreListener
{


	private transient String _about = null;

	// mirror class
	private SftpServerController m_SftpServer = null;

	/**
	 * Created once in the constructor and handed to the controller together with this object.
	 * Nothing in this class synchronizes on it directly, so how it is used is up to the
	 * controller.
	 */
	private Object m_oLock = null;

	/**
	 * Holds the single registered listener. Every fire method checks it for null and does nothing
	 * when none is set. Being transient, it is not carried across serialization.
	 */
	private transient SFTPServerEventListener m_event = null;


	/**
	 * Context for the evaluation dialog. checkLicense clears it in its finally block, so a dialog
	 * can appear at most once per instance, and any later license failure is thrown instead.
	 */
	private Context evalContext;
	/**
	 * Becomes true once the license check has passed or been turned into the evaluation dialog,
	 * and guarded methods skip the check while it is true. It stays false when checkLicense
	 * throws, so the next guarded call checks again.
	 */
	private boolean evalTested = false;
	/**
	 * Runtime key from the constructor or from setRuntimeLicense. It may be null, and
	 * getRuntimeLicense can fill it from LicenseChecker.checkMachineKey.
	 */
	private String runtimeLicense;
	/**
	 * Validates runtimeLicense through LicenseChecker.checkRuntimeKey and returns normally on
	 * success. A RuntimeException is logged, then rethrown or turned into a warning dialog.
	 * Example: an instance built with a Context whose failure message lacks both markers shows the
	 * dialog once, sets evalTested, and lets the caller continue.
	 */
	private void checkLicense() {
		try
		{
			LicenseChecker.checkRuntimeKey(800, SFTPServer.class, runtimeLicense);
		}
		catch (RuntimeException ex1)
		{
			Log.e("ObnoRix 2024", ex1.getMessage());
			// Failure is fatal when there is no Context, or when the message carries the marker
			// "code: N" or "code: O", whatever the Context. Any other failure with a Context only
			// produces the dialog.
			if (evalContext == null || ex1.getMessage().contains("code: N") || ex1.getMessage().contains("code: O"))
			{
				throw ex1;
			}
			else
			{
				showEvaluationDialog("ObnoRix 2024 (SFTPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				evalTested = true;
			}
		}
		finally
		{
			// Runs on success and on failure alike, so the Context serves at most one check and is
			// not held afterwards.
			evalContext = null;
		}
	}

	/**
	 * Chains to the two-argument constructor with no Context and no key, so any license failure
	 * throws rather than showing a dialog.
	 */
	public SFTPServer() {
		this(null, null);
	}

	/**
	 * Disconnect client.
	 */
	public void dropClient(long connectionID, boolean hardClose)
	{

		try
		{
			SftpServerController engine = null;
			// This guard is repeated in most action methods. The check runs until it first
			// succeeds or is downgraded, and each time it passes the key is pushed to
			// NeoOuterLayerEndpoint again.
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine = m_SftpServer;
			// Dropping a client while the server is not active is a silent no-op rather than an
			// error.
			if (engine.server.getActive() != true)
				return;
			try {
				engine.server.dropClient(connectionID, hardClose);
			}
			catch (Exception e) {
				// Any failure from the engine call is handed to CodeUtils.raiseError with a fixed
				// message instead of propagating as is. An OperationException coming out of this
				// block is caught below.
				CodeUtils.raiseError(e, "Disconnect failed");
			}

		}
		catch (OperationException ourex)
		{
			// sneakyThrow lets ObnoRixException escape even though dropClient declares no
			// exceptions in its signature. Callers must not assume that only runtime exceptions
			// come out of it.
			throw sneakyThrow(new ObnoRixException(ourex));
		}
	}

	/**
	 * Fires the Accept event for an incoming connection.
	 */
	@Override
	public void fireAccept(String RemoteAddress, int RemotePort, boolean[] Accept)
	{
		// The controller calls this for an incoming connection. Accept is a one-element in/out
		// array: its current value seeds e.accept, the handler may change it, and the result is
		// written back after the try/catch. A handler that throws before touching e.accept
		// therefore leaves the original decision in place.
		if (m_event != null) {
			SFTPServerAcceptEvent e = new SFTPServerAcceptEvent(this);
			e.remoteAddress = RemoteAddress;
			e.remotePort = RemotePort;
			e.accept = Accept[0];
			try {
				m_event.accept(e);
			}
			catch(Throwable tex) {
				// A throwing handler does not propagate to the controller. It is wrapped in an
				// OperationException whose message starts by naming the handler, delivered to the
				// same listener as an Error event, then passed to reportError. Every fire method
				// below recovers the same way except fireError.
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Accept[0] = e.accept;

		}
	}

	/**
	 * Status round trip: OperationStatus[0] seeds e.operationStatus, and whatever the handler
	 * leaves there is copied back, even if the handler threw.
	 */
	@Override
	public void fireAfterCreateDirectory(long connectionID, String Path, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerAfterCreateDirectoryEvent e = new SFTPServerAfterCreateDirectoryEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.afterCreateDirectory(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AfterCreateDirectory event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Same status round trip as fireAfterCreateDirectory, for the removal of Path.
	 */
	@Override
	public void fireAfterRemove(long connectionID, String Path, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerAfterRemoveEvent e = new SFTPServerAfterRemoveEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.afterRemove(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AfterRemove event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Both paths reach the handler as plain inputs. Only the status is copied back into
	 * OperationStatus.
	 */
	@Override
	public void fireAfterRenameFile(long connectionID, String OldPath, String NewPath, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerAfterRenameFileEvent e = new SFTPServerAfterRenameFileEvent(this);
			e.connectionID = connectionID;
			e.oldPath = OldPath;
			e.newPath = NewPath;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.afterRenameFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AfterRenameFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Path is input only. The handler can replace the status that the engine receives back in
	 * OperationStatus[0].
	 */
	@Override
	public void fireAfterRequestAttributes(long connectionID, String Path, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerAfterRequestAttributesEvent e = new SFTPServerAfterRequestAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.afterRequestAttributes(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AfterRequestAttributes event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Same status round trip as the other After events, for an attribute change on Path.
	 */
	@Override
	public void fireAfterSetAttributes(long connectionID, String Path, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerAfterSetAttributesEvent e = new SFTPServerAfterSetAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.afterSetAttributes(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AfterSetAttributes event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * AuthType is passed through as the engine's integer code. Only Accept comes back, so the
	 * handler allows or refuses the attempt by changing e.accept.
	 */
	@Override
	public void fireAuthAttempt(long connectionID, String Username, int AuthType, boolean[] Accept)
	{
		if (m_event != null) {
			SFTPServerAuthAttemptEvent e = new SFTPServerAuthAttemptEvent(this);
			e.connectionID = connectionID;
			e.username = Username;
			e.authType = AuthType;
			e.accept = Accept[0];
			try {
				m_event.authAttempt(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Accept[0] = e.accept;

		}
	}

	/**
	 * Notification only. Nothing is copied back, so the handler cannot change the outcome.
	 */
	@Override
	public void fireAuthFailed(long connectionID, String Username, int AuthType)
	{
		if (m_event != null) {
			SFTPServerAuthFailedEvent e = new SFTPServerAuthFailedEvent(this);
			e.connectionID = connectionID;
			e.username = Username;
			e.authType = AuthType;
			try {
				m_event.authFailed(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AuthFailed event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Two outputs: Accept and ForceChangePassword are each seeded from their arrays and both
	 * written back after the handler returns or fails. The password reaches the handler as the
	 * String the engine passed in.
	 */
	@Override
	public void fireAuthPassword(long connectionID, String Username, String Password, boolean[] Accept, boolean[] ForceChangePassword)
	{
		if (m_event != null) {
			SFTPServerAuthPasswordEvent e = new SFTPServerAuthPasswordEvent(this);
			e.connectionID = connectionID;
			e.username = Username;
			e.password = Password;
			e.accept = Accept[0];
			e.forceChangePassword = ForceChangePassword[0];
			try {
				m_event.authPassword(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AuthPassword event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Accept[0] = e.accept;
			ForceChangePassword[0] = e.forceChangePassword;

		}
	}

	/**
	 * Only the connection, the username and Accept reach the handler; no key material is set on
	 * the event here. e.accept is copied back into Accept[0].
	 */
	@Override
	public void fireAuthPublicKey(long connectionID, String Username, boolean[] Accept)
	{
		if (m_event != null) {
			SFTPServerAuthPublicKeyEvent e = new SFTPServerAuthPublicKeyEvent(this);
			e.connectionID = connectionID;
			e.username = Username;
			e.accept = Accept[0];
			try {
				m_event.authPublicKey(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AuthPublicKey event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Accept[0] = e.accept;

		}
	}

	/**
	 * Notification only, mirroring fireAuthFailed. No value flows back to the engine.
	 */
	@Override
	public void fireAuthSucceeded(long connectionID, String Username, int AuthType)
	{
		if (m_event != null) {
			SFTPServerAuthSucceededEvent e = new SFTPServerAuthSucceededEvent(this);
			e.connectionID = connectionID;
			e.username = Username;
			e.authType = AuthType;
			try {
				m_event.authSucceeded(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the AuthSucceeded event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Action is seeded from Action[0] and copied back, which lets the handler change how the
	 * engine treats the request. The integer codes for Action are defined outside this class.
	 */
	@Override
	public void fireBeforeCreateDirectory(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeCreateDirectoryEvent e = new SFTPServerBeforeCreateDirectoryEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeCreateDirectory(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeCreateDirectory event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Same Action round trip as fireBeforeCreateDirectory, keyed by the path the client wants to
	 * download.
	 */
	@Override
	public void fireBeforeDownloadFile(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeDownloadFileEvent e = new SFTPServerBeforeDownloadFileEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeDownloadFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeDownloadFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Same Action round trip, for a directory listing request on Path.
	 */
	@Override
	public void fireBeforeFind(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeFindEvent e = new SFTPServerBeforeFindEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeFind(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeFind event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Three outputs: the handler may redirect the forwarding by changing destHost and destPort,
	 * and it decides through action. The source host and port are inputs only. Example: a handler
	 * that sets e.destPort to 8080 leaves DestPort[0] equal to 8080 on return.
	 */
	@Override
	public void fireBeforeOpenClientForwarding(long connectionID, String[] DestHost, int[] DestPort, String SrcHost, int SrcPort, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeOpenClientForwardingEvent e = new SFTPServerBeforeOpenClientForwardingEvent(this);
			e.connectionID = connectionID;
			e.destHost = DestHost[0];
			e.destPort = DestPort[0];
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			e.action = Action[0];
			try {
				m_event.beforeOpenClientForwarding(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeOpenClientForwarding event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			DestHost[0] = e.destHost;
			DestPort[0] = e.destPort;
			Action[0] = e.action;

		}
	}

	/**
	 * The handler may rewrite the command string as well as the action, and both are copied back.
	 * Command[0] therefore holds the handler's version after the call.
	 */
	@Override
	public void fireBeforeOpenCommand(long connectionID, String[] Command, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeOpenCommandEvent e = new SFTPServerBeforeOpenCommandEvent(this);
			e.connectionID = connectionID;
			e.command = Command[0];
			e.action = Action[0];
			try {
				m_event.beforeOpenCommand(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeOpenCommand event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Command[0] = e.command;
			Action[0] = e.action;

		}
	}

	/**
	 * Unlike the client-forwarding variant, only Action comes back. The local and source endpoints
	 * cannot be changed here.
	 */
	@Override
	public void fireBeforeOpenServerForwarding(long connectionID, String LocalHost, int LocalPort, String SrcHost, int SrcPort, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeOpenServerForwardingEvent e = new SFTPServerBeforeOpenServerForwardingEvent(this);
			e.connectionID = connectionID;
			e.localHost = LocalHost;
			e.localPort = LocalPort;
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			e.action = Action[0];
			try {
				m_event.beforeOpenServerForwarding(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeOpenServerForwarding event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * The shell request carries no data beyond the connection, and Action is the single in/out
	 * value.
	 */
	@Override
	public void fireBeforeOpenShell(long connectionID, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeOpenShellEvent e = new SFTPServerBeforeOpenShellEvent(this);
			e.connectionID = connectionID;
			e.action = Action[0];
			try {
				m_event.beforeOpenShell(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeOpenShell event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Same Action round trip, for the removal of Path.
	 */
	@Override
	public void fireBeforeRemove(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeRemoveEvent e = new SFTPServerBeforeRemoveEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeRemove(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeRemove event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Both paths are inputs only; the handler controls the outcome through Action alone.
	 */
	@Override
	public void fireBeforeRenameFile(long connectionID, String OldPath, String NewPath, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeRenameFileEvent e = new SFTPServerBeforeRenameFileEvent(this);
			e.connectionID = connectionID;
			e.oldPath = OldPath;
			e.newPath = NewPath;
			e.action = Action[0];
			try {
				m_event.beforeRenameFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeRenameFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Same Action round trip, issued before attributes of Path are read.
	 */
	@Override
	public void fireBeforeRequestAttributes(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeRequestAttributesEvent e = new SFTPServerBeforeRequestAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeRequestAttributes(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeRequestAttributes event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Same Action round trip, issued before attributes of Path are changed.
	 */
	@Override
	public void fireBeforeSetAttributes(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeSetAttributesEvent e = new SFTPServerBeforeSetAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeSetAttributes(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeSetAttributes event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Same Action round trip, keyed by the path the client wants to upload to.
	 */
	@Override
	public void fireBeforeUploadFile(long connectionID, String Path, int[] Action)
	{
		if (m_event != null) {
			SFTPServerBeforeUploadFileEvent e = new SFTPServerBeforeUploadFileEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.action = Action[0];
			try {
				m_event.beforeUploadFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the BeforeUploadFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			Action[0] = e.action;

		}
	}

	/**
	 * Notification only. It mirrors fireOpenClientForwarding with the same four endpoint values.
	 */
	@Override
	public void fireCloseClientForwarding(long connectionID, String DestHost, int DestPort, String SrcHost, int SrcPort)
	{
		if (m_event != null) {
			SFTPServerCloseClientForwardingEvent e = new SFTPServerCloseClientForwardingEvent(this);
			e.connectionID = connectionID;
			e.destHost = DestHost;
			e.destPort = DestPort;
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			try {
				m_event.closeClientForwarding(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the CloseClientForwarding event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Notification only, carrying the command string that was run.
	 */
	@Override
	public void fireCloseCommand(long connectionID, String Command)
	{
		if (m_event != null) {
			SFTPServerCloseCommandEvent e = new SFTPServerCloseCommandEvent(this);
			e.connectionID = connectionID;
			e.command = Command;
			try {
				m_event.closeCommand(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the CloseCommand event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Handle is the String identifier for the open file. Only the status is returned through
	 * OperationStatus.
	 */
	@Override
	public void fireCloseFile(long connectionID, String Handle, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerCloseFileEvent e = new SFTPServerCloseFileEvent(this);
			e.connectionID = connectionID;
			e.handle = Handle;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.closeFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the CloseFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Notification only, with the same endpoint fields as fireOpenServerForwarding.
	 */
	@Override
	public void fireCloseServerForwarding(long connectionID, String LocalHost, int LocalPort, String SrcHost, int SrcPort)
	{
		if (m_event != null) {
			SFTPServerCloseServerForwardingEvent e = new SFTPServerCloseServerForwardingEvent(this);
			e.connectionID = connectionID;
			e.localHost = LocalHost;
			e.localPort = LocalPort;
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			try {
				m_event.closeServerForwarding(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the CloseServerForwarding event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Notification only; the event carries just the connection ID.
	 */
	@Override
	public void fireCloseShell(long connectionID)
	{
		if (m_event != null) {
			SFTPServerCloseShellEvent e = new SFTPServerCloseShellEvent(this);
			e.connectionID = connectionID;
			try {
				m_event.closeShell(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the CloseShell event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Reports a connection together with its remote address and port. Nothing is copied back,
	 * unlike fireAccept.
	 */
	@Override
	public void fireConnect(long connectionID, String RemoteAddress, int RemotePort)
	{
		if (m_event != null) {
			SFTPServerConnectEvent e = new SFTPServerConnectEvent(this);
			e.connectionID = connectionID;
			e.remoteAddress = RemoteAddress;
			e.remotePort = RemotePort;
			try {
				m_event.connect(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Status round trip for the creation of Path itself. The handler's e.operationStatus is what
	 * the engine receives back.
	 */
	@Override
	public void fireCreateDirectory(long connectionID, String Path, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerCreateDirectoryEvent e = new SFTPServerCreateDirectoryEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.createDirectory(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the CreateDirectory event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Fires the Disconnect event for a client connection.
	 */
	@Override
	public void fireDisconnect(long connectionID)
	{
		// Notification only. A handler error is still reported through the Error event and
		// reportError.
		if (m_event != null) {
			SFTPServerDisconnectEvent e = new SFTPServerDisconnectEvent(this);
			e.connectionID = connectionID;
			try {
				m_event.disconnect(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Information about errors during data delivery.
	 */
	@Override
	public void fireError(long connectionID, int ErrorCode, boolean Fatal, boolean Remote, String Description)
	{
		// Unlike the other fire methods, a throwing Error handler is not reported back to the
		// listener, which would call the same failing handler again. The failure goes only to
		// reportError.
		if (m_event != null) {
			SFTPServerErrorEvent e = new SFTPServerErrorEvent(this);
			e.connectionID = connectionID;
			e.errorCode = ErrorCode;
			e.fatal = Fatal;
			e.remote = Remote;
			e.description = Description;
			try {
				m_event.error(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Fired when a signature operation is requested.
	 */
	public void fireExternalSign(long connectionID, String OperationID, String HashAlgorithm, String Pars, String Data, String[] SignedData)
	{
		// SignedData is the only output. SignedData[0] seeds e.signedData and receives whatever
		// the handler stores there, even if the handler threw. This method carries no @Override,
		// unlike its neighbours.
		if (m_event != null) {
			SFTPServerExternalSignEvent e = new SFTPServerExternalSignEvent(this);
			e.connectionID = connectionID;
			e.operationId = OperationID;
			e.hashAlgorithm = HashAlgorithm;
			e.pars = Pars;
			e.data = Data;
			e.signedData = SignedData[0];
			try {
				m_event.externalSign(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			SignedData[0] = e.signedData;

		}
	}

	/**
	 * Status round trip for closing a listing handle.
	 */
	@Override
	public void fireFindClose(long connectionID, String Handle, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerFindCloseEvent e = new SFTPServerFindCloseEvent(this);
			e.connectionID = connectionID;
			e.handle = Handle;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.findClose(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the FindClose event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Two outputs: the status and Handle. The handle the handler sets replaces Handle[0], and
	 * fireFindNext and fireFindClose take a handle String as input.
	 */
	@Override
	public void fireFindFirst(long connectionID, String Path, int[] OperationStatus, String[] Handle)
	{
		if (m_event != null) {
			SFTPServerFindFirstEvent e = new SFTPServerFindFirstEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			e.handle = Handle[0];
			try {
				m_event.findFirst(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the FindFirst event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;
			Handle[0] = e.handle;

		}
	}

	/**
	 * The handle is input only, and the handler reports through the status.
	 */
	@Override
	public void fireFindNext(long connectionID, String Handle, int[] OperationStatus)
	{
		if (m_event != null) {
			SFTPServerFindNextEvent e = new SFTPServerFindNextEvent(this);
			e.connectionID = connectionID;
			e.handle = Handle;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.findNext(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the FindNext event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * Fired when the class starts listening on a particular interface.
	 */
	@Override
	public void fireListeningStarted(String LocalHost, int LocalPort)
	{
		// Carries no connection ID, because host and port describe the local listening endpoint.
		if (m_event != null) {
			SFTPServerListeningStartedEvent e = new SFTPServerListeningStartedEvent(this);
			e.host = LocalHost;
			e.port = LocalPort;
			try {
				m_event.listeningStarted(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ListeningStarted event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Fired when the class stops listening on an interface.
	 */
	@Override
	public void fireListeningStopped(String LocalHost, int LocalPort)
	{
		// Counterpart of fireListeningStarted, with the same host and port fields.
		if (m_event != null) {
			SFTPServerListeningStoppedEvent e = new SFTPServerListeningStoppedEvent(this);
			e.host = LocalHost;
			e.port = LocalPort;
			try {
				m_event.listeningStopped(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ListeningStopped event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Reports events occurred while the component is running.
	 */
	@Override
	public void fireNotification(String EventID, String EventParam)
	{
		// Passes EventID and EventParam through as strings. Nothing is copied back.
		if (m_event != null) {
			SFTPServerNotificationEvent e = new SFTPServerNotificationEvent(this);
			e.eventID = EventID;
			e.eventParam = EventParam;
			try {
				m_event.notification(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Notification only, with destination and source endpoints as they are.
	 */
	@Override
	public void fireOpenClientForwarding(long connectionID, String DestHost, int DestPort, String SrcHost, int SrcPort)
	{
		if (m_event != null) {
			SFTPServerOpenClientForwardingEvent e = new SFTPServerOpenClientForwardingEvent(this);
			e.connectionID = connectionID;
			e.destHost = DestHost;
			e.destPort = DestPort;
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			try {
				m_event.openClientForwarding(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the OpenClientForwarding event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Notification only, for a command that has been opened.
	 */
	@Override
	public void fireOpenCommand(long connectionID, String Command)
	{
		if (m_event != null) {
			SFTPServerOpenCommandEvent e = new SFTPServerOpenCommandEvent(this);
			e.connectionID = connectionID;
			e.command = Command;
			try {
				m_event.openCommand(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the OpenCommand event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireOpenFile(long connectionID, String Path, int OpenMode, int DesiredAccess, int[] OperationStatus, String[] Handle)
	{
		// OpenMode and DesiredAccess are copied unchanged into e.modes and e.access. The handler
		// returns both a status and a file handle through the two arrays.
		if (m_event != null) {
			SFTPServerOpenFileEvent e = new SFTPServerOpenFileEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.modes = OpenMode;
			e.access = DesiredAccess;
			e.operationStatus = OperationStatus[0];
			e.handle = Handle[0];
			try {
				m_event.openFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the OpenFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;
			Handle[0] = e.handle;

		}
	}

	/**
	 * Notification only, for server-side forwarding.
	 */
	@Override
	public void fireOpenServerForwarding(long connectionID, String LocalHost, int LocalPort, String SrcHost, int SrcPort)
	{
		if (m_event != null) {
			SFTPServerOpenServerForwardingEvent e = new SFTPServerOpenServerForwardingEvent(this);
			e.connectionID = connectionID;
			e.localHost = LocalHost;
			e.localPort = LocalPort;
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			try {
				m_event.openServerForwarding(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the OpenServerForwarding event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	/**
	 * Notification only; the shell event holds just the connection ID.
	 */
	@Override
	public void fireOpenShell(long connectionID)
	{
		if (m_event != null) {
			SFTPServerOpenShellEvent e = new SFTPServerOpenShellEvent(this);
			e.connectionID = connectionID;
			try {
				m_event.openShell(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the OpenShell event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireReadFile(long connectionID, String Handle, long Offset, int Size, int[] OperationStatus)
	{
		// Offset and Size are inputs describing the requested range, and only the status is copied
		// back.
		if (m_event != null) {
			SFTPServerReadFileEvent e = new SFTPServerReadFileEvent(this);
			e.connectionID = connectionID;
			e.handle = Handle;
			e.offset = Offset;
			e.size = Size;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.readFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ReadFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	@Override
	public void fireRemove(long connectionID, String Path, int[] OperationStatus)
	{
		// Status round trip for removing Path.
		if (m_event != null) {
			SFTPServerRemoveEvent e = new SFTPServerRemoveEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.remove(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the Remove event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	@Override
	public void fireRenameFile(long connectionID, String OldPath, String NewPath, int[] OperationStatus)
	{
		// Status round trip; both paths are inputs only.
		if (m_event != null) {
			SFTPServerRenameFileEvent e = new SFTPServerRenameFileEvent(this);
			e.connectionID = connectionID;
			e.oldPath = OldPath;
			e.newPath = NewPath;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.renameFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the RenameFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	@Override
	public void fireRequestAttributes(long connectionID, String Path, String Handle, int[] OperationStatus)
	{
		// Carries both a path and a handle so that the handler can serve either form of request.
		// Only the status is returned.
		if (m_event != null) {
			SFTPServerRequestAttributesEvent e = new SFTPServerRequestAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.handle = Handle;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.requestAttributes(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the RequestAttributes event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	@Override
	public void fireServerForwardingCancel(long connectionID, String LocalHost, int LocalPort)
	{
		// Notification only, with the local endpoint whose forwarding was cancelled.
		if (m_event != null) {
			SFTPServerServerForwardingCancelEvent e = new SFTPServerServerForwardingCancelEvent(this);
			e.connectionID = connectionID;
			e.localHost = LocalHost;
			e.localPort = LocalPort;
			try {
				m_event.serverForwardingCancel(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ServerForwardingCancel event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireServerForwardingOpenFailed(long connectionID, String LocalHost, int LocalPort, String SrcHost, int SrcPort)
	{
		// Notification only, reporting a failed server-forwarding open with its endpoints.
		if (m_event != null) {
			SFTPServerServerForwardingOpenFailedEvent e = new SFTPServerServerForwardingOpenFailedEvent(this);
			e.connectionID = connectionID;
			e.localHost = LocalHost;
			e.localPort = LocalPort;
			e.srcHost = SrcHost;
			e.srcPort = SrcPort;
			try {
				m_event.serverForwardingOpenFailed(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ServerForwardingOpenFailed event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireServerForwardingRequest(long connectionID, String LocalHost, int[] LocalPort, int[] Action)
	{
		// LocalPort is in/out, so the handler can replace the requested local port as well as set
		// the action. Both are written back in that order.
		if (m_event != null) {
			SFTPServerServerForwardingRequestEvent e = new SFTPServerServerForwardingRequestEvent(this);
			e.connectionID = connectionID;
			e.localHost = LocalHost;
			e.localPort = LocalPort[0];
			e.action = Action[0];
			try {
				m_event.serverForwardingRequest(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the ServerForwardingRequest event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			LocalPort[0] = e.localPort;
			Action[0] = e.action;

		}
	}

	@Override
	public void fireSessionClosed(long connectionID)
	{
		// Notification only, for a closed session.
		if (m_event != null) {
			SFTPServerSessionClosedEvent e = new SFTPServerSessionClosedEvent(this);
			e.connectionID = connectionID;
			try {
				m_event.sessionClosed(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the SessionClosed event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireSessionEstablished(long connectionID)
	{
		// Notification only, for an established session.
		if (m_event != null) {
			SFTPServerSessionEstablishedEvent e = new SFTPServerSessionEstablishedEvent(this);
			e.connectionID = connectionID;
			try {
				m_event.sessionEstablished(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the SessionEstablished event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireSetAttributes(long connectionID, String Path, String Handle, int[] OperationStatus)
	{
		// Like fireRequestAttributes, it carries a path and a handle, and only the status returns.
		if (m_event != null) {
			SFTPServerSetAttributesEvent e = new SFTPServerSetAttributesEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.handle = Handle;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.setAttributes(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the SetAttributes event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj)
	{
		// Passes opId, id and obj to the handler untouched. Nothing is copied back.
		if (m_event != null) {
			SFTPServerSupercoreInterceptEvent e = new SFTPServerSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				m_event.supercoreIntercept(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}

		}
	}

	@Override
	public void fireTranslatePath(long connectionID, String Path, String[] AbsolutePath, int[] Action)
	{
		// AbsolutePath and Action are both in/out. Example: a handler that maps a client path to
		// another directory sets e.absolutePath, and that string replaces AbsolutePath[0].
		if (m_event != null) {
			SFTPServerTranslatePathEvent e = new SFTPServerTranslatePathEvent(this);
			e.connectionID = connectionID;
			e.path = Path;
			e.absolutePath = AbsolutePath[0];
			e.action = Action[0];
			try {
				m_event.translatePath(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the TranslatePath event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			AbsolutePath[0] = e.absolutePath;
			Action[0] = e.action;

		}
	}

	@Override
	public void fireWriteFile(long connectionID, String Handle, long Offset, int[] OperationStatus)
	{
		// Unlike fireReadFile, no size is passed, only the offset. The status is the single
		// output.
		if (m_event != null) {
			SFTPServerWriteFileEvent e = new SFTPServerWriteFileEvent(this);
			e.connectionID = connectionID;
			e.handle = Handle;
			e.offset = Offset;
			e.operationStatus = OperationStatus[0];
			try {
				m_event.writeFile(e);
			}
			catch(Throwable tex) {
				OperationException ex = new OperationException(tex, a_2.a(tex, new StringBuilder("An unhandled error occurred in the WriteFile event handler: ")));

				SFTPServerErrorEvent e2 = new SFTPServerErrorEvent(this);
				e2.errorCode = ex.GetCode();
				e2.description = ex.getMessage();
				m_event.error(e2);
				m_SftpServer.reportError(ex);
			}
			OperationStatus[0] = e.operationStatus;

		}
	}

	/**
	 * The SSH authentication types to allow.
	 */
	public int getAuthTypes()
	{

			// Tests each flag separately and rebuilds the mask from six bits only: 1, 2, 4, 8, 16
			// and 128. Example: an engine mask of 191 yields 159, because bit 32 is dropped. The
			// getter queries the engine six times.
			int ret_val = 0;
			SftpServerController engine = m_SftpServer;
			if ((engine.server.getAuthenticationTypes() & 1) != 0)
				ret_val |= 1;
			if ((engine.server.getAuthenticationTypes() & 2) != 0)
				ret_val |= 2;
			if ((engine.server.getAuthenticationTypes() & 4) != 0)
				ret_val |= 4;
			if ((engine.server.getAuthenticationTypes() & 8) != 0)
				ret_val |= 8;
			if ((engine.server.getAuthenticationTypes() & 16) != 0)
				ret_val |= 16;
			if ((engine.server.getAuthenticationTypes() & 128) != 0)
				ret_val |= 128;
			return ret_val;

	}

	/**
	 * The directory to be treated as root directory for sftp clients.
	 */
	public String getBaseDir()
	{

			// Property accessors like this one skip the license guard and read the live value from
			// the engine.
			return m_SftpServer.server.getSFTPBaseDir();

	}

	/**
	 * The SSH capabilities to allow.
	 */
	public int getCapabilities()
	{

			// Builds the mask from five booleans: SFTP 1, shell 2, command 4, client forwarding 8,
			// server forwarding 16. Example: with SFTP and command allowed, the result is 5.
			int ret_val = 0;
			SftpServerController engine = m_SftpServer;
			if (engine.server.getAllowSftp())
				ret_val |= 1;
			if (engine.server.getAllowShell())
				ret_val |= 2;
			if (engine.server.getAllowCommand())
				ret_val |= 4;
			if (engine.server.getAllowClientForwarding())
				ret_val |= 8;
			if (engine.server.getAllowServerForwarding())
				ret_val |= 16;
			return ret_val;

	}

	/**
	 * Returns the named data buffer stored for a client connection.
	 */
	public byte[] getClientBuffer(long clientConnectionID, String Name)
			throws ObnoRixException {
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Buffers are keyed by connection ID and name. What a missing pair yields depends on
			// dataBuffers.
			byte[] ret = m_SftpServer.dataBuffers.getBuffer(clientConnectionID, Name);
			return ret;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The list entry corresponding to the current client file.
	 */
	public FTPListEntry getClientFileEntry() {
		// Returns a new wrapper on each call around the controller's current sessionState, or null
		// when no entry is set.
		SftpFileEntry inner = m_SftpServer.sessionState;
		if(inner != null)
			return new FTPListEntry(inner);
		return null;
	}

	/**
	 * Compression level to use.
	 */
	public int getCompressionLevel()
	{

			return m_SftpServer.server.getCompressionLevel();

	}

	/**
	 * Used to invoke remote crypto operations.
	 */
	public ExternalCrypto getExternalCrypto() {
		// Wraps sessionRegistry, and returns null when the controller holds none.
		ExternalCryptoData inner = m_SftpServer.sessionRegistry;
		if(inner != null)
			return new ExternalCrypto(inner);
		return null;
	}

	/**
	 * The local host name or IP address.
	 */
	public String getHost()
	{

			return m_SftpServer.server.getHost();

	}

	/**
	 * The SSH key reported to the client by the server.
	 */
	public SSHKey getKey() {
		// Wraps pendingKeyHolder, and returns null when it is not set.
		KeyHolder inner = m_SftpServer.pendingKeyHolder;
		if(inner != null)
			return new SSHKey(inner);
		return null;
	}

	/**
	 * The maximum SFTP protoocl version to use.
	 */
	public int getMaxSFTPVersion()
	{

			// Backed by versionMode, the field that setMaxSFTPVersion writes.
			return m_SftpServer.versionMode;

	}

	/**
	 * The minimum SFTP protoocl version to use.
	 */
	public int getMinSFTPVersion()
	{

			// Backed by versionSelector, the field that setMinSFTPVersion writes.
			return m_SftpServer.versionSelector;

	}

	/**
	 * A pinned client connection details.
	 */
	public SSHConnectionInfo getPinnedClient() {
		// Wraps connectionInfo, and returns null when the controller holds none.
		SshConnectionInfoData inner = m_SftpServer.connectionInfo;
		if(inner != null)
			return new SSHConnectionInfo(inner);
		return null;
	}

	/**
	 * The local port number.
	 */
	public int getPort()
	{

			return m_SftpServer.server.getPort();

	}

	/**
	 * Various SSH protocol parameters.
	 */
	public SSHSettings getSSHSettings() {
		// Wraps algorithmSelector, and returns null when it is absent.
		SshAlgorithmConfig inner = m_SftpServer.algorithmSelector;
		if(inner != null)
			return new SSHSettings(inner);
		return null;
	}

	/**
	 * The list of keys to use.
	 */
	public SSHKeyList getServerKeys() {
		// Always returns a wrapper, never null, around keyListHolder; setServerKeys fills the same
		// holder.
		return new SSHKeyList(m_SftpServer.keyListHolder, false);
	}

	/**
	 * Various socket settings.
	 */
	public SocketSettings getSocketSettings() {
		// Wraps serverSettings, and returns null when it is absent.
		NetworkSettings inner = m_SftpServer.serverSettings;
		if(inner != null)
			return new SocketSettings(inner);
		return null;
	}

	/**
	 * The list of allowed users on this server.
	 */
	public UserAccountList getUsers() {
		// Wraps userStoreRef, which setUsers points either at userStore or at null.
		return new UserAccountList(m_SftpServer.userStoreRef, false);
	}


	/**
	 * Tells if the server is active and listening for connections.
	 */
	public boolean isActive()
	{

			// stop and dropClient consult the same active flag before acting.
			return m_SftpServer.server.getActive();

	}

	/**
	 * Enables the FIPS compliant mode of operation.
	 */
	public boolean isFIPSMode()
	{

			// Read from a plain field on the controller rather than from its server object.
			return m_SftpServer.fipsMode;

	}

	/**
	 * Enable to always use compression.
	 */
	public boolean isForceCompression()
	{

			return m_SftpServer.server.getForceCompression();

	}

	/**
	 * Switches the server to a read-only mode.
	 */
	public boolean isReadOnly()
	{

			return m_SftpServer.server.getReadOnly();

	}

	/**
	 * Use UTF8 encoding instead of ANSI (SSH2 only).
	 */
	public boolean isUseUTF8()
	{

			return m_SftpServer.server.getUseUTF8();

	}

	/**
	 * IDs of currently connected clients.
	 */
	public String listClients() {
		try {
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			SftpServerController engine = m_SftpServer;
			// Starts empty, so with no clients the result is an empty string.
			String ret = "";
			// The engine fills this list in place, one string per client.
			TElStringList arr = new TElStringList();
			engine.server.listClients(arr);
			int count = arr.getCount();
			// Each ID is followed by CRLF. Example: clients 5 and 7 give "5" CR LF "7" CR LF,
			// trailing line break included.
			for (int i = 0; i < count; i++) {
				String item = arr.getString(i);
				// null-tolerant concatenation: a missing item adds nothing
				if (ret != null)
					item = item == null ? ret : ret.concat(item);
				if (item == null)
					ret = "\r\n";
				else
					ret = item.concat("\r\n");
			}
			return ret;
		}
		catch(OperationException ex) {
			// The method has no throws clause, so the wrapped checked exception leaves through
			// sneakyThrow.
			throw sneakyThrow(new ObnoRixException(ex));
		}
	}

	/**
	 * Resets the class.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException
	{

		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Runs only after the license guard, and delegates the whole reset to the controller.
			m_SftpServer.reset();
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The directory to be treated as root directory for sftp clients.
	 */
	public void setBaseDir(String value) throws ObnoRixException
	{

		try
		{
			// Setters like this one write straight through to the engine without the license
			// guard. An OperationException becomes a checked ObnoRixException.
			m_SftpServer.server.setSFTPBaseDir(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * Stores a named data buffer for a client connection.
	 */
	public void setClientBuffer(long clientConnectionID, String Name, byte[] bytes)
			throws ObnoRixException {
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Stores bytes under the connection ID and name that getClientBuffer reads back.
			m_SftpServer.dataBuffers.setBuffer(clientConnectionID, Name, bytes);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * Stores the current client file entry for a client connection and path.
	 */
	public void setClientFileEntry(long clientConnectionID, String Path)
			throws ObnoRixException {
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			SftpServerController engine = m_SftpServer;
			// Saves the current sessionState under this connection and path;
			// getClientFileEntry(long, String) restores it later. Set the current entry first, or
			// whatever sessionState holds, possibly null, is stored.
			engine.fileEntries.storeEntry(clientConnectionID, Path, engine.sessionState);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * Loads the file entry of a client connection and path into the current client file entry.
	 */
	public void getClientFileEntry(long clientConnectionID, String Path)
			throws ObnoRixException {
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Replaces the current entry outright with what was stored for this connection and
			// path. The previous sessionState is discarded, not merged.
			m_SftpServer.sessionState = m_SftpServer.fileEntries.loadEntry(clientConnectionID, Path);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * The list entry corresponding to the current client file.
	 */
	public void setClientFileEntry(FTPListEntry newClientFileEntry)
			throws ObnoRixException {
		try
		{
			SftpFileEntry inner = null;
			SftpServerController engine = m_SftpServer;
			if(newClientFileEntry != null)
				inner = newClientFileEntry.getEntry();
			// Cleared first, so a null argument or a wrapper with no inner entry leaves the
			// controller with no current entry.
			engine.sessionState = null;
			if (inner != null) {
				// The controller keeps a new SftpFileEntry, filled by assign from the caller's
				// entry, rather than the caller's inner object itself.
				engine.sessionState = new SftpFileEntry();
				engine.sessionState.assign(inner);
			}
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * Compression level to use.
	 */
	public void setCompressionLevel(int value) throws ObnoRixException
	{

		try
		{
			m_SftpServer.server.setCompressionLevel(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * Enables the FIPS compliant mode of operation.
	 */
	public void setFIPSMode(boolean value) throws ObnoRixException
	{

		try
		{
			// Writes the controller's field directly, and takes effect for whatever later reads
			// fipsMode.
			m_SftpServer.fipsMode = value;
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * Enable to always use compression.
	 */
	public void setForceCompression(boolean value) throws ObnoRixException
	{

		try
		{
			m_SftpServer.server.setForceCompression(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The local host name or IP address.
	 */
	public void setHost(String value) throws ObnoRixException
	{

		try
		{
			m_SftpServer.server.setHost(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The maximum SFTP protoocl version to use.
	 */
	public void setMaxSFTPVersion(int value) throws ObnoRixException
	{

		try
		{
			// Writes versionMode, which getMaxSFTPVersion returns. No range or ordering check
			// against the minimum happens here.
			m_SftpServer.versionMode = value;
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The minimum SFTP protoocl version to use.
	 */
	public void setMinSFTPVersion(int value) throws ObnoRixException
	{

		try
		{
			// Writes versionSelector, which getMinSFTPVersion returns, again without a check
			// against the maximum.
			m_SftpServer.versionSelector = value;
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The local port number.
	 */
	public void setPort(int value) throws ObnoRixException
	{

		try
		{
			// Port 22 is the constructor's default. Any other value is passed to the engine
			// unchecked here.
			m_SftpServer.server.setPort(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * Switches the server to a read-only mode.
	 */
	public void setReadOnly(boolean value) throws ObnoRixException
	{

		try
		{
			m_SftpServer.server.setReadOnly(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The list of keys to use.
	 */
	public void setServerKeys(SSHKeyList value) {
		SftpServerController engine = m_SftpServer;
		KeyCollection inner = null;
		if(value != null)
			inner = (KeyCollection)value.getInnerList();
		// The holder object itself is never replaced; assign loads the given collection, or null,
		// into it.
		engine.keyListHolder.assign(inner);
	}

	/**
	 * Use UTF8 encoding instead of ANSI (SSH2 only).
	 */
	public void setUseUTF8(boolean value) throws ObnoRixException
	{

		try
		{
			m_SftpServer.server.setUseUTF8(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The list of allowed users on this server.
	 */
	public void setUsers(UserAccountList value) {
		SftpServerController engine = m_SftpServer;
		UserCollection inner = null;
		if (!(value == null)) {
			inner = (UserCollection) value.getList();
		}
		// Does nothing when value wraps the very collection that userStoreRef already points to.
		if (inner != engine.userStoreRef) {
			if (inner != null) {
				// The contents are copied into the controller's own userStore and the reference is
				// pointed at it. After this method, userStoreRef is either userStore or null.
				engine.userStore.assign(inner);
				engine.userStoreRef = engine.userStore;
			}
			else {
				// A null list releases the stored users and clears the reference, so getUsers then
				// wraps null.
				AuthHelper.release(engine.userStore);
				engine.userStoreRef = null;
			}
		}
	}

	/**
	 * Stops the class.
	 */
	public void stop()
	{

			try
			{
				if (!evalTested)
				{
					checkLicense();
					evalTested = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				// Stopping a server that is not active returns without error.
				if (m_SftpServer.server.getActive() != true)
					return;
				try {
					// Stopping is done by clearing the engine's active flag; failures go to
					// CodeUtils.raiseError.
					m_SftpServer.server.setActive(false);
				}
				catch (Exception e) {
					CodeUtils.raiseError(e, "Failed to start the server");
				}
			}
			catch(OperationException ourex)
			{
				throw sneakyThrow(new ObnoRixException(ourex));
			}

	}
	/**
	 * Shows a dialog that cannot be cancelled and has one OK button. When the calling thread has
	 * no Looper, it prepares one, posts the show, and enters Looper.loop(), which blocks this
	 * thread while it dispatches the dialog's callbacks. On a thread that already has a Looper, it
	 * shows the dialog directly and returns.
	 */
	private void showEvaluationDialog(String message) {
		boolean newLoopStarted = false;
		// A Looper must exist before new Handler() below, because that constructor binds to the
		// current thread's Looper and throws on a thread that has none.
		if (android.os.Looper.myLooper() == null) {
			newLoopStarted = true;
			android.os.Looper.prepare();
		}
		final AlertDialog.Builder adb = new AlertDialog.Builder(evalContext);
		final Handler q = new Handler();
		// A final copy is needed so that the anonymous listener can capture the flag.
		final boolean final_newLoopStarted = newLoopStarted;
		DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int clicked) {
				// -1 is DialogInterface.BUTTON_POSITIVE. Only on a thread this method gave a
				// Looper does OK also post a check for a failed native-library load, which then
				// shows a second dialog.
				if (clicked == -1 && final_newLoopStarted) {
					q.post(new Runnable() {
						public void run() {
							if (JNIExtractor.hasErrorDuringLoad())
								showEvaluationDialog("There is no native version of ObnoRix runtime for your hardware architecture. Please contact support@vendor.example.");
						}
					});
				}
				adb.create().dismiss();
			}
		};
	// setCancelable(false) prevents back-button dismissal, so only OK closes the dialog.
	adb.setMessage(message).setCancelable(false).setPositiveButton("OK", dc);
		if (newLoopStarted) {
			// Posting instead of showing directly lets loop() start first; the show then runs as
			// the first message the new loop dispatches.
			q.post(new Runnable() {
				public void run() {
					adb.show();
				}
			});
			android.os.Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
			adb.show();
		}
	}

	/**
	 * Creates a new SFTPServer object.
	 */
	public SFTPServer(Context cont)
	{
		// With a Context, a failed license check can fall back to the evaluation dialog instead of
		// throwing.
		this(cont, null);
	}
	/**
	 * Creates a new SFTPServer object.
	 */
	public SFTPServer(Context cont, String rtk)
	{
		// The key and Context are recorded before anything else, since checkLicense and
		// showEvaluationDialog read them later. The endpoint is connected and given the key, which
		// may still be null here.
		super();
		runtimeLicense = rtk;
		evalContext = cont;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		// A failure to load the native library is ignored here. It is checked only later, through
		// JNIExtractor.hasErrorDuringLoad, when OK is pressed in the evaluation dialog.
		try {
			JNIExtractor.loadLib();
		} catch (Exception ex) { }

		try
		{
			// The lock is created before the controller, which receives it together with this
			// object as its listener.
			m_oLock = new Object();

			m_SftpServer = new SftpServerController(this, m_oLock);
			// Seeds defaults: auth types 30 (2+4+8+16), allowed modes 1,
			// setMaxCompressionLevel(9), port 22 (the usual SSH port), and false for
			// force-compression, read-only and UTF-8.
			m_SftpServer.setAuthTypes(30);
			m_SftpServer.clearSftpBaseDir("");
			m_SftpServer.setAllowedModes(1);
			m_SftpServer.setMaxCompressionLevel(9);
			m_SftpServer.resetOptions();
			m_SftpServer.disableForceCompression(false);
			m_SftpServer.clearHost("");
			m_SftpServer.resetVersions(6);
			m_SftpServer.resetVersionMode(0);
			m_SftpServer.resetPort(22);
			m_SftpServer.disableReadOnly(false);
			m_SftpServer.disableUtf8(false);
		}
		catch (OperationException _ourex)
		{
		}

		m_SftpServer.getSupercore();
	}

	/**
	 * Creates a new SFTPServer object.
	 */
	public SFTPServer(String rtk)
	{
		// No Context is given, so a license failure throws instead of showing a dialog.
		this(null, rtk);
	}

	/**
	 * Registers the event listener.
	 */
	public synchronized void addSFTPServerEventListener(SFTPServerEventListener value)
	{
		// Replaces any earlier listener, since only one is held at a time.
		m_event = value;
	}

	/**
	 * This method calls all objects\pointers on clean-up routines.
	 */
	public void cleanup() throws ObnoRixException
	{
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Unlike dispose, this runs the license guard before releasing the controller's
			// handles.
			m_SftpServer.cleanuphandles();
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * Sets or retrieves a configuration setting of this component.
	 */
	public String config(String ConfigurationString) throws ObnoRixException
	{
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The configuration string goes to the controller as is, and its answer is returned
			// unchanged.
			return m_SftpServer.config(ConfigurationString);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * This method frees the resources associated with this component.
	 */
	public void dispose() throws ObnoRixException
	{
		try
		{
			// Skips the license guard, so it can run from finalize even on an instance that never
			// passed the check. It does nothing when the controller was never created.
			SftpServerController engine = m_SftpServer;

			boolean needCleanup = false;
			if (engine != null)
			{
				needCleanup = true;
			}
			if (needCleanup)
				engine.cleanuphandles();
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * Invokes the specified action.
	 */
	public String doAction(String Action, String ActionParams) throws ObnoRixException
	{
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return m_SftpServer.doAction(Action, ActionParams);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}
	/**
	 * Runs dispose when the object is collected. super.finalize runs even if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		}
		finally {
			super.finalize();
		}
	}
	/**
	 * Retrieves the version information.
	 */
	public String getAbout()
	{
		// Returns the shared about text; setAbout has no effect on it.
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Retrieves the runtime license string.
	 */
	public String getRuntimeLicense()
	{
		// A non-empty stored key is returned as is. Otherwise checkMachineKey is tried, any
		// exception is ignored, and a non-null result is stored and pushed to
		// NeoOuterLayerEndpoint. The method never returns null: with no key it returns an empty
		// string.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;
		else {
			try {
				runtimeLicense = LicenseChecker.checkMachineKey(800, SFTPServer.class, new int[1]);
			} catch (Exception ex) {

			}
		}
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		return runtimeLicense != null ? runtimeLicense : "";
	}

	/**
	 * Pins a qualified client to avoid dispatching commands from other clients while some session is in progress.
	 */
	public void pinClient(long clientConnectionID) throws ObnoRixException
	{
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Delegates pinning to the controller's beginConnection with the client's ID.
			m_SftpServer.beginConnection(clientConnectionID);
		}
		catch (OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	/**
	 * Removes the event listener.
	 */
	public synchronized void removeSFTPServerEventListener(SFTPServerEventListener value)
	{
		// Clears the listener whatever value is passed, even one that was never registered.
		m_event = null;
	}

	/**
	 * Has no effect; the version information is read-only.
	 */
	public void setAbout(String aboutString)
	{
	}

	/**
	 * The SSH authentication types to allow.
	 */
	public void setAuthTypes(int value) throws ObnoRixException
	{

		try
		{
			// Uses the same controller call the constructor uses for its default of 30.
			m_SftpServer.setAuthTypes(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * The SSH capabilities to allow.
	 */
	public void setCapabilities(int value) throws ObnoRixException
	{

		try
		{
			// Goes through setAllowedModes, the same call the constructor uses for its default of
			// 1.
			m_SftpServer.setAllowedModes(value);
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}

	}

	/**
	 * Sets the runtime license key.
	 */
	public void setRuntimeLicense(String value)
	{

		// Null or empty input is ignored and leaves the key unchanged. "-" passes this first test
		// too, so it is briefly stored and pushed. The second test then clears the key to null and
		// pushes an empty string.
		if (value!=null && value.length()>0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(value))
		{
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}

	}

	/**
	 * Starts listening on the port specified by the Port property.
	 */
	public void start() throws ObnoRixException
	{
		try
		{
			if (!evalTested)
			{
				checkLicense();
				evalTested = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Starting goes through the controller's startServer, after the license guard.
			m_SftpServer.startServer();
		}
		catch(OperationException ourex)
		{
			throw new ObnoRixException(ourex);
		}
	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at run time, so the original throwable is rethrown
		// unchanged. The RuntimeException return type is never produced; it only lets callers
		// write throw sneakyThrow(...), so the compiler sees the method end there.
		throw (T) thrown;
	}
}
