/*
 * Verifies signed or authenticated messages, with embedded data (verifyFile) or detached data
 * (verifyDetachedFile), and falls back to raw RSA verification when a detached input is not a
 * detached PKCS#7 signature. Each entry point checks the filename, stream and byte-array inputs,
 * calls clearVerifyState, opens library streams, runs messageVerifier, collects signer
 * certificates, attributes and the first timestamp through loadSignerCerts, and finishes with
 * checkVerifyResult, which maps the result code and fires listener events. During verification
 * messageVerifier calls tsbCertIDsEventCallback, which reports each certificate ID and rebuilds
 * certStorage from recipients. resetState builds a new verifier and wires certStorage and this
 * callback into it.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertIDsEvent;
import obnorix.Base.TSBMessageSignatureType;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.Base.TSBPublicKeyVerificationResult;
import app.crypto.support.EventSender;

public final class SignatureVerifier extends ConfigPropertyHandler implements TSBCertIDsEvent.Callback {
	/**
	 * Set only when the owner implements SignatureEventListener; while it is null, cert-ID events
	 * return at once and checkVerifyResult fires no events.
	 */
	public SignatureEventListener listener;

	public TElMessageVerifier messageVerifier;
	public CertificateSpecList recipientCerts;
	public final TElMemoryCertStorage certStorage;
	public final CertificateSpecList signerCerts;
	public final AttributeList authAttributes;
	public final AttributeList unauthAttributes;
	public final CertificateSpec signerCert;
	/**
	 * Points at signerCert only after a matching signer certificate was cloned into it, and is
	 * null otherwise; tsSignerRef does the same for tsCert.
	 */
	public CertificateSpec signerCertRef;
	public final CertificateSpec tsCert;
	public CertificateSpec tsSignerRef;
	public final TimestampDetails timestampInfo;
	public CertificateSpecList recipients;
	public String tempPath;
	public boolean hasTimestamp;
	/**
	 * Set to 5 for a MAC signature and to 3 for any other type after verification; 0 after a reset
	 * or clearVerifyState.
	 */
	public int signatureType;
	public boolean signatureValid;
	public boolean chainInvalid;
	public boolean inputIsDigest;
	/**
	 * Set to 1 just before verification, then 0 on success, 2 for an invalid signature, 3 when no
	 * key or certificate is available and 4 for any other failure.
	 */
	public int verifyResult;
	public String inputFile;
	public String outputFile;
	public String dataFile;
	public InputStream inputStream;
	public OutputStream outputStream;
	public InputStream dataStream;
	public byte[] inputBytes;
	public byte[] outputBytes;
	public byte[] dataBytes;
	public int hashAlgorithm;

	public SignatureVerifier(Object owner, Object properties) {
		super(owner, properties);
		if(owner instanceof SignatureEventListener)
			listener = (SignatureEventListener)owner;
		messageVerifier = null;
		recipientCerts = new CertificateSpecList();
		certStorage = new TElMemoryCertStorage(null);
		signerCerts = new CertificateSpecList();
		authAttributes = new AttributeList();
		unauthAttributes = new AttributeList();
		signerCert = new CertificateSpec();
		signerCertRef = null;
		tsCert = new CertificateSpec();
		tsSignerRef = null;
		timestampInfo = new TimestampDetails();
		// From here recipients and recipientCerts name one list, so certificates added through
		// either one are read by loadRecipientCerts and verifyRsaDetached.
		recipients = recipientCerts = new CertificateSpecList();
		resetState();
		RetrieverRegistry.getInstance().ensureInitialized();
	}

	@Override
	public final void reset5() throws ClassNotFoundException {
		super.reset5();
		resetState();
	}

	/**
	 * Clears every collection and per-message field. inputBytes, dataBytes, outputBytes and the
	 * result fields keep their values.
	 */
	public final void resetState() {
		certStorage.clear();
		recipientCerts.onClear();
		recipientCerts.clearElements();
		signerCerts.onClear();
		signerCerts.clearElements();
		authAttributes.onClear();
		authAttributes.clearElements();
		unauthAttributes.onClear();
		unauthAttributes.clearElements();
		timestampInfo.reset();
		recipientCerts.onClear();
		recipientCerts.clearElements();
		// A new verifier has no storage or callback of its own, so both have to be wired in again
		// here.
		messageVerifier = new TElMessageVerifier(null);
		messageVerifier.setCertStorage(certStorage);
		messageVerifier.setOnCertIDs(new TSBCertIDsEvent(this));
		signerCert.reset();
		signerCertRef = null;
		tsCert.reset();
		tsSignerRef = null;
		inputFile = "";
		outputFile = "";
		dataFile = "";
		tempPath = "";
		inputStream = null;
		outputStream = null;
		dataStream = null;
		// 32767 marks a hash algorithm that has not been chosen yet
		hashAlgorithm = 32767;
		hasTimestamp = false;
		inputIsDigest = false;
		signatureType = 0;
	}

	/**
	 * These property handlers ignore propValue; each one resets a single field.
	 */
	public final void clearInputFilename(String propValue) {
		inputFile = "";
	}

	public final void clearDataFilename(String propValue) {
		dataFile = "";
	}

	public final void clearOutputFilename(String propValue) {
		outputFile = "";
	}

	public final void resetHashAlgorithm(String propValue) {
		hashAlgorithm = HashAlgorithms.hashIdFromName("");
	}

	// Returns 1 if the stream could not be parsed, 0 for other content types,
	// 2 for a signature without embedded data and 3 for one with embedded data.
	public final int detectMessageType(TElStream stream) {
		// Starts at 1, so a failed load or any exception thrown while parsing leaves the result as
		// "could not be parsed".
		int messageType = 1;
		TElPKCS7Message msg = null;
		try {
			msg = new TElPKCS7Message();
			// A return of 0 counts as a successful load. Example: signed data whose data source
			// size is 0 gives 2, which is a detached signature.
			if(msg.loadFromStream(stream, true, 0) == 0) {
				if(msg.getContentType() == TSBPKCS7ContentType.ctSignedData)
					messageType = msg.getSignedData().getDataSource().getSize() != 0 ? 3 : 2;
				else {
					if(msg.getContentType() == TSBPKCS7ContentType.ctAuthenticatedData)
						messageType = msg.getAuthenticatedData().getDataSource().getSize() != 0 ? 3 : 2;
					else
						messageType = 0;
				}
			}
		}
		catch(Throwable t) { }
		// Rewinds even after a failure, so callers can read the same stream again from the start.
		// verifyDetachedFile relies on this.
		stream.setPosition(0L);
		return messageType;
	}

	/**
	 * Checks the inputs with the same rules as the verify methods and probes the message type
	 * without verifying anything. The stream it opens is closed even if detection throws.
	 */
	public final int getMessageType() {
		if (ValueUtils.isNullOrEmpty(inputFile) && inputStream == null && (inputBytes == null || inputBytes.length == 0))
			ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
		if (!ValueUtils.isNullOrEmpty(inputFile) && inputStream != null)
			ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
		if (!ValueUtils.isNullOrEmpty(inputFile) && !SBUtils.fileExists(inputFile))
			ValueUtils.throwHexError(28311553, "The input file does not exist");
		int result;
		TElStream stream = null;
		// A filename wins. With no stream, inputBytes is used. A caller's stream is buffered in
		// memory, or in a temporary file under tempPath when one is set.
		if (!ValueUtils.isNullOrEmpty(inputFile))
			stream = new TElFileStream(inputFile, 66);
		else if (inputStream == null)
			stream = CodeUtils.toMemoryStream(inputBytes);
		else if (ValueUtils.isNullOrEmpty(tempPath))
			stream = new TElMemoryStream(inputStream);
		else
			stream = new TElTempFileStream(tempPath, inputStream);
		try {
			result = detectMessageType(stream);
		} finally {
			stream.close();
		} 
		return result;
	}

	/**
	 * Rebuilds certStorage from recipients on every call, so removed recipients do not linger. A
	 * null list leaves the storage empty.
	 */
	public final void loadRecipientCerts() {
		certStorage.clear();
		if (recipients == null)
			return;
		int i;
		int stop;
		stop = recipients.items.size() - 1;
		i = 0;
		
		// Skips the do-while on an empty list, where stop is -1. With two entries, stop is 1 and i
		// takes the values 0 and 1.
		if (stop >= 0)
			do {
				certStorage.add(recipients.getEntry(i).certificate, true);
				i += 1;
			} while (i != stop + 1);
	}

	/**
	 * Resets the outputs of one verification. signatureValid starts true because cert-ID events
	 * AND their verdicts into it. outputBytes is emptied.
	 */
	public final void clearVerifyState() {
		signerCerts.onClear();
		signerCerts.clearElements();
		authAttributes.onClear();
		authAttributes.clearElements();
		unauthAttributes.onClear();
		unauthAttributes.clearElements();
		signerCertRef = null;
		tsSignerRef = null;
		hasTimestamp = false;
		signatureType = 0;
		signatureValid = true;
		chainInvalid = false;
		outputBytes = ValueUtils.resizeBytes(0, null);
	}

	/**
	 * Copies the certificates embedded in the message into signerCerts, resolves the first
	 * certificate ID into signerCert, then reads the first timestamp, if any, into tsCert and
	 * timestampInfo.
	 */
	public final void loadSignerCerts() {
		int stor;
		TElPKCS7Issuer msgRecepient;
		TElX509Certificate cert1;
		TElCertificateLookup lookup;
		TElClientTSPInfo tsinf;
		TElX509Certificate tsSigner;
		int signerIndex;
		StorageCopyUtils.addCertificatesFrom(messageVerifier.getCertificates(), signerCerts, false, false);
		signerCertRef = null;
		if (messageVerifier.getCertIDCount() > 0) {
			lookup = new TElCertificateLookup(null);
			msgRecepient = messageVerifier.getCertID(0);
			// The lookup matches on issuer and serial number for that issuer type, and on subject
			// key identifier otherwise.
			if(msgRecepient.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
				lookup.getIssuerRDN().assign(msgRecepient.getIssuer());
				lookup.setSerialNumber(msgRecepient.getSerialNumber());
				lookup.setCriteria(1025);
			} else {
				lookup.setSubjectKeyIdentifier(msgRecepient.getSubjectKeyIdentifier());
				lookup.setCriteria(128);
			}
			cert1 = null;
			// Certificates carried in the message are searched first. The recipient storage is
			// searched only when the message has no match.
			stor = messageVerifier.getCertificates().findFirst(lookup);
			if (stor >= 0)
				cert1 = messageVerifier.getCertificates().getCertificate(stor);
			else {
				stor = certStorage.findFirst(lookup);
				if (stor >= 0)
					cert1 = certStorage.getCertificate(stor);
			}
			if (cert1 != null) {
				cert1.clone(signerCert.certificate, false);
				signerCertRef = signerCert;
			} else
				signerCertRef = null;
		}
		// With no timestamp the method stops here, and hasTimestamp keeps the false value set by
		// clearVerifyState.
		if (messageVerifier.getTimestampCount() <= 0)
			return;
		signerIndex = -1;
		hasTimestamp = true;
		tsinf = messageVerifier.getTimestamps(0);
		// The timestamp's certificates are appended to signerCerts, so the index found below
		// points into this combined list.
		StorageCopyUtils.addCertificatesFrom(tsinf.getCertificates(), signerCerts, false, false);
		tsSigner = tsinf.getSignerCertificate();
		if (tsSigner != null) {
			tsSigner.clone(tsCert.certificate, false);
			tsSignerRef = tsCert;
			// signerIndex stays -1 when the timestamp has no signer certificate, and that value is
			// stored as timestampInfo.sequence.
			signerIndex = signerCerts.indexOfCertificate(tsSigner);
		} else
			tsSignerRef = null;
		timestampInfo.setFromTspInfo(tsinf);
		timestampInfo.sequence = signerIndex;
	}

	/**
	 * Yields null for any entry that is not an issuer record.
	 */
	private static TElPKCS7Issuer asIssuer(Object entry) {
		return entry instanceof TElPKCS7Issuer ? (TElPKCS7Issuer) entry : null;
	}

	@Override
	public final void tsbCertIDsEventCallback(EventSender sender, ArrayList certIDs) {
		int i;
		TElCertificateLookup certLookup;
		boolean fFound;
		if (listener == null)
			return;
		certLookup = new TElCertificateLookup(null);
		for (i = 0; i < certIDs.size(); i++) {
			if (asIssuer(certIDs.get(i)).getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) {
				certLookup.setSerialNumber(asIssuer(certIDs.get(i)).getSerialNumber());
				certLookup.getIssuerRDN().assign(asIssuer(certIDs.get(i)).getIssuer());
				certLookup.setCriteria(1025);
			} else {
				certLookup.setSubjectKeyIdentifier(asIssuer(certIDs.get(i)).getSubjectKeyIdentifier());
				certLookup.setCriteria(128);
			}
			fFound = certStorage.findFirst(certLookup) >= 0;
			if (listener != null) {
				if (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstPublicKey) {
					// Single-element arrays act as out parameters that the listener can overwrite.
					boolean[] vValid = new boolean[] { true };
					boolean[] vChainInvalid = new boolean[] { false };
					listener.fireSignatureFound(asIssuer(certIDs.get(i)).getIssuer().saveToDNString(), asIssuer(certIDs.get(i)).getSerialNumber(), asIssuer(certIDs.get(i)).getSubjectKeyIdentifier(), fFound, vValid, vChainInvalid);
					// ANDing keeps a rejection from any event. chainInvalid, by contrast, takes
					// the value from the latest event only.
					signatureValid = signatureValid && ValueUtils.unpackBoolRef(vValid);
					chainInvalid = ValueUtils.unpackBoolRef(vChainInvalid);
				} else
					listener.fireRecipientFound(asIssuer(certIDs.get(i)).getIssuer().saveToDNString(), asIssuer(certIDs.get(i)).getSerialNumber(), asIssuer(certIDs.get(i)).getSubjectKeyIdentifier(), fFound);
			}
			// certStorage is rebuilt from recipients after each event, so changes made to that
			// list during the event reach the verifier's storage.
			loadRecipientCerts();
			if (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstPublicKey)
				break;
		}
	}

	/**
	 * Returns without touching verifyResult (still 1) or firing events when a listener rejected
	 * the signature. Example: code 8194 gives verifyResult 3, while an unlisted code gives 4 and
	 * throws.
	 */
	public final void checkVerifyResult(int code) {
		if (!signatureValid)
			return;
		if (code == 0)
			verifyResult = 0;
		else if (code == 8204 || code == 8205)
			verifyResult = 2;
		else if (code == 8194)
			verifyResult = 3;
		else {
			// verifyResult is set before throwing, so a caller that catches the error can still
			// read 4.
			verifyResult = 4;
			ValueUtils.throwHexError(code, "Failed to verify the file");
		}
		// Checked after a successful mapping, so a listener that flagged the chain makes the call
		// throw even on a good signature.
		if (chainInvalid)
			ValueUtils.throwHexError(28311568, "Certificate chain validation is not supported");
		if (listener != null && messageVerifier.getSignatureType() == TSBMessageSignatureType.mstPublicKey) {
			if (hasTimestamp) {
				boolean[] vValid = new boolean[] { true };
				boolean[] vChainInvalid = new boolean[] { false };
				// Reports whether the timestamp signer certificate was found. A chain flag from
				// the listener throws, and a true vValid leads to fireTimestampValidated.
				listener.fireTimestampFound(timestampInfo.signerIssuerRdn, timestampInfo.signerSerial, timestampInfo.signerKeyId, tsSignerRef != null, vValid, vChainInvalid);
				if (ValueUtils.unpackBoolRef(vChainInvalid))
					ValueUtils.throwHexError(28311568, "Certificate chain validation is not supported");
				if (ValueUtils.unpackBoolRef(vValid))
					listener.fireTimestampValidated(timestampInfo.signerIssuerRdn, timestampInfo.signerSerial, timestampInfo.signerKeyId, ValueUtils.formatDateTime(timestampInfo.time), timestampInfo.index, timestampInfo.version, timestampInfo.state);
			}
			if (listener != null) {
				// Reports the first certificate ID together with the mapped verifyResult.
				listener.fireSignatureValidated
						(messageVerifier.getCertID(0).getIssuer().saveToDNString()
								, messageVerifier.getCertID(0).getSerialNumber(), messageVerifier.getCertID(0).getSubjectKeyIdentifier(), verifyResult);
			}
		}
	}

	/**
	 * Verifies a raw RSA signature with the key of the first recipient certificate. With no
	 * recipients it sets 3 and clears the signer. This path does not call checkVerifyResult, so it
	 * fires no events and does not throw on failure.
	 */
	public final void verifyRsaDetached(InputStream data, InputStream signature) {
		TSBPublicKeyVerificationResult vr;
		TElRSAPublicKeyCrypto rsa;
		if (recipients == null || recipientCerts.items.size() < 1) {
			verifyResult = 3;
			signerCertRef = null;
			return;
		}
		rsa = new TElRSAPublicKeyCrypto();
		// When inputIsDigest is set, data is treated as a precomputed hash instead of the message
		// itself.
		rsa.setInputIsHash(inputIsDigest);
		rsa.setKeyMaterial(recipients.getEntry(0).certificate.getKeyMaterial());
		rsa.setHashAlgorithm(hashAlgorithm);
		fireIntercept(0, "MessageVerifier.BeforeVerify.RSAPublicKeyCrypto", rsa);
		vr = rsa.verifyDetached(data, signature, 0, 0);
		// A null result from the crypto object counts as failure 4.
		if(vr!=null)
			if (vr == TSBPublicKeyVerificationResult.pkvrSuccess)
				verifyResult = 0;
			else if (vr == TSBPublicKeyVerificationResult.pkvrInvalidSignature)
				verifyResult = 2;
			else if (vr == TSBPublicKeyVerificationResult.pkvrKeyNotFound)
				verifyResult = 3;
			else
				verifyResult = 4;
		else
			verifyResult = 4;
		// If no hash algorithm was chosen, the value reported by the RSA object after verification
		// is adopted.
		if (hashAlgorithm == 32767)
			hashAlgorithm = rsa.getHashAlgorithm();
		// The first recipient certificate becomes the signer whatever the outcome of verification.
		recipientCerts.getEntry(0).certificate.clone(signerCert.certificate, true);
		signerCertRef = signerCert;
	}

	/**
	 * The steps run in order: reload storage, verify, then collect the type, certificates,
	 * attributes and hash, so that checkVerifyResult fires events or throws only after all outputs
	 * are filled in.
	 */
	public final void verifyDetachedStreams(TElStream inStream, TElStream dataStream) {
		int res;
		loadRecipientCerts();
		verifyResult = 1;
		messageVerifier.setInputIsDigest(inputIsDigest);
		fireIntercept(0, "MessageVerifier.BeforeVerify.MessageVerifier", messageVerifier);
		res = messageVerifier.verifyDetached(inStream, dataStream, 0L, 0L);
		fireIntercept(0, "MessageVerifier.AfterVerify.MessageVerifier", messageVerifier);
		if (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstMAC)
			signatureType = 5;
		else
			signatureType = 3;
		loadSignerCerts();
		AttributeList.readAttributes(messageVerifier.getAuthenticatedAttributes(), authAttributes);
		AttributeList.readAttributes(messageVerifier.getUnauthenticatedAttributes(), unauthAttributes);
		// The hash algorithm reported by the verifier replaces any configured value.
		hashAlgorithm = messageVerifier.getHashAlgorithm();
		checkVerifyResult(res);
	}

	/**
	 * Checks the signature input and the data input separately, each allowing a filename, a stream
	 * or bytes but not both a filename and a stream, then dispatches on the detected message type.
	 */
	public final void verifyDetachedFile() {
		TElStream messageStream;
		TElStream dataElStream;
		InputStream dataStreamNet;
		InputStream signatureStream;
		int messageType;
		if (ValueUtils.isNullOrEmpty(inputFile) && inputStream == null && (inputBytes == null || inputBytes.length == 0))
			ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
		if (!ValueUtils.isNullOrEmpty(inputFile) && inputStream != null)
			ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
		if (!ValueUtils.isNullOrEmpty(inputFile) && !SBUtils.fileExists(inputFile))
			ValueUtils.throwHexError(28311553, "The input file does not exist");
		if (ValueUtils.isNullOrEmpty(dataFile) && dataStream == null && (dataBytes == null || dataBytes.length == 0))
			ValueUtils.throwHexError(1048578, "Neither data filename nor a data stream have been provided");
		if (!ValueUtils.isNullOrEmpty(dataFile) && dataStream != null)
			ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
		if (!ValueUtils.isNullOrEmpty(dataFile) && !SBUtils.fileExists(dataFile))
			ValueUtils.throwHexError(28311554, "Data file does not exist");
		clearVerifyState();
		if (!ValueUtils.isNullOrEmpty(inputFile))
			messageStream = new TElFileStream(inputFile, 66);
		else if (inputStream == null)
			messageStream = CodeUtils.toMemoryStream(inputBytes);
		else if (ValueUtils.isNullOrEmpty(tempPath))
			messageStream = new TElMemoryStream(inputStream);
		else
			messageStream = new TElTempFileStream(tempPath, inputStream);
		try {
			messageType = detectMessageType(messageStream);
			// Signatures without embedded data go to the message verifier, anything else is checked as a raw RSA signature
			if (messageType == 2 || messageType == 4) {
				if (!ValueUtils.isNullOrEmpty(dataFile))
					dataElStream = new TElFileStream(dataFile, 66);
				else if (dataStream == null)
					dataElStream = CodeUtils.toMemoryStream(dataBytes);
				else if (ValueUtils.isNullOrEmpty(tempPath))
					dataElStream = new TElMemoryStream(dataStream);
				else
					dataElStream = new TElTempFileStream(tempPath, dataStream);
				try {
					verifyDetachedStreams(messageStream, dataElStream);
				}
				finally {
					dataElStream.close();
				}
			} else {
				// For file input the library stream is closed and the file reopened as a plain
				// stream. For stream input the buffered copy is read, which detectMessageType
				// rewound to position 0.
				if (!ValueUtils.isNullOrEmpty(inputFile)) {
					messageStream.close();
					signatureStream = new FileInputStream(inputFile);
				} else if (inputStream == null)
					signatureStream = new ByteArrayInputStream(inputBytes);
				else
					signatureStream = new ByteArrayInputStream(SBStreams.streamReadAll(messageStream));
				try {
					if (!ValueUtils.isNullOrEmpty(dataFile))
						dataStreamNet = new FileInputStream(dataFile);
					else
						dataStreamNet = dataStream;
					if (dataStreamNet == null)
						dataStreamNet = new ByteArrayInputStream(dataBytes);
					try {
						verifyRsaDetached(dataStreamNet, signatureStream);
					}
					finally {
						// A caller-supplied data stream is left open; only streams opened here are
						// closed.
						if (dataStreamNet != dataStream)
							dataStreamNet.close();
					}
				}
				finally {
					if (signatureStream != inputStream)
						signatureStream.close();
				}
			}
		}
		catch (IOException e) {
			// An IOException from opening the files propagates unchanged as an unchecked throw.
			throw rethrow(e);
		}
		finally {
			messageStream.close();
		}
	}

	/**
	 * Verifies a message with embedded data and writes the extracted content to outputFile or
	 * outputStream. When neither is set, the content is kept in outputBytes.
	 */
	public final void verifyFile() {
		TElStream inStream;
		TElStream outStream;
		if (ValueUtils.isNullOrEmpty(inputFile) && inputStream == null && (inputBytes == null || inputBytes.length == 0))
			ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
		if (!ValueUtils.isNullOrEmpty(inputFile) && inputStream != null)
			ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
		if (!ValueUtils.isNullOrEmpty(inputFile) && !SBUtils.fileExists(inputFile))
			ValueUtils.throwHexError(28311553, "The input file does not exist");
		if (!ValueUtils.isNullOrEmpty(outputFile) && outputStream != null)
			ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
		clearVerifyState();
		loadRecipientCerts();
		verifyResult = 1;
		messageVerifier.setInputIsDigest(inputIsDigest);
		inStream = null;
		if (!ValueUtils.isNullOrEmpty(inputFile))
			inStream = new TElFileStream(inputFile, 66);
		else if (inputStream == null)
			inStream = CodeUtils.toMemoryStream(inputBytes);
		else if (ValueUtils.isNullOrEmpty(tempPath))
			inStream = new TElMemoryStream(inputStream);
		else
			inStream = new TElTempFileStream(tempPath, inputStream);
		try {
			outStream = null;
			// Output follows the same precedence as input: a filename, then an in-memory stream,
			// then the caller's stream, which is buffered in memory or under tempPath.
			if (!ValueUtils.isNullOrEmpty(outputFile))
				outStream = new TElFileStream(outputFile, 65);
			else if (outputStream == null)
				outStream = new TElMemoryStream();
			else if (ValueUtils.isNullOrEmpty(tempPath))
				outStream = new TElMemoryStream(null, outputStream);
			else
				outStream = new TElTempFileStream(tempPath, outputStream);
			try {
				int res;
				fireIntercept(0, "MessageVerifier.BeforeVerify.MessageVerifier", messageVerifier);
				res = messageVerifier.verify(inStream, outStream, 0L);
				fireIntercept(0, "MessageVerifier.AfterVerify.MessageVerifier", messageVerifier);
				if (messageVerifier.getSignatureType() == TSBMessageSignatureType.mstMAC)
					signatureType = 5;
				else
					signatureType = 3;
				// The buffered content is captured only in in-memory mode, and before outStream is
				// closed in the finally block.
				if (ValueUtils.isNullOrEmpty(outputFile) && outputStream == null)
					outputBytes = CodeUtils.readAll(outStream);
				loadSignerCerts();
				AttributeList.readAttributes(messageVerifier.getAuthenticatedAttributes(), authAttributes);
				AttributeList.readAttributes(messageVerifier.getUnauthenticatedAttributes(), unauthAttributes);
				hashAlgorithm = messageVerifier.getHashAlgorithm();
				checkVerifyResult(res);
			}
			finally {
				outStream.close();
			}
		}
		finally {
			inStream.close();
		}
	}

	@Override
	public final void setProperty(String propName, String propValue) {
		// TempPath is matched case-insensitively and handled here; any other property goes to the
		// base class.
		if (SBStrUtils.stringEquals(propName, "TempPath", true))
			tempPath = propValue;
		else
			super.setProperty(propName, propValue);
	}

	@Override
	public final String getProperty(String propName) {
		String result;
		if (SBStrUtils.stringEquals(propName, "TempPath", true))
			result = tempPath;
		else
			result = super.getProperty(propName);
		return result;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Because of type erasure the cast to T is unchecked, so the original exception propagates
		// as is. The RuntimeException return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
