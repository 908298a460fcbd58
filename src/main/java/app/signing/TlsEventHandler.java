/*
 * Handles a TLS client's events: it hands out client certificates from a chain one at a time, lets
 * validate listeners overrule the server certificate verdict, keeps the validation log and result
 * for reading back as properties, and forwards prepare, established and shutdown notices to
 * listeners. Each validator the TLS client prepares is attached to the inherited validator and
 * detached in the finished callback, so those two callbacks pair up per validation. certIndex must
 * be negative before a handshake for remote endpoint listeners to run and the chain to restart
 * from its first entry.
 */
package app.signing;

import java.util.ArrayList;

import app.crypto.support.DestructibleObject;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;

public final class TlsEventHandler extends ChainValidationConfig implements
		TSBCertificateValidateEvent.Callback,
		TSBCertificateNeededExEvent.Callback,
		TSBSSLCertValidatorFinishedEvent.Callback,
		TSBSSLCertValidatorPreparedEvent.Callback,
		TSBTLSEstablishedEvent.Callback,
		TSBTLSPrepareEvent.Callback,
		TSBTLSShutdownEvent.Callback {

	/**
	 * validateListeners is read without a null check, so it must be assigned before any
	 * certificate validation, while the other lists may stay null.
	 */
	public ArrayList validateListeners;

	public ArrayList prepareListeners;
	public ArrayList establishedListeners;
	public ArrayList shutdownListeners;

	public ArrayList remoteEndpointListeners;

	/**
	 * Position of the next client certificate in chain; a negative value marks a new request that
	 * first notifies remoteEndpointListeners and then restarts at 0.
	 */
	public int certIndex;

	public final CertificateSpecList defaultChain = new CertificateSpecList();

	/**
	 * Chain offered for client authentication; it may be replaced or set to null, in which case no
	 * client certificate is offered and certStorage is emptied on acceptance.
	 */
	public CertificateSpecList chain = defaultChain;

	public final CertificateSpecList trustedStore = new CertificateSpecList();

	public final TElMemoryCertStorage certStorage = new TElMemoryCertStorage(
			null);

	/**
	 * Per-connection results live in these fields: encrypted holds the client-auth-requested flag,
	 * label the accumulated validation log, bufferSize the chain validity code and sequenceNumber
	 * the reason.
	 */
	public final ConnectionSettings validationState = new ConnectionSettings();

	public boolean useValidatorSettings = false;

	public TlsEventHandler() {
		super();
	}

	@Override
	public final void setProperty(String property, String value) {
		if (ValueUtils.equalsIgnoreCaseNullable(property,
				"UseValidatorSettingsForTLSValidation"))
			useValidatorSettings = TypeConverter.parseBoolean(value);
		else
			super.setProperty(property, value);
	}

	@Override
	public final String getProperty(String property) {
		if (ValueUtils.equalsIgnoreCaseNullable(property, "TLSClientAuthRequested"))
			return validationState.encrypted ? "True" : "False";
		else if (ValueUtils.equalsIgnoreCaseNullable(property, "TLSValidationLog"))
			return validationState.label;
		else if (ValueUtils.equalsIgnoreCaseNullable(property,
				"TLSChainValidationResult"))
			return Long.toString(validationState.bufferSize);
		else if (ValueUtils.equalsIgnoreCaseNullable(property,
				"TLSChainValidationDetails"))
			return Long.toString(validationState.sequenceNumber);
		else if (ValueUtils.equalsIgnoreCaseNullable(property,
				"UseValidatorSettingsForTLSValidation"))
			return useValidatorSettings ? "True" : "False";
		else
			return super.getProperty(property);
	}

	/**
	 * Empties the inherited certificate, CRL and OCSP stores and certStorage, but leaves
	 * trustedStore, chain, certIndex and validationState untouched.
	 */
	public final void clearState() {
		trustedCertificates.clear();
		intermediateCertificates.clear();
		untrustedCertificates.clear();
		crlMemoryStorage.clear();
		ocspResponseStorage.clear();
		certStorage.clear();
	}

	@Override
	public final TElX509Certificate tsbCertificateNeededExEventCallback(
			DestructibleObject sender) {
		TElX509CertificateEx certificate = null;
		// With certIndex at -1 and a two-entry chain, successive calls return entry 0, then entry
		// 1, then null once the index reaches 2.
		if (certIndex < 0) {
			if (remoteEndpointListeners != null
					&& remoteEndpointListeners.size() > 0) {
				String remoteEndpoint = ConnectionInfo.getRemoteEndpoint(sender);
				String issuers = ConnectionInfo.getAcceptableCAsText(sender);
				int count = remoteEndpointListeners.size();
				int index = 0;
				do {
					((PairConsumer) remoteEndpointListeners.get(index))
							.accept(remoteEndpoint, issuers);
				} while (++index != count);
			}
			certIndex = 0;
		}
		if (chain != null && certIndex < chain.items.size()) {
			CertificateEntry2 entry = chain.getEntry(certIndex);
			certificate = entry.certificate;
			certIndex++;
		}

		return certificate;
	}

	@Override
	public final void tsbCertificateValidateEventCallback(
			DestructibleObject sender,
			TElX509Certificate certificate,
			TElX509CertificateValidateResult result) {
		TElCustomSimpleSSLClient ssl;
		boolean validated;
		if ((!(sender instanceof TElCustomSimpleSSLClient)))
			return;
		else
			ssl = sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) sender
					: null;

		validationState.encrypted = ssl.getConnectionInfo()
				.getClientAuthRequested();
		// A certificate whose chain is null is treated as first of its chain and goes on to the
		// listeners.
		if (certificate.getChain() != null
				&& (!certificate.getChain().getCertificate(0)
						.equals(certificate))) {
			// only the first certificate of a chain goes through the listeners
			result.Validity = TSBCertificateValidity.cvOk;
			return;
		}
		StorageCopyUtils.addChainCertificates(certificate, trustedStore);
		validated = result.Validity == TSBCertificateValidity.cvOk;
		// The verdict travels in a one-element array; listeners run in order, each seeing the
		// value left by the previous one, and the last value decides the validity.
		boolean[] refTemp1 = { validated };
		if (validateListeners.size() > 0) {
			int count = validateListeners.size();
			int index = 0;
			do {
				((StatusCallback) validateListeners.get(index)).notifyStatus(
						ssl.getRemoteHost(),
						ssl.getRemoteIP(), refTemp1);
			} while (++index != count);
		}
		validated = ValueUtils.getRefValue(refTemp1);

		// On acceptance certStorage is refilled from chain, or emptied when chain is null, and set
		// as the connection's client certificate storage; rejection sets cvInvalid.
		if (validated) {
			result.Validity = TSBCertificateValidity.cvOk;
			if (chain != null)
				StorageCopyUtils.copyCertificates(chain, certStorage, true,
						true, false);
			else
				certStorage.clear();
			ssl.setClientCertStorage(certStorage);
		} else
			result.Validity = TSBCertificateValidity.cvInvalid;
	}

	@Override
	public final void tsbsslCertValidatorFinishedEventCallback(
			DestructibleObject sender,
			TElX509CertificateValidator validator,
			TElX509Certificate certificate, TElX509CertificateValidateResult result) {
		TElCustomSimpleSSLClient ssl;

		boolean validated;
		if ((!(sender instanceof TElCustomSimpleSSLClient)))
			return;
		else
			ssl = sender instanceof TElCustomSimpleSSLClient ? (TElCustomSimpleSSLClient) sender
					: null;

		// The log text is appended, so label keeps text from earlier validations handled by this
		// object.
		validationState.label = validationState.label.concat(
				validator.getInternalLogger().getLog().getText());

		validationState.bufferSize = CryptoMappings.validityToCode(result.Validity);
		validationState.sequenceNumber = result.Reason;
		validationState.encrypted = ssl.getConnectionInfo()
				.getClientAuthRequested();
		StorageCopyUtils.addChainCertificates(certificate, trustedStore);
		// Listeners only get a say here when the inherited validationLog is enabled; otherwise the
		// validator's own result stands.
		if (validationLog.enabled) {
			validated = result.Validity == TSBCertificateValidity.cvOk;
			boolean[] refTemp1 = { validated };
			if (validateListeners.size() > 0) {
				int count = validateListeners.size();
				int index = 0;
				do {
					((StatusCallback) validateListeners.get(index))
							.notifyStatus(
									ssl.getRemoteHost(),
									ssl.getRemoteIP(),
									refTemp1);
				} while (++index != count);
			}
			validated = ValueUtils.getRefValue(refTemp1);

			if (validated) {
				result.Validity = TSBCertificateValidity.cvOk;
				if (chain != null)
					StorageCopyUtils.copyCertificates(chain, certStorage, true,
							true, false);
				else
					certStorage.clear();
				ssl.setClientCertStorage(certStorage);
			} else
				result.Validity = TSBCertificateValidity.cvInvalid;
		}

		// Detaches the validator attached in the prepared callback, whether or not listeners were
		// consulted.
		this.validator.detach(validator);

	}

	@Override
	public final void tsbtlsEstablishedEventCallback(DestructibleObject sender) {
		if (establishedListeners != null && establishedListeners.size() > 0) {
			SignedDataEntry si = new SignedDataEntry();
			ConnectionInfo.fillConnectionInfo(sender, si);
			int count = establishedListeners.size();
			int index = 0;
			// Connection details gathered into a SignedDataEntry are passed on field by field; the
			// flag array starts false and is not read afterwards.
			boolean[] refTemp1 = { false };
			do {
				((SignatureDataListener) establishedListeners.get(index))
						.onSignatureData(si.name, si.mimeType, si.uri, si.content,
								refTemp1);
			} while (++index != count);

		}
	}

	@Override
	public final void tsbtlsPrepareEventCallback(DestructibleObject sender) {
		if (prepareListeners != null && prepareListeners.size() > 0) {
			String remoteEndpoint = ConnectionInfo.getRemoteEndpoint(sender);

			int count = prepareListeners.size();
			int index = 0;
			// The reject flag array starts false and is not read after the listeners return.
			boolean[] refTemp1 = { false };
			do {
				((TlsHandshakeListener) prepareListeners.get(index)).onTlsHandshake(
						remoteEndpoint, refTemp1);
			} while (++index != count);
		}
	}

	@Override
	public final void tsbtlsShutdownEventCallback(DestructibleObject sender) {
		if (shutdownListeners != null && shutdownListeners.size() > 0) {
			String remoteEndpoint = ConnectionInfo.getRemoteEndpoint(sender);

			int count = shutdownListeners.size();
			int index = 0;
			do {
				((ValueSink) shutdownListeners.get(index)).accept(remoteEndpoint);
			} while (++index != count);
		}
	}

	@Override
	public final boolean hasProperty(String property) {
		// Recognises the names handled in getProperty and setProperty here, case-insensitively,
		// plus any the superclass knows.
		return super.hasProperty(property)
				|| ValueUtils.equalsIgnoreCaseNullable(property,
						"UseValidatorSettingsForTLSValidation")
				|| ValueUtils.equalsIgnoreCaseNullable(property,
						"TLSClientAuthRequested")
				|| ValueUtils.equalsIgnoreCaseNullable(property, "TLSValidationLog")
				|| ValueUtils.equalsIgnoreCaseNullable(property,
						"TLSChainValidationResult")
				|| ValueUtils.equalsIgnoreCaseNullable(property,
						"TLSChainValidationDetails");
	}

	@Override
	public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(
			DestructibleObject sender, TElX509CertificateValidator validator,
			TElX509Certificate certificate) {
		// With useValidatorSettings set, the inherited validator configuration is applied before
		// attaching; the same validator instance is handed back to the TLS client.
		if (useValidatorSettings)
			configureValidator(validator);
		this.validator.attach(validator);
		return validator;
	}

}
