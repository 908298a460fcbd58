/*
 * Loads a PDF document's signatures, encryption settings, pages and attachments into indexed
 * lists, and validates each signature's integrity, timestamps and certificate chain, reporting
 * each stage to a listener that can cancel. loadSignatures must run on an opened document before
 * any validation: it creates one settings entry per document signature and stores, per signature
 * and for the document-level DSS data, index arrays into shared certificate, CRL and OCSP lists
 * that later selection and validation reuse. Encrypted documents go through decryptAndLoad, which
 * unlocks with the password or a recipient certificate before decrypting. A validator object is
 * created per validation call and always released afterwards, even on failure, while resetDocument
 * returns every piece of document state to defaults and deletes temporary files made by the stream
 * callback.
 */
package app.signing;

import java.io.OutputStream;
import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCertValidator;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTSPInfo;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PDF.AdES.TSBPAdESSignatureType;
import obnorix.PDF.TElPDFCreateTemporaryStreamEventParams;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFFileAttachment;
import obnorix.PDF.TElPDFPageInfo;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;
import obnorix.PDF.TSBPDFPublicKeySignatureType;
import obnorix.PKI.TElCMSTimestamp;
import app.crypto.support.EventSender;

public abstract class PdfSignatureProcessor extends TimestampValidator implements TSBPDFCreateTemporaryStreamEvent.Callback, TSBPDFDecryptionInfoNeededEvent.Callback {

	/**
	 * Encryption details read from the document's handler; replaced with a fresh object by
	 * resetDocument, so it is non-null after construction and read directly by getProperty.
	 */
	public PdfSecurityInfo encryption;
	public TElPDFDocument pdfDocument;
	public TElStream temporaryStream;
	/**
	 * When true, finishStream and resetDocument close temporaryStream before dropping it; a stream
	 * owned by someone else is only dereferenced.
	 */
	public boolean ownsStream;
	/**
	 * Paths of temporary files created by the temporary-stream callback, deleted together by
	 * resetDocument.
	 */
	public final TElStringList tempFileNames;
	public final FileEntryList attachments;
	public final PDFPageStore pageInfos;
	public boolean pdfLoaded;
	public boolean validateChains;
	public boolean enableOldSignatures;
	public String reassembleMode;
	/**
	 * Positions in the shared certificate, CRL and OCSP lists for the document-level DSS
	 * revocation data, filled by loadSignatures and used by setIntOption "DSS" to build
	 * selections.
	 */
	public int[] dssCertificateIndexes;
	public int[] dssCrlIndexes;
	public int[] dssOcspIndexes;
	/**
	 * Non-null only while validateSignatureByLabel or validateSignatures runs; both set it back to
	 * null after releasing it.
	 */
	public TElX509CertificateValidator certValidator;

	/**
	 * Tried first as owner password, then as user password, by unlockEncryption; it is read again
	 * after every listener prompt.
	 */
	public String password;

	public TElMemoryCertStorage recipientCertificates;
	/**
	 * For public-key encryption this certificate decrypts the document, but only if it carries a
	 * private key and matches the first recipient entry.
	 */
	public CertificateSpec signingCertificate;
	/**
	 * Certificates and CRLs gathered from each validated signature's own and DSS revocation data
	 * by applyAdvancedValidation, then handed to the validator for every later signature;
	 * loadSignatures empties both.
	 */
	public final TElMemoryCertStorage knownCertificates;
	public final TElMemoryCRLStorage knownCrls;

	/**
	 * Validates one signature found by name. Both checks raise when the name is unknown; otherwise
	 * a fresh validator configured from chainValidator is used and released whatever the outcome.
	 */
	public final void validateSignatureByLabel(String name) {
		if (pdfDocument == null) {
			ValueUtils.raiseError(0x00100003, "The document is not opened");
		}

		int idx = signatureSettings.indexOfName(CodecUtils.toSequenceName(name));

		if (idx < 0) {
			ValueUtils.raiseError(0x00100001, "Invalid entity label");
		}

		if (idx < 0 || idx >= signatureSettings.items.size()) {
			ValueUtils.raiseError(0x00100001, "Index out of bounds");
		}

		certValidator = new TElX509CertificateValidator();

		// The failure is held instead of thrown so the validator release below always runs, and is
		// then rethrown unchanged.
		Throwable __pendingException = null;

		try {
			chainValidator.applyValidatorSettings(certValidator);
			validateSignature(idx, certValidator);

			// Any checkMode other than 0 means the signature did not check out as valid, which
			// ends the running validation state.
			if (signatureSettings.getItem(idx).checkMode != 0) {
				validationRunning = false;
			}
		} catch (Throwable ex) {
			__pendingException = ex;
		}

		chainValidator.releaseValidator(certValidator);
		certValidator = null;

		if (__pendingException != null) throw rethrow(__pendingException);
	}

	/**
	 * With persist true the temporary stream is first written out through saveStream and the
	 * result kept in savedData; afterwards the stream field is always null and ownsStream false,
	 * so a second call closes nothing.
	 */
	public final void finishStream(boolean persist) {
		if (persist) {
			savedData = CodeUtils.saveStream(temporaryStream, saveLabel, outputTarget, tempPath);
		}

		if (ownsStream) {
			if (temporaryStream != null) temporaryStream.close();
		}

		temporaryStream = null;
		ownsStream = false;
	}

	/**
	 * Drops the document and everything derived from it; the constructor also calls this, so every
	 * collection it clears must already exist by then.
	 */
	public final void resetDocument() {
		encryption = new PdfSecurityInfo();

		if (pdfDocument != null) {
			pdfDocument = null;
		}

		if (ownsStream) {
			if (temporaryStream != null) temporaryStream.close();
		}

		temporaryStream = null;
		ownsStream = false;
		pdfLoaded = false;
		validateChains = false;
		enableOldSignatures = false;
		// "auto" is a mode updateReassembleMode does not act on, so the library's reassembly
		// prompt keeps its own setting until another mode is chosen.
		reassembleMode = "auto";
		password = "";

		if (recipientCertificates != null) {
			recipientCertificates = null;
		}

		if (signingCertificate != null) {
			signingCertificate = null;
		}

		attachments.clear();
		pageInfos.clear();
		knownCertificates.clear();
		knownCrls.clear();
		// The DSS index arrays become zero-length arrays rather than null, so later loops over
		// them simply do nothing.
		dssCertificateIndexes = ValueUtils.resizeInts(dssCertificateIndexes, 0);
		dssCrlIndexes = ValueUtils.resizeInts(dssCrlIndexes, 0);
		dssOcspIndexes = ValueUtils.resizeInts(dssOcspIndexes, 0);
		PdfUtils.deleteListedFiles(tempFileNames);
	}

	/**
	 * Rebuilds all signature data from pdfDocument, which must be non-null here. Every shared list
	 * is cleared first, so the indexes stored below count from zero in the fresh lists.
	 */
	public final void loadSignatures() {
		resetSelection();
		certEntries.clear();
		crlEntries.clear();
		ocspEntries.clear();
		signatureSettings.clear();
		timestampEntries.clear();
		knownCertificates.clear();
		knownCrls.clear();
		// DSS data is registered before any signature, so its certificates, CRLs and OCSP
		// responses take the lowest positions and signatures that reuse them get the same indexes.
		dssCertificateIndexes = setCertificateList(pdfDocument.getDSSRevocationInfo().getCertificates());
		dssCrlIndexes = getCrlIndexes(pdfDocument.getDSSRevocationInfo());
		dssOcspIndexes = getOcspResponseIndexes(pdfDocument.getDSSRevocationInfo());

		int sigCount = pdfDocument.getSignatureCount();

		// One settings entry is added per document signature in document order, so entry i always
		// matches signature i, which validateSignature relies on.
		for (int i = 0; i < sigCount; i++) {
			PdfSignatureSettings sig = new PdfSignatureSettings();
			sig.loadFromSignature(pdfDocument.getSignatureEntry(i));
			signatureSettings.addEntry(sig);
			sig.context = this;

			// Advanced signatures take the signer certificate, hash algorithm, timestamps, custom
			// attributes and document-timestamp details from their handler.
			if (pdfDocument.getSignatureEntry(i).getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) {
				TElPDFAdvancedPublicKeySecurityHandler handler = (pdfDocument.getSignatureEntry(i).getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)(pdfDocument.getSignatureEntry(i).getHandler()) : null);
				fillSignatureInfo(sig, handler.getSignerCertificate());
				// Each index array starts with the signature's own revocation data and is merged
				// with the VRI data when the handler has any.
				sig.certIndexes = setCertificateList(handler.getCertificates());

				if (handler.getVRIRevocationInfo() != null) {
					sig.certIndexes = CodecUtils.mergeIntArrays(sig.certIndexes, setCertificateList(handler.getVRIRevocationInfo().getCertificates()));
				}

				sig.crlIndexes = getCrlIndexes(handler.getRevocationInfo());

				if (handler.getVRIRevocationInfo() != null) {
					sig.crlIndexes = CodecUtils.mergeIntArrays(sig.crlIndexes, getCrlIndexes(handler.getVRIRevocationInfo()));
				}

				sig.ocspIndexes = getOcspResponseIndexes(handler.getRevocationInfo());

				if (handler.getVRIRevocationInfo() != null) {
					sig.ocspIndexes = CodecUtils.mergeIntArrays(sig.ocspIndexes, getOcspResponseIndexes(handler.getVRIRevocationInfo()));
				}

				// Revocation data embedded in the CMS itself is appended too, so a signature's CRL
				// and OCSP indexes cover its own, VRI and CMS sources.
				if (handler.getCMS() != null) {
					sig.crlIndexes = CodecUtils.mergeIntArrays(sig.crlIndexes, setCRLList(handler.getCMS().getCRLs()));
					sig.ocspIndexes = CodecUtils.mergeIntArrays(sig.ocspIndexes, setOCSPList(handler.getCMS().getOCSPResponses()));
				}

				// A signature with no CMS signer or no timestamps on the first signer keeps
				// skipCertCheck false; otherwise each timestamp is registered under signature
				// index i, CMS ones first, and skipCertCheck becomes true.
				if (handler.getCMS().getSignatureCount() <= 0 || handler.getCMS().getSignature(0).getTimestampCount() <= 0) {
					sig.skipCertCheck = false;
				} else {
					int tsCount = handler.getCMS().getSignature(0).getTimestampCount();

					for (int j = 0; j < tsCount; j++) {
						addTimestamp(i, handler.getCMS().getSignature(0).getTimestamp(j).getInfo(), 3);
					}

					sig.skipCertCheck = true;
				}

				// The VRI timestamp is registered after the CMS timestamps; validateSignature
				// depends on this order when it pairs timestamp entries back to their sources.
				if (handler.getVRITimestamp() != null) {
					addTimestamp(i, handler.getVRITimestamp(), 3);
					sig.skipCertCheck = true;
				}

				sig.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(handler.getHashAlgorithm());

				if (handler.getCMS().getSignatureCount() > 0) {
					// Custom attributes become text only when at least one signed or unsigned
					// attribute exists; any conversion failure is swallowed and leaves the text
					// fields as they were.
					if (handler.getCMS().getSignature(0).getCustomSignedAttributes().getCount() > 0 || handler.getCMS().getSignature(0).getCustomUnsignedAttributes().getCount() > 0) {
						Throwable __pendingException = null;

						// Attribute conversion failures are ignored
						try {
							MultipartMessage builder = new MultipartMessage(null, null);

							try {
								sig.customSignedAttributes = attributesToString(builder, handler.getCMS().getSignature(0).getCustomSignedAttributes());
								sig.customUnsignedAttributes = attributesToString(builder, handler.getCMS().getSignature(0).getCustomUnsignedAttributes());
							} catch (Throwable ex) {
								__pendingException = ex;
							}

							if (__pendingException != null) throw __pendingException;
						} catch (Throwable ex) {
						}
					}
				}

				// Document timestamps store their time and serial, and a TSA name only when it is
				// set, non-empty and a URI; any other name form gives "".
				if (handler.getPAdESSignatureType() == TSBPAdESSignatureType.pastDocumentTimestamp) {
					sig.dtsTime = ValueUtils.formatDateTime(handler.getDocumentTimestamp().getTime());

					if (!handler.getDocumentTimestamp().getTSANameSet() || handler.getDocumentTimestamp().getTSAName().getIsEmpty() || handler.getDocumentTimestamp().getTSAName().getNameType() != TSBGeneralName.gnUniformResourceIdentifier) {
						sig.dtsTsaName = "";
					} else {
						sig.dtsTsaName = handler.getDocumentTimestamp().getTSAName().getUniformResourceIdentifier();
					}

					long accuracyMicros = 0;

					if (handler.getDocumentTimestamp().getAccuracySet()) {
						// Accuracy is folded into microseconds, e.g. 1 s, 5 ms and 20 µs give
						// 1,000,000 + 5,000 + 20 = 1,005,020; with no accuracy set it stays 0.
						accuracyMicros = (handler.getDocumentTimestamp().getAccuracySec() * 1000000) + (handler.getDocumentTimestamp().getAccuracyMilli() * 1000) + handler.getDocumentTimestamp().getAccuracyMicro();
					}

					sig.dtsAccuracyMicros = accuracyMicros;
					sig.dtsSerialNumber = SBBufferUtils.binaryToString(handler.getDocumentTimestamp().getSerialNumber());
				}
			} else if (pdfDocument.getSignatureEntry(i).getHandler() instanceof TElPDFPublicKeySecurityHandler && enableOldSignatures) {
				TElPDFPublicKeySecurityHandler handler = (pdfDocument.getSignatureEntry(i).getHandler() instanceof TElPDFPublicKeySecurityHandler ? (TElPDFPublicKeySecurityHandler)(pdfDocument.getSignatureEntry(i).getHandler()) : null);
				TElX509Certificate cert = handler.getSignerCertificate();

				if (cert != null) {
					// The signer certificate is copied into a new shared certificate entry, and
					// resultCode keeps its position, which validateSignature tests with resultCode
					// >= 0.
					CertificateSpec certEntry = new CertificateSpec();
					cert.clone(certEntry.certificate, false);
					sig.resultCode = certEntries.addEntry(certEntry);
					sig.signerTag = cert.getSubjectRDN().saveToDNString();
				}

				sig.certIndexes = setCertificateList(handler.getCertificates());
				sig.crlIndexes = getCrlIndexes(handler.getRevocationInfo());
				sig.ocspIndexes = getOcspResponseIndexes(handler.getRevocationInfo());
				sig.skipCertCheck = false;
				sig.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(handler.getHashAlgorithm());
			}
		}

		validationRunning = false;
		notify("SignaturesLoaded", "");
	}

	/**
	 * Copies one attachment's metadata into a new list entry, using the Unicode filename when it
	 * is non-empty and the plain filename otherwise; offset receives the attachment size.
	 */
	public final void addAttachment(TElPDFFileAttachment source) {
		FileEntry entry = new FileEntry();
		String unicodeFilename = source.getUnicodeFilename();
		entry.tag = (unicodeFilename != null && unicodeFilename.length() > 0 ? source.getUnicodeFilename() : source.getFilename());
		entry.label = source.getDescription();
		entry.setNames(source.getSubType());
		entry.offset = source.getSize();
		entry.createdTime = source.getCreationDate();
		entry.lastModified = source.getModificationDate();
		entry.suffix = source.getAssociatedFileRelationshipName();
		attachments.addEntry(entry);
	}

	/**
	 * Does nothing without a document; otherwise page and attachment lists are rebuilt from
	 * scratch so they mirror the document's current counts.
	 */
	public final void loadPagesAndAttachments() {
		if (pdfDocument == null) {
			return;
		}

		pageInfos.clear();
		int pageCount = pdfDocument.getPageInfoCount();

		for (int i = 0; i < pageCount; i++) {
			PageInfoEntry info = new PageInfoEntry();
			TElPDFPageInfo src = pdfDocument.getPageInfo(i);
			info.height = src.getHeight();
			info.width = src.getWidth();
			info.rotate = src.getRotate();

			try {
				// Box coordinates are rounded to the nearest whole unit, e.g. 595.28 becomes 595
				// and 841.89 becomes 842.
				info.cropLeft = (int)(Math.round(src.getCropLLX()));
				info.cropBottom = (int)(Math.round(src.getCropLLY()));
				info.cropRight = (int)(Math.round(src.getCropURX()));
				info.cropTop = (int)(Math.round(src.getCropURY()));
				info.mediaLeft = (int)(Math.round(src.getMediaLLX()));
				info.mediaBottom = (int)(Math.round(src.getMediaLLY()));
				info.mediaRight = (int)(Math.round(src.getMediaURX()));
				info.mediaTop = (int)(Math.round(src.getMediaURY()));
			} catch (Exception ex) {
				// The default handler decides whether to rethrow; if it does not, the page entry
				// is still added with whatever box values were set before the failure.
				if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
			}

			pageInfos.addEntry(info);
		}

		attachments.clear();
		int attCount = pdfDocument.getAttachedFileCount();

		for (int i = 0; i < attCount; i++) {
			addAttachment(pdfDocument.getAttachedFile(i));
		}
	}

	/**
	 * Sends the generic notification, then the typed event; a listener that sets the flag to true
	 * aborts with "Cancelled by the user".
	 */
	public final void notifyDocumentLoaded() {
		notify("DocumentLoaded", "");
		boolean[] handled = new boolean[] { false };
		if (eventListener != null) (eventListener instanceof PDFDocumentEvents ? (PDFDocumentEvents)eventListener : null).fireDocumentLoaded(handled);

		if (ValueUtils.unpackBoolRef(handled)) {
			ValueUtils.raiseError(0x00100006, "Cancelled by the user");
		}
	}

	/**
	 * Makes the document's encryption handler ready to decrypt, either by finding a working
	 * password or by supplying a matching recipient certificate, and prompting the listener until
	 * it works or the listener gives up.
	 */
	public final void unlockEncryption() {
		encryption.loadFromHandler(pdfDocument.getEncryptionHandler());

		if (pdfDocument.getEncryptionHandler() instanceof TElPDFPasswordSecurityHandler) {
			TElPDFPasswordSecurityHandler handler = (pdfDocument.getEncryptionHandler() instanceof TElPDFPasswordSecurityHandler ? (TElPDFPasswordSecurityHandler)(pdfDocument.getEncryptionHandler()) : null);
			handler.setOwnerPassword(password);
			boolean ok = handler.isOwnerPasswordValid();

			if (!ok) {
				handler.setUserPassword(password);
				ok = handler.isUserPasswordValid();
			}

			// A working password still fires the encrypted event once, with the needs-input flag
			// false, so the listener is told about the encryption.
			if (ok) {
				boolean[] skip = new boolean[] { false };
				byte[] location = ValueUtils.resizeBytes(0, (byte[]) null);
				byte[] reason = ValueUtils.resizeBytes(0, (byte[]) null);
				if (eventListener != null) (eventListener instanceof PDFDocumentEvents ? (PDFDocumentEvents)eventListener : null).fireEncrypted(false, "", location, reason, false, skip);
			} else {
				// On each prompt the password field is tried again as owner, then user password; a
				// wrong password raises "Invalid password" when the listener leaves the flag true,
				// and asks again when it clears the flag.
				while (!ok) {
					boolean[] skip = new boolean[] { true };
					byte[] location = ValueUtils.resizeBytes(0, (byte[]) null);
					byte[] reason = ValueUtils.resizeBytes(0, (byte[]) null);
					if (eventListener != null) (eventListener instanceof PDFDocumentEvents ? (PDFDocumentEvents)eventListener : null).fireEncrypted(false, "", location, reason, true, skip);
					boolean proceed = ValueUtils.unpackBoolRef(skip);
					handler.setOwnerPassword(password);
					ok = handler.isOwnerPasswordValid();

					if (!ok) {
						handler.setUserPassword(password);
						ok = handler.isUserPasswordValid();
					}

					if (!ok && proceed) {
						ValueUtils.raiseError(0x01900005, "Invalid password");
					}
				}
			}
		} else if (pdfDocument.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler) {
			TElPDFPublicKeySecurityHandler handler = (pdfDocument.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler ? (TElPDFPublicKeySecurityHandler)(pdfDocument.getEncryptionHandler()) : null);

			// Decryption needs at least one recipient group with at least one recipient entry;
			// only the first entry of the first group is ever matched.
			if ((handler.getRecipientGroupCount() <= 0) || (handler.getRecipientGroup(0).getRecipientInfoCount() <= 0)) {
				ValueUtils.raiseError(0x01900006, "Failed to decrypt the file");
			}

			TElPKCS7Issuer issuerInfo = handler.getRecipientGroup(0).getRecipientInfo(0);
			boolean canProceed = false;
			boolean proceed;

			// The certificate is checked before the prompt to tell the listener whether one is
			// missing, and again after it, so a certificate the listener assigns to
			// signingCertificate is picked up.
			do {
				if ((signingCertificate != null) && (signingCertificate.certificate != null) && signingCertificate.certificate.getPrivateKeyExists()) {
					if (handler.getRecipientGroup(0).recipientInfoMatch(0, signingCertificate.certificate)) {
						canProceed = true;
					}
				}

				boolean[] skip = new boolean[] { true };
				String issuer = issuerInfo.getIssuer().saveToDNString();
				byte[] serial = issuerInfo.getSerialNumber();
				byte[] ski = issuerInfo.getSubjectKeyIdentifier();
				boolean missing = !canProceed;
				if (eventListener != null) (eventListener instanceof PDFDocumentEvents ? (PDFDocumentEvents)eventListener : null).fireEncrypted(true, issuer, serial, ski, missing, skip);
				proceed = ValueUtils.unpackBoolRef(skip);

				if ((signingCertificate != null) && (signingCertificate.certificate != null) && signingCertificate.certificate.getPrivateKeyExists()) {
					if (handler.getRecipientGroup(0).recipientInfoMatch(0, signingCertificate.certificate)) {
						canProceed = true;
					}
				}

				// On a match the certificate is placed in a new storage that the handler searches
				// during decryption, and the method returns.
				if (canProceed) {
					recipientCertificates = new TElMemoryCertStorage(null);
					if (signingCertificate != null) recipientCertificates.add(signingCertificate.certificate, true);
					handler.setCertStorage(recipientCertificates);
					return;
				}
			}
			while (!proceed);

			// Reached only when the listener leaves the flag true without a usable certificate
			// having been supplied.
			ValueUtils.raiseError(0x01900006, "Failed to decrypt the file");
		}
	}

	/**
	 * An already decrypted document only has its encryption info and permissions refreshed; an
	 * encrypted one is unlocked first, since decrypt needs the password or certificate storage on
	 * the handler; anything else is left untouched.
	 */
	public final void decryptAndLoad() {
		if (pdfDocument != null) {
			if (pdfDocument.getDecrypted()) {
				encryption.loadFromHandler(pdfDocument.getEncryptionHandler());
				loadPermissions();
			} else if (pdfDocument.getEncrypted()) {
				encryption.loadFromHandler(pdfDocument.getEncryptionHandler());
				unlockEncryption();
				pdfDocument.decrypt();
				loadPermissions();
			}
		}
	}

	/**
	 * Only public-key encryption with at least one recipient group updates permissions, taken from
	 * the first group; other cases leave them as loadFromHandler set them.
	 */
	public final void loadPermissions() {
		if (pdfDocument.getEncrypted() || pdfDocument.getDecrypted()) {
			if (pdfDocument.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler) {
				TElPDFPublicKeySecurityHandler handler = (pdfDocument.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler ? (TElPDFPublicKeySecurityHandler)(pdfDocument.getEncryptionHandler()) : null);

				if (handler.getRecipientGroupCount() > 0) {
					encryption.permissions = PdfUtils.getPermissionFlags(handler.getRecipientGroup(0).getPermissions());
				}
			}
		}
	}

	/**
	 * Validates every signature with one shared validator. In legacy mode they run in document
	 * order with the caller's validation time; otherwise they run from last to first so that later
	 * signatures already carry their validation times.
	 */
	public final void validateSignatures() {
		validationRunning = true;
		Date savedValidationTime = validationTime;
		certValidator = new TElX509CertificateValidator();

		Throwable __pendingException = null;

		try {
			chainValidator.applyValidatorSettings(certValidator);

			if (SBCertValidator.G_UseLegacyAdESValidation) {
				int sigCount = pdfDocument.getSignatureCount();

				for (int i = 0; i < sigCount; i++) {
					validateSignature(i, certValidator);
				}
			} else {
				// For each signature the nearest later signature that checked valid with
				// validityCode 0 and a known time can move validationTime earlier. With signatures
				// 0, 1 and 2, checking 0 uses signature 1's time T1 if it is earlier than the
				// caller's time or the caller's is empty.
				int index = pdfDocument.getSignatureCount() - 1;

				while (index >= 0) {
					validationTime = savedValidationTime;

					// Use the earliest validation time of the next valid signature
					for (int i = index+1; i < pdfDocument.getSignatureCount(); i++) {
						PdfSignatureSettings sig = (PdfSignatureSettings)(((ChainedItemList) signatureSettings).items.get(i));

						if ((sig.checkMode == 0) && (sig.validityCode == 0) && !SBDateUtils.isEmptyDateTime(sig.validationTime)) {
							if (SBDateUtils.isEmptyDateTime(validationTime) || SBDateUtils.dateTimeAfter(validationTime, sig.validationTime)) {
								validationTime = sig.validationTime;
							}

							// Only the first qualifying later signature is considered, even if
							// signatures further on have earlier times.
							break;
						}
					}

					validateSignature(index, certValidator);
					index--;
				}
			}
		} catch (Throwable ex) {
			__pendingException = ex;
		}

		chainValidator.releaseValidator(certValidator);
		certValidator = null;
		// The caller's validation time is put back whether validation finished or failed, since
		// the loop above overwrote it.
		validationTime = savedValidationTime;

		if (__pendingException != null) throw rethrow(__pendingException);
	}

	@Override
	public void reset5() throws ClassNotFoundException {
		// Base state is reset first, then all document state, including temporary files.
		super.reset5();
		resetDocument();
	}

	@Override
	public final IndexedList createSignatureList() {
		// validateSignatures and validateSignature cast the signature list to this type to reach
		// its items directly.
		return new ChainedItemList();
	}

	/**
	 * Document-bound properties require an open document. XMPMetadataContent is parsed from hex,
	 * with bad input raising a conversion error, and ReassembleMode accepts only disabled, auto,
	 * hybrid or enabled in any case and is stored as given.
	 */
	@Override
	public void setProperty(String name, String value) {
		if (ValueUtils.equalsIgnoreCaseNullable(name, "XMPMetadataContent")) {
			if (pdfDocument == null) {
				throw new OperationException(0x00100003, "The document is not opened", null);
			}

			byte[] content = new byte[] {};

			try {
				content = ValueUtils.hexToBytes(value);
			} catch (Throwable ex) {
				ValueUtils.raiseConversionError("Invalid Byte Array value [%s]", new Object[] { value });
			}

			pdfDocument.setXMPMetadataContent(content);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "EnableOldSignatures")) {
			enableOldSignatures = TypeConverter.parseBoolean(value);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "ReassembleMode")) {
			if (!(ValueUtils.equalsIgnoreCaseNullable(value, "disabled") || ValueUtils.equalsIgnoreCaseNullable(value, "auto") || ValueUtils.equalsIgnoreCaseNullable(value, "hybrid") || ValueUtils.equalsIgnoreCaseNullable(value, "enabled"))) {
				throw new OperationException(0x00100004, "Invalid value", null);
			}

			reassembleMode = value;
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "DocumentVersion")) {
			if (pdfDocument == null) {
				throw new OperationException(0x00100003, "The document is not opened", null);
			}

			pdfDocument.setDocumentVersion(PdfUtils.parseVersionNumber(value));
		} else {
			super.setProperty(name, value);
		}
	}

	@Override
	public String getProperty(String name) {
		// Names starting with PageInfo or EmptySignatureField, in any case, are answered from the
		// document before any exact name is tested.
		if (SBStrUtils.stringStartsWith(name, "PageInfo", true)) {
			return PdfUtils.getPageInfoProperty(pdfDocument, name);
		}

		if (SBStrUtils.stringStartsWith(name, "EmptySignatureField", true)) {
			return PdfUtils.getEmptySignatureFieldProperty(pdfDocument, name);
		}

		// XMPMetadataContent and DocumentVersion fall through to "" when no document is open;
		// other known names are answered from fields.
		if (ValueUtils.equalsIgnoreCaseNullable(name, "XMPMetadataContent")) {
			if (pdfDocument != null) {
				byte[] value = pdfDocument.getXMPMetadataContent();
				return ValueUtils.toHex(value, value != null ? value.length : 0);
			}
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "EnableOldSignatures")) {
			return (!enableOldSignatures ? "False" : "True");
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
			return (!encryption.aesCompatible ? "False" : "True");
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
			return Long.toString(encryption.keyBits);
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptionHandlerName")) {
			return encryption.customName;
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "ReassembleMode")) {
			return reassembleMode;
		} else if (ValueUtils.equalsIgnoreCaseNullable(name, "DocumentVersion")) {
			if (pdfDocument != null) {
				return PdfUtils.formatVersionNumber(pdfDocument.getDocumentVersion());
			}
		} else {
			return super.getProperty(name);
		}

		return "";
	}

	@Override
	public final void setIntOption(String name, int value) {
		// For "DSS", bits 0x1 to 0x10 and 0x7000 are rejected; 0x100, 0x200 and 0x400 select the
		// DSS certificates, CRLs and OCSP responses. For example 0x300 selects certificates and
		// CRLs, while 0x101 raises an error.
		if (ValueUtils.equalsIgnoreCaseNullable(name, "DSS")) {
			if (((value & 0x00000001) > 0) || ((value & 0x00000002) > 0) || ((value & 0x00000004) > 0) || ((value & 0x00000008) > 0) || ((value & 0x00000010) > 0) || ((value & 0x00007000) > 0)) {
				ValueUtils.raiseFormatted(0x00100001, "Invalid value of parameter \"%s\"", new Object[] { "InfoType" });
			}

			if ((value & 0x00000100) > 0) {
				selectCertificates(dssCertificateIndexes);
			}

			if ((value & 0x00000200) > 0) {
				selectCRLs(dssCrlIndexes);
			}

			if ((value & 0x00000400) > 0) {
				selectResponses(dssOcspIndexes);
			}
		} else {
			super.setIntOption(name, value);
		}
	}

	@Override
	public String runAction(String name, NameValuePairList parameters) {
		// Removes one empty signature field, or all of them when no usable Index is given; a
		// missing or unparsable Index becomes -1.
		if (ValueUtils.equalsIgnoreCaseNullable(name, "RemoveEmptySignatureField")) {
			if (pdfDocument == null) {
				ValueUtils.raiseError(0x00100003, "The document is not opened");
			}

			int index = -1;
			int kind = 0;
			int paramCount = parameters.items.size();

			for (int i = 0; i < paramCount; i++) {
				if (ValueUtils.equalsIgnoreCaseNullable(parameters.getAttribute(i).name, "Index")) {
					index = (int)(ValueUtils.parseLongOr(-1, parameters.getAttribute(i).value));
				} else if (ValueUtils.equalsIgnoreCaseNullable(parameters.getAttribute(i).name, "UnsignKind")) {
					String val = parameters.getAttribute(i).value;

					// Unsign kinds map to 0, 1 or 2 by name or number; an unrecognised value keeps
					// the previous kind, 0 by default.
					if (ValueUtils.equalsIgnoreCaseNullable(val, "uskFull") || ValueUtils.equalsIgnoreCaseNullable(val, "uskDefault") || ValueUtils.equalsIgnoreCaseNullable(val, "0") || ValueUtils.equalsIgnoreCaseNullable(val, "1")) {
						kind = 0;
					} else if (ValueUtils.equalsIgnoreCaseNullable(val, "uskKeepField") || ValueUtils.equalsIgnoreCaseNullable(val, "2")) {
						kind = 1;
					} else if (ValueUtils.equalsIgnoreCaseNullable(val, "uskKeepAppearance") || ValueUtils.equalsIgnoreCaseNullable(val, "3")) {
						kind = 2;
					}
				}
			}

			if (index == -1) {
				// Always removing position 0 until the count reaches zero clears every field, as
				// long as each removal lowers the count.
				while (pdfDocument.getEmptySignatureFieldCount() > 0) {
					pdfDocument.removeEmptySignatureField(0, (short)(short)(kind));
				}
			} else {
				pdfDocument.removeEmptySignatureField(index, (short)(short)(kind));
			}

			return "";
		}

		return super.runAction(name, parameters);
	}

	/**
	 * Reports whether the revocation data holds a CRL byte-for-byte identical to the given one;
	 * comparing sizes first skips content comparison for CRLs that cannot match.
	 */
	public static boolean containsCrl(TElPDFPublicKeyRevocationInfo source, TElAbstractCRL crl) {
		int crlCount = source.getCRLCount();

		for (int i = 0; i < crlCount; i++) {
			if ((source.getCRL(i).getCRLSize() == crl.getCRLSize()) && SBBufferUtils.compareContent(source.getCRL(i).getCRLBinary(), crl.getCRLBinary())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Disabled turns the reassembly prompt off; enabled, or hybrid when the file uses hybrid
	 * cross-references, turns it on; auto, and hybrid without hybrid references, leave it
	 * unchanged.
	 */
	public final void updateReassembleMode() {
		if ((pdfDocument != null) && (pdfDocument.getPDFFile() != null)) {
			if (ValueUtils.equalsIgnoreCaseNullable(reassembleMode, "disabled")) {
				pdfDocument.getPDFFile().setPromptReassemble(false);
			} else if (ValueUtils.equalsIgnoreCaseNullable(reassembleMode, "enabled") || (ValueUtils.equalsIgnoreCaseNullable(reassembleMode, "hybrid") && pdfDocument.getPDFFile().getHybridXRefUsed())) {
				pdfDocument.getPDFFile().setPromptReassemble(true);
			}
		}
	}

	@Override
	public final void selectCRLs(int[] source) {
		// The selection is emptied and published as the result before filling, so a null or empty
		// source yields an empty selection.
		crlSelection.clear();
		crlSelectionResult = crlSelection;
		int count = source != null ? source.length : 0;

		for (int i = 0; i < count; i++) {
			int srcIdx = source[i];
			// Negative indexes are skipped, so -1 markers from index arrays never select an entry.
			if (srcIdx >= 0) crlSelection.appendLocked(crlEntries.getItem(srcIdx));
		}
	}

	@Override
	public final void selectResponses(int[] source) {
		// Same scheme as selectCRLs, applied to the OCSP response list.
		ocspSelection.clear();
		ocspSelectionResult = ocspSelection;
		int count = source != null ? source.length : 0;

		for (int i = 0; i < count; i++) {
			int srcIdx = source[i];
			if (srcIdx >= 0) ocspSelection.appendLocked(ocspEntries.getItem(srcIdx));
		}
	}

	@Override
	public final void selectCertificates(int[] source) {
		// Same scheme as selectCRLs, applied to the certificate list.
		certSelection.clear();
		certSelectionResult = certSelection;
		int count = source != null ? source.length : 0;

		for (int i = 0; i < count; i++) {
			int srcIdx = source[i];
			if (srcIdx >= 0) certSelection.appendLocked(certEntries.getItem(srcIdx));
		}
	}

	public final void resetPassword(String value) {
		password = "";
	}

	@Override
	public final void tsbpdfDecryptionInfoNeededEventCallback(EventSender sender) {
		encryption.loadFromHandler(pdfDocument.getEncryptionHandler());
		unlockEncryption();
	}

	@Override
	public final void tsbpdfCreateTemporaryStreamEventCallback(EventSender sender, TElPDFCreateTemporaryStreamEventParams params) {
		// Without a temporary path, temporary data stays in memory; otherwise each stream is a new
		// unique file under tempPath whose name is recorded so resetDocument can delete it. Both
		// kinds are freed when closed.
		if (ValueUtils.isNullOrEmpty(tempPath)) {
			params.Stream = new TElMemoryStream();
			params.FreeOnClose = true;
		} else {
			String path = PdfUtils.createUniqueTempPath(tempPath);
			tempFileNames.add(path);
			params.Stream = new TElFileStream(path, 0x41);
			params.FreeOnClose = true;
		}
	}

	/**
	 * Turns attributes into lines of OID=hex of the first value, or an empty hex value when an
	 * attribute has no values, joined with "=" and CRLF. The builder is cleared first so reuse
	 * does not mix lists, and attributes that fail to convert are skipped.
	 */
	public static String attributesToString(MultipartMessage builder, TElPKCS7Attributes source) {
		builder.fields.clear();

		int count = source.getCount();

		for (int i = 0; i < count; i++) {
			try {
				byte[] data;

				if (source.getValue(i).getCount() > 0) {
					data = source.getValue(i).getItem(0);
				} else {
					data = ValueUtils.resizeBytes(0, (byte[]) null);
				}

				builder.setOrAddField(SBStrUtils.oidToStr(source.getAttribute(i)), ValueUtils.toHex(data, data != null ? data.length : 0));
			} catch (Throwable ex) {
			}
		}

		return builder.getCombined("", "=", "\r\n");
	}

	/**
	 * Adds the signature's own revocation data to its index arrays, gathers certificates and CRLs
	 * from both the signature and DSS data into the shared known stores for later signatures, and
	 * gives every parseable OCSP response to the validator.
	 */
	public final void applyAdvancedValidation(PdfSignatureSettings sig, TElPDFAdvancedPublicKeySecurityHandler handler, TElX509CertificateValidator validator) {
		sig.certIndexes = CodecUtils.mergeIntArrays(sig.certIndexes, setCertificateList(handler.getRevocationInfo().getCertificates()));
		sig.crlIndexes = CodecUtils.mergeIntArrays(sig.crlIndexes, getCrlIndexes(handler.getRevocationInfo()));
		sig.ocspIndexes = CodecUtils.mergeIntArrays(sig.ocspIndexes, getOcspResponseIndexes(handler.getRevocationInfo()));
		handler.getRevocationInfo().getCertificates().exportTo(knownCertificates);
		handler.getDSSRevocationInfo().getCertificates().exportTo(knownCertificates);

		int crlCount = handler.getRevocationInfo().getCRLCount();

		for (int i = 0; i < crlCount; i++) {
			knownCrls.add(handler.getRevocationInfo().getCRL(i));
		}

		crlCount = handler.getDSSRevocationInfo().getCRLCount();

		for (int i = 0; i < crlCount; i++) {
			knownCrls.add(handler.getDSSRevocationInfo().getCRL(i));
		}

		// One response object is reloaded for every entry; responses that fail to parse or add are
		// skipped without stopping the loop.
		TElOCSPResponse ocsp = new TElOCSPResponse();
		Throwable __pendingException = null;

		try {
			int ocspCount = handler.getRevocationInfo().getOCSPResponseCount();

			for (int i = 0; i < ocspCount; i++) {
				try {
					byte[] data = handler.getRevocationInfo().getOCSPResponse(i);
					byte[] lengthSource = handler.getRevocationInfo().getOCSPResponse(i);
					ocsp.load(data, 0, lengthSource != null ? lengthSource.length : 0);
					validator.addKnownOCSPResponses(ocsp);
				} catch (Throwable ignore) {
				}
			}

			ocspCount = handler.getDSSRevocationInfo().getOCSPResponseCount();

			for (int i = 0; i < ocspCount; i++) {
				try {
					byte[] data = handler.getDSSRevocationInfo().getOCSPResponse(i);
					byte[] lengthSource = handler.getDSSRevocationInfo().getOCSPResponse(i);
					ocsp.load(data, 0, lengthSource != null ? lengthSource.length : 0);
					validator.addKnownOCSPResponses(ocsp);
				} catch (Throwable ignore) {
				}
			}
		} catch (Throwable ex) {
			__pendingException = ex;
		}

		if (__pendingException != null) throw rethrow(__pendingException);
	}

	/**
	 * Writes one attachment through saveStream after checking the document is open and the index
	 * lies in 0..count-1.
	 */
	public final byte[] saveAttachment(OutputStream outputStream, int index, String path) {
		TElPDFDocument document = pdfDocument;

		if (document == null) {
			ValueUtils.raiseError(0x00100003, "Invalid component state");
		}

		if ((index < 0) || (index >= document.getAttachedFileCount())) {
			ValueUtils.raiseError(0x00100001, "Index out of bounds");
		}

		TElStream tempStream = new TElMemoryStream();
		byte[] result = null;

		Throwable __pendingException = null;

		try {
			pdfDocument.getAttachedFile(index).save(tempStream);
			// The memory stream is rewound after writing so saveStream reads the attachment from
			// its first byte.
			tempStream.setPosition(0L);
			result = CodeUtils.saveStream(tempStream, path, outputStream, tempPath);
		} catch (Throwable ex) {
			__pendingException = ex;
		}

		if (__pendingException != null) throw rethrow(__pendingException);
		return result;
	}

	/**
	 * Maps each OCSP response to its position in the shared OCSP list, adding responses not
	 * already present. Unparsable ones are left out, so with three responses where the second is
	 * corrupt, the first known at 4 and the third new at 7, the result is [4, 7].
	 */
	public final int[] getOcspResponseIndexes(TElPDFPublicKeyRevocationInfo source) {
		if (source != null) {
			int[] indexes = ValueUtils.resizeInts(null, source.getOCSPResponseCount());
			int indexCount = 0;
			TElOCSPResponse ocspResponse = new TElOCSPResponse();
			Throwable __pendingException = null;

			try {
				int ocspCount = source.getOCSPResponseCount();

				for (int i = 0; i < ocspCount; i++) {
					int index = -1;

					try {
						byte[] data = source.getOCSPResponse(i);
						byte[] lengthSource = source.getOCSPResponse(i);
						ocspResponse.load(data, 0, lengthSource != null ? lengthSource.length : 0);
						index = ocspEntries.indexOfOcspResponse(ocspResponse);
						if (index < 0) {
							OcspResponseHolder holder = new OcspResponseHolder();
							holder.response.assign(ocspResponse);
							index = ocspEntries.addEntry(holder);
						}
					} catch (Throwable ignore) {
						index = -1;
					}

					if (index >= 0) {
						indexes[indexCount] = index;
						indexCount++;
					}
				}
			} catch (Throwable ex) {
				__pendingException = ex;
			}

			if (__pendingException != null) throw rethrow(__pendingException);
			// The array was sized for every response and is cut down to the number of indexes
			// actually filled.
			return ValueUtils.resizeInts(indexes, indexCount);
		}

		return ValueUtils.resizeInts(null, 0);
	}

	/**
	 * Maps each CRL to its position in the shared CRL list, adding unknown ones; null CRLs are
	 * skipped, so the result can be shorter than the count, and a null source gives an empty
	 * array.
	 */
	public final int[] getCrlIndexes(TElPDFPublicKeyRevocationInfo source) {
		if (source != null) {
			int[] indexes = ValueUtils.resizeInts(null, source.getCRLCount());
			int prevCount = 0;
			int itCrlCount = source.getCRLCount();

			for (int i = 0; i < itCrlCount; i++) {
				TElAbstractCRL crl = source.getCRL(i);
				if (crl != null) {
					int index = -1;

					if (crl != null) {
						index = crlEntries.indexOfCrl(crl);
						if (index < 0) {
							CrlHolder holder = new CrlHolder();
							holder.crl.assign(crl);
							index = crlEntries.addEntry(holder);
						}
					} else {
						index = -1;
					}

					indexes[prevCount] = index;
					prevCount++;
				}
			}

			return ValueUtils.resizeInts(indexes, prevCount);
		}

		return ValueUtils.resizeInts(null, 0);
	}

	/**
	 * Checks one signature and, if allowed, its timestamps and signer chain, storing results in
	 * its settings entry. The settings list must match the document's signatures one-to-one, so
	 * loadSignatures must have run on the current document.
	 */
	public final void validateSignature(int index, TElX509CertificateValidator validator) {
		if (pdfDocument.getSignatureCount() != signatureSettings.items.size()) {
			ValueUtils.raiseError(0x00100003, "Signature index is out of bounds");
		}

		TElPDFSignature sig = pdfDocument.getSignatureEntry(index);
		PdfSignatureSettings sigInfo = (PdfSignatureSettings)(((ChainedItemList) signatureSettings).items.get(index));
		// checkMode 1 marks "not checked" until a result is known; 0 valid, 2 invalid and 4 failed
		// with an exception are set later.
		sigInfo.checkMode = 1;
		sigInfo.reset7();

		if (sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler) {
			TElPDFAdvancedPublicKeySecurityHandler handler = (sig.getHandler() instanceof TElPDFAdvancedPublicKeySecurityHandler ? (TElPDFAdvancedPublicKeySecurityHandler)(sig.getHandler()) : null);
			// Both flags default to true; checkSignerStatus can clear them to skip the integrity
			// check or the chain validation.
			boolean[] skipCheck = new boolean[] { true };
			boolean[] skipChainValidation = new boolean[] { true };

			if (handler.getCMS().getSignatureCount() > 0) {
				String sigName = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
				String issuer = handler.getCMS().getSignature(0).getSigner().getIssuer().saveToDNString();
				byte[] serial = handler.getCMS().getSignature(0).getSigner().getSerialNumber();
				byte[] ski = handler.getCMS().getSignature(0).getSigner().getSubjectKeyIdentifier();
				checkSignerStatus(index, sigName, issuer, serial, ski, sigInfo.resultCode >= 0, skipCheck, skipChainValidation);
			} else {
				String sigName = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
				checkSignerStatus(index, sigName, "", SBUtils.emptyArray(), SBUtils.emptyArray(), sigInfo.resultCode >= 0, skipCheck, skipChainValidation);
			}

			boolean allowCheck = ValueUtils.unpackBoolRef(skipCheck);
			boolean allowChainValidation = ValueUtils.unpackBoolRef(skipChainValidation);

			if (allowCheck) {
				handler.setForceCompleteChainValidation(forceCompleteChainValidation);
				handler.setIgnoreChainValidationErrors(ignoreChainValidationErrors);
				handler.setOfflineMode(offlineMode);
				handler.setDeepValidation(false);

				// The handler validates at validationTime when one is set, else at the current UTC
				// time.
				Date checkDate = (!SBDateUtils.isEmptyDateTime(validationTime) ? validationTime : SBDateUtils.dateTimeUtcNow());

				handler.setValidationMoment(checkDate);

				// The validator is emptied of the previous signature's data, then filled with this
				// handler's certificates, both revocation sources and everything gathered into the
				// known stores by earlier signatures.
				syncStorages();
				validator.clearTrustedCertificates();
				validator.clearBlockedCertificates();
				validator.clearKnownCertificates();
				validator.clearKnownCRLs();
				validator.clearKnownOCSPResponses();
				applyValidatorSettings(validator);
				validator.addKnownCertificates(handler.getCertificates());
				int crlCount = 0;
				crlCount = handler.getRevocationInfo().getCRLCount();

				for (int i = 0; i < crlCount; i++) {
					crlCache.add(handler.getRevocationInfo().getCRL(i));
				}

				crlCount = handler.getDSSRevocationInfo().getCRLCount();

				for (int i = 0; i < crlCount; i++) {
					crlCache.add(handler.getDSSRevocationInfo().getCRL(i));
				}

				validator.addKnownCRLs(crlCache);
				TElOCSPResponse ocsp = new TElOCSPResponse();
				Throwable __pendingException = null;

				try {
					crlCount = handler.getRevocationInfo().getOCSPResponseCount();

					for (int i = 0; i < crlCount; i++) {
						try {
							byte[] data = handler.getRevocationInfo().getOCSPResponse(i);
							byte[] lengthSource = handler.getRevocationInfo().getOCSPResponse(i);
							ocsp.load(data, 0, lengthSource != null ? lengthSource.length : 0);
							validator.addKnownOCSPResponses(ocsp);
						} catch (Throwable ignore) {
						}
					}

					crlCount = handler.getDSSRevocationInfo().getOCSPResponseCount();

					for (int i = 0; i < crlCount; i++) {
						try {
							byte[] data = handler.getDSSRevocationInfo().getOCSPResponse(i);
							byte[] lengthSource = handler.getDSSRevocationInfo().getOCSPResponse(i);
							ocsp.load(data, 0, lengthSource != null ? lengthSource.length : 0);
							validator.addKnownOCSPResponses(ocsp);
						} catch (Throwable ignore) {
						}
					}
				} catch (Throwable ex) {
					__pendingException = ex;
				}

				if (__pendingException != null) throw rethrow(__pendingException);
				validator.addKnownCertificates(knownCertificates);
				validator.addKnownCRLs(knownCrls);
				boolean valid = false;

				try {
					fireBeforeEvent(0, "PDFProcessor.BeforeValidateSignature.PdfSignature", sig);
					fireBeforeEvent(0, "PDFProcessor.BeforeValidateSignature.SecurityHandler", handler);

					// A signature counts as valid only when validate succeeds and isDocumentSigned
					// also reports true; any exception records checkMode 4.
					if (sig.validate(true)) {
						valid = sig.isDocumentSigned();
					} else {
						valid = false;
					}

					sigInfo.usePss = handler.getUsePSS();
					applyAdvancedValidation(sigInfo, handler, validator);
					sigInfo.checkMode = (valid ? 0 : 2);
				} catch (Throwable ex) {
					sigInfo.checkMode = 4;
				}

				// A valid document timestamp provides the validation time that validateSignatures
				// passes to earlier signatures.
				if ((handler.getPAdESSignatureType() == TSBPAdESSignatureType.pastDocumentTimestamp) && (sigInfo.checkMode == 0)) {
					sigInfo.validationTime = handler.getDocumentTimestamp().getTime();
				}

				boolean[] skipNotification = new boolean[] { false };

				if (handler.getCertIDCount() > 0) {
					String signer = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
					notifySignatureValidated(index, signer, handler.getCertIDs(0).getIssuer().saveToDNString(), handler.getCertIDs(0).getSerialNumber(), handler.getCertIDs(0).getSubjectKeyIdentifier(), sigInfo.checkMode, skipNotification);
				} else {
					String signer = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
					notifySignatureValidated(index, signer, "", SBUtils.emptyArray(), SBUtils.emptyArray(), sigInfo.checkMode, skipNotification);
				}

				// The listener can stop all further validation by setting the flag, which throws
				// SpecificOperationException.
				if (ValueUtils.unpackBoolRef(skipNotification)) {
					 throw new SpecificOperationException();
				}

				Date smallestSigningTime = SBDateUtils.emptyDateTime();
				TSBCertificateValidity tsValidity = TSBCertificateValidity.cvStorageError;

				String tsName = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
				int tsCount = timestampEntries.items.size();
				boolean tsValid = false;
				int tsIndex = 0;
				int tsReasonCode = 0;

				// Timestamp entries whose subject equals this signature's name are matched in
				// order to the first signer's CMS timestamps, then the VRI timestamp, as
				// loadSignatures registered them: with two CMS timestamps and a VRI one, matches 0
				// and 1 take CMS 0 and 1, and match 2 takes the VRI one.
				for (int i = 0; i < tsCount; i++) {
					TimestampDetails tsItem = timestampEntries.getItem(i);

					if (SBStrUtils.stringEquals(tsItem.subject, tsName)) {
						TElTSPInfo info = null;
						TElCMSTimestamp cmsTs = null;

						if ((tsIndex != handler.getCMS().getSignature(0).getTimestampCount()) || (handler.getVRITimestamp() == null)) {
							// More matching entries than CMS timestamps, with no VRI timestamp
							// left to use, means the lists disagree and raises "Inconsistent
							// state".
							if (tsIndex >= handler.getCMS().getSignature(0).getTimestampCount()) {
								ValueUtils.raiseError(0x00100003, "Inconsistent state");
							}

							cmsTs = handler.getCMS().getSignature(0).getTimestamp(tsIndex);
							info = cmsTs.getInfo();
						} else {
							info = handler.getVRITimestamp();
						}

						boolean[] voidDS = new boolean[] { true };
						boolean[] skip = new boolean[] { true };
						String issuer = CodecUtils.joinWithColon(tsItem.subject, tsItem.issuer);
						String serial = tsItem.signerIssuerRdn;
						byte[] location = tsItem.signerSerial;
						byte[] reason = tsItem.signerKeyId;
						boolean mobile = tsItem.sequence >= 0;
						// The listener answers with two flags: the first permits verifying the
						// timestamp itself, the second permits validating the TSA certificate
						// chain.
						if (eventListener != null) eventListener.fireTimestampFound(i, issuer, serial, location, reason, mobile, voidDS, skip);
						boolean currentVoid = ValueUtils.unpackBoolRef(voidDS);
						boolean proceed = ValueUtils.unpackBoolRef(skip);

						if (certCache.getCount() != certEntryList.items.size()) {
							syncCertCache();
						}

						TElX509Certificate signer = null;

						// A negative sequence means the TSA certificate is not in the shared list
						// yet; it is looked up by key identifier when one exists, else by issuer
						// and serial, and a copy is added so later passes reuse its index.
						if (tsItem.sequence < 0) {
							TElMemoryCertStorage store = certCache;
							int idx = -1;
							TElCertificateLookup lookup = new TElCertificateLookup();
							Throwable __pendingException2 = null;

							try {
								lookup.setCriteria(0);
								lookup.setOptions((short)(0));

								if ((tsItem.signerKeyId != null) && (tsItem.signerKeyId.length > 0)) {
									lookup.setSubjectKeyIdentifier(tsItem.signerKeyId);
									lookup.setCriteria((int)(0x80));
								} else {
									lookup.getIssuerRDN().loadFromDNString(tsItem.signerIssuerRdn, true);
									lookup.setSerialNumber(tsItem.signerSerial);
									lookup.setCriteria((int)(0x00000001 | 0x00000400));
									lookup.setOptions((short)(3));
								}

								idx = store.findFirst(lookup);

								if (idx != -1) {
									signer = store.getCertificate(idx);
								}
							} catch (Throwable ex) {
								__pendingException2 = ex;
							}

							if (__pendingException2 != null) throw rethrow(__pendingException2);

							if (signer != null) {
								CertificateSpec certEntry = new CertificateSpec();
								signer.clone(certEntry.certificate, false);
								tsItem.sequence = certEntries.addEntry(certEntry);
							}
						} else {
							signer = certEntries.getItem(tsItem.sequence).certificate;
						}

						// Timestamp status codes: 0 valid, 2 invalid, 4 verification threw, 3 TSA
						// certificate not found.
						if (currentVoid && (signer != null)) {
							try {
								if (cmsTs != null) {
									tsValid = cmsTs.validate();
								} else {
									tsValid = handler.validateVRITimestamp();
								}

								tsItem.index = (tsValid ? 0 : 2);
							} catch (Throwable ex) {
								tsItem.index = 4;
								tsValid = false;
							}
						} else {
							if (signer == null) {
								tsItem.index = 3;
							}

							tsValid = false;
						}

						if (proceed && (signer != null)) {
							TElX509CertificateValidateResult valResult = new TElX509CertificateValidateResult();
							Throwable __pendingException3 = null;

							try {
								fireBeforeEvent(0, "PDFProcessor.BeforeValidateTSACertificate.Validator", validator);
								// Non-legacy mode checks the TSA chain at the overall validation
								// time; legacy mode uses the timestamp's own time.
								Date checkTime = (!SBCertValidator.G_UseLegacyAdESValidation ? validationTime : info.getTime());

								if (cmsTs != null) {
									validator.validate(signer, cmsTs.getCertificates(), false, checkTime, valResult);
								} else {
									validator.validate(signer, null, false, checkTime, valResult);
								}

								tsValidity = valResult.Validity;
								tsReasonCode = valResult.Reason;
							} catch (Throwable ex) {
								__pendingException3 = ex;
							}

							if (__pendingException3 != null) throw rethrow(__pendingException3);
							tsItem.version = CryptoMappings.validityToCode(tsValidity);
							tsItem.state = tsReasonCode;
							// The validator log is captured for this timestamp and reset so the
							// next validation starts with an empty log.
							tsItem.policyId = validator.getInternalLogger().getLog().getText();
							validator.getInternalLogger().reset();
						}

						// Keeps the earliest time among timestamps that verified and whose TSA
						// chain was fine, e.g. valid times 10:05 and 10:00 leave 10:00.
						if (tsValid && (tsValidity == TSBCertificateValidity.cvOk)) {
							if (SBDateUtils.isEmptyDateTime(smallestSigningTime) || SBDateUtils.dateTimeAfter(smallestSigningTime, info.getTime())) {
								 smallestSigningTime = info.getTime();
							}
						}

						boolean[] stopValidation = new boolean[] { false };
						String issuer2 = CodecUtils.joinWithColon(tsItem.subject, tsItem.issuer);
						String serial2 = tsItem.signerIssuerRdn;
						byte[] location2 = tsItem.signerSerial;
						byte[] reason2 = tsItem.signerKeyId;
						String timeStamp = ValueUtils.formatDateTime(tsItem.time);
						int status = tsItem.index;
						int validityCode = tsItem.version;
						int reasonCode = tsItem.state;
						if (eventListener != null) eventListener.fireTimestampValidated(i, issuer2, serial2, location2, reason2, timeStamp, status, validityCode, reasonCode, stopValidation);

						if (ValueUtils.unpackBoolRef(stopValidation)) {
							throw new SpecificOperationException();
						}

						tsIndex++;
					}
				}

				if (!SBDateUtils.isEmptyDateTime(smallestSigningTime)) {
					sigInfo.validationTime = smallestSigningTime;
				}

				// The chain is checked at the earlier of validationTime and the earliest good
				// timestamp in non-legacy mode, at validationTime in legacy mode, else at the
				// timestamp time, then the signing time in legacy mode, then now.
				if (allowChainValidation) {
					Date scanFrom;

					if (!SBDateUtils.isEmptyDateTime(validationTime)) {
						scanFrom = (SBCertValidator.G_UseLegacyAdESValidation || SBDateUtils.isEmptyDateTime(smallestSigningTime) || SBDateUtils.dateTimeAfter(smallestSigningTime, validationTime) ? validationTime : smallestSigningTime);
					} else {
						if (SBDateUtils.isEmptyDateTime(smallestSigningTime)) {
							scanFrom = (SBCertValidator.G_UseLegacyAdESValidation && !SBDateUtils.isEmptyDateTime(sigInfo.signingTime) ? sigInfo.signingTime : SBDateUtils.dateTimeUtcNow());
						} else {
							scanFrom = smallestSigningTime;
						}
					}

					int certIdx = -1;

					// RSA-SHA1 signatures take the first chain entry as signer; others are located
					// by the first certificate ID, by key identifier or by issuer plus serial.
					if (handler.getSignatureType() == TSBPDFPublicKeySignatureType.pstX509RSASHA1) {
						if (handler.getCertificates().getChainCount() > 0) {
							certIdx = handler.getCertificates().getChain(0);
						}
					} else {
						if (handler.getCertIDCount() > 0) {
							TElCertificateLookup lookup = new TElCertificateLookup(null);
							Throwable __pendingException4 = null;

							try {
								lookup.setCriteria(0);
								lookup.setOptions((short)(2));

								if (handler.getCertIDs(0).getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier) {
									lookup.setSubjectKeyIdentifier(handler.getCertIDs(0).getSubjectKeyIdentifier());
									lookup.setCriteria((int)(0x80));
								} else {
									lookup.getIssuerRDN().assign(handler.getCertIDs(0).getIssuer());
									lookup.setSerialNumber(handler.getCertIDs(0).getSerialNumber());
									lookup.setCriteria((int)(0x00000001 | 0x00000400));
								}

								certIdx = handler.getCertificates().findFirst(lookup);
							} catch (Throwable ex) {
								__pendingException4 = ex;
							}

							if (__pendingException4 != null) throw rethrow(__pendingException4);
						}
					}

					if (certIdx > -1) {
						TElX509CertificateValidateResult chainResult = new TElX509CertificateValidateResult();
						Throwable __pendingException5 = null;

						try {
							fireBeforeEvent(0, "PDFProcessor.BeforeValidateChain.SecurityHandler", handler);
							fireBeforeEvent(0, "PDFProcessor.BeforeValidateChain.Validator", validator);
							validator.validate(handler.getCertificates().getCertificate(certIdx), null, false, scanFrom, chainResult);
							sigInfo.applyValidation(validator, chainResult.Validity, chainResult.Reason);
						} catch (Throwable ex) {
							__pendingException5 = ex;
						}

						if (__pendingException5 != null) throw rethrow(__pendingException5);

						// Upgrade the signature type when all used revocation data is embedded in the document
						revocationCheck:
						if ((sigInfo.validityCode == 0) && ((sigInfo.signatureType == 7) || (sigInfo.signatureType == 6))) {
							int usedCount = validator.getUsedCertificates().getCount();

							for (int i = 0; i < usedCount; i++) {
								if ((handler.getRevocationInfo().getCertificates().indexOf(validator.getUsedCertificates().getCertificate(i)) < 0) && (handler.getDSSRevocationInfo().getCertificates().indexOf(validator.getUsedCertificates().getCertificate(i)) < 0)) {
									break revocationCheck;
								}
							}

							int usedCrlCount = validator.getUsedCRLs().getCount();

							for (int i = 0; i < usedCrlCount; i++) {
								if (!containsCrl(handler.getRevocationInfo(), validator.getUsedCRLs().getCRL(i)) && !containsCrl(handler.getDSSRevocationInfo(), validator.getUsedCRLs().getCRL(i))) {
									break revocationCheck;
								}
							}

							int ocspCount = validator.getUsedOCSPResponses().getCount();

							usedOcspCheck:
							for (int i = 0; i < ocspCount; i++) {
								TElPDFPublicKeyRevocationInfo src = handler.getRevocationInfo();
								Object usedItem = validator.getUsedOCSPResponses().get(i);
								TElOCSPResponse usedOcspResponse = (usedItem instanceof TElOCSPResponse ? (TElOCSPResponse)(usedItem) : null);
								int srcOcspCount = src.getOCSPResponseCount();

								for (int j = 0; j < srcOcspCount; j++) {
									// A match in either source moves on to the next used response;
									// falling through both searches ends the whole check.
									if (usedOcspResponse.equalsToBytes(src.getOCSPResponse(j))) continue usedOcspCheck;
								}

								src = handler.getDSSRevocationInfo();
								usedItem = validator.getUsedOCSPResponses().get(i);
								usedOcspResponse = (usedItem instanceof TElOCSPResponse ? (TElOCSPResponse)(usedItem) : null);
								srcOcspCount = src.getOCSPResponseCount();

								for (int j = 0; j < srcOcspCount; j++) {
									if (usedOcspResponse.equalsToBytes(src.getOCSPResponse(j))) continue usedOcspCheck;
								}

								break revocationCheck;
							}

							// The upgrade to type 8 also needs timestamps on the handler and the
							// last processed timestamp to have verified with a good TSA chain.
							if ((handler.getTimestampCount() > 0) && tsValid && (tsValidity == TSBCertificateValidity.cvOk)) {
								sigInfo.signatureType = 8;
							}
						}

						boolean[] skip = new boolean[] { false };
						notifyChainValidated(index, CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName), handler.getCertificates().getCertificate(certIdx).getSubjectRDN().saveToDNString(), sigInfo.validityCode, sigInfo.validityReason, skip);

						if (ValueUtils.unpackBoolRef(skip)) {
							 throw new SpecificOperationException();
						}
					}
				}
			} else {
				// The listener declined the integrity check, so the signature stays marked as not
				// checked.
				sigInfo.checkMode = 1;
			}
		} else if ((sig.getHandler() instanceof TElPDFPublicKeySecurityHandler) && enableOldSignatures) {
			TElPDFPublicKeySecurityHandler handler = (sig.getHandler() instanceof TElPDFPublicKeySecurityHandler ? (TElPDFPublicKeySecurityHandler)(sig.getHandler()) : null);
			String issuer = "";
			byte[] serialNumber = SBUtils.emptyArray();
			byte[] keyIdentifier = SBUtils.emptyArray();

			// Legacy signatures report identifiers from the first certificate ID unless they are
			// RSA-SHA1 with a signer certificate, which then supplies issuer, serial and, when its
			// extensions include bit 2, its key identifier.
			if (handler.getSignatureType() != TSBPDFPublicKeySignatureType.pstX509RSASHA1 || (handler.getSignerCertificate() == null)) {
				if (handler.getCertIDCount() > 0) {
					issuer = handler.getCertIDs(0).getIssuer().saveToDNString();
					serialNumber = handler.getCertIDs(0).getSerialNumber();
					keyIdentifier = handler.getCertIDs(0).getSubjectKeyIdentifier();
				}
			} else {
				issuer = handler.getSignerCertificate().getIssuerRDN().saveToDNString();
				serialNumber = handler.getSignerCertificate().getSerialNumber();

				if ((handler.getSignerCertificate().getExtensions().getIncluded() & 2) == 2) {
					keyIdentifier = handler.getSignerCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier();
				}
			}

			boolean[] skipCheck = new boolean[] { true };
			boolean[] skipChainValidation = new boolean[] { true };
			String signer = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
			checkSignerStatus(index, signer, issuer, serialNumber, keyIdentifier, sigInfo.resultCode >= 0, skipCheck, skipChainValidation);
			boolean allowCheck = ValueUtils.unpackBoolRef(skipCheck);
			boolean allowChainValidation = ValueUtils.unpackBoolRef(skipChainValidation);

			if (allowCheck) {
				try {
					fireBeforeEvent(0, "PDFProcessor.BeforeValidateSignature.PdfSignature", sig);
					fireBeforeEvent(0, "PDFProcessor.BeforeValidateSignature.SecurityHandler", handler);
					boolean valid = false;

					if (sig.validate(true)) {
						valid = sig.isDocumentSigned();
					} else {
						valid = false;
					}

					sigInfo.usePss = false;
					sigInfo.certIndexes = CodecUtils.mergeIntArrays(sigInfo.certIndexes, setCertificateList(handler.getCertificates()));
					sigInfo.checkMode = (valid ? 0 : 2);
				} catch (Throwable ex) {
					sigInfo.checkMode = 4;
				}

				boolean[] skipNotification = new boolean[] { false };
				String signer2 = CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName);
				notifySignatureValidated(index, signer2, issuer, serialNumber, keyIdentifier, sigInfo.checkMode, skipNotification);

				if (ValueUtils.unpackBoolRef(skipNotification)) {
					 throw new SpecificOperationException();
				}

				// No timestamps are processed for legacy signatures, so this stays empty and the
				// chain time is validationTime, then the signing time, then now.
				Date smallestSigningTime = SBDateUtils.emptyDateTime();

				if (allowChainValidation) {
					Date scanFrom;

					if (!SBDateUtils.isEmptyDateTime(validationTime)) {
						 scanFrom = validationTime;
					 } else {
						if (SBDateUtils.isEmptyDateTime(smallestSigningTime)) {
							scanFrom = (!SBDateUtils.isEmptyDateTime(sigInfo.signingTime) ? sigInfo.signingTime : SBDateUtils.dateTimeUtcNow());
						} else {
							 scanFrom = smallestSigningTime;
						}
					}

					int certIdx = -1;

					if (handler.getSignatureType() == TSBPDFPublicKeySignatureType.pstX509RSASHA1) {
						if (handler.getCertificates().getChainCount() > 0) {
							certIdx = handler.getCertificates().getChain(0);
						}
					} else {
						if (handler.getCertIDCount() > 0) {
							TElCertificateLookup lookup = new TElCertificateLookup(null);
							Throwable __pendingException = null;

							try {
								lookup.setCriteria(0);
								lookup.setOptions((short)(2));

								if (handler.getCertIDs(0).getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier) {
									lookup.setSubjectKeyIdentifier(handler.getCertIDs(0).getSubjectKeyIdentifier());
									lookup.setCriteria((int)(0x80));
								} else {
									lookup.getIssuerRDN().assign(handler.getCertIDs(0).getIssuer());
									lookup.setSerialNumber(handler.getCertIDs(0).getSerialNumber());
									lookup.setCriteria((int)(0x00000001 | 0x00000400));
								}

								certIdx = handler.getCertificates().findFirst(lookup);
							} catch (Throwable ex) {
								__pendingException = ex;
							}

							if (__pendingException != null) throw rethrow(__pendingException);
						}
					}

					if (certIdx > -1) {
						TElX509CertificateValidateResult chainResult = new TElX509CertificateValidateResult();
						Throwable __pendingException2 = null;

						try {
							fireBeforeEvent(0, "PDFProcessor.BeforeValidateChain.SecurityHandler", handler);
							fireBeforeEvent(0, "PDFProcessor.BeforeValidateChain.Validator", validator);
							validator.validate(handler.getCertificates().getCertificate(certIdx), null, false, scanFrom, chainResult);
							sigInfo.applyValidation(validator, chainResult.Validity, chainResult.Reason);
						} catch (Throwable ex) {
							__pendingException2 = ex;
						}

						if (__pendingException2 != null) throw rethrow(__pendingException2);
						boolean[] skip = new boolean[] { false };
						notifyChainValidated(index, CodecUtils.joinWithColon(sigInfo.policyTag, sigInfo.policyName), handler.getCertificates().getCertificate(certIdx).getSubjectRDN().saveToDNString(), sigInfo.validityCode, sigInfo.validityReason, skip);

						if (ValueUtils.unpackBoolRef(skip)) {
							 throw new SpecificOperationException();
						}
					}
				}
			} else {
				sigInfo.checkMode = 1;
			}
		} else {
			// Reached for unknown handler types, and for legacy handlers while enableOldSignatures
			// is off.
			ValueUtils.raiseError(0x0190000A, "Security handler not found");
		}

		// Any result other than valid ends the running validation state.
		if (sigInfo.checkMode != 0) {
			validationRunning = false;
		}
	}

	public PdfSignatureProcessor(Object p1, Object p2) {
		super(p1, p2);
		ObnoRixHelper.initPdfOnce();
		encryption = null;
		pdfDocument = null;
		temporaryStream = null;
		ownsStream = false;
		tempFileNames = new TElStringList();
		attachments = new FileEntryList();
		pageInfos = new PDFPageStore();
		recipientCertificates = null;
		signingCertificate = null;
		knownCertificates = new TElMemoryCertStorage();
		knownCrls = new TElMemoryCRLStorage();
		// The lists above must exist before this call, since resetDocument clears them; it also
		// creates the encryption object left null just above.
		resetDocument();
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so checked exceptions pass through unchanged;
		// callers write "throw rethrow(...)" so the compiler sees the path end.
		throw (T) thrown;
	}
}
