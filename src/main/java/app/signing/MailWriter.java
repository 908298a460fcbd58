/*
 * Builds a MIME mail message from the fields held in mailMessage, can sign and/or encrypt it
 * through an S/MIME CAdES part handler, and writes the assembled bytes to a file or output stream.
 * assembleTo drives the flow. It validates the addresses and certificates, then runs
 * setupStructure, setupSecurity and applyHeaders in that order on a new TElMessage, firing an
 * intercept hook after each step. It then assembles the message with the configured encodings and
 * copies the generated Date, Message-ID and X-Mailer back through readHeaderFields. When CAdES
 * signing is selected, the library calls tsbsMimeCAdESSignCallback and then
 * tsbcAdESRemoteSignEventCallback, which hands the hash to remoteSigner. The certificate storages
 * exist only from setupSecurity until assembly ends.
 */
package app.signing;

import java.io.File;
import java.io.OutputStream;
import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMIMEMessagePriority;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMultiPartList;
import obnorix.MIME.TElPlainTextPart;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TSBCAdESRemoteSignEvent;
import obnorix.SMIME.CAdES.TElMessagePartHandlerSMimeCAdES;
import obnorix.SMIME.CAdES.TSBSMimeCAdESSign;
import app.crypto.support.EventSender;

/**
 * Implements both signing callbacks, so the same instance first receives the CAdES processor and
 * later answers its remote-sign request.
 */
public final class MailWriter extends ConfigPropertyHandler
implements TSBSMimeCAdESSign.Callback, TSBCAdESRemoteSignEvent.Callback {

	public final CertificateSpecList   encryptCerts;
	public final ExternalCryptoData  signingOptions;
	public final MailMessageFields       mailMessage;
	public final EncryptionSettings securityOptions;
	/**
	 * Must hold a certificate whenever securityOptions.compressed is set, because assembleTo
	 * refuses to build a signed message without one.
	 */
	public CertificateSpec signingCert;
	public final CertificateSpecList   extraCerts;

	/**
	 * The three encoding fields accept only 0 to 3 through their setters; assembleTo turns
	 * headerEncoding into a library enum and passes the other two through
	 * ObnoRixHelper.encodingName.
	 */
	public int bodyEncoding;
	public String charset;
	public int headerEncoding;
	public boolean includeSigningCertificate;
	public String xMailer;
	public String messageSuffix;
	public String tempPath;
	public int transferEncoding;
	/**
	 * Counts the boundaries handed out in test mode, so after a reset the boundaries come out as
	 * ---=_Test_Boundary_1, ---=_Test_Boundary_2 and so on in build order.
	 */
	public int boundaryCounter;
	public boolean testMode;

	/**
	 * Assigned only from the constructor's owner; while it is null, the remote-sign callback
	 * returns no signature value.
	 */
	public MailWriterEvents remoteSigner;
	/**
	 * Both storages are created in setupSecurity and set back to null in assembleTo's finally
	 * block, so they only hold values during one assembly.
	 */
	public TElMemoryCertStorage encryptCertStorage;
	public TElMemoryCertStorage signCertStorage;

	/**
	 * Restores every setting to its default: empties both certificate lists, resets the three
	 * option objects, drops the certificate references, sets charset to utf-8 and turns
	 * includeSigningCertificate on; remoteSigner is left in place.
	 */
	public final void reset() {
		encryptCerts.clearCollection();
		signingOptions.reset();
		mailMessage.reset();
		securityOptions.reset();
		extraCerts.clearCollection();
		if (signingCert != null) {
			signingCert = null;
		}
		if (encryptCertStorage != null) {
			encryptCertStorage = null;
		}
		if (signCertStorage != null) {
			signCertStorage = null;
		}
		bodyEncoding = 0;
		charset = "utf-8";
		headerEncoding = 0;
		includeSigningCertificate = true;
		xMailer = "";
		messageSuffix = "";
		tempPath = "";
		transferEncoding = 0;
		boundaryCounter = 0;
		testMode = false;
	}

	@Override
	public final void reset5() throws ClassNotFoundException {
		// The base class is reset first, so this class's defaults are the last ones applied.
		super.reset5();
		reset();
	}

	/**
	 * Reads the whole file into memory and stores it as a new part entry; the base file name
	 * becomes the tag and the byte count becomes offset, which setDispositionParams emits as the
	 * size parameter, e.g. a 1200-byte /tmp/x/report.pdf gives filename=report.pdf and size=1200.
	 */
	public final int addAttachment(String attachmentPath) {
		TElFileStream fileStream = new TElFileStream(attachmentPath, 66);
		byte[] data;
		try {
			data = SBStreams.streamReadAll(fileStream);
		} finally {
			fileStream.close();
		}
		FileEntry entry = new FileEntry();
		entry.tag = new File(attachmentPath).getName();
		entry.payload = data;
		// A null read result is recorded as size 0 rather than failing.
		entry.offset = data != null ? data.length : 0;
		// Returns whatever parts.addEntry reports for the new entry.
		return mailMessage.parts.addEntry(entry);
	}

	public final void setBodyEncoding(int bodyEncoding) {
		// Only 0 to 3 are accepted; any other value raises error 0x100004 and leaves the field
		// unchanged.
		if (bodyEncoding >= 0 && bodyEncoding <= 3) {
			this.bodyEncoding = bodyEncoding;
		} else {
			ValueUtils.raiseError(0x100004, "Invalid mail encoding");
			throw null;
		}
	}

	public final void setCharset(String charset) {
		// An empty value falls back to utf-8, so assembly never receives an empty charset.
		if (ValueUtils.isEmpty(charset)) {
			this.charset = "utf-8";
		} else {
			this.charset = charset;
		}
	}

	public final void setHeaderEncoding(int headerEncoding) {
		if (headerEncoding >= 0 && headerEncoding <= 3) {
			this.headerEncoding = headerEncoding;
		} else {
			ValueUtils.raiseError(0x100004, "Invalid mail encoding");
			throw null;
		}
	}

	public final void setTransferEncoding(int transferEncoding) {
		if (transferEncoding >= 0 && transferEncoding <= 3) {
			this.transferEncoding = transferEncoding;
		} else {
			ValueUtils.raiseError(0x100004, "Invalid mail encoding");
			throw null;
		}
	}

	/**
	 * Levels 0 and 1 mean a plain S/MIME signature, and any other level, including a negative one,
	 * selects CAdES. With CAdES, setupSecurity installs the signing callback and assembleTo stops
	 * requiring a private key on the signing certificate.
	 */
	public final boolean needsCAdES() {
		int level = signingOptions.level;
		switch (level) {
			case 0:
			case 1:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Unlike reset, this keeps signingOptions, securityOptions, signingCert and the storages, so
	 * signing and encryption settings survive while the message content and formatting options are
	 * cleared.
	 */
	public final void clearState() {
		mailMessage.reset();
		bodyEncoding = 0;
		charset = "utf-8";
		encryptCerts.clearItems();
		encryptCerts.clearCollection();
		headerEncoding = 0;
		includeSigningCertificate = true;
		xMailer = "";
		messageSuffix = "";
		extraCerts.clearItems();
		extraCerts.clearCollection();
		tempPath = "";
		transferEncoding = 0;
		boundaryCounter = 0;
		testMode = false;
	}

	@Override
	public final String getProperty(String propertyName) {
		if (ValueUtils.sameText(propertyName, "BitsInKey")) {
			// BitsInKey is stored in securityOptions.level, which setupSecurity uses as the
			// encryption key length, with 0 meaning the cipher's default.
			return Long.toString(securityOptions.level);
		}
		if (ValueUtils.sameText(propertyName, "IncludeSigningCertificate")) {
			return includeSigningCertificate ? "True" : "False";
		}
		if (ValueUtils.sameText(propertyName, "TempPath")) {
			return tempPath;
		}
		if (ValueUtils.sameText(propertyName, "TestMode")) {
			return testMode ? "True" : "False";
		}
		// Names not handled here are passed to the base class.
		return super.getProperty(propertyName);
	}

	@Override
	public final void setProperty(String propertyName, String propertyValue) {
		if (ValueUtils.sameText(propertyName, "BitsInKey")) {
			long bitsInKey;
			try {
				bitsInKey = ValueUtils.parseLong(propertyValue);
			} catch (Throwable e) {
				// Text that does not parse as a number raises a format error naming the value.
				ValueUtils.raiseFormat("Invalid Int32 value (%s)", new Object[] { propertyValue });
				throw null;
			}
			// The narrowing cast wraps large values, e.g. 4294967424 (2^32 + 128) is stored as
			// 128.
			securityOptions.level = (int) bitsInKey;
		} else if (ValueUtils.sameText(propertyName, "IncludeSigningCertificate")) {
			includeSigningCertificate = BoolParser.parse(propertyValue);
		} else if (ValueUtils.sameText(propertyName, "TempPath")) {
			tempPath = propertyValue;
		} else if (ValueUtils.sameText(propertyName, "TestMode")) {
			testMode = BoolParser.parse(propertyValue);
		} else {
			super.setProperty(propertyName, propertyValue);
		}
	}

	// boundaries are only generated in test mode; otherwise the library picks its own
	public final String nextBoundary() {
		if (testMode) {
			// The counter is incremented before use, so the first test boundary ends in 1.
			return "---=_Test_Boundary_" + Integer.toString(++boundaryCounter);
		}
		return "";
	}

	/**
	 * Assembles straight into the file stream, which is closed whether or not assembly succeeds.
	 */
	public final void writeFile(String filePath) {
		TElFileStream fileStream = new TElFileStream(filePath, 65);
		try {
			assembleTo(fileStream);
		} finally {
			fileStream.close();
		}
	}

	/**
	 * Copies a stored address list into a library address list, collecting entries that share a
	 * group name into one group. Lookup ignores case, and a group is added to the list when its
	 * first member is met. For example, entries a in "Team", b with no group and c in "team" give
	 * the group Team holding a and c, plus b.
	 */
	public final void fillAddressList(MailAddressStore source, TElMailAddressList address) {
		// A null source or target leaves the target untouched.
		if (source == null || address == null) {
			return;
		}
		// The target is cleared before the empty check, so an empty source empties the target and
		// repeated assembly never accumulates addresses.
		address.clear();
		if (source.items.size() == 0) {
			return;
		}
		TElStringList groupNames = new TElStringList();
		try {
			groupNames.setCaseSensitive(false);
			int itemCount = source.items.size();
			for (int i = 0; i != itemCount; i++) {
				MailAddressEntry entry = (MailAddressEntry) source.items.get(i);
				if (ValueUtils.isEmpty(entry.groupName)) {
					address.addAddress(entry.displayName, entry.address);
				} else {
					int groupIndex = groupNames.indexOf(entry.groupName);
					TElMailAddressGroup group;
					if (groupIndex >= 0) {
						// The objects stored under the group names are the groups created in the
						// branch below.
						Object groupCandidate = groupNames.getObject(groupIndex);
						group = groupCandidate instanceof TElMailAddressGroup ? (TElMailAddressGroup) groupCandidate : null;
					} else {
						group = new TElMailAddressGroup();
						group.setName(entry.groupName);
						address.addGroup(group, false);
						groupNames.addObject(group.getName(), group);
					}
					group.addAddress(entry.displayName, entry.address);
				}
			}
		} finally {
			groupNames = null;
		}
	}

	/**
	 * Builds the MIME part tree. The HTML body is wrapped in multipart/related when placeholder
	 * entries exist, plain text and HTML are paired in multipart/alternative, and the remaining
	 * entries are attached in multipart/mixed. Example: HTML, plain text, one placeholder image
	 * and one PDF give mixed{alternative{plain, related{html, image}}, pdf}.
	 */
	public final void setupStructure(TElMessage message) {
		TElMessagePart mainPart = null;
		int partCount = mailMessage.parts.items.size();
		// The text in mailMessage.htmlText is used as the HTML body.
		if (!ValueUtils.isEmpty(mailMessage.htmlText)) {
			if (mailMessage.parts.items.size() != 0) {
				int partCount2 = mailMessage.parts.items.size();
				// This loop only detects whether any placeholder entry exists; the inner loop then
				// adds every placeholder entry to the related part, and the break stops the outer
				// loop from building a second one.
				for (int i = 0; i <= partCount2 - 1; i++) {
					FileEntry entry = mailMessage.parts.getEntry(i);
					if (entry.placeholder) {
						TElMultiPartList relatedPart = new TElMultiPartList();
						mainPart = relatedPart;
						relatedPart.setBoundary(nextBoundary());
						relatedPart.setContentSubtype("related", false);
						TElPlainTextPart htmlBody = new TElPlainTextPart();
						htmlBody.setContentSubtype("html", false);
						htmlBody.setText(mailMessage.htmlText);
						relatedPart.addPart(htmlBody);
						for (int j = 0; j <= partCount - 1; j++) {
							FileEntry relatedEntry = mailMessage.parts.getEntry(j);
							if (relatedEntry.placeholder) {
								TElMessagePart relatedTextPart = new TElMessagePart(message, null);
								// The entry's comment becomes the Content-ID, which the HTML
								// refers to for inline content.
								relatedTextPart.setContentID(relatedEntry.comment, false);
								relatedTextPart.setData(relatedEntry.payload, 0, relatedEntry.payload != null ? relatedEntry.payload.length : 0);
								if (!ValueUtils.isEmpty(relatedEntry.label)) {
									relatedTextPart.setContentDescription(relatedEntry.label, false);
								}
								ObnoRixHelper.applyContentType(relatedEntry, relatedTextPart);
								// Related entries get an inline disposition, unlike the attachment
								// disposition used in setAttachmentPart.
								setDispositionParams(relatedEntry, true, relatedTextPart);
								relatedPart.addPart(relatedTextPart);
							}
						}
						break;
					}
				}
			}
			// no inline attachments: the HTML text alone forms the body
			if (mainPart == null) {
				TElPlainTextPart htmlBody = new TElPlainTextPart(message, null);
				mainPart = htmlBody;
				htmlBody.setContentSubtype("html", false);
				htmlBody.setText(mailMessage.htmlText);
			}
		}
		if (!ValueUtils.isEmpty(mailMessage.plainText)) {
			TElPlainTextPart plainTextPart = new TElPlainTextPart(message, null);
			plainTextPart.setText(mailMessage.plainText);
			if (mainPart == null) {
				mainPart = plainTextPart;
			} else {
				TElMultiPartList alternativePart = new TElMultiPartList(message, null);
				alternativePart.setBoundary(nextBoundary());
				alternativePart.setContentSubtype("alternative", false);
				// Plain text is added before the HTML version because multipart/alternative lists
				// its parts in order of increasing preference.
				alternativePart.addPart(plainTextPart);
				alternativePart.addPart(mainPart);
				mainPart = alternativePart;
			}
		}
		// With no body text at all, zero entries give an empty text part, one entry becomes the
		// main part itself, and several entries, placeholders included, are all attached in one
		// multipart/mixed part.
		if (mainPart == null) {
			if (partCount == 0) {
				mainPart = new TElPlainTextPart(message, null);
			} else if (partCount == 1) {
				FileEntry entry = mailMessage.parts.getEntry(0);
				mainPart = new TElMessagePart();
				setAttachmentPart(entry, mainPart);
			} else {
				TElMultiPartList attachmentsPart = new TElMultiPartList(message, null);
				mainPart = attachmentsPart;
				attachmentsPart.setBoundary(nextBoundary());
				attachmentsPart.setContentSubtype("mixed", false);
				for (int i = 0; i <= partCount - 1; i++) {
					FileEntry entry = mailMessage.parts.getEntry(i);
					TElMessagePart attachmentPart = new TElMessagePart(message, null);
					setAttachmentPart(entry, attachmentPart);
					attachmentsPart.addPart(attachmentPart);
				}
			}
		} else if (mailMessage.parts.items.size() != 0) {
			int partCount2 = mailMessage.parts.items.size();
			for (int i = 0; i <= partCount2 - 1; i++) {
				FileEntry entry = mailMessage.parts.getEntry(i);
				if (!entry.placeholder) {
					TElMultiPartList mixedPart = new TElMultiPartList(message, null);
					mixedPart.setBoundary(nextBoundary());
					mixedPart.setContentSubtype("mixed", false);
					mixedPart.addPart(mainPart);
					for (int i2 = 0; i2 <= partCount - 1; i2++) {
						FileEntry attachmentEntry = mailMessage.parts.getEntry(i2);
						if (!attachmentEntry.placeholder) {
							TElMessagePart attachmentPart = new TElMessagePart(message, null);
							setAttachmentPart(attachmentEntry, attachmentPart);
							mixedPart.addPart(attachmentPart);
						}
					}
					mainPart = mixedPart;
					break;
				}
			}
		}
		// The completed tree replaces the message's main part; setupSecurity and applyHeaders then
		// work on this part.
		message.setMainPart(mainPart, false);
	}

	/**
	 * Attaches one S/MIME CAdES handler to the main part, so it must run after setupStructure.
	 * securityOptions.compressed switches on signing and securityOptions.enabled switches on
	 * encryption, and both can be active on the same handler.
	 */
	public final void setupSecurity(TElMessage message) {
		final EncryptionSettings encryptionSettings = securityOptions;
		if (encryptionSettings.compressed || encryptionSettings.enabled) {
			TElMessagePartHandlerSMimeCAdES handler = new TElMessagePartHandlerSMimeCAdES(null);
			if (securityOptions.compressed) {
				handler.setEncoderSigned(true);
				// The clear-format sign-only flag is set only when securityOptions.keyLength is 0.
				handler.setEncoderSignOnlyClearFormat(securityOptions.keyLength == 0);
				String micalg = securityOptions.digest;
				// Digest ids listed here are given hyphenated micalg names; any other id keeps the
				// digest text exactly as configured.
				switch (CryptoMappings.digestAlgorithmId(securityOptions.digest)) {
					case 28944:
						micalg = "sha3-384";
						break;
					case 28945:
						micalg = "sha3-512";
						break;
					case 28946:
						micalg = "sha3-256";
						break;
					case 28947:
						micalg = "blake2s-128";
						break;
					case 28948:
						micalg = "blake2s-160";
						break;
					case 28949:
						micalg = "blake2s-224";
						break;
					case 28950:
						micalg = "blake2s-256";
						break;
					case 28951:
						micalg = "blake2b-160";
						break;
					case 28952:
						micalg = "blake2b-256";
						break;
					case 28953:
						micalg = "blake2b-384";
						break;
					case 28954:
						micalg = "blake2b-512";
						break;
					default:
						break;
				}
				handler.setEncoderMicalg(micalg);
				handler.setEncoderSignBeforeCrypt(securityOptions.checkIntegrity);
				// The signing time is a clone of the configured timestamp, so later changes to the
				// settings object do not affect this handler.
				handler.setEncoderSignTime(SBDateUtils.dateTimeClone(securityOptions.timestamp));
				handler.setEncoderSignRootHeader(securityOptions.strict);
				handler.setEncoderIgnoreCertAddress(true);
				signCertStorage = new TElMemoryCertStorage(null);
				// A new storage is built on each call, and the signing certificate goes in before
				// the extra certificates are copied in, matching the CAdES branch's choice of
				// index 0.
				signCertStorage.add(signingCert.certificate, true);
				handler.setEncoderIncludeCertificate(includeSigningCertificate);
				// Extra certificates force both the signing and the issuer certificates into the
				// output, even when includeSigningCertificate is false.
				if (extraCerts != null && extraCerts.items.size() != 0) {
					StorageCopyUtils.copyCertificates(extraCerts, signCertStorage, false, true, false);
					handler.setEncoderIncludeCertificate(true);
					handler.setEncoderIncludeIssuerCertificates(true);
				}
				handler.setEncoderSignCertStorage(signCertStorage);
				if (needsCAdES()) {
					handler.setUseCAdES(true);
					handler.setSigningCertIndex(0);
					// Registers this instance, so the handler calls tsbsMimeCAdESSignCallback with
					// its CAdES processor during assembly.
					handler.setOnSign(new TSBSMimeCAdESSign(this));
				}
			}
			if (securityOptions.enabled) {
				handler.setEncoderCrypted(true);
				int keyLength;
				// A level of 0 takes the cipher's default key length, which the factory reports in
				// bytes, e.g. 32 bytes becomes 256 bits; any other level is used directly as the
				// bit count.
				if (securityOptions.level == 0) {
					TElSymmetricKeyAndBlockLengths keyAndBlockLengths;
					int encAlg = CryptoMappings.cipherAlgorithmId(securityOptions.cipher);
					TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
					try {
						keyAndBlockLengths = new TElSymmetricKeyAndBlockLengths();
						factory.getDefaultKeyAndBlockLengths(encAlg, keyAndBlockLengths);
						keyLength = keyAndBlockLengths.KeyLen * 8;
					} finally {
						keyAndBlockLengths = null;
					}
				} else {
					keyLength = securityOptions.level;
				}
				handler.setEncoderCryptBitsInKey(keyLength);
				int cipher = CryptoMappings.cipherAlgorithmId(securityOptions.cipher);
				handler.setEncoderCryptAlgorithm(cipher);
				handler.setEncoderAlignEncryptedKey(true);
				encryptCertStorage = new TElMemoryCertStorage(null);
				// The recipients' certificates from encryptCerts are copied into a fresh storage
				// used only for encryption.
				StorageCopyUtils.copyCertificates(encryptCerts, encryptCertStorage, true, true, false);
				handler.setEncoderCryptCertStorage(encryptCertStorage);
			}
			message.getMainPart().setMessagePartHandler(handler);
		}
	}

	/**
	 * Copies the header values from mailMessage onto the message and its main part. Optional
	 * values are written only when they are non-empty or their flag is set.
	 */
	public final void applyHeaders(TElMessage message) {
		MailAddressEntry sender = mailMessage.sender;
		if (sender != null && !sender.isComplete()) {
			TElMailAddressList senderList = message.getSender();
			senderList.addAddress(mailMessage.sender.displayName, mailMessage.sender.address);
		}
		// Each address list is rebuilt through fillAddressList, which clears the library list
		// first.
		fillAddressList(mailMessage.from, message.getFrom());
		fillAddressList(mailMessage.sendTo, message.getTo_());
		fillAddressList(mailMessage.cc, message.getCC());
		fillAddressList(mailMessage.bcc, message.getBCC());
		fillAddressList(mailMessage.replyTo, message.getReplyTo());
		if (!ValueUtils.isEmpty(mailMessage.comments)) {
			message.setComments(mailMessage.comments);
		}
		// A supplied date is used only after a format and parse round trip through ValueUtils.
		String formattedDate = ValueUtils.formatDateTime(mailMessage.date);
		// The current local time is used unless the message has hasDate set and its date
		// formats to a non-empty string.
		if (!mailMessage.hasDate || ValueUtils.isEmpty(formattedDate)) {
			message.getHeaderFields("Date").setValue(SBDateUtils.localDateTimeToRFC822DateTimeString(SBDateUtils.dateTimeNow()));
		} else {
			message.setDate(ValueUtils.parseDateTime(formattedDate));
		}
		if (mailMessage.deliveryReceipt) {
			message.setRequestDeliveryReceipt(true);
		}
		// A custom Message-ID needs both hasId and a non-empty value; otherwise the one the
		// library generates is kept and later read back.
		if (mailMessage.hasId && !ValueUtils.isEmpty(mailMessage.messageId)) {
			message.setMessageID(mailMessage.messageId);
		}
		if (!ValueUtils.isEmpty(mailMessage.inReplyTo)) {
			message.setInReplyTo(mailMessage.inReplyTo);
		}
		if (!ValueUtils.isEmpty(mailMessage.keywords)) {
			message.setKeywords(mailMessage.keywords);
		}
		if (!ValueUtils.isEmpty(xMailer)) {
			message.getMainPart().setFieldValue("X-Mailer", xMailer, true);
		}
		TElMIMEMessagePriority messageMpriority;
		// A priority outside 0 to 4 falls back to normal priority.
		switch (mailMessage.priority) {
			case 0:
				messageMpriority = TElMIMEMessagePriority.mpLowest;
				break;
			case 1:
				messageMpriority = TElMIMEMessagePriority.mpLow;
				break;
			case 2:
			default:
				messageMpriority = TElMIMEMessagePriority.mpNormal;
				break;
			case 3:
				messageMpriority = TElMIMEMessagePriority.mpHigh;
				break;
			case 4:
				messageMpriority = TElMIMEMessagePriority.mpHighest;
				break;
		}
		message.setPriority(messageMpriority);
		if (mailMessage.readReceipt) {
			message.setRequestReadReceipt(true);
		}
		if (!ValueUtils.isEmpty(mailMessage.references)) {
			message.setReferences(mailMessage.references);
		}
		if (!ValueUtils.isEmpty(mailMessage.returnPath)) {
			message.setReturnPath(mailMessage.returnPath);
		}
		if (!ValueUtils.isEmpty(mailMessage.subject)) {
			message.setSubject(mailMessage.subject);
		}
		if (mailMessage.headers != null) {
			int headerCount = mailMessage.headers.items.size();
			for (int i = 0; i <= headerCount - 1; i++) {
				NameValuePair header = mailMessage.headers.getEntry(i);
				// Headers whose names start with Content- in any case, and MIME-Version, are
				// dropped so they cannot override the headers derived from the part structure,
				// e.g. content-type is skipped while X-Tag is added.
				if (!SBStrUtils.stringStartsWith(header.key, "Content-", true) && !SBStrUtils.stringEqualsIgnoreCase(header.key, "MIME-Version")) {
					message.getMainPart().getHeader().addField(header.key, header.value, false);
				}
			}
		}
	}

	/**
	 * Runs after a successful assembly and copies generated values back into mailMessage: the Date
	 * header when no usable date was supplied, the Message-ID when none was set, and the X-Mailer
	 * header when mailer is empty.
	 */
	public final void readHeaderFields(TElMessage message) {
		if (!mailMessage.hasDate || ValueUtils.isEmpty(ValueUtils.formatDateTime(mailMessage.date))) {
			TElMessagePart mainPart = message.getMainPart();
			TElMessageHeaderField dateField = mainPart.getHeader().getField("Date", 0);
			if (dateField != null) {
				// The one-element array is the output slot the RFC 822 parser fills; it is read
				// only when parsing reports success.
				Date[] result = { ValueUtils.fromOleDate(0.0) };
				if (SBDateUtils.rfc822TimeStringToUniversalTime(dateField.getValue(), result)) {
					mailMessage.date = ValueUtils.parseDateTime(ValueUtils.formatDateTime(ValueUtils.unpackDateRef(result)));
					mailMessage.hasDate = true;
					mailMessage.hasDate = false;
				}
			}
		}
		if (!mailMessage.hasId || ValueUtils.isEmpty(mailMessage.messageId)) {
			// The Message-ID is read from the assembled message, which holds the generated value
			// when none was supplied.
			mailMessage.messageId = message.getMessageID();
			mailMessage.hasId = true;
			mailMessage.hasId = false;
		}
		if (ValueUtils.isEmpty(mailMessage.mailer)) {
			TElMessageHeaderField xMailerField = message.getMainPart().getHeader().getField("X-Mailer", 0);
			if (xMailerField != null) {
				mailMessage.mailer = xMailerField.getValue();
			}
		}
	}

	/**
	 * The argument is ignored; the call only empties xMailer.
	 */
	public final void clearXMailer(String unused) {
		xMailer = "";
	}

	@Override
	public final void tsbsMimeCAdESSignCallback(EventSender sender, TElCAdESSignatureProcessor signatureProcessor) {
		if (signatureProcessor == null) {
			return;
		}
		signatureProcessor.setOnRemoteSign(new TSBCAdESRemoteSignEvent(this));
		signatureProcessor.setRemoteSigningMode(true);
		switch (signingOptions.mode) {
			case 0:
				signatureProcessor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
				break;
			case 1:
				signatureProcessor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
				break;
		}
		// The external hash setting also decides the InputIsHash attribute sent to the remote
		// signer.
		signatureProcessor.getRemoteSigningParams().setExternalHashCalculation(signingOptions.enabled);
		signatureProcessor.createBaselineB(signingCert.certificate);
	}

	@Override
	public final byte[] tsbcAdESRemoteSignEventCallback(EventSender callbackOwner, byte[] hash) {
		TElCAdESSignatureProcessor signatureProcessor = (callbackOwner instanceof TElCAdESSignatureProcessor) ? (TElCAdESSignatureProcessor) callbackOwner : null;
		if (remoteSigner != null) {
			try {
				String signingMethod = "";
				String signingAttributes;
				if (signatureProcessor != null) {
					signingMethod = securityOptions.digest;
					// External hash calculation means the processor passes data rather than a
					// digest, so the attribute reads InputIsHash=0 in that case.
					signingAttributes = signatureProcessor.getRemoteSigningParams().getExternalHashCalculation() ? "InputIsHash=0" : "InputIsHash=1";
					if (signatureProcessor.getSignature().getUsePSS()) {
						signingAttributes += ";Scheme=PSS";
						String aid = CryptoMappings.pssSchemeParams(signingCert.certificate);
						if (aid != null) {
							signingAttributes += aid;
						}
					} else {
						signingAttributes += ";Scheme=PKCS1";
					}
				} else {
					signingAttributes = "";
				}
				String hashString = ValueUtils.toHex(hash, hash != null ? hash.length : 0);
				String hashInput = (signingOptions.level == 3 || signingOptions.level == 4) ? CryptoMappings.wrapSignInput(signingOptions, signingAttributes, hashString) : hashString;
				// The single-element array is the out slot the signer fills with the hex
				// signature.
				String[] signature = new String[] { "" };
				remoteSigner.fireExternalSign("", signingMethod, signingAttributes, hashInput, signature);
				String signatureHex = (signingOptions.level == 3 || signingOptions.level == 4) ? CryptoMappings.unwrapSignOutput(signingOptions, ValueUtils.unpackStringRef(signature)) : ValueUtils.unpackStringRef(signature);
				return ValueUtils.hexToBytes(signatureHex);
			}
			catch (Throwable e) {
				// Any failure from the signer or the hex conversion is rethrown as one
				// RuntimeException that keeps the cause.
				throw new RuntimeException("Remote signing failed", e);
			}
		}
		// Without a remote signer, the result of resizeBytes(0, null) is returned in place of a
		// signature.
		return ValueUtils.resizeBytes(0, (byte[]) null);
	}

	public final void writeTo(OutputStream outputStream) {
		// An empty tempPath buffers the message in memory; otherwise a temporary file under
		// tempPath is used. In both cases the stream wraps outputStream.
		TElStream mailStream = ValueUtils.isEmpty(tempPath) ? new TElMemoryStream(null, outputStream) : new TElTempFileStream(tempPath, outputStream);
		try {
			assembleTo(mailStream);
		} finally {
			mailStream.close();
		}
	}

	/**
	 * Checks the preconditions in a fixed order (message present, at least one From address, a
	 * Sender when there are several From addresses, a signing certificate, encryption
	 * certificates) before building anything, so a failed check leaves no half-built state.
	 */
	public final void assembleTo(TElStream mailStream) {
		if (mailMessage == null) {
			ValueUtils.raiseError(0x100002, "No mail message has been provided");
			throw null;
		}
		if (mailMessage.from == null || mailMessage.from.items.size() == 0) {
			ValueUtils.raiseError(0x100002, "The From address is empty; at least one address is required");
			throw null;
		}
		if (mailMessage.from.items.size() > 1) {
			MailAddressEntry sender = mailMessage.sender;
			if (sender == null || ValueUtils.isEmpty(sender.address)) {
				ValueUtils.raiseError(0x100002, "A non-empty Sender address is required in case of several From addresses");
				throw null;
			}
		}
		if (securityOptions.compressed) {
			if (signingCert == null || signingCert.certificate == null) {
				ValueUtils.raiseError(0x100002, "No signing certificate is provided");
				throw null;
			}
			// The private key is required only for plain signing; with CAdES the signature value
			// comes from remoteSigner.
			if (!signingCert.certificate.getPrivateKeyExists() && !needsCAdES()) {
				ValueUtils.raiseError(0x100005, "The certificate does not have an associated private key");
				throw null;
			}
		}
		if (securityOptions.enabled && (encryptCerts == null || encryptCerts.items.size() == 0)) {
			ValueUtils.raiseError(0x100002, "No encryption certificate(s) provided");
			throw null;
		}
		TElMessage message = new TElMessage(false, mailMessage.mailer);
		try {
			// Each intercept hook names the step just finished, so outside code can inspect or
			// change the message between steps; the order matters because security needs the
			// finished part tree.
			fireIntercept(0, "MailWriter.BeforeSetupStructure.Message", message);
			setupStructure(message);
			fireIntercept(0, "MailWriter.AfterSetupStructure.Message", message);
			setupSecurity(message);
			fireIntercept(0, "MailWriter.AfterSetupSecurity.Message", message);
			applyHeaders(message);
			fireIntercept(0, "MailWriter.AfterSetupHeader.Message", message);
			int boundaryType;
			try {
				String charset = this.charset;
				TElHeaderEncoding headerEncoding;
				switch (this.headerEncoding) {
					case 1:
						headerEncoding = TElHeaderEncoding.he8bit;
						break;
					case 2:
						headerEncoding = TElHeaderEncoding.heBase64;
						break;
					case 3:
						headerEncoding = TElHeaderEncoding.heQuotedPrintable;
						break;
					default:
						headerEncoding = TElHeaderEncoding.heAutoDetect;
						break;
				}
				// Transfer and body encodings are converted to library names here, while
				// headerEncoding values outside 1 to 3 fall back to auto-detection.
				boundaryType = message.assembleMessage(mailStream, charset, headerEncoding, ObnoRixHelper.encodingName(transferEncoding), ObnoRixHelper.encodingName(bodyEncoding), false);
				fireIntercept(0, "MailWriter.Assembled.Message", message);
			} catch (Exception ex) {
				ErrorHelper.raise(0x1500001, "Failed to assemble the mail message", ex);
				throw null;
			}
			// Return codes 0 and 1 count as success; any other code is raised in the error text,
			// e.g. "Failed to assemble a message with error code 5".
			if (boundaryType != 0 && boundaryType != 1) {
				ValueUtils.raiseErrorFormat(0x1500001, "Failed to assemble a message with error code %d", new Object[] { Integer.valueOf(boundaryType) });
				throw null;
			}
			readHeaderFields(message);
		} finally {
			// The storages are released even when assembly fails, so no certificate storage
			// outlives one call.
			encryptCertStorage = null;
			signCertStorage = null;
		}
	}

	/**
	 * The argument is ignored; the call only empties messageSuffix.
	 */
	public final void clearMessageSuffix(String unused) {
		messageSuffix = "";
	}

	/**
	 * Sets the disposition type and then rebuilds its parameters from the entry: filename from
	 * tag, creation, modification and read dates when they are set, and size from offset when it
	 * is not negative. For example, tag logo.png with offset 2048 yields filename=logo.png and
	 * size=2048.
	 */
	public static void setDispositionParams(FileEntry entry, boolean isInline, TElMessagePart part) {
		part.setContentDisposition(isInline ? "inline" : "attachment", true);
		TElMessageHeaderField field = part.getHeader().getField("Content-Disposition", 0);
		if (field == null) {
			return;
		}
		// Existing parameters are removed first so that only values from the entry remain.
		field.clearParams();
		if (!ValueUtils.isEmpty(entry.tag)) {
			field.addParam("filename", entry.tag);
		}
		if (!ValueUtils.isEmptyDate(entry.createdTime)) {
			field.addParam("creation-date", SBDateUtils.universalDateTimeToRFC822DateTimeString(entry.createdTime));
		}
		if (!ValueUtils.isEmptyDate(entry.lastModified)) {
			field.addParam("modification-date", SBDateUtils.universalDateTimeToRFC822DateTimeString(entry.lastModified));
		}
		if (!ValueUtils.isEmptyDate(entry.expiryDate)) {
			field.addParam("read-date", SBDateUtils.universalDateTimeToRFC822DateTimeString(entry.expiryDate));
		}
		long size = entry.offset;
		if (size >= 0L) {
			field.addParam("size", Long.toString(size));
		}
	}

	/**
	 * Fills an attachment part from an entry. Content-ID comes from comment and description from
	 * label. An entry without a prefix is recorded as application type and given the suffix as
	 * subtype, or octet-stream when the suffix is also empty. The disposition is always
	 * attachment.
	 */
	public static void setAttachmentPart(FileEntry entry, TElMessagePart part) {
		part.setData(entry.payload, 0, entry.payload != null ? entry.payload.length : 0);
		if (!ValueUtils.isEmpty(entry.comment)) {
			part.setContentID(entry.comment, false);
		}
		if (!ValueUtils.isEmpty(entry.label)) {
			part.setContentDescription(entry.label, false);
		}
		if (ValueUtils.isEmpty(entry.prefix)) {
			// This writes back into the entry itself, so the entry's names change as a side effect
			// of building the part.
			entry.setNames("application");
			if (ValueUtils.isEmpty(entry.suffix)) {
				part.setContentSubtype("octet-stream", false);
			} else {
				part.setContentSubtype(entry.suffix, false);
			}
		} else {
			part.setContentType(entry.prefix, false);
			part.setContentSubtype(entry.suffix, false);
		}
		setDispositionParams(entry, false, part);
	}

	/**
	 * The final fields are created before reset runs, because reset calls methods on them;
	 * ObnoRixHelper.initMimeOnce runs before any part is built and the registry is initialized
	 * last.
	 */
	public MailWriter(Object owner, Object proxyFactory) {
		super(owner, proxyFactory);
		// An owner that implements MailWriterEvents becomes the remote signer used by the
		// CAdES callback.
		if (owner instanceof MailWriterEvents) {
			remoteSigner = (MailWriterEvents) owner;
		}
		ObnoRixHelper.initMimeOnce();
		encryptCerts = new CertificateSpecList();
		signingOptions = new ExternalCryptoData();
		mailMessage = new MailMessageFields();
		securityOptions = new EncryptionSettings();
		extraCerts = new CertificateSpecList();
		signingCert = null;
		encryptCertStorage = null;
		signCertStorage = null;
		reset();
		RetrieverRegistry.getInstance().ensureInitialized();
	}
}
