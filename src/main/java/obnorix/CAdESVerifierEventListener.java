package obnorix;

import java.util.EventListener;

/**
 * Callbacks of the verifier; each gets its own event object whose public fields the handler can
 * read and change.
 */
public interface CAdESVerifierEventListener extends EventListener{
/** 
 * Notifies the caller once the component has been initialized.
**/
void loaded(CAdESVerifierLoadedEvent e);
/** 
 * Fires to notify about errors.
**/
void error(CAdESVerifierErrorEvent e);
/** 
 * Fires when the component needs information to build the certification chain for a signer certificate.
**/
void chainElementNeeded(CAdESVerifierChainElementNeededEvent e);
/** 
 * Fires once a chain element is downloaded.
**/
void chainElementDownload(CAdESVerifierChainElementDownloadEvent e);
/** 
 * Fires to provide information about the certificate chain validation progress.
**/
void chainValidationProgress(CAdESVerifierChainValidationProgressEvent e);
/** 
 * Fires once the certificate chain has been validated.
**/
void chainValidated(CAdESVerifierChainValidatedEvent e);
/** 
 * Fires when a new signature is found in the message.
**/
void signatureFound(CAdESVerifierSignatureFoundEvent e);
/** 
 * Fires when the signature is validated.
**/
void signatureValidated(CAdESVerifierSignatureValidatedEvent e);
/** 
 * Fires when a timestamp is found in the message.
**/
void timestampFound(CAdESVerifierTimestampFoundEvent e);
/** 
 * Fires when a timestamp is validated.
**/
void timestampValidated(CAdESVerifierTimestampValidatedEvent e);
/** 
 * Fires to allow TLS certificate validation by the caller.
**/
void TLSCertValidate(CAdESVerifierTLSCertValidateEvent e);
/** 
 * Fires requesting the client TLS certificate.
**/
void TLSCertNeeded(CAdESVerifierTLSCertNeededEvent e);
/**
 * Gets host, TLS version, ciphersuite and connection id; the event also has an abort flag.
 */
void TLSEstablished(CAdESVerifierTLSEstablishedEvent e);
/**
 * Gets the host name and an abort flag, which starts false.
 */
void TLSHandshake(CAdESVerifierTLSHandshakeEvent e);
/** 
 * Fires when a TLS connection is shut down.
**/
void TLSShutdown(CAdESVerifierTLSShutdownEvent e);
/** 
 * This event can be used to notify the client application about different events during the verification process.
**/
void notification(CAdESVerifierNotificationEvent e);
/**
 * Gets an id, an untyped object and an integer opId.
 */
void supercoreIntercept(CAdESVerifierSupercoreInterceptEvent e);
}
