/*
 * Exposes a signing engine as a set of properties and operations. Property getters and setters
 * read and write the engine's fields directly, while operations such as open, sign, close,
 * upgrade, archive and timestamp call the matching engine method. Operation methods run a license
 * check before their first use on an instance; when a context was supplied, that check can fall
 * back to a blocking Android notice and continue. The engine reports progress through the fire
 * methods. Each one copies its arguments into an event object, calls the single registered
 * listener and writes the listener's choices back through one-element arrays. Engine failures
 * arrive as OperationException and are rethrown as ObnoRixException; operations without a throws
 * clause pass everything out through a generic rethrow helper.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.AbstractCadesDocument;
import app.signing.CAdESSignerEngine;
import app.signing.CertificateStore;
import app.signing.ChildList;
import app.signing.CmsOptions;
import app.signing.CodeUtils;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SignEvents;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Creates, upgrades, archives, timestamps and validates CAdES signatures.
 */
public class CAdESSigner implements Serializable, SignEvents, SupercoreListener  {

	
	private transient String licenseCache = null;
	/**
	 * Holds all signing state. Every property getter and setter below reads or writes one of its
	 * fields, and every operation calls one of its methods, so it has to be non-null before any
	 * public member is used.
	 */
	private CAdESSignerEngine engine = null;
	/**
	 * Created in the constructor and handed to the engine together with this instance; the class
	 * keeps the reference but never synchronizes on it itself.
	 */
	private java.lang.Object lock = null;
	
	/* ===== Events handling ======================================================================= */
	private transient CAdESSignerEventListener eventListener = null;

  /**
   * Gate for the license check. It is false until an operation's call to checkLicense returns
   * normally, whether by passing or by the evaluation path; after that every operation skips the
   * check for the rest of this instance's life. If checkLicense throws, the flag stays false and
   * the next operation checks again.
   */
  private boolean runtimeChecked = false;
	/**
	 * May be null. It is set from the constructor or from setRuntimeLicense, or filled lazily by
	 * getRuntimeLicense from the machine key, and it is pushed to NeoOuterLayerEndpoint when it
	 * changes.
	 */
	private String runtimeKey;
	/**
	 * Used only to build the evaluation dialog. The finally block in checkLicense clears it, so
	 * only the first check can ever see a non-null context.
	 */
	private android.content.Context context;


  /**
   * Checks the key and decides between failing and continuing in evaluation mode. Any
   * RuntimeException is logged. It is rethrown when there is no context, or when its message
   * contains either marker tested below; otherwise a blocking notice is shown and the method
   * returns normally. Example: a first call that has a context and gets an error without the
   * markers shows the dialog once and marks the instance checked. A first call that hits a marker
   * rethrows, and because context is then cleared, any retry also rethrows.
   */
  private void checkLicense() { 
		    
		try {
		  // Passes this fixed constant, the class token and the current key; returning without an
		  // exception counts as success, and the calling operation then sets runtimeChecked.
		  LicenseChecker.checkRuntimeKey(281, CAdESSigner.class, runtimeKey);
		  }
		catch(RuntimeException e) { 
		  Log.e("ObnoRix 2024", e.getMessage());
		  // The null-context test comes first, so an instance built without a context always
		  // rethrows; the two marker tests only pick which errors stay fatal when a dialog could
		  // be shown.
		  if (context == null || (e.getMessage().contains("code: N")) || (e.getMessage().contains("code: O"))) {
		    throw e; 
		  } else { 
		    /* Evaluation mode: show the notice and continue */
		    showEvaluationDialog("ObnoRix 2024 (CAdESSigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
		    // Setting the flag here, and not only in the caller, keeps the dialog to one showing
		    // per instance, because every operation skips checkLicense once the flag is true.
		    runtimeChecked = true;
		    return;
		  }
		}
		finally { 
		  // Runs on every outcome, including both rethrow paths, so the context is released after
		  // the first check and no later check can open a second dialog.
		  context = null;
		}
		
	}
  

  /**
   * Archives the signatures.
   * 
   * @param profile The profile to apply.
   * @param archivationMode Selects the archival mode.
   */
  public void archive(String profile, boolean archivationMode) {
    
    // Exceptions are handled in three layers. The innermost try sorts engine failures, the middle
    // catch converts OperationException, and the outer catch lets any Throwable leave even though
    // archive declares no checked exceptions.
    try {
  		try {
  			// The lazy license gate shared by every operation. It checks once, records success,
  			// then republishes the key so NeoOuterLayerEndpoint holds the same key the check used.
  			if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
  			CAdESSignerEngine tempEngine = engine;
  			// engine action codes: 2 or 3 archive, 1 upgrade, 4 timestamp
  			int advancedAction = (archivationMode ? 2 : 3);
  			try {
  			  // Example: archive(p, true) sends action code 2 and archive(p, false) sends 3. The
  			  // two zeros fill the form slot that upgrade uses and the stamp slot that timestamp
  			  // uses.
  			  tempEngine.upgradeSignature(profile, advancedAction, 0, 0); 
  			} catch (OperationException oex) {
  			  // OperationException is rethrown untouched so it skips CodeUtils and reaches the
  			  // conversion in the middle catch.
  			  throw oex;
  			} catch (Exception ex) {
  				// Any other exception from the engine goes to CodeUtils.throwWithMessage with this
  				// generic message; what is finally thrown is decided there.
  				CodeUtils.throwWithMessage(ex, "Operation failed");
  			}
  		}
  		catch (OperationException ex) {
  			// Converts the engine's exception into the public type. Because this catch sits inside
  			// the outer try, the new exception then passes through the Throwable handler below,
  			// which rethrows it unchanged.
  			throw new ObnoRixException(ex);
  		}
    }
    catch (Throwable undeclared) {
      // sneakyThrow never returns normally; writing throw in front of it only tells the compiler
      // that this path ends here.
      throw sneakyThrow(undeclared);
    }
  }
  
  
  /**
   * Closes the signature that is currently open.
   * 
   * @param attachSignature
   */
  public void close(boolean attachSignature) {
    
    try {
  		try {
  			if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
  			// The engine is held through its AbstractCadesDocument supertype, which is where close
  			// is reachable from; the exception layering is the same as in archive.
  			AbstractCadesDocument tempEngine = engine;
  			try {
  				
  			    // attachSignature is forwarded unchanged; how it affects the output is decided
  			    // inside the engine.
  			    tempEngine.close(attachSignature); 
  				     
  			} catch (OperationException oex) {
  			  throw oex;
  			} catch (Exception ex) {
  				CodeUtils.throwWithMessage(ex, "Operation failed");
  			}
  			
  		}
  		catch (OperationException ex) {
  			throw new ObnoRixException(ex);
  		}
    }
    catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }


  /**
   * Bridge for the ChainElementDownload callback. The arguments are copied into a fresh event, and
   * actionRef[0] seeds e.action. The handler may change that action, and the result is written
   * back so the engine reads it after the call. With no listener, the array keeps whatever the
   * engine put in it.
   */
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] actionRef){
    if (eventListener != null)
    {
      CAdESSignerChainElementDownloadEvent e = new CAdESSignerChainElementDownloadEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.location = location;
      e.action = actionRef[0];
      try { eventListener.chainElementDownload(e); }
      catch (Throwable t)
      {
        // A failing handler does not abort the callback. The Throwable becomes an
        // OperationException whose message begins with this prefix; it is then reported to the
        // listener's error handler and recorded on the engine.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      // This write-back also runs after a handler failure. If the handler threw before changing
      // the action, the engine gets back its own initial value.
      actionRef[0] = e.action;
    }
  }
  



  /**
   * This callback only informs the listener. There is no reference array, so the handler cannot
   * send a decision back to the engine.
   */
  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN){
    if (eventListener != null)
    {
      CAdESSignerChainElementNeededEvent e = new CAdESSignerChainElementNeededEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      try { eventListener.chainElementNeeded(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
    }
  }
  



  /**
   * cancelRef[0] works both ways. Example: the engine passes {false}, the handler sets e.cancel to
   * true, and after return the engine finds true in the same array.
   */
  @Override
  public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancelRef){
    if (eventListener != null)
    {
      CAdESSignerChainValidatedEvent e = new CAdESSignerChainValidatedEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.subjectRDN = subjectRDN;
      e.validationResult = validationResult;
      e.validationDetails = validationDetails;
      e.cancel = cancelRef[0];
      try { eventListener.chainValidated(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      // Copied back whether or not the handler threw, as in the other bridges that take arrays.
      cancelRef[0] = e.cancel;
    }
  }
  



  /**
   * Same round trip as the download bridge. The engine supplies the initial action in
   * actionRef[0], and the handler's final e.action replaces it.
   */
  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] actionRef){
    if (eventListener != null)
    {
      CAdESSignerChainValidationProgressEvent e = new CAdESSignerChainValidationProgressEvent(this);
      e.eventKind = eventKind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.action = actionRef[0];
      try { eventListener.chainValidationProgress(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      actionRef[0] = e.action;
    }
  }
  



  /**
   * Unlike the other bridges, a failure in the error handler is only recorded on the engine. It is
   * not sent back to error, which would call the same failing handler again.
   */
  @Override
  public void fireError(int errorCode, String description){
    if (eventListener != null)
    {
      CAdESSignerErrorEvent e = new CAdESSignerErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try { eventListener.error(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        engine.recordError(ex);
      }
    }
  }
  



  /**
   * The handler's final signedData becomes signedDataRef[0]. A handler that leaves the field alone
   * hands the engine back the string it passed in, and with no listener the array is untouched.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedDataRef){
    if (eventListener != null)
    {
      CAdESSignerExternalSignEvent e = new CAdESSignerExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedDataRef[0];
      try { eventListener.externalSign(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      signedDataRef[0] = e.signedData;
    }
  }
  



  /**
   * Gives the listener a chance to set cancel once loading has reported in; the flag goes back
   * through cancelRef[0].
   */
  @Override
  public void fireLoaded(boolean[] cancelRef){
    if (eventListener != null)
    {
      CAdESSignerLoadedEvent e = new CAdESSignerLoadedEvent(this);
      e.cancel = cancelRef[0];
      try { eventListener.loaded(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Loaded event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      cancelRef[0] = e.cancel;
    }
  }
  



  /**
   * Information only: eventID and eventParam are passed as strings, and nothing is written back.
   */
  @Override
  public void fireNotification(String eventID, String eventParam){
    if (eventListener != null)
    {
      CAdESSignerNotificationEvent e = new CAdESSignerNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try { eventListener.notification(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
    }
  }
  



  /**
   * Two independent out flags. Each one starts from the engine's value, and the handler can switch
   * signature validation and chain validation separately; both are copied back, even after a
   * handler failure.
   */
  @Override
  public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignatureRef, boolean[] validateChainRef){
    if (eventListener != null)
    {
      CAdESSignerSignatureFoundEvent e = new CAdESSignerSignatureFoundEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateSignature = validateSignatureRef[0];
      e.validateChain = validateChainRef[0];
      try { eventListener.signatureFound(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      validateSignatureRef[0] = e.validateSignature;
      validateChainRef[0] = e.validateChain;
    }
  }
  



  /**
   * Carries the identifying fields of the signature together with the validation result code; only
   * cancel travels back to the engine.
   */
  @Override
  public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancelRef){
    if (eventListener != null)
    {
      CAdESSignerSignatureValidatedEvent e = new CAdESSignerSignatureValidatedEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.validationResult = validationResult;
      e.cancel = cancelRef[0];
      try { eventListener.signatureValidated(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      cancelRef[0] = e.cancel;
    }
  }
  



  /**
   * obj is passed to the handler as the same reference the engine gave, so changes the handler
   * makes to that object are visible to the engine, but nothing is written back through an array.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj){
    if (eventListener != null)
    {
      CAdESSignerSupercoreInterceptEvent e = new CAdESSignerSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try { eventListener.supercoreIntercept(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
    }
  }
  



  /**
   * No reference array, so the handler cannot send a reply through this method.
   */
  @Override
  public void fireTLSCertNeeded(String host, String CANames){
    if (eventListener != null)
    {
      CAdESSignerTLSCertNeededEvent e = new CAdESSignerTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
      try { eventListener.TLSCertNeeded(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
    }
  }
  



  /**
   * acceptRef[0] starts from the engine's value, and the handler's e.accept replaces it on return.
   */
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] acceptRef){
    if (eventListener != null)
    {
      CAdESSignerTLSCertValidateEvent e = new CAdESSignerTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = acceptRef[0];
      try { eventListener.TLSCertValidate(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      acceptRef[0] = e.accept;
    }
  }
  



  /**
   * The handler sees the negotiated host, version, cipher suite and connection id, and can set
   * abort, which is copied into abortRef[0].
   */
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abortRef){
    if (eventListener != null)
    {
      CAdESSignerTLSEstablishedEvent e = new CAdESSignerTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      e.abort = abortRef[0];
      try { eventListener.TLSEstablished(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      abortRef[0] = e.abort;
    }
  }
  



  /**
   * Like TLSEstablished, but earlier and with only the host: the handler's abort flag is copied
   * back into abortRef[0].
   */
  @Override
  public void fireTLSHandshake(String host, boolean[] abortRef){
    if (eventListener != null)
    {
      CAdESSignerTLSHandshakeEvent e = new CAdESSignerTLSHandshakeEvent(this);
      e.host = host;
      e.abort = abortRef[0];
      try { eventListener.TLSHandshake(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      abortRef[0] = e.abort;
    }
  }
  



  /**
   * Information only: the host is passed and nothing is returned.
   */
  @Override
  public void fireTLSShutdown(String host){
    if (eventListener != null)
    {
      CAdESSignerTLSShutdownEvent e = new CAdESSignerTLSShutdownEvent(this);
      e.host = host;
      try { eventListener.TLSShutdown(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
    }
  }
  



  /**
   * Same shape as SignatureFound, with the timestamp validation flag in place of the signature
   * flag; both flags are written back.
   */
  @Override
  public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestampRef, boolean[] validateChainRef){
    if (eventListener != null)
    {
      CAdESSignerTimestampFoundEvent e = new CAdESSignerTimestampFoundEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateTimestamp = validateTimestampRef[0];
      e.validateChain = validateChainRef[0];
      try { eventListener.timestampFound(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      validateTimestampRef[0] = e.validateTimestamp;
      validateChainRef[0] = e.validateChain;
    }
  }
  



  /**
   * Two outputs come back. timestampResponse can carry a response the handler obtained itself, and
   * suppressDefault is copied into suppressDefaultRef[0] for the engine to read.
   */
  @Override
  public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponseRef, boolean[] suppressDefaultRef){
    if (eventListener != null)
    {
      CAdESSignerTimestampRequestEvent e = new CAdESSignerTimestampRequestEvent(this);
      e.TSA = TSA;
      e.timestampRequest = timestampRequest;
      e.timestampResponse = timestampResponseRef[0];
      e.suppressDefault = suppressDefaultRef[0];
      try { eventListener.timestampRequest(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      timestampResponseRef[0] = e.timestampResponse;
      suppressDefaultRef[0] = e.suppressDefault;
    }
  }
  



  /**
   * Delivers the timestamp's time and its own and chain validation codes; only cancel is returned
   * through cancelRef[0].
   */
  @Override
  public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancelRef){
    if (eventListener != null)
    {
      CAdESSignerTimestampValidatedEvent e = new CAdESSignerTimestampValidatedEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.time = time;
      e.validationResult = validationResult;
      e.chainValidationResult = chainValidationResult;
      e.chainValidationDetails = chainValidationDetails;
      e.cancel = cancelRef[0];
      try { eventListener.timestampValidated(e); }
      catch (Throwable t)
      {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
        CAdESSignerErrorEvent ee = new CAdESSignerErrorEvent(this); 
        ee.errorCode = ex.code;
        ee.description = ex.getMessage();
        eventListener.error(ee);
        engine.recordError(ex);
      }
      cancelRef[0] = e.cancel;
    }
  }
  


  /**
   * No context and no key, so a license failure on the first operation is always rethrown, because
   * checkLicense finds context null.
   */
  public CAdESSigner() {
    this((Context)null, (String)null);
  }


  /**
   * Adds a signature attribute.
   * 
   * @param attribute The attribute OID.
   * @param data The attribute value.
   * @param persist The persistent flag.
   * @return The value returned by the engine.
   * @throws ObnoRixException if an error occurs.
   */
  public int addAttribute(String attribute, byte[] data, boolean persist) throws ObnoRixException {
    
    // Runs the license gate, then passes all three arguments to the engine's signData and returns
    // its int unchanged. Only OperationException is converted; other runtime exceptions leave as
    // they are.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      int ret = engineCD.signData(attribute, data, persist);             
      return ret;          
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  
  /**
   * Registers the CAdESSignerEventListener to receive events.
   * @param l The CAdESSignerEventListener.
   */
  public synchronized void addCAdESSignerEventListener (CAdESSignerEventListener l) {
	  // There is a single listener slot, so registering replaces any listener set earlier.
	  this.eventListener = l;
  }

  /**
   * Queries a component setting.
   * 
   * @param configurationString The setting.
   * 
   * @return The setting value.
   * @throws ObnoRixException if an exception occurs.
   */
  public String config(String configurationString) throws ObnoRixException {
    // The setting name goes to the engine's getConfig, and its string is returned as is.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }    
      CAdESSignerEngine engineCD = engine;
      return engineCD.getConfig(configurationString);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Creates a new signature.
   * 
   * @throws ObnoRixException if an error occurs.
   */
  public void createNew() throws ObnoRixException {
    
    // Runs the license gate, then calls the engine's start.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      engineCD.start();            
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Releases the object.
   * 
   * @throws ObnoRixException if an error occurs.
   */
  public void dispose() throws ObnoRixException {

    try {
      if (engine != null)
      {
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  

  /**
   * Passes an action to the engine.
   * 
   * @param actionString The action.
   * @param actionParameters The action parameters.
   * 
   * @return The action result.
   * @throws ObnoRixException if an error occurs.
   */
  public String doAction(String actionString, String actionParameters) throws ObnoRixException {
    
    // Both strings are forwarded to the engine's doAction, and its result is returned unchanged.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      
      return engineCD.doAction(actionString, actionParameters);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Extracts the data of an asynchronous signing state.
   * 
   * @param aAsyncState The asynchronous state.
   * @return The extracted data.
   * @throws ObnoRixException if an error occurs.
   */
  public String extractAsyncData(String aAsyncState) throws ObnoRixException {
    // The asynchronous state string is forwarded to the engine, and the extracted string is
    // returned without change.
    try {
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      return engineCD.extractAsyncData(aAsyncState);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Called by the garbage collector before reclaiming the object; the finally block makes sure the
   * superclass finalizer runs even if dispose throws.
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
   * @return "About" value
   */
  public String getAbout() {
    // Returns a fixed text supplied by AboutPropertyEditor; it does not involve the engine or the
    // license gate.
    return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * Returns the runtime license key for this instance of the component.
   *
   * @return Runtime license key
   */
  public String getRuntimeLicense() {
      // If runtime key is initialized - just return its value
      if ((runtimeKey != null) && (runtimeKey.length() > 0)) {
        // A non-empty key, whether set explicitly or found earlier, is returned without asking
        // LicenseChecker again.
        return runtimeKey;
      }
      
      // Otherwise fall back to the machine key
      try {
    	  // Out parameter required by checkMachineKey; its value is not read afterwards.
    	  int[] errorCode = new int[1];
        // An exception here is swallowed, and runtimeKey keeps its previous value, which is null
        // or empty at this point.
        runtimeKey = LicenseChecker.checkMachineKey(281, CAdESSigner.class, errorCode);          
      } catch (Exception e) { 
        
      }
      
      // Example: with runtimeKey empty and checkMachineKey throwing, runtimeKey is still "" here,
      // so "" is pushed to the endpoint and then returned.
      if (runtimeKey != null) NeoOuterLayerEndpoint.setRtk(runtimeKey);
      
      // A null key is reported as an empty string, so callers never receive null.
      if (runtimeKey == null) return "";
      else return runtimeKey;
    
  }
  



  /**
   * Clears the single slot no matter which listener is passed; afterwards every fire method
   * returns without building an event.
   */
  public synchronized void removeCAdESSignerEventListener(CAdESSignerEventListener l)  {
	this.eventListener = null;
  }

  /**
   * Revalidates the given entity.
   * 
   * @param entityLabel The entity label.
   * @throws ObnoRixException if an error occurs.
   */
  public void revalidate(String entityLabel) throws ObnoRixException {
    
    // The label is forwarded to the engine's validateEntity after the license gate.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      engineCD.validateEntity(entityLabel);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  

  /**
   * Toggles information item selection.
   * 
   * @param infoName
   * @param index
   * @param select
   * @throws ObnoRixException if an error occurs.
   */
  public void selectInfo(String infoName, int index, boolean select) throws ObnoRixException {
    
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      // The engine takes the index first and the name second, so the arguments are reordered here.
      engineCD.selectInfo(index, infoName, select);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  

  /**
   * Has no effect.
   *
   * @param pAbout ignored
   */
  public void setAbout(String pAbout) {
  }

  /**
   * @param certificateStorage BlockedCertificates
   */
  public void setBlockedCertificates(CertificateList certificateStorage) { engine.setCRLStorage(certificateStorage != null ? (CertificateStore) certificateStorage.getStore() : null); } 
  /**
   * @param knownCRLs KnownCRLs
   */
  public void setKnownCRLs(CRLList knownCRLs) { engine.setCRLList(knownCRLs != null ? (CrlStore) knownCRLs.getBackingList() : null); } 
  /**
   * @param knownCertificates KnownCertificates
   */
  public void setKnownCertificates(CertificateList knownCertificates) { engine.setValidationStorage(knownCertificates != null ? (CertificateStore) knownCertificates.getStore() : null); } 
  /**
   * @param knownOCSPs KnownOCSPs
   */
  public void setKnownOCSPs(OCSPResponseList knownOCSPs) { engine.setOCSPList(knownOCSPs != null ? (OcspResponseList) knownOCSPs.getList() : null); } 
  
  /**
   * Assigns the runtime license key for this run of the component.
   * "-" clears the key.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    // Null or empty input changes nothing, which leaves the current key and the endpoint as they
    // were.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      runtimeKey = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    
    // Example: "-" is non-empty, so the first branch stores it; this branch then replaces it with
    // null and pushes an empty key, leaving no key set.
    if ("-".equals(runtimeLicense)) {
      runtimeKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
  
  /**
   * @param signingCertificate SigningCertificate
   * @throws ObnoRixException if an error occurs.
   */
  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException { 
    // Unlike the operations, this setter runs no license gate; it passes the certificate's data
    // bytes, or null, to the engine's setCurrentChain.
    try {
      CAdESSignerEngine engineCD = engine;
      engineCD.setCurrentChain(signingCertificate != null ? signingCertificate.getData() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  } 
  /**
   * @param signingChain SigningChain
   */
  public void setSigningChain(CertificateList signingChain) { engine.setResponseStorage(signingChain != null ? (CertificateStore) signingChain.getStore() : null); } 
  /**
   * @param tlsClientChain TLSClientChain
   */
  public void setTLSClientChain(CertificateList tlsClientChain) { engine.setTimestampStorage(tlsClientChain != null ? (CertificateStore) tlsClientChain.getStore() : null); } 
  /**
   * @param trustedCertificates TrustedCertificates
   */
  public void setTrustedCertificates(CertificateList trustedCertificates) { engine.setCertificateList(trustedCertificates != null ? (CertificateStore) trustedCertificates.getStore() : null); } 
  
  /**
   * Begins asynchronous signing.
   * 
   * @return The asynchronous state.
   * @throws ObnoRixException if an error occurs.
   */
  public String signAsyncBegin() throws ObnoRixException {
    
    // The state string from the engine's preSignAsync is returned to the caller unchanged; it is
    // the input that extractAsyncData works from.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      return engineCD.preSignAsync();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Completes asynchronous signing.
   * 
   * @param asyncData The asynchronous signing data.
   * @throws ObnoRixException if an error occurs.
   */
  public void signAsyncEnd(String asyncData) throws ObnoRixException {
    
    // The caller's data goes to the engine's completeAsyncSign.
    try {
      // Checks if runtime is initialized properly
      if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
      CAdESSignerEngine engineCD = engine;
      engineCD.completeAsyncSign(asyncData);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Key only, no context: a license failure is rethrown instead of showing a dialog.
   */
  public CAdESSigner(String runtimeLicense) {
    this((Context) null, runtimeLicense);
  }
  
  /**
   * Context only: the key stays null until set, unless getRuntimeLicense fills it from the machine
   * key.
   */
  public CAdESSigner(Context context) {
    this(context, (String)null);
  }  
  
  /**
   * Shows a modal notice that has to be acknowledged. On a thread without a Looper, the method
   * creates one and stays inside it until OK is pressed, so it blocks until the user confirms. On
   * a thread that already has a Looper, it shows the dialog and returns at once.
   */
  private void showEvaluationDialog(final String message) {
	  
	  boolean created = false;
	  // Handler and AlertDialog need a Looper on the current thread, so one is prepared here when
	  // missing and the flag records that this method owns it.
	  if (Looper.myLooper() == null) {
		  Looper.prepare();
		  created = true;
	  }
	  
	  // Built from the stored context, which checkLicense guarantees is non-null before it calls
	  // this method.
	  final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
	  
	  // Created after Looper.prepare, so it is bound to the Looper this thread now has.
	  final Handler handler = new Handler();
      
      final boolean createdFinal = created;
      
      builder.setMessage(message)
    		  .setCancelable(false)
    		  .setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Quitting only the Looper this method prepared ends the Looper.loop call
					// below and lets checkLicense continue; a Looper the method did not create is
					// left running.
					if (createdFinal) Looper.myLooper().quit(); // Current looper quit after dialog is closed.
					Log.d("SSL","Out of looper!!");
				} });
      
      
      // The show call is posted rather than made directly, so it runs inside the loop started
      // next.
      if (created) {
    	  handler.post(new Runnable() {

			@Override
			public void run() {
				builder.show();				
			}
    	  
          });
      
          // Blocks this thread and handles messages until the OK handler quits the Looper.
          Looper.loop();
          Log.d("SSL","Out of looper!");
          
      } else {
    	  // The thread's existing Looper will handle the dialog, so the method returns without
    	  // waiting for the user.
    	  builder.show();
      }
  }

 /**
  * Stores the key and context first, because checkLicense and getRuntimeLicense read them later.
  * It then connects to the supercore, loads native code and builds the engine with its starting
  * settings.
  */
 public CAdESSigner(Context context, String runtimeLicense) { 
    
    // Store runtime license key
    runtimeKey = runtimeLicense;
    // Held only until the first license check, whose finally block clears it.
    this.context = context;
    // Connect to the supercore
    NeoOuterLayerEndpoint.connectToSupercore();
    // The key may still be null here; it is pushed as is.
    NeoOuterLayerEndpoint.setRtk(runtimeKey);
    
    // Load native libraries
    try {
      // A failure to load is swallowed, so construction continues and the engine is still created.
      JNIExtractor.loadLib();
    } catch (Exception e) { 
    }
    
    try {
        // This one object is both stored in the field and passed to the engine, so both refer to
        // the same monitor.
        java.lang.Object lock = new java.lang.Object();
    	
        this.lock = lock;
    	
    	// This instance is passed as the first argument, and its fire methods implement the
    	// SignEvents callbacks the engine is given.
    	engine = new CAdESSignerEngine(this, lock);
    	
    	// Initial engine settings
        engine.setEnableClientChecks(false);
        engine.disableCheckTrustedLists();
  	
  		// These calls run in order on the new engine. An OperationException from any of them skips
  		// the rest and is swallowed by the catch below.
  		engine.clearDataFileName("");
  		engine.clearDetached(false);
  		engine.clearExtractContent(false);
  		engine.resetState();
  		engine.disableIgnoreChainValidationErrors();
  		engine.resetLog("");
  		engine.disableSystemTrust();
  		engine.resetOutput("");
  		engine.resetInput("");
  		engine.resetRetryCounter(1);
  		engine.resetTimestampPolicy("");
  		engine.resetTime("");
    }
    catch (OperationException e) { }
 }
 
/**
 * Plain int constants from 0 to 8, each value different. setRevocationCheck stores any int without
 * checking it against this set.
 */
public static final int crcAllCRL = 2;

public static final int crcAllCRLAndOCSP = 4;

public static final int crcAllOCSP = 3;

public static final int crcAnyCRL = 5;

public static final int crcAnyCRLOrOCSP = 7;

public static final int crcAnyOCSP = 6;

public static final int crcAnyOCSPOrCRL = 8;

public static final int crcAuto = 1;

public static final int crcNone = 0;

/**
 * @return BlockedCertificates
 */
public CertificateList getBlockedCertificates() { return new CertificateList(engine.blockedCertificates, false); }

/**
 * @return CRLs
 */
public CRLList getCRLs() { return new CRLList(engine.crls, true); }

/**
 * @return Certificates
 */
public CertificateList getCertificates() { return new CertificateList(engine.certificates, true); }

/**
 * @return DataBytes
 */
public byte[] getDataBytes() { return engine.dataBytes; }

/**
 * @return DataFile
 */
public String getDataFile() { return engine.dataFileName; }

/**
 * @return DataStream
 */
public InputStream getDataStream() { return engine.dataStream; }

/**
 * @return ExternalCrypto
 */
public ExternalCrypto getExternalCrypto() { return engine.externalCrypto  != null ? new ExternalCrypto(engine.externalCrypto ) : null; }

/**
 * @return InputBytes
 */
public byte[] getInputBytes() { return engine.inputBytes; }

/**
 * @return InputFile
 */
public String getInputFile() { return engine.inputFile; }

/**
 * @return InputStream
 */
public InputStream getInputStream() { return engine.inputStream; }

/**
 * @return KnownCRLs
 */
public CRLList getKnownCRLs() { return new CRLList(engine.knownCRLs, false); }

/**
 * @return KnownCertificates
 */
public CertificateList getKnownCertificates() { return new CertificateList(engine.knownCertificates, false); }

/**
 * @return KnownOCSPs
 */
public OCSPResponseList getKnownOCSPs() { return new OCSPResponseList(engine.knownOCSPs, false); }

/**
 * @return NewSignature
 */
public CAdESSignature getNewSignature() { return engine.newSignature  != null ? new CAdESSignature((CmsOptions)engine.newSignature ) : null; }

/**
 * @return OCSPs
 */
public OCSPResponseList getOCSPs() { return new OCSPResponseList(engine.ocsps, true); }

/**
 * @return OutputBytes
 */
public byte[] getOutputBytes() { return engine.outputBytes; }

/**
 * @return OutputFile
 */
public String getOutputFile() { return engine.outputFile; }

/**
 * @return OutputStream
 */
public OutputStream getOutputStream() { return engine.outputStream; }

/**
 * @return Profile
 */
public String getProfile() { return engine.profile; }

/**
 * @return Proxy
 */
public ProxySettings getProxy() { return engine.proxy  != null ? new ProxySettings(engine.proxy ) : null; }

/**
 * @return RevocationCheck
 */
public int getRevocationCheck() { return engine.revocationCheck; }

/**
 * @return Signatures
 */
public CAdESSignatureList getSignatures() { return new CAdESSignatureList( (ChildList)engine.signatures, true); }

/**
 * @return SignedAttributes
 */
public SignatureAttributeList getSignedAttributes() { return new SignatureAttributeList(engine.activeSignedAttributes, false); }

/**
 * @return SigningCertificate
 */
public Certificate getSigningCertificate() { return engine.signingCertificate  != null ? new Certificate(engine.signingCertificate ) : null; }

/**
 * @return SigningChain
 */
public CertificateList getSigningChain() { return new CertificateList(engine.signingChain, false); }

/**
 * @return SocketSettings
 */
public SocketSettings getSocketSettings() { return engine.socketSettings != null ? new SocketSettings(engine.socketSettings) : null; } 


/**
 * @return TLSClientChain
 */
public CertificateList getTLSClientChain() { return new CertificateList(engine.tlsClientChain, false); }

/**
 * @return TLSServerChain
 */
public CertificateList getTLSServerChain() { return new CertificateList(engine.tlsServerChain, true); }

/**
 * @return TLSSettings
 */
public TLSSettings getTLSSettings() { return engine.tlsSettings  != null ? new TLSSettings(engine.tlsSettings ) : null; }

/**
 * @return TimestampServer
 */
public String getTimestampServer() { return engine.timestampServer; }

/**
 * @return Timestamps
 */
public TimestampInfoList getTimestamps() { return new TimestampInfoList(engine.timestamps, true); }

/**
 * @return TrustedCertificates
 */
public CertificateList getTrustedCertificates() { return new CertificateList(engine.trustedCertificates, false); }

/**
 * @return UnsignedAttributes
 */
public SignatureAttributeList getUnsignedAttributes() { return new SignatureAttributeList(engine.activeUnsignedAttributes, false); }

/**
 * The validation moment as a string.
 * @return ValidationMoment
 */
public String getValidationMoment() { return ValueUtils.formatDateTime(engine.validationMoment); }

/**
 * @return AutoValidateSignatures
 */
public boolean isAutoValidateSignatures() { return engine.autoValidateSignatures; }

/**
 * @return CheckTrustedLists
 */
public boolean isCheckTrustedLists() { return engine.checkTrustedLists; }

/**
 * @return DataIsHash
 */
public boolean isDataIsHash() { return engine.contentIsHash; }

/**
 * @return Detached
 */
public boolean isDetached() { return engine.detached; }

/**
 * @return ExtractContent
 */
public boolean isExtractContent() { return engine.extractContent; }

/**
 * @return FIPSMode
 */
public boolean isFIPSMode() { return engine.fipsMode; }

/**
 * @return IgnoreChainValidationErrors
 */
public boolean isIgnoreChainValidationErrors() { return engine.ignoreChainValidationErrors; }

/**
 * @return OfflineMode
 */
public boolean isOfflineMode() { return engine.offlineMode; }

/**
 * Opens the signature.
 */
public void open() {
  // Same exception layering as archive; the engine's load is called with false.
  try {
    	try {
    		if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
    		AbstractCadesDocument tempEngine = engine;
    		try {
    			tempEngine.load(false); 
    	
    		} catch (OperationException oex) {
    		  throw oex;
    		} catch (Exception ex) {
    			CodeUtils.throwWithMessage(ex, "Operation failed");
    		}
    	}
    	catch (OperationException ex) {
    		throw new ObnoRixException(ex);
    	}
  }
  catch (Throwable undeclared) {
    throw sneakyThrow(undeclared);
  }
}

/**
 * Resets the object.
 *
 * @throws ObnoRixException if an error occurs.
 */
public void reset() throws ClassNotFoundException, ObnoRixException {

  // Runs the license gate, then engine.reset; ClassNotFoundException appears in the throws clause,
  // but this body only converts OperationException.
  try {
    // Checks if runtime is initialized properly
    if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }   
	  engine.reset();
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set AutoValidateSignatures property to
 * @throws ObnoRixException if an error occurs.
 */

public void setAutoValidateSignatures(boolean value) throws ObnoRixException {
  try {
    // Like the other property setters that follow, this one writes the engine field directly and
    // runs no license gate.
    engine.autoValidateSignatures = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set CheckTrustedLists property to
 * @throws ObnoRixException if an error occurs.
 */

public void setCheckTrustedLists(boolean value) throws ObnoRixException {
  try {
    engine.checkTrustedLists = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value byte[] value to set DataBytes property to; a copy is stored
 * @throws ObnoRixException if an error occurs.
 */

public void setDataBytes(byte[] value) throws ObnoRixException {
  try {
    // The caller's array is cloned before the engine sees it, so later changes to that array
    // cannot reach the stored bytes; null stays null.
    byte[] copy = value != null ? (byte[]) value.clone() : null;
    engine.dataBytes = ValueUtils.normalizeBytes(copy);
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value String value to set DataFile property to
 * @throws ObnoRixException if an error occurs.
 */

public void setDataFile(String value) throws ObnoRixException {
  try {
    engine.dataFileName = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
  
}

/**
 * @param value boolean value to set DataIsHash property to
 * @throws ObnoRixException if an error occurs.
 */

public void setDataIsHash(boolean value) throws ObnoRixException {
  try {
    engine.contentIsHash = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value InputStream value to set DataStream property to
 * @throws ObnoRixException if an error occurs.
 */

public void setDataStream(InputStream value) throws ObnoRixException {
  try {
    engine.dataStream = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set Detached property to
 * @throws ObnoRixException if an error occurs.
 */

public void setDetached(boolean value) throws ObnoRixException {
  try {
    engine.detached = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set ExtractContent property to
 * @throws ObnoRixException if an error occurs.
 */

public void setExtractContent(boolean value) throws ObnoRixException {
  try {
    engine.extractContent = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set FIPSMode property to
 * @throws ObnoRixException if an error occurs.
 */

public void setFIPSMode(boolean value) throws ObnoRixException {
  try {
    engine.fipsMode = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set IgnoreChainValidationErrors property to
 * @throws ObnoRixException if an error occurs.
 */

public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
  try {
    engine.ignoreChainValidationErrors = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value byte[] value to set InputBytes property to; a copy is stored
 * @throws ObnoRixException if an error occurs.
 */

public void setInputBytes(byte[] value) throws ObnoRixException {
  try {
    // Same copy step as setDataBytes: normalizeBytes only ever receives the clone, never the
    // caller's array.
    byte[] copy = value != null ? (byte[]) value.clone() : null;
    engine.inputBytes = ValueUtils.normalizeBytes(copy);
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value String value to set InputFile property to
 * @throws ObnoRixException if an error occurs.
 */

public void setInputFile(String value) throws ObnoRixException {
  try {
    engine.inputFile = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value InputStream value to set InputStream property to
 * @throws ObnoRixException if an error occurs.
 */

public void setInputStream(InputStream value) throws ObnoRixException {
  try {
    engine.inputStream = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value boolean value to set OfflineMode property to
 * @throws ObnoRixException if an error occurs.
 */

public void setOfflineMode(boolean value) throws ObnoRixException {
  try {
    engine.offlineMode = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value String value to set OutputFile property to
 * @throws ObnoRixException if an error occurs.
 */

public void setOutputFile(String value) throws ObnoRixException {
  try {
    engine.outputFile = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value OutputStream value to set OutputStream property to
 * @throws ObnoRixException if an error occurs.
 */

public void setOutputStream(OutputStream value) throws ObnoRixException {
  try {
    engine.outputStream = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value String value to set Profile property to
 * @throws ObnoRixException if an error occurs.
 */

public void setProfile(String value) throws ObnoRixException {
  try {
    engine.profile = value;
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value int value to set RevocationCheck property to
 * @throws ObnoRixException if an error occurs.
 */

public void setRevocationCheck(int value) throws ObnoRixException {
  try {
    // Any int is stored; the crc constants are the named values, but nothing here checks against
    // them.
    engine.revocationCheck = value;
    
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * @param value String value to set TimestampServer property to
 * @throws ObnoRixException if an error occurs.
 */

public void setTimestampServer(String value) throws ObnoRixException {
  try {
    engine.timestampServer = value;
    
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * Sets the validation moment from its string form.
 * @param value String value to set ValidationMoment property to
 * @throws ObnoRixException if an error occurs.
 */

public void setValidationMoment(String value) throws ObnoRixException {
  try {
    // Parsed by ValueUtils; getValidationMoment turns the stored value back into a string with the
    // matching formatter.
    engine.validationMoment = ValueUtils.parseDateTime(value);
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

/**
 * Signs the data.
 */
public void sign() {
  try {
    	try {
    		if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
    		CAdESSignerEngine tempEngine = engine;
    		try {
    		  
    			// false selects the direct signing path; signExternal uses the same call with
    			// true.
    			tempEngine.performSign(false); 
    			
    	      
    		} catch (OperationException oex) {
    		  throw oex;
    		} catch (Exception ex) {
    			CodeUtils.throwWithMessage(ex, "Failed to sign data");
    		}
    	}
    	catch (OperationException ex) {
    		throw new ObnoRixException(ex);
    	}
  }
  catch (Throwable undeclared) {
    throw sneakyThrow(undeclared);
  }
}

/**
 * Signs the data using an external signing step.
 */
public void signExternal() {
  try {
    	try {
    		if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
    		CAdESSignerEngine tempEngine = engine;
    		try {
    			// Passing true is the only difference from sign, down to the failure message.
    			tempEngine.performSign(true); 
    	      
    		} catch (OperationException oex) {
    		  throw oex;
    		} catch (Exception ex) {
    			CodeUtils.throwWithMessage(ex, "Failed to sign data");
    		}
    	}
    	catch (OperationException ex) {
    		throw new ObnoRixException(ex);
    	}
  }
  catch (Throwable undeclared) {
    throw sneakyThrow(undeclared);
  }
}

/**
 * Timestamps the signature.
 * 
 * @param tsa The TSA to use.
 * @param stamp
 */
public void timestamp(String tsa, int stamp) {
  try {
    	try {
    		if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
    		CAdESSignerEngine tempEngine = engine;
    		try {
    			// The TSA is passed in the first slot, which upgrade and archive use for the
    			// profile. Action code 4 selects timestamping, and stamp takes the last slot while
    			// form stays 0.
    			tempEngine.upgradeSignature(tsa, 4, 0, stamp); 
    		} catch (OperationException oex) {
    		  throw oex;
    		} catch (Exception ex) {
    			CodeUtils.throwWithMessage(ex, "Timestamping failed");
    		}
    	}
    	catch (OperationException ex) {
    		throw new ObnoRixException(ex);
    	}
  }
  catch (Throwable undeclared) {
    throw sneakyThrow(undeclared);
  }
}

/**
 * Upgrades the signatures.
 * 
 * @param profile The profile to apply.
 * @param form The form to upgrade to.
 */
public void upgrade(String profile, int form) {
  try {
    	try {
    		if (!runtimeChecked) { checkLicense(); runtimeChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeKey); }
    		CAdESSignerEngine tempEngine = engine;
    		try {
    			// Action code 1 with the caller's form in the third slot; the stamp slot stays 0.
    			tempEngine.upgradeSignature(profile, 1, form, 0); 
    			
    		} catch (OperationException oex) {
    		  throw oex;
    		} catch (Exception ex) {
    			CodeUtils.throwWithMessage(ex, "Operation failed");
    		}
    	}
    	catch (OperationException ex) {
    		throw new ObnoRixException(ex);
    	}
  }
  catch (Throwable undeclared) {
    throw sneakyThrow(undeclared);
  }
}

// Rethrows any throwable, checked or not, without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
  // The cast to T is unchecked and erased at run time, so the original throwable is thrown as is.
  // At each call site T is inferred as an unchecked type, which is why callers need no throws
  // clause.
  throw (T) thrown;
}

}
