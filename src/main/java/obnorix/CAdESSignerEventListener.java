package obnorix;

import java.util.EventListener;

/**
 * Callbacks of the signer; each gets its own event object whose public fields the handler can read
 * and change.
 */
public interface CAdESSignerEventListener extends EventListener{
/** 
 * Notifies the caller once the component has been initialized.
**/
void loaded(CAdESSignerLoadedEvent e);
/** 
 * Fires to notify about errors.
**/
void error(CAdESSignerErrorEvent e);
/** 
 * Fires when the component needs information to build the certification chain for a signer certificate.
**/
void chainElementNeeded(CAdESSignerChainElementNeededEvent e);
/** 
 * Fires once a chain element is downloaded.
**/
void chainElementDownload(CAdESSignerChainElementDownloadEvent e);
/** 
 * Fires to provide information about the certificate chain validation progress.
**/
void chainValidationProgress(CAdESSignerChainValidationProgressEvent e);
/** 
 * Fires once the certificate chain has been validated.
**/
void chainValidated(CAdESSignerChainValidatedEvent e);
/** 
 * Fires when a new signature is found in the message.
**/
void signatureFound(CAdESSignerSignatureFoundEvent e);
/** 
 * Fires when the signature is validated.
**/
void signatureValidated(CAdESSignerSignatureValidatedEvent e);
/** 
 * Fires to request a timestamp token from a remote timestamp service.
**/
void timestampRequest(CAdESSignerTimestampRequestEvent e);
/** 
 * Fires when a timestamp is found in the message.
**/
void timestampFound(CAdESSignerTimestampFoundEvent e);
/** 
 * Fires when a timestamp is validated.
**/
void timestampValidated(CAdESSignerTimestampValidatedEvent e);
/** 
 * Fires to allow TLS certificate validation by the caller.
**/
void TLSCertValidate(CAdESSignerTLSCertValidateEvent e);
/** 
 * Fires requesting the client TLS certificate.
**/
void TLSCertNeeded(CAdESSignerTLSCertNeededEvent e);
/**
 * Gets host, TLS version, ciphersuite and connection id; the event also has an abort flag.
 */
void TLSEstablished(CAdESSignerTLSEstablishedEvent e);
/**
 * Gets the host name and an abort flag, which starts false.
 */
void TLSHandshake(CAdESSignerTLSHandshakeEvent e);
/** 
 * Fires when a TLS connection is shut down.
**/
void TLSShutdown(CAdESSignerTLSShutdownEvent e);
/** 
 * This event can be used to notify the client application about different events during the signing process.
**/
void notification(CAdESSignerNotificationEvent e);
/**
 * Gets operation id, hash algorithm, parameters and data as strings, plus a signedData string
 * field.
 */
void externalSign(CAdESSignerExternalSignEvent e);
/**
 * Gets an id, an untyped object and an integer opId.
 */
void supercoreIntercept(CAdESSignerSupercoreInterceptEvent e);
}
