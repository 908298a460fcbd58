/*
 * Configures a message timestamper and runs it over a file, a stream or an in-memory byte array.
 * timestamp() checks the input and output choices, registers the TSP client for the configured
 * server, opens the source and target streams and runs the timestamper; it keeps the output bytes
 * only when no output file or stream was given. reset() rebuilds the TSP client, the timestamper
 * and the TLS validation helpers and restores defaults; the constructor calls it, so both objects
 * exist before any property call. During a run, callbacks from the TSP client and the TLS
 * connection let the listener supply a timestamp response and override certificate acceptance, and
 * they record validation results that getProperty reads back.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageTimestamper;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBMessageTimestamperTimestampType;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import app.crypto.support.EventSender;

/**
 * Acts as its own callback target: reset() wires the TSP error and timestamp-needed events to this
 * instance, and the TLS callbacks act only when the event source is an SSL client.
 */
public final class MessageTimestamperEngine extends ConfigPropertyHandler
	implements TSBCertificateValidateEvent.Callback,
		TSBTSPErrorEvent.Callback,
		TSBTimestampNeededEvent.Callback,
		TSBSSLCertValidatorFinishedEvent.Callback,
		TSBSSLCertValidatorPreparedEvent.Callback {
	public String inputFileName;
	public String outputFileName;
	public InputStream inputStream;
	public OutputStream outputStream;
	/**
	 * Input used only when neither inputFileName nor inputStream is set.
	 */
	public byte[] inputData;
	/**
	 * Filled by timestamp() only when no output file or stream is set; it is emptied at the start
	 * of every run.
	 */
	public byte[] outputData;
	public String fileName;
	public boolean inputIsHash;
	/**
	 * When non-empty, stream input and output go through temp-file streams instead of memory
	 * streams.
	 */
	public String tempPath;
	public String tspServer;
	public String hashAlgorithm;
	public String tspPolicy;
	/**
	 * Hex-encoded response; the timestamp-needed callback clears it at the start of each request.
	 */
	public String timestampResponse;
	/**
	 * Copied into the TSP client's maxAttempts whenever that client reports an error.
	 */
	public int attemptCount;
	public MessageTimestamperEvents listener;
	public TimestampClient tspClient;
	public TElMessageTimestamper timestamper;
	public final CertificateSpecList initialCertStore;
	/**
	 * Starts out aliasing initialCertStore. When non-null, its certificates are copied into
	 * certStorage before that storage is handed to the SSL client.
	 */
	public CertificateSpecList certStore;
	/**
	 * Collects the chain certificates of server certificates seen during TLS validation; cleared
	 * at the start of each timestamp() run.
	 */
	public final CertificateSpecList clientCertStore;
	public final TElMemoryCertStorage certStorage;
	/**
	 * Holds the TLS outcome that getProperty reads back: the client-auth flag, the validation log,
	 * the result code and the reason.
	 */
	public final ConnectionSettings validationState;
	public final ProxySettingsData resourceTracker;
	public final NetworkSettings componentState;
	public final SslConfigBase validatorConfig;
	public ValidationEventBridge validatorHooks;

	@Override
	public final void setProperty(String propertyName, String value) {
		// Names match case-insensitively. Unknown names fall through to the superclass at the end.
		if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UseUndefSize"))
			timestamper.setUseUndefSize(TypeConverter.parseBoolean(value));
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "MediaType"))
			timestamper.setMediaType(value);
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ProtectMetadata"))
			timestamper.setProtectMetadata(TypeConverter.parseBoolean(value));
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath"))
			this.tempPath = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimestampResponse"))
			this.timestampResponse = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimestampType")) {
			// A value other than the three known types is ignored, so the previous timestamp type
			// stays in effect.
			if (SBStrUtils.stringEquals(value, "RFC5544", true))
				timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttRFC5544);
			else if (SBStrUtils.stringEquals(value, "CMS", true))
				timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttCMS);
			else if (SBStrUtils.stringEquals(value, "TSPReply", true))
				timestamper.setTimestampType(TSBMessageTimestamperTimestampType.mttTSPReply);
		} else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspHashAlgorithm"))
			this.hashAlgorithm = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspReqPolicy"))
			this.tspPolicy = value;
		else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspAttemptCount")) {
			try {
				// Parsed as a long and narrowed to int, so out-of-range values wrap; for example
				// 4294967297 becomes 1.
				this.attemptCount = (int) ValueUtils.parseLongValue(value);
			} catch (Throwable error) {
				// Any parse failure is turned into a format error that quotes the offending value.
				ValueUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
			}
		} else
			super.setProperty(propertyName, value);
	}

	/**
	 * The argument is ignored; the field is always set to the empty string.
	 */
	public final void clearInputFileName(String value) {
		this.inputFileName = "";
	}

	/**
	 * The argument is ignored; the field is always set to the empty string.
	 */
	public final void clearOutputFileName(String value) {
		this.outputFileName = "";
	}

	@Override
	public final void tsbCertificateValidateEventCallback(EventSender eventSource, TElX509Certificate certificate, TElX509CertificateValidateResult result) {
		boolean isSslClient;
		// Events from sources other than an SSL client are ignored.
		if (!(isSslClient = eventSource instanceof TElCustomSimpleSSLClient)) {
			return;
		}

		TElCustomSimpleSSLClient sslClient = !isSslClient ? null : ((TElCustomSimpleSSLClient) eventSource);
		// Records whether the server asked for client authentication; getProperty returns it as
		// TLSClientAuthRequested.
		this.validationState.encrypted = sslClient.getConnectionInfo().getClientAuthRequested();
		// When the certificate has a chain and is not that chain's first element, it is marked
		// valid here without consulting the listener. Only a chain head, or a certificate with no
		// chain, goes to the listener.
		if (certificate.getChain() != null && !certificate.getChain().getCertificate(0).equals(certificate)) {
			result.Validity = TSBCertificateValidity.cvOk;
		} else {
			StorageCopyUtils.addChainCertificates(certificate, this.clientCertStore);
			// A one-element array acts as a by-reference flag. It starts true only if the library
			// already judged the certificate valid, and the listener may flip it.
			boolean[] accepted = new boolean[]{result.Validity == TSBCertificateValidity.cvOk};
			MessageTimestamperEvents eventListener = this.listener;
			if (eventListener != null)
				eventListener.fireTLSCertValidate(sslClient.getRemoteHost(), sslClient.getRemoteIP(), accepted);

			// On acceptance, certStorage is refreshed from certStore, or emptied when certStore is
			// null, and then set as the SSL client's certificate storage.
			if (ValueUtils.unpackBoolRef(accepted)) {
				result.Validity = TSBCertificateValidity.cvOk;
				if (this.certStore != null)
					StorageCopyUtils.copyCertificates(this.certStore, this.certStorage, true, true, false);
				else
					this.certStorage.clear();
				sslClient.setClientCertStorage(this.certStorage);
			} else
				result.Validity = TSBCertificateValidity.cvInvalid;
		}
	}

	@Override
	public final void tsbTimestampNeededEventCallback(EventSender eventSource, TElStream requestStream, TElStream responseStream, TSBBoolean handled) {
		handled.value = false;
		// The size is cast to int, and the whole request is read from position 0 whatever the
		// stream's current position.
		int size = (int) requestStream.getSize();
		byte[] requestBytes = new byte[size];
		requestStream.setPosition(0L);
		requestStream.read(requestBytes, 0, size);
		// The request bytes are hex-encoded before being passed to the listener.
		String requestHex = ValueUtils.toHex(requestBytes, size);
		// Cleared so that a response left from an earlier request is never written for this one.
		this.timestampResponse = "";
		MessageTimestamperEvents eventListener = this.listener;
		if (eventListener != null) {
			eventListener.fireNotification("TimestampRequest", requestHex);
			// A handler of the TimestampRequest notification may already have set a response. The
			// second listener call is made only if it did not.
			if (this.timestampResponse == null || this.timestampResponse.length() == 0) {
				String[] response = new String[]{""};
				boolean[] accepted = new boolean[]{true};
				this.listener.fireTimestampRequest(this.tspServer, requestHex, response, accepted);
				this.timestampResponse = ValueUtils.unpackStringRef(response);
			}
		}
		// handled becomes true only after a non-empty response has been hex-decoded and written. A
		// decode or write failure is swallowed, which leaves handled false.
		if (this.timestampResponse != null && this.timestampResponse.length() > 0) {
			try {
				byte[] responseBytes = ValueUtils.hexToBytes(this.timestampResponse);
				responseStream.write(responseBytes, 0, responseBytes != null ? responseBytes.length : 0);
				handled.value = true;
			} catch (Throwable error) {}
		}
	}

	@Override
	public final void tsbsslCertValidatorFinishedEventCallback(EventSender eventSource, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult result) {
		boolean isSslClient;
		if (!(isSslClient = eventSource instanceof TElCustomSimpleSSLClient)) {
			return;
		}

		TElCustomSimpleSSLClient sslClient = !isSslClient ? null : ((TElCustomSimpleSSLClient) eventSource);
		ConnectionSettings connectionSettings = this.validationState;
		// Takes the text of the validator's internal log for the merge below.
		String actualLog = validator.getInternalLogger().getLog().getText();

		// Append the validator's log to the collected validation log
		String resultLabel = connectionSettings.label;
		// If no log has been collected yet, the new text replaces it. If the new text is null, the
		// old log is kept. Otherwise the two are joined, so "A" followed by "B" gives "AB".
		if (resultLabel != null) {
			if (actualLog != null) {
				resultLabel = resultLabel.concat(actualLog);
			}
		} else {
			resultLabel = actualLog;
		}
		connectionSettings.label = resultLabel;

		// The validity is mapped to a numeric code that getProperty returns as
		// TLSChainValidationResult. The reason, stored on the next lines, is returned as
		// TLSChainValidationDetails.
		this.validationState.bufferSize = CryptoMappings.validityToCode(result.Validity);
		connectionSettings = this.validationState;
		connectionSettings.sequenceNumber = result.Reason;
		connectionSettings.encrypted = sslClient.getConnectionInfo().getClientAuthRequested();
		StorageCopyUtils.addChainCertificates(certificate, this.clientCertStore);

		// The listener can override the library's verdict only when verifyPeer is set and a
		// listener exists. Otherwise result.Validity is left as the library set it.
		if (this.validatorConfig.verifyPeer && this.listener != null) {
			boolean[] accepted = result.Validity == TSBCertificateValidity.cvOk ? new boolean[]{true} : new boolean[]{false};
			this.listener.fireTLSCertValidate(sslClient.getRemoteHost(), sslClient.getRemoteIP(), accepted);
			if (ValueUtils.unpackBoolRef(accepted)) {
				result.Validity = TSBCertificateValidity.cvOk;
				if (this.certStore != null)
					StorageCopyUtils.copyCertificates(this.certStore, this.certStorage, true, true, false);
				else
					this.certStorage.clear();
				sslClient.setClientCertStorage(this.certStorage);
			} else {
				result.Validity = TSBCertificateValidity.cvInvalid;
			}
		}
		// The validator is passed to validatorHooks only after the result fields above have been
		// recorded.
		this.validatorHooks.attachEventSink(validator);
	}

	@Override
	public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(EventSender eventSource, TElX509CertificateValidator validator, TElX509Certificate certificate) {
		// Lets validatorHooks attach its handlers, then returns the same validator for the SSL
		// client to use.
		this.validatorHooks.attachValidatorHandlers(validator);
		return validator;
	}

	@Override
	public final void tsbtspErrorEventCallback(EventSender eventSource, int errorCode, int scope, int tspStatus, String detail) {
		MessageTimestamperEvents eventListener = this.listener;
		if (eventListener != null) {
			// The error code, scope, TSP status and detail are turned into one description for the
			// TimestampError notification.
			String description = TimestampClient.describeResult(errorCode, scope, tspStatus, detail);
			eventListener.fireNotification("TimestampError", description);
		}
		if (eventSource instanceof TimestampClient) {
			TimestampClient timestampClient = !(eventSource instanceof TimestampClient) ? null : (TimestampClient) eventSource;
			// The configured attempt count is pushed into the reporting client after each error
			// report.
			timestampClient.maxAttempts = this.attemptCount;
		}
	}

	public final void timestamp() {
		try {
			// Some input is required: a file name, a stream or a non-empty inputData array.
			if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null) {
				if (this.inputData == null || this.inputData.length == 0) {
					ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
				}
			}
			// A file name and a stream are mutually exclusive. inputData is not checked against
			// them because it is used only when both are absent.
			if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
				ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
			}
			if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
				ValueUtils.throwHexError(28311553, "The input file does not exist");
			}
			// When neither an output file nor a stream is set, output goes to memory and ends up
			// in outputData.
			if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
				ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
			}
			// Drops the client at index 0 before tspClient is added again below.
			this.timestamper.removeTSPClient(0);
			// The scheme check is case-insensitive. Any scheme other than http, https or virtual
			// fails as an unsupported type.
			if (ValueUtils.isNullOrEmpty(this.tspServer))
				ValueUtils.throwHexError(1048578, "No timestamp server specified");
			else if (SBStrUtils.stringStartsWith(this.tspServer, "http://", true) || SBStrUtils.stringStartsWith(this.tspServer, "https://", true) || SBStrUtils.stringStartsWith(this.tspServer, "virtual://", true)) {
				// The same TimestampClient instance created by reset() is reconfigured on every
				// run with the current server and hash algorithm.
				TimestampClient timestampClient = tspClient;
				timestampClient.configure(tspServer, this.hashAlgorithm, "", 28932);
				this.timestamper.addTSPClient(tspClient);
			} else {
				ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
			}
			this.outputData = ValueUtils.resizeBytes(0, (byte[]) null);
			// Source precedence: the input file first, then inputData when no stream is set, then
			// the stream. The stream is buffered in memory or in a temp file depending on
			// tempPath.
			TElStream source = !ValueUtils.isNullOrEmpty(this.inputFileName) ? new TElFileStream(this.inputFileName, 66) : (this.inputStream == null ? CodeUtils.toMemoryStream(this.inputData) : (ValueUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(this.inputStream) : new TElTempFileStream(this.tempPath, (InputStream) this.inputStream)));
			LockableList certificateList = this.clientCertStore;
			// Certificates and the TLS state from earlier runs are discarded, so the properties
			// read afterwards describe only this run.
			certificateList.clearElements();
			this.validationState.reset();
			try {
				// Target precedence mirrors the source: output file, then a fresh memory stream,
				// then the caller's stream wrapped in memory or in a temp file.
				TElStream target = !ValueUtils.isNullOrEmpty(this.outputFileName) ? new TElFileStream(this.outputFileName, 65) : (this.outputStream == null ? new TElMemoryStream() : (ValueUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(null, this.outputStream) : new TElTempFileStream(this.tempPath, this.outputStream)));
				try {
					this.fireIntercept(0, "MessageTimestamper.BeforeTimestamp.MessageTimestamper", (Object) this.timestamper);
					// An explicit fileName takes priority; otherwise the base name of the input
					// file path is used.
					if (ValueUtils.isNullOrEmpty(this.fileName)) {
						this.timestamper.setFileName(SBStrUtils.sbExtractFileName(this.inputFileName));
					} else {
						this.timestamper.setFileName(this.fileName);
					}
					this.timestamper.setInputIsHash(this.inputIsHash);
					// A non-zero return code is raised as an error carrying that code.
					int result = this.timestamper.timestamp(source, target, 0L);
					if (result != 0)
						ValueUtils.throwHexError(result, "Timestamping failed");
					// Output bytes are read from the target only when it is the internal memory
					// stream.
					if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
						this.outputData = CodeUtils.readAll(target);
					}
				} catch (Throwable error) {
					// Each nested handler closes its own stream and rethrows, so both streams are
					// closed on success and on failure, the target before the source.
					target.close();
					throw error;
				}
				target.close();
			} catch (Throwable error) {
				source.close();
				throw error;
			}
			source.close();
		} catch (Throwable error) {
			// Propagates the original throwable, checked ones included, without wrapping it.
			throw rethrow(error);
		}
	}

	/**
	 * Empties both certificate lists and the storage, then creates a fresh TSP client wired to
	 * this engine's callbacks and a fresh timestamper. Settings set through setProperty on the old
	 * timestamper are lost.
	 */
	public final void reset() {
		LockableList certificateList = this.initialCertStore;
		certificateList.onClear();
		certificateList.clearElements();
		certificateList = this.clientCertStore;
		certificateList.onClear();
		certificateList.clearElements();
		this.certStorage.clear();
		this.validationState.reset();
		this.tspClient = new TimestampClient();
		TimestampClient tspClient = this.tspClient;
		tspClient.addCallback(new TimestampHandler(this));
		tspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
		tspClient.setOnTSPError(new TSBTSPErrorEvent(this));
		this.timestamper = new TElMessageTimestamper(null);
		this.resourceTracker.reset();
		this.componentState.resetDefaults();
		this.validatorConfig.resetDefaults();
		// Built after the three helper objects are reset, so the bridge works on their default
		// state.
		this.validatorHooks = new ValidationEventBridge(this.componentState, this.resourceTracker, this.validatorConfig, null);

		this.inputFileName = "";
		this.outputFileName = "";
		this.fileName = "";
		this.tempPath = "";
		this.inputStream = null;
		this.outputStream = null;
		this.tspServer = "";
		// Default hash algorithm; attemptCount defaults to 1.
		this.hashAlgorithm = "SHA256";
		this.tspPolicy = "";
		this.attemptCount = 1;
		this.timestampResponse = "";
		this.inputIsHash = false;
	}

	/**
	 * The flag is inverted: passing true makes the timestamper exclude the content.
	 */
	public final void setIncludeContent(boolean excludeContent) {
		this.timestamper.setIncludeContent(!excludeContent);
	}

	@Override
	public final String getProperty(String propertyName) {
		// Names match case-insensitively. Boolean properties come back as "True" or "False", and
		// unknown names are passed to the superclass.
		if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "UseUndefSize")) {
			if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "MediaType")) {
				if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "ProtectMetadata")) {
					if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
						if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSClientAuthRequested")) {
							if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSValidationLog")) {
								if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSChainValidationResult")) {
									if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSChainValidationDetails")) {
										if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimestampResponse")) {
											// Returns an empty string when no type is set or the
											// type is none of the three known ones.
											if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimestampType")) {
												TSBMessageTimestamperTimestampType timestampType = this.timestamper.getTimestampType();
												if (timestampType != null) {
													if (timestampType == TSBMessageTimestamperTimestampType.mttRFC5544) {
														return "RFC5544";
													}
													if (timestampType == TSBMessageTimestamperTimestampType.mttCMS) {
														return "CMS";
													}
													if (timestampType == TSBMessageTimestamperTimestampType.mttTSPReply) {
														return "TSPReply";
													}
												}
												return "";
											}
											if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspHashAlgorithm")) {
												if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspReqPolicy")) {
													if (!ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspAttemptCount")) {
														String string = super.getProperty(propertyName);
														return string;
													}
													// The attempt count is returned as a decimal string.
													int n = this.attemptCount;
													String string = Long.toString(n);
													return string;
												}
												String string = this.tspPolicy;
												return string;
											}
											String string = this.hashAlgorithm;
											return string;
										}
										String string = this.timestampResponse;
										return string;
									}
									int n = this.validationState.sequenceNumber;
									String string = Long.toString(n);
									return string;
								}
								int n = this.validationState.bufferSize;
								String string = Long.toString(n);
								return string;
							}
							String string = this.validationState.label;
							return string;
						}
						if (this.validationState.encrypted) {
							return "True";
						}
						return "False";
					}
					String string = this.tempPath;
					return string;
				}
				if (this.timestamper.getProtectMetadata()) {
					return "True";
				}
				return "False";
			}
			String string = this.timestamper.getMediaType();
			return string;
		}
		if (this.timestamper.getUseUndefSize()) {
			return "True";
		}
		return "False";
	}

	public MessageTimestamperEngine(Object owner, Object context) {
		super(owner, context);
		// Events are raised only when the owner implements MessageTimestamperEvents. Otherwise every
		// listener hook is skipped.
		if (owner instanceof MessageTimestamperEvents) {
			this.listener = (MessageTimestamperEvents) owner;
		}
		// Every field is created before reset() runs, because reset() uses the stores and helper
		// objects. reset() then creates tspClient, timestamper and validatorHooks.
		this.tspClient = null;
		this.timestamper = null;
		this.initialCertStore = new CertificateSpecList();
		// certStore starts as an alias of initialCertStore, so clearing initialCertStore also
		// clears what certStore holds.
		this.certStore = this.initialCertStore;
		this.clientCertStore = new CertificateSpecList();
		this.certStorage = new TElMemoryCertStorage(null);
		this.validationState = new ConnectionSettings();
		this.resourceTracker = new ProxySettingsData();
		this.componentState = new NetworkSettings();
		this.validatorConfig = new SslConfigBase();
		this.validatorHooks = null;
		this.reset();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	@Override
	public final void reset5() throws ClassNotFoundException {
		// Runs the superclass reset first and then restores this engine's own defaults.
		super.reset5();
		this.reset();
	}

	/**
	 * The argument is ignored; the server is always cleared.
	 */
	public final void clearTspServer(String value) {
		this.tspServer = "";
	}

	public final void clearDataUri(String value) {
		// The argument is ignored; the timestamper's data URI is set to empty.
		this.timestamper.setDataURI("");
	}

	public final void clearFileName(String value) {
		this.fileName = "";
	}

	/**
	 * The argument is ignored; the algorithm always returns to the SHA256 default.
	 */
	public final void resetHashAlgorithm(String value) {
		this.hashAlgorithm = "SHA256";
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown unchanged. The
		// declared return type lets callers write "throw rethrow(error)".
		throw (T) thrown;
	}
}
