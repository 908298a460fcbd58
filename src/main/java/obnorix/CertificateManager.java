package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpec;
import app.signing.Checks;
import app.signing.ExternalSigner;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SupercoreListener;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElStringList;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * Manages a certificate with all the required functionality, such as import, export, creation and 
 * management of certificate extensions.
 */
public class CertificateManager implements Serializable, ExternalSigner, SupercoreListener {

  private transient String runtimeKeyCache = null;
  private app.signing.CertificateManager engine = null;
	private Object lock = null;

  private transient CertificateManagerEventListener eventListener = null;

	private boolean licenseChecked = false;
  private String runtimeLicense;

  private Context context = null;

  /**
   * Runs the runtime key check once per instance. A failing check either throws or shows the
   * evaluation dialog and continues. licenseChecked is set only if nothing is thrown.
   */
  private void checkLicense() {
    RuntimeException ex = null;
    try {
		  try {
        LicenseChecker.checkRuntimeKey(260, CertificateManager.class, runtimeLicense);
		  } catch (RuntimeException e) {
        ex = e;
		  }

      if (ex != null) {
        Log.e("ObnoRix 2024", ex.getMessage());
        // A failure is fatal when there is no Context for a dialog, or when the message carries
        // either code marker. Only the remaining failures fall through to the evaluation dialog.
        if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
          throw ex;

        String help = "ObnoRix 2024" + " (" + "CertificateManager" + " component).\r\n" +
                "This application uses an evaluation version of the component. " +
                "You may test it for a period of 30 days as specified in the Licensing Agreement.  " +
                "Further use requires a license.  For more information, please " +
                "visit www.vendor.example.";

        showEvaluationDialog(help);
      }
    } finally {
      // Context is cleared on every path, including a rethrow, so it is held only until the first
      // check. A later failing check finds it null and can only throw.
      context = null;
    }

    licenseChecked = true;

    return;
  }



  /**
   * Shows a non-cancelable message with a single OK button. Handler and AlertDialog both need a
   * Looper on the calling thread.
   */
  private void showEvaluationDialog(String message) {
		// True when the calling thread has no Looper yet. In that case one is prepared here before
		// the Handler is created.
		boolean ismain = Looper.myLooper() == null;
		if (ismain) {
			Looper.prepare();
		}
    // Must follow Looper.prepare(), because a Handler binds to the current thread's Looper at
    // construction.
    final Handler h = new Handler();
    final AlertDialog.Builder b = new AlertDialog.Builder(context);
    // OK does nothing beyond the default dismissal. Because setCancelable(false), OK is the only
    // way to close the dialog.
    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
      public void onClick(DialogInterface dialog, final int which) {
      }
    };

    b.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", l);
    // On a thread without its own Looper, show() is posted and then Looper.loop() runs the queue
    // so the post executes. loop() returns only once that Looper quits.
    if (ismain) {
      h.post(new Runnable() {
				@Override
        public void run() {
          b.show();
        }
      });

      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      // The thread already has a Looper, so the dialog is shown directly.
      b.show();
    }
  }


  /**
   * CertificateManager creates an empty instance of the CertificateManager component.
   */
  public CertificateManager() {
    this(null, null);
  }

  /**
   * CertificateManager creates an empty instance of the CertificateManager component.
   * @param context Context application context for Android GUI
   */
  public CertificateManager(Context context) {
    this(context, null);
  }

  /**
   * CertificateManager creates an empty instance of the CertificateManager component.
   * @param runtimeLicense - runtime license key of the CertificateManager component.
   */
  public CertificateManager(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Order matters: connect the endpoint, push the key, load the native library, then build and
   * initialize the engine. The engine gets this object as its callback target and a fresh lock
   * object.
   */
  public CertificateManager(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try {
			// A failure to load the native library is ignored here; later engine calls are left to
			// surface it.
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}

		try {
			lock = new Object();
		  engine = new app.signing.CertificateManager(this, lock);
		  engine.initialize();
		}
		catch (OperationException e) {
		}

    engine.reset7();
  }



  /**
   * There is a single listener slot, so adding a listener replaces the previous one.
   */
  public synchronized void addCertificateManagerEventListener(CertificateManagerEventListener l) {
    eventListener = l;
  }

  /**
   * Clears the slot no matter which listener l is passed.
   */
  public synchronized void removeCertificateManagerEventListener(CertificateManagerEventListener l) {
    eventListener = null;
  }

  /**
   * Performs a configuration action.
   *
   * @param configurationstring The configuration command string.
   * @return Command execution result, if any.
   * @throws ObnoRixException Generic component error handler.
   */
  public String config(String configurationstring) throws ObnoRixException {
    // Every licensed operation follows this pattern. The first call runs checkLicense, marks the
    // instance checked and pushes the key again. OperationException is wrapped in
    // ObnoRixException.
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.config(configurationstring);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Creates a sample certificate.
   *
   * @param format Certificate output format.
   * @param sDNSuffix DNS name for the certificate.
   * @param password certificate password.
   */
  public void createNew(int format, String sDNSuffix, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.createSample(format, sDNSuffix, password);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

	/**
	 * Releases the engine. It is also reached from finalize, so it must tolerate repeated calls.
	 */
	public void dispose() throws ObnoRixException {
    try {
 			if (engine != null) {
        engine.dispose();
 		  }
 		}
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Disposes the engine when the object is collected. super.finalize still runs if dispose throws.
   */
  @Override
  public void finalize() throws Throwable {
    try {
      this.dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Performs an internal action, passing it the requested parameter data.
   *
   * @param command The internal action command.
   * @param params The action parameters.
   * @return Internal action execution result.
   * @throws ObnoRixException Generic component error handler.
   */
  public String doAction(String command, String params) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.doAction(command, params);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Exports the certificate to a buffer.
   *
   * @param format Certificate output format.
   * @param embedKey Include private key in output.
   * @param password Private key password.
   * @return The buffer with certificate.
   * @throws ObnoRixException Generic component error handler.
   */
  public byte[] exportBytes(int format, boolean embedKey, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.exportCertificate(format, password, embedKey);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Exports the private key to the specified buffer.
   *
   * @param format Format for the exported private key.
   * @param password Password-based encryption key for the private key.
   * @throws ObnoRixException Generic component error handler.
   */
  public byte[] exportKey(int format, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.exportKeyToBuffer(format, password);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * The method declares no checked exceptions. IOException and ObnoRixException still
   * escape unchanged through sneakyThrow. A null buffer writes zero bytes, leaving an empty file,
   * and the file is closed even if write fails.
   */
  public void exportKeyToFile(String filePath, int keyFormat, String password) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        byte[] buffer = engine.exportKeyToBuffer(keyFormat, password);
        OutputStream f = new FileOutputStream(filePath);
        try {
          f.write(buffer, 0, buffer == null ? 0 : buffer.length);
        } finally {
          f.close();
        }
      } catch (OperationException e) {
        throw new ObnoRixException(e);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * The caller owns the stream: it is written but not closed or flushed here. A null buffer writes
   * nothing.
   */
  public void exportKeyToStream(OutputStream stream, int keyFormat, String password) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        byte[] buffer = engine.exportKeyToBuffer(keyFormat, password);
        stream.write(buffer, 0, buffer == null ? 0 : buffer.length);
      } catch (OperationException e) {
        throw new ObnoRixException(e);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

	/**
   * Exports the certificate to a file.
   *
   * @param filePath Path to the file containing the key.
   * @param format Certificate output format.
   * @param embedKey Include private key in output.
   * @param password Certificate password.
   * @throws ObnoRixException Generic component error handler.
   */
  public void exportToFile(String filePath, int format, boolean embedKey, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.save2(format, filePath, password, embedKey);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Exports the certificate to a stream.
   *
   * @param updStream A reference to the stream to which the certificate must be exported.
   * @param format Certificate output format.
   * @param embedKey Include private key in output.
   * @param password Certificate password.
   * @throws ObnoRixException Generic component error handler.
   */
  public void exportToStream(OutputStream updStream, int format, boolean embedKey, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.exportTo(updStream, format, embedKey, password);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Generates a new key pair.
   *
   * @param keyAlgorithm Key algorithm.
   * @throws ObnoRixException Generic component error handler.
   */
  public void generate(int keyAlgorithm) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.generateCertificate(keyAlgorithm);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Returns a handle referencing a certificate pair for the external crypto provider.
   *
   * @param externalHandle External handle.
   * @param externalCertBytes External certificate bytes.
   * @throws ObnoRixException Generic component error handler.
   */
  public void generateExternal(byte[] externalHandle, String externalCertBytes) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.importKey(externalHandle, externalCertBytes);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

	/**
	 * An exception from the Error handler goes only to engine.reportError, never back into
	 * error(). Re-entering error() could loop.
	 */
	public void fireError(int errorCode, java.lang.String description) {
    if (eventListener != null) {
      CertificateManagerErrorEvent e = new CertificateManagerErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable err) {
        java.lang.String st = "An unhandled error occurred in the Error event handler: ";
        OperationException ex = new OperationException(err, st + err.getMessage());
        engine.reportError(ex);
      }

    }
  }

	@Override
	public void fireExternalSign(String operationID, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      CertificateManagerExternalSignEvent e = new CertificateManagerExternalSignEvent(this);
			e.operationId = operationID;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      } catch (Throwable err) {
        java.lang.String st = "An unhandled error occurred in the ExternalSign event handler: ";
        OperationException ex = new OperationException(err, st + err.getMessage());
        CertificateManagerErrorEvent errEvent = new CertificateManagerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }

			signedData[0] = e.signedData;
    }
  }

  public void fireNotification(java.lang.String eventID, java.lang.String eventParam) {
    if (eventListener != null) {
      CertificateManagerNotificationEvent e = new CertificateManagerNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable err) {
        java.lang.String st = "An unhandled error occurred in the Notification event handler: ";
        OperationException ex = new OperationException(err, st + err.getMessage());
        CertificateManagerErrorEvent errEvent = new CertificateManagerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }

    }
  }

	@Override
	public void firePasswordNeeded(String[] password, boolean[] cancel) {
    if (eventListener != null) {
      CertificateManagerPasswordNeededEvent e = new CertificateManagerPasswordNeededEvent(this);
			e.password = password[0];
			e.cancel = cancel[0];
      try {
        eventListener.passwordNeeded(e);
      } catch (Throwable err) {
        java.lang.String st = "An unhandled error occurred in the PasswordNeeded event handler: ";
        OperationException ex = new OperationException(err, st + err.getMessage());
        CertificateManagerErrorEvent errEvent = new CertificateManagerErrorEvent(this);
        errEvent.errorCode = ex.code;
        errEvent.description = ex.getMessage();
        eventListener.error(errEvent);
        engine.reportError(ex);
      }

			password[0] = e.password;
			cancel[0] = e.cancel;
    }
  }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            CertificateManagerSupercoreInterceptEvent e = new CertificateManagerSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = obj;
            try {
                eventListener.supercoreIntercept(e);
            } catch (Throwable err) {
                java.lang.String st = "An unhandled error occurred in the SupercoreIntercept event handler: ";
                OperationException ex = new OperationException(err, st + err.getMessage());
                CertificateManagerErrorEvent errEvent = new CertificateManagerErrorEvent(this);
                errEvent.errorCode = ex.code;
                errEvent.description = ex.getMessage();
                eventListener.error(errEvent);
                engine.reportError(ex);
            }

        }
    }

  /**
   * Initiates certificate generation.
   *
   * @param keyAlgorithm Key algorithm.
   * @return Request handle.
   * @throws ObnoRixException Generic component error handler.
   */
  public String generateAsyncBegin(int keyAlgorithm) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        engine.generateAsyncBegin(keyAlgorithm);
        return "";
      }
      catch (OperationException exception) {
        throw new ObnoRixException(exception);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Finishes certificate generation.
   *
   * @param requestHandle Request handle returned by the DoGenerateAsyncBegin method.
   * @throws ObnoRixException Generic component error handler.
   */
  public void generateAsyncEnd(String requestHandle) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        engine.generateAsyncEnd(requestHandle);
      }
      catch (OperationException exception) {
        throw new ObnoRixException(exception);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * CA certificate or certificate chain.
   *
   * @return The CA certificate information.
   */
  public Certificate getCACertificate() {
  	// Builds a new Certificate wrapper on every call. null means no CA certificate is set.
  	CertificateSpec value = engine.getCaCertificate();
    return value == null ? null : new Certificate(value);
  }

  /**
   * The certificate.
   *
   * @return The certificate.
   */
  public Certificate getCertificate() {
	  CertificateSpec value = engine.getEntry();
    return value == null ? null : new Certificate(value);
  }

  /**
   * The extension data.
   *
   * @param oID The extension's OID.
   * @return The data.
   * @throws ObnoRixException Generic component error handler.
   */
  public byte[] getExtensionData(String oID) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      TElCustomExtension value = engine.findExtension(oID, false, true, false, null);
			// A missing extension yields Checks.resizeBytes(0, null) instead of null.
			return value != null ? value.getValue() : Checks.resizeBytes(0, null);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * The extension state.
   *
   * @param oID The extension's OID.
   * @return The state.
   * @throws ObnoRixException Generic component error handler.
   */
  public int getExtensionState(String oID) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      TElCustomExtension value = engine.findExtension(oID, false, true, false, null);
			// State codes: 0 means absent, 1 present and critical, 2 present and not critical.
			// setExtensionState uses the same codes.
			return (value != null) ? (value.getCritical() ? 1 : 2) : 0;
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * If this CertificateManager instance references an external cryptographic key, ExternalCrypto 
   * may provide information to further describe it.
   *
   * @return The ExternalCrypto struct.
   */
  public ExternalCrypto getExternalCrypto() {
   	// Builds a new ExternalCrypto wrapper on every call. null when the engine has none.
   	ExternalCryptoData value = engine.getExternalCryptoSettings();
    return value == null ? null : new ExternalCrypto(value);
  }

  /**
   * Returns license information.
   *
   * @return Formatted string containing license information.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * The runtime license key.
   */
  public String getRuntimeLicense() {
    // When no key was set, a machine key lookup is tried. Its exceptions are ignored, and a null
    // result is returned as "".
    if (!(runtimeLicense != null && runtimeLicense.length() > 0)) {
      int[] compiledLicense = new int[1];
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(260, CertificateManager.class, compiledLicense);
      } catch (Exception e) {
      }

      if (runtimeLicense != null)
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    if (runtimeLicense == null)
      return "";

    return runtimeLicense;
  }

  /**
   * Imports a certificate from a file.
   *
   * @param filePath Path to the file containing the certificate.
   * @param password Private key password.
   * @throws ObnoRixException Generic component error handler.
   */
  public void importFromFile(String filePath, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.loadFromFile(filePath, password);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Imports the certificate from X509Certificate.
   *
   * @param x509Certificate Object containing X509Certificate.
   * @throws ObnoRixException Generic component error handler.
   */
  public void importFromObject(Object x509Certificate) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

			engine.importX509(x509Certificate);
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Imports the certificate from a stream.
   *
   * @param updStream A stream containing the certificate data.
   * @param password Certificate password.
   * @throws ObnoRixException Generic component error handler.
   */
	public void importFromStream(InputStream updStream, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

			engine.loadFromStream(updStream, password);
    }
    catch (OperationException exception) {
			throw new ObnoRixException(exception);
    }
  }

	/**
   * Indicates whether FIPS-compilant mode is enabled or not.
   *
   * @return The FIPS mode status.
   */
  public boolean isFIPSMode() {
    return engine.getFipsMode();
  }

  /**
   * Returns string, containing all extensions OIDs, separated by CRLF.
   *
   * @return String containing all extensions OIDs, separated by CRLF.
   * @throws ObnoRixException Generic component error handler.
   */
   public String listExtensions() {
     try {
       try {
         if (!licenseChecked) {
           checkLicense();
           licenseChecked = true;
           NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }

        // An empty OID plus a list makes the engine collect every extension OID. getText joins
        // them with CRLF.
        TElStringList list = new TElStringList();
        engine.findExtension("", false, false, false, list);
        return list.getText();
      }
      catch (OperationException exception) {
      	throw new ObnoRixException(exception);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Resets the component preserving the license.
   *
   * @throws ClassNotFoundException ...
   * @throws ObnoRixException Generic component error handler.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.reset5();
    }
    catch (OperationException exception) {
    	throw new ObnoRixException(exception);
    }
  }

  /**
   * CA certificate or certificate chain.
   *
   * @param newCACertificate A certificate's summary as a value of the Certificate class.
 	 * @throws ObnoRixException Generic component error handler.
   */
  public void setCACertificate(Certificate newCACertificate) throws ObnoRixException {
    try {
      CertificateSpec newV = newCACertificate != null ? newCACertificate.getData() : null;
	    // Compared by reference, so passing the object already in use changes nothing.
	    if (newV != engine.getCaCertificate()) {
      	if (newV == null) {
          // Clearing installs a fresh, empty alt holder, so the earlier holder is no longer the
          // one set on the engine.
          engine.setAltCertificate(new CertificateSpec());
	        engine.setCaCertificate(null);
        } else {
          // newV is passed to copyFrom of the engine's alt holder, and the alt holder, not newV,
          // becomes the CA certificate.
          engine.getAltCertificate().copyFrom(newV);
          engine.setCaCertificate(engine.getAltCertificate());
        }

        // The remote sign event is reattached in both branches, because the null branch replaced
        // the holder object.
        engine.getAltCertificate().certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(engine));
      }
    }
    catch (OperationException exception) {
    	throw new ObnoRixException(exception);
    }
  }


  /**
   * A value of the Certificate class, containing a certificate.
   *
   * @param newCertificate A value of the Certificate class, containing a certificate.
   * @throws ObnoRixException Generic component error handler.
   */
  public void setCertificate(Certificate newCertificate) throws ObnoRixException {
    try {
    	engine.setEntry(newCertificate != null ? newCertificate.getData() : null);
    }
    catch (OperationException exception) {
    	throw new ObnoRixException(exception);
    }
  }

  /**
   * Sets an extension's data.
   *
   * @param oID The extension's OID.
   * @param newData The extension's data.
     * @throws ObnoRixException Generic component error handler.
   */
  public void setExtensionData(String oID, byte[] newData) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Fourth flag true here, whereas the getters pass false. If the engine returns null, nothing
      // is written.
      TElCustomExtension value = engine.findExtension(oID, false, true, true, null);
			if (value != null) {
   			value.setValue(Checks.cloneBytes(newData));
   			byte[] oIDBytes = SBStrUtils.strToOID(oID);
        // The OID is rewritten only when the stored bytes differ from strToOID(oID).
        if (!SBBufferUtils.compareContent(value.getOID(), oIDBytes)) {
				  value.setOID(oIDBytes);
  		  }
    	}
    }
    catch (OperationException exception) {
    	throw new ObnoRixException(exception);
    }
  }

  /**
   * Sets an extension state.
   *
   * @param oID The extension's OID.
   * @param newState The extension's state.
     * @throws ObnoRixException Generic component error handler.
   */
  public void setExtensionState(String oID, int newState) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // newState 0 looks the extension up with the first flag set and discards the result. Any
      // value other than 0 or 1 is treated as non-critical.
      if (newState == 0)
				engine.findExtension(oID, true, false, false, null);
      else {
        TElCustomExtension value = engine.findExtension(oID, false, true, true, null);
			  if (value != null) {
          if (newState == 1)
	  				value.setCritical(true);
		  		else
			  		value.setCritical(false);
				}
 			  byte[] oIDBytes = SBStrUtils.strToOID(oID);
        if (!SBBufferUtils.compareContent(value.getOID(), oIDBytes)) {
				  value.setOID(oIDBytes);
  		  }
      }
    }
    catch (OperationException exception) {
    	throw new ObnoRixException(exception);
    }
  }

  /**
   * Turns FIPS-compilant mode on and off.
   *
   * @param newFIPSMode The FIPS mode status.
 	 * @throws ObnoRixException Generic component error handler.
   */
  public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
    try {
    	engine.setFipsMode(newFIPSMode);
    }
    catch (OperationException exception) {
    	throw new ObnoRixException(exception);
    }
  }

  /**
   * Sets the runtime license key.
   */
  public void setRuntimeLicense(String runtimeLicenseKey) {
    // null and "" are ignored and keep the current key. "-" is non-empty, so it passes the first
    // branch and is then cleared by the second. Example: setRuntimeLicense("-") ends with
    // runtimeLicense null and an empty key pushed.
    if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0) {
      runtimeLicense = runtimeLicenseKey;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    if ("-".equals(runtimeLicenseKey)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Sets the license information.
   */
  public void setAbout(String value) {
  }

 /**
  * Updates the CA certificate.
  *
  * @throws ObnoRixException Generic component error handler.
  */
  public void update() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.updateCertificate();
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

 /**
  * Validates the certificate.
  *
  * @return The validation result.
  * @throws ObnoRixException Generic component error handler.
  */
  public int validate() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.validate();
    }
    catch (OperationException exception) {
      throw new ObnoRixException(exception);
    }
  }

  /**
   * Imports a certificate or private key from the buffer.
   *
   * @param containerBytes The buffer containing a key or certificate.
   * @param password Password-based encryption key.
   * @throws ObnoRixException Generic component error handler.
   */
  public void importBytes(byte[] containerBytes, String password) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        // A null containerBytes fails in the ByteArrayInputStream constructor with
        // NullPointerException, before the engine is called.
        java.io.ByteArrayInputStream stream = new java.io.ByteArrayInputStream(containerBytes);

        try {
          engine.loadFromStream(stream, password);
        } finally {
           stream.close();
        }
	    }
      catch (OperationException exception) {
	    	throw new ObnoRixException(exception);
 	    }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Imports a private key from the buffer.
   *
   * @param containerBytes The buffer containing a key or certificate.
   * @param password Password-based encryption key.
   * @throws ObnoRixException Generic component error handler.
   */
  public void importKey(byte[] containerBytes, String password) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

      	CertificateSpec cert = engine.getEntry();
      	// A key can be loaded only into a current entry whose source is 1. Otherwise error
      	// 0x00100002 is raised.
      	if ((cert != null) && (cert.source == 1)) {
        	// A null buffer is passed with length 0. Any non-zero result becomes a hex error
        	// carrying that code.
        	int res = cert.certificate.loadKeyFromBufferAuto(containerBytes, 0, containerBytes == null ? 0 : containerBytes.length, password);
          if (res != 0)
      			Checks.throwHexError(res, "Failed to load the private key");
        }
        else
        	Checks.throwHexError(0x00100002, "No certificate provided");
      }
      catch (OperationException exception) {
      	throw new ObnoRixException(exception);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Imports a private key from a file.
   *
   * @param filePath Path to the file containing the key.
   * @param password Password-based encryption key.
   * @throws ObnoRixException Generic component error handler.
   */
  public void importKeyFromFile(String filePath, String password) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

      	CertificateSpec cert = engine.getEntry();
      	if ((cert != null) && (cert.source == 1)) { 
        	int res = cert.certificate.loadKeyFromFileAuto(filePath, password);
    		  if (res != 0)
  		    	Checks.throwHexError(res, "Failed to load the private key");
        }
        else
        	Checks.throwHexError(0x00100002, "No certificate provided");
      }
      catch (OperationException exception) {
      	throw new ObnoRixException(exception);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Imports a private key from a stream.
   *
   * @param keyStream A stream opened for reading the key.
   * @param password Password-based encryption key.
   * @throws ObnoRixException Generic component error handler.
   */
  public void importKeyFromStream(InputStream keyStream, String password) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

      	CertificateSpec cert = engine.getEntry();
      	if ((cert != null) && (cert.source == 1)) { 
        	// The stream is read but not closed here; the caller keeps ownership.
        	int res = cert.certificate.loadKeyFromStreamAuto(keyStream, password, 0);
  		  	if (res != 0)
  		    	Checks.throwHexError(res, "Failed to load the private key");
 	      }
        else
        	Checks.throwHexError(0x00100002, "No certificate provided");
      }
      catch (OperationException exception) {
      	throw new ObnoRixException(exception);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Rethrows any throwable without requiring it to be declared.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is rethrown unchanged. The
    // RuntimeException return type lets callers write "throw sneakyThrow(...)" to end the flow.
    throw (T) thrown;
  }
}
