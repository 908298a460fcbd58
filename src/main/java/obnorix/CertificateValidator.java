/*
 * Configures and runs certificate validation by delegating to a CertificateValidationHandler
 * engine that the constructor builds with this object as its callback target. Property getters and
 * setters read and write the engine, its validator or its validatorState directly, and rewrap
 * OperationException as ObnoRixException. Operation methods first run a one-time runtime-key check
 * guarded by licenseChecked, then call into the engine. During an operation the engine calls back
 * the fire methods, which build event objects for the single registered listener and send handler
 * failures to the listener's error event and then to engine.handleEventError. Collection setters
 * copy the caller's contents into stores that the engine owns instead of keeping the caller's
 * list.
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
import app.signing.CertificateValidationHandler;
import app.signing.CertificateValidationListener;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TElX509CertificateValidator;

/**
 * Implements both listener interfaces so the engine, built with this instance, can reach the fire
 * methods below. It is Serializable, but the event listener is transient and is not written with
 * the rest of the object.
 */
public class CertificateValidator  implements Serializable , CertificateValidationListener, SupercoreListener  {

	
	 private transient String cachedLicense = null;
	 /**
	  * Every property and operation goes through this field. It stays null if the handler
	  * constructor throws OperationException, because the constructor swallows that exception.
	  */
	 private CertificateValidationHandler engine = null;
	 /**
	  * Handed to the engine at construction and not used directly by this class.
	  */
	 private Object lock = null;
	 /**
	  * Holds one listener at a time. It is transient, so a deserialized instance starts without a
	  * listener and every fire method does nothing until one is added.
	  */
	 private transient CertificateValidatorEventListener eventListener = null;
	  /**
	   * Revocation-check mode values for setRevocationCheck. crcAuto is the mode the constructor
	   * applies through setRevocationCheckMode.
	   */
	  public final static int crcNone = 0;
	  public final static int crcAuto = 1;
	  public final static int crcAllCRL = 2;
	  public final static int crcAllOCSP = 3;
	  public final static int crcAllCRLAndOCSP = 4;
	  public final static int crcAnyCRL = 5;
	  public final static int crcAnyOCSP = 6;
	  public final static int crcAnyCRLOrOCSP = 7;
	  public final static int crcAnyOCSPOrCRL = 8;
	  /**
	   * Named validity codes for comparing the int validity values that this class and its events
	   * hand out.
	   */
	  public final static int cvtValid = 0;
	  public final static int cvtValidButUntrusted = 1;
	  public final static int cvtInvalid = 2;
	  public final static int cvtCantBeEstablished = 3;
	  /**
	   * Set after the first successful key check, or after the dialog path in checkLicense. The
	   * check and the setRtk push then happen only once per instance. A key changed later through
	   * setRuntimeLicense is not checked again.
	   */
	  private boolean licenseChecked = false;
	  /**
	   * May be null. getRuntimeLicense fills it from the machine key lookup when it is null or
	   * empty.
	   */
	  private String runtimeLicense;
	  /**
	   * Used only to show the dialog in checkLicense. That method's finally block sets it back to
	   * null after the first check.
	   */
	  private Context context;
	 
	/**
	 * Passes a null key, so the key must come from setRuntimeLicense or from the machine key
	 * lookup in getRuntimeLicense.
	 */
	public CertificateValidator(Context context) {
		this(context,  null);
	}

	/* 
	 * Enables or disables caching of the validation results.  */
	 
	

	 public boolean isCacheValidationResults()  {
		 // Getters and setters read the engine's validator directly and skip the runtime-key check
		 // that the operation methods perform.
		 return engine.validator.getCacheValidationResults();
	 } 
	 public void setCacheValidationResults(boolean cacheValidationResults) throws ObnoRixException {
		 try {
			  // Failures from the validator come back as ObnoRixException. Every setter here that
			  // declares ObnoRixException uses this same pattern.
			  engine.validator.setCacheValidationResults(cacheValidationResults);
		 } catch(OperationException ex) {
			throw new ObnoRixException(ex); 
		 }
	 } 
	/* 
	 *  Specifies the result of the certificate validation. */
	 
	
	 public int getInterimValidationResult()  {
		return engine.validity;
    } 
	 public void setInterimValidationResult(int interimValidationResult) throws ObnoRixException {
		 try {
			  engine.validity = interimValidationResult;
		 } catch(OperationException ex) {
			throw new ObnoRixException(ex); 
		 }
	 } 
 
	 /* 
	 * Certificate chain validation result in form of a numeric identifier. */


	
	 public int getChainValidationResult()  {
		// The chain result lives in validatorState.position, a different field from the interim
		// result held in engine.validity.
		return engine.validatorState.position;
	} 
	
	/* 
	 * Specifies the reason for the certificate validation failure. 
	 */
	public int getInterimValidationDetails() {
		return engine.reason;
	}

	public void setInterimValidationDetails(int interimValidationDetails)
			throws ObnoRixException {
		try {
			engine.reason = interimValidationDetails;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * Details of the certificate chain validation result.
	 */

	public int getChainValidationDetails() {
		// Read from validatorState.sequence, which pairs with position in
		// getChainValidationResult.
		return engine.validatorState.sequence;
	}

		/*
		 * Specifies the time moment for which the certificate validity is checked. 
		 */

		 public String getValidationMoment()  {
		        // engine.validationTime is formatted by ValueUtils into the same text form that
		        // setValidationMoment parses back.
		        return ValueUtils.formatDateTime(engine.validationTime);
		}

		 /**
		  * Parsed with ValueUtils; OperationException is rethrown as ObnoRixException.
		  */
		 public void setValidationMoment(String validationMoment) throws ObnoRixException {
			 try {
				 engine.validationTime = ValueUtils.parseDateTime(validationMoment);
			 } catch (OperationException ex) {
				 throw new ObnoRixException(ex);
			 }
		 }

		 /*
		  * When set, turns on offline mode, when validator never attempts to obtain 
		  * any additional certificates / CRLs / OCSP responses from the network. 
		  */
	
	public boolean isOfflineMode() {
		return engine.validator.getOfflineMode();
	}

	public void setOfflineMode(boolean offlineMode)
			throws ObnoRixException {
		try {
			engine.validator.setOfflineMode(offlineMode);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * Permits a grace period between revocation info and validation moments in seconds.
	 */

	public int getGracePeriod() {
		// The value is stored on the validator's revocation moment grace period, which the
		// constructor sets to 0.
		return engine.validator.getRevocationMomentGracePeriod();
	}

	public void setGracePeriod(int gracePeriod) throws ObnoRixException {
		try {
			engine.validator.setRevocationMomentGracePeriod(gracePeriod);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * When set, turns on use of Trusted Lists in certificate validation process.
	 */

	
	public boolean isCheckTrustedLists() {
		return  engine.validator.getCheckTrustedLists();
	}

	public void setCheckTrustedLists(boolean checkTrustedLists)
			throws ObnoRixException {
		try {
			engine.validator.setCheckTrustedLists(checkTrustedLists);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * Restricts the maximum time that the Validator can spend verifying the input certificate, in seconds.
	 */

	
	public int getMaxValidationTime() {
		return engine.validator.getMaxValidationTime();
	}

	public void setMaxValidationTime(int maxValidationTime)
			throws ObnoRixException {
		try {
			engine.validator.setMaxValidationTime(maxValidationTime);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * Enables or disables use of the system-wide certificates stored on the machine to 
	 * validate the certificate chain.
	 */

	 public boolean isUseSystemCertificates()  {
			return engine.validator.getUseSystemStorages();
	}


	public void setUseSystemCertificates(boolean useSystemCertificates)
			throws ObnoRixException {
		try {
			engine.validator.setUseSystemStorages(useSystemCertificates);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * Returns the text of the internal validation log. 
	 */

	public String getValidationLog() {
		// Follows validator, then its internal logger, then the log, and returns whatever text has
		// built up there.
		return engine.validator.getInternalLogger().getLog().getText();
	}

	/*
	 * Specifies the revocation checking scheme that is used for the certificate 
	 * during chain validation process. 
	 */

	public int getRevocationCheck() {
		// The scheme is kept in validatorState.phase. The setter below writes any int there
		// without checking it against the crc constants.
		return engine.validatorState.phase;
	}

	public void setRevocationCheck(int revocationCheck)
			throws ObnoRixException {
		try {
			engine.validatorState.phase = revocationCheck;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * Indicates whether the functionality is being used in FIPS mode.
	 */


	
	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try {
			engine.fipsMode = fIPSMode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/*
	 * The input certificate that is being validated.
	 */

	
	public Certificate getCertificate() {
		// Builds a new Certificate wrapper around engine.targetCert on each call.
		if (engine.targetCert != null)
			return new Certificate(engine.targetCert);
		return null;
	}

	public void setCertificate(Certificate certificate)
			throws ObnoRixException {
		try {
			// A null argument leaves certSpec null, so the target is cleared and no new spec is
			// built.
			CertificateSpec certSpec = null;
			if (certificate != null)
				certSpec = certificate.getData();
			// Cleared first, so passing null unsets the current target.
			engine.targetCert = null;
			CertificateSpec tmpCert = certSpec;
			if (certSpec != null) {
				// A fresh CertificateSpec is created for the engine, and the caller's certificate
				// clones into its inner certificate with the second argument true. The engine
				// therefore does not hold the caller's spec object.
				engine.targetCert = new CertificateSpec();
				tmpCert.certificate.clone(engine.targetCert.certificate, true);
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Wraps the engine's blocked list with the false flag. Compare getUsedCertificates, which
	 * passes true.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.validatorState.blockedCertificates, false);
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.validatorState.trustedCertificates, false);
	}

	public void setBlockedCertificates(CertificateList value) {
		CertificateSpecList newList = null;
		if (value != null)
			newList = (CertificateSpecList) value.getStore();

		CertificateSpecList oldList = engine.validatorState.blockedCertificates;
		if (newList != oldList) {
			if (newList != null) {
				engine.validatorState.blockedStore.assign(newList);
				engine.validatorState.blockedCertificates = engine.validatorState.blockedStore;
			}
			else
				engine.validatorState.blockedCertificates = null;
		}
	}

	/**
	 * Follows the same identity check and store-assignment scheme as setBlockedCertificates, using
	 * trustedStore.
	 */
	public void setTrustedCertificates(CertificateList value) {
		CertificateSpecList newList = null;
		if (value != null)
			newList = (CertificateSpecList) value.getStore();

		CertificateSpecList oldList = engine.validatorState.trustedCertificates;
		if (newList != oldList) {
			if (newList != null) {
				engine.validatorState.trustedStore.assign(newList);
				engine.validatorState.trustedCertificates = engine.validatorState.trustedStore;
			}
			else
				engine.validatorState.trustedCertificates = null;
		}
	}

	/*
	 * Returns the HTTP/LDAP proxy server settings.
	 */

	
	public ProxySettings getProxy() {
		// Wraps engine.sessionState, or returns null when the engine has none.
		if (engine.sessionState != null)
			return new ProxySettings(engine.sessionState);
		return null;
	}

	/*
	 * Obtains or specifies the client certificate chain for TLS 
	 * client authentication.
	 */

	
	public CertificateList getTLSClientChain() {
		// the engine keeps no TLS client chain
		CertificateSpecList intList2 = null;
		return new CertificateList(intList2, false);
	}

	public void setTLSClientChain(CertificateList tlsClientChain) {
		CertificateSpecList intList = null;
		if (tlsClientChain != null)
			intList = (CertificateSpecList) tlsClientChain.getStore();
	}

	/*
	 * Obtains the server certificate chain.
	 */

	 public CertificateList getTLSServerChain()  {
		// the engine keeps no TLS server chain
		CertificateSpecList intList2 = null;
		return new CertificateList(intList2, true);
	}

	/*
	 * Specifies the TLS settings used by the Certificate Validator module.
	 */
	
	
	public TLSSettings getTLSSettings() {
		// The TLS settings wrapper is built over engine.ldapConfig, and null is returned when that
		// is unset.
		if (engine.ldapConfig != null)
			return new TLSSettings(engine.ldapConfig);
		return null;
	}

	/*
	 * Obtains extended information on the Qualified Service Provider associated with the supplied certificate.
	 */

	 public QualifiedInfo getQualifiedInfo()  {
		// Wraps engine.tslState, or returns null when it is unset.
		if (engine.tslState != null)
			return new QualifiedInfo(engine.tslState);
		return null;
	}

	/*
	 * Specifies a settings holder to configure the network-related aspects of component
	 * operation. 
	 */


	
	public SocketSettings getSocketSettings() {
		// The socket settings wrapper is built over engine.proxyConfig, and null is returned when
		// that is unset.
		if (engine.proxyConfig != null)
			return new SocketSettings(engine.proxyConfig);
		return null;
	}

	/**
	 * Engine callback that does nothing without a listener. Any Throwable from the handler, Errors
	 * included, is caught and wrapped. It is first reported to the same listener as an error event
	 * carrying the wrapped code and message, then passed to engine.handleEventError. An exception
	 * thrown by the listener's error handler itself is not caught here. Every fire method below
	 * except fireError repeats this pattern.
	 */
	@Override
	public void fireBeforeCertificateProcessing(String cert , int validity , int validationDetails ){
		 if (eventListener != null) {

		    CertificateValidatorBeforeCertificateProcessingEvent e = new CertificateValidatorBeforeCertificateProcessingEvent(
		       this);
		   
		      e.cert = cert;
		      e.validity = validity;
		      e.validationDetails = validationDetails;
		    try {
		       eventListener.beforeCertificateProcessing( e); 
		      } catch(Throwable ex) { 
		        // The message names the handler and appends the original message. For example, a
		        // handler throwing "boom" gives "An unhandled error occurred in the
		        // BeforeCertificateProcessing event handler: boom".
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "BeforeCertificateProcessing event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        // Runs after the listener's error handler, so the listener learns of the failure
		        // before the engine reacts to it.
		        engine.handleEventError(oex);
		      }
		   
		    }
		

	}

	@Override
	public void fireBeforeCertificateValidation(String cert , String CACert ){
		 if (eventListener != null) {

		    CertificateValidatorBeforeCertificateValidationEvent e = new CertificateValidatorBeforeCertificateValidationEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		    try {
		       eventListener.beforeCertificateValidation( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "BeforeCertificateValidation event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		      }
		   
		    }
	}

	@Override
	public void fireNotification(String  eventID , String eventParam) {
		 
		 if (eventListener != null) {

		    CertificateValidatorNotificationEvent e = new CertificateValidatorNotificationEvent(
		       this);
		   
		      e.eventID = eventID;
		      e.eventParam = eventParam;
		    try {
		       eventListener.notification( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "Notification event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		   
		    }
		
	}

	@Override
	public void fireAfterCertificateProcessing(String cert , int validity , int validationDetails) {
		 
		 if (eventListener != null) {

		    CertificateValidatorAfterCertificateProcessingEvent e = new CertificateValidatorAfterCertificateProcessingEvent(
		       this);
		   
		      e.cert = cert;
		      e.validity = validity;
		      e.validationDetails = validationDetails;
		      
		    try {
		       eventListener.afterCertificateProcessing( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "AfterCertificateProcessing event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }   
		    }
	}

	/**
	 * abort is a one-element in/out array. The engine's value is copied into the event, and the
	 * handler's value is written back after the catch, so the write-back happens even when the
	 * handler threw. For example, abort={false} with a handler setting e.abort=true leaves
	 * abort[0] true. Without a listener the array is left untouched.
	 */
	public void fireTLSHandshake(String host , boolean[] abort) {
		 
		 if (eventListener != null) {

		    CertificateValidatorTLSHandshakeEvent e = new CertificateValidatorTLSHandshakeEvent(
		       this);
		   
		      e.host = host;
		      e.abort = abort[0];
		      
		    try {
		       eventListener.TLSHandshake( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "TLSHandshake event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      abort[0] = e.abort;   
		    }
	}

	public void fireTLSCertValidate(String serverHost , String serverIP , boolean[] accept ) {
			
		 if (eventListener != null) {

		    CertificateValidatorTLSCertValidateEvent e = new CertificateValidatorTLSCertValidateEvent(
		       this);
		   
		      e.serverHost = serverHost;
		      e.serverIP = serverIP;
		      e.accept = accept[0];
		      
		    try {
		       eventListener.TLSCertValidate( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "TLSCertValidate event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		      accept[0] = e.accept;
		    }
	}

	/**
	 * This method and the download and needed callbacks below only copy their string arguments
	 * into the event. Nothing is written back to the engine.
	 */
	@Override
	public void fireBeforeCACertificateDownload(String cert , String location) {
		 
		 if (eventListener != null) {

		    CertificateValidatorBeforeCACertificateDownloadEvent e = new CertificateValidatorBeforeCACertificateDownloadEvent(
		       this);
		   
		      e.cert = cert;
		      e.location = location;
		      
		    try {
		       eventListener.beforeCACertificateDownload( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "BeforeCACertificateDownload event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   
		    }
	}
	@Override
	public void fireCACertificateDownloaded(   String cert , String location ) {
		 
		 if (eventListener != null) {

		    CertificateValidatorCACertificateDownloadedEvent e = new CertificateValidatorCACertificateDownloadedEvent(
		       this);
		   
		      e.cert = cert;
		      e.location = location;
		      
		    try {
		       eventListener.CACertificateDownloaded( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "CACertificateDownloaded event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }   
		   
		    }
        		
	}
	@Override
	public void fireBeforeCRLDownload( String cert , String CACert , String location  ) {
		 
		 if (eventListener != null) {

		    CertificateValidatorBeforeCRLDownloadEvent e = new CertificateValidatorBeforeCRLDownloadEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		      e.location = location;
		      
		    try {
		       eventListener.beforeCRLDownload( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "BeforeCRLDownload event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   
		    }
		
	}
	@Override
	public void fireCRLDownloaded( String cert , String CACert , String location  ) {
		 
		 if (eventListener != null) {

		    CertificateValidatorCRLDownloadedEvent e = new CertificateValidatorCRLDownloadedEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		      e.location = location;
		      
		    try {
		       eventListener.CRLDownloaded( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "CRLDownloaded event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   		    }
		
	}
	@Override
	public void fireBeforeOCSPDownload( String cert , String CACert , String location  ) {
			
		 if (eventListener != null) {

		    CertificateValidatorBeforeOCSPDownloadEvent e = new CertificateValidatorBeforeOCSPDownloadEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		      e.location = location;
		      
		    try {
		       eventListener.beforeOCSPDownload( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "BeforeOCSPDownload event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   
		    }
		
	}

	public void fireOCSPDownloaded( String cert , String CACert , String location  ) {
	
		 if (eventListener != null) {

		    CertificateValidatorOCSPDownloadedEvent e = new CertificateValidatorOCSPDownloadedEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		      e.location = location;
		      
		    try {
		       eventListener.OCSPDownloaded( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "OCSPDownloaded event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   
		    }
		
	}
	@Override
	public void fireAfterCertificateValidation(String cert ,String   CACert , int validity , int validationDetails )  {
			
		 if (eventListener != null) {

		    CertificateValidatorAfterCertificateValidationEvent e = new CertificateValidatorAfterCertificateValidationEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		      e.validity = validity;
		      e.validationDetails = validationDetails;
		    try {
		       eventListener.afterCertificateValidation( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "AfterCertificateValidation event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      		   
		    }
		
		}
	@Override
	public void fireCRLNeeded( String cert , String CACert ) {
		
		 if (eventListener != null) {

		    CertificateValidatorCRLNeededEvent e = new CertificateValidatorCRLNeededEvent(
		       this);
		   
		      e.cert = cert;
		      e.CACert = CACert;
		      
		    try {
		       eventListener.CRLNeeded( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "CRLNeeded event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }   
		   
		    }
		
	}
	@Override
	public void  fireCACertificateNeeded( String cert  ) {
		
		 if (eventListener != null) {

		    CertificateValidatorCACertificateNeededEvent e = new CertificateValidatorCACertificateNeededEvent(
		       this);
		   
		      e.cert = cert;
		          
		    try {
		       eventListener.CACertificateNeeded( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "CACertificateNeeded event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }   
		   
		    }
		
	}
	/**
	 * connectionId is handed to the event as the same array reference. abort is passed in and
	 * written back as in fireTLSHandshake.
	 */
	public void fireTLSEstablished( String host , String version , String ciphersuite , byte[] connectionId , boolean[] abort  ) {
		 
		 if (eventListener != null) {

		    CertificateValidatorTLSEstablishedEvent e = new CertificateValidatorTLSEstablishedEvent(
		       this);
		   
		      e.host = host;
		      e.version = version;
		      e.ciphersuite = ciphersuite;
		      e.connectionId = connectionId;
		      e.abort = abort[0];
		      
		    try {
		       eventListener.TLSEstablished( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "TLSEstablished event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      abort[0] = e.abort;
		    }
	}

	public void fireTLSCertNeeded( String host , String CANames) {
		 
		 if (eventListener != null) {

		    CertificateValidatorTLSCertNeededEvent e = new CertificateValidatorTLSCertNeededEvent(
		       this);
		   
		      e.host = host;
		      e.CANames = CANames;
		      
		    try {
		       eventListener.TLSCertNeeded( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "TLSCertNeeded event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   
		    }
		
	}
	public void fireTLSShutdown( String host ) {
		
		 if (eventListener != null) {

		    CertificateValidatorTLSShutdownEvent e = new CertificateValidatorTLSShutdownEvent(
		       this);
		   
		      e.host = host;
		   
		      
		    try {
		       eventListener.TLSShutdown( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "TLSShutdown event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      		   
		    }
	}
	
	/**
	 * A failing error handler is sent straight to engine.handleEventError and is not reported to
	 * the listener again. This keeps error from being called from inside error.
	 */
	@Override
	public void fireError( int errorCode , String  description  ) {
		 
		 if (eventListener != null) {

		    CertificateValidatorErrorEvent e = new CertificateValidatorErrorEvent(
		       this);
		   
		      e.errorCode = errorCode;
		      e.description = description;
		      
		    try {
		       eventListener.error( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "Error event handler: " + 
		           ex.getMessage()
		        );
		        engine.handleEventError(oex);
		        
		      }      
		   
		    }
		
	}
	/**
	 * obj is placed on the event as the same reference. opId and id are passed through unchanged.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id , Object obj) {
	
		 if (eventListener != null) {

		    CertificateValidatorSupercoreInterceptEvent e = new CertificateValidatorSupercoreInterceptEvent(
		       this);
		   
		      e.opId = opId;
		      e.id = id;
		      e.obj = obj;
		    try {
		       eventListener.supercoreIntercept( e); 
		      } catch(Throwable ex) { 
		        OperationException oex = new OperationException(ex, 
		           "An unhandled error occurred in the " +
		           "SupercoreIntercept event handler: " + 
		           ex.getMessage()
		        );
		        CertificateValidatorErrorEvent errEvent = new CertificateValidatorErrorEvent( this);
		        errEvent.errorCode = oex.code;
		        errEvent.description = oex.getMessage();
		        eventListener.error( errEvent); 
		        engine.handleEventError(oex);
		        
		      }
		      
		   
		    }
		
	}
	
	 /**
	  * Declares no checked exception, yet it can still throw ObnoRixException through
	  * sneakyThrow. Callers that need to catch it must catch Exception or Throwable.
	  */
	 public void getQualifiedStatus()  {
	        try{
	            // This is the one-time key gate that every operation method repeats. checkLicense
	            // either returns or throws RuntimeException, and only when it returns do the flag
	            // and setRtk run.
	            if(!licenseChecked) {
	                checkLicense();
	                licenseChecked = true;
	                
	                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
	                
	            }
	            CertificateSpec cert = engine.targetCert;
	            // A target must be set through setCertificate first. Without one, raiseError is
	            // called and the engine call below is not reached.
	            if (cert == null) {
	                // raiseError always throws
	                ValueUtils.raiseError(1048578, "No certificate provided");
	                return;
	            }
	            // Passes the inner certificate of the target spec, not the spec itself.
	            engine.validateForQualifiedStatus(cert.certificate);
	            return;
	        }catch(OperationException oex){
	            // sneakyThrow throws before it returns, so this throw statement never executes. It
	            // only makes the catch block end abruptly.
	            throw sneakyThrow(new ObnoRixException(oex));
	    }
	}
	/**
	 * After the key gate, returns the int result of engine.validateChain for the target
	 * certificate.
	 */
	public int validate() throws ObnoRixException{
		     
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				
			    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
		    return engine.validateChain();
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}

	/**
	 * Runs the same key gate, then hands the email address unchanged to the engine and returns its
	 * int result.
	 */
	public int validateForSMIME(String emailAddress) throws ObnoRixException{
		     
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				
			    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
		    return engine.validateForSMIME(emailAddress);
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}

	/**
	 * Runs the same key gate, then passes host and ip unchanged to the engine's TLS validation and
	 * returns its int result.
	 */
	public int validateForSSL(String host, String ip) throws ObnoRixException{
		     
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				
			    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
		    return engine.validateForSSL(host, ip);
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}


	/**
	 * Runs the key gate, then returns engine.mapTslElement's string for the name and value pair.
	 */
	public String getTrustedListProperty(String propertyName, String propertyValue) throws ObnoRixException {
	    
	    try {
	        if(!licenseChecked){
	            
	            checkLicense();
	            licenseChecked = true;
	            NeoOuterLayerEndpoint.setRtk(this.runtimeLicense); 
	        }
	        return engine.mapTslElement( propertyName, propertyValue); 
	    }catch(OperationException oex) {
	        throw new ObnoRixException(oex);
	    }
	}


	
	

	/*
	 * Returns the list of certificates used during the last validation operation.
	 */

	
	public CertificateList getUsedCertificates() {
		// Wraps validatorState.usedCertificates with the true flag, which is the same flag the
		// used CRL and OCSP lists receive.
		return new CertificateList(engine.validatorState.usedCertificates, true);
	}

	/*
	 * The CA certificate that is currently being processed.
	 */
    
	
	public Certificate getCurrentCACertificate() {
		// Wraps engine.activeCaCert, or returns null when it is unset. getCurrentCertificate does
		// the same with activeCert.
		if (engine.activeCaCert != null)
			return new Certificate(engine.activeCaCert);
		return null;
	}

	/*
	 * The certificate that is currently being processed.
	 */

	

	public Certificate getCurrentCertificate() {
		if (engine.activeCert != null)
			return new Certificate(engine.activeCert);
		return null;
	}

	

	/*
	 * Returns the CRLs processed during the last validation operation.
	 */
	public CRLList getUsedCRLs() {
		// Uses the true flag, like the other used lists, while getKnownCRLs below passes false.
		return new CRLList(engine.validatorState.usedCRLs, true);
	}

	/*
	 * Provides a list of CRLs known to CertificateValidator. 
	 */
	public CRLList getKnownCRLs() {
		return new CRLList(engine.validatorState.knownCRLs, false);
	}

	/**
	 * Uses the same identity check and copy-into-store scheme as setBlockedCertificates, with
	 * knownCrlStore. This wrapper exposes its list through getBackingList instead of getStore.
	 */
	public void setKnownCRLs(CRLList knownCRLs) {
		CrlStore newList = null;
		if (knownCRLs != null)
			newList = (CrlStore) knownCRLs.getBackingList();

		CrlStore oldList = null;
		oldList = engine.validatorState.knownCRLs;
		if (newList != oldList) {
			if (newList != null) {
				CrlStore store = engine.validatorState.knownCrlStore;
				store.assign(newList);
				engine.validatorState.knownCRLs = store;
			} else
				engine.validatorState.knownCRLs = null;
		}
	}

	/*
	 * Returns the OCSP responses processed during the last validation operation.
	 */

	public OCSPResponseList getUsedOCSPs() {
		return new OCSPResponseList(engine.validatorState.usedOCSPs, true);
	}

	/*
	 * Provides a list of OCSP responses known to CertificateValidator.
	 */

	
	
	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.validatorState.knownOCSPs, false);
	}

	/**
	 * Uses the same scheme with knownOcspStore. The list comes from getList on the wrapper.
	 */
	public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
		OcspResponseList newList = null;
		if (knownOCSPs != null)
			newList = (OcspResponseList) knownOCSPs.getList();

		OcspResponseList oldList = null;
		oldList = engine.validatorState.knownOCSPs;
		if (newList != oldList) {
			if (newList != null) {
				OcspResponseList store = engine.validatorState.knownOcspStore;
				store.assign(newList);
				engine.validatorState.knownOCSPs = store;
			} else
				engine.validatorState.knownOCSPs = null;
		}
	}

	/*
	 * Provides a list of certificates known to CertificateValidator.
	 */

	
	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.validatorState.knownCertificates, false);
	}

	/**
	 * Uses the same scheme with knownStore. Null detaches the known certificates, and the same
	 * list object leaves them unchanged.
	 */
	public void setKnownCertificates(CertificateList knownCertificates) {
		CertificateSpecList newList = null;
		if (knownCertificates != null)
			newList = (CertificateSpecList) knownCertificates.getStore();

		CertificateSpecList oldList = null;
		oldList = engine.validatorState.knownCertificates;
		if (newList != oldList) {
			if (newList != null) {
				CertificateSpecList store = engine.validatorState.knownStore;
				store.assign(newList);
				engine.validatorState.knownCertificates = store;
			} else
				engine.validatorState.knownCertificates = null;
		}
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String value) {
		//Not Implemented.
	}

	/**
	 * Runs the key gate, then engine.reset.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		     
		try {
		    	 if (!licenseChecked) {
			        checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			    engine.reset();
			    return;
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}


	
	/**
	 * Runs the key gate, then calls engine.intercept with op 0, a fixed id and the validator,
	 * before touching the cache.
	 */
	public void refreshCache() throws ObnoRixException {
		
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.intercept(0,  "CertificateValidator.BeforeRefreshCache.Validator", engine.validator);
			// Called on the class rather than on engine.validator, passing the current UTC time
			// and the validator's cache validity time.
			TElX509CertificateValidator.clearOutdatedCacheRecords(SBDateUtils.dateTimeUtcNow(), engine.validator.getCacheValidityTime());
			return;
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}

	
	/**
	 * Follows the same sequence as refreshCache with its own intercept id, then calls the
	 * class-level resetCertificateCache.
	 */
	public void resetCache() throws ObnoRixException {
		
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.intercept(
					0,
					"CertificateValidator.BeforeResetCache.Validator",
					engine.validator);
			TElX509CertificateValidator.resetCertificateCache();
			return;
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}

/*
   Requests termination of the current operation.
*/

	public void terminate() throws ObnoRixException {
		     
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Only raises a flag for the engine and returns at once, without waiting for the
			// running operation to stop.
			engine.abortRequested = true;
			return;
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}

	/**
	 * A non-empty stored key is returned unchanged. Otherwise the machine key lookup is tried, and
	 * any exception is ignored, leaving the field as it was. A non-null result is pushed to
	 * setRtk. Callers get "" instead of null, so an empty stored key with a lookup that returns
	 * null leaves the field null and returns "".
	 */
	public String getRuntimeLicense() {
		//----------------------------------------------------------------------------
		// Returns the current machine runtime key.
		//----------------------------------------------------------------------------

		   if(this.runtimeLicense != null && this.runtimeLicense.length()  > 0) {
		        return this.runtimeLicense;
		   }else{
		    try {
		    	this.runtimeLicense = LicenseChecker.checkMachineKey( 265, CertificateValidator.class, new int[1] );
		    } catch(Exception e) {
		    }
		    if(this.runtimeLicense !=null)
		       NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		    
		    return ((this.runtimeLicense != null) ? this.runtimeLicense : "");
		}
	}

	/**
	 * Null and empty arguments are ignored. "-" first passes the non-empty branch, so it is stored
	 * and pushed, and then the check below clears the field and pushes "".
	 */
	public void setRuntimeLicense(String runtimeLicense) {
		//----------------------------------------------------------------------------
		// Sets the runtime license key; "-" clears it.
		//----------------------------------------------------------------------------

		if(runtimeLicense != null && runtimeLicense.length()  > 0) {
			this.runtimeLicense =  runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(runtimeLicense)) {
		        this.runtimeLicense = null;
		        NeoOuterLayerEndpoint.setRtk("");
		}
		    
	}

	/**
	 * Takes no context, so a failed key check always throws and never shows the dialog.
	 */
	public CertificateValidator() {
		this(null,null);
	}

	public CertificateValidator(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	/**
	 * The key is pushed to the endpoint before the engine exists. Native library load failures are
	 * ignored. Any OperationException during engine setup is swallowed, which can leave engine
	 * null or only partly configured.
	 */
	public CertificateValidator(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		
		   NeoOuterLayerEndpoint.connectToSupercore();
		    
		   NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		    
		   try {
		       JNIExtractor.loadLib();
		    } catch (Exception e) {}
		
	    try {
			
			lock = new Object();
			// this is passed as the callback target, which is how the engine reaches the fire
			// methods.
			engine = new CertificateValidationHandler(this, lock);
			
			// Two flags are set before initialize and the other defaults after it. Those defaults
			// are a grace period and maximum validation time of 0, false for the offline and
			// system-storage flags, and revocation mode crcAuto.
			engine.disableValidationCache(false);
			engine.disableTrustedListCheck(false);
			engine.initialize();
			
			engine.clearRevocationGracePeriod(0);
			engine.clearMaxValidationTime(0);
			engine.disableOfflineMode(false);
			engine.setRevocationCheckMode(
					CertificateValidator.crcAuto);
			engine.disableSystemStorages(false);
			engine.resetValidationTime("");
		} catch (OperationException ex) {
		}
	}


	/**
	 * Replaces any earlier listener instead of adding to it. It is synchronized, but the fire
	 * methods read the field without locking.
	 */
	public synchronized void addCertificateValidatorEventListener(
			CertificateValidatorEventListener l) {
		eventListener = l;
	}

	/*
	 * Sets or queries a configuration setting.
	 */
	public String config(String configurationString) throws ObnoRixException {
		// Runs the key gate, then hands the whole configuration string to engine.config and
		// returns its answer.
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return engine.config(configurationString);
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}
    
	public void dispose() throws ObnoRixException {

		try {
			if (engine != null) {
				// the engine holds nothing that needs releasing
			    return;
		    }
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		}
	}

	/**
	 * Runs dispose during garbage collection and always chains to Object.finalize. An exception
	 * thrown from a finalizer is ignored by the runtime.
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
	 * Runs the key gate, then forwards the action id and parameters unchanged and returns the
	 * engine's string.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {

		try {
		    if (!licenseChecked) {
		        checkLicense();
		        licenseChecked = true;
		        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		    }
		    
			return engine.doAction(actionID, actionParams);
		} catch (OperationException oex) {
			throw new ObnoRixException(oex);
		} 
	}

	//----------------------------------------------------------------------------
	// Removes the event listener.
	//----------------------------------------------------------------------------
	public synchronized void removeCertificateValidatorEventListener(
			CertificateValidatorEventListener l) {
		eventListener = null;

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site. The cast is unchecked, so a checked
		// exception such as ObnoRixException is thrown without being declared.
		throw (T) thrown;
	}



	/**
	 * Only RuntimeException is handled. When a context is present and the message contains neither
	 * "code: N" nor "code: O", a dialog is shown and the check counts as passed. Otherwise the
	 * exception is rethrown. The finally block clears context in every case, so the dialog path is
	 * open only on the first check.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(265,
				CertificateValidator.class, this.runtimeLicense);
		} catch (RuntimeException e) {

			 // Logs the failure message under a fixed tag before deciding whether to show the
			 // dialog or rethrow.
			 Log.e("ObnoRix 2024", e.getMessage());
			    
			    if(context != null && !e.getMessage().contains ("code: N") && !e.getMessage().contains ("code: O") ){
			        showEvaluationDialog("ObnoRix 2024 (CertificateValidator component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
			        licenseChecked = true;
			        return;
			    }
			    
			throw e;
		}finally{
		    
		    context = null;
		}
	}
	
	
	/**
	 * On a thread without a Looper, one is prepared and run here, so this call blocks until the OK
	 * button posts a quit. On a thread that already has a Looper, the dialog is shown directly and
	 * the call returns at once.
	 */
	private void showEvaluationDialog(final String msg) {
	     
	    boolean lopen = false;
	    
	    // lopen records whether this call created the Looper, so the click handler quits only that
	    // one.
	    if (Looper.myLooper() == null) {
	        lopen=true;
	        Looper.prepare();
	    } 
	    
	 
	    
	    final AlertDialog.Builder  builder = new AlertDialog.Builder (context);
	    // Created after prepare, so it binds to this thread's Looper. new Handler() on a thread
	    // without a Looper throws.
	    final Handler h = new Handler();
	    final boolean quitLooper = lopen;
	    DialogInterface.OnClickListener oclk = new DialogInterface.OnClickListener() {
	            
	            @Override
	          public void onClick(DialogInterface dialog,int which) {
	            dialog.dismiss();
	            // only the looper prepared above is quit
	            if (quitLooper && h != null) {
	                h.post(new Runnable() {
	                    public void run() {                         
	                        // Runs inside the loop started below and ends that Looper.loop() call.
	                        Looper.myLooper().quit();                           
	                    }
	                });
	            }
	          }
	        };
	    
	    
	    // Not cancelable, so only the OK button closes the dialog and, in the blocking case, ends
	    // the loop.
	    builder.setMessage(msg).setCancelable(false).setPositiveButton("OK",oclk);
	    
    if(lopen) {
    // show is posted instead of called directly, so it runs once loop() is dispatching messages.
    h.post(new Runnable(){
        @ Override
        public void run(){
            builder.show();
        }
    });
    
    // Blocks this thread until the OK handler quits the Looper, after which the log line runs and
    // the method returns.
    Looper.loop();
    Log.d("SSL", "Out of looper!");
    
}else{
    builder.show();
}
	    
}




}
