/*
 * Drives a KMIP key server for key creation, registration, certification, lookup, attribute
 * editing, deactivation and destruction, and for encrypt, decrypt, sign and verify operations that
 * run on the server. Each public operation follows one pattern: beginRequest opens a request with
 * the protocol version and a password credential, one or more operations are queued on the
 * TElKMIPClient, and completeRequest encodes the message and hands it to sendRequest, which picks
 * a TLS or HTTP transport from the URL scheme. The transport's response event decodes the reply
 * and passes each batch item to a completion callback here. Those callbacks write results into
 * shared public fields such as objectIds, resultData, correlationValue, objectState and lastError,
 * which the caller reads right after completeRequest returns, throwing when lastError is set. TLS
 * and HTTP session events are forwarded to the optional ProtocolEventListener.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.KMIP.Client.TElKMIPClient;
import obnorix.KMIP.Client.TElKMIPHTTPTransport;
import obnorix.KMIP.Client.TElKMIPTLSTransport;
import obnorix.KMIP.Client.TElKMIPTransport;
import obnorix.KMIP.Client.TSBKMIPAddAttributeCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPCertifyCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPCreateKeyPairCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPCreateObjectCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPDecryptCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPDeleteAttributeCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPDestroyObjectCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPEncryptCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPGetAttributesCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPGetObjectCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPGetResponseEvent;
import obnorix.KMIP.Client.TSBKMIPLocateCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPMessageFailedEvent;
import obnorix.KMIP.Client.TSBKMIPModifyAttributeCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPRegisterObjectCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPSignCompletedEvent;
import obnorix.KMIP.Client.TSBKMIPSignatureVerifyCompletedEvent;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAddAttributeResponse;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCertificateLengthAttribute;
import obnorix.KMIP.TElKMIPCertificateObject;
import obnorix.KMIP.TElKMIPCertifyResponse;
import obnorix.KMIP.TElKMIPCreateKeyPairResponse;
import obnorix.KMIP.TElKMIPCreateResponse;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCryptographicParameters;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPDecryptResponse;
import obnorix.KMIP.TElKMIPDeleteAttributeResponse;
import obnorix.KMIP.TElKMIPDestroyResponse;
import obnorix.KMIP.TElKMIPDigestAttribute;
import obnorix.KMIP.TElKMIPEncoder;
import obnorix.KMIP.TElKMIPEncryptResponse;
import obnorix.KMIP.TElKMIPGetAttributesResponse;
import obnorix.KMIP.TElKMIPGetResponse;
import obnorix.KMIP.TElKMIPJSONEncoder;
import obnorix.KMIP.TElKMIPLinkAttribute;
import obnorix.KMIP.TElKMIPLocateResponse;
import obnorix.KMIP.TElKMIPMessageFailedResponse;
import obnorix.KMIP.TElKMIPModifyAttributeResponse;
import obnorix.KMIP.TElKMIPNameAttribute;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPOpaqueObject;
import obnorix.KMIP.TElKMIPPGPKeyObject;
import obnorix.KMIP.TElKMIPPasswordCredential;
import obnorix.KMIP.TElKMIPPrivateKeyObject;
import obnorix.KMIP.TElKMIPPublicKeyObject;
import obnorix.KMIP.TElKMIPRegisterResponse;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseBatchItem;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPSecretDataObject;
import obnorix.KMIP.TElKMIPSignResponse;
import obnorix.KMIP.TElKMIPSignatureVerifyResponse;
import obnorix.KMIP.TElKMIPSplitKeyObject;
import obnorix.KMIP.TElKMIPStateAttribute;
import obnorix.KMIP.TElKMIPSymmetricKeyObject;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPUtils;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.KMIP.TElKMIPXMLEncoder;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBSSLExtensionDisposition;
import app.crypto.support.EventSender;

/**
 * KMIP (Key Management Interoperability Protocol) client. Performs cryptographic operations
 * and key/object management against a KMIP-compliant server, over KMIP TLS or
 * HTTP transports, with optional certificate/key pinning and Digest/NTLM/Kerberos/OAuth2 auth.
 */
public final class KmipClient extends TlsClientEventHandler implements TSBKMIPAddAttributeCompletedEvent.Callback,
		TSBKMIPCertifyCompletedEvent.Callback,
		TSBKMIPCreateKeyPairCompletedEvent.Callback,
		TSBKMIPCreateObjectCompletedEvent.Callback,
		TSBKMIPDecryptCompletedEvent.Callback,
		TSBKMIPDeleteAttributeCompletedEvent.Callback,
		TSBKMIPDestroyObjectCompletedEvent.Callback,
		TSBKMIPEncryptCompletedEvent.Callback,
		TSBKMIPGetAttributesCompletedEvent.Callback,
		TSBKMIPGetObjectCompletedEvent.Callback,
		TSBKMIPGetResponseEvent.Callback,
		TSBKMIPLocateCompletedEvent.Callback,
		TSBKMIPMessageFailedEvent.Callback,
		TSBKMIPModifyAttributeCompletedEvent.Callback,
		TSBKMIPRegisterObjectCompletedEvent.Callback,
		TSBKMIPSignCompletedEvent.Callback,
		TSBKMIPSignatureVerifyCompletedEvent.Callback
{
	/**
	 * Modes read by the GetObject completion handler to decide whether the returned object becomes
	 * a listed ObjectInfo, the pinned certificate or the pinned key; the load methods set
	 * operationMode before sending.
	 */
	private static final int OM_GET_OBJECT = 0;
	private static final int OM_GET_CERTIFICATE = 1;
	private static final int OM_GET_KEY = 4;

	/**
	 * HTTP authentication switches, set together by setAuthMethods from a bitmask and applied to
	 * the HTTP client only when sendRequest builds an HTTP transport.
	 */
	public boolean useNtlmAuth;
	public boolean useKerberosAuth;
	public boolean useOAuth2;
	/**
	 * Hex form of the IV, counter or nonce returned by the last successful encrypt reply;
	 * encryptData clears it first, so it stays empty when the server returns none.
	 */
	public String ivCounterNonce;

	/**
	 * Receives request and response bytes, TLS events and notifications; every forward checks it
	 * for null, so it may be absent.
	 */
	public ProtocolEventListener listener;
	/**
	 * Server URL whose scheme picks the transport: kmip and kmips use the TLS transport and allow
	 * only TTLV encoding, http and https use the HTTP transport; sendRequest rejects an empty
	 * value.
	 */
	public String baseUrl;
	public String userName;
	public String password;
	/**
	 * 0 selects TTLV, 1 XML and 2 JSON in getEncoder; setEncoding rejects anything outside 0 to 2.
	 */
	public int encodingType;
	/**
	 * Error text of the current request. sendRequest clears it before each send, and transport
	 * failures, decode failures and non-success callbacks fill it, so an empty value after
	 * completeRequest means the exchange reported no error.
	 */
	public String lastError;
	/**
	 * Identifiers from the last create, create-key-pair, certify or register reply, resized to
	 * that reply's count: one entry, or two for a key pair with the private key first and the
	 * public key second.
	 */
	public String[] objectIds;
	/**
	 * Encoded form of the last request sent and raw bytes of the last response received; both are
	 * also passed to the listener.
	 */
	public byte[] requestBytes;
	public byte[] responseBytes;
	/**
	 * When true the response bytes are still stored and reported, but nothing is decoded, so no
	 * completion callback runs and no result field is updated from the reply's content.
	 */
	public boolean suppressDecode;
	public String inputFileName;
	public String outputFileName;
	/**
	 * Chunk size for encrypt, decrypt and sign; 0 or less sends the whole input in one request,
	 * larger values split it across several requests chained by correlationValue.
	 */
	public int blockSize;
	/**
	 * When non-empty, caller streams are wrapped in temporary file streams under this path instead
	 * of memory streams.
	 */
	public String tempPath;
	/**
	 * Entries filled by loadObject and locateObjects; the locate callback appends one entry per
	 * identifier and the GetAttributes callback fills in entries it finds by name.
	 */
	public final KMIPObjectStore objectStore;
	/**
	 * Input bytes used as the source when neither inputFileName nor inputStream is set; an empty
	 * array counts as no input.
	 */
	public byte[] inputData;
	/**
	 * Copy of resultData taken after a successful encrypt, decrypt or sign, kept whether or not an
	 * output file or stream is also set.
	 */
	public byte[] outputBytes;
	/**
	 * Text of the first attribute in a GetAttributes reply while singleAttributeMode is on;
	 * getAttribute returns it and setAttribute uses its emptiness to choose add over modify.
	 */
	public String attributeValue;
	public int majorVersion;
	public int minorVersion;
	/**
	 * Makes the GetAttributes callback copy attribute details into matching objectStore entries;
	 * locateObjects sets it only around its batched GetAttributes request.
	 */
	public boolean collectingAttributes;
	/**
	 * Makes the GetAttributes callback keep only the first attribute's text in attributeValue; it
	 * is checked after collectingAttributes, so collecting takes priority when both are set.
	 */
	public boolean singleAttributeMode;
	/**
	 * Set by the GetAttributes callback in its default mode when the reply holds a deactivation
	 * date, so deactivation modifies that attribute instead of adding it.
	 */
	public boolean hasDeactivationDate;
	/**
	 * Key held locally, filled by loadKey from the server or by setPinnedKey, which stores a copy.
	 */
	public KeyMaterialRecord pinnedKey;
	/**
	 * Transport built anew by each sendRequest; onExtensionsReceived checks its type to read TLS
	 * extensions from the HTTP client.
	 */
	public TElKMIPTransport transport;
	/**
	 * Builds requests and dispatches decoded replies to the completion callbacks; initialize
	 * replaces it and rewires every handler.
	 */
	public TElKMIPClient kmipClient;
	/**
	 * Cached encoder, replaced by getEncoder only when encodingType calls for a different class.
	 */
	public TElKMIPEncoder encoder;
	/**
	 * Output of the last successful encrypt, decrypt or sign reply; each such callback assigns a
	 * fresh copy of the reply data.
	 */
	public byte[] resultData;
	/**
	 * Correlation value from the last encrypt, decrypt or sign reply; the chunking loops send it
	 * back with the next chunk.
	 */
	public byte[] correlationValue;
	/**
	 * Caller-supplied streams: inputStream is one of the three input sources, outputStream one of
	 * the two output targets.
	 */
	public InputStream inputStream;
	public OutputStream outputStream;
	/**
	 * State value from the last GetAttributes reply in default mode; reset to 0 on every
	 * successful GetAttributes reply before the attributes are read, so 0 also means the reply
	 * carried no state.
	 */
	public int objectState;
	/**
	 * Holds one of the OM_ constants; read by the GetObject callback while the reply is processed.
	 */
	public int operationMode;
	public boolean useDigestAuth;
	/**
	 * Verification outcome: set to 1 before a verify request, then 0, 2 or 4 from the reply's
	 * validity indicator, or 4 when the reply reports failure.
	 */
	public int verifyResult;
	/**
	 * Second byte source, used only by verifySignature together with dataFileName and dataStream;
	 * exactly one of the three must be set, as with the input fields.
	 */
	public byte[] dataInput;
	public String dataFileName;
	public InputStream dataStream;
	/**
	 * Certificate held locally, filled by loadCertificate or setPinnedCertificate; certifyKey
	 * copies its subject and issuer, and registerPinnedCertificate uploads it.
	 */
	public CertificateSpec pinnedCertificate;

	/**
	 * Creates the settings holders and the object store before calling initialize, because
	 * initialize calls reset methods on each of them. The listener is kept only when it implements
	 * ProtocolEventListener; any other object leaves listener null, and every forward is then
	 * skipped.
	 */
	public KmipClient(Object listener_, Object targetBean)
	{
		super(listener_, targetBean);
		if (listener_ instanceof ProtocolEventListener)
		{
			listener = (ProtocolEventListener) listener_;
		}
		kmipClient = null;
		pinnedCertificate = null;
		pinnedKey = null;
		certificateInfo = new ProxySettingsData();
		dnsConfig = new NetworkSettings();
		sessionConfig = new SslConfigBase();
		objectStore = new KMIPObjectStore();
		tlsSettings = new ExternalCryptoData();
		initialize();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	/**
	 * Forwards the TLS shutdown, with its error text, to the listener.
	 */
	@Override
	public final void endSession(String errorMessage)
	{
		if (listener != null)
		{
			listener.fireTLSShutdown(errorMessage);
		}
	}

	/**
	 * Empties userName; sendRequest then refuses to send until a new name is assigned.
	 */
	public final void clearUserName(String userName2)
	{
		userName = "";
	}

	/**
	 * Creates a key on the server and returns its identifier. A name known to the asymmetric map
	 * leads to a key pair request and a result of the private key identifier, extraText, then the
	 * public key identifier; any other accepted name creates a single symmetric key and returns
	 * its one identifier. Names in neither map are rejected before a request is opened. With
	 * activate set, every created identifier is activated in one batched request.
	 */
	public final String createKey(String keyAlgorithm, String curveName, int keyLength, String groupName, boolean activate)
	{
		try
		{
			if (KmipMappings.asymmetricAlgorithmId(keyAlgorithm) == -1 && KmipMappings.symmetricAlgorithmId(keyAlgorithm) == -1)
			{
				ValueUtils.throwHexError(0x1400003, "Unsupported key algorithm");
			}

			beginRequest();
			TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
			// Every key created here carries the fixed usage mask 911, the same mask
			// registerPinnedKey and registerKeyMaterial send.
			attributes.addCryptographicUsageMask(911);
			if (!SBStrUtils.stringIsEmpty(groupName))
			{
				attributes.addObjectGroup(groupName, 0);
			}
			// When a name maps in both tables, the asymmetric id is the one sent.
			attributes.addCryptographicAlgorithm(KmipMappings.asymmetricAlgorithmId(keyAlgorithm) != -1 ? KmipMappings.asymmetricAlgorithmId(keyAlgorithm) : KmipMappings.symmetricAlgorithmId(keyAlgorithm));
			// Curve and length are optional: an unknown curve name maps to -1 and is left out, and
			// a length of 0 or less sends no length attribute.
			int curve = KmipMappings.curveId(curveName);
			if (curve != -1)
			{
				attributes.addCryptographicDomainParameters(0, curve);
			}
			if (keyLength > 0)
			{
				attributes.addCryptographicLength(keyLength);
			}
			// Asymmetric algorithms produce a key pair, the rest a single symmetric key
			if (KmipMappings.asymmetricAlgorithmId(keyAlgorithm) != -1)
			{
				kmipClient.createKeyPair(attributes, null, null, null);
			}
			else
			{
				// Object type 2 is the number registerPinnedKey also sends for symmetric key
				// objects.
				kmipClient.createObject(2, attributes, null);
			}
			// Sending fires the create callback, which fills objectIds or lastError before this
			// method checks them.
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			// The activation batch reuses objectIds as the create callback left them; initialize
			// sets no activation handler, so the activation reply does not overwrite them.
			if (activate)
			{
				beginRequest();
				int count = objectIds != null ? objectIds.length : 0;
				for (int i = 0; i < count; i++)
				{
					kmipClient.activateObject(objectIds[i], null);
				}
				completeRequest();
			}

			// Join the created identifiers with the separator
			String result = objectIds[0];
			// Example: for a key pair objectIds holds P then Q, so the loop runs once and yields
			// P, extraText, Q; for a symmetric key the loop does not run and the single identifier
			// is returned. A null piece is skipped rather than concatenated.
			int count = objectIds.length;
			for (int i = 1; i < count; i++)
			{
				result = (result == null ? extraText : (extraText == null ? result : result.concat(extraText)));
				String id = objectIds[i];
				result = (result == null ? id : (id == null ? result : result.concat(id)));
			}
			return result;
		}
		catch (Throwable t)
		{
			// rethrow passes the caught throwable on unchanged.
			throw rethrow(t);
		}
	}

	/**
	 * Uploads the pinned key and returns the new identifier or identifiers. Symmetric material
	 * becomes one symmetric key object; public-key material goes through registerKeyMaterial with
	 * includeKey true, so its secret part is uploaded too when present, and the result joins
	 * private and public identifiers with extraText. Any other key material type is rejected as an
	 * invalid key.
	 */
	public final String registerPinnedKey(String groupName, boolean activate)
	{
		try
		{
			if (pinnedKey == null)
			{
				ValueUtils.throwHexError(0x100002, "This operation requires a key to be pinned");
			}
			TElKeyMaterial keyMaterial = pinnedKey.keyMaterial;
			String result;
			if (keyMaterial instanceof TElSymmetricKeyMaterial)
			{
				TElKMIPSymmetricKeyObject keyObject = TElKMIPUtils.setSymmetricKey((TElSymmetricKeyMaterial) keyMaterial, 1);
				beginRequest();
				TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
				attributes.addCryptographicUsageMask(911);
				if (!SBStrUtils.stringIsEmpty(groupName))
				{
					attributes.addObjectGroup(groupName, 0);
				}
				kmipClient.registerObject(2, keyObject, attributes, null);
				completeRequest();

				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}
				// The register callback leaves the single new identifier in objectIds[0].
				result = objectIds[0];
				if (activate)
				{
					beginRequest();
					kmipClient.activateObject(result, null);
					completeRequest();
				}
			}
			else
			{
				if (!(keyMaterial instanceof TElPublicKeyMaterial))
				{
					ValueUtils.throwHexError(0x1400004, "Invalid key");
				}
				result = registerKeyMaterial((TElPublicKeyMaterial) keyMaterial, groupName, true, activate);
			}
			return result;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Reads one attribute of an object as text. singleAttributeMode routes the GetAttributes reply
	 * into attributeValue, which is cleared first, so an attribute the server does not return
	 * yields an empty string. The finally block turns the mode off even when the request throws,
	 * so later GetAttributes replies are read in the default state mode.
	 */
	public final String getAttribute(String uniqueId, String attributeName)
	{
		try
		{
			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}
			if (ValueUtils.isNullOrEmpty(attributeName))
			{
				ValueUtils.throwHexError(0x100001, "No attribute name specified");
			}

			attributeValue = "";
			singleAttributeMode = true;

			try
			{
				String[] attributeNames = null;
				attributeNames = ValueUtils.resizeStrings(attributeNames, 1);
				attributeNames[0] = attributeName;
				beginRequest();
				kmipClient.getAttributes(uniqueId, attributeNames, null);
				completeRequest();

				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}

				return attributeValue;
			}
			finally
			{
				singleAttributeMode = false;
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Replaces the KMIP client, wires each completion handler to this object and restores every
	 * setting to its default. It runs from the constructor and from reset, so the settings holders
	 * it resets must already exist.
	 */
	public final void initialize()
	{
		kmipClient = new TElKMIPClient();

		// Wire client event handlers
		kmipClient.setOnMessageFailed(new TSBKMIPMessageFailedEvent(this));
		kmipClient.setOnCreateObjectCompleted(new TSBKMIPCreateObjectCompletedEvent(this));
		kmipClient.setOnCreateKeyPairCompleted(new TSBKMIPCreateKeyPairCompletedEvent(this));
		kmipClient.setOnCertifyCompleted(new TSBKMIPCertifyCompletedEvent(this));
		kmipClient.setOnRegisterObjectCompleted(new TSBKMIPRegisterObjectCompletedEvent(this));
		kmipClient.setOnLocateCompleted(new TSBKMIPLocateCompletedEvent(this));
		kmipClient.setOnGetObjectCompleted(new TSBKMIPGetObjectCompletedEvent(this));
		kmipClient.setOnGetAttributesCompleted(new TSBKMIPGetAttributesCompletedEvent(this));
		kmipClient.setOnAddAttributeCompleted(new TSBKMIPAddAttributeCompletedEvent(this));
		kmipClient.setOnModifyAttributeCompleted(new TSBKMIPModifyAttributeCompletedEvent(this));
		kmipClient.setOnDeleteAttributeCompleted(new TSBKMIPDeleteAttributeCompletedEvent(this));
		kmipClient.setOnEncryptCompleted(new TSBKMIPEncryptCompletedEvent(this));
		kmipClient.setOnDecryptCompleted(new TSBKMIPDecryptCompletedEvent(this));
		kmipClient.setOnSignCompleted(new TSBKMIPSignCompletedEvent(this));
		kmipClient.setOnSignatureVerifyCompleted(new TSBKMIPSignatureVerifyCompletedEvent(this));
		kmipClient.setOnDestroyObjectCompleted(new TSBKMIPDestroyObjectCompletedEvent(this));

		// Settings holders are reset in place, keeping the objects the constructor created.
		certificateInfo.reset();
		dnsConfig.resetDefaults();
		sessionConfig.resetDefaults();
		tlsSettings.resetFields();
		objectStore.onClear();
		objectStore.clearElements();
		// Both pinned items start empty.
		setPinnedCertificate((CertificateSpec) null);
		setPinnedKey((KeyMaterialRecord) null);
		objectIds = ValueUtils.resizeStrings(objectIds, 0);
		// Default endpoint is the local host on port 5696 with the kmip scheme, which means the
		// TLS transport and TTLV encoding, together with an anonymous user name and protocol
		// version 1.3 set below.
		baseUrl = "kmip://localhost:5696";
		encodingType = 0;
		userName = "anonymous";
		password = "";
		inputData = ValueUtils.resizeBytes(0, null);
		dataInput = ValueUtils.resizeBytes(0, null);
		outputBytes = ValueUtils.resizeBytes(0, null);
		inputFileName = "";
		dataFileName = "";
		outputFileName = "";
		inputStream = null;
		dataStream = null;
		outputStream = null;
		suppressDecode = false;
		lastError = "";
		operationMode = OM_GET_OBJECT;
		responseBytes = ValueUtils.resizeBytes(0, null);
		resultData = SBUtils.emptyArray();
		correlationValue = SBUtils.emptyArray();
		// verifyResult starts at 1, the same value verifySignature sets before sending.
		verifyResult = 1;
		collectingAttributes = false;
		singleAttributeMode = false;
		majorVersion = 1;
		minorVersion = 3;
		// blockSize 0 keeps chunking off, so each crypto call sends its input in one request.
		blockSize = 0;
		tempPath = "";
		useDigestAuth = false;
		useNtlmAuth = false;
		useKerberosAuth = false;
		useOAuth2 = false;
		ivCounterNonce = "";
	}

	/**
	 * Returns the encoder for encodingType, building a new one only when the cached encoder has a
	 * different class, so repeated calls with the same setting reuse one instance. Values other
	 * than 1 and 2 fall to TTLV. completeRequest encodes with it and the response callback decodes
	 * with it.
	 */
	public final TElKMIPEncoder getEncoder()
	{
		switch (encodingType)
		{
		case 1: // XML
			if (!(encoder instanceof TElKMIPXMLEncoder))
			{
				encoder = new TElKMIPXMLEncoder();
			}
			break;

		case 2: // JSON
			if (!(encoder instanceof TElKMIPJSONEncoder))
			{
				encoder = new TElKMIPJSONEncoder();
			}
			break;

		default: // TTLV
			if (!(encoder instanceof TElKMIPTTLVEncoder))
			{
				encoder = new TElKMIPTTLVEncoder();
			}
			break;
		}
		return encoder;
	}

	/**
	 * Starts a new request message with the configured protocol version and attaches a credential
	 * built from the current userName and password, so changes to either take effect on the next
	 * request. Every operation method calls this before queueing operations and completeRequest
	 * after; operations queued in between travel in one batched message.
	 */
	public final void beginRequest()
	{
		try
		{
			kmipClient.initRequest(majorVersion, minorVersion, false, false, 2, false);
			TElKMIPPasswordCredential cred = new TElKMIPPasswordCredential(userName, password);
			kmipClient.addAuthentication(cred);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Empties baseUrl, after which sendRequest refuses to send.
	 */
	public final void clearBaseUrl()
	{
		baseUrl = "";
	}

	/**
	 * Fetches an object and pins it as the local key. The old pinned key is dropped first, so
	 * after a failure pinnedKey stays null. operationMode must be set before completeRequest
	 * because the GetObject callback reads it while the reply is processed; only private, public
	 * and symmetric key objects are accepted, others leave an error that is thrown here.
	 */
	public final void loadKey(String uniqueId)
	{
		if (ValueUtils.isNullOrEmpty(uniqueId))
		{
			ValueUtils.throwHexError(0x100001, "No unique identified specified");
		}
		setPinnedKey((KeyMaterialRecord) null);

		beginRequest();
		operationMode = OM_GET_KEY;
		kmipClient.getObject(uniqueId, null, null);
		completeRequest();

		if (!ValueUtils.isNullOrEmpty(lastError))
		{
			ValueUtils.throwHexError(0x1400001, lastError);
		}
	}

	/**
	 * Fetches one object and appends its description to objectStore, which is cleared first so it
	 * holds just that object afterwards.
	 */
	public final void loadObject(String uniqueId)
	{
		if (ValueUtils.isNullOrEmpty(uniqueId))
		{
			ValueUtils.throwHexError(0x100001, "No unique identified specified");
		}
		objectStore.clearElements();

		beginRequest();
		operationMode = OM_GET_OBJECT;
		kmipClient.getObject(uniqueId, null, null);
		completeRequest();

		if (!ValueUtils.isNullOrEmpty(lastError))
		{
			ValueUtils.throwHexError(0x1400001, lastError);
		}
	}

	/**
	 * Add, delete, destroy and modify replies carry no result this class keeps; only a non-zero
	 * status is recorded, as error text.
	 */
	@Override
	public final void tsbkmipAddAttributeCompletedEventCallback(EventSender sender, TElKMIPAddAttributeResponse e)
	{
		if (e.getResultStatus() != 0)
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * Certify, create and register replies each leave one identifier in objectIds, replacing
	 * whatever the previous reply left.
	 */
	@Override
	public final void tsbkmipCertifyCompletedEventCallback(EventSender sender, TElKMIPCertifyResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			objectIds = ValueUtils.resizeStrings(objectIds, 1);
			objectIds[0] = e.getUniqueIdentifier();
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * A key pair reply leaves two identifiers, private first, which the join order in createKey
	 * follows.
	 */
	@Override
	public final void tsbkmipCreateKeyPairCompletedEventCallback(EventSender sender, TElKMIPCreateKeyPairResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			objectIds = ValueUtils.resizeStrings(objectIds, 2);
			objectIds[0] = e.getPrivateKeyUniqueIdentifier();
			objectIds[1] = e.getPublicKeyUniqueIdentifier();
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	@Override
	public final void tsbkmipCreateObjectCompletedEventCallback(EventSender sender, TElKMIPCreateResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			objectIds = ValueUtils.resizeStrings(objectIds, 1);
			objectIds[0] = e.getUniqueIdentifier();
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * Stores the returned data and the correlation value that the next chunk of a chunked decrypt
	 * sends back.
	 */
	@Override
	public final void tsbkmipDecryptCompletedEventCallback(EventSender sender, TElKMIPDecryptResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			correlationValue = SBBufferUtils.cloneArray(e.getCorrelationValue());
			resultData = SBBufferUtils.cloneArray(e.getData());
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	@Override
	public final void tsbkmipDeleteAttributeCompletedEventCallback(EventSender sender, TElKMIPDeleteAttributeResponse e)
	{
		if (e.getResultStatus() != 0)
		{
			lastError = describeResult(e);
		}
	}

	@Override
	public final void tsbkmipDestroyObjectCompletedEventCallback(EventSender sender, TElKMIPDestroyResponse e)
	{
		if (e.getResultStatus() != 0)
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * Besides the data and correlation value, stores any IV, counter or nonce the server returned
	 * as a hex string of its full length; an absent or empty one leaves ivCounterNonce as
	 * encryptData cleared it.
	 */
	@Override
	public final void tsbkmipEncryptCompletedEventCallback(EventSender sender, TElKMIPEncryptResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			correlationValue = SBBufferUtils.cloneArray(e.getCorrelationValue());
			byte[] ivCounterNonceBytes = e.getIVCounterNonce();
			if (ivCounterNonceBytes != null && ivCounterNonceBytes.length > 0)
			{
				ivCounterNonce = ValueUtils.toHex(ivCounterNonceBytes, ivCounterNonceBytes.length);
			}
			resultData = SBBufferUtils.cloneArray(e.getData());
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * Handles every GetAttributes reply in one of three modes. In collecting mode, used by
	 * locateObjects, it finds the objectStore entry whose name equals the reply's identifier,
	 * ignoring case, and fills its type flag, group, subject, digest, usage mask, lengths,
	 * activation date and an algorithm label. In single-attribute mode it keeps only the first
	 * attribute as text. Otherwise it records the state and whether a deactivation date exists,
	 * for destroyObject and deactivateObject. objectState and hasDeactivationDate are reset on
	 * every successful reply, whatever the mode.
	 */
	@Override
	public final void tsbkmipGetAttributesCompletedEventCallback(EventSender sender, TElKMIPGetAttributesResponse e)
	{
		int i;

		if (e.getResultStatus() == 0)
		{
			objectState = 0;
			hasDeactivationDate = false;
			if (collectingAttributes)
			{
				ObjectInfo objInfo = null;
				String uniqueId = e.getUniqueIdentifier();
				for (i = 0; i < objectStore.items.size(); i++)
				{
					if (SBStrUtils.stringEquals(objectStore.items.get(i).name, uniqueId, true))
					{
						objInfo = objectStore.items.get(i);
						break;
					}
				}
				// A reply for an identifier that has no store entry changes nothing.
				if (objInfo != null)
				{
					String activationDate = "";
					// Algorithm and lengths are gathered first and used only after the loop,
					// because the label depends on the object type, which may come later in the
					// attribute list.
					int algorithm = 0;
					int cryptographicLength = 0;
					int certificateLength = 0;
					for (i = 0; i < e.getAttributes().getCount(); i++)
					{
						TElKMIPAttribute attr = e.getAttributes().getItem(i);

						if (attr instanceof TElKMIPObjectTypeAttribute)
						{
							// Map the KMIP object type to the object type flag
							switch (((TElKMIPObjectTypeAttribute) attr).getValue())
							{
							// The flags produced here match those the GetObject handler gives each
							// object class, such as 2 for symmetric keys, 4 for public keys and 8
							// for private keys; types with no case, 6 among them, give 0.
							case 1:
								objInfo.flags = 1;
								break;

							case 2:
								objInfo.flags = 2;
								break;

							case 3:
								objInfo.flags = 4;
								break;

							case 4:
								objInfo.flags = 8;
								break;

							case 5:
								objInfo.flags = 16;
								break;

							case 7:
								objInfo.flags = 64;
								break;

							case 8:
								objInfo.flags = 128;
								break;

							case 9:
								objInfo.flags = 32;
								break;

							default:
								objInfo.flags = 0;
								break;
							}
						}
						else
						{
							if (e.getAttributes().getItem(i) instanceof TElKMIPObjectGroupAttribute)
							{
								objInfo.objectGroup = ((TElKMIPObjectGroupAttribute) attr).getValue();
							}
							else
							{
								if (attr instanceof TElKMIPNameAttribute)
								{
									((TElKMIPNameAttribute) attr).getNameValue();
								}
								else
								{
									if (attr instanceof TElKMIPCryptographicAlgorithmAttribute)
									{
										algorithm = ((TElKMIPCryptographicAlgorithmAttribute) attr).getValue();
									}
									else
									{
										if (attr instanceof TElKMIPCryptographicLengthAttribute)
										{
											cryptographicLength = ((TElKMIPCryptographicLengthAttribute) attr).getValue();
										}
										else
										{
											if (attr instanceof TElKMIPCertificateLengthAttribute)
											{
												certificateLength = ((TElKMIPCertificateLengthAttribute) attr).getValue();
											}
											else
											{
												if (attr instanceof TElKMIPX509CertificateSubjectAttribute)
												{
													// A subject that fails to parse is skipped, leaving
													// the entry's subject unchanged.
													try
													{
														TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
														byte[] subjectDn = ((TElKMIPX509CertificateSubjectAttribute) attr).getSubjectDistinguishedName();
														rdn.loadFromBuffer(subjectDn, 0, subjectDn != null ? subjectDn.length : 0, false);
														objInfo.subject = rdn.saveToDNString();
													}
													catch (Throwable ignored)
													{
													}
												}
												else
												{
													// Only digests whose key format type is 5 are kept.
													if (attr instanceof TElKMIPDigestAttribute && ((TElKMIPDigestAttribute) attr).getKeyFormatType() == 5)
													{
														objInfo.imageBytes = ValueUtils.cloneBytes(((TElKMIPDigestAttribute) attr).getDigestValue());
													}
													else
													{
														if (attr instanceof TElKMIPCryptographicUsageMaskAttribute)
														{
															// The usage mask is stored in the rotation field.
															objInfo.rotation = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();
														}
														else
														{
															if (attr instanceof TElKMIPActivationDateAttribute)
															{
																activationDate = ValueUtils.formatDateTime(((TElKMIPActivationDateAttribute) attr).getValue());
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					// Example: a symmetric key with algorithm id A and length 256 gets its label
					// from symmetricAlgorithmName(A, 256); flags 1, 4 and 8 use algorithmName
					// alone; any other flag, including 0 for a reply with no object type, gives
					// Unknown.
					switch (objInfo.flags)
					{
					case 1:
						objInfo.fontName = KmipMappings.algorithmName(algorithm);
						break;

					case 2:
						objInfo.fontName = KmipMappings.symmetricAlgorithmName(algorithm, cryptographicLength);
						break;

					case 4:
					case 8:
						objInfo.fontName = KmipMappings.algorithmName(algorithm);
						break;

					default:
						objInfo.fontName = "Unknown";
						break;
					}
					// pageIndex carries the cryptographic length, level the certificate length and
					// contact the formatted activation date; each stays 0 or empty when the reply
					// omits it.
					objInfo.pageIndex = cryptographicLength;
					objInfo.level = certificateLength;
					objInfo.contact = activationDate;
				}
			}
			else
			{
				if (singleAttributeMode)
				{
					if (e.getAttributes().getCount() > 0)
					{
						// Only the first attribute is read, matching the single name getAttribute
						// and setAttribute request.
						attributeValue = KmipMappings.attributeToString(e.getAttributes().getItem(0));
					}
				}
				else
				{
					for (i = 0; i < e.getAttributes().getCount(); i++)
					{
						TElKMIPAttribute attr = e.getAttributes().getItem(i);
						if (attr instanceof TElKMIPStateAttribute)
						{
							objectState = ((TElKMIPStateAttribute) attr).getValue();
						}
						else
						{
							if (attr instanceof TElKMIPDeactivationDateAttribute)
							{
								hasDeactivationDate = true;
							}
						}
					}
				}
			}
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * Interprets a GetObject reply according to operationMode. Key mode turns private, public or
	 * symmetric key objects into key material on pinnedKey, creating the record if absent;
	 * certificate mode loads a certificate into pinnedCertificate; object mode appends an
	 * ObjectInfo describing the object to objectStore. Conversion exceptions are stored in
	 * lastError instead of thrown, so the calling load method reports them after completeRequest.
	 */
	@Override
	public final void tsbkmipGetObjectCompletedEventCallback(EventSender sender, TElKMIPGetResponse e)
	{
		try
		{
			if (e.getResultStatus() == 0)
			{
				switch (operationMode)
				{
				case OM_GET_KEY:

					boolean isPrivateKeyObject = e.getReturnedObject() instanceof TElKMIPPrivateKeyObject;
					if (isPrivateKeyObject)
					{
						try
						{
							TElPublicKeyMaterial privateKeyMaterial = TElKMIPUtils.getPrivateKey((TElKMIPPrivateKeyObject) e.getReturnedObject());
							if (pinnedKey == null)
							{
								pinnedKey = new KeyMaterialRecord();
							}
							pinnedKey.setKeyMaterial(privateKeyMaterial);
						}
						catch (Exception ee)
						{
							lastError = ee.getMessage();
						}
					}
					else
					{
						boolean isPublicKeyObject = e.getReturnedObject() instanceof TElKMIPPublicKeyObject;
						if (isPublicKeyObject)
						{
							try
							{
								TElPublicKeyMaterial publicKeyMaterial = TElKMIPUtils.getPublicKey((TElKMIPPublicKeyObject) e.getReturnedObject());
								if (pinnedKey == null)
								{
									pinnedKey = new KeyMaterialRecord();
								}
								pinnedKey.setKeyMaterial(publicKeyMaterial);
							}
							catch (Exception ee)
							{
								lastError = ee.getMessage();
							}
						}
						else
						{
							boolean isSymmetricKeyObject = e.getReturnedObject() instanceof TElKMIPSymmetricKeyObject;
							if (isSymmetricKeyObject)
							{
								try
								{
									TElSymmetricKeyMaterial symmetricKeyMaterial = TElKMIPUtils.getSymmetricKey((TElKMIPSymmetricKeyObject) e.getReturnedObject());
									if (pinnedKey == null)
									{
										pinnedKey = new KeyMaterialRecord();
									}
									pinnedKey.setKeyMaterial(symmetricKeyMaterial);
								}
								catch (Exception ee)
								{
									lastError = ee.getMessage();
								}
							}
							else
							{
								lastError = "Object with the specified unique identifier is not key";
							}
						}
					}
					break;

				case OM_GET_CERTIFICATE:

					if (e.getReturnedObject() instanceof TElKMIPCertificateObject)
					{
						try
						{
							TElX509Certificate certificate = TElKMIPUtils.getCertificate((TElKMIPCertificateObject) e.getReturnedObject());
							if (pinnedCertificate == null)
							{
								pinnedCertificate = new CertificateSpec();
							}
							pinnedCertificate.loadCertificate(certificate, true);
						}
						catch (Exception ee)
						{
							lastError = ee.getMessage();
						}
					}
					else
					{
						lastError = "Object with the specified unique identifier is not certificate";
					}
					break;

				case OM_GET_OBJECT:

					String uniqueId = e.getUniqueIdentifier();
					TElKMIPObject returnedObject = e.getReturnedObject();
					ObjectInfo objectInfo = new ObjectInfo();
					objectInfo.name = uniqueId;
					if (returnedObject instanceof TElKMIPCertificateObject)
					{
						objectInfo.flags = 0x1;
					}
					else if (returnedObject instanceof TElKMIPSymmetricKeyObject)
					{
						objectInfo.flags = 0x2;
						// For key objects pageIndex holds the key block's cryptographic length,
						// and the symmetric label also takes that length.
						objectInfo.pageIndex = ((TElKMIPSymmetricKeyObject) returnedObject).getKeyBlock().getCryptographicLength();
						objectInfo.level = 0;
						objectInfo.contact = "";
						objectInfo.fontName = KmipMappings.symmetricAlgorithmName(((TElKMIPSymmetricKeyObject) returnedObject).getKeyBlock().getCryptographicAlgorithm(), objectInfo.pageIndex);
					}
					else if (returnedObject instanceof TElKMIPPrivateKeyObject)
					{
						objectInfo.flags = 0x8;
						objectInfo.pageIndex = ((TElKMIPPrivateKeyObject) returnedObject).getKeyBlock().getCryptographicLength();
						objectInfo.level = 0;
						objectInfo.contact = "";
						objectInfo.fontName = KmipMappings.algorithmName(((TElKMIPPrivateKeyObject) returnedObject).getKeyBlock().getCryptographicAlgorithm());
					}
					else if (returnedObject instanceof TElKMIPPublicKeyObject)
					{
						objectInfo.flags = 0x4;
						objectInfo.pageIndex = ((TElKMIPPublicKeyObject) returnedObject).getKeyBlock().getCryptographicLength();
						objectInfo.level = 0;
						objectInfo.contact = "";
						objectInfo.fontName = KmipMappings.algorithmName(((TElKMIPPublicKeyObject) returnedObject).getKeyBlock().getCryptographicAlgorithm());
					}
					else if (returnedObject instanceof TElKMIPSplitKeyObject)
					{
						objectInfo.flags = 0x10;
						objectInfo.pageIndex = ((TElKMIPSplitKeyObject) returnedObject).getKeyBlock().getCryptographicLength();
						objectInfo.level = 0;
						objectInfo.contact = "";
						objectInfo.fontName = KmipMappings.algorithmName(((TElKMIPSplitKeyObject) returnedObject).getKeyBlock().getCryptographicAlgorithm());
					}
					else if (returnedObject instanceof TElKMIPSecretDataObject)
					{
						objectInfo.flags = 0x40;
						// Secret data type 1 is labelled Password and type 2 Seed; other types get
						// no label.
						if (((TElKMIPSecretDataObject) returnedObject).getSecretDataType() == 1)
						{
							objectInfo.fontName = "Password";
						}
						else
						{
							if (((TElKMIPSecretDataObject) returnedObject).getSecretDataType() == 2)
							{
								objectInfo.fontName = "Seed";
							}
						}
					}
					else if (returnedObject instanceof TElKMIPOpaqueObject)
					{
						objectInfo.flags = 0x80;
					}
					else if (returnedObject instanceof TElKMIPPGPKeyObject)
					{
						objectInfo.flags = 0x20;
						objectInfo.pageIndex = ((TElKMIPPGPKeyObject) returnedObject).getKeyBlock().getCryptographicLength();
						objectInfo.level = 0;
						objectInfo.contact = "";
						objectInfo.fontName = KmipMappings.algorithmName(((TElKMIPPGPKeyObject) returnedObject).getKeyBlock().getCryptographicAlgorithm());
					}
					else
					{
						lastError = "Unknown object type";
					}
					// The encoded bytes of the returned object are kept with each entry.
					objectInfo.objectBytes = ValueUtils.cloneBytes(TElKMIPUtils.getObjectBytes(returnedObject));
					objectStore.appendItem(objectInfo);
					break;
				}
			}
			else
			{
				lastError = describeResult(e);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Runs when the transport has the reply: stores and reports the raw bytes, then, unless
	 * suppressDecode is set, decodes them and hands the message to the KMIP client, which calls
	 * the completion callback for each batch item. Decode or processing exceptions become
	 * lastError, so the waiting operation sees them through its usual check after completeRequest.
	 */
	@Override
	public final void tsbkmipGetResponseEventCallback(EventSender sender, TElStream responseStream)
	{
		try
		{
			responseBytes = SBStreams.streamReadAll(responseStream);
			if (listener != null)
			{
				listener.fireResponse(responseBytes);
			}

			if (!suppressDecode)
			{
				TElKMIPResponseMessage response = new TElKMIPResponseMessage();
				TElKMIPNode node = new TElKMIPNode();
				try
				{
					// Decoding goes through getEncoder, so it uses the cached encoder that
					// completeRequest encoded with unless encodingType changed in between.
					getEncoder().decode(responseBytes, node);
					response.loadFromNode(node, true);
					kmipClient.processResponse(response);
				}
				catch (Exception ee)
				{
					lastError = ee.getMessage();
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Appends a bare ObjectInfo carrying only the identifier for each located object;
	 * locateObjects fills in the rest with a later GetAttributes batch. Entries accumulate across
	 * the per-type locate requests, since locateObjects clears the store only once.
	 */
	@Override
	public final void tsbkmipLocateCompletedEventCallback(EventSender sender, TElKMIPLocateResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			for (int i = 0; i < e.getUniqueIdentifiersCount(); i++)
			{
				ObjectInfo objectInfo = new ObjectInfo();
				objectInfo.name = e.getUniqueIdentifier(i);
				objectStore.appendItem(objectInfo);
			}
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * A failed message has no success path, so its result text always becomes lastError.
	 */
	@Override
	public final void tsbkmipMessageFailedEventCallback(EventSender sender, TElKMIPMessageFailedResponse e)
	{
		lastError = describeResult(e);
	}

	@Override
	public final void tsbkmipModifyAttributeCompletedEventCallback(EventSender sender, TElKMIPModifyAttributeResponse e)
	{
		if (e.getResultStatus() != 0)
		{
			lastError = describeResult(e);
		}
	}

	@Override
	public final void tsbkmipRegisterObjectCompletedEventCallback(EventSender sender, TElKMIPRegisterResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			objectIds = ValueUtils.resizeStrings(objectIds, 1);
			objectIds[0] = e.getUniqueIdentifier();
		}
		else
		{
			lastError = describeResult(e);
		}
	}

	/**
	 * Stores the signature and correlation value; signData sends the correlation value back with
	 * each further chunk.
	 */
	@Override
	public final void tsbkmipSignCompletedEventCallback(EventSender sender, TElKMIPSignResponse args)
	{
		if (args.getResultStatus() == 0)
		{
			correlationValue = SBBufferUtils.cloneArray(args.getCorrelationValue());
			resultData = SBBufferUtils.cloneArray(args.getSignatureData());
		}
		else
		{
			lastError = describeResult(args);
		}
	}

	/**
	 * Maps the validity indicator onto verifyResult: 1 gives 0, 2 gives 2 and any other value
	 * gives 4; a failed reply also gives 4 and records the error.
	 */
	@Override
	public final void tsbkmipSignatureVerifyCompletedEventCallback(EventSender sender, TElKMIPSignatureVerifyResponse e)
	{
		if (e.getResultStatus() == 0)
		{
			if (e.getValidityIndicator() == 1)
			{
				verifyResult = 0;
			}
			else
			{
				if (e.getValidityIndicator() == 2)
				{
					verifyResult = 2;
				}
				else
				{
					verifyResult = 4;
				}
			}
		}
		else
		{
			lastError = describeResult(e);
			verifyResult = 4;
		}
	}

	/**
	 * Asks the server to certify the object with the given identifier and returns the identifier
	 * from the certify reply. The template always holds a usage mask from getCertificateKeyUsage
	 * with no certificate; when a certificate is pinned, its subject and issuer names are added as
	 * encoded distinguished names. With activate set, the new object is activated in a second
	 * request.
	 */
	public final String certifyKey(String uniqueId, boolean activate)
	{
		try
		{
			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}

			beginRequest();
			{
				TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
				attributes.addCryptographicUsageMask(SBKMIPCommon.getCertificateKeyUsage(null));

				if (pinnedCertificate != null)
				{
					// One RDN object serves both names; each loadFromDNString call reloads it
					// before saveToBuffer encodes it.
					TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
					if (!ValueUtils.isNullOrEmpty(pinnedCertificate.getSubjectName()))
					{
						// A name that fails to parse is left out of the template instead of
						// stopping the request.
						try
						{
							rdn.loadFromDNString(pinnedCertificate.getSubjectName(), true);
							attributes.addX509CertificateSubject(rdn.saveToBuffer(), new byte[0][]);
						}
						catch (Throwable ignored)
						{
						}
					}
					if (!ValueUtils.isNullOrEmpty(pinnedCertificate.getIssuerName()))
					{
						try
						{
							rdn.loadFromDNString(pinnedCertificate.getIssuerName(), true);
							attributes.addX509CertificateIssuer(rdn.saveToBuffer(), new byte[0][]);
						}
						catch (Throwable ignored)
						{
						}
					}
				}
				kmipClient.certify(uniqueId, attributes, null);
			}
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			// objectIds[0] holds the identifier the certify callback stored.
			String result = objectIds[0];
			if (activate)
			{
				beginRequest();
				kmipClient.activateObject(result, null);
				completeRequest();
			}
			return result;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Forwards a pre-shared key identity hint, with its server name, to the listener.
	 */
	@Override
	public final void applyClientKeyHint(String serverName, String clientKey)
	{
		if (listener != null)
		{
			listener.fireTLSPSK(serverName, clientKey);
		}
	}

	/**
	 * Reports the client key as a PreSharedIdentityHint notification.
	 */
	@Override
	public final void logEvent(String serverName, String clientKey)
	{
		if (listener != null)
		{
			listener.fireNotification("TLSExtensions.PreSharedIdentityHint", clientKey);
		}
	}

	/**
	 * Empties the password; beginRequest then sends a credential with an empty password.
	 */
	public final void clearPassword(String password2)
	{
		password = "";
	}

	/**
	 * Destroys an object after reading its state and whether it has a deactivation date. When the
	 * state is 2, a deactivation date one minute before now is modified or added, depending on
	 * whether one already exists, before the destroy request; other states go straight to destroy.
	 * Each of the up to three requests checks lastError and throws on failure, so a failed
	 * deactivation stops the destroy.
	 */
	public final void destroyObject(String uniqueId)
	{
		try
		{
			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}

			beginRequest();
			{
				String[] attributeNames = null;
				attributeNames = ValueUtils.resizeStrings(attributeNames, 2);
				attributeNames[0] = "State";
				attributeNames[1] = "Deactivation Date";
				kmipClient.getAttributes(uniqueId, attributeNames, null);
			}
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			// Active objects are deactivated before they are destroyed
			if (objectState == 2)
			{
				beginRequest();
				{
					// hasDeactivationDate comes from the GetAttributes reply above, which asked
					// for the Deactivation Date attribute.
					TElKMIPDeactivationDateAttribute deactivationDate = new TElKMIPDeactivationDateAttribute(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeNow(), -1));
					if (hasDeactivationDate)
					{
						kmipClient.modifyAttribute(deactivationDate, uniqueId, null);
					}
					else
					{
						kmipClient.addAttribute(deactivationDate, uniqueId, null);
					}
				}
				completeRequest();

				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}
			}

			beginRequest();
			kmipClient.destroyObject(uniqueId, null);
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Sets an object's deactivation date to now after checking its state. Only states 1 and 2 are
	 * accepted; the date is modified when the object already has one and added otherwise, so a
	 * second call on the same object takes the modify path.
	 */
	public final void deactivateObject(String uniqueId)
	{
		try
		{
			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}

			beginRequest();
			{
				String[] attributeNames = null;
				attributeNames = ValueUtils.resizeStrings(attributeNames, 2);
				attributeNames[0] = "State";
				attributeNames[1] = "Deactivation Date";
				kmipClient.getAttributes(uniqueId, attributeNames, null);
			}
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			if (objectState != 2 && objectState != 1)
			{
				ValueUtils.throwHexError(0x100001, "Object with the specified unique identifier not in pre-active or active state");
			}

			beginRequest();
			{
				TElKMIPDeactivationDateAttribute deactivationDate = new TElKMIPDeactivationDateAttribute(SBDateUtils.dateTimeNow());
				if (hasDeactivationDate)
				{
					kmipClient.modifyAttribute(deactivationDate, uniqueId, null);
				}
				else
				{
					kmipClient.addAttribute(deactivationDate, uniqueId, null);
				}
			}
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Fetches an object and pins it as the local certificate; the old one is dropped first, and an
	 * object that is not a certificate leaves an error that is thrown here.
	 */
	public final void loadCertificate(String uniqueId)
	{
		if (ValueUtils.isNullOrEmpty(uniqueId))
		{
			ValueUtils.throwHexError(0x100001, "No unique identified specified");
		}
		setPinnedCertificate((CertificateSpec) null);

		beginRequest();
		operationMode = OM_GET_CERTIFICATE;
		kmipClient.getObject(uniqueId, null, null);
		completeRequest();

		if (!ValueUtils.isNullOrEmpty(lastError))
		{
			ValueUtils.throwHexError(0x1400001, lastError);
		}
	}

	/**
	 * Closes the request opened by beginRequest, serialises it through a node with the encoder
	 * chosen by encodingType and sends it. Callers read result fields as soon as this returns,
	 * relying on the response event having been handled during the send.
	 */
	public final void completeRequest()
	{
		try
		{
			byte[] requestBytes = null;

			TElKMIPNode node = new TElKMIPNode();
			TElKMIPRequestMessage request = kmipClient.completeRequest();
			request.saveToNode(node);
			requestBytes = getEncoder().encode(node);

			sendRequest(requestBytes);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Uploads the pinned certificate's key material through registerKeyMaterial, then the
	 * certificate itself linked to the public key, and returns certificate, private and public
	 * identifiers joined by extraText. If the certificate upload fails, the keys uploaded just
	 * before are destroyed and the original error is thrown. Example: with includeKey false the
	 * private part is empty, so the result is the certificate id, extraText, extraText and the
	 * public id.
	 */
	public final String registerPinnedCertificate(String groupName, boolean includeKey, boolean activate)
	{
		try
		{
			String result = null;
			String privateKeyId;
			String publicKeyId;
			if (pinnedCertificate == null)
			{
				ValueUtils.throwHexError(0x100002, "This operation requires a certificate to be pinned");
			}

			String registerResult = registerKeyMaterial(pinnedCertificate.certificate.getKeyMaterial(), groupName, includeKey, activate);

			// The key result has the form private id, extraText, public id; publicKeyId is taken
			// from one character past the separator's position and privateKeyId from stringRemove
			// at that position.
			int splitPos = SBStrUtils.stringIndexOf(registerResult, extraText);
			publicKeyId = SBStrUtils.stringSubstring(registerResult, splitPos + 1);
			privateKeyId = SBStrUtils.stringRemove(registerResult, splitPos);

			beginRequest();
			{
				TElKMIPCertificateObject certificateObject = TElKMIPUtils.setCertificate(pinnedCertificate.certificate, 0);
				TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
				attributes.addCryptographicUsageMask(SBKMIPCommon.getCertificateKeyUsage(pinnedCertificate.certificate));

				if (!SBStrUtils.stringIsEmpty(groupName))
				{
					attributes.addObjectGroup(groupName, 0);
				}
				if (!ValueUtils.isNullOrEmpty(publicKeyId))
				{
					// Link type 258 points the certificate at its public key, the same link type
					// registerKeyMaterial adds on the private key.
					attributes.addLink(258, publicKeyId, 0);
				}
				// Object type 1 is the number locateObjects also sends for its 0x1 bit.
				kmipClient.registerObject(1, certificateObject, attributes, null);
			}
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				// The error is copied first because each destroyObject call runs sendRequest,
				// which clears lastError.
				String registerError = lastError;
				if (!ValueUtils.isNullOrEmpty(privateKeyId))
				{
					destroyObject(privateKeyId);
				}
				if (!ValueUtils.isNullOrEmpty(publicKeyId))
				{
					destroyObject(publicKeyId);
				}
				ValueUtils.throwHexError(0x1400001, registerError);
			}
			// The result is built before activation, from objectIds[0] as the certificate register
			// reply left it.
			String extra = extraText;
			result = (result == null ? objectIds[0] : result.concat(objectIds[0]));
			result = (result == null ? extra : (extra == null ? result : result + extra));
			result = (result == null ? privateKeyId : (privateKeyId == null ? result : result.concat(privateKeyId)));
			result = (result == null ? extra : (extra == null ? result : result + extra));
			result = (result == null ? publicKeyId : (publicKeyId == null ? result : result.concat(publicKeyId)));
			if (activate)
			{
				beginRequest();
				kmipClient.activateObject(objectIds[0], null);
				completeRequest();
			}
			return result;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Decodes a bitmask into the four HTTP authentication flags, each set or cleared by its own
	 * bit: 0x2 digest, 0x4 NTLM, 0x8 Kerberos and 0x10 OAuth2; the 0x1 bit and higher bits are not
	 * read. Example: 0x6 turns on digest and NTLM and turns off the other two.
	 */
	public final void setAuthMethods(int value)
	{
		useDigestAuth = (0x2 & value) == 0x2;
		useNtlmAuth = (0x4 & value) == 0x4;
		useKerberosAuth = (0x8 & value) == 0x8;
		useOAuth2 = (0x10 & value) == 0x10;
	}

	/**
	 * Verifies a signature on the server in a single request using two byte sources, the input
	 * fields and the data fields, each of which must come from exactly one of a file name, a
	 * stream or a non-empty byte array. The data bytes and the input bytes are passed to
	 * signatureVerify in that order. InputIsHash is rejected, the hash defaults to id 4 when no
	 * name is given, and the outcome lands in verifyResult.
	 */
	public final void verifySignature(String uniqueId, String encryptionAlgorithmString, String signatureAlgorithmString, String hashAlgorithmString, boolean inputIsHash)
	{
		try
		{
			TElKMIPCryptographicParameters cryptoParams;

			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}
			if (inputIsHash)
			{
				ValueUtils.throwHexError(0x100001, "Unsupported InputIsHash mode");
			}

			// Example: a file name plus a non-empty inputData counts 2 and fails; an empty
			// inputData with nothing else counts 0 and fails.
			int inputItemsCount = 0;
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				inputItemsCount++;
			}
			if (inputStream != null)
			{
				inputItemsCount++;
			}
			if (inputData != null && inputData.length > 0)
			{
				inputItemsCount++;
			}

			if (inputItemsCount == 0)
			{
				ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");
			}
			else if (inputItemsCount > 1)
			{
				ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");
			}

			if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			{
				ValueUtils.throwHexError(0x1400002, "The input file does not exist");
			}

			int hashAlgorithmId = 4;
			if (!SBStrUtils.stringIsEmpty(hashAlgorithmString))
			{
				hashAlgorithmId = SBKMIPCommon.kmipHashAlgorithm(CryptoMappings.hashIdFromName(hashAlgorithmString));
			}

			// Count the data sources
			int dataItemsCount = 0;
			if (!ValueUtils.isNullOrEmpty(dataFileName))
			{
				dataItemsCount++;
			}
			if (dataStream != null)
			{
				dataItemsCount++;
			}
			if (dataInput != null && dataInput.length > 0)
			{
				dataItemsCount++;
			}

			if (dataItemsCount == 0)
			{
				ValueUtils.throwHexError(0x100002, "Neither data filename nor a data stream have been provided");
			}
			else if (dataItemsCount > 1)
			{
				ValueUtils.throwHexError(0x100002, "Either data filename or data stream should be specified, but not both");
			}

			// If there is a filename - check if file exists
			if (!ValueUtils.isNullOrEmpty(dataFileName) && !SBUtils.fileExists(dataFileName))
			{
				ValueUtils.throwHexError(0x1400002, "Data file does not exist");
			}

			// Reset verification result
			verifyResult = 1;
			// Result fields are cleared here so values from an earlier call cannot be read after
			// this one.
			resultData = SBUtils.emptyArray();
			correlationValue = SBUtils.emptyArray();

			byte[] inputDataArray;
			byte[] dataArray;

			// Read the input into a local byte array
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				// The file stream is closed in finally even when reading fails.
				TElStream fileStream = new TElFileStream(inputFileName, 66);
				try
				{
					inputDataArray = SBStreams.streamReadAll(fileStream);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (inputStream != null)
				{
					TElStream stream;
					// With tempPath set the caller's stream is buffered through a temporary file,
					// otherwise in memory; either way its whole content is read into one array.
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(inputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, inputStream);
					}

					try
					{
						inputDataArray = SBStreams.streamReadAll(stream);
					}
					finally
					{
						stream.close();
					}
				}
				else
				{
					inputDataArray = ValueUtils.cloneBytes(inputData);
				}
			}

			// Read the data into a local byte array
			if (!ValueUtils.isNullOrEmpty(dataFileName))
			{
				TElStream fileStream = new TElFileStream(dataFileName, 66);
				try
				{
					dataArray = SBStreams.streamReadAll(fileStream);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (dataStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(dataStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, dataStream);
					}

					try
					{
						dataArray = SBStreams.streamReadAll(stream);
					}
					finally
					{
						stream.close();
					}
				}
				else
				{
					dataArray = ValueUtils.cloneBytes(dataInput);
				}
			}
			beginRequest();
			{
				cryptoParams = new TElKMIPCryptographicParameters();
				int tempAlgorithm;
				if (!ValueUtils.isNullOrEmpty(encryptionAlgorithmString))
				{
					// Only asymmetric algorithm names are accepted here; a symmetric name fails.
					tempAlgorithm = KmipMappings.asymmetricAlgorithmId(encryptionAlgorithmString);
					if (tempAlgorithm == -1)
					{
						ValueUtils.throwHexError(0x100001, "Unsupported encryption algorithm");
					}
					cryptoParams.setCryptographicAlgorithm(tempAlgorithm);
				}
				cryptoParams.setHashAlgorithm(hashAlgorithmId);

				if (!ValueUtils.isNullOrEmpty(signatureAlgorithmString))
				{
					// The signature algorithm name is mapped to a padding method id.
					tempAlgorithm = KmipMappings.paddingMethodId(signatureAlgorithmString);
					cryptoParams.setPaddingMethod(tempAlgorithm);
				}
				kmipClient.signatureVerify(uniqueId, cryptoParams, dataArray, inputDataArray, null, false, false, null);
			}
			completeRequest();

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Decrypts the input on the server with the key given by uniqueId and stores the plaintext in
	 * outputBytes and, if set, an output file or stream. With blockSize above 0 the input is sent
	 * in chunks, one request each, passing back the correlation value and flags that mark the
	 * first and last chunk. Algorithm names are looked up as symmetric first, then asymmetric. The
	 * loop stops on the first error and the method throws it.
	 */
	public final void decryptData(String uniqueId, String encryptionAlgorithmString, byte[] initVector, String blockModeString, String paddingString, int tagLength)
	{
		try
		{
			byte[] inputDataArray;
			TElKMIPCryptographicParameters cryptoParams;
			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}

			int inputItemsCount = 0;
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				inputItemsCount++;
			}
			if (inputStream != null)
			{
				inputItemsCount++;
			}
			if (inputData != null && inputData.length > 0)
			{
				inputItemsCount++;
			}

			if (inputItemsCount == 0)
			{
				ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");
			}
			else if (inputItemsCount > 1)
			{
				ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");
			}

			if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			{
				ValueUtils.throwHexError(0x1400002, "The input file does not exist");
			}

			if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null)
			{
				ValueUtils.throwHexError(0x100002, "Either output filename or output stream should be specified, but not both");
			}

			// Read the input into a local byte array
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				TElStream fileStream = new TElFileStream(inputFileName, 66);
				try
				{
					inputDataArray = SBStreams.streamReadAll(fileStream);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (inputStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(inputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, inputStream);
					}

					try
					{
						inputDataArray = SBStreams.streamReadAll(stream);
					}
					finally
					{
						stream.close();
					}
				}
				else
				{
					inputDataArray = ValueUtils.cloneBytes(inputData);
				}
			}

			// Make sure result buffer and correlation value are clear
			resultData = SBUtils.emptyArray();
			correlationValue = SBUtils.emptyArray();

			// Position of the next chunk when the input is processed in blocks
			int streamingPointer = 0;

			// Main loop
			do
			{
				int streamingCount;
				if (inputDataArray == null)
				{
					streamingCount = 0;
				}
				else
				{
					streamingCount = inputDataArray.length;
				}
				boolean fromStart;
				// Worked example with blockSize 100 and 250 bytes: the first pass has pointer 0
				// and 100 < 250, so fromStart is true and 100 bytes go out; the second has pointer
				// 100 and 200 < 250, so both flags are false; the third has pointer 200 and 300 >=
				// 250, so fromEnd is true and the last 50 bytes go out. With blockSize 0, or at
				// least the input length, one request carries everything and both flags stay
				// false.
				if (blockSize > 0 && streamingPointer == 0 && blockSize < streamingCount)
				{
					fromStart = true;
				}
				else
				{
					fromStart = false;
				}
				boolean fromEnd;
				if (blockSize > 0 && streamingPointer != 0 && blockSize + streamingPointer >= streamingCount)
				{
					fromEnd = true;
				}
				else
				{
					fromEnd = false;
				}

				// beginRequest runs outside the inner try, so an exception it throws skips the
				// lastError capture and leaves through the outer catch.
				beginRequest();
				cryptoParams = new TElKMIPCryptographicParameters();
				try
				{
					int tempAlgorithm;
					if (!ValueUtils.isNullOrEmpty(encryptionAlgorithmString))
					{
						tempAlgorithm = KmipMappings.symmetricAlgorithmId(encryptionAlgorithmString);
						if (tempAlgorithm == -1)
						{
							tempAlgorithm = KmipMappings.asymmetricAlgorithmId(encryptionAlgorithmString);
							if (tempAlgorithm == -1)
							{
								ValueUtils.throwHexError(0x100001, "Unsupported encryption algorithm");
							}
						}
						cryptoParams.setCryptographicAlgorithm(tempAlgorithm);
					}
					if (!ValueUtils.isNullOrEmpty(blockModeString))
					{
						tempAlgorithm = KmipMappings.blockCipherModeId(blockModeString);
						cryptoParams.setBlockCipherMode(tempAlgorithm);
					}
					if (!ValueUtils.isNullOrEmpty(paddingString))
					{
						tempAlgorithm = KmipMappings.paddingMethodId(paddingString);
						cryptoParams.setPaddingMethod(tempAlgorithm);
					}
					if (tagLength > 0)
					{
						cryptoParams.setTagLength(tagLength);
					}

					// Determine if streaming mode should be used
					if (blockSize > 0)
					{
						// streamingCount becomes the bytes left, capped at blockSize, and then
						// advances the pointer; on empty input it is 0, so one request is sent
						// with no data and the loop ends.
						streamingCount = Math.min(blockSize, (inputDataArray != null ? inputDataArray.length : 0) - streamingPointer);
						kmipClient.decrypt(uniqueId, cryptoParams, SBBufferUtils.cloneArray(inputDataArray, streamingPointer, streamingCount), initVector, correlationValue, fromStart, fromEnd, null);
					}
					else
					{
						kmipClient.decrypt(uniqueId, cryptoParams, inputDataArray, initVector, correlationValue, fromStart, fromEnd, null);
					}

					// Increase pointer
					streamingPointer += streamingCount;
					completeRequest();
				}
				catch (Exception ee)
				{
					// An exception from the request becomes lastError and ends the loop, and is
					// thrown below with code 0x1400001.
					lastError = ee.getMessage();
					break;
				}
			}
			while (streamingPointer < (inputDataArray != null ? inputDataArray.length : 0) && ValueUtils.isNullOrEmpty(lastError));

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			// Keep a copy of the result
			outputBytes = SBBufferUtils.cloneArray(resultData);

			// Write the result to the output file or stream, if one is set
			if (!ValueUtils.isNullOrEmpty(outputFileName))
			{
				// The output file is closed in finally after the write; having both a file name
				// and a stream was rejected before any request.
				TElStream fileStream = new TElFileStream(outputFileName, 65);
				try
				{
					SBStreams.streamWrite(fileStream, resultData);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (outputStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(null, outputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, outputStream);
					}

					try
					{
						SBStreams.streamWrite(stream, resultData);
					}
					finally
					{
						stream.close();
					}
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Uploads asymmetric key material as separate private and public key objects and returns the
	 * private id, extraText and the public id, with either side empty when not uploaded. The
	 * private key goes first, only with includeKey set and secret material present; the public
	 * key, when present, is registered with a 259 link to the private key. When both exist, one
	 * final batch optionally activates both and adds a 258 link from the private key to the public
	 * key. A failed public upload destroys the private key already created.
	 */
	public final String registerKeyMaterial(TElPublicKeyMaterial keyMaterial, String groupName, boolean includeKey, boolean activate)
	{
		try
		{
			String result;
			String publicKeyId;
			String privateKeyId;
			TElKMIPPublicKeyObject publicKeyObject;
			TElKMIPPrivateKeyObject privateKeyObject;

			publicKeyId = "";
			// Example: includeKey false leaves privateKeyId empty, so no link is added and the
			// result is extraText followed by the public id.
			if (!includeKey || !keyMaterial.getSecretKey())
			{
				privateKeyId = "";
			}
			else
			{
				privateKeyObject = TElKMIPUtils.setPrivateKey(keyMaterial, 0);
				beginRequest();
				{
					TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
					attributes.addCryptographicUsageMask(911);

					if (!SBStrUtils.stringIsEmpty(groupName))
					{
						attributes.addObjectGroup(groupName, 0);
					}
					kmipClient.registerObject(4, privateKeyObject, attributes, null);
				}
				completeRequest();
				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}
				privateKeyId = objectIds[0];
			}
			if (keyMaterial.getPublicKey())
			{
				publicKeyObject = TElKMIPUtils.setPublicKey(keyMaterial, 0);
				beginRequest();
				{
					TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
					attributes.addCryptographicUsageMask(911);

					if (!SBStrUtils.stringIsEmpty(groupName))
					{
						attributes.addObjectGroup(groupName, 0);
					}
					if (!ValueUtils.isNullOrEmpty(privateKeyId))
					{
						attributes.addLink(259, privateKeyId, 0);
					}
					kmipClient.registerObject(3, publicKeyObject, attributes, null);
				}
				completeRequest();
				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					// Saved before destroyObject, whose own requests clear lastError.
					String registerError = lastError;
					if (!ValueUtils.isNullOrEmpty(privateKeyId))
					{
						destroyObject(privateKeyId);
					}
					ValueUtils.throwHexError(0x1400001, registerError);
				}
				publicKeyId = objectIds[0];
			}
			// Activation happens only when both ids exist, so a public-only upload is not
			// activated here.
			if (!ValueUtils.isNullOrEmpty(privateKeyId) && !ValueUtils.isNullOrEmpty(publicKeyId))
			{
				beginRequest();
				if (activate)
				{
					kmipClient.activateObject(privateKeyId, null);
					kmipClient.activateObject(publicKeyId, null);
				}
				kmipClient.addAttribute(new TElKMIPLinkAttribute(258, publicKeyId, 0), privateKeyId, null);
				completeRequest();
			}
			result = privateKeyId;
			result = (result == null ? extraText : (extraText == null ? result : result + extraText));
			result = (result == null ? publicKeyId : (publicKeyId == null ? result : result.concat(publicKeyId)));
			return result;
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Uses the server's result message, or when that is empty the result reason number as decimal
	 * text, so the returned text is never empty.
	 */
	public static String describeResult(TElKMIPResponseBatchItem e)
	{
		String result = "";
		result = e.getResultMessage();
		if (ValueUtils.isNullOrEmpty(result))
		{
			result = Integer.toString(e.getResultReason());
		}
		return result;
	}

	/**
	 * Accepts 0, 1 or 2 only; baseUrl is not checked here, so a kmip or kmips URL with 1 or 2 is
	 * rejected later, by sendRequest.
	 */
	public final void setEncoding(int value)
	{
		if ((value < 0) || (value > 2))
		{
			ValueUtils.throwHexError(0x100004, "Unsupported KMIP encoding");
		}
		encodingType = value;
	}

	/**
	 * Resets the base handler's state, then rebuilds the KMIP client and restores every field
	 * default through initialize.
	 */
	@Override
	public final void reset() throws ClassNotFoundException
	{
		super.reset();
		initialize();
	}

	/**
	 * Finds objects and fills objectStore with them. objectTypes is a bitmask with one locate
	 * request per bit: 0x1 sends object type 1, 0x2 type 2, 0x4 type 3 and 0x8 type 4, each with
	 * the same count and offset; a value of 0 or less sends one locate with no attribute filter.
	 * Unless the filter is objectid, a single batched GetAttributes then fetches ten attributes
	 * for each found object.
	 */
	public final void locateObjects(int objectTypes, String filter, int offset, int count, boolean includeAttributes)
	{
		try
		{
			TElKMIPAttributesList attributes;

			// Accepted filters are empty, * and objectid, the last compared ignoring case.
			if (!SBStrUtils.stringIsEmpty(filter) && !SBStrUtils.stringEquals(filter, "*") && !SBStrUtils.stringEquals(filter, "objectid", true))
			{
				ValueUtils.throwHexError(0x100004, "Unsupported filter parameter");
			}

			// Cleared once, before all requests, so results from every selected type accumulate.
			objectStore.clearElements();

			if (objectTypes > 0)
			{

				if ((objectTypes & 0x1) != 0)
				{
					beginRequest();

					attributes = new TElKMIPAttributesList();
					attributes.addObjectType(1);
					kmipClient.locate(attributes, count, offset, 1, includeAttributes ? 1 : 0, null);
					completeRequest();

					if (!ValueUtils.isNullOrEmpty(lastError))
					{
						ValueUtils.throwHexError(0x1400001, lastError);
					}
				}

				if ((objectTypes & 0x2) != 0)
				{
					beginRequest();

					attributes = new TElKMIPAttributesList();
					attributes.addObjectType(2);
					kmipClient.locate(attributes, count, offset, 1, includeAttributes ? 1 : 0, null);
					completeRequest();

					if (!ValueUtils.isNullOrEmpty(lastError))
					{
						ValueUtils.throwHexError(0x1400001, lastError);
					}
				}

				if ((objectTypes & 0x4) != 0)
				{
					beginRequest();

					attributes = new TElKMIPAttributesList();
					attributes.addObjectType(3);
					kmipClient.locate(attributes, count, offset, 1, includeAttributes ? 1 : 0, null);
					completeRequest();

					if (!ValueUtils.isNullOrEmpty(lastError))
					{
						ValueUtils.throwHexError(0x1400001, lastError);
					}
				}

				if ((objectTypes & 0x8) != 0)
				{
					beginRequest();

					attributes = new TElKMIPAttributesList();
					attributes.addObjectType(4);
					kmipClient.locate(attributes, count, offset, 1, includeAttributes ? 1 : 0, null);
					completeRequest();

					if (!ValueUtils.isNullOrEmpty(lastError))
					{
						ValueUtils.throwHexError(0x1400001, lastError);
					}
				}
			}
			else
			{
				beginRequest();
				kmipClient.locate(null, count, offset, 1, includeAttributes ? 1 : 0, null);
				completeRequest();

				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}
			}

			// With filter objectid the entries keep only their identifiers; any other accepted
			// filter triggers the details request.
			if ((objectStore.items.size() > 0) && !SBStrUtils.stringEquals(filter, "objectid", true))
			{
				collectingAttributes = true;
				try
				{
					String[] attributeNames = null;
					attributeNames = ValueUtils.resizeStrings(attributeNames, 10);
					attributeNames[0] = "Object Type";
					attributeNames[1] = "Object Group";
					attributeNames[2] = "Name";
					attributeNames[3] = "Cryptographic Algorithm";
					attributeNames[4] = "Cryptographic Length";
					attributeNames[5] = "Certificate Length";
					attributeNames[6] = "Certificate Subject";
					attributeNames[7] = "Digest";
					attributeNames[8] = "Cryptographic Usage Mask";
					attributeNames[9] = "Activation Date";

					beginRequest();
					// One GetAttributes per entry, all in a single message; the callback matches
					// each reply to its entry by identifier.
					for (int i = 0; i < objectStore.items.size(); i++)
					{
						kmipClient.getAttributes(objectStore.items.get(i).name, attributeNames, null);
					}
					completeRequest();

					if (!ValueUtils.isNullOrEmpty(lastError))
					{
						ValueUtils.throwHexError(0x1400001, lastError);
					}
				}
				finally
				{
					// Reset in finally so an error does not leave later GetAttributes replies in
					// collecting mode.
					collectingAttributes = false;
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Empties outputFileName, so results go only to outputBytes and any outputStream.
	 */
	public final void clearOutputFileName(String outputFileName2)
	{
		outputFileName = "";
	}

	/**
	 * On a server hello over the HTTP transport, reads the PSK identity hint from the peer
	 * extensions; a non-empty hint is stored in Events.pskIdentityHint and reported to the
	 * listener both as a notification and as a PSK event with the remote endpoint.
	 */
	@Override
	public final void onExtensionsReceived(EventSender source, TSBSSLExtensionDisposition disposition)
	{
		if (transport instanceof TElKMIPHTTPTransport && disposition == TSBSSLExtensionDisposition.tedServerHello)
		{
			TElCustomSSLExtensions peerExtensions = ((TElKMIPHTTPTransport) transport).getClient().getPeerExtensions();
			String hint = (peerExtensions instanceof TElServerSSLExtensions ? (TElServerSSLExtensions) peerExtensions : null).getPSKIdentityHint();
			if (!ValueUtils.isNullOrEmpty(hint))
			{
				Events.pskIdentityHint = hint;
				if (listener != null)
				{
					listener.fireNotification("TLSExtensions.PreSharedIdentityHint", hint);
					listener.fireTLSPSK(ConnectionInfo.getRemoteEndpoint(source), hint);
				}
			}
		}
	}

	/**
	 * Handles four extra properties by name, ignoring case: MajorProtocolVersion,
	 * MinorProtocolVersion and BlockSize are parsed as numbers and narrowed to int by the cast,
	 * keeping the low 32 bits, while TempPath is stored as given. All other names go to the base
	 * class. A parse failure raises an Invalid Int32 value error carrying the text.
	 */
	@Override
	public final void setProperty(String property, String value)
	{
		// Custom properties
		if (ValueUtils.equalsIgnoreCaseNullable(property, "MajorProtocolVersion"))
		{
			try
			{
				majorVersion = (int) ValueUtils.parseLongValue(value);
			}
			catch (Throwable _conv_error)
			{
				ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]
				{
						value
				});
			}
			return;
		}
		if (ValueUtils.equalsIgnoreCaseNullable(property, "MinorProtocolVersion"))
		{
			try
			{
				minorVersion = (int) ValueUtils.parseLongValue(value);
			}
			catch (Throwable _conv_error)
			{
				ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]
				{
						value
				});
			}
			return;
		}
		if (ValueUtils.equalsIgnoreCaseNullable(property, "BlockSize"))
		{
			try
			{
				blockSize = (int) ValueUtils.parseLongValue(value);
			}
			catch (Throwable _conv_error)
			{
				ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]
				{
						value
				});
			}
			return;
		}
		if (ValueUtils.equalsIgnoreCaseNullable(property, "TempPath"))
		{
			tempPath = value;
			return;
		}
		// Base properties
		super.setProperty(property, value);
	}

	/**
	 * Signs the input on the server with the key given by uniqueId, sending it in one request or,
	 * with blockSize above 0, in chunks chained by correlationValue as in decryptData. The hash
	 * defaults to id 4, and a name that maps to -1 is rejected before any request; the encryption
	 * algorithm must be an asymmetric name. The signature ends up in resultData and outputBytes
	 * and, if set, the output file or stream.
	 */
	public final void signData(String uniqueId, String encryptionAlgorithmString, String signatureAlgorithmString, String hashAlgorithmString, boolean inputIsHash)
	{
		try
		{
			TElKMIPCryptographicParameters cryptoParams;

			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}
			if (inputIsHash)
			{
				ValueUtils.throwHexError(0x100001, "Unsupported InputIsHash mode");
			}

			int inputItemsCount = 0;
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				inputItemsCount++;
			}
			if (inputStream != null)
			{
				inputItemsCount++;
			}
			if (inputData != null && inputData.length > 0)
			{
				inputItemsCount++;
			}

			if (inputItemsCount == 0)
			{
				ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");
			}
			else if (inputItemsCount > 1)
			{
				ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");
			}

			if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			{
				ValueUtils.throwHexError(0x1400002, "The input file does not exist");
			}

			if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null)
			{
				ValueUtils.throwHexError(0x100002, "Either output filename or output stream should be specified, but not both");
			}

			int hashAlgorithm = 4;
			if (!SBStrUtils.stringIsEmpty(hashAlgorithmString))
			{
				hashAlgorithm = SBKMIPCommon.kmipHashAlgorithm(CryptoMappings.hashIdFromName(hashAlgorithmString));
			}
			if (hashAlgorithm == -1)
			{
				ValueUtils.throwHexError(0x100002, "Unsupported hash algorithm");
			}

			// Read the input into a local byte array
			byte[] inputDataArray;
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				TElStream fileStream = new TElFileStream(inputFileName, 66);
				try
				{
					inputDataArray = SBStreams.streamReadAll(fileStream);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (inputStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(inputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, inputStream);
					}

					try
					{
						inputDataArray = SBStreams.streamReadAll(stream);
					}
					finally
					{
						stream.close();
					}
				}
				else
				{
					inputDataArray = ValueUtils.cloneBytes(inputData);
				}
			}

			// Make sure result buffer and correlation value are clear
			resultData = SBUtils.emptyArray();
			correlationValue = SBUtils.emptyArray();

			// Position of the next chunk when the input is processed in blocks
			int streamingPointer = 0;

			// Main loop
			do
			{
				int streamingCount;
				if (inputDataArray == null)
				{
					streamingCount = 0;
				}
				else
				{
					streamingCount = inputDataArray.length;
				}
				boolean fromStart;
				if (blockSize > 0 && streamingPointer == 0 && blockSize < streamingCount)
				{
					fromStart = true;
				}
				else
				{
					fromStart = false;
				}
				boolean fromEnd;
				if (blockSize > 0 && streamingPointer != 0 && blockSize + streamingPointer >= streamingCount)
				{
					fromEnd = true;
				}
				else
				{
					fromEnd = false;
				}

				beginRequest();
				cryptoParams = new TElKMIPCryptographicParameters();
				try
				{
					int tempAlgorithm;
					if (!ValueUtils.isNullOrEmpty(encryptionAlgorithmString))
					{
						tempAlgorithm = KmipMappings.asymmetricAlgorithmId(encryptionAlgorithmString);
						if (tempAlgorithm == -1)
						{
							ValueUtils.throwHexError(0x100001, "Unsupported encryption algorithm");
						}
						cryptoParams.setCryptographicAlgorithm(tempAlgorithm);
					}
					// The hash id is sent with every chunk.
					cryptoParams.setHashAlgorithm(hashAlgorithm);

					if (!ValueUtils.isNullOrEmpty(signatureAlgorithmString))
					{
						tempAlgorithm = KmipMappings.paddingMethodId(signatureAlgorithmString);
						cryptoParams.setPaddingMethod(tempAlgorithm);
					}

					// Determine if streaming mode should be used
					if (blockSize > 0)
					{
						streamingCount = Math.min(blockSize, (inputDataArray != null ? inputDataArray.length : 0) - streamingPointer);
						kmipClient.sign(uniqueId, cryptoParams, SBBufferUtils.cloneArray(inputDataArray, streamingPointer, streamingCount), correlationValue, fromStart, fromEnd, null);
					}
					else
					{
						kmipClient.sign(uniqueId, cryptoParams, inputDataArray, correlationValue, fromStart, fromEnd, null);
					}
					// Increase pointer
					streamingPointer += streamingCount;
					completeRequest();
				}
				catch (Exception ee)
				{
					lastError = ee.getMessage();
					break;
				}
			}
			while (streamingPointer < (inputDataArray != null ? inputDataArray.length : 0) && ValueUtils.isNullOrEmpty(lastError));

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			// Keep a copy of the result
			outputBytes = SBBufferUtils.cloneArray(resultData);

			// Write the result to the output file or stream, if one is set
			if (!ValueUtils.isNullOrEmpty(outputFileName))
			{
				TElStream fileStream = new TElFileStream(outputFileName, 65);
				try
				{
					SBStreams.streamWrite(fileStream, resultData);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (outputStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(null, outputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, outputStream);
					}

					try
					{
						SBStreams.streamWrite(stream, resultData);
					}
					finally
					{
						stream.close();
					}
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Adds, changes or deletes one attribute. The name may carry an index as name:index: Name:1
	 * gives name Name and index 1, plain Name gives index 0, and more than one colon is rejected.
	 * With erase set the attribute at that index is deleted; otherwise the current value is read
	 * first, and an empty result leads to addAttribute while a non-empty one leads to
	 * modifyAttribute.
	 */
	public final void setAttribute(String uniqueId, String attributeName, String attributeValue2, boolean erase)
	{
		try
		{
			String attrName;
			int attrIndex;
			TElKMIPAttribute attribute;

			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}
			if (ValueUtils.isNullOrEmpty(attributeName))
			{
				ValueUtils.throwHexError(0x100001, "No attribute name specified");
			}

			// The name may carry an index as "name:index"
			String[] components = SBStrUtils.stringSplit(attributeName, ':', true);
			if ((components != null) && (components.length == 2))
			{
				attrName = components[0];
				try
				{
					attrIndex = SBStrUtils.strToInt(components[1]);
				}
				catch (Throwable _conv_error)
				{
					// The return keeps attrName and attrIndex definitely assigned for the
					// compiler, which treats throwHexError as a call that may return.
					ValueUtils.throwHexError(0x100001, "Invalid attribute name");
					return;
				}
			}
			else
			{
				if (components != null && components.length == 1)
				{
					attrName = attributeName;
					attrIndex = 0;
				}
				else
				{
					ValueUtils.throwHexError(0x100001, "Invalid attribute name");
					return;
				}
			}

			if (erase)
			{
				beginRequest();
				kmipClient.deleteAttribute(attrName, attrIndex, uniqueId, null);
				completeRequest();

				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}
			}
			else
			{
				if (ValueUtils.isNullOrEmpty(attributeValue2))
				{
					ValueUtils.throwHexError(0x100001, "No attribute value specified");
				}

				String value = "";
				// Clearing the field first makes an attribute absent from the reply read as empty,
				// which selects the add path.
				this.attributeValue = value;
				singleAttributeMode = true;
				try
				{
					String[] attributeNames = null;
					attributeNames = ValueUtils.resizeStrings(attributeNames, 1);
					attributeNames[0] = attrName;
					beginRequest();
					kmipClient.getAttributes(uniqueId, attributeNames, null);
					completeRequest();

					if (!ValueUtils.isNullOrEmpty(lastError))
					{
						ValueUtils.throwHexError(0x1400001, lastError);
					}
				}
				finally
				{
					singleAttributeMode = false;
				}

				// The value text is turned into an attribute object for that name; a null result
				// is rejected as an invalid value.
				if ((attribute = KmipMappings.createAttribute(attrName, attributeValue2)) == null)
				{
					ValueUtils.throwHexError(0x100001, "Invalid attribute value");
				}

				// The index parsed from name:index travels with the new attribute in the add or
				// modify request.
				attribute.setIndex(attrIndex);
				beginRequest();
				// A missing attribute is added, an existing one is modified
				if (SBStrUtils.stringIsEmpty(this.attributeValue))
				{
					kmipClient.addAttribute(attribute, uniqueId, null);
				}
				else
				{
					kmipClient.modifyAttribute(attribute, uniqueId, null);
				}
				completeRequest();

				if (!ValueUtils.isNullOrEmpty(lastError))
				{
					ValueUtils.throwHexError(0x1400001, lastError);
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Forwards the session details and the reconnected array to the listener.
	 */
	@Override
	public final void handleSessionEstablished(String endpoint, String host, String cipher, byte[] sessionId, boolean[] reconnected)
	{
		if (listener != null)
		{
			listener.fireTLSEstablished(endpoint, host, cipher, sessionId, reconnected);
		}
	}

	/**
	 * Forwards an external signing request to the listener with an empty first argument.
	 */
	@Override
	public final void handleRemoteSignResult(String endpoint, String host, String port, String[] args)
	{
		if (listener != null)
		{
			listener.fireExternalSign("", endpoint, host, port, args);
		}
	}

	/**
	 * Encrypts the input on the server with the same source rules, chunking and output handling as
	 * decryptData, and also records the server's IV, counter or nonce in ivCounterNonce. A null or
	 * empty initVector sets the random IV flag in the cryptographic parameters.
	 */
	public final void encryptData(String uniqueId, String encryptionAlgorithmString, byte[] initVector, String blockModeString, String paddingString, int tagLength)
	{
		try
		{
			byte[] inputDataArray;
			TElKMIPCryptographicParameters cryptoParams;

			if (ValueUtils.isNullOrEmpty(uniqueId))
			{
				ValueUtils.throwHexError(0x100001, "No unique identified specified");
			}

			int inputItemsCount = 0;
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				inputItemsCount++;
			}
			if (inputStream != null)
			{
				inputItemsCount++;
			}
			if (inputData != null && inputData.length > 0)
			{
				inputItemsCount++;
			}

			if (inputItemsCount == 0)
			{
				ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");
			}
			else if (inputItemsCount > 1)
			{
				ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");
			}

			if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			{
				ValueUtils.throwHexError(0x1400002, "The input file does not exist");
			}

			if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null)
			{
				ValueUtils.throwHexError(0x100002, "Either output filename or output stream should be specified, but not both");
			}

			// Read the input into a local byte array
			if (!ValueUtils.isNullOrEmpty(inputFileName))
			{
				TElStream fileStream = new TElFileStream(inputFileName, 66);
				try
				{
					inputDataArray = SBStreams.streamReadAll(fileStream);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (inputStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(inputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, inputStream);
					}

					try
					{
						inputDataArray = SBStreams.streamReadAll(stream);
					}
					finally
					{
						stream.close();
					}
				}
				else
				{
					inputDataArray = ValueUtils.cloneBytes(inputData);
				}
			}

			// Make sure result buffer and correlation value are clear
			resultData = SBUtils.emptyArray();
			correlationValue = SBUtils.emptyArray();
			// Cleared here so ivCounterNonce reflects only this call; the encrypt callback sets it
			// only when a value comes back.
			ivCounterNonce = "";

			// Position of the next chunk when the input is processed in blocks
			int streamingPointer = 0;

			// Main loop
			do
			{
				int streamingCount;
				if (inputDataArray == null)
				{
					streamingCount = 0;
				}
				else
				{
					streamingCount = inputDataArray.length;
				}
				boolean fromStart;
				if (blockSize > 0 && streamingPointer == 0 && blockSize < streamingCount)
				{
					fromStart = true;
				}
				else
				{
					fromStart = false;
				}
				boolean fromEnd;
				if (blockSize > 0 && streamingPointer != 0 && blockSize + streamingPointer >= streamingCount)
				{
					fromEnd = true;
				}
				else
				{
					fromEnd = false;
				}

				beginRequest();
				cryptoParams = new TElKMIPCryptographicParameters();
				try
				{
					int tempAlgorithm;
					if (!ValueUtils.isNullOrEmpty(encryptionAlgorithmString))
					{
						tempAlgorithm = KmipMappings.symmetricAlgorithmId(encryptionAlgorithmString);
						if (tempAlgorithm == -1)
						{
							tempAlgorithm = KmipMappings.asymmetricAlgorithmId(encryptionAlgorithmString);
							if (tempAlgorithm == -1)
							{
								ValueUtils.throwHexError(0x100001, "Unsupported encryption algorithm");
							}
						}
						cryptoParams.setCryptographicAlgorithm(tempAlgorithm);
					}
					if (!ValueUtils.isNullOrEmpty(blockModeString))
					{
						tempAlgorithm = KmipMappings.blockCipherModeId(blockModeString);
						cryptoParams.setBlockCipherMode(tempAlgorithm);
					}
					if (!ValueUtils.isNullOrEmpty(paddingString))
					{
						tempAlgorithm = KmipMappings.paddingMethodId(paddingString);
						cryptoParams.setPaddingMethod(tempAlgorithm);
					}
					if (tagLength > 0)
					{
						cryptoParams.setTagLength(tagLength);
					}
					cryptoParams.setRandomIV(initVector == null || initVector.length == 0);

					// Determine if streaming mode should be used
					if (blockSize > 0)
					{
						streamingCount = Math.min(blockSize, (inputDataArray != null ? inputDataArray.length : 0) - streamingPointer);
						kmipClient.encrypt(uniqueId, cryptoParams, SBBufferUtils.cloneArray(inputDataArray, streamingPointer, streamingCount), initVector, correlationValue, fromStart, fromEnd, null);
					}
					else
					{
						kmipClient.encrypt(uniqueId, cryptoParams, inputDataArray, initVector, correlationValue, fromStart, fromEnd, null);
					}

					// Increase pointer
					streamingPointer += streamingCount;
					completeRequest();
				}
				catch (Exception ee)
				{
					lastError = ee.getMessage();
					break;
				}
			}
			while (streamingPointer < (inputDataArray != null ? inputDataArray.length : 0) && ValueUtils.isNullOrEmpty(lastError));

			if (!ValueUtils.isNullOrEmpty(lastError))
			{
				ValueUtils.throwHexError(0x1400001, lastError);
			}

			// Keep a copy of the result
			outputBytes = SBBufferUtils.cloneArray(resultData);

			// Write the result to the output file or stream, if one is set
			if (!ValueUtils.isNullOrEmpty(outputFileName))
			{
				TElStream fileStream = new TElFileStream(outputFileName, 65);
				try
				{
					SBStreams.streamWrite(fileStream, resultData);
				}
				finally
				{
					fileStream.close();
				}
			}
			else
			{
				if (outputStream != null)
				{
					TElStream stream;
					if (ValueUtils.isNullOrEmpty(tempPath))
					{
						stream = new TElMemoryStream(null, outputStream);
					}
					else
					{
						stream = new TElTempFileStream(tempPath, outputStream);
					}

					try
					{
						SBStreams.streamWrite(stream, resultData);
					}
					finally
					{
						stream.close();
					}
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Passes the result array to the listener's certificate validation event.
	 */
	@Override
	public final void validateChain(String endpoint, String host, boolean[] result)
	{
		if (listener != null)
		{
			listener.fireTLSCertValidate(endpoint, host, result);
		}
	}

	/**
	 * Passes the cont array to the listener's handshake event.
	 */
	@Override
	public final void prepareSession(String endpoint, boolean[] cont)
	{
		if (listener != null)
		{
			listener.fireTLSHandshake(endpoint, cont);
		}
	}

	/**
	 * Stores a copy of the given certificate, or clears it on null. Passing the object already
	 * held does nothing, so no new copy is made in that case.
	 */
	public final void setPinnedCertificate(CertificateSpec value)
	{
		if (value != pinnedCertificate)
		{
			if (pinnedCertificate != null)
			{
				pinnedCertificate = null;
			}
			if (value != null)
			{
				pinnedCertificate = new CertificateSpec();
				pinnedCertificate.copyFrom(value);
			}
		}
	}

	/**
	 * Stores a copy of the given key record, or clears it on null; passing the record already held
	 * does nothing.
	 */
	public final void setPinnedKey(KeyMaterialRecord value)
	{
		if (value != pinnedKey)
		{
			if (pinnedKey != null)
			{
				pinnedKey = null;
			}
			if (value != null)
			{
				pinnedKey = new KeyMaterialRecord();
				pinnedKey.copyFrom(value);
			}
		}
	}

	/**
	 * Sends one encoded request and leaves transport failures in lastError instead of throwing. It
	 * checks baseUrl and userName, records and reports the request, clears lastError and
	 * responseBytes, then builds a fresh transport from the URL scheme: kmip and kmips need TTLV
	 * encoding and use the TLS transport, with its TLS client enabled only for kmips; http and
	 * https use the HTTP transport. Any other scheme is rejected. A status other than 200 becomes
	 * an error text with the code and reason phrase.
	 */
	public final void sendRequest(byte[] requestBytes)
	{
		try
		{
			if (ValueUtils.isNullOrEmpty(baseUrl))
			{
				ValueUtils.throwHexError(0x100002, "No base URL provided");
			}
			if (ValueUtils.isNullOrEmpty(userName))
			{
				ValueUtils.throwHexError(0x100002, "The user name is empty");
			}

			this.requestBytes = requestBytes;
			if (listener != null)
			{
				listener.fireRequest(requestBytes);
			}

			// Cleared here so that only this reply's callbacks and transport result decide
			// success.
			lastError = "";
			responseBytes = ValueUtils.resizeBytes(0, null);

			String[] schemeRef = new String[]
			{
					""
			};
			String[] userRef = new String[]
			{
					""
			};
			String[] passwordRef = new String[]
			{
					""
			};
			String[] hostRef = new String[]
			{
					""
			};
			short[] portRef = new short[]
			{
					(short) 0
			};
			String[] pathRef = new String[]
			{
					""
			};
			String[] queryRef = new String[]
			{
					""
			};
			String[] fragmentRef = new String[]
			{
					""
			};
			// Only the scheme is used from the parsed URL; the full baseUrl is still handed to the
			// transport.
			SBStrUtils.parseURL(baseUrl, true, schemeRef, userRef, passwordRef, hostRef, portRef, pathRef, queryRef, fragmentRef, "");
			String scheme = ValueUtils.unpackStringRef(schemeRef);
			ValueUtils.unpackStringRef(userRef);
			ValueUtils.unpackStringRef(passwordRef);
			ValueUtils.unpackStringRef(hostRef);
			ValueUtils.unpackShortRef(portRef);
			ValueUtils.unpackStringRef(pathRef);
			ValueUtils.unpackStringRef(fragmentRef);

			if (SBStrUtils.stringEquals(scheme, "kmip") || SBStrUtils.stringEquals(scheme, "kmips"))
			{
				if (encodingType != 0)
				{
					ValueUtils.throwHexError(0x100001, "The chosen transport type only supports TTLV encoding");
				}
				transport = new TElKMIPTLSTransport();
			}
			else
			{
				if (SBStrUtils.stringEquals(scheme, "http") || SBStrUtils.stringEquals(scheme, "https"))
				{
					transport = new TElKMIPHTTPTransport();
				}
				else
				{
					ValueUtils.throwHexError(0x100001, "Unsupported location");
				}
			}

			transport.setBaseURL(baseUrl);
			// The response event routes the reply to tsbkmipGetResponseEventCallback, which
			// decodes it and fires the completion callbacks.
			transport.setOnGetResponse(new TSBKMIPGetResponseEvent(this));
			if (transport instanceof TElKMIPTLSTransport)
			{
				if (SBStrUtils.stringEquals(scheme, "kmips"))
				{
					((TElKMIPTLSTransport) transport).getClient().setEnabled(true);
				}
				else
				{
					((TElKMIPTLSTransport) transport).getClient().setEnabled(false);
				}

				// TLS events of the new client are routed to this handler before the session
				// settings are applied.
				registerSslEvents(((TElKMIPTLSTransport) transport).getClient());

				// Apply the TLS settings
				SslConfigurator.applyClientSettings(((TElKMIPTLSTransport) transport).getClient(), dnsConfig, certificateInfo, sessionConfig);
			}
			else
			{
				if (transport instanceof TElKMIPHTTPTransport)
				{
					// For HTTP, proxy and connection settings come first, then the four auth
					// flags; SSL is turned off only when sessionConfig.tlsMode is 1, and the
					// content type follows the current encoder.
					registerSslEvents(((TElKMIPHTTPTransport) transport).getClient());

					// Apply the connection settings, then the authentication methods
					HttpProxyConfigurer.configureProxy(((TElKMIPHTTPTransport) transport).getClient(), dnsConfig, certificateInfo, sessionConfig);

					((TElKMIPHTTPTransport) transport).getClient().setUseDigestAuth(useDigestAuth);

					((TElKMIPHTTPTransport) transport).getClient().setUseNTLMAuth(useNtlmAuth);

					((TElKMIPHTTPTransport) transport).getClient().setUseKerberosAuth(useKerberosAuth);

					((TElKMIPHTTPTransport) transport).getClient().setUseOAuth2(useOAuth2);

					((TElKMIPHTTPTransport) transport).getClient().setSSLEnabled(sessionConfig.tlsMode != 1);

					((TElKMIPHTTPTransport) transport).getClient().getRequestParameters().setContentType(TElKMIPUtils.getEncoderContentType(getEncoder()));
				}
			}
			TElMemoryStream stream = new TElMemoryStream();
			try
			{
				SBStreams.streamWrite(stream, this.requestBytes);
				// Example: a reply with status 500 and reason phrase R leaves lastError as Invalid
				// request message (StatusCode: 500): R.
				int statusCode = transport.performRequest(stream);
				if (statusCode != 200)
				{
					String statusCodeString = "Invalid request message (StatusCode: " + Integer.toString(statusCode) + "): ";
					String reasonPhrase = transport.getReasonPhrase();
					if (reasonPhrase != null)
					{
						statusCodeString = statusCodeString.concat(reasonPhrase);
					}
					lastError = statusCodeString;
				}
			}
			catch (Exception ee)
			{
				// Transport exceptions are stored rather than thrown, so callers see them through
				// the usual lastError check.
				lastError = ee.getMessage();
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Returns the four extra properties as text, numbers in decimal, and passes every other name
	 * to the base class.
	 */
	@Override
	public final String getProperty(String property)
	{
		// Custom properties
		if (ValueUtils.equalsIgnoreCaseNullable(property, "MajorProtocolVersion"))
		{
			return Long.toString(majorVersion);
		}
		if (ValueUtils.equalsIgnoreCaseNullable(property, "MinorProtocolVersion"))
		{
			return Long.toString(minorVersion);
		}
		if (ValueUtils.equalsIgnoreCaseNullable(property, "BlockSize"))
		{
			return Long.toString(blockSize);
		}
		if (ValueUtils.equalsIgnoreCaseNullable(property, "TempPath"))
		{
			return tempPath;
		}
		// Base properties
		return super.getProperty(property);
	}

	/**
	 * Asks the listener for a client certificate for this endpoint and host.
	 */
	@Override
	public final void requestCertificate(String endpoint, String host)
	{
		if (listener != null)
		{
			listener.fireTLSCertNeeded(endpoint, host);
		}
	}

	/**
	 * Joins endpoint and status with a semicolon, leaving out a null part: endpoint E and status S
	 * give E;S, and a null endpoint gives ;S.
	 */
	@Override
	public final void reportCertificateStatus(String endpoint, String status)
	{
		if (listener != null)
		{
			String notification = endpoint == null ? ";" : endpoint.concat(";");
			notification = status == null ? notification : notification.concat(status);
			listener.fireNotification("TLSExtensions.CertificateStatus", notification);
		}
	}

	/**
	 * Empties inputFileName, removing the file as an input source.
	 */
	public final void clearInputFileName(String inputFileName2)
	{
		inputFileName = "";
	}

	/**
	 * Empties dataFileName, removing the file as a data source for verifySignature.
	 */
	public final void clearDataFileName(String dataFileName2)
	{
		dataFileName = "";
	}

	// Rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call site, so any throwable, checked ones
		// included, leaves unwrapped; callers write throw rethrow(t) so the compiler sees control
		// end there.
		throw (T) thrown;
	}
}
