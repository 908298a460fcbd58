/*
 * Builds, signs, reads, writes, checks and timestamps one Authenticode signature held in a CMS
 * signed message, and reads or changes only the first signer, through getCMSSignature. A new
 * signature goes through init and then calcSignature; save and startTimestamp also call
 * calcSignature, so attributes added later are still signed. A loaded signature comes from load
 * and is never signed again. validate compares the file digest the owner computes now with the
 * stored one before it checks the CMS signature. FTimestamp, once set, blocks re-signing, while
 * FPendingTimestamp carries the timestamp kind from startTimestamp to completeTimestamp or
 * cancelTimestamp.
 */
package obnorix.PKI;

import java.util.Date;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCMSSignatureValidity;

/**
 * One Authenticode signature of a PE file: a CMS signed message whose content is the
 * SpcIndirectDataContent (the PE image data link and the file digest), with the program name and
 * URL (SpcSpOpusInfo) and the statement type among its signed attributes, and an optional legacy
 * (countersignature) or trusted (RFC 3161 token) timestamp among its unsigned ones.
 */
public class TElAuthenticodeSignature extends TSBBaseObject {

	static final byte[] SB_OID_SPC_INDIRECT_DATA = SBStrUtils.strToOID("1.3.6.1.4.1.311.2.1.4");
	static final byte[] SB_OID_SPC_STATEMENT_TYPE = SBStrUtils.strToOID("1.3.6.1.4.1.311.2.1.11");
	static final byte[] SB_OID_SPC_SP_OPUS_INFO = SBStrUtils.strToOID("1.3.6.1.4.1.311.2.1.12");
	static final byte[] SB_OID_SPC_PE_IMAGE_DATA = SBStrUtils.strToOID("1.3.6.1.4.1.311.2.1.15");
	static final byte[] SB_OID_SPC_LEGACY_TIMESTAMP_REQUEST = SBStrUtils.strToOID("1.3.6.1.4.1.311.3.2.1");
	static final byte[] SB_OID_SPC_RFC3161_TIMESTAMP = SBStrUtils.strToOID("1.3.6.1.4.1.311.3.3.1");
	/**
	 * Written as UTF-16BE into the file link that writeIndirectDataContent builds, while
	 * readIndirectDataContent skips that link entirely.
	 */
	static final String PE_IMAGE_DATA_STAMP = "<<<Obsolete>>>";

	/**
	 * Supplies the file digest through getDigest: init stores that value, and validate computes it
	 * again to compare.
	 */
	protected TElAuthenticodeManager FOwner;
	/**
	 * Created in the constructor and freed in Destroy; it holds the content, the signer, its
	 * attributes and the certificates.
	 */
	protected TElSignedCMSMessage FMessage;
	protected TSBAuthenticodeDigestAlgorithm FFileDigestAlgorithm;
	protected byte[] FFileDigest;
	protected TSBAuthenticodeStatementType FStatementType;
	protected String FDescription;
	protected String FURL;
	protected TSBAuthenticodeValidity FValidity;
	protected int FErrorCode;
	protected String FErrorMessage;
	protected TElAuthenticodeTimestamp FTimestamp;
	/**
	 * Null when no timestamp is in progress; startTimestamp sets it, and completeTimestamp,
	 * cancelTimestamp and removeTimestamp clear it.
	 */
	protected TSBAuthenticodeTimestampType FPendingTimestamp;
	// The certificate with the private key this signature was made with; null for a loaded one,
	// which is never signed again.
	protected TElX509Certificate FSigningKeyCertificate;
	/**
	 * Set by calcSignature, or looked up lazily from the message by validate and
	 * getSigningCertificate.
	 */
	protected TElX509Certificate FSigningCertificate;

	/**
	 * These defaults describe an empty, unsigned signature: unknown algorithm and statement type,
	 * an empty digest and texts, and unknown validity, until init or load fills them in.
	 */
	public TElAuthenticodeSignature(TElAuthenticodeManager owner) {
		super();
		FOwner = owner;
		FMessage = new TElSignedCMSMessage();
		FFileDigestAlgorithm = TSBAuthenticodeDigestAlgorithm.acdUnknown;
		FFileDigest = SBUtils.emptyArray();
		FStatementType = TSBAuthenticodeStatementType.acsUnknown;
		FDescription = "";
		FURL = "";
		FValidity = TSBAuthenticodeValidity.acvUnknown;
		FErrorCode = 0;
		FErrorMessage = "";
	}

	@Override
	public void Destroy() {
		// The timestamp is removed first because removing it reads the CMS signature from
		// FMessage, which is freed just after.
		removeTimestamp();
		// The one-slot holder lets freeAndNil reset the reference, and the field then takes
		// whatever the slot holds afterwards.
		Object[] messageHolder = new Object[] {FMessage};
		SBUtils.freeAndNil(messageHolder);
		FMessage = (TElSignedCMSMessage) messageHolder[0];
		super.Destroy();
	}

	/**
	 * Builds the content over the file digest the owner computes for the algorithm, and the
	 * signed attributes; calcSignature signs it.
	 */
	public final void init(TSBAuthenticodeDigestAlgorithm fileDigestAlgorithm, TElX509Certificate cert, TSBAuthenticodeStatementType statementType, String description, String url, Date signingTime) {
		FFileDigestAlgorithm = fileDigestAlgorithm;
		// The digest is taken at this point, so the file must already be in its final form;
		// validate later compares against this value.
		FFileDigest = FOwner.getDigest(fileDigestAlgorithm, false);
		FStatementType = statementType;
		FDescription = description == null ? "" : description;
		FURL = url == null ? "" : url;
		FSigningKeyCertificate = cert;
		// The digest, description and URL fields must be set before this line, since the content
		// and the opus-info attribute are built from them.
		byte[] content = writeIndirectDataContent();
		FMessage.createNew(content, 0, content.length);
		FMessage.setContentType(SB_OID_SPC_INDIRECT_DATA);
		FMessage.setUseImplicitContent(true); // the content goes in as it is, not in an OCTET STRING, as Authenticode readers hash it
		TElCMSSignature signature = FMessage.getSignature(FMessage.addSignature());
		signature.setDigestAlgorithm(SBAuthenticode.getDigestAlgorithm(fileDigestAlgorithm));
		signature.setContentType(SB_OID_SPC_INDIRECT_DATA);
		signature.setAuthenticodeMode(true);
		// Clears exactly these three flags; for example, options 0x20005 (signing time, content
		// type, ATS hash index v3) become 0x5.
		int options = signature.getSigningOptions() & ~(SBCMS.csoIncludeCertToAttributes | SBCMS.csoUseATSHashIndexV3 | SBCMS.csoAnnexKArchiveTimestampV2Mode);
		// A null date, or one equal to the empty date, clears the signing-time flag, so no
		// signing-time attribute is written.
		if ((signingTime == null) || (signingTime.getTime() == SBDateUtils.emptyDateTime().getTime())) {
			options &= ~SBCMS.csoInsertSigningTime;
		} else {
			signature.setSigningTime(signingTime);
		}
		signature.setSigningOptions(options);
		TElPKCS7Attributes attributes = signature.getCustomSignedAttributes();
		addAttribute(attributes, SB_OID_SPC_SP_OPUS_INFO, writeOpusInfo());
		// The statement type with ordinal 0 writes no statement-type attribute; any other type
		// writes a SEQUENCE holding its single OID.
		if (statementType.fpcOrdinal() != 0) {
			addAttribute(attributes, SB_OID_SPC_STATEMENT_TYPE, SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(SBAuthenticode.getStatementTypeOID(statementType))}));
		}
		// Marks the newly built signature valid without checking it; only validate computes this
		// state.
		FValidity = TSBAuthenticodeValidity.acvValid;
	}

	/**
	 * Signs (again) with the certificate given to init, so attributes added since are covered. A
	 * timestamped signature cannot change.
	 */
	public final void calcSignature() {
		// A loaded signature has no key certificate, so this returns and the stored value stays as
		// it was read.
		if (FSigningKeyCertificate == null) {
			return;
		}
		// The timestamp covers the current signature value, which startTimestamp hashes or sends,
		// so a new value would no longer match it.
		if (FTimestamp != null) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_TIMESTAMPED, SBAuthenticode.SAuthenticodeSignatureTimestamped);
		}
		getCMSSignature().sign(FSigningKeyCertificate, null);
		FSigningCertificate = FSigningKeyCertificate;
	}

	/**
	 * Reads the signed message from the stream (the manager hands the PE certificate entry without
	 * its eight-byte header) and its content, attributes and timestamp. The outer signature
	 * (isOuter) carries the nested ones, which the manager takes out itself.
	 */
	public final void load(TElStream stream, boolean isOuter) {
		try {
			// Runtime failures of the CMS parser are reported as a corrupted-signature error, with
			// the original exception attached.
			FMessage.open(stream, null, 0L, 0L);
		} catch (RuntimeException e) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_CORRUPTED, SBAuthenticode.SAuthenticodeInvalidSignedData, e);
		}
		if (!SBBufferUtils.compareContent(FMessage.getContentType(), SB_OID_SPC_INDIRECT_DATA)) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_CORRUPTED, SBAuthenticode.SAuthenticodeInvalidContentType);
		}
		if (FMessage.getSignatureCount() == 0) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_NO_SIGNATURES, SBAuthenticode.SAuthenticodeNoSignatures);
		}
		TElCMSContent content = FMessage.getContent();
		// The whole content is read into memory, with its size cast to int.
		byte[] data = new byte[(int) content.getSize()];
		content.read(data, 0, data.length, 0L);
		readIndirectDataContent(data);
		TElPKCS7Attributes attributes = getCMSSignature().getCustomSignedAttributes();
		int index = attributes.findAttribute(SB_OID_SPC_SP_OPUS_INFO);
		if ((index >= 0) && (attributes.getValue(index).getCount() > 0)) {
			readOpusInfo(attributes.getValue(index).getItem(0));
		}
		index = attributes.findAttribute(SB_OID_SPC_STATEMENT_TYPE);
		if ((index >= 0) && (attributes.getValue(index).getCount() > 0)) {
			byte[] value = attributes.getValue(index).getItem(0);
			// The statement-type value is a SEQUENCE of OIDs, compared one by one; the last
			// recognised OID wins, and unknown OIDs leave the type as it was.
			int[] sequence = readTag(value, 0);
			int position = sequence[1];
			while (position < sequence[1] + sequence[2]) {
				int[] oid = readTag(value, position);
				byte[] statementOID = SBBufferUtils.cloneArray(value, oid[1], oid[2]);
				if (SBBufferUtils.compareContent(statementOID, SBAuthenticode.getStatementTypeOID(TSBAuthenticodeStatementType.acsIndividual))) {
					FStatementType = TSBAuthenticodeStatementType.acsIndividual;
				} else if (SBBufferUtils.compareContent(statementOID, SBAuthenticode.getStatementTypeOID(TSBAuthenticodeStatementType.acsCommercial))) {
					FStatementType = TSBAuthenticodeStatementType.acsCommercial;
				}
				position = oid[1] + oid[2];
			}
		}
		// Runs after the content and attributes are read; a timestamp found here sets FTimestamp,
		// which then blocks calcSignature.
		loadTimestamp();
	}

	/**
	 * The signed message as saved in the PE file; nested signatures, when given, go into the
	 * nested-signature attribute for this save only.
	 */
	public final byte[] save(TElByteArrayList nested, boolean isOuter) {
		// Re-signing is skipped once the signature is timestamped, because calcSignature would
		// throw in that state.
		if (FTimestamp == null) {
			calcSignature();
		}
		TElPKCS7Attributes unsigned = getCMSSignature().getCustomUnsignedAttributes();
		int nestedIndex = -1;
		// The attribute is appended with no value and then given every nested entry; it stays at
		// the returned index until the finally block removes it.
		if (isOuter && (nested != null) && (nested.getCount() > 0)) {
			nestedIndex = addAttribute(unsigned, TByteArrayConst.assign_2(SBConstants.SB_OID_SPC_NESTED_SIGNATURE), null);
			unsigned.getValue(nestedIndex).addRange(nested);
		}
		// Timestamp certificates that loading added are not the signer's, and stay out of the file.
		TElCustomCertStorage certificates = FMessage.getCertificates();
		// Walks backwards so that each removal leaves the entries still to visit in place. The
		// removal is permanent, not limited to this save.
		for (int i = certificates.getCount() - 1; i >= 0; i--) {
			if (certificates.getCertificate(i).getTag() == SBAuthenticode.AuthenticodeTagMark) {
				certificates.remove(i);
			}
		}
		TElMemoryStream stream = new TElMemoryStream();
		try {
			// The message is written with definite lengths.
			FMessage.setUseUndefSize(false);
			FMessage.save(stream);
			return SBStreams.streamReadAll(stream);
		} finally {
			// Runs even when saving fails, so nested signatures never remain in the signature
			// between saves.
			if (nestedIndex >= 0) {
				unsigned.remove(nestedIndex);
			}
			SBUtils.freeAndNil(new Object[] {stream});
		}
	}

	/**
	 * The file digest must equal the one the owner computes now, then the CMS signature is
	 * checked with the content hashed the Authenticode way (without its outer tag and length).
	 */
	public final void validate() {
		// The error fields are reset on every call, so they describe only the latest validation.
		FErrorCode = 0;
		FErrorMessage = "";
		try {
			TElCMSSignature signature = getCMSSignature();
			// A changed file stops here, before the CMS check, and FSigningCertificate is left as
			// it was.
			if (!SBBufferUtils.compareContent(FOwner.getDigest(FFileDigestAlgorithm, false), FFileDigest)) {
				FValidity = TSBAuthenticodeValidity.acvFileChanged;
				return;
			}
			signature.setAuthenticodeMode(true);
			TSBCMSSignatureValidity validity = signature.validate();
			if (FSigningCertificate == null) {
				FSigningCertificate = signature.findSigningCertificate();
			}
			// Any CMS result other than the three named ones maps to corrupted.
			if (validity == TSBCMSSignatureValidity.csvValid) {
				FValidity = TSBAuthenticodeValidity.acvValid;
			} else if (validity == TSBCMSSignatureValidity.csvSignerNotFound) {
				FValidity = TSBAuthenticodeValidity.acvNoSigner;
			} else if (validity == TSBCMSSignatureValidity.csvInvalid) {
				FValidity = TSBAuthenticodeValidity.acvInvalid;
			} else {
				FValidity = TSBAuthenticodeValidity.acvCorrupted;
			}
		} catch (obnorix.Base.EObnoRixError e) {
			FValidity = TSBAuthenticodeValidity.acvCorrupted;
			FErrorCode = e.getErrorCode();
			FErrorMessage = e.getMessage();
		}
	}

	/**
	 * Returns what the timestamp server is to sign: for a trusted timestamp, the digest of this
	 * signature's value (with the signature's digest algorithm); for a legacy one, the
	 * Authenticode timestamp request carrying the value.
	 */
	public final byte[] startTimestamp(TSBAuthenticodeTimestampType timestampType) {
		if (FTimestamp != null) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_TIMESTAMPED, SBAuthenticode.SAuthenticodeSignatureTimestamped);
		}
		// Signs first, so the value hashed or sent is the one that gets saved; for a loaded
		// signature this call changes nothing.
		calcSignature();
		TElCMSSignature signature = getCMSSignature();
		byte[] value = signature.getEncryptedDigest();
		// With no signature value, for example an unsigned new signature without a key
		// certificate, there is nothing to timestamp.
		if ((value == null) || (value.length == 0)) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_CANNOT_TIMESTAMP, SBAuthenticode.SAuthenticodeCannotTimestamp);
		}
		// Recorded only after the checks pass, so a failed start leaves no pending request behind.
		FPendingTimestamp = timestampType;
		if (timestampType == TSBAuthenticodeTimestampType.actTrusted) {
			return SBAuthenticode.hashBuffer(signature.getDigestAlgorithm(), value);
		}
		// The legacy request is SEQUENCE { request OID, SEQUENCE { data OID, writeExplicit-wrapped
		// OCTET STRING holding the value } }.
		byte[] contentInfo = SBASN1.writeArraySequence(new byte[][] {
			SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA)),
			SBASN1.writeExplicit(SBASN1.writeOctetString(value))});
		return SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(SB_OID_SPC_LEGACY_TIMESTAMP_REQUEST), contentInfo});
	}

	/**
	 * Takes the server's reply to startTimestamp: a timestamp token (trusted), or a signed message
	 * (legacy, DER or base64) whose signer becomes this signature's countersigner.
	 */
	public final void completeTimestamp(byte[] reply) {
		if (FPendingTimestamp == null) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_NO_PENDING_TIMESTAMP, SBAuthenticode.SAuthenticodeNoPendingTimestamp);
		}
		// Cleared before the reply is checked, so a bad reply still ends the request and a new
		// startTimestamp is needed.
		TSBAuthenticodeTimestampType timestampType = FPendingTimestamp;
		FPendingTimestamp = null;
		if ((reply == null) || (reply.length == 0)) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_INVALID_TIMESTAMP, SBAuthenticode.SAuthenticodeInvalidTimestampResponse);
		}
		TElCMSSignature signature = getCMSSignature();
		if (timestampType == TSBAuthenticodeTimestampType.actTrusted) {
			// The token is stored exactly as received; loadTimestamp parses it below.
			addAttribute(signature.getCustomUnsignedAttributes(), SB_OID_SPC_RFC3161_TIMESTAMP, reply);
		} else {
			// A first byte other than 0x30, the DER SEQUENCE tag, is taken as base64, and the MIME
			// decoder skips line breaks.
			if ((reply[0] & 0xff) != 0x30) {
				reply = java.util.Base64.getMimeDecoder().decode(reply);
			}
			TElSignedCMSMessage response = new TElSignedCMSMessage();
			TElMemoryStream stream = new TElMemoryStream(reply, 0, reply.length);
			try {
				// Opening the reply checks that it parses as CMS, while readFirstSignerInfo cuts
				// the countersignature from the raw bytes.
				response.open(stream, null, 0L, 0L);
				signature.addCountersignature(readFirstSignerInfo(reply));
				TElCustomCertStorage certificates = response.getCertificates();
				// Certificates from the reply that the message lacks are added, so loadTimestamp
				// can find the countersigner's certificate among the message's own.
				for (int i = 0; i < certificates.getCount(); i++) {
					if (!FMessage.getCertificates().contains(certificates.getCertificate(i))) {
						FMessage.getCertificates().add(certificates.getCertificate(i), true);
					}
				}
			} catch (RuntimeException e) {
				// Any runtime failure while parsing or merging becomes an invalid-timestamp error.
				throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_INVALID_TIMESTAMP, SBAuthenticode.SAuthenticodeInvalidTimestampResponse, e);
			} finally {
				SBUtils.freeAndNil(new Object[] {response});
			}
		}
		loadTimestamp();
	}

	public final void cancelTimestamp() {
		// Only forgets the pending kind, so a later completeTimestamp fails with the
		// no-pending-timestamp error.
		FPendingTimestamp = null;
	}

	/**
	 * Drops the timestamp and the unsigned attribute or countersignature that held it.
	 */
	public final void removeTimestamp() {
		FPendingTimestamp = null;
		if (FTimestamp == null) {
			return;
		}
		TElCMSSignature signature = getCMSSignature();
		// A trusted timestamp loses its first RFC 3161 attribute, while a legacy one loses every
		// countersignature, not only the timestamp's.
		if (FTimestamp.getTimestampType() == TSBAuthenticodeTimestampType.actTrusted) {
			TElPKCS7Attributes unsigned = signature.getCustomUnsignedAttributes();
			int index = unsigned.findAttribute(SB_OID_SPC_RFC3161_TIMESTAMP);
			if (index >= 0) {
				unsigned.remove(index);
			}
		} else {
			while (signature.getCountersignatureCount() > 0) {
				signature.removeCountersignature(0);
			}
		}
		Object[] timestampHolder = new Object[] {FTimestamp};
		SBUtils.freeAndNil(timestampHolder);
		FTimestamp = (TElAuthenticodeTimestamp) timestampHolder[0];
	}

	/**
	 * A trusted token takes precedence over a countersignature when both are present, and only the
	 * first value or first countersignature is read. When neither is present, FTimestamp is left
	 * unchanged.
	 */
	final void loadTimestamp() {
		TElCMSSignature signature = getCMSSignature();
		TElPKCS7Attributes unsigned = signature.getCustomUnsignedAttributes();
		int index = unsigned.findAttribute(SB_OID_SPC_RFC3161_TIMESTAMP);
		if ((index >= 0) && (unsigned.getValue(index).getCount() > 0)) {
			FTimestamp = new TElAuthenticodeTimestamp(this, TSBAuthenticodeTimestampType.actTrusted);
			FTimestamp.loadTrusted(signature, unsigned.getValue(index).getItem(0), FMessage.getCertificates());
		} else if (signature.getCountersignatureCount() > 0) {
			FTimestamp = new TElAuthenticodeTimestamp(this, TSBAuthenticodeTimestampType.actLegacy);
			FTimestamp.loadLegacy(signature.getCountersignature(0), signature.getEncryptedDigest());
			FTimestamp.findSigningCertificate(FMessage.getCertificates());
		}
	}

	/**
	 * Every accessor that needs the signer comes through here, so each throws the no-signatures
	 * error on an empty message.
	 */
	final TElCMSSignature getCMSSignature() {
		if (FMessage.getSignatureCount() == 0) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_NO_SIGNATURES, SBAuthenticode.SAuthenticodeNoSignatures);
		}
		return FMessage.getSignature(0);
	}

	/**
	 * Appends without looking for an existing attribute with this OID, so a repeated call adds a
	 * second one. A null value leaves the value list empty for the caller to fill.
	 */
	static int addAttribute(TElPKCS7Attributes attributes, byte[] oid, byte[] value) {
		int index = attributes.getCount();
		attributes.setCount(index + 1);
		attributes.setAttribute(index, oid);
		if (value != null) {
			attributes.getValue(index).add(value);
		}
		return index;
	}

	/**
	 * SpcIndirectDataContent: the PE image data link (no flags, the obsolete file link) and the
	 * DigestInfo of the file.
	 */
	final byte[] writeIndirectDataContent() {
		// The stamp is a [0] primitive string in UTF-16BE, wrapped as [2] and then by
		// writeExplicit, next to an empty BIT STRING of flags.
		byte[] stamp = SBASN1.writePrimitive((byte) 0x80, PE_IMAGE_DATA_STAMP.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
		byte[] peImageData = SBASN1.writeArraySequence(new byte[][] {
			SBASN1.writeBitString(SBUtils.emptyArray()),
			SBASN1.writeExplicit(SBASN1.writePrimitive((byte) 0xA2, stamp))});
		byte[] data = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(SB_OID_SPC_PE_IMAGE_DATA), peImageData});
		byte[] algorithm = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(SBAuthenticode.getDigestAlgorithmOID(FFileDigestAlgorithm)), SBASN1.writeNULL()});
		byte[] digestInfo = SBASN1.writeArraySequence(new byte[][] {algorithm, SBASN1.writeOctetString(FFileDigest)});
		return SBASN1.writeArraySequence(new byte[][] {data, digestInfo});
	}

	/**
	 * Walks by offsets: the outer SEQUENCE, then its first element (the link, skipped whole), then
	 * DigestInfo with its algorithm SEQUENCE and OID, and finally the OCTET STRING after the
	 * algorithm.
	 */
	final void readIndirectDataContent(byte[] data) {
		try {
			int[] content = readTag(data, 0);
			int[] link = readTag(data, content[1]);
			int[] digestInfo = readTag(data, link[1] + link[2]);
			int[] algorithm = readTag(data, digestInfo[1]);
			int[] oid = readTag(data, algorithm[1]);
			int[] digest = readTag(data, algorithm[1] + algorithm[2]);
			// Only these four tags are checked; the link and the algorithm SEQUENCE are accepted
			// by position alone.
			if ((content[0] != 0x30) || (digestInfo[0] != 0x30) || (oid[0] != 0x06) || (digest[0] != 0x04)) {
				throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_CORRUPTED, SBAuthenticode.SAuthenticodeInvalidStructure);
			}
			FFileDigestAlgorithm = SBAuthenticode.getAuthenticodeDigestAlgorithm(SBBufferUtils.cloneArray(data, oid[1], oid[2]));
			FFileDigest = SBBufferUtils.cloneArray(data, digest[1], digest[2]);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_CORRUPTED, SBAuthenticode.SAuthenticodeInvalidStructure);
		}
	}

	/**
	 * SpcSpOpusInfo: [0] the program name as a Unicode SpcString, [1] the URL as an SpcLink.
	 */
	final byte[] writeOpusInfo() {
		byte[][] fields = new byte[2][];
		int count = 0;
		// Empty texts are left out, so when both are empty the result is an empty SEQUENCE.
		if (FDescription.length() > 0) {
			fields[count++] = SBASN1.writeExplicit(SBASN1.writePrimitive((byte) 0x80, FDescription.getBytes(java.nio.charset.StandardCharsets.UTF_16BE)));
		}
		if (FURL.length() > 0) {
			// Characters outside ASCII become '?' under the US_ASCII encoder.
			fields[count++] = SBASN1.writePrimitive((byte) 0xA1, SBASN1.writePrimitive((byte) 0x80, FURL.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
		}
		return SBASN1.writeArraySequence(java.util.Arrays.copyOf(fields, count));
	}

	/**
	 * For example, in 30 08 A0 06 80 04 00 41 00 42 the field tag is 0xA0 and the choice tag 0x80,
	 * so the four bytes decode as UTF-16BE to "AB" and become the description. Fields with any
	 * other tag are skipped.
	 */
	final void readOpusInfo(byte[] value) {
		int[] sequence = readTag(value, 0);
		int position = sequence[1];
		while (position < sequence[1] + sequence[2]) {
			int[] field = readTag(value, position);
			int[] choice = readTag(value, field[1]);
			// [0] BMPString / [1] IA5String inside an SpcString; a URL link is [0] IA5String
			boolean unicode = ((choice[0] & 0x1f) == 0) && (field[0] == 0xA0);
			String text = new String(value, choice[1], choice[2], unicode ? java.nio.charset.StandardCharsets.UTF_16BE : java.nio.charset.StandardCharsets.US_ASCII);
			if (field[0] == 0xA0) {
				FDescription = text;
			} else if (field[0] == 0xA1) {
				FURL = text;
			}
			position = field[1] + field[2];
		}
	}

	/**
	 * The first SignerInfo of a ContentInfo holding SignedData, as encoded.
	 */
	static byte[] readFirstSignerInfo(byte[] contentInfo) {
		// Steps from the ContentInfo through its type and explicit content into SignedData, then
		// through all of its fields, keeping the last one.
		int[] outer = readTag(contentInfo, 0);
		int[] type = readTag(contentInfo, outer[1]);
		int[] explicit = readTag(contentInfo, type[1] + type[2]);
		int[] signedData = readTag(contentInfo, explicit[1]);
		int position = signedData[1];
		int[] field = null;
		while (position < signedData[1] + signedData[2]) {
			field = readTag(contentInfo, position);
			position = field[1] + field[2];
		}
		// signerInfos is the last field of SignedData
		int[] signer = readTag(contentInfo, field[1]);
		// Spans from the start of the first element inside signerInfos to that element's end,
		// which is one whole SignerInfo with its tag and length.
		return SBBufferUtils.cloneArray(contentInfo, field[1], signer[1] + signer[2] - field[1]);
	}

	/**
	 * Tag, content offset and content length of the DER element at offset.
	 */
	static int[] readTag(byte[] data, int offset) {
		// A length byte above 0x80 gives the number of big-endian length bytes that follow; for
		// example, 30 82 01 2C yields length 300 with the content at offset+4.
		int tag = data[offset] & 0xff;
		int length = data[offset + 1] & 0xff;
		int position = offset + 2;
		if (length > 0x80) {
			int count = length & 0x7f;
			length = 0;
			for (int i = 0; i < count; i++) {
				length = (length << 8) | (data[position++] & 0xff);
			}
		}
		// A length that overflowed to a negative value, or that runs past the end of the data, is
		// refused.
		if ((length < 0) || (position + length > data.length)) {
			throw new EElAuthenticodeError(SBAuthenticode.SB_AUTHENTICODE_ERROR_SIGNATURE_CORRUPTED, SBAuthenticode.SAuthenticodeInvalidStructure);
		}
		return new int[] {tag, position, length};
	}

	/**
	 * Returns the message's live storage, so changes reach the saved file, except for tagged
	 * entries, which save removes.
	 */
	public TElCustomCertStorage getCertificates() {
		return FMessage.getCertificates();
	}

	public String getDescription() {
		return FDescription;
	}

	public int getErrorCode() {
		return FErrorCode;
	}

	public String getErrorMessage() {
		return FErrorMessage;
	}

	public final byte[] getFileDigest() {
		// Returns a copy, so callers cannot change the stored digest.
		return SBBufferUtils.cloneArray(FFileDigest);
	}

	public TSBAuthenticodeDigestAlgorithm getFileDigestAlgorithm() {
		return FFileDigestAlgorithm;
	}

	public int getSignatureDigestAlgorithm() {
		return getCMSSignature().getDigestAlgorithm();
	}

	public byte[] getSignatureValue() {
		return SBBufferUtils.cloneArray(getCMSSignature().getEncryptedDigest());
	}

	public TElPKCS7Attributes getSignedAttributes() {
		return getCMSSignature().getCustomSignedAttributes();
	}

	public TElPKCS7Issuer getSigner() {
		return getCMSSignature().getSigner();
	}

	/**
	 * Looked up once and then cached; a later calcSignature replaces the cached certificate.
	 */
	public TElX509Certificate getSigningCertificate() {
		if (FSigningCertificate == null) {
			FSigningCertificate = getCMSSignature().findSigningCertificate();
		}
		return FSigningCertificate;
	}

	public Date getSigningTime() {
		return getCMSSignature().getSigningTime();
	}

	public TSBAuthenticodeStatementType getStatementType() {
		return FStatementType;
	}

	public TElAuthenticodeTimestamp getTimestamp() {
		return FTimestamp;
	}

	public TElPKCS7Attributes getUnsignedAttributes() {
		return getCMSSignature().getCustomUnsignedAttributes();
	}

	public String getURL() {
		return FURL;
	}

	public TSBAuthenticodeValidity getValidity() {
		return FValidity;
	}
}
