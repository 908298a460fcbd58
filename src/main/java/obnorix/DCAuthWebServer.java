/*
 * Wraps a SignServer backend as a signing web server: the constructors apply fixed starting
 * settings, the property getters and setters read and write backend fields, and the operational
 * methods pass through to the backend. The operational methods (start, stop, config, doAction and
 * the client calls) first run a one-time license check, which can show an evaluation dialog
 * through the Android Context and then drops that Context. The backend calls back into the fire...
 * methods, because this instance is passed to SignServer as its listener. Each fire method copies
 * its arguments into an event object and hands it to the single registered listener. It then
 * copies any changed values back into the caller's one-element arrays. Listener failures are
 * wrapped in an OperationException and sent to the listener's error handler and to
 * backend.reportError.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.ConnectionSettings;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SignServer;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.TokenEventListener;
import app.signing.UserCollection;

public class DCAuthWebServer implements Serializable, TokenEventListener, SupercoreListener
{

	private transient String licenseCache = null;

	/**
	 * DCAuthWebServer Class Constructor
	 * @throws ClassNotFoundException
	 */

	public DCAuthWebServer() throws ClassNotFoundException
	{
		// Delegates with a null license and never sets a Context, so with this constructor a
		// failed license check is rethrown instead of showing the evaluation dialog.
		this((String)null);
	}

	/**
	 * DCAuthWebServer Class Constructor
	 * @param runtimeLicenseIn long string
	 * @throws ClassNotFoundException
	 */

	public DCAuthWebServer(String runtimeLicenseIn) throws ClassNotFoundException
	{
		// The license is stored first and then given to the native endpoint through setRtk, so
		// both hold the same value; a null license passes null to setRtk here.
		runtimeLicense = runtimeLicenseIn;
		// connectToSupercore and setRtk run before the JNI library load and before the backend
		// exists.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		// A failure to load the native library is caught and ignored, so construction goes on to
		// configure the backend either way.
		try{JNIExtractor.loadLib();}catch(Exception ext){};
		// If any backend call in this block throws OperationException, the calls after it are
		// skipped and the constructor still returns, leaving the backend only partly configured.
		try
		{

			lock = new Object();
			// Passing this makes the wrapper the backend's callback target, so SignServer invokes
			// the fire methods below; eventListener is still null here, so any callback during
			// construction reaches no listener.
			backend = new SignServer(this, lock);
			backend.clearCustomValue("");
			backend.setAuthRealm("ObnoRix");
			;
			// resetServer(0) and initDefaults run before the explicit settings below, so the
			// values set after them are the last ones this constructor writes.
			backend.resetServer(0);
			backend.initDefaults();

			// Fixed starting values: handshake timeout 20000, port 80, port range 0 to 0, session
			// timeout 360000 and sign endpoint "/sign"; host, server name, realm label, upload
			// path and cookie name start as empty strings.
			backend.setHandshakeTimeout(20000);
			backend.setHost(((String)""));
			backend.setServerName(((String)""));
			backend.setRealmLabel(((String)""));
			backend.setPort(80);
			backend.setPortRangeFrom(0);
			backend.setPortRangeTo(0);;
			backend.setSessionTimeout(360000);
			backend.setSignEndpoint(((String)"/sign"));
			backend.setUploadPath(((String)""));
			backend.setCookieName(((String)""));
			backend.setCommonName2(((String)"obnorix"));
		}
		catch (OperationException e)
		{
		}
	}

	/**
	 * DCAuthWebServer Class Constructor
	 * @param contextIn android.content.Context object
	 * @throws ClassNotFoundException
	 */

	public DCAuthWebServer(Context contextIn) throws ClassNotFoundException
	{
		// Delegates with a null license; the Context is kept so that a failed evaluation-mode
		// check can show a dialog.
		this(contextIn, null);
	}

	/**
	 * Read only by checkLicense and showEvaluationDialog; checkLicense sets it to null in its
	 * finally block, so the dialog can appear at most once per instance.
	 */
	private Context context = null;

	/**
	 * DCAuthWebServer Class Constructor
	 * @param contextIn android.content.Context object
	 * @param runtimeLicenseIn long string
	 * @throws ClassNotFoundException
	 */

	public DCAuthWebServer(Context contextIn, String runtimeLicenseIn) throws ClassNotFoundException
	{
		// Same setup as the String constructor, except that the Context is stored before any
		// license call that could need it.
		runtimeLicense = runtimeLicenseIn;
		context = contextIn;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try{JNIExtractor.loadLib();}catch(Exception ext){};
		try
		{
			// The setup from here on matches the String constructor step for step, so a change to
			// the defaults has to be made in both constructors.
			lock = new Object();
			backend = new SignServer(this, lock);
			backend.clearCustomValue("");
			backend.setAuthRealm("ObnoRix");
			;
			backend.resetServer(0);
			backend.initDefaults();

			backend.setHandshakeTimeout(20000);
			backend.setHost(((String)""));
			backend.setServerName(((String)""));
			backend.setRealmLabel(((String)""));
			backend.setPort(80);
			backend.setPortRangeFrom(0);
			backend.setPortRangeTo(0);;
			backend.setSessionTimeout(360000);
			backend.setSignEndpoint(((String)"/sign"));
			backend.setUploadPath(((String)""));
			backend.setCookieName(((String)""));
			backend.setCommonName2(((String)"obnorix"));
		}
		catch (OperationException e)
		{
		}
	}

	/**
	 * Syntax:
	 * <code><B>public</B> void dropClient(long connectionID, boolean force)</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Terminates the connection with a client.
	 */

	public void dropClient(long connectionID, boolean force) throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // The license check above runs only while licenseActivated is false; once it is true,
		 // this call goes straight to server3.dropClient with the given ID and force flag.
		 backend.server3.dropClient(connectionID, force); }
		 catch (OperationException e){
		 // Backend failures reach the caller as ObnoRixException wrapping the
		 // OperationException.
		 throw new ObnoRixException(e);}
}

	 /**
	  * Package-visible flag shared by every guarded method. It becomes true after the first
	  * checkLicense that returns, including the dialog path, and is never reset. If checkLicense
	  * throws, it stays false and the next guarded call checks again.
	  */
	 boolean licenseActivated = false;
	 /**
	  * Null until a constructor, setRuntimeLicense or getRuntimeLicense supplies a value;
	  * setRuntimeLicense("-") sets it back to null.
	  */
	 private String runtimeLicense;


	/**
	 * Passes the fixed number 998, this class and runtimeLicense to
	 * LicenseChecker.checkRuntimeKey. A RuntimeException is logged and then either absorbed by
	 * showing the evaluation dialog or rethrown to the guarded method that called this.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(998, DCAuthWebServer.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			// The dialog path needs a Context and a message containing neither "code: N" nor
			// "code: O". For example, a failure whose message contains "code: N" is rethrown even
			// with a Context, and any failure with a null Context is rethrown.
			if(context != null && !(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))){
				showEvaluationDialog("ObnoRix 2024 (DCAuthWebServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				// After the dialog returns, the check counts as passed, so the calling method goes
				// on to its backend call.
				licenseActivated = true;
				return;
			}
			// Rethrown unchanged, so the guarded method stops before reaching the backend and
			// licenseActivated stays false.
			throw e;
		} finally {
			// Runs on every exit, so the Context is dropped after the first check whatever its
			// result, and a later check on the same instance can never show the dialog. The dialog
			// itself runs earlier, while context is still set.
			context = null;
		}
	}

/**
 * Holds at most one listener: add replaces it and remove clears it. Because it is transient, it is
 * not written when the object is serialized.
 */
private transient DCAuthWebServerEventListener eventListener = null;
/**
 * Every property and operation delegates to this backend; it is assigned in the constructor.
 */
private SignServer backend = null;

/**
 * Created together with the backend and passed to it; no method shown here synchronizes on it.
 */
private Object lock = null;
	/**
	 * Syntax:
	 * <code><B>public</B> void fireAccept(String, int, boolean[])</code>
	 */

	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) 
	{
// With no listener nothing happens, so accept[0] keeps the value the backend passed in.
if (eventListener != null)
			{
				DCAuthWebServerAcceptEvent e = new DCAuthWebServerAcceptEvent(this);
				e.remoteAddress = remoteAddress;
				e.remotePort = remotePort;
				// Only the first array slot is read and written; the array acts as the
				// out-parameter the backend inspects after this call returns.
				e.accept = accept[0];		
				try
				{
					eventListener.accept(e);
				}
				catch(Throwable cbe)
				{
					// Every listener failure, an Error included, is caught and wrapped in an
					// OperationException whose message names the event.
					Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
					OperationException ex = new OperationException(couse, "An unhandled error occurred in the Accept event handler: " + couse.getMessage());
					DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
					errorEv.errorCode = ex.code;
					errorEv.description = ex.getMessage();					
					// The failure goes first to the listener's own error handler and then to
					// backend.reportError; if error() itself throws, that exception leaves this
					// method, and reportError and the write-back below are skipped.
					eventListener.error(errorEv);
					backend.reportError(ex);			
				}
				// Written back even after a handler exception. For example, with accept[0] true on
				// entry, a handler that sets e.accept to false and then throws still leaves
				// accept[0] false.
				accept[0] = e.accept;		
			}
	}
	/**
		 * Syntax:
		 * <code><B>public</B> void fireAuthAttempt(long, String, String, String, String, String, boolean[])</code>
		 */

		public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow) 
		{
	// Passes the request's HTTP method, URI, auth method, username and password to the listener;
	// its decision comes back through allow[0].
	if (eventListener != null)
				{
					DCAuthWebServerAuthAttemptEvent e = new DCAuthWebServerAuthAttemptEvent(this);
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
					catch(Throwable cbe)
					{
						Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
						OperationException ex = new OperationException(couse, "An unhandled error occurred in the AuthAttempt event handler: " + couse.getMessage());
						DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
						errorEv.errorCode = ex.code;
						errorEv.description = ex.getMessage();					
						eventListener.error(errorEv);
						backend.reportError(ex);			
					}
					// The listener's allow value replaces allow[0]; without a listener, allow[0]
					// stays as the backend set it.
					allow[0] = e.allow;		
				}
		}
		/**
			 * Syntax:
			 * <code><B>public</B> void fireConnect(long, String, int)</code>
			 */

			public void fireConnect(long connectionID, String remoteAddress, int remotePort) 
			{
		// Notification only: there is no array argument, so nothing the listener changes in the
		// event reaches the backend.
		if (eventListener != null)
					{
						DCAuthWebServerConnectEvent e = new DCAuthWebServerConnectEvent(this);
						e.connectionID = connectionID;
						e.remoteAddress = remoteAddress;
						e.remotePort = remotePort;								
						try
						{
							eventListener.connect(e);
						}
						catch(Throwable cbe)
						{
							Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
							OperationException ex = new OperationException(couse, "An unhandled error occurred in the Connect event handler: " + couse.getMessage());
							DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
							errorEv.errorCode = ex.code;
							errorEv.description = ex.getMessage();					
							eventListener.error(errorEv);
							backend.reportError(ex);			
						}
					}
			}
	/**
				 * Syntax:
				 * <code><B>public</B> void fireCustomParametersReceived(long, String)</code>
				 */

				@Override
				public void fireCustomParametersReceived(long connectionId, String value) 
				{
			// Forwards the connection ID and the raw value string; nothing flows back to the
			// caller.
			if (eventListener != null)
						{
							DCAuthWebServerCustomParametersReceivedEvent e = new DCAuthWebServerCustomParametersReceivedEvent(this);
							e.connectionId = connectionId;
							e.value = value;								
							try
							{
								eventListener.customParametersReceived(e);
							}
							catch(Throwable cbe)
							{
								Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
								OperationException ex = new OperationException(couse, "An unhandled error occurred in the CustomParametersReceived event handler: " + couse.getMessage());
								DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
								errorEv.errorCode = ex.code;
								errorEv.description = ex.getMessage();					
								eventListener.error(errorEv);
								backend.reportError(ex);			
							}
						}
				}
	/**
					 * Syntax:
					 * <code><B>public</B> void fireDisconnect(long)</code>
					 */

					public void fireDisconnect(long connectionID) 
					{
				// Carries only the connection ID; like the other notification methods, it returns
				// nothing to the backend.
				if (eventListener != null)
							{
								DCAuthWebServerDisconnectEvent e = new DCAuthWebServerDisconnectEvent(this);
								e.connectionID = connectionID;								
								try
								{
									eventListener.disconnect(e);
								}
								catch(Throwable cbe)
								{
									Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
									OperationException ex = new OperationException(couse, "An unhandled error occurred in the Disconnect event handler: " + couse.getMessage());
									DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
									errorEv.errorCode = ex.code;
									errorEv.description = ex.getMessage();					
									eventListener.error(errorEv);
									backend.reportError(ex);			
								}
							}
					}
	/**
						 * Syntax:
						 * <code><B>public</B> void fireError(long, int, boolean, boolean, String)</code>
						 */

						@Override
						public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String description) 
						{
					// Delivers backend errors to the listener. The same error() method also
					// receives wrapped handler failures from the other fire methods, which fill
					// only errorCode and description and leave connectionID, fatal and remote
					// unset.
					if (eventListener != null)
								{
									DCAuthWebServerErrorEvent e = new DCAuthWebServerErrorEvent(this);
									e.connectionID = connectionID;
									e.errorCode = errorCode;
									e.fatal = fatal;
									e.remote = remote;
									e.description = description;								
									try
									{
										eventListener.error(e);
									}
									catch(Throwable cbe)
									{
										Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
										OperationException ex = new OperationException(couse, "An unhandled error occurred in the Error event handler: " + couse.getMessage());							
										// A failing error handler is reported only to
										// backend.reportError and is not passed back to error(),
										// so a handler that always throws is not called again from
										// here.
										backend.reportError(ex);			
									}
								}
						}
	/**
							 * Syntax:
							 * <code><B>public</B> void fireExternalSign(long, String, String, String, String, String[])</code>
							 */

							@Override
							public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) 
							{
						// Gives the listener the operation ID, hash algorithm, parameters and
						// data; the listener returns its result in e.signedData.
						if (eventListener != null)
									{
										DCAuthWebServerExternalSignEvent e = new DCAuthWebServerExternalSignEvent(this);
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
										catch(Throwable cbe)
										{
											Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
											OperationException ex = new OperationException(couse, "An unhandled error occurred in the ExternalSign event handler: " + couse.getMessage());
											DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
											errorEv.errorCode = ex.code;
											errorEv.description = ex.getMessage();					
											eventListener.error(errorEv);
											backend.reportError(ex);			
										}
										// signedData[0] receives the listener's result; if the
										// listener leaves e.signedData untouched, the incoming
										// value is returned unchanged.
										signedData[0] = e.signedData;		
									}
							}
	/**
								 * Syntax:
								 * <code><B>public</B> void fireKeySecretNeeded(long, String, String[])</code>
								 */

								@Override
								public void fireKeySecretNeeded(long connectionId, String keyId, String[] keySecret) 
								{
							// Asks the listener for the secret of keyId; the incoming keySecret[0]
							// is the starting value of e.keySecret.
							if (eventListener != null)
										{
											DCAuthWebServerKeySecretNeededEvent e = new DCAuthWebServerKeySecretNeededEvent(this);
											e.connectionId = connectionId;
											e.keyId = keyId;
											e.keySecret = keySecret[0];		
											try
											{
												eventListener.keySecretNeeded(e);
											}
											catch(Throwable cbe)
											{
												Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
												OperationException ex = new OperationException(couse, "An unhandled error occurred in the KeySecretNeeded event handler: " + couse.getMessage());
												DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
												errorEv.errorCode = ex.code;
												errorEv.description = ex.getMessage();					
												eventListener.error(errorEv);
												backend.reportError(ex);			
											}
											// The listener's secret replaces keySecret[0],
											// including after a handler exception.
											keySecret[0] = e.keySecret;		
										}
								}
	/**
									 * Syntax:
									 * <code><B>public</B> void fireLog(long, int, String)</code>
									 */

									@Override
									public void fireLog(long connectionId, int logType, String details) 
									{
								// logType and details are passed through unchanged; this class
								// does no filtering by log type.
								if (eventListener != null)
											{
												DCAuthWebServerLogEvent e = new DCAuthWebServerLogEvent(this);
												e.connectionId = connectionId;
												e.logType = logType;
												e.details = details;								
												try
												{
													eventListener.log(e);
												}
												catch(Throwable cbe)
												{
													Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
													OperationException ex = new OperationException(couse, "An unhandled error occurred in the Log event handler: " + couse.getMessage());
													DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
													errorEv.errorCode = ex.code;
													errorEv.description = ex.getMessage();					
													eventListener.error(errorEv);
													backend.reportError(ex);			
												}
											}
									}
	/**
										 * Syntax:
										 * <code><B>public</B> void fireNotification(String, String)</code>
										 */

										public void fireNotification(String eventID, String eventParam) 
										{
									// Forwards eventID and eventParam as given, with no connection
									// ID; nothing flows back.
									if (eventListener != null)
												{
													DCAuthWebServerNotificationEvent e = new DCAuthWebServerNotificationEvent(this);
													e.eventID = eventID;
													e.eventParam = eventParam;								
													try
													{
														eventListener.notification(e);
													}
													catch(Throwable cbe)
													{
														Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
														OperationException ex = new OperationException(couse, "An unhandled error occurred in the Notification event handler: " + couse.getMessage());
														DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
														errorEv.errorCode = ex.code;
														errorEv.description = ex.getMessage();					
														eventListener.error(errorEv);
														backend.reportError(ex);			
													}
												}
										}
	/**
											 * Syntax:
											 * <code><B>public</B> void fireParameterReceived(long, String, String)</code>
											 */

											@Override
											public void fireParameterReceived(long connectionId, String name, String value) 
											{
										// Forwards one received name/value pair per call together
										// with its connection ID.
										if (eventListener != null)
													{
														DCAuthWebServerParameterReceivedEvent e = new DCAuthWebServerParameterReceivedEvent(this);
														e.connectionId = connectionId;
														e.name = name;
														e.value = value;								
														try
														{
															eventListener.parameterReceived(e);
														}
														catch(Throwable cbe)
														{
															Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
															OperationException ex = new OperationException(couse, "An unhandled error occurred in the ParameterReceived event handler: " + couse.getMessage());
															DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
															errorEv.errorCode = ex.code;
															errorEv.description = ex.getMessage();					
															eventListener.error(errorEv);
															backend.reportError(ex);			
														}
													}
											}
	/**
												 * Syntax:
												 * <code><B>public</B> void firePasswordNeeded(String, String, String[], boolean[])</code>
												 */

												@Override
												public void firePasswordNeeded(String neededFor, String id, String[] password, boolean[] cancel) 
												{
											// Seeds the event with the incoming password and
											// cancel values, so a listener that changes nothing
											// returns them unchanged.
											if (eventListener != null)
														{
															DCAuthWebServerPasswordNeededEvent e = new DCAuthWebServerPasswordNeededEvent(this);
															e.neededFor = neededFor;
															e.id = id;
															e.password = password[0];
															e.cancel = cancel[0];		
															try
															{
																eventListener.passwordNeeded(e);
															}
															catch(Throwable cbe)
															{
																Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																OperationException ex = new OperationException(couse, "An unhandled error occurred in the PasswordNeeded event handler: " + couse.getMessage());
																DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																errorEv.errorCode = ex.code;
																errorEv.description = ex.getMessage();					
																eventListener.error(errorEv);
																backend.reportError(ex);			
															}
															// Both the password and the cancel flag are written
															// back, so the listener can supply a password,
															// cancel, or do both.
															password[0] = e.password;
															cancel[0] = e.cancel;		
														}
												}
	/**
													 * Syntax:
													 * <code><B>public</B> void fireReadOption(long, String, String[], boolean[])</code>
													 */

													@Override
													public void fireReadOption(long connectionId, String name, String[] value, boolean[] success) 
													{
												// The listener answers an option read through
												// e.value and e.success.
												if (eventListener != null)
															{
																DCAuthWebServerReadOptionEvent e = new DCAuthWebServerReadOptionEvent(this);
																e.connectionId = connectionId;
																e.name = name;
																e.value = value[0];
																e.success = success[0];		
																try
																{
																	eventListener.readOption(e);
																}
																catch(Throwable cbe)
																{
																	Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																	OperationException ex = new OperationException(couse, "An unhandled error occurred in the ReadOption event handler: " + couse.getMessage());
																	DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																	errorEv.errorCode = ex.code;
																	errorEv.description = ex.getMessage();					
																	eventListener.error(errorEv);
																	backend.reportError(ex);			
																}
																// value[0] and success[0] both take whatever the
																// listener left; for example, with success[0] false
																// on entry and a listener that does nothing, success
																// stays false.
																value[0] = e.value;
																success[0] = e.success;		
															}
													}
	/**
														 * Syntax:
														 * <code><B>public</B> void fireSelectCert(long, String[], String[], String[], String[], String[])</code>
														 */

														@Override
														public void fireSelectCert(long connectionId, String[] commonName, String[] keyID, String[] keyUsage, String[] fingerprint, String[] storeType) 
														{
													// Each of the five certificate selectors starts from
													// its incoming array slot.
													if (eventListener != null)
																{
																	DCAuthWebServerSelectCertEvent e = new DCAuthWebServerSelectCertEvent(this);
																	e.connectionId = connectionId;
																	e.commonName = commonName[0];
																	e.keyID = keyID[0];
																	e.keyUsage = keyUsage[0];
																	e.fingerprint = fingerprint[0];
																	e.storeType = storeType[0];		
																	try
																	{
																		eventListener.selectCert(e);
																	}
																	catch(Throwable cbe)
																	{
																		Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																		OperationException ex = new OperationException(couse, "An unhandled error occurred in the SelectCert event handler: " + couse.getMessage());
																		DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																		errorEv.errorCode = ex.code;
																		errorEv.description = ex.getMessage();					
																		eventListener.error(errorEv);
																		backend.reportError(ex);			
																	}
																	// All five selectors are copied back, so the
																	// listener can change any of them and the rest keep
																	// their incoming values.
																	commonName[0] = e.commonName;
																	keyID[0] = e.keyID;
																	keyUsage[0] = e.keyUsage;
																	fingerprint[0] = e.fingerprint;
																	storeType[0] = e.storeType;		
																}
														}
	/**
															 * Syntax:
															 * <code><B>public</B> void fireSignRequest(long, int, String, byte[], String, String, String, boolean[])</code>
															 */

															@Override
															public void fireSignRequest(long connectionId, int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, boolean[] allow) 
															{
														// e.hash refers to the same byte array the backend
														// passed in, not a copy, so a listener that changes
														// its bytes changes the backend's array.
														if (eventListener != null)
																	{
																		DCAuthWebServerSignRequestEvent e = new DCAuthWebServerSignRequestEvent(this);
																		e.connectionId = connectionId;
																		e.method = method;
																		e.hashAlgorithm = hashAlgorithm;
																		e.hash = hash;
																		e.keyID = keyID;
																		e.pars = pars;
																		e.methodPars = methodPars;
																		e.allow = allow[0];		
																		try
																		{
																			eventListener.signRequest(e);
																		}
																		catch(Throwable cbe)
																		{
																			Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																			OperationException ex = new OperationException(couse, "An unhandled error occurred in the SignRequest event handler: " + couse.getMessage());
																			DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																			errorEv.errorCode = ex.code;
																			errorEv.description = ex.getMessage();					
																			eventListener.error(errorEv);
																			backend.reportError(ex);			
																		}
																		// The listener's allow value is returned through
																		// allow[0], even after a handler exception.
																		allow[0] = e.allow;		
																	}
															}
	/**
																 * Syntax:
																 * <code><B>public</B> void fireSignRequestCompleted(long, int, String, byte[], String, String, String, byte[])</code>
																 */

																@Override
																public void fireSignRequestCompleted(long connectionId, int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, byte[] signature) 
																{
															// Reports the finished signature together with the
															// request details; no values flow back.
															if (eventListener != null)
																		{
																			DCAuthWebServerSignRequestCompletedEvent e = new DCAuthWebServerSignRequestCompletedEvent(this);
																			e.connectionId = connectionId;
																			e.method = method;
																			e.hashAlgorithm = hashAlgorithm;
																			e.hash = hash;
																			e.keyID = keyID;
																			e.pars = pars;
																			e.methodPars = methodPars;
																			e.signature = signature;								
																			try
																			{
																				eventListener.signRequestCompleted(e);
																			}
																			catch(Throwable cbe)
																			{
																				Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																				OperationException ex = new OperationException(couse, "An unhandled error occurred in the SignRequestCompleted event handler: " + couse.getMessage());
																				DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																				errorEv.errorCode = ex.code;
																				errorEv.description = ex.getMessage();					
																				eventListener.error(errorEv);
																				backend.reportError(ex);			
																			}
																		}
																}
	/**
																	 * Syntax:
																	 * <code><B>public</B> void fireSupercoreIntercept(int, String, Object)</code>
																	 */

																	@Override
																	public void fireSupercoreIntercept(int opId, String id, Object obj) 
																	{
																// Forwards opId, id and the obj reference as given;
																// nothing returns to the caller.
																if (eventListener != null)
																			{
																				DCAuthWebServerSupercoreInterceptEvent e = new DCAuthWebServerSupercoreInterceptEvent(this);
																				e.opId = opId;
																				e.id = id;
																				e.obj = obj;								
																				try
																				{
																					eventListener.supercoreIntercept(e);
																				}
																				catch(Throwable cbe)
																				{
																					Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																					OperationException ex = new OperationException(couse, "An unhandled error occurred in the SupercoreIntercept event handler: " + couse.getMessage());
																					DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																					errorEv.errorCode = ex.code;
																					errorEv.description = ex.getMessage();					
																					eventListener.error(errorEv);
																					backend.reportError(ex);			
																				}
																			}
																	}
	/**
																		 * Syntax:
																		 * <code><B>public</B> void fireTLSCertValidate(long, boolean[])</code>
																		 */

																		public void fireTLSCertValidate(long connectionID, boolean[] accept) 
																		{
																	// accept[0] seeds e.accept, so a listener that does
																	// nothing leaves the backend's initial choice in
																	// place.
																	if (eventListener != null)
																				{
																					DCAuthWebServerTLSCertValidateEvent e = new DCAuthWebServerTLSCertValidateEvent(this);
																					e.connectionID = connectionID;
																					e.accept = accept[0];		
																					try
																					{
																						eventListener.TLSCertValidate(e);
																					}
																					catch(Throwable cbe)
																					{
																						Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																						OperationException ex = new OperationException(couse, "An unhandled error occurred in the TLSCertValidate event handler: " + couse.getMessage());
																						DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																						errorEv.errorCode = ex.code;
																						errorEv.description = ex.getMessage();					
																						eventListener.error(errorEv);
																						backend.reportError(ex);			
																					}
																					// The listener's accept value is returned through
																					// accept[0].
																					accept[0] = e.accept;		
																				}
																		}
	/**
																			 * Syntax:
																			 * <code><B>public</B> void fireTLSEstablished(long)</code>
																			 */

																			public void fireTLSEstablished(long connectionID) 
																			{
																		// Carries only the connection ID; nothing flows
																		// back.
																		if (eventListener != null)
																					{
																						DCAuthWebServerTLSEstablishedEvent e = new DCAuthWebServerTLSEstablishedEvent(this);
																						e.connectionID = connectionID;								
																						try
																						{
																							eventListener.TLSEstablished(e);
																						}
																						catch(Throwable cbe)
																						{
																							Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																							OperationException ex = new OperationException(couse, "An unhandled error occurred in the TLSEstablished event handler: " + couse.getMessage());
																							DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																							errorEv.errorCode = ex.code;
																							errorEv.description = ex.getMessage();					
																							eventListener.error(errorEv);
																							backend.reportError(ex);			
																						}
																					}
																			}
	/**
																				 * Syntax:
																				 * <code><B>public</B> void fireTLSHandshake(long, String, boolean[])</code>
																				 */

																				public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) 
																				{
																			// The listener sees the requested server name and
																			// can set e.abort.
																			if (eventListener != null)
																						{
																							DCAuthWebServerTLSHandshakeEvent e = new DCAuthWebServerTLSHandshakeEvent(this);
																							e.connectionID = connectionID;
																							e.serverName = serverName;
																							e.abort = abort[0];		
																							try
																							{
																								eventListener.TLSHandshake(e);
																							}
																							catch(Throwable cbe)
																							{
																								Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																								OperationException ex = new OperationException(couse, "An unhandled error occurred in the TLSHandshake event handler: " + couse.getMessage());
																								DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																								errorEv.errorCode = ex.code;
																								errorEv.description = ex.getMessage();					
																								eventListener.error(errorEv);
																								backend.reportError(ex);			
																							}
																							// The abort flag is returned through abort[0];
																							// without a listener it keeps its incoming value.
																							abort[0] = e.abort;		
																						}
																				}
	/**
																					 * Syntax:
																					 * <code><B>public</B> void fireTLSPSK(long, String, String[], String[])</code>
																					 */

																					public void fireTLSPSK(long connectionID, String identity, String[] psk, String[] ciphersuite) 
																					{
																				// The array psk maps to the event field PSK, and
																				// ciphersuite to ciphersuite; both start from their
																				// incoming values.
																				if (eventListener != null)
																							{
																								DCAuthWebServerTLSPSKEvent e = new DCAuthWebServerTLSPSKEvent(this);
																								e.connectionID = connectionID;
																								e.identity = identity;
																								e.PSK = psk[0];
																								e.ciphersuite = ciphersuite[0];		
																								try
																								{
																									eventListener.TLSPSK(e);
																								}
																								catch(Throwable cbe)
																								{
																									Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																									OperationException ex = new OperationException(couse, "An unhandled error occurred in the TLSPSK event handler: " + couse.getMessage());
																									DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																									errorEv.errorCode = ex.code;
																									errorEv.description = ex.getMessage();					
																									eventListener.error(errorEv);
																									backend.reportError(ex);			
																								}
																								// Both the key and the ciphersuite are written back,
																								// so the listener can set either one independently.
																								psk[0] = e.PSK;
																								ciphersuite[0] = e.ciphersuite;		
																							}
																					}
	/**
																						 * Syntax:
																						 * <code><B>public</B> void fireTLSShutdown(long)</code>
																						 */

																						public void fireTLSShutdown(long connectionID) 
																						{
																					// Carries only the connection ID; nothing flows
																					// back.
																					if (eventListener != null)
																								{
																									DCAuthWebServerTLSShutdownEvent e = new DCAuthWebServerTLSShutdownEvent(this);
																									e.connectionID = connectionID;								
																									try
																									{
																										eventListener.TLSShutdown(e);
																									}
																									catch(Throwable cbe)
																									{
																										Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																										OperationException ex = new OperationException(couse, "An unhandled error occurred in the TLSShutdown event handler: " + couse.getMessage());
																										DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																										errorEv.errorCode = ex.code;
																										errorEv.description = ex.getMessage();					
																										eventListener.error(errorEv);
																										backend.reportError(ex);			
																									}
																								}
																						}
	/**
																							 * Syntax:
																							 * <code><B>public</B> void fireTimestampRequest(String, String, String[], boolean[])</code>
																							 */

																							public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) 
																							{
																						// Passes the TSA and the request to the listener,
																						// seeding the response and suppressDefault from the
																						// caller's arrays.
																						if (eventListener != null)
																									{
																										DCAuthWebServerTimestampRequestEvent e = new DCAuthWebServerTimestampRequestEvent(this);
																										e.TSA = TSA;
																										e.timestampRequest = timestampRequest;
																										e.timestampResponse = timestampResponse[0];
																										e.suppressDefault = suppressDefault[0];
																										try
																										{
																											eventListener.timestampRequest(e);
																										}
																										catch(Throwable cbe)
																										{
																											Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																											OperationException ex = new OperationException(couse, "An unhandled error occurred in the TimestampRequest event handler: " + couse.getMessage());
																											DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																											errorEv.errorCode = ex.code;
																											errorEv.description = ex.getMessage();					
																											eventListener.error(errorEv);
																											backend.reportError(ex);			
																										}
																										// Both the response string and the suppressDefault
																										// flag are returned to the caller's arrays.
																										timestampResponse[0] = e.timestampResponse;
																										suppressDefault[0] = e.suppressDefault;		
																									}
																							}
	/**
																								 * Syntax:
																								 * <code><B>public</B> void fireWriteOption(long, String, String)</code>
																								 */

																								public void fireWriteOption(long connectionId, String name, String value) 
																								{
																							// Forwards the option name and value; nothing the
																							// listener sets is returned.
																							if (eventListener != null)
																										{
																											DCAuthWebServerWriteOptionEvent e = new DCAuthWebServerWriteOptionEvent(this);
																											e.connectionId = connectionId;
																											e.name = name;
																											e.value = value;								
																											try
																											{
																												eventListener.writeOption(e);
																											}
																											catch(Throwable cbe)
																											{
																												Throwable couse = cbe instanceof Exception ? (Exception)cbe : cbe;
																												OperationException ex = new OperationException(couse, "An unhandled error occurred in the WriteOption event handler: " + couse.getMessage());
																												DCAuthWebServerErrorEvent errorEv = new DCAuthWebServerErrorEvent(this);
																												errorEv.errorCode = ex.code;
																												errorEv.description = ex.getMessage();					
																												eventListener.error(errorEv);
																												backend.reportError(ex);			
																											}
																										}
																								}

public void cleanup() throws ObnoRixException {
	try {
		// Runs only the one-time license check and its setRtk call; nothing else happens here.
		if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
	} catch (OperationException ex) {
		throw new ObnoRixException(ex);
	} 
}

	/**
	 * Syntax:
	 * <code><B>public</B> String config(String key)</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Retrieves the value of a configuration setting, or assigns a value to it.
	 * Key is a string parameter denoting the configuration setting.
	 */

	public String config(String key) throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // Returns backend.getConfigValue(key) after the license check.
		 return backend.getConfigValue(key); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void dispose() throws ObnoRixException</code>
	 */

	public void dispose() throws ObnoRixException 
{
}

	/**
	 * Syntax:
	 * <code><B>public</B> String doAction(String id, String params)</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Performs an additional operation.
	 * <p>
	 * Returns string with operation results if necessary.
	 */

	public String doAction(String id, String params) throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // Passes id and params to backend.executeAction and returns its string unchanged.
		 return backend.executeAction(id, params); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void finalize() throws Throwable</code>
	 */

	@Override public void finalize() throws Throwable
{ try{dispose();}finally{super.finalize();}
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getAbout()</code>
	 */

	public String getAbout()
{return AboutPropertyEditor.getAboutText();
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getAllowOrigin()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The allowed origin that will be indicated in responses.
	 */

	public String getAllowOrigin()
{
		// The allow-origin value is stored in backend.customValue, which the constructor
		// initializes through clearCustomValue("").
		return backend.customValue;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getAuthRealm()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Specifies the authentication realm.
	 */

	public String getAuthRealm()
{
		// Read directly from server3's authSettings; none of the getters run the license check.
		String result = backend.server3.authSettings.getAuthRealm();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getAuthTypes()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Client authentication methods the server supports and advertises.
	 */

	public int getAuthTypes()
{
		// Read from server3; setAuthTypes writes through the same object.
		int result = backend.server3.getAuthTypes();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getBoundPort()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * This property shows the port the server is bound to.
	 */

	public int getBoundPort()
{
		// Read from serverConfig and kept separate from the configured port that getPort returns.
		int result = backend.server3.serverConfig.getBoundPort();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> ExternalCrypto getExternalCrypto()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The ExternalCrypto type used for external signing.
	 */

	public ExternalCrypto getExternalCrypto()
{
		ExternalCryptoData retval;
		// Each call builds a new ExternalCrypto wrapper around backend.protocolSettings, so two
		// calls return different objects; the result is null when protocolSettings is null.
		retval = backend.protocolSettings;
		if (retval != null)
		{
			return new ExternalCrypto(retval);
		}
		return null;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getHandshakeTimeout()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Specifies the timeout for the TLS handshake to complete.
	 */

	public int getHandshakeTimeout()
{
		// Read from serverConfig, although the setter goes through backend.setHandshakeTimeout;
		// the constructor starts it at 20000.
		int result = backend.server3.serverConfig.getHandshakeTimeout();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getHost()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The address that the web server will bind to.
	 */

	public String getHost()
{
		// Starts as "" from the constructor.
		String result = backend.server3.serverConfig.getHost();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getKeyId()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The identifier proprietary to the key storage service.
	 */

	public String getKeyId()
{
		// Key ID and key secret both live in backend.keyInfo, and their setters write there too.
		String result = backend.keyInfo.getKeyID();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getKeySecret()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The access key to the key storage service.
	 */

	public String getKeySecret()
{
		// Returns the stored secret as is.
		String result = backend.keyInfo.getKeySecret();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> TLSConnectionInfo getPinnedClient()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Contains the TLS connection information of the client the server needs to be pinned to.
	 */

	public TLSConnectionInfo getPinnedClient()
{
		ConnectionSettings retval;
		// Each call builds a new TLSConnectionInfo around server3.pinnedClient, or returns null
		// when nothing is pinned.
		retval = backend.server3.pinnedClient;
		if (retval != null)
		{
			return new TLSConnectionInfo(retval);
		}
		return null;
}

	/**
	 * Syntax:
	 * <code><B>public</B> CertificateList getPinnedClientChain()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * A collection of certificates from the cert chain sent by the client that was pinned.
	 */

	public CertificateList getPinnedClientChain()
{
		// Always returns a new CertificateList, even when pinnedChain is null; the second argument
		// is true here, while getSigningChain and getTLSServerChain pass false.
		return new CertificateList(backend.server3.pinnedChain, true);
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getPolicies()</code>
	 */

	public int getPolicies()
{
		// A plain int field on the backend, written unchanged by setPolicies.
		int result = backend.policies;
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getPort()</code>
	 */

	public int getPort()
{
		// Read from serverConfig, while setPort writes through backend.setPort; the constructor
		// starts it at 80.
		int result = backend.server3.serverConfig.getPort();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getPortRangeFrom()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The lower boundary of the port range the server will be listening on.
	 */

	public int getPortRangeFrom()
{
		// Both range bounds start at 0 from the constructor.
		int result = backend.server3.serverConfig.getPortRangeFrom();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getPortRangeTo()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The upper boundary of the port range the server will be listening on.
	 */

	public int getPortRangeTo()
{
		int result = backend.server3.serverConfig.getPortRangeTo();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> int getSessionTimeout()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The length of time the server is allowed to keep an idle client connected.
	 */

	public int getSessionTimeout()
{
		// Starts at 360000 from the constructor.
		int result = backend.server3.serverConfig.getSessionTimeout();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getSignEndpoint()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Relative REST endpoint for the service to be reachable at.
	 */

	public String getSignEndpoint()
{
		// A plain backend field that setSignEndpoint writes directly, with no check; it starts as
		// "/sign".
		String result = backend.signEndpoint;
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> Certificate getSigningCertificate()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The certificate to be used for signing.
	 */

	public Certificate getSigningCertificate()
{
		CertificateSpec retval;
		// Returns null when no signing certificate is set, otherwise a new Certificate wrapper
		// around the backend's spec.
		retval = backend.signingCertificate;
		if (retval != null)
		{
			return new Certificate(retval);
		}
		return null;
}

	/**
	 * Syntax:
	 * <code><B>public</B> CertificateList getSigningChain()</code>
	 */

	public CertificateList getSigningChain()
{
		// signingChain is null after setSigningChain(null), and the new list then wraps that null.
		return new CertificateList(backend.signingChain, false);
}

	/**
	 * Syntax:
	 * <code><B>public</B> SocketSettings getSocketSettings()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Holds the basic socket-layer settings.
	 */

	public SocketSettings getSocketSettings()
{
		NetworkSettings retval;
		// Returns null when server3 has no networkSettings, otherwise a new wrapper.
		retval = backend.server3.networkSettings;
		if (retval != null)
		{
			return new SocketSettings(retval);
		}
		return null;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getStorageId()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The storage key to fetch the credential from.
	 */

	public String getStorageId()
{
		// The storage ID is held in backend.storageUrl.
		String result = backend.storageUrl;
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> CertificateList getTLSServerChain()</code>
	 */

	public CertificateList getTLSServerChain()
{
		// Wraps whatever setTLSServerChain last passed to server3.
		return new CertificateList(backend.server3.tlsServerChain, false);
}

	/**
	 * Syntax:
	 * <code><B>public</B> TLSSettings getTLSSettings()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * The TLS settings the server uses when setting up a TLS session with a client.
	 */

	public TLSSettings getTLSSettings()
{
		SslServerConfigurer retval;
		// Returns null when server3 has no tlsSettings, otherwise a new TLSSettings wrapper.
		retval = backend.server3.tlsSettings;
		if (retval != null)
		{
			return new TLSSettings(retval);
		}
		return null;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getTimestampServer()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Specifies the address of the timestamping server.
	 */

	public String getTimestampServer()
{
		// A plain backend field written directly by setTimestampServer.
		String result = backend.timestampServer;
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> UserAccountList getUsers()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * A collection of accounts to be registered with the server for authentication purposes.
	 */

	public UserAccountList getUsers()
{
		// Each call wraps server3.users in a new UserAccountList.
		return new UserAccountList(backend.server3.users, false);
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getWebsiteName()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * A helper parameter to identify the server.
	 */

	public String getWebsiteName()
{
		// The website name is the serverConfig common name, written through backend.setCommonName2
		// and set once in the constructor.
		String result = backend.server3.serverConfig.getCommonName();
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> boolean isActive()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Indicates whether the server is currently running.
	 */

	public boolean isActive()
{
		// Read from serverConfig; stop uses the same flag to decide whether to do anything.
		boolean result = backend.server3.serverConfig.getActive();
		return result;
}

	/**
	 * Reads backend.fipsMode directly; setFIPSMode writes the same field.
	 */
	public boolean isFIPSMode()
{
		boolean result = backend.fipsMode;
		return result;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String listClients()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Returns a list of currently connected clients.
	 */

	public String listClients() throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // Returns server3's client list string after the license check.
		 return backend.server3.listClients(); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void pinClient(long connectionID)</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Pins the server to the client with the given connection ID.
	 */

	public void pinClient(long connectionID) throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // Passes the connection ID to server3.pinClient after the license check.
		 backend.server3.pinClient(connectionID); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void reset() throws ClassNotFoundException, ObnoRixException</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Resets the class to its initial state.
	 */

	public void reset() throws ClassNotFoundException, ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		// Delegates to backend.reset5 after the license check.
		backend.reset5();}
         catch (OperationException e){
         throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setAbout(String value)</code>
	 */

	public void setAbout(String value)
{
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setAllowOrigin(String allowOrigin)</code>
	 */

	public void setAllowOrigin(String allowOrigin) throws ObnoRixException
{try
		{ backend.customValue = allowOrigin; }
		 catch (OperationException e){
		 // Setters like this one skip the license check, so properties can be set before the first
		 // guarded call such as start.
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setAuthRealm(String authRealm)</code>
	 */

	public void setAuthRealm(String authRealm) throws ObnoRixException
{try
		{ backend.setAuthRealm(authRealm); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setAuthTypes(int authTypes)</code>
	 */

	public void setAuthTypes(int authTypes) throws ObnoRixException
{try
		{ backend.server3.setAuthTypes(authTypes); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Writes backend.fipsMode directly, with no license check and no validation.
	 */
	public void setFIPSMode(boolean fipsMode) throws ObnoRixException
{try
		{ backend.fipsMode = fipsMode; }
         catch (OperationException e){
         throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setHandshakeTimeout(int handshakeTimeout)</code>
	 */

	public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException
{try
		{ backend.setHandshakeTimeout(handshakeTimeout); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setHost(String host)</code>
	 */

	public void setHost(String host) throws ObnoRixException
{try
		{ backend.setHost(host); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setKeyId(String keyId)</code>
	 */

	public void setKeyId(String keyId) throws ObnoRixException
{try
		{ backend.keyInfo.setKeyID(keyId); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setKeySecret(String keySecret)</code>
	 */

	public void setKeySecret(String keySecret) throws ObnoRixException
{try
		{ backend.keyInfo.setKeySecret(keySecret); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setPolicies(int policies)</code>
	 */

	public void setPolicies(int policies) throws ObnoRixException
{try
		{ backend.policies = policies; }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setPort(int port)</code>
	 */

	public void setPort(int port) throws ObnoRixException
{try
		{ backend.setPort(port); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setPortRangeFrom(int portRangeFrom)</code>
	 */

	public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException
{try
		{ backend.setPortRangeFrom(portRangeFrom); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setPortRangeTo(int portRangeTo)</code>
	 */

	public void setPortRangeTo(int portRangeTo) throws ObnoRixException
{try
		{ backend.setPortRangeTo(portRangeTo); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setRuntimeLicense(String value)</code>
	 */

	public void setRuntimeLicense(String value)
{
		// Any non-empty value replaces the stored license and is pushed to the native endpoint;
		// null or empty leaves both untouched. licenseActivated is not reset, so a license set
		// after the first guarded call is not checked again.
		if (value != null && value.length() > 0)  {
			this.runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(value);
		}
		// For "-", the first branch has already run: the length is 1, so runtimeLicense became "-"
		// and setRtk("-") ran; this branch then sets runtimeLicense to null and calls setRtk("").
		if ("-".equals(value)){
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setSessionTimeout(int sessionTimeout)</code>
	 */

	public void setSessionTimeout(int sessionTimeout) throws ObnoRixException
{try
		{ backend.setSessionTimeout(sessionTimeout); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setSignEndpoint(String signEndpoint)</code>
	 */

	public void setSignEndpoint(String signEndpoint) throws ObnoRixException
{try
		{ backend.signEndpoint = signEndpoint; }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setSigningCertificate(Certificate value)</code>
	 */

	public void setSigningCertificate(Certificate value) throws ObnoRixException
{try
		{ CertificateSpec rec;
		// A null Certificate and a Certificate whose getData() is null both end with
		// signingCertificate set to null.
		rec = (value != null) ? value.getData() : null;
		// Cleared first, so every path that skips the block below leaves the backend with no
		// signing certificate.
		backend.signingCertificate = null;
		if (rec != null)
		{
			CertificateSpec backendRec;
			backendRec = new CertificateSpec();
			// The new spec is attached before the clone, so if the clone throws,
			// signingCertificate is left as this fresh spec.
			backend.signingCertificate = backendRec;
			
			// The backend keeps its own CertificateSpec instance rather than the one returned by
			// value.getData().
			rec.certificate.clone(backendRec.certificate, true);
		} }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setSigningChain(CertificateList value)</code>
	 */

	public void setSigningChain(CertificateList value)
{
		// Null input leaves chain null.
		CertificateSpecList chain = null;
		if (value != null)
		{
			// getStore() must return a CertificateSpecList, or the cast throws ClassCastException.
			chain = (CertificateSpecList) value.getStore();
		}
		
		// Nothing happens when the given store is already signingChain or defaultChain. For
		// example, null input while signingChain is already null matches the first test and skips
		// the block, so defaultChain is not cleared.
		if (chain != backend.signingChain && chain != backend.defaultChain)
		{
			if (chain != null)
			{
				// The contents are copied into defaultChain, which then becomes the signing chain;
				// the caller's list object itself is not kept.
				backend.defaultChain.copyFrom(chain);
				backend.signingChain = backend.defaultChain;
			}
			else
			{
				// onClear runs before clearElements; both act on defaultChain, which stays
				// allocated while signingChain becomes null.
				backend.defaultChain.onClear();
				backend.defaultChain.clearElements();
				backend.signingChain = null;
			}
		}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setStorageId(String storageId)</code>
	 */

	public void setStorageId(String storageId) throws ObnoRixException
{try
		{ backend.storageUrl = storageId; }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setTLSServerChain(CertificateList value)</code>
	 */

	public void setTLSServerChain(CertificateList value)
{
		// Null input passes null on.
		CertificateSpecList chain = null;
		if (value != null)
		{
			// getStore() must return a CertificateSpecList, or the cast throws ClassCastException.
			chain = (CertificateSpecList) value.getStore();
		}
		
		// Unlike setSigningChain, the store object is handed straight to
		// server3.setTlsServerChain, with no identity checks.
		backend.server3.setTlsServerChain(chain);
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setTimestampServer(String timestampServer)</code>
	 */

	public void setTimestampServer(String timestampServer) throws ObnoRixException
{try
		{ backend.timestampServer = timestampServer; }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setUsers(UserAccountList value)</code>
	 */

	public void setUsers(UserAccountList value)
{
		UserCollection users = null;
		if (value != null)
		{
			// The cast requires getList() to return a UserCollection, otherwise it throws
			// ClassCastException; null input passes null to server3.setUsers.
			users = (UserCollection) value.getList();
		}
		
		backend.server3.setUsers(users);
}

	/**
	 * Syntax:
	 * <code><B>public</B> void setWebsiteName(String value)</code>
	 */

	public void setWebsiteName(String value) throws ObnoRixException
{try
		{ backend.setCommonName2(value); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void start()</code>
	 * <p>
	 * <br><b>Description:</b></br>
	 * Starts the server.
	 */

	public void start() throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // The first start on an instance runs the license check, which may show the evaluation
		 // dialog before the server starts.
		 backend.startServer(); }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> void stop()</code>
	 */

	public void stop() throws ObnoRixException
{try
		{ if (!licenseActivated){ checkLicense();licenseActivated=true;	NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
		 // Stopping an inactive server does nothing beyond the license check.
		 if (backend.server3.serverConfig.getActive()) {
			 // lets interceptors see the server before it is stopped
			 backend.interceptOperation(0, "CDCAuthWebServer.BeforeStopServer.RESTServer", backend.server3);
			 backend.server3.stop();
			 // The configuration is saved only after a stop that actually happened, and only when
			 // it is writable and autosave is on.
			 if (!backend.configReadOnly && backend.autoSaveConfig) {
				 backend.configStorage.save();
			 }
		 } }
		 catch (OperationException e){
		 throw new ObnoRixException(e);}
}

	/**
	 * Syntax:
	 * <code><B>public</B> synchronized void addDCAuthWebServerEventListener(DCAuthWebServerEventListener lis)</code>
	 */

	public synchronized void addDCAuthWebServerEventListener(DCAuthWebServerEventListener lis)
{
		// Replaces any previous listener; there is a single slot, not a list.
		eventListener = lis;		
}

	/**
	 * Syntax:
	 * <code><B>public</B> synchronized void removeDCAuthWebServerEventListener(DCAuthWebServerEventListener lis)</code>
	 */

	public synchronized void removeDCAuthWebServerEventListener(DCAuthWebServerEventListener lis)
{
		// Clears the slot whatever lis is, even when a different listener is registered.
		eventListener = null;
}

	/**
	 * Syntax:
	 * <code><B>public</B> String getRuntimeLicense()</code>
	 */

	public String getRuntimeLicense()
{
		String result = "";
		// A stored non-empty license is returned as is, without any check.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		try {
			// Otherwise a machine key is looked up with the same number 998. The int[1] result
			// slot is discarded, and any exception leaves runtimeLicense as it was.
			runtimeLicense = LicenseChecker.checkMachineKey(998, DCAuthWebServer.class, new int[1]);
		} catch (Exception e) {
		}
		// Only a key that was found is pushed to the native endpoint, and it stays stored, so
		// later calls return it through the first branch.
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		result = runtimeLicense;
		// Null becomes empty, so callers never get null; for example, with no stored license and
		// checkMachineKey throwing, the result is "".
		if (result == null) {
			result = "";
		}
		return result;
	}

/**
 * Dialog
 */
private void showEvaluationDialog(String message) {
	boolean loop = false;
	// A thread without a Looper cannot create a Handler, so a looper is prepared for it here.
	if (Looper.myLooper() == null) {
		loop = true;
	}

	if (loop) {
		Looper.prepare();
	}

	// Uses the Context while checkLicense still holds it, since its finally block runs only after
	// this method returns.
	AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
	// Created after Looper.prepare so that it binds to this thread's looper; without a looper on
	// the thread, new Handler() throws.
	Handler handler = new Handler();

	// Not cancelable, so the user has to press OK; the click handler only returns, and the
	// button's default behaviour dismisses the dialog.
	builder.setMessage(message).setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});

// Since we have created a new looper, we need to start it and run our new
	// dialog now...
	if (loop) {
		// Posting delays show() until Looper.loop below starts processing this thread's messages.
		handler.post(new Runnable() {

			@Override
			public void run() {
				builder.show();
			}

		});
		// Looper.loop blocks this thread until its looper is quit, so checkLicense and the guarded
		// call that triggered it wait here.
		Looper.loop();
		Log.d("SSL", "Out of looper!");
	} else {
		// On a thread that already has a looper, such as the main thread, the dialog is shown
		// directly and this method returns at once.
		builder.show();
	}
}

}
