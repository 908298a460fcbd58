/*
 * Wraps a ServerEngine that listens for network clients and takes a default port of 5696, TLS
 * certificates, keys and user accounts, and forwards its callbacks to an application listener. The
 * callbacks cover object operations such as key generation, encryption, signing, leases and
 * attribute edits. Property getters and setters read or write engine fields or the engine's server
 * object directly. Actions such as start, stop, config and doAction first pass a one-time
 * runtime-license check and then delegate to the engine. The engine gets this object as its event
 * sink, and each fire method turns a callback into a typed event for the single registered
 * listener, copying the handler's changes back into the single-element arrays the engine passed.
 * The license state (runtimeLicense, licenseChecked, context) is shared by the constructor, the
 * license accessors and every gated action, and OperationException from the engine leaves as
 * ObnoRixException, either declared or passed through unchecked.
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
import app.signing.KMIPServerEvents;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.AuthHelper;
import app.signing.ServerEngine;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;
import app.signing.CodeUtils;

import obnorix.Base.TElStringList;

/**
 * Implementing KMIPServerEvents and SupercoreListener lets the engine built in the constructor
 * call straight back into this object. Of the interfaces, Serializable has no methods to implement
 * here, and the fields marked transient (lastError, eventListener) are left out of default Java
 * serialization.
 */
public class KMIPServer implements 
Serializable, 
KMIPServerEvents, 
SupercoreListener
{
	private transient String lastError = null;
	/**
	 * Created once in the constructor and reached by every accessor, setter and action. The fire
	 * methods also pass handler failures to it through reportError.
	 */
	private ServerEngine engine = null;
	/**
	 * This monitor object is handed to the ServerEngine constructor, and this class never
	 * synchronizes on it itself.
	 */
	private Object lock = null;

	/**
	 * Becomes true once a gated call has passed checkLicense, either with a valid key or after the
	 * evaluation dialog was shown. Every action method tests it, so the check is skipped on all
	 * later calls.
	 */
	private boolean licenseChecked = false;

	/**
	 * Pushed to NeoOuterLayerEndpoint through setRtk in the constructor, whenever it changes, and
	 * when a gated call first passes the check. A null value means no key was supplied.
	 */
	private String runtimeLicense;

	/**
	 * The one listener slot the fire methods dispatch to. When it is null, every fire method
	 * returns at once and leaves the engine's output arrays exactly as the engine filled them.
	 */
	private transient KMIPServerEventListener eventListener = null;

	/**
	 * Replaces any previously registered listener instead of adding a second one. The method is
	 * synchronized on this instance.
	 */
	public synchronized void addKMIPServerEventListener(KMIPServerEventListener listener) {
		eventListener = listener;
	}
	public synchronized void removeKMIPServerEventListener(KMIPServerEventListener listener) {
		eventListener = null;
	}
	/**
	 * Runs dispose when the object is collected, then the superclass finalizer even if dispose
	 * throws.
	 */
	@Override
	public void finalize()
	throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Used only to build the evaluation dialog. checkLicense clears it in its finally block, so it
	 * is available to the first license check and no later one.
	 */
	private Context context = null;

	/**
	 * Validates runtimeLicense through LicenseChecker.checkRuntimeKey. A failure is logged and
	 * rethrown when there is no context or the message contains "code: N" or "code: O". Any other
	 * failure shows the evaluation dialog and sets licenseChecked. In every case context is
	 * dropped afterwards. So if the first check rethrows, a later retry finds context null and
	 * always rethrows instead of showing the dialog.
	 */
	private void checkLicense()
	{
		try {
			LicenseChecker.checkRuntimeKey(212, KMIPServer.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			// Example: a component built with a context whose check fails with a message
			// containing neither code takes the dialog branch. The same failure in a component
			// built with the no-context constructors propagates to the caller of the gated method.
			if (
				(context == null) || 
				(e.getMessage().contains("code: N")) ||
				(e.getMessage().contains("code: O"))
				) {
				throw e;
			} else {
				showEvaluationDialog("ObnoRix 2024 (KMIPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
				licenseChecked = true;
			}
		} finally {
			// Runs on success and on failure alike, so the Android context is not kept beyond the
			// first check.
			context = null;
		}
	}

	// Constructors
	/**
	* Creates a KMIPServer object for use in Android applications.
	*
	* An {@link android.content.Context Context} is required in order to
	* show a message dialog, so if the application runtime license is invalid the component will show a message informing the user
	* about the evaluation version.
	*/
	public KMIPServer(Context cntxt) 
	{
		// Delegates with a null license. Licensing then rests on setRuntimeLicense, or on a
		// machine key found by getRuntimeLicense, before the first gated call.
		this(cntxt, null);
	}

	/**
	* Creates a KMIPServer object with the given context and runtime license.
	*
	* @param	cntxt an Android {@link android.content.Context Context}.
	* @param	license a runtime license key.
	*/
	public KMIPServer(Context cntxt, String license) 
	{
		super();
		runtimeLicense = license;
		context = cntxt;
		// The shared endpoint is connected and given the license, possibly null, before the native
		// library load and before the engine is built. setRtk is called again later whenever the
		// key changes or first passes a check.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try
		{
			// Any exception from loading the native library is ignored, so construction carries on
			// regardless.
			JNIExtractor.loadLib();
		}
		catch (Exception e) {}
		// The whole setup sequence shares this one try. An OperationException from any step skips
		// the steps after it and is swallowed, so the constructor still returns but later defaults
		// in the sequence are not applied.
		try {
			// initialize the endpoint
			lock = new Object();
			// Passing this as the events sink is how the engine reaches the fire methods further
			// down. The same lock object is shared with the engine.
			engine = new ServerEngine(this, lock);
			engine.setMultiThreaded(true);
			engine.setServerName("ObnoRix");
			engine.setAuthTypes(0);
			engine.setThreadCount(6);
			// Multithreading, server name, auth types and thread count are set before
			// initialize(). Timeout, bind address, port, session lifetime, host and logging flags
			// are set after it.
			engine.initialize();
			engine.setTimeout(20000);
			engine.setBindAddress("");
			engine.setDefaultPort(5696);
			engine.setSessionLifetime(360000);
			engine.setDefaultHost("");
			engine.setDebug(false);
			engine.setVerbose(false);
		} catch (OperationException e) {}
	}

	/**
	 * With no context and no license, any license failure at the first gated call is rethrown,
	 * because no dialog can be built.
	 */
	public KMIPServer() 
	{
		this(null, null);
	}

	/**
	* Creates a KMIPServer object with the given runtime license.
	*
	* @param	license a runtime license key.
	*/
	public KMIPServer(String license) 
	{
		// Without a context, a failed license check is rethrown to the caller rather than turned
		// into a dialog.
		this(null, license);
	}

	/**
	 * Only performs the one-time license gate and never touches the engine. A caller can use it to
	 * trigger the check, and the possible dialog, at a moment of its choosing.
	 */
	public void cleanup()
	throws ObnoRixException
{
		try
		{
			// This gate is repeated in every action method. checkLicense runs only while
			// licenseChecked is false, and after it returns normally the flag is set and the key
			// is pushed to the endpoint again. If checkLicense throws, the flag stays false and
			// the next action checks again.
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			};
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public String config(String configurationString)
		throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// The configuration string goes to the engine unparsed, and its reply string is
			// returned as is. An engine OperationException becomes the declared ObnoRixException.
			return engine.config(configurationString);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public void dispose()
	throws ObnoRixException
	{
	}
	/**
	* Executes an action with the given name and any parameters such action may require. 
	*
	* @param	action A unique identifier for the action to execute.
	* @param	parameters A comma-separated list of parameters this action may require.
	* @return	The return value of the action, if any.
	*/
	public String doAction(String action, String parameters)
	throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// The action name and its comma-separated parameters pass through untouched. The
			// engine alone decides what each action does and what string it returns.
			return engine.doAction(action, parameters);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public String getAbout()
	{
		// The text comes from AboutPropertyEditor on every call, and nothing is stored in this
		// object.
		return obnorix.AboutPropertyEditor.getAboutText();
	}
	public void setAbout(String about)
	{
		// The value passed in is discarded, so getAbout keeps returning the editor text.
		return;
	}
	/**
	 * Has a side effect. When runtimeLicense is null or empty, a machine-stored key from
	 * LicenseChecker replaces it and is pushed with setRtk, so later calls return it without
	 * another lookup. If the lookup throws, the field keeps its old value. Example: with no key
	 * set and none stored on the machine, the result is "" and the next call tries the lookup
	 * again.
	 */
	public String getRuntimeLicense()
	{
		// The first thing to do is to return what we already have *if* it is anything.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
		{
			return runtimeLicense;
		}

		// We can go ahead and try to prime it out of a machine-stored key
		// if that is the case.
		try {
			int[] errorCode = new int[1];
			runtimeLicense = LicenseChecker.checkMachineKey(212, KMIPServer.class, errorCode);
		} catch (Exception ex) {
		}
		if(runtimeLicense != null)
		{
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);			
		}

		return (runtimeLicense == null ? "" : runtimeLicense);
	}
	/**
	 * Null or empty input changes nothing, and any other value is stored and pushed. Trace for
	 * "-": the first branch stores and pushes "-" like any key, then the second branch sets
	 * runtimeLicense to null and pushes an empty key. So "-" is the only way to clear a key once
	 * set.
	 */
	public void setRuntimeLicense(String license)
	{
		if (license != null && license.length() > 0)
		{
			runtimeLicense = license;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);			
		}

		if ("-".equals(license))
		{
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");			
		}
	}

	/**
	 * After the gate, the connection id goes to engine.pinClient. getPinnedClient and
	 * getPinnedClientChain read the engine fields pinnedClient and pinnedClientChain, which this
	 * class never writes itself.
	 */
	public void pinClient(long connectionId)
	throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.pinClient(connectionId);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	// Wrapper functions

	/**
	* Returns the name of the realm used within www-authenticate.
	*/
	public String getAuthRealm()
	{
		// Like every property getter here, this reads straight from the engine's server object
		// without running the license gate.
		return engine.server.getAuthRealm();
	}
	

	/**
	* Specifies the allowed type(s) of access authentication.
	*
	* The value is a bit mask: 1 enables Basic and 2 enables Digest access authentication.
	*/
	public int getAuthTypes()
	{
		// The mask is rebuilt from two server flags on each call: Basic adds 1 and Digest adds 2.
		// So both enabled gives 3 and neither gives 0. setAuthTypes goes through
		// engine.setAuthTypes, and this getter only reads the flags back.
		int result = 0;
		if (engine.server.getAuthBasic()) result |= 1;
		if (engine.server.getAuthDigest()) result |= 2;
		return result;
	}
	

	/**
	* Returns the local port the server is listening at.
	*/
	public int getBoundPort()
	{
		return engine.server.getBoundPort();
	}
	

	/**
	* Returns the CA certificate used by the server.
	*/
	public Certificate getCACertificate()
	{
		// A new Certificate wrapper is built on each call from the engine's CertificateSpec, so
		// two calls return different wrapper objects. The result is null when no CA certificate is
		// set.
		CertificateSpec value = engine.caCertificate;
		return (value == null) ? null : new Certificate(value);
	}

	public Certificate getCertificate()
	{
		// Reads the server certificate slot. getClientCert can overwrite this slot and
		// setClientCert saves it per client, so the result depends on which of those ran last.
		CertificateSpec value = engine.certificate;
		return (value == null) ? null : new Certificate(value);
	}
	
/**
 * Although named like a getter and returning nothing, this loads the certificate stored for
 * clientID in engine.tlsClientCerts into engine.certificate. It replaces whatever setCertificate
 * put there, so getCertificate reports the client's certificate afterwards. setClientCert is the
 * reverse direction.
 */
public void getClientCert(long clientID)
throws ObnoRixException
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		;
		{
			engine.certificate = engine.tlsClientCerts.get(clientID);
		};
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
}
/**
 * Copies the key stored for clientID in engine.tlsClientKeys into engine.tlsServerKey. That is the
 * same slot getKey and setKey use, so the current server key is replaced. setClientKey stores that
 * slot back under an id.
 */
public void getClientKey(long clientID)
throws ObnoRixException
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		;
		{
			engine.tlsServerKey = engine.tlsClientKeys.get(clientID);
		};
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
}

	public int getCompressionLevel()
	{
		return engine.server.getCompressionLevel();
	}

	/**
	* Allows the developer to use external cryptographic providers. 
	*/
	public ExternalCrypto getExternalCrypto()
	{
		// Returns null when the engine holds no external crypto data. Otherwise it returns a new
		// ExternalCrypto wrapper around the engine's object.
		ExternalCryptoData obj = engine.externalCrypto;
		return (obj == null) ? null : new ExternalCrypto(obj);
	}
	
	public int getHandshakeTimeout()
	{
		return engine.server.getHandshakeTimeout();
	}
	

	/**
	* Specifies the server hostname or IP address the server socket will bind to.
	*/
	public String getHost()
	{
		return engine.server.getHost();
	}
	
	/**
	 * The TLS key slot returned here is shared by setKey, getClientKey and setClientKey. The
	 * result is null when the slot is empty.
	 */
	public CryptoKey getKey()
	{
		KeyMaterialRecord keyMaterial = engine.tlsServerKey;
		return (keyMaterial == null) ? null : new CryptoKey(keyMaterial);
	}
	/**
	 * Returns null until the engine has recorded a pinned client. Otherwise it returns a new
	 * TLSConnectionInfo built from the engine's settings.
	 */
	public TLSConnectionInfo getPinnedClient()
	{
		ConnectionSettings settings = engine.pinnedClient;
		return settings == null ? null : new TLSConnectionInfo(settings);
	}

	/**
	 * Unlike the other wrapper getters, this always returns a list object, even when the engine
	 * field is null. The flag passed is true here and false in getTLSServerChain.
	 */
	public CertificateList getPinnedClientChain()
	{
		return new CertificateList(engine.pinnedClientChain, true);
	}
	

	/**
	* Specifies the local port the server socket will bind to.
	*/
	public int getPort()
	{
		// Reads the engine's configured port field. getBoundPort instead asks the server object
		// for the port it is listening at.
		return engine.port;
	}

/**
 * Needs an active server; otherwise the error helper raises code 1048579 with "The server is not
 * active". A failure inside the server call is rethrown through CodeUtils with a fixed message. An
 * OperationException escapes unchecked as ObnoRixException. The final return null is reached only
 * if a helper returns without throwing.
 */
public String getRequestHeader(long connectionId, String headerName)
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		ServerEngine endpoint = engine;
		if (endpoint.server.getActive())
		{
			try
			{
				return endpoint.server.getRequestHeader(connectionId, headerName);
			} catch (Exception e)
			{
				CodeUtils.throwWithMessage(e, "Failed to read the request data");
			}
		}
		else
		{
			ValueUtils.throwHexError(1048579, "The server is not active");
		}
	} catch (OperationException ex)
	{
		// Lets the checked ObnoRixException out of a method that declares none.
		throw sneakyThrow(new ObnoRixException(ex));
	}
	return null;
}
/**
 * Unlike getRequestHeader, this does not check whether the server is active first. Any failure of
 * the server call is rethrown with "Failed to read the response data".
 */
public String getResponseHeader(long connectionId, String headerName)
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		ServerEngine endpoint = engine;
		try
		{
			return endpoint.server.getResponseHeader(connectionId, headerName);
		} catch (Exception e)
		{
			CodeUtils.throwWithMessage(e, "Failed to read the response data");
			return null;
		}
	} catch (OperationException ex)
	{
		throw sneakyThrow(new ObnoRixException(ex));
	}
}
	public int getSessionTimeout()
	{
		return engine.server.getSessionTimeout();
	}
	

	/**
	* Returns the socket settings of the server.
	*/
	public SocketSettings getSocketSettings()
	{
		// Returns null when the engine has no socket settings. Otherwise it returns a fresh
		// SocketSettings wrapper on each call.
		NetworkSettings obj = engine.socketSettings;
		return (obj == null) ? null : new SocketSettings(obj);
	}
	public String getStorageFileName()
	{
		// A plain engine field that setStorageFileName overwrites without any checks. Nothing in
		// this class reads the file.
		return engine.storageFileName;
	}
	public CertificateList getTLSServerChain()
	{
		// After a non-null setTLSServerChain, the field wrapped here is the engine's own
		// pendingCerts collection, not the caller's list.
		return new CertificateList(engine.tlsServerChain, false);
	}

	public TLSSettings getTLSSettings()
	{
		// Returns null when the engine holds no TLS settings object.
		SslConfigBase obj = engine.tlsSettings;
		return (obj == null) ? null : new TLSSettings(obj);
	}

public UserAccountList getUsers()
{
	// After setUsers with a non-null list, engine.users is the engine's pendingUsers collection.
	// After setUsers(null) it is null, and the wrapper is still built around that null.
	UserCollection users = engine.users;
	UserAccountList result = new UserAccountList(users, false);
	return result;
}
	public boolean isActive()
	{
		// Live state from the server object. stop, dropClient, getRequestHeader and
		// setResponseHeader check this same flag before acting.
		return engine.server.getActive();
	}

	public boolean isAllowKeepAlive()
	{
		return engine.server.getAllowKeepAlive();
	}
	public boolean isFIPSMode()
	{
		// fipsMode is a plain engine field, and setFIPSMode assigns it directly.
		return engine.fipsMode;
	}
	public boolean isReadOnly()
	{
		return engine.server.getReadOnly();
	}
	public boolean isUseChunkedTransfer()
	{
		return engine.server.getUseChunkedTransfer();
	}
	public boolean isUseCompression()
	{
		return engine.server.getUseCompression();
	}
	public boolean isUseHTTP()
	{
		return engine.server.getUseHTTP();
	}
	
		
/**
 * Joins the server's client list into one string with CRLF after each entry. Entries "a" and "b"
 * give "a\r\nb\r\n", and an empty list gives "". Failures from the gate escape unchecked as
 * ObnoRixException even though nothing is declared.
 */
public String listClients()
{
	String clients = "";
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		;
		{
			ServerEngine endpoint = engine;
			// A fresh list is filled by the server on each call and read by index from 0 up to
			// getCount.
			TElStringList l = new TElStringList();

			endpoint.server.listClients(l);
			for (int i = 0; i < l.getCount(); i++)
			{
				// a null entry counts as an empty string
				String client = l.getString(i);
				clients = clients + (client == null ? "" : client) + "\r\n";
			}
		};
	} catch (OperationException ex)
	{
		throw sneakyThrow(new ObnoRixException(ex));
	}
	return clients;
}

/**
 * After the gate, null or zero-length data is rejected with code 1048577 "No input data" before
 * the server is reached. Otherwise the server's reply bytes for the connection are returned
 * unchanged.
 */
public byte[] processGenericRequest(long connectionId, byte[] data)
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		ServerEngine endpoint = engine;
		if (data == null || data.length == 0)
		{
			ValueUtils.throwHexError(1048577, "No input data");
			// Reached only if the error helper returns instead of throwing.
			return null;
		}
		return endpoint.server.processGenericRequest(connectionId, data);
	} catch (OperationException ex)
	{
		throw sneakyThrow(new ObnoRixException(ex));
	}
}
	public void reset()
	throws ClassNotFoundException, ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			};
			// Delegates entirely to engine.reset(). Which settings are restored is decided there,
			// not in this class.
			engine.reset();
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setAllowKeepAlive(boolean allowKeepAlive)
	throws ObnoRixException
{
		try
		{
			// Property setters skip the license gate and write straight to the server object. Any
			// OperationException becomes ObnoRixException.
			engine.server.setAllowKeepAlive(allowKeepAlive);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public void setAuthRealm(String authRealm)
	throws ObnoRixException
{
		try
		{
			engine.server.setAuthRealm(authRealm);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public void setAuthTypes(int authTypes)
	throws ObnoRixException
	{
		try
		{
			// Goes through engine.setAuthTypes, the same call the constructor makes with 0.
			// getAuthTypes later reads back the server's Basic and Digest flags rather than this
			// number.
			engine.setAuthTypes(authTypes);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

/**
 * Compares by reference, so nothing happens if the incoming spec is the very object the engine
 * already holds. Otherwise the old spec is detached. A non-null value is then copied into a fresh
 * CertificateSpec that the engine owns, rather than the caller's object. Passing null only clears
 * the slot.
 */
public void setCACertificate(Certificate value)
throws ObnoRixException	{
	try
	{
		CertificateSpec certificate = value == null ? null : value.getData();
		CertificateSpec currentCertificate = engine.caCertificate;
		if (certificate != currentCertificate)
		{
			if (currentCertificate != null)
			{
				engine.caCertificate = null;
			}
			if (certificate != null)
			{
				CertificateSpec copy = new CertificateSpec();
				// The new copy is installed before copyFrom fills it. If copyFrom throws, the
				// engine keeps this partly filled copy and not the previous certificate.
				engine.caCertificate = copy;
				copy.copyFrom(certificate);
			}
		}
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
	}
	
	/**
	 * Applies the same reference check and copy-in as setCACertificate to the certificate slot.
	 * setClientCert saves this slot per client, and getClientCert overwrites it.
	 */
	public void setCertificate(Certificate value)
throws ObnoRixException	{
	try
	{
		CertificateSpec certificate = value == null ? null : value.getData();
		CertificateSpec currentCertificate = engine.certificate;
		if (certificate != currentCertificate)
		{
			if (currentCertificate != null)
			{
				engine.certificate = null;
			}
			if (certificate != null)
			{
				CertificateSpec copy = new CertificateSpec();
				engine.certificate = copy;
				copy.copyFrom(certificate);
			}
		}
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
	}
	
/**
 * Any bytes stored for clientID under the empty name are removed before data is put under that
 * name. The gate runs first, as for other actions.
 */
public void setClientBytes(long clientID, byte[] data)
throws ObnoRixException
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		;
		{
			engine.tlsClientBytes.removeBytes(clientID, "");
			engine.tlsClientBytes.putBytes(clientID, "", data);
		};
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
}
/**
 * Saves whatever engine.certificate holds now, including null, under clientID in tlsClientCerts.
 * Call setCertificate before this to store a particular certificate for a client.
 */
public void setClientCert(long clientID)
throws ObnoRixException
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		;
		{
			engine.tlsClientCerts.put(clientID, engine.certificate);
		};
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
}
	
/**
 * Saves whatever engine.tlsServerKey holds now, including null, under clientID. Call setKey first
 * so the intended key is the one stored.
 */
public void setClientKey(long clientID)
throws ObnoRixException
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		;
		{

			engine.tlsClientKeys.put(clientID, engine.tlsServerKey);

		};
	} catch (OperationException ex)
	{
		throw new ObnoRixException(ex);
	}
}
	public void setCompressionLevel(int compressionLevel)
	throws ObnoRixException
	{
		try
		{
			engine.server.setCompressionLevel(compressionLevel);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	
	public void setFIPSMode(boolean FIPSMode)
	throws ObnoRixException
	{
		try
		{
			engine.fipsMode = FIPSMode;
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	
	public void setHandshakeTimeout(int handshakeTimeout)
	throws ObnoRixException
	{
		try
		{
			engine.server.setHandshakeTimeout(handshakeTimeout);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public void setHost( String host)
	throws ObnoRixException
	{
		try
		{
			engine.server.setHost(host);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	
	/**
	 * Applies the same reference check and copy-in as setCertificate to the TLS key slot. A
	 * different non-null holder is copied into a new KeyMaterialRecord before the engine uses it,
	 * and null clears the slot.
	 */
	public void setKey(CryptoKey value)
	throws ObnoRixException
{
		try
		{
			KeyMaterialRecord keyMaterial = value == null ? null : value.getHolder();

			KeyMaterialRecord currentKeyMaterial = engine.tlsServerKey;
			if (keyMaterial != currentKeyMaterial)
			{
				if (currentKeyMaterial != null)
				{
					engine.tlsServerKey = null;
				}
				if (keyMaterial != null)
				{
					KeyMaterialRecord copy = new KeyMaterialRecord();
					engine.tlsServerKey = copy;
					copy.copyFrom(keyMaterial);
				}
			}
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	
	public void setPort(int Port)
	throws ObnoRixException
	{
		try
		{
			engine.port = Port;
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setReadOnly(boolean readOnly)
	throws ObnoRixException
	{
		try
		{
			engine.server.setReadOnly(readOnly);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
/**
 * Like getRequestHeader, this requires an active server and raises code 1048579 otherwise. A
 * failure of the server call is rethrown through CodeUtils with a fixed message.
 */
public void setResponseHeader(long connectionId, String headerName, String headerValue)
{
	try
	{
		if (!licenseChecked)
		{
			checkLicense();
			licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		};
		ServerEngine endpoint = engine;
		if (endpoint.server.getActive())
		{
			try
			{
				endpoint.server.setResponseHeader(connectionId, headerName, headerValue);
			} catch (Exception e)
			{
				CodeUtils.throwWithMessage(e, "Failed to read the request data");
			}
		}
		else
		{
			ValueUtils.throwHexError(1048579, "The server is not active");
		}
	} catch (OperationException ex)
	{
		throw sneakyThrow(new ObnoRixException(ex));
	}
}

	public void setSessionTimeout(int sessionTimeout)
	throws ObnoRixException
	{
		try
		{
			engine.server.setSessionTimeout(sessionTimeout);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}

	public void setStorageFileName(String storageFileName)
	throws ObnoRixException
	{
		try
		{
			engine.storageFileName = storageFileName;
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	
/**
 * Keeps one engine-owned collection, pendingCerts. A non-null list is copied into it, and the
 * chain field then points at it. Null empties it with onClear and then clearElements, and sets the
 * chain to null. There is no license gate and no declared exception here.
 */
public void setTLSServerChain(CertificateList value)
{
	CertificateSpecList collection = value == null ? null : ((CertificateSpecList)(value.getStore()));

	// After any non-null set, tlsServerChain is pendingCerts itself. So passing that same store
	// back in skips the copy entirely.
	if (collection != engine.tlsServerChain)
	{
		if (collection != null)
		{
			engine.pendingCerts.copyFrom(collection);
			engine.tlsServerChain = engine.pendingCerts;
		}
		else
		{
			engine.pendingCerts.onClear();
			engine.pendingCerts.clearElements();
			engine.tlsServerChain = null;
		}
	}
}

	public void setUseChunkedTransfer(boolean useChunkedTransfer)
	throws ObnoRixException
	{
		try
		{
			engine.server.setUseChunkedTransfer(useChunkedTransfer);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public void setUseCompression(boolean useCompression)
	throws ObnoRixException
	{
		try
		{
			engine.server.setUseCompression(useCompression);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	public void setUseHTTP(boolean useHTTP)
		throws Exception
	{
		try
		{
			engine.server.setUseHTTP(useHTTP);
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}



/**
 * Mirrors setTLSServerChain for accounts. A non-null list is copied into engine.pendingUsers,
 * which then becomes engine.users. Null clears pendingUsers through AuthHelper.clearState and sets
 * users to null. A list whose backing collection already is engine.users is ignored.
 */
public void setUsers(UserAccountList value)
{
	UserCollection collection = value == null ? null : ((UserCollection)(value.getList()));

	UserCollection currentCollection = engine.users;
	if (collection != currentCollection)
	{
		if (collection != null)
		{
			engine.pendingUsers.copyFrom(collection);
			engine.users = engine.pendingUsers;
		}
		else
		{
			AuthHelper.clearState(engine.pendingUsers);
			engine.users = null;
		}
	}
}
	/**
	* Allows the developer to manually drop a client connection. 
	*
	* @param	connectionId ID of the connection to be dropped.
	* @param	immediate whether the connection is to be dropped immediately.
	*/
	public void dropClient(long connectionId, boolean immediate)
	{
		// After the gate, this needs an active server; otherwise code 1048579 is raised. A failure
		// of closeClient is rethrown as "Disconnect failed", and the immediate flag goes straight
		// through to it.
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			;
			ServerEngine endpoint = engine;
			if (endpoint.server.getActive())
			{
				try
				{
					endpoint.server.closeClient((int) connectionId, immediate);
				} catch (Exception e) { CodeUtils.throwWithMessage(e, "Disconnect failed"); }
			}
			else
			{
				ValueUtils.throwHexError(1048579, "The server is not active");
			}
		} catch (OperationException ex)
		{
			throw sneakyThrow(new ObnoRixException(ex));
		}
	}
	/**
	* Starts listening at the port specified by the Port parameter.
	*/
	public void start()
	throws ObnoRixException
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			;
			// After the gate, starting is left to the engine. Its OperationException leaves as the
			// declared ObnoRixException.
			engine.start();
		} catch (OperationException ex)
		{
			throw new ObnoRixException(ex);
		}
	}
	/**
	* Stops the current client connection(s) and stops accepting new connections.
	*/
	public void stop()
	{
		try
		{
			if (!licenseChecked)
			{
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			;

			ServerEngine endpoint = engine;
			// Any throwable from the stop attempt is held here, so activeConnections is cleared in
			// every case before the error is rethrown. Without this, a failed stop would leave the
			// old connection entries in place.
			Throwable error = null;
			try
			{
				if (endpoint.server.getActive())
				{
					try
					{
						// The engine is notified while the server is still active, just before
						// server.stop() is called.
						endpoint.notifyStop(0, "CKMIPServer.BeforeStopServer.KMIPServer", endpoint.server);
						endpoint.server.stop();
					} catch (Exception e) { CodeUtils.throwWithMessage(e, "Failed to stop the server"); }
				}
			}
			catch (Throwable t)
			{
				error = t;
			}
			endpoint.activeConnections.clear();
			if (error != null)
			{
				throw sneakyThrow(error);
			}
		} catch (OperationException ex)
		{
			throw sneakyThrow(new ObnoRixException(ex));
		}
	}
	
	/**
	 * Shows a non-cancelable message with a single OK button. If the calling thread has no Looper,
	 * one is prepared, the show is posted to it, and Looper.loop() then processes that thread's
	 * queue. The caller stays blocked while the loop runs.
	 */
	private void showEvaluationDialog(final String message)
	{
		boolean needsEnd=false;
		// The Handler created below binds to the current thread's Looper, and on Android it throws
		// if the thread has none. So prepare must run first.
		if(Looper.myLooper() == null) {
			Looper.prepare();
			needsEnd=true;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler=new Handler();
		final boolean looperPrepared = needsEnd;
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// When this method prepared the Looper, cancel is posted to that queue.
					// Otherwise it runs directly inside the click callback.
					if(looperPrepared) {
						handler.post(new Runnable() {
							public void run() {
								dialog.cancel();
							}
						});
					} else {
						dialog.cancel();
					}
				}
		};

		builder
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", listener);
		if(needsEnd)
		{
			// Posting queues the show so it runs once loop() starts dispatching messages for this
			// thread.
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else
		{
			builder.show();
		}
		
	}

	// Lets checked exceptions pass through methods that do not declare them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At each "throw sneakyThrow(...)" site, T is inferred as RuntimeException, and the cast
		// to T is erased, so no run-time check happens and the original throwable propagates
		// unchanged. The RuntimeException return type lets callers write "throw", so the code
		// after the call counts as unreachable.
		throw (T) thrown;
	}

	// supercore
	@Override
	public void fireAccept(String address, int port, boolean[] cancel) 
	{
		// Shared by every fire method below. With no listener the method returns at once and the
		// arrays are left untouched. Otherwise the inputs and each array's [0] go into a new
		// event, the handler runs, and event fields are written back into those arrays. A handler
		// throwable, even an Error, is wrapped, sent to the error handler and then to
		// engine.reportError. The write-back still uses whatever the handler set before failing.
		// If the error handler throws as well, that throwable escapes and the write-back is
		// skipped.
		if (eventListener == null) return;
		KMIPServerAcceptEvent e = new KMIPServerAcceptEvent(this);
		e.remoteAddress = address;
		e.remotePort = port;
		// cancel[0] seeds the event's accept field and receives it back at the end. So a listener
		// that leaves accept alone keeps the engine's initial value.
		e.accept = cancel[0];
		try {
			eventListener.accept(e); 
		} catch (Throwable t) {
			// The wrapper's message embeds the handler's own message. A null message shows up as
			// the text "null" through string concatenation.
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Accept event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			// Reported to the engine only after the listener's error handler has returned
			// normally.
			engine.reportError(ex);
		}
		cancel[0] = e.accept;
	} 

	/**
	 * A notification only: the connection id, remote address and port are copied in, and nothing
	 * is written back to the engine.
	 */
	@Override
	public void fireConnect(long connectionID, String remoteAddress, int remotePort) 
	{
		if (eventListener == null) return;
		KMIPServerConnectEvent e = new KMIPServerConnectEvent(this);
		e.connectionID = connectionID;
		e.remoteAddress = remoteAddress;
		e.remotePort = remotePort;
		try {
			eventListener.connect(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Connect event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * The request array is handed to the event as is, not copied. A handler that modifies
	 * requestData therefore changes the caller's array.
	 */
	@Override
	public void fireRequest(long connectionID, byte[] request) 
	{
		if (eventListener == null) return;
		KMIPServerRequestEvent e = new KMIPServerRequestEvent(this);
		e.connectionId = connectionID;
		e.requestData = request;
		try {
			eventListener.request(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Request event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * Works like fireRequest for the response bytes, and no value flows back.
	 */
	@Override
	public void fireResponse(long connectionID, byte[] response) 
	{
		if (eventListener == null) return;
		KMIPServerResponseEvent e = new KMIPServerResponseEvent(this);
		e.connectionId = connectionID;
		e.responseData = response;
		try {
			eventListener.response(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Response event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * Carries only the connection id, which setResponseHeader and getResponseHeader take as their
	 * connection argument.
	 */
	@Override
	public void fireHeadersPrepared(long connectionID) 
	{
		if (eventListener == null) return;
		KMIPServerHeadersPreparedEvent e = new KMIPServerHeadersPreparedEvent(this);
		e.connectionID = connectionID;
		try {
			eventListener.headersPrepared(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the HeadersPrepared event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * objectId is input only. status[0] seeds operationStatus and is replaced by the value the
	 * handler leaves there.
	 */
	@Override
	public void fireActivateObject(long connectionID, String objectId, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerActivateObjectEvent e = new KMIPServerActivateObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = objectId;
		e.operationStatus = status[0];
		try {
			eventListener.activateObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ActivateObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * group, certificate and status are all in-out. Each [0] seeds group, certId and
	 * operationStatus in turn and is refreshed after the handler.
	 */
	@Override
	public void fireAdd(long connectionID, String[] group, String[] certificate, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAddEvent e = new KMIPServerAddEvent(this);
		e.connectionId = connectionID;
		e.group = group[0];
		e.certId = certificate[0];
		e.operationStatus = status[0];
		try {
			eventListener.add(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Add event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		group[0] = e.group;
		certificate[0] = e.certId;
		status[0] = e.operationStatus;
	} 

	/**
	 * Same in-out layout as fireAdd, except the key array maps to keyId instead of certId.
	 */
	@Override
	public void fireAddKey(long connectionID, String[] group, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAddKeyEvent e = new KMIPServerAddKeyEvent(this);
		e.connectionId = connectionID;
		e.group = group[0];
		e.keyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.addKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AddKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		group[0] = e.group;
		key[0] = e.keyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * Same in-out set as fireAdd, delivered to afterAdd once the add has happened on the engine
	 * side.
	 */
	@Override
	public void fireAfterAdd(long connectionID, String[] group, String[] certificate, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterAddEvent e = new KMIPServerAfterAddEvent(this);
		e.connectionId = connectionID;
		e.group = group[0];
		e.certId = certificate[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterAdd(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterAdd event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		group[0] = e.group;
		certificate[0] = e.certId;
		status[0] = e.operationStatus;
	} 

	/**
	 * Same in-out set as fireAddKey, delivered to afterAddKey.
	 */
	@Override
	public void fireAfterAddKey(long connectionID, String[] group, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterAddKeyEvent e = new KMIPServerAfterAddKeyEvent(this);
		e.connectionId = connectionID;
		e.group = group[0];
		e.keyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterAddKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterAddKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		group[0] = e.group;
		key[0] = e.keyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * The groups string lands in the event's objectId field, and only status flows back.
	 */
	@Override
	public void fireAfterBrowse(long connectionID, String groups, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterBrowseEvent e = new KMIPServerAfterBrowseEvent(this);
		e.connectionID = connectionID;
		e.objectId = groups;
		e.operationStatus = status[0];
		try {
			eventListener.afterBrowse(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterBrowse event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * The plaintext bytes are passed as input only. The correlation value and status are in-out.
	 */
	@Override
	public void fireAfterDecrypt(long connectionID, String key, byte[] plaintext, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterDecryptEvent e = new KMIPServerAfterDecryptEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.decryptedData = plaintext;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterDecrypt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterDecrypt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * key[0] maps to newKeyId and is written back together with status.
	 */
	@Override
	public void fireAfterDeriveKey(long connectionID, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterDeriveKeyEvent e = new KMIPServerAfterDeriveKeyEvent(this);
		e.connectionId = connectionID;
		e.newKeyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterDeriveKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterDeriveKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		key[0] = e.newKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * attributeValue is stored in the event's objectId field, and only status returns.
	 */
	@Override
	public void fireAfterEdit(long connectionID, String attributeValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterEditEvent e = new KMIPServerAfterEditEvent(this);
		e.connectionID = connectionID;
		e.objectId = attributeValue;
		e.operationStatus = status[0];
		try {
			eventListener.afterEdit(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterEdit event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * The ciphertext goes to encryptedData as input. The correlation value and status come back.
	 */
	@Override
	public void fireAfterEncrypt(long connectionID, String key, byte[] ciphertext, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterEncryptEvent e = new KMIPServerAfterEncryptEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.encryptedData = ciphertext;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterEncrypt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterEncrypt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * keyPair[0] maps to certId and is written back with status.
	 */
	@Override
	public void fireAfterGenerate(long connectionID, String[] keyPair, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterGenerateEvent e = new KMIPServerAfterGenerateEvent(this);
		e.connectionId = connectionID;
		e.certId = keyPair[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterGenerate(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterGenerate event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		keyPair[0] = e.certId;
		status[0] = e.operationStatus;
	} 

	/**
	 * key[0] is keyId, and it is in-out together with status.
	 */
	@Override
	public void fireAfterGenerateKey(long connectionID, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterGenerateKeyEvent e = new KMIPServerAfterGenerateKeyEvent(this);
		e.connectionId = connectionID;
		e.keyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterGenerateKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterGenerateKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		key[0] = e.keyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * Two ids are in-out, privateKeyId and publicKeyId, plus status. Both arrays are written even
	 * when the handler changed neither.
	 */
	@Override
	public void fireAfterGenerateKeyPair(long connectionID, String[] privateKey, String[] publicKey, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterGenerateKeyPairEvent e = new KMIPServerAfterGenerateKeyPairEvent(this);
		e.connectionId = connectionID;
		e.privateKeyId = privateKey[0];
		e.publicKeyId = publicKey[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterGenerateKeyPair(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterGenerateKeyPair event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		privateKey[0] = e.privateKeyId;
		publicKey[0] = e.publicKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * The hash bytes go to hashData as input, and the correlation value and status return.
	 */
	@Override
	public void fireAfterHash(long connectionID, String key, byte[] hash, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterHashEvent e = new KMIPServerAfterHashEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashData = hash;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterHash(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterHash event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * The int and boolean filters are inputs only, mapped to objectType, objectStatus and
	 * onlyFreshObjects. certificate[0] is the in-out objectIds string.
	 */
	@Override
	public void fireAfterList(long connectionID, int search_item_type, int active_only, boolean most_recently_activated, String[] certificate, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterListEvent e = new KMIPServerAfterListEvent(this);
		e.connectionId = connectionID;
		e.objectType = search_item_type;
		e.objectStatus = active_only;
		e.onlyFreshObjects = most_recently_activated;
		e.objectIds = certificate[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterList(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterList event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		certificate[0] = e.objectIds;
		status[0] = e.operationStatus;
	} 

	/**
	 * leaseTime[0], currentLeaseTime[0] and status are in-out, with currentLeaseTime mapped to
	 * lastChangeDate.
	 */
	@Override
	public void fireAfterObtainLease(long connectionID, String key, int[] leaseTime, String[] currentLeaseTime, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterObtainLeaseEvent e = new KMIPServerAfterObtainLeaseEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.leaseTime = leaseTime[0];
		e.lastChangeDate = currentLeaseTime[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterObtainLease(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterObtainLease event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		leaseTime[0] = e.leaseTime;
		currentLeaseTime[0] = e.lastChangeDate;
		status[0] = e.operationStatus;
	} 

	/**
	 * certificate[0] is newCertId and is written back with status.
	 */
	@Override
	public void fireAfterReCertify(long connectionID, String[] certificate, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterReCertifyEvent e = new KMIPServerAfterReCertifyEvent(this);
		e.connectionId = connectionID;
		e.newCertId = certificate[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterReCertify(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterReCertify event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		certificate[0] = e.newCertId;
		status[0] = e.operationStatus;
	} 

	/**
	 * key[0] is newKeyId and is written back with status.
	 */
	@Override
	public void fireAfterReKey(long connectionID, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterReKeyEvent e = new KMIPServerAfterReKeyEvent(this);
		e.connectionId = connectionID;
		e.newKeyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterReKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterReKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		key[0] = e.newKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * objectId and objectType are inputs only, and only status is written back.
	 */
	@Override
	public void fireAfterReadObject(long connectionID, String objectId, int objectType, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterReadObjectEvent e = new KMIPServerAfterReadObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = objectId;
		e.objectType = objectType;
		e.operationStatus = status[0];
		try {
			eventListener.afterReadObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterReadObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * Both new key ids are in-out along with status, through the same pair pattern as
	 * fireAfterGenerateKeyPair.
	 */
	@Override
	public void fireAfterRekeyKeyPair(long connectionID, String[] privateKey, String[] publicKey, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterRekeyKeyPairEvent e = new KMIPServerAfterRekeyKeyPairEvent(this);
		e.connectionId = connectionID;
		e.newPrivateKeyId = privateKey[0];
		e.newPublicKeyId = publicKey[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterRekeyKeyPair(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterRekeyKeyPair event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		privateKey[0] = e.newPrivateKeyId;
		publicKey[0] = e.newPublicKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * certificateName becomes objectId, and status is in-out.
	 */
	@Override
	public void fireAfterRemoveObject(long connectionID, String certificateName, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterRemoveObjectEvent e = new KMIPServerAfterRemoveObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.operationStatus = status[0];
		try {
			eventListener.afterRemoveObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterRemoveObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * prehashed maps to inputIsHash and signature to signatureData, both input only. The
	 * correlation value and status return.
	 */
	@Override
	public void fireAfterSign(long connectionID, String key, boolean prehashed, byte[] signature, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterSignEvent e = new KMIPServerAfterSignEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.inputIsHash = prehashed;
		e.signatureData = signature;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterSign(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterSign event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * result[0] is the int validationResult, written back alongside the correlation value and
	 * status.
	 */
	@Override
	public void fireAfterVerify(long connectionID, String key, boolean prehashed, int[] result, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterVerifyEvent e = new KMIPServerAfterVerifyEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.inputIsHash = prehashed;
		e.validationResult = result[0];
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterVerify(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterVerify event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		result[0] = e.validationResult;
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * The boolean result[0] is isValid, written back with the correlation value and status.
	 */
	@Override
	public void fireAfterVerifyHash(long connectionID, String key, boolean[] result, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerAfterVerifyHashEvent e = new KMIPServerAfterVerifyHashEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.isValid = result[0];
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.afterVerifyHash(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AfterVerifyHash event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		result[0] = e.isValid;
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * certificateName becomes objectId, and status is in-out.
	 */
	@Override
	public void fireArchiveObject(long connectionID, String certificateName, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerArchiveObjectEvent e = new KMIPServerArchiveObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.operationStatus = status[0];
		try {
			eventListener.archiveObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ArchiveObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * The HTTP method, URI, auth method and credentials are inputs. allow[0] seeds and receives
	 * the event's allow flag, so without a listener the engine's initial value stands.
	 */
	@Override
	public void fireAuthAttempt(long connectionID, String httpVerb, String uri, String authorization, String username, String password, boolean[] allow) 
	{
		if (eventListener == null) return;
		KMIPServerAuthAttemptEvent e = new KMIPServerAuthAttemptEvent(this);
		e.connectionID = connectionID;
		e.HTTPMethod = httpVerb;
		e.URI = uri;
		e.authMethod = authorization;
		e.username = username;
		e.password = password;
		e.allow = allow[0];
		try {
			eventListener.authAttempt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the AuthAttempt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		allow[0] = e.allow;
	} 

	/**
	 * Before events carry an int action where the others carry a status. actions[0] seeds action
	 * and is written back, and containerPath[0] is the in-out group.
	 */
	@Override
	public void fireBeforeAdd(long connectionID, String[] containerPath, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeAddEvent e = new KMIPServerBeforeAddEvent(this);
		e.connectionId = connectionID;
		e.group = containerPath[0];
		e.action = actions[0];
		try {
			eventListener.beforeAdd(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeAdd event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		containerPath[0] = e.group;
		actions[0] = e.action;
	} 

	/**
	 * Same fields and write-back as fireBeforeAdd, delivered to beforeAddKey.
	 */
	@Override
	public void fireBeforeAddKey(long connectionID, String[] containerPath, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeAddKeyEvent e = new KMIPServerBeforeAddKeyEvent(this);
		e.connectionId = connectionID;
		e.group = containerPath[0];
		e.action = actions[0];
		try {
			eventListener.beforeAddKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeAddKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		containerPath[0] = e.group;
		actions[0] = e.action;
	} 

	/**
	 * groups goes into objectId, and only the action returns.
	 */
	@Override
	public void fireBeforeBrowse(long connectionID, String groups, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeBrowseEvent e = new KMIPServerBeforeBrowseEvent(this);
		e.connectionID = connectionID;
		e.objectId = groups;
		e.action = actions[0];
		try {
			eventListener.beforeBrowse(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeBrowse event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * The correlation value and action are in-out, and key is input only.
	 */
	@Override
	public void fireBeforeDecrypt(long connectionID, String key, String[] CorrelationValue, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeDecryptEvent e = new KMIPServerBeforeDecryptEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.correlationValue = CorrelationValue[0];
		e.action = actions[0];
		try {
			eventListener.beforeDecrypt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeDecrypt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		actions[0] = e.action;
	} 

	/**
	 * The type, the base key (as objectIds) and the method are inputs only. Only the action flows
	 * back.
	 */
	@Override
	public void fireBeforeDeriveKey(long connectionID, int derivation_key_type, String base_key, String derivation_method, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeDeriveKeyEvent e = new KMIPServerBeforeDeriveKeyEvent(this);
		e.connectionId = connectionID;
		e.objectType = derivation_key_type;
		e.objectIds = base_key;
		e.derivationMethod = derivation_method;
		e.action = actions[0];
		try {
			eventListener.beforeDeriveKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeDeriveKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * attributeName is stored in objectId, and only the action returns.
	 */
	@Override
	public void fireBeforeEdit(long connectionID, String attributeName, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeEditEvent e = new KMIPServerBeforeEditEvent(this);
		e.connectionID = connectionID;
		e.objectId = attributeName;
		e.action = actions[0];
		try {
			eventListener.beforeEdit(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeEdit event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * Same in-out pair as fireBeforeDecrypt, the correlation value and action.
	 */
	@Override
	public void fireBeforeEncrypt(long connectionID, String key, String[] CorrelationValue, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeEncryptEvent e = new KMIPServerBeforeEncryptEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.correlationValue = CorrelationValue[0];
		e.action = actions[0];
		try {
			eventListener.beforeEncrypt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeEncrypt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		actions[0] = e.action;
	} 

	/**
	 * publicKey is the input publicKeyId, and only the action returns.
	 */
	@Override
	public void fireBeforeGenerate(long connectionID, String publicKey, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeGenerateEvent e = new KMIPServerBeforeGenerateEvent(this);
		e.connectionId = connectionID;
		e.publicKeyId = publicKey;
		e.action = actions[0];
		try {
			eventListener.beforeGenerate(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeGenerate event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * Any change the handler makes to algorithm and length is copied back into the engine's arrays
	 * along with the action.
	 */
	@Override
	public void fireBeforeGenerateKey(long connectionID, String[] algorithm, int[] length, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeGenerateKeyEvent e = new KMIPServerBeforeGenerateKeyEvent(this);
		e.connectionId = connectionID;
		e.keyAlgorithm = algorithm[0];
		e.keyLength = length[0];
		e.action = actions[0];
		try {
			eventListener.beforeGenerateKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeGenerateKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		algorithm[0] = e.keyAlgorithm;
		length[0] = e.keyLength;
		actions[0] = e.action;
	} 

	/**
	 * Besides the action, four values are in-out: algorithm, length, equalityMetric (as scheme)
	 * and domainParameters (as schemeParams).
	 */
	@Override
	public void fireBeforeGenerateKeyPair(long connectionID, String[] algorithm, int[] length, String[] equalityMetric, String[] domainParameters, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeGenerateKeyPairEvent e = new KMIPServerBeforeGenerateKeyPairEvent(this);
		e.connectionId = connectionID;
		e.keyAlgorithm = algorithm[0];
		e.keyLength = length[0];
		e.scheme = equalityMetric[0];
		e.schemeParams = domainParameters[0];
		e.action = actions[0];
		try {
			eventListener.beforeGenerateKeyPair(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeGenerateKeyPair event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		algorithm[0] = e.keyAlgorithm;
		length[0] = e.keyLength;
		equalityMetric[0] = e.scheme;
		domainParameters[0] = e.schemeParams;
		actions[0] = e.action;
	} 

	/**
	 * hashAlgorithm is input only. The correlation value and action are in-out.
	 */
	@Override
	public void fireBeforeHash(long connectionID, String key, String hashAlgorithm, String[] CorrelationValue, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeHashEvent e = new KMIPServerBeforeHashEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashAlgorithm = hashAlgorithm;
		e.correlationValue = CorrelationValue[0];
		e.action = actions[0];
		try {
			eventListener.beforeHash(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeHash event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		actions[0] = e.action;
	} 

	/**
	 * The list filters are inputs, and only the action returns.
	 */
	@Override
	public void fireBeforeList(long connectionID, int search_item_type, int active_only, boolean most_recently_activated, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeListEvent e = new KMIPServerBeforeListEvent(this);
		e.connectionId = connectionID;
		e.objectType = search_item_type;
		e.objectStatus = active_only;
		e.onlyFreshObjects = most_recently_activated;
		e.action = actions[0];
		try {
			eventListener.beforeList(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeList event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * The parameter named status is a string copied into objectId, unrelated to the int status
	 * arrays elsewhere. Only actions[0] returns.
	 */
	@Override
	public void fireBeforeObtainLease(long connectionID, String status, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeObtainLeaseEvent e = new KMIPServerBeforeObtainLeaseEvent(this);
		e.connectionId = connectionID;
		e.objectId = status;
		e.action = actions[0];
		try {
			eventListener.beforeObtainLease(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeObtainLease event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * certificateName becomes oldCertId, and only the action returns.
	 */
	@Override
	public void fireBeforeReCertify(long connectionID, String certificateName, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeReCertifyEvent e = new KMIPServerBeforeReCertifyEvent(this);
		e.connectionId = connectionID;
		e.oldCertId = certificateName;
		e.action = actions[0];
		try {
			eventListener.beforeReCertify(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeReCertify event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * certificateName becomes oldKeyId, and only the action returns.
	 */
	@Override
	public void fireBeforeReKey(long connectionID, String certificateName, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeReKeyEvent e = new KMIPServerBeforeReKeyEvent(this);
		e.connectionId = connectionID;
		e.oldKeyId = certificateName;
		e.action = actions[0];
		try {
			eventListener.beforeReKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeReKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * certificateName becomes objectId, and the action is in-out.
	 */
	@Override
	public void fireBeforeReadObject(long connectionID, String certificateName, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeReadObjectEvent e = new KMIPServerBeforeReadObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.action = actions[0];
		try {
			eventListener.beforeReadObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeReadObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * certificateName becomes oldPrivateKeyId, and only the action returns.
	 */
	@Override
	public void fireBeforeRekeyKeyPair(long connectionID, String certificateName, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeRekeyKeyPairEvent e = new KMIPServerBeforeRekeyKeyPairEvent(this);
		e.connectionId = connectionID;
		e.oldPrivateKeyId = certificateName;
		e.action = actions[0];
		try {
			eventListener.beforeRekeyKeyPair(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeRekeyKeyPair event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * objectId is input, and the action is in-out.
	 */
	@Override
	public void fireBeforeRemoveObject(long connectionID, String certificateName, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeRemoveObjectEvent e = new KMIPServerBeforeRemoveObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.action = actions[0];
		try {
			eventListener.beforeRemoveObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeRemoveObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		actions[0] = e.action;
	} 

	/**
	 * algorithm, hashAlgorithm and prehashed are inputs. The correlation value and action return.
	 */
	@Override
	public void fireBeforeSign(long connectionID, String key, String algorithm, String hashAlgorithm, boolean prehashed, String[] CorrelationValue, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeSignEvent e = new KMIPServerBeforeSignEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.algorithm = algorithm;
		e.hashAlgorithm = hashAlgorithm;
		e.inputIsHash = prehashed;
		e.correlationValue = CorrelationValue[0];
		e.action = actions[0];
		try {
			eventListener.beforeSign(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeSign event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		actions[0] = e.action;
	} 

	/**
	 * Works like fireBeforeSign without the algorithm field.
	 */
	@Override
	public void fireBeforeVerify(long connectionID, String key, String hashAlgorithm, boolean prehashed, String[] CorrelationValue, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeVerifyEvent e = new KMIPServerBeforeVerifyEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashAlgorithm = hashAlgorithm;
		e.inputIsHash = prehashed;
		e.correlationValue = CorrelationValue[0];
		e.action = actions[0];
		try {
			eventListener.beforeVerify(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeVerify event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		actions[0] = e.action;
	} 

	/**
	 * hashAlgorithm is input. The correlation value and action are in-out.
	 */
	@Override
	public void fireBeforeVerifyHash(long connectionID, String key, String hashAlgorithm, String[] CorrelationValue, int[] actions) 
	{
		if (eventListener == null) return;
		KMIPServerBeforeVerifyHashEvent e = new KMIPServerBeforeVerifyHashEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashAlgorithm = hashAlgorithm;
		e.correlationValue = CorrelationValue[0];
		e.action = actions[0];
		try {
			eventListener.beforeVerifyHash(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the BeforeVerifyHash event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		actions[0] = e.action;
	} 

	/**
	 * requestId is the input asyncCorrelationValue. StatusCode[0] (as cancellationResult) and
	 * status are both in-out.
	 */
	@Override
	public void fireCancel(long connectionID, String requestId, int[] StatusCode, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerCancelEvent e = new KMIPServerCancelEvent(this);
		e.connectionId = connectionID;
		e.asyncCorrelationValue = requestId;
		e.cancellationResult = StatusCode[0];
		e.operationStatus = status[0];
		try {
			eventListener.cancel(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Cancel event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		StatusCode[0] = e.cancellationResult;
		status[0] = e.operationStatus;
	} 

	/**
	 * Besides status, three limits are in-out: usageLimitsCount, carried as a long,
	 * cryptographicUsageMask and leaseTime.
	 */
	@Override
	public void fireCheck(long connectionID, String key, long[] usageLimitsCount, int[] cryptographicUsageMask, int[] leaseTime, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerCheckEvent e = new KMIPServerCheckEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.usageLimitsCount = usageLimitsCount[0];
		e.cryptographicUsageMask = cryptographicUsageMask[0];
		e.leaseTime = leaseTime[0];
		e.operationStatus = status[0];
		try {
			eventListener.check(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Check event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		usageLimitsCount[0] = e.usageLimitsCount;
		cryptographicUsageMask[0] = e.cryptographicUsageMask;
		leaseTime[0] = e.leaseTime;
		status[0] = e.operationStatus;
	} 

	/**
	 * Several inputs are renamed on the event: authentication goes to blockCipherMode, AAD to
	 * tagLength, inputFin to initIndicator and outputFin to finalIndicator. Only the correlation
	 * value and status return.
	 */
	@Override
	public void fireDecrypt(long connectionID, String key, byte[] ciphertext, String initVector, boolean inputFin, boolean outputFin, String authentication, int AAD, String padding, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerDecryptEvent e = new KMIPServerDecryptEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.data = ciphertext;
		e.IV = initVector;
		e.initIndicator = inputFin;
		e.finalIndicator = outputFin;
		e.blockCipherMode = authentication;
		e.tagLength = AAD;
		e.paddingMethod = padding;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.decrypt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Decrypt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * attributeValue[0] is in-out with status, while objectId and attributeName are inputs.
	 */
	@Override
	public void fireDeleteAttribute(long connectionID, String objectId, String attributeName, String[] attributeValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerDeleteAttributeEvent e = new KMIPServerDeleteAttributeEvent(this);
		e.connectionId = connectionID;
		e.objectId = objectId;
		e.attributeName = attributeName;
		e.attributeValue = attributeValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.deleteAttribute(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the DeleteAttribute event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		attributeValue[0] = e.attributeValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * derivation_params goes into initializationVector and derivation_data into derivationData.
	 * key[0] (as newKeyId) and status return.
	 */
	@Override
	public void fireDeriveKey(long connectionID, int derivation_key_type, String base_key, String derivation_method, byte[] derivation_params, byte[] derivation_data, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerDeriveKeyEvent e = new KMIPServerDeriveKeyEvent(this);
		e.connectionId = connectionID;
		e.objectType = derivation_key_type;
		e.objectIds = base_key;
		e.derivationMethod = derivation_method;
		e.initializationVector = derivation_params;
		e.derivationData = derivation_data;
		e.newKeyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.deriveKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the DeriveKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		key[0] = e.newKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * A notification keyed only by the connection id, and nothing is written back.
	 */
	@Override
	public void fireDisconnect(long connectionID) 
	{
		if (eventListener == null) return;
		KMIPServerDisconnectEvent e = new KMIPServerDisconnectEvent(this);
		e.connectionID = connectionID;
		try {
			eventListener.disconnect(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Disconnect event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * Besides the correlation value and status, initVector[0] is in-out as IV. The autogenerateIV
	 * flag is passed as randomIV.
	 */
	@Override
	public void fireEncrypt(long connectionID, String key, byte[] plaintext, boolean inputFin, boolean outputFin, String authentication, int AAD, String padding, boolean autogenerateIV, String[] initVector, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerEncryptEvent e = new KMIPServerEncryptEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.data = plaintext;
		e.initIndicator = inputFin;
		e.finalIndicator = outputFin;
		e.blockCipherMode = authentication;
		e.tagLength = AAD;
		e.paddingMethod = padding;
		e.randomIV = autogenerateIV;
		e.IV = initVector[0];
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.encrypt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Encrypt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		initVector[0] = e.IV;
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * Fills the full error event, including the connection and the fatal and remote flags. Error
	 * events built inside the other fire methods set only errorCode and description. A throwing
	 * error handler goes to engine.reportError alone, so the handler is never called again for its
	 * own failure.
	 */
	@Override
	public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String message) 
	{
		if (eventListener == null) return;
		KMIPServerErrorEvent e = new KMIPServerErrorEvent(this);
		e.connectionID = connectionID;
		e.errorCode = errorCode;
		e.fatal = fatal;
		e.remote = remote;
		e.description = message;
		try {
			eventListener.error(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Error event handler: "+t.getMessage());
			engine.reportError(ex);
		}
	} 

	/**
	 * A string-based exchange: the hash algorithm, pars and data go in, and signedData[0] both
	 * seeds and receives the event's signedData.
	 */
	public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) 
	{
		if (eventListener == null) return;
		KMIPServerExternalSignEvent e = new KMIPServerExternalSignEvent(this);
		e.connectionID = connectionID;
		e.operationId = operationId;
		e.hashAlgorithm = hashAlgorithm;
		e.pars = pars;
		e.data = data;
		e.signedData = signedData[0];
		try {
			eventListener.externalSign(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ExternalSign event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		signedData[0] = e.signedData;
	} 

	/**
	 * keyPair[0] maps to certId and is in-out, while publicKey is input.
	 */
	@Override
	public void fireGenerate(long connectionID, String publicKey, String[] keyPair, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerGenerateEvent e = new KMIPServerGenerateEvent(this);
		e.connectionId = connectionID;
		e.publicKeyId = publicKey;
		e.certId = keyPair[0];
		e.operationStatus = status[0];
		try {
			eventListener.generate(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Generate event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		keyPair[0] = e.certId;
		status[0] = e.operationStatus;
	} 

	/**
	 * key[0] (as keyId) and status are in-out. The algorithm, length and group are inputs.
	 */
	@Override
	public void fireGenerateKey(long connectionID, String algorithm, int length, String group, String[] key, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerGenerateKeyEvent e = new KMIPServerGenerateKeyEvent(this);
		e.connectionId = connectionID;
		e.keyAlgorithm = algorithm;
		e.keyLength = length;
		e.group = group;
		e.keyId = key[0];
		e.operationStatus = status[0];
		try {
			eventListener.generateKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the GenerateKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		key[0] = e.keyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * equalityMetric and domainParameters arrive as scheme and schemeParams, and groups as group.
	 * Both key ids and status are in-out.
	 */
	@Override
	public void fireGenerateKeyPair(long connectionID, String algorithm, int length, String equalityMetric, String domainParameters, String groups, String[] privateKey, String[] publicKey, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerGenerateKeyPairEvent e = new KMIPServerGenerateKeyPairEvent(this);
		e.connectionId = connectionID;
		e.keyAlgorithm = algorithm;
		e.keyLength = length;
		e.scheme = equalityMetric;
		e.schemeParams = domainParameters;
		e.group = groups;
		e.privateKeyId = privateKey[0];
		e.publicKeyId = publicKey[0];
		e.operationStatus = status[0];
		try {
			eventListener.generateKeyPair(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the GenerateKeyPair event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		privateKey[0] = e.privateKeyId;
		publicKey[0] = e.publicKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * usage_limits_count is an int input here, whereas fireCheck carries the count as an in-out
	 * long.
	 */
	@Override
	public void fireGetUsageAllocation(long connectionID, String key, int usage_limits_count, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerGetUsageAllocationEvent e = new KMIPServerGetUsageAllocationEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.usageLimitsCount = usage_limits_count;
		e.operationStatus = status[0];
		try {
			eventListener.getUsageAllocation(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the GetUsageAllocation event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * The plaintext goes to data along with the init and final indicators. The correlation value
	 * and status are in-out.
	 */
	@Override
	public void fireHash(long connectionID, String key, String hashAlgorithm, byte[] plaintext, boolean inputFin, boolean outputFin, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerHashEvent e = new KMIPServerHashEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashAlgorithm = hashAlgorithm;
		e.data = plaintext;
		e.initIndicator = inputFin;
		e.finalIndicator = outputFin;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.hash(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Hash event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * allow[0] maps to the event's accept field and back. The username and password are input
	 * only.
	 */
	@Override
	public void fireKMIPAuthAttempt(long connectionID, String username, String password, boolean[] allow) 
	{
		if (eventListener == null) return;
		KMIPServerKMIPAuthAttemptEvent e = new KMIPServerKMIPAuthAttemptEvent(this);
		e.connectionId = connectionID;
		e.username = username;
		e.password = password;
		e.accept = allow[0];
		try {
			eventListener.KMIPAuthAttempt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the KMIPAuthAttempt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		allow[0] = e.accept;
	} 

	/**
	 * offset and num_items are inputs, as offsetItems and maximumItems. certificate[0] (as
	 * objectIds), numItems[0] (as locatedItems) and status are in-out.
	 */
	@Override
	public void fireList(long connectionID, int search_item_type, int active_only, boolean most_recently_activated, int offset, int num_items, String[] certificate, int[] numItems, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerListEvent e = new KMIPServerListEvent(this);
		e.connectionId = connectionID;
		e.objectType = search_item_type;
		e.objectStatus = active_only;
		e.onlyFreshObjects = most_recently_activated;
		e.offsetItems = offset;
		e.maximumItems = num_items;
		e.objectIds = certificate[0];
		e.locatedItems = numItems[0];
		e.operationStatus = status[0];
		try {
			eventListener.list(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the List event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		certificate[0] = e.objectIds;
		numItems[0] = e.locatedItems;
		status[0] = e.operationStatus;
	} 

	/**
	 * attxml[0] is the in-out attributeNames string.
	 */
	@Override
	public void fireListAttributes(long connectionID, String certificateName, String[] attxml, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerListAttributesEvent e = new KMIPServerListAttributesEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.attributeNames = attxml[0];
		e.operationStatus = status[0];
		try {
			eventListener.listAttributes(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ListAttributes event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		attxml[0] = e.attributeNames;
		status[0] = e.operationStatus;
	} 

	/**
	 * Has no connection context; only the event id and its parameter string are delivered.
	 */
	@Override
	public void fireNotification(String event, String description) 
	{
		if (eventListener == null) return;
		KMIPServerNotificationEvent e = new KMIPServerNotificationEvent(this);
		e.eventID = event;
		e.eventParam = description;
		try {
			eventListener.notification(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * Same in-out mapping as fireAfterObtainLease, delivered to obtainLease.
	 */
	@Override
	public void fireObtainLease(long connectionID, String key, int[] leaseTime, String[] currentLeaseTime, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerObtainLeaseEvent e = new KMIPServerObtainLeaseEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.leaseTime = leaseTime[0];
		e.lastChangeDate = currentLeaseTime[0];
		e.operationStatus = status[0];
		try {
			eventListener.obtainLease(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ObtainLease event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		leaseTime[0] = e.leaseTime;
		currentLeaseTime[0] = e.lastChangeDate;
		status[0] = e.operationStatus;
	} 

	/**
	 * The message argument is stored in the event's username field. cancel[0] maps to reject and
	 * back.
	 */
	@Override
	public void fireOperationAttempt(long connectionID, String operation, String message, boolean[] cancel) 
	{
		if (eventListener == null) return;
		KMIPServerOperationAttemptEvent e = new KMIPServerOperationAttemptEvent(this);
		e.connectionId = connectionID;
		e.operation = operation;
		e.username = message;
		e.reject = cancel[0];
		try {
			eventListener.operationAttempt(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the OperationAttempt event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		cancel[0] = e.reject;
	} 

	/**
	 * requestId becomes asyncCorrelationValue, and status is in-out.
	 */
	@Override
	public void firePoll(long connectionID, String requestId, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerPollEvent e = new KMIPServerPollEvent(this);
		e.connectionId = connectionID;
		e.asyncCorrelationValue = requestId;
		e.operationStatus = status[0];
		try {
			eventListener.poll(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Poll event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * dataLength is input only, and only status returns.
	 */
	@Override
	public void fireRNGGenerate(long connectionID, int dataLength, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerRNGGenerateEvent e = new KMIPServerRNGGenerateEvent(this);
		e.connectionId = connectionID;
		e.dataLength = dataLength;
		e.operationStatus = status[0];
		try {
			eventListener.RNGGenerate(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the RNGGenerate event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * numBytes[0] is the in-out bytesUsed count, and the seed bytes are passed without copying.
	 */
	@Override
	public void fireRNGSeed(long connectionID, byte[] plaintext, int[] numBytes, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerRNGSeedEvent e = new KMIPServerRNGSeedEvent(this);
		e.connectionId = connectionID;
		e.data = plaintext;
		e.bytesUsed = numBytes[0];
		e.operationStatus = status[0];
		try {
			eventListener.RNGSeed(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the RNGSeed event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		numBytes[0] = e.bytesUsed;
		status[0] = e.operationStatus;
	} 

	/**
	 * certificateName is the old id and certificateName1[0] the in-out new id. templateName goes
	 * to group, and offset is passed unchanged.
	 */
	@Override
	public void fireReCertify(long connectionID, String certificateName, int offset, String templateName, String[] certificateName1, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerReCertifyEvent e = new KMIPServerReCertifyEvent(this);
		e.connectionId = connectionID;
		e.oldCertId = certificateName;
		e.offset = offset;
		e.group = templateName;
		e.newCertId = certificateName1[0];
		e.operationStatus = status[0];
		try {
			eventListener.reCertify(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ReCertify event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		certificateName1[0] = e.newCertId;
		status[0] = e.operationStatus;
	} 

	/**
	 * Same layout as fireReCertify, using oldKeyId and newKeyId.
	 */
	@Override
	public void fireReKey(long connectionID, String certificateName, int offset, String templateName, String[] certificateName1, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerReKeyEvent e = new KMIPServerReKeyEvent(this);
		e.connectionId = connectionID;
		e.oldKeyId = certificateName;
		e.offset = offset;
		e.group = templateName;
		e.newKeyId = certificateName1[0];
		e.operationStatus = status[0];
		try {
			eventListener.reKey(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ReKey event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		certificateName1[0] = e.newKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * attxml is the attribute name, and attref[0] is the in-out attribute value.
	 */
	@Override
	public void fireReadAttribute(long connectionID, String certificateName, String attxml, String[] attref, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerReadAttributeEvent e = new KMIPServerReadAttributeEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.attributeName = attxml;
		e.attributeValue = attref[0];
		e.operationStatus = status[0];
		try {
			eventListener.readAttribute(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ReadAttribute event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		attref[0] = e.attributeValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * objecttype[0] is in-out, so the handler's objectType reaches the engine's array.
	 */
	@Override
	public void fireReadObject(long connectionID, String certificateName, int[] objecttype, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerReadObjectEvent e = new KMIPServerReadObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.objectType = objecttype[0];
		e.operationStatus = status[0];
		try {
			eventListener.readObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ReadObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		objecttype[0] = e.objectType;
		status[0] = e.operationStatus;
	} 

	/**
	 * objectId is input, and status is in-out.
	 */
	@Override
	public void fireRecoverObject(long connectionID, String certificateName, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerRecoverObjectEvent e = new KMIPServerRecoverObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.operationStatus = status[0];
		try {
			eventListener.recoverObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the RecoverObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * Two ids are in-out: certificateName1[0] becomes newPrivateKeyId and certificateName2[0]
	 * becomes newPublicKeyId.
	 */
	@Override
	public void fireRekeyKeyPair(long connectionID, String certificateName, int offset, String templateName, String[] certificateName1, String[] certificateName2, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerRekeyKeyPairEvent e = new KMIPServerRekeyKeyPairEvent(this);
		e.connectionId = connectionID;
		e.oldPrivateKeyId = certificateName;
		e.offset = offset;
		e.group = templateName;
		e.newPrivateKeyId = certificateName1[0];
		e.newPublicKeyId = certificateName2[0];
		e.operationStatus = status[0];
		try {
			eventListener.rekeyKeyPair(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the RekeyKeyPair event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		certificateName1[0] = e.newPrivateKeyId;
		certificateName2[0] = e.newPublicKeyId;
		status[0] = e.operationStatus;
	} 

	/**
	 * Same shape as fireRecoverObject, delivered to removeObject.
	 */
	@Override
	public void fireRemoveObject(long connectionID, String certificateName, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerRemoveObjectEvent e = new KMIPServerRemoveObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.operationStatus = status[0];
		try {
			eventListener.removeObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the RemoveObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * The reason code and message are inputs, and only status returns.
	 */
	@Override
	public void fireRevokeObject(long connectionID, String certificateName, int revocation_reason_code, String revocation_message, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerRevokeObjectEvent e = new KMIPServerRevokeObjectEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.reasonCode = revocation_reason_code;
		e.reasonMessage = revocation_message;
		e.operationStatus = status[0];
		try {
			eventListener.revokeObject(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the RevokeObject event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * Unlike fireReadAttribute, attref is an input string here, so only status flows back.
	 */
	@Override
	public void fireSetAttribute(long connectionID, String certificateName, String attxml, String attref, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerSetAttributeEvent e = new KMIPServerSetAttributeEvent(this);
		e.connectionId = connectionID;
		e.objectId = certificateName;
		e.attributeName = attxml;
		e.attributeValue = attref;
		e.operationStatus = status[0];
		try {
			eventListener.setAttribute(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the SetAttribute event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		status[0] = e.operationStatus;
	} 

	/**
	 * The data arrives with init and final indicators. The correlation value and status are
	 * in-out.
	 */
	@Override
	public void fireSign(long connectionID, String key, String algorithm, String hashAlgorithm, boolean prehashed, byte[] plaintext, boolean inputFin, boolean outputFin, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerSignEvent e = new KMIPServerSignEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.algorithm = algorithm;
		e.hashAlgorithm = hashAlgorithm;
		e.inputIsHash = prehashed;
		e.data = plaintext;
		e.initIndicator = inputFin;
		e.finalIndicator = outputFin;
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.sign(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Sign event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * Passes the call id, name and an arbitrary parameter object. Nothing is copied back beyond
	 * what the handler does to callParam itself.
	 */
	@Override
	public void fireSupercoreIntercept(int callId, String callName, Object callParam) 
	{
		if (eventListener == null) return;
		KMIPServerSupercoreInterceptEvent e = new KMIPServerSupercoreInterceptEvent(this);
		e.opId = callId;
		e.id = callName;
		e.obj = callParam;
		try {
			eventListener.supercoreIntercept(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * result[0] maps to accept and back.
	 */
	@Override
	public void fireTLSCertValidate(long connectionID, boolean[] result) 
	{
		if (eventListener == null) return;
		KMIPServerTLSCertValidateEvent e = new KMIPServerTLSCertValidateEvent(this);
		e.connectionID = connectionID;
		e.accept = result[0];
		try {
			eventListener.TLSCertValidate(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		result[0] = e.accept;
	} 

	/**
	 * A notification carrying only the connection id.
	 */
	@Override
	public void fireTLSEstablished(long connectionID) 
	{
		if (eventListener == null) return;
		KMIPServerTLSEstablishedEvent e = new KMIPServerTLSEstablishedEvent(this);
		e.connectionID = connectionID;
		try {
			eventListener.TLSEstablished(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * host is passed as serverName, and abort[0] is in-out.
	 */
	@Override
	public void fireTLSHandshake(long connectionID, String host, boolean[] abort) 
	{
		if (eventListener == null) return;
		KMIPServerTLSHandshakeEvent e = new KMIPServerTLSHandshakeEvent(this);
		e.connectionID = connectionID;
		e.serverName = host;
		e.abort = abort[0];
		try {
			eventListener.TLSHandshake(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		abort[0] = e.abort;
	} 

	/**
	 * PSK[0] and ciphersuite[0] are both in-out, and identity is input.
	 */
	@Override
	public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite) 
	{
		if (eventListener == null) return;
		KMIPServerTLSPSKEvent e = new KMIPServerTLSPSKEvent(this);
		e.connectionID = connectionID;
		e.identity = identity;
		e.PSK = PSK[0];
		e.ciphersuite = ciphersuite[0];
		try {
			eventListener.TLSPSK(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSPSK event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		PSK[0] = e.PSK;
		ciphersuite[0] = e.ciphersuite;
	} 

	/**
	 * A notification only, like fireTLSEstablished.
	 */
	@Override
	public void fireTLSShutdown(long connectionID) 
	{
		if (eventListener == null) return;
		KMIPServerTLSShutdownEvent e = new KMIPServerTLSShutdownEvent(this);
		e.connectionID = connectionID;
		try {
			eventListener.TLSShutdown(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
	} 

	/**
	 * items arrive as objectIds. result[0] (as validity) and status are in-out.
	 */
	@Override
	public void fireValidateChain(long connectionID, String items, int[] result, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerValidateChainEvent e = new KMIPServerValidateChainEvent(this);
		e.connectionId = connectionID;
		e.objectIds = items;
		e.validity = result[0];
		e.operationStatus = status[0];
		try {
			eventListener.validateChain(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the ValidateChain event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		result[0] = e.validity;
		status[0] = e.operationStatus;
	} 

	/**
	 * result[0] is the in-out int validationResult. The data and signature bytes are inputs.
	 */
	@Override
	public void fireVerify(long connectionID, String key, String hashAlgorithm, boolean prehashed, byte[] plaintext, byte[] signature, boolean inputFin, boolean outputFin, int[] result, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerVerifyEvent e = new KMIPServerVerifyEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashAlgorithm = hashAlgorithm;
		e.inputIsHash = prehashed;
		e.data = plaintext;
		e.signatureData = signature;
		e.initIndicator = inputFin;
		e.finalIndicator = outputFin;
		e.validationResult = result[0];
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.verify(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Verify event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		result[0] = e.validationResult;
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

	/**
	 * The boolean result[0] is isValid and is in-out with the correlation value and status.
	 */
	@Override
	public void fireVerifyHash(long connectionID, String key, String hashAlgorithm, byte[] plaintext, byte[] digest, boolean inputFin, boolean outputFin, boolean[] result, String[] CorrelationValue, int[] status) 
	{
		if (eventListener == null) return;
		KMIPServerVerifyHashEvent e = new KMIPServerVerifyHashEvent(this);
		e.connectionId = connectionID;
		e.objectId = key;
		e.hashAlgorithm = hashAlgorithm;
		e.data = plaintext;
		e.hash = digest;
		e.initIndicator = inputFin;
		e.finalIndicator = outputFin;
		e.isValid = result[0];
		e.correlationValue = CorrelationValue[0];
		e.operationStatus = status[0];
		try {
			eventListener.verifyHash(e); 
		} catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the VerifyHash event handler: "+t.getMessage());
			KMIPServerErrorEvent ev = new KMIPServerErrorEvent(this);
			ev.errorCode = ex.code;
			ev.description = ex.getMessage();
			eventListener.error(ev);
			engine.reportError(ex);
		}
		result[0] = e.isValid;
		CorrelationValue[0] = e.correlationValue;
		status[0] = e.operationStatus;
	} 

}
