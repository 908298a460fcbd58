/*
 * Handles S/MIME message parts in both directions: when parsing it verifies clear-signed
 * multipart/signed parts, unwraps signed-data bodies and decrypts application/(x-)pkcs7-mime
 * bodies into a new decoded part, and when assembling it signs and/or encrypts a part's content
 * while rewriting its header. Decoding runs from onParse into decoderDecode, which picks
 * decoderCheckSign, unSignPart or decryptPart. The static helpers share per-call state through
 * SMimeCoreState and SMimeVerifyState and report into the root handler's fErrors mask and decoder
 * certificate storages. Encoding is driven by onAssemble: stage 0 prepares type, storages and
 * boundary, stage 1 builds the output, and releaseResources then discards the preparation.
 */
package obnorix.SMIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBChSUnicode;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElSMIMEMessageSigner;
import obnorix.Base.TElSMIMEMessageVerifier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElCustomMemoryMIMEStream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMultiPartList;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;

public class TElMessagePartHandlerSMime extends TElMessagePartHandler {
	/**
	 * Read at onAssemble stage 0: when both switches are false, or the part has no parent message,
	 * the part is assembled without any S/MIME processing.
	 */
	protected boolean fEncoderCrypted;
	protected boolean fEncoderSigned;
	/**
	 * Lowercased digest name stored by setEncoderMicalg. assembleSigned maps it to a numeric hash
	 * constant and also writes it unchanged into the multipart/signed micalg parameter. clear
	 * resets it to sha1.
	 */
	protected String fEncoderMicalg;
	/**
	 * Algorithm constant handed to the encryptor; setEncoderCryptAlgorithm accepts only its fixed
	 * list of values. clear sets 28675, with 192 key bits in fEncoderCryptBitsInKey.
	 */
	protected int fEncoderCryptAlgorithm;
	protected int fEncoderCryptBitsInKey;
	protected boolean FEncoderAlignEncryptedKey;
	/**
	 * Caller-supplied storage, tried first for decryption and verification (through
	 * assignCertStorages and decoderCheckSign) only when it holds at least one certificate. clear
	 * merely drops the reference and never frees it.
	 */
	protected TElCustomCertStorage fCertificatesStorage;
	protected boolean fEncoderIncludeCertificate;
	protected boolean fUseSystemCertificates;

	/**
	 * Set once the replacement Content-Type block has been written during a header pass, so the
	 * per-field stage 8 and the closing stage 9 don't both emit it; stage 7 clears it.
	 */
	protected boolean fContentTypeHandled;
	/**
	 * The encoder switch makes loadCertificates add issuer chains to the signing storage. The
	 * decoder switch (true after clear) makes decryption and verification copy issuer chains into
	 * the decoder storages.
	 */
	protected boolean fEncoderIncludeIssuerCertificates;
	protected boolean fDecoderIncludeIssuerCertificates;

	/**
	 * Read only in onAssemble's per-field stage outside the hidden pass. There it turns the
	 * skipName result to false for fields that SBMIME.isMessageScopeField rejects.
	 */
	protected boolean fEncoderSignRootHeader;

	// Encoder part
	protected boolean fEncoderSignBeforeCrypt;
	/**
	 * fEncoderSignBeforeCrypt (true after clear) signs first and encrypts the signed result; false
	 * encrypts first. fEncoderSignOnlyClearFormat chooses a detached multipart/signed layout over
	 * an opaque signed-data blob, both in assembleSigned and in the Content-Type block onAssemble
	 * writes.
	 */
	protected boolean fEncoderSignOnlyClearFormat;

	/**
	 * Chosen at onAssemble stage 0 and reset by releaseResources. Ordinal 0 makes every later
	 * stage return at once; at stage 1, ordinal 1 runs assembleSigned, 2 runs assembleEncrypted,
	 * and any other value does both.
	 */
	protected TElSMimeType fSMimeType;
	/**
	 * Generated at stage 0 and used both in the Content-Type block and inside assembleSigned, so
	 * both must belong to the same assembly pass.
	 */
	protected String fBoundary;
	/**
	 * True only while assembleSigned or assembleEncrypted assembles the part's own header with
	 * this handler as callback. During that time onAssemble drops the original content fields and
	 * writes the S/MIME Content-Type block instead.
	 */
	protected boolean fHideContentFields;

	/**
	 * When true, loadCertificates accepts signing certificates without comparing their e-mail
	 * addresses with the sender.
	 */
	protected boolean FEncoderIgnoreCertAddress;
	/**
	 * The user storages are the sources. The FInt* storages are built from them at stage 0 and
	 * live only until releaseResources. assembleSigned and assembleEncrypted throw when the
	 * internal storage they need is missing.
	 */
	protected TElCustomCertStorage FEncoderSignCertStorage;
	protected TElMemoryCertStorage FIntEncoderSignCertStorage;
	protected TElCustomCertStorage FEncoderCryptCertStorage;
	protected TElMemoryCertStorage FIntEncoderCryptCertStorage;
	/**
	 * Index into FEncoderSignCertStorage that selects the single signing certificate. -1 (set by
	 * clear) means every certificate with a private key whose address matches.
	 */
	protected int FSigningCertIndex;
	/**
	 * The encoder time is passed to the signer. The decoder time is copied from the verifier after
	 * verification, including from nested levels.
	 */
	protected Date FEncoderSignTime;
	protected Date FDecoderSignTime;
	/**
	 * Error bit mask. setError gives text for 1 (corrupt), 2 (no signature part), 4 (no body
	 * part), 8 (invalid signature), 0x10 (signing certificate mismatch) and 0x20 (encrypting
	 * certificate mismatch). The decoder also sets 0x40, 0x80 and 0x100. decode resets it to 0.
	 */
	protected short fErrors;

	// Decoder part
	protected TAnsiStringMIMEStream fDecryptedStream;
	/**
	 * Decoder results filled by decoderDecode and freed by clear, Destroy and the next
	 * decoderDecode call. On the root handler the two storages collect certificates from every
	 * nested decoding level.
	 */
	protected TElCustomCertStorage fDecoderCryptCertStorage;
	protected TElCustomCertStorage fDecoderSignCertStorage;
	/**
	 * Verification state. Ordinal 0 means not checked yet, and ordinal 2 is what every caller
	 * treats as a valid signature.
	 */
	protected TElSMimeBoolState fDecoderSignIsCorrectly;
	/**
	 * Part built by decoding and owned by this handler. decoderDecode moves it into fDecodedPart
	 * on the root handler; for nested handlers decryptPart takes it over and calls
	 * setDecoderDecodedPart(null).
	 */
	protected TElMessagePart fDecoderDecodedPart;
	/**
	 * Owned list of TElPKCS7Issuer copies of the IDs the last decryptor or verifier reported;
	 * rebuilt by copyCertIDs.
	 */
	protected TSBObjectList FDecoderCertIDs;
	protected int FDecoderCryptAlgorithm;
	protected int FDecoderHashAlgorithm;
	protected boolean fDecoderCrypted;
	protected boolean fDecoderSigned;

	/**
	 * Handed to every encryptor, decryptor, signer and verifier this class creates.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	/**
	 * Rebuilds FDecoderCertIDs from the decryptor's IDs. Each entry is a new TElPKCS7Issuer filled
	 * by assign, so the list stays usable after decryptPart frees the decryptor. An existing list
	 * is emptied and reused; a missing one is created.
	 */
	public final void copyCertIDs(TElMessageDecryptor decryptor) {
		if (FDecoderCertIDs != null) {
			FDecoderCertIDs.clear();
		} else {
			FDecoderCertIDs = new TSBObjectList();
		}
		TElPKCS7Issuer issuer;
		TElPKCS7Issuer newissuer;
		int i;
		int totalCount;
		totalCount = decryptor.getCertIDCount();
		i = 0;
		while (i < totalCount) {
			issuer = decryptor.getCertID(i);
			newissuer = new TElPKCS7Issuer();
			newissuer.assign(issuer);
			FDecoderCertIDs.add_2(newissuer);
			i++;
		}
	}

	/**
	 * Same rebuild as the decryptor overload, fed from a verifier. unSignPart and decoderCheckSign
	 * call it right after verifying and free the verifier afterwards.
	 */
	public final void copyCertIDs(TElMessageVerifier verifier) {
		if (FDecoderCertIDs != null) {
			FDecoderCertIDs.clear();
		} else {
			FDecoderCertIDs = new TSBObjectList();
		}
		TElPKCS7Issuer issuer;
		TElPKCS7Issuer newissuer;
		int i;
		int totalCount;
		totalCount = verifier.getCertIDCount();
		i = 0;
		while (i < totalCount) {
			issuer = verifier.getCertID(i);
			newissuer = new TElPKCS7Issuer();
			newissuer.assign(issuer);
			FDecoderCertIDs.add_2(newissuer);
			i++;
		}
	}

	/**
	 * Reads the From address of this part first. When that is empty and the part is not its
	 * message's main part, it falls back to the main part's From. Without an attached part it
	 * returns an empty string.
	 */
	public final String getSenderAddress() {
		if (fElMessagePart != null) {
			String result = getSenderAddress(fElMessagePart);
			if ((result == null || result.length() == 0) && fElMessagePart.getParentMessage() != null) {
				if (fElMessagePart.getParentMessage().getMainPart() != fElMessagePart) {
					fElMessagePart.getParentMessage().getFrom();
					result = getSenderAddress(fElMessagePart.getParentMessage().getMainPart());
				}
			}
			return result;
		} else {
			return "";
		}
	}

	/**
	 * Leaves every field at its Java default. Unlike the owner constructor it does not run clear,
	 * so the encoder defaults and the signature state stay unset until clear is called.
	 */
	public TElMessagePartHandlerSMime() {
	}

	/**
	 * clear runs after the base constructor so the S/MIME defaults (sha1, sign-before-crypt,
	 * unchecked signature state) are in place.
	 */
	public TElMessagePartHandlerSMime(DestructibleObject AOwner) {
		super(AOwner);
		clear();
	}

	/**
	 * Returns the part's first From address, lowercased, or an empty string. When the header only
	 * holds From as a raw field, the field body is parsed into a mail address list that replaces
	 * the raw field, so later calls find the parsed list directly.
	 */
	public final String getSenderAddress(TElMessagePart part) {
		if (part != null) {
			TElMailAddressList addrs = null;
			TElMessageHeader header = part.getHeader();
			if (header != null) {
				addrs = header.getMailAddressList(fromHeaderName, 0);
				if (addrs == null) {
					TElMessageHeaderField field = header.getField(fromHeaderName, 0);
					if (field == null) {
						return "";
					}
					addrs = new TElMailAddressList();
					try {
						addrs.parse(field.getBody());
						header.deleteField(fromHeaderName, 0);
						addrs.setFieldName(fromHeaderName);
						header.addMailAddressList(addrs);
					} catch (Exception e) {
						// A parse failure goes to the default exception handler. Unless the
						// handler asks to rethrow, the partial list is freed, addrs ends up null
						// and the method returns an empty string.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
							throw e;
						}
						Object[] os = { addrs };
						SBUtils.freeAndNil(os);
						addrs = (TElMailAddressList) os[0];
					}
				}
				if (addrs != null) {
					// Only the first address counts, and only if it is a real address. It is
					// lowercased so checkSender and decoderCheckSign can compare it with
					// lowercased certificate e-mails.
					TElMailAddress mailAddr = addrs.getAddressFromAll(0);
					if (mailAddr != null && mailAddr.isAddress()) {
						return SBChSUnicode.wideLowerCase(mailAddr.getAddress());
					}
				}
			}
		}
		return "";
	}

	static String[] assembleTypes;

	/**
	 * Prepares the two storage slots that decryptPart and unSignPart try in turn. Slot 0 gets
	 * fCertificatesStorage only when it is non-empty; slot 1 is always null here. Returns true
	 * exactly when slot 0 was filled, and decoderDecode keeps that as bIsCertStorages.
	 */
	public static final boolean assignCertStorages(SMimeCoreState iSC) {
		boolean result = false;
		iSC.CertStorages[0] = null;
		iSC.CertStorages[1] = null;
		if (iSC.self.fCertificatesStorage != null &&
			iSC.self.fCertificatesStorage.getCount() > 0) {
			iSC.CertStorages[0] = iSC.self.fCertificatesStorage;
			result = true;
		}
		return result;
	}

	/**
	 * Decrypts the part's base64-decoded data into iSC.msgBody64 and parses the result as a new
	 * part in oElMessagePart[0]. The used certificate and, optionally, its issuers go to the root
	 * handler. Nested S/MIME content either passes on a clear-signed check result or is decoded
	 * recursively, and the innermost part is returned. Decryption failures throw ElSMimeException.
	 */
	public static final boolean decryptPart(SMimeCoreState iSC,
		TElMessagePart iElMessagePart,
		TElMessagePart[] oElMessagePart) {
		TElMessageDecryptor decryptor;
		int errCode;
		int dstSize;
		int i;
		boolean success;
		TElMessageHeader decodedHeader = null;
		AnsiString decodedHeaderS;
		TSBInteger dstSizeI = new TSBInteger();
		// Set before any work, so decoderIsCrypted reports true even when decryption later throws.
		iSC.self.fDecoderCrypted = true;
		decryptor = new TElMessageDecryptor(null);
		decryptor.setCryptoProviderManager(iSC.self.FCryptoProviderManager);
		try {
			// Calculate destination buffer size
			TSBInteger.assign(0).fpcDeepCopy(dstSizeI);
			// Size probe: decrypting into an empty buffer must answer 8196 together with a
			// positive size in dstSizeI. Any other code, or a size of 0 or less, throws.
			byte[] dstB = SBUtils.emptyArray();
			errCode = decryptor.decrypt(iSC.fElMessagePart.getData(), dstB, dstSizeI);
			if (errCode != 8196 || !TSBInteger.greater(dstSizeI, 0)) {
				if (errCode != 8196) {
					throw new ElSMimeException(SBStrUtils.format("Decrypt message error code: %d",
							new Object[] { Integer.valueOf(errCode) }));
				}
				if (TSBInteger.lower_or_equal(dstSizeI, 0)) {
					throw new ElSMimeException("Decrypt message error: can not calculate destination buffer size.");
				}
			}
			// msgBody64 is sized once from the probe. dstSize keeps that capacity so each attempt
			// can reset dstSizeI, which decrypt overwrites with the number of bytes it wrote.
			iSC.msgBody64.setSize(TSBInteger.assign_2(dstSizeI));
			dstSize = TSBInteger.assign(dstSizeI);

			// Try to decrypt the message with each certificate storage in sequence.
			for (i = 0; i <= 1; i++) {
				// Slot 0 holds the user storage or null, and slot 1 is always null. Success breaks
				// out at once; only a failure on the last slot becomes an exception.
				decryptor.setCertStorage(iSC.CertStorages[i]);
				TSBInteger.assign(dstSize).fpcDeepCopy(dstSizeI);
				dstB = iSC.msgBody64.getMemory();
				errCode = decryptor.decrypt(iElMessagePart.getData(), dstB, dstSizeI);
				iSC.msgBody64.setMemory(dstB);
				if (errCode == 0) {
					break;
				}
				iSC.msgBody64.setSize(0L);
				// On the last slot, code 8194 still records the algorithm (unless it is 65535) and
				// the recipient IDs before throwing, so a caller can see which certificate was
				// needed.
				if (i >= 1) {
					if (errCode != 8194) {
						throw new ElSMimeException(0, errCode, SBStrUtils.format("Decrypt message error code: %d",
								new Object[] { Integer.valueOf(errCode) }));
					}
					if (decryptor.getAlgorithm() != 65535) {
						iSC.self.FDecoderCryptAlgorithm = decryptor.getAlgorithm();
					}
					iSC.self.copyCertIDs(decryptor);
					throw new ElSMimeException(0, errCode, "Certificate needed to decode the message was not found.");
				}
			}
			// Trims msgBody64 to the size the successful call reported. For example, a 4096-byte
			// probe with 3987 bytes written leaves a 3987-byte stream.
			iSC.msgBody64.setSize(TSBInteger.assign_2(dstSizeI));

			// Evaluate operation success.
			if (decryptor.getUsedCertificate() < 0) {
				// Reaching this point means decrypt returned 0. A negative used-certificate index
				// is still reported as a missing certificate with code 8194.
				throw new ElSMimeException(0, 8194, "Certificate needed to decode the message was not found.");
			}
			if (decryptor.getAlgorithm() != 65535) {
				iSC.self.FDecoderCryptAlgorithm = decryptor.getAlgorithm();
			}
			{
				// The decrypting certificate goes into the root handler's storage, so nested
				// levels all collect into one place. The one-element array lets addCertificate
				// replace the storage reference, which is then stored back.
				TElCustomCertStorage[] fooArray1 = { iSC.RootHandler.fDecoderCryptCertStorage };
				SBSMIMECore.addCertificate(fooArray1,
					decryptor.getCertStorage(),
					decryptor.getUsedCertificate());
				iSC.RootHandler.fDecoderCryptCertStorage = fooArray1[0];
			}
			// Walks upward through the decryptor's storage and adds each issuer not yet present.
			// The loop stops when getIssuerCertificate returns a negative index.
			if (iSC.self.getDecoderIncludeIssuerCertificates() && decryptor.getCertStorage() != null) {
				TElX509Certificate tmpCert = decryptor.getCertStorage().getCertificate(decryptor.getUsedCertificate());
				int tmpIndex = decryptor.getCertStorage().getIssuerCertificate(tmpCert);
				while (tmpIndex >= 0) {
					tmpCert = decryptor.getCertStorage().getCertificate(tmpIndex);
					if (!iSC.RootHandler.fDecoderCryptCertStorage.isPresent(tmpCert)) {
						iSC.RootHandler.fDecoderCryptCertStorage.add(tmpCert, false);
					}
					tmpIndex = decryptor.getCertStorage().getIssuerCertificate(tmpCert);
				}
			}

			// Pull out and parse retrieved header out of decrypted part.
			if (iSC.fElMessagePart.getParentMessage() == null) {
				// The header is read from the start of the decrypted bytes; with a parent message,
				// its maximum header size applies.
				decodedHeaderS = SBMIME.getHeaderFromStream(iSC.msgBody64);
			} else {
				decodedHeaderS = SBMIME.getHeaderFromStream(iSC.msgBody64,
						iSC.fElMessagePart.getParentMessage().getMaxHeaderSize());
			}
			decodedHeader = new TElMessageHeader();
			{
				String[] fooArray2 = new String[1];
				ArrayHelper.initStrings(fooArray2, 0);
				fooArray2[0] = iSC.HeaderCharset;
				// The charset goes in through a one-element array that parse may change; the
				// changed value is not read back here.
				decodedHeader.parse(decodedHeaderS, fooArray2, iSC.IgnoreHeaderNativeCharset);
			}

			AnsiString[] fooArray4 = new AnsiString[1];
			ArrayHelper.initObjects(fooArray4, 0);
			fooArray4[0] = decodedHeaderS;
			SBUtils.releaseString(fooArray4);

			// With option bit 1, the header gets stream position 0 and a body length equal to
			// where header extraction left msgBody64, so the new part's offsets refer to the
			// decrypted stream.
			if ((short) (iSC.AOptions & 1) == 1) {
				decodedHeader.setStreamPosBegin(0);
				decodedHeader.setBodyLen((int) iSC.msgBody64.getPosition());
			}
			// The new part takes the original part's parent message and parent and is parsed over
			// msgBody64 with option bit 2 added. decoderDecode's finally block later hands
			// msgBody64 to the part if the part keeps it as its stream.
			oElMessagePart[0] = TElMessagePart.createPartForHeader(
				decodedHeader, iSC.fElMessagePart.getParentMessage(),
				iSC.fElMessagePart.getParent());
			success = oElMessagePart[0].parse(decodedHeader, iSC.msgBody64,
					"", iSC.HeaderCharset,
					iSC.BodyCharset, (short) (iSC.AOptions | 2),
					iSC.IgnoreHeaderNativeCharset,
					iSC.IgnoreBodyNativeCharset, iSC.bActivatePartHandlers) == 0;
			// the header is not freed once the part has been parsed
			decodedHeader = null;

			// If part was S/MIME encrypted and signed, proceed with signature verification routine.
			if ((oElMessagePart[0].getMessagePartHandler() != null) &&
				(oElMessagePart[0].getMessagePartHandler() instanceof TElMessagePartHandlerSMime) &&
				iSC.bActivatePartHandlers) {
				TElMessagePartHandlerSMime handler = (TElMessagePartHandlerSMime) oElMessagePart[0].getMessagePartHandler();

				// Content other than pkcs7-mime: a clear-signed part passes its check result up
				// (unless this handler's state is ordinal 1), and success then requires ordinal 2.
				// Any other content counts as success.
				if (!handler.isApplicationPkcsData(oElMessagePart[0])) {
					if (handler.decoderIsSignedOnly()) {
						iSC.self.fDecoderSigned = true;
						if (iSC.self.fDecoderSignIsCorrectly.fpcOrdinal() != 1) {
							iSC.self.fDecoderSignIsCorrectly = handler.fDecoderSignIsCorrectly;
						}
						success = iSC.self.fDecoderSignIsCorrectly.fpcOrdinal() == 2;
					} else {
						success = true;
					}
				} else {
					// Nested pkcs7-mime content is decoded with the same root handler and options
					// 7, so certificates and error bits keep accumulating on the root.
					boolean fooBool1 = handler.decoderDecode(
							iSC.HeaderCharset,
							iSC.BodyCharset,
							(short) 7,
							iSC.IgnoreHeaderNativeCharset, iSC.IgnoreBodyNativeCharset, iSC.bActivatePartHandlers,
							iSC.RootHandler);
					// If the nested decode produced a part, its signing details are copied up.
					// That innermost part replaces the intermediate one, the handler lets go of it
					// so it is not freed twice, and the intermediate part is freed.
					if (handler.getDecoderDecodedPart() != null) {
						if (handler.fDecoderSigned) {
							iSC.self.fDecoderSigned = handler.fDecoderSigned;
							iSC.self.FDecoderSignTime = handler.FDecoderSignTime;
							iSC.self.FDecoderHashAlgorithm = handler.FDecoderHashAlgorithm;
							if (iSC.self.fDecoderSignIsCorrectly.fpcOrdinal() != 1) {
								iSC.self.fDecoderSignIsCorrectly = handler.fDecoderSignIsCorrectly;
							}
						}
						Object[] fooArray5 = { oElMessagePart[0] };
						oElMessagePart[0] = handler.getDecoderDecodedPart();
						handler.setDecoderDecodedPart(null);
						SBUtils.freeAndNil(fooArray5);
					}
					success = fooBool1;
				}
			}
		} finally {
			// The decryptor is freed on every path. decodedHeader is still non-null here only when
			// an exception struck before the new part took it over.
			Object[] os = { decryptor };
			SBUtils.freeAndNil(os);
			Object[] os1 = { decodedHeader };
			SBUtils.freeAndNil(os1);
		}
		return success;
	}

	/**
	 * Makes the part's encoded body available as raw bytes and creates fresh msgBody and msgBody64
	 * streams for the callers. Existing data is only measured. Otherwise the base64 body is read
	 * from the part's stream at its start offset, decoded into msgBody and stored as the part's
	 * data. Returns false only when isBody() is false.
	 */
	public static final boolean loadMessagePartBody(SMimeCoreState iSC) {
		// Message part
		if (!iSC.self.isBody()) {
			// There is no body. So just exit.
			return false;
		}

		iSC.fElMessagePart.setDataStream(null);
		iSC.msgBody = new TAnsiStringMIMEStream();
		iSC.msgBody64 = new TAnsiStringMIMEStream();
		byte[] data = iSC.fElMessagePart.getData();
		if (data != null && data.length > 0) {
			byte[] partData = iSC.fElMessagePart.getData();
			iSC.fElMessagePart.setDataSize(partData == null ? 0 : partData.length);
		} else if (iSC.fElMessagePart.getStream() != null &&
			iSC.fElMessagePart.getBodyLen() > 0) {
			// Decode Base64 message body.
			iSC.msgBody64.setSize(iSC.fElMessagePart.getBodyLen());
			iSC.fElMessagePart.getStream().setPosition(iSC.fElMessagePart
				.getStreamPosBegin());
			iSC.Tmp = (byte[]) ArrayHelper.resizeArray(iSC.Tmp, new byte[(int) iSC.msgBody64.getSize()], false, true);
			iSC.fElMessagePart.getStream().read(iSC.Tmp, 0, (int) iSC.msgBody64.getSize());
			iSC.msgBody64.setMemory(iSC.Tmp);
			iSC.smBase64Encoder = new TElBase64Stream(iSC.msgBody64, -1, 0);
			// Reserves three bytes per four encoded bytes; for example, 1000 base64 bytes reserve
			// 750 before the copy, and squeeze runs on the result afterwards.
			iSC.msgBody.setCapacity((iSC.msgBody64.getSize() >>> 2) * 3L);
			iSC.smBase64Encoder._CopyTo(iSC.msgBody, 0L);
			iSC.msgBody.squeeze();
			{
				Object[] os = { iSC.smBase64Encoder };
				SBUtils.freeAndNil(os);
				iSC.smBase64Encoder = (TElBase64Stream) os[0];
			}
			// Both streams are emptied afterwards. msgBody64 is reused by decryptPart and
			// unSignPart as their output buffer, and the decoded bytes are now held by the part's
			// data.
			iSC.msgBody64.clear(0L);
			iSC.fElMessagePart.setData(iSC.msgBody.getMemory());
			byte[] partData = iSC.fElMessagePart.getData();
			iSC.fElMessagePart.setDataSize(partData == null ? 0 : partData.length);
			iSC.msgBody.clear(0L);
		}

		return true;
	}


	/**
	 * Verifies an opaque signed-data body, writes the enclosed content into msgBody64 and parses
	 * it into oElMessagePart[0]. If the signer doesn't match the sender and user storages exist,
	 * each non-null slot is tried again. Unless the state is already ordinal 2, codes other than
	 * 8272 and 8273 throw, while those two set root bits 0x80 and 0x100. Returns true when parsing
	 * gives 0 or 1.
	 */
	public static final boolean unSignPart(SMimeCoreState iSC,
		TElMessagePart iElMessagePart,
		TElMessagePart[] oElMessagePart) {
		SMimeVerifyState iVS = new SMimeVerifyState();
		TSBInteger olDigSize = new TSBInteger();
		TElSMIMEMessageVerifier sMimeMsgVerifier;
		boolean bCheckSender;
		boolean success;
		int I;
		String sFrom;
		TElMessageHeader tmpHeader = null;
		AnsiString headerS;

		iVS.hiddensMimeMsgVerifier = null;
		iVS.hiddenvErrors = 0;
		iVS.hiddenvCertStorage = null;
		iVS.hiddeniErrCode = 0;
		iVS.parent = iSC;
		iSC.self.fDecoderSigned = true;

		// Save sender address.
		sFrom = iSC.self.getSenderAddress();
		// Error bits and collected certificates start empty for this verification. fDecoderSigned
		// was set above, so decoderIsSigned reports true even if verification throws.
		iVS.vErrors = 0;
		iVS.vCertStorage = null;

		sMimeMsgVerifier = iVS.sMimeMsgVerifier = new TElSMIMEMessageVerifier(null);
		try {
			sMimeMsgVerifier.setCryptoProviderManager(iVS.parent.self.FCryptoProviderManager);
			// Adds option flag 0x20 to the verifier's defaults; decoderCheckSign sets the same
			// flag.
			sMimeMsgVerifier.setVerificationOptions((short)
				(sMimeMsgVerifier.getVerificationOptions() | 0x20));

			// Calculate destination buffer size
			TSBInteger.assign(0).fpcDeepCopy(olDigSize);
			// Size probe as in decryptPart: an empty output buffer must yield 8196 with a positive
			// size; otherwise the method throws.
			byte[] dstB = SBUtils.emptyArray();
			iVS.iErrCode = sMimeMsgVerifier.verify(iElMessagePart.getData(), dstB, olDigSize);
			if (iVS.iErrCode != 8196 || !TSBInteger.greater(olDigSize, 0)) {
				if (iVS.iErrCode != 8196) {
					throw new ElSMimeException(SBStrUtils.format("Verify message error code: %d",
							new Object[] { Integer.valueOf(iVS.iErrCode) }));
				}
				if (TSBInteger.lower_or_equal(olDigSize, 0)) {
					throw new ElSMimeException("Verify message error: can not calculate destination buffer size.");
				}
			}
			iVS.parent.msgBody64.setSize(TSBInteger.assign_2(olDigSize));

			// Process message verification
			dstB = iVS.parent.msgBody64.getMemory();
			iVS.iErrCode = sMimeMsgVerifier.verify(iElMessagePart.getData(), dstB, olDigSize);
			iVS.parent.msgBody64.setMemory(dstB);
			// The sender is checked only for codes 0, 8272 or 8273, and only when the verifier
			// reported at least one signer ID. checkSender also sets the signature state and fills
			// iVS.vCertStorage.
			if (iVS.iErrCode != 0 && iVS.iErrCode != 8272 && iVS.iErrCode != 8273 ||
				sMimeMsgVerifier.getCertIDCount() <= 0) {
				bCheckSender = false;
			} else {
				bCheckSender = checkSender(iVS, sFrom);
			}

			// Set decoder properties
			iVS.parent.self.FDecoderSignTime = sMimeMsgVerifier.getSigningTime();
			iVS.parent.self.FDecoderHashAlgorithm = sMimeMsgVerifier.getHashAlgorithm();
			iVS.parent.self.copyCertIDs(sMimeMsgVerifier);
			// Retries happen only when no sender match was found. olDigSize is reset to the full
			// msgBody64 size before each call because verify overwrites it, and only a successful
			// verify that also matches the sender ends the loop.
			if (!bCheckSender && iVS.parent.bIsCertStorages) {
				// Look in the custom storages if the certificate was not found
				for (I = 0; I <= 1; I++) {
					if (iVS.parent.CertStorages[I] == null) {
						continue;
					}
					sMimeMsgVerifier.setCertStorage(iVS.parent.CertStorages[I]);
					TSBInteger.assign((int) iVS.parent.msgBody64.getSize()).fpcDeepCopy(olDigSize);
					dstB = iVS.parent.msgBody64.getMemory();
					iVS.iErrCode = sMimeMsgVerifier.verify(iElMessagePart.getData(), dstB, olDigSize);
					iVS.parent.msgBody64.setMemory(dstB);
					if (iVS.iErrCode == 0) {
						bCheckSender = checkSender(iVS, sFrom);
						if (bCheckSender) {
							break;
						}
					}
				}
			}
			// When the state is not ordinal 2, any code other than 8272 or 8273 aborts here. Code
			// 0 reaches the empty-storage message because checkSender left the state short of
			// ordinal 2, for example when the message carried no certificates.
			if (iVS.parent.self.fDecoderSignIsCorrectly.fpcOrdinal() != 2) {
				if (iVS.iErrCode != 8272 && iVS.iErrCode != 8273) {
					if (iVS.iErrCode == 0) {
						throw new ElSMimeException("Certificate storage not specified or the storage is empty.");
					}
					if (iVS.iErrCode != 8194) {
						throw new ElSMimeException(SBStrUtils.format("Verify message error code: %d",
								new Object[] { Integer.valueOf(iVS.iErrCode) }));
					}
					throw new ElSMimeException("Certificate needed to sign the message was not found.");
				}
				if (iVS.iErrCode == 8272) {
					iVS.parent.RootHandler.fErrors |= 0x80;
				} else if (iVS.iErrCode == 8273) {
					iVS.parent.RootHandler.fErrors |= 0x100;
				}
			}
			iVS.parent.msgBody64.setSize(TSBInteger.assign_2(olDigSize));
			// Collected certificates go to the root handler: merged into an existing storage, or
			// handed over whole. In the second case vCertStorage is nulled so the finally block
			// does not free it.
			if (iVS.parent.RootHandler.fDecoderSignCertStorage != null) {
				TElCustomCertStorage[] fooArray1 = { iVS.parent.RootHandler.fDecoderSignCertStorage };
				SBSMIMECore.mergeCertStorages(fooArray1, iVS.vCertStorage, true);
				iVS.parent.RootHandler.fDecoderSignCertStorage = fooArray1[0];
			} else {
				iVS.parent.RootHandler.fDecoderSignCertStorage = iVS.vCertStorage;
				iVS.vCertStorage = null;
			}
			// Without a sender match, the verify-level bits (such as 0x10) are added to the root
			// handler's mask.
			if (!bCheckSender) {
				iVS.parent.RootHandler.fErrors = (short) (iVS.vErrors + iVS.parent.RootHandler.fErrors);
			}
			iVS.parent.msgBody64.setSize(TSBInteger.assign_2(olDigSize));

			if (iVS.parent.fElMessagePart.getParentMessage() == null) {
				headerS = SBMIME.getHeaderFromStream(iVS.parent.msgBody64);
			} else {
				headerS = SBMIME.getHeaderFromStream(iVS.parent.msgBody64,
						iVS.parent.fElMessagePart.getParentMessage().getMaxHeaderSize());
			}
			tmpHeader = new TElMessageHeader();
			// ACharset carries the header charset into parse and keeps whatever value parse leaves
			// in it.
			iVS.parent.ACharset = iVS.parent.HeaderCharset;
			{
				String[] fooArray2 = new String[1];
				ArrayHelper.initStrings(fooArray2, 0);
				fooArray2[0] = iVS.parent.ACharset;
				tmpHeader.parse(headerS, fooArray2, iVS.parent.IgnoreHeaderNativeCharset);
				iVS.parent.ACharset = fooArray2[0];
			}
			AnsiString[] fooArray5 = new AnsiString[1];
			ArrayHelper.initObjects(fooArray5, 0);
			fooArray5[0] = headerS;
			SBUtils.releaseString(fooArray5);

			// Same offset handling as decryptPart: with option bit 1 the header refers to
			// msgBody64 from position 0.
			if ((short) (iVS.parent.AOptions & 1) == 1) {
				tmpHeader.setStreamPosBegin(0);
				tmpHeader.setBodyLen((int) iVS.parent.msgBody64.getPosition());
			}

			// Part has been unsigned (it was S/MIME signed).
			oElMessagePart[0] = TElMessagePart
					.createPartForHeader(tmpHeader,
						iVS.parent.fElMessagePart.getParentMessage(),
						iVS.parent.fElMessagePart.getParent());
			int parseResult = oElMessagePart[0].parse(tmpHeader, iVS.parent.msgBody64, "",
					iVS.parent.HeaderCharset,
					iVS.parent.BodyCharset, (short) (iVS.parent.AOptions | 2),
					iVS.parent.IgnoreHeaderNativeCharset,
					iVS.parent.IgnoreBodyNativeCharset,
					iVS.parent.bActivatePartHandlers);
			// Unlike decryptPart, a parse result of 1 also counts as success here.
			success = parseResult == 0 || parseResult == 1;
			// the header is not freed once the part has been parsed
			tmpHeader = null;
		} finally {
			// Frees the verifier, any header that was never handed to a part, and a vCertStorage
			// still owned here.
			Object[] os = { iVS.sMimeMsgVerifier };
			SBUtils.freeAndNil(os);
			iVS.sMimeMsgVerifier = (TElSMIMEMessageVerifier) os[0];
			Object[] os1 = { tmpHeader };
			SBUtils.freeAndNil(os1);
			Object[] os2 = { iVS.vCertStorage };
			SBUtils.freeAndNil(os2);
			iVS.vCertStorage = (TElCustomCertStorage) os2[0];
		}
		return success;
	}

	/**
	 * Decides whether one of the message certificates belongs to sFrom, and collects certificates
	 * into iVS.vCertStorage. With no certificates, the state becomes false (unless already ordinal
	 * 2) and false is returned. Otherwise code 0 marks the state true before the sender test.
	 * Returns true only on a subject e-mail or alternative-name match; that certificate and, if
	 * the root handler asks for it, its issuer chain are added.
	 */
	public static final boolean checkSender(SMimeVerifyState iVS,
		String sFrom) {
		boolean result = false;
		int I;
		boolean bCertFound = false;
		int crtCertIndex;
		TElX509Certificate iLastCert = null;
		TElMemoryCertStorage vertMemCertStorage = iVS.sMimeMsgVerifier.getCertificates();
		if (vertMemCertStorage == null || iVS.sMimeMsgVerifier.
			getCertificates().getCount() == 0) {
			// No certificates
			if (iVS.parent.self.fDecoderSignIsCorrectly.fpcOrdinal() != 2) {
				iVS.parent.self.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
			}
			return result;
		}

		if (iVS.iErrCode == 0) {
			iVS.parent.self.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
		}
		// No sender address: every message certificate is merged in, bit 0x10 (signing certificate
		// mismatch) is raised, and the result stays false.
		if (sFrom == null || sFrom.length() == 0) {
			TElCustomCertStorage[] fooArray1 = { iVS.vCertStorage };
			SBSMIMECore.mergeCertStorages(fooArray1, iVS.sMimeMsgVerifier.
				getCertificates(),
				iVS.parent.RootHandler.getDecoderIncludeIssuerCertificates());
			iVS.vCertStorage = fooArray1[0];
			iVS.vErrors |= 0x10;
		} else {
			// Look for certificate, where owning email = sFrom.
			TElStringList oAdditionalEmails = new TElStringList();
			TElByteArrayList AOIDs = new TElByteArrayList();
			try {
				int lastIndex = iVS.sMimeMsgVerifier.getCertificates().getCount() - 1;
				crtCertIndex = -1;
				// Each certificate's subject e-mail values are lowercased into oAdditionalEmails,
				// which is cleared before the next certificate. The alternative-name test runs
				// only when bit 0x40 of the included-extensions mask is set.
				for (I = 0; I <= lastIndex; I++) {
					iLastCert = iVS.sMimeMsgVerifier.getCertificates()
							.getCertificate(I);
					iLastCert.getSubjectRDN().getValuesByOID(
						TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL),
						AOIDs);
					int lastOID = AOIDs.getCount() - 1;
					for (int i = 0; i <= lastOID; i++) {
						oAdditionalEmails.add(SBChSUnicode.wideLowerCase(SBUtils.stringOfBytes(AOIDs.getItem(i))));
					}
					if (oAdditionalEmails.indexOf(sFrom) >= 0 ||
						(iLastCert.getExtensions().getIncluded() & 0x40) != 0 &&
						iLastCert.getExtensions().getSubjectAlternativeName().getContent()
							.containsEmailAddress(sFrom)) {
						crtCertIndex = I;
						break;
					}
					oAdditionalEmails.clear();
				}
				// Without a match, all certificates are merged with bit 0x10, but only when
				// nothing was collected yet. So a retry from unSignPart after an earlier pass
				// filled vCertStorage adds nothing and just returns false.
				if (crtCertIndex >= 0) {
					bCertFound = true;
				} else if (iVS.vCertStorage == null) {
					TElCustomCertStorage[] fooArray3 = { iVS.vCertStorage };
					SBSMIMECore.mergeCertStorages(fooArray3,
						iVS.sMimeMsgVerifier.getCertificates(),
						iVS.parent.RootHandler.
						getDecoderIncludeIssuerCertificates());
					iVS.vCertStorage = fooArray3[0];
					iVS.vErrors |= 0x10;
				}
			} finally {
				Object[] os = { oAdditionalEmails };
				SBUtils.freeAndNil(os);
				Object[] os1 = { AOIDs };
				SBUtils.freeAndNil(os1);
			}
			if (bCertFound) {
				TElCustomCertStorage[] fooArray5 = { iVS.vCertStorage };
				SBSMIMECore.addCertificate(fooArray5, iVS.sMimeMsgVerifier.
					getCertificates(), crtCertIndex);
				iVS.vCertStorage = fooArray5[0];
				if (iVS.parent.RootHandler.getDecoderIncludeIssuerCertificates() &&
					iVS.sMimeMsgVerifier.getCertificates() != null) {
					// Add the issuer chain from the message certificates and from the verifier storage
					TElX509Certificate tCert = iLastCert;
					// iLastCert is the matched certificate because the scan broke on it. Its chain
					// is followed first among the message certificates, then again from the same
					// certificate through the verifier's own storage.
					int tI_ = iVS.sMimeMsgVerifier.getCertificates().getIssuerCertificate(tCert);
					while (tI_ >= 0) {
						tCert = iVS.sMimeMsgVerifier.getCertificates().getCertificate(tI_);
						if (!iVS.vCertStorage.isPresent(tCert)) {
							iVS.vCertStorage.add(tCert, false);
						}
						tI_ = iVS.sMimeMsgVerifier.getCertificates().getIssuerCertificate(tCert);
					}
					if (iVS.sMimeMsgVerifier.getCertStorage() != null) {
						tCert = iVS.sMimeMsgVerifier.getCertificates().getCertificate(crtCertIndex);
						tI_ = iVS.sMimeMsgVerifier.getCertStorage().getIssuerCertificate(tCert);
						while (tI_ >= 0) {
							tCert = iVS.sMimeMsgVerifier.getCertStorage().getCertificate(tI_);
							if (!iVS.vCertStorage.isPresent(tCert)) {
								iVS.vCertStorage.add(tCert, false);
							}
							tI_ = iVS.sMimeMsgVerifier.getCertStorage().getIssuerCertificate(tCert);
						}
					}
				}
				result = true;
			}
		}
		return result;
	}


	/**
	 * clear already frees the decoder streams, storages, decoded part and internal encoder
	 * storages, so the frees below find null references before the base destructor runs.
	 */
	@Override
	public void Destroy() {
		clear();
		{
			Object[] os = { fDecryptedStream };
			SBUtils.freeAndNil(os);
			fDecryptedStream = (TAnsiStringMIMEStream) os[0];
		}
		{
			Object[] os = { fDecoderSignCertStorage };
			SBUtils.freeAndNil(os);
			fDecoderSignCertStorage = (TElCustomCertStorage) os[0];
		}
		{
			Object[] os = { fDecoderCryptCertStorage };
			SBUtils.freeAndNil(os);
			fDecoderCryptCertStorage = (TElCustomCertStorage) os[0];
		}
		{
			Object[] os = { fDecoderDecodedPart };
			SBUtils.freeAndNil(os);
			fDecoderDecodedPart = (TElMessagePart) os[0];
		}
		super.Destroy();
	}

	/**
	 * Writes a header followed by the encryptor's base64-encoded output for messagePartStream.
	 * With outer set, a fixed application/pkcs7-mime enveloped-data header is written; otherwise
	 * the part's own header is assembled while fHideContentFields is set. A null or identical
	 * encryptedStream means a temporary stream is used and copied back. Throws when the internal
	 * crypt storage is missing or empty.
	 */
	public void assembleEncrypted(TElStream messagePartStream,
		TElStream encryptedStream, boolean outer, String charset,
		TElHeaderEncoding encoding) {
		boolean tmpStreamAllocated;
		AnsiString encodedHeaderS;
		TElBase64Stream tmpBase64Stream;
		tmpStreamAllocated = false;
		if (encryptedStream == null || encryptedStream == messagePartStream) {
			tmpStreamAllocated = true;
		}
		if (FIntEncoderCryptCertStorage == null) {
			throw new ElSMimeException(81924, "No encryption certificate storage");
		}
		if (FIntEncoderCryptCertStorage.getCount() == 0) {
			throw new ElSMimeException(81925, "No encryption certificate available in the storage");
		}
		if (tmpStreamAllocated) {
			encryptedStream = new TElMemoryStream();
		}
		// Create encrypted data
		try {
			if (outer) {
				String sTmp = SBStrUtils.format("Content-Type: application/pkcs7-mime; smime-type=enveloped-data;\r\n" +
						"\tname=smime.p7m; charset=\"%s\"\r\n" +
						"Content-Transfer-Encoding: base64\r\n" +
						"Content-Disposition: attachment; filename=smime.p7m\r\n",
						new Object[] { charset });
				byte[] sTmpB = SBUtils.bytesOfString(sTmp);
				String[] fooArray3 = new String[1];
				ArrayHelper.initStrings(fooArray3, 0);
				fooArray3[0] = sTmp;
				SBUtils.releaseString(fooArray3);
				SBMIMEStream.writeStringToStream(sTmpB, encryptedStream, 0L, -1L);
				byte[][] fooArray4 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray4, 0);
				fooArray4[0] = sTmpB;
				SBUtils.releaseArray(fooArray4);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), encryptedStream, 0L, -1L);
			} else {
				// Write encoded header
				fHideContentFields = true;
				TElMessageHeader header = fElMessagePart.getHeader();
				AnsiString[] fooArray1 = new AnsiString[1];
				ArrayHelper.initObjects(fooArray1, 0);
				fooArray1[0] = null;
				// Results 0 and 1 are accepted; anything else throws 81923 with the returned code.
				// If assemble itself throws, fHideContentFields stays set until releaseResources,
				// which onAssemble runs on every failure.
				int LResult = header.assemble(fooArray1, charset, encoding, this);
				encodedHeaderS = fooArray1[0];
				fHideContentFields = false;
				if (LResult != 0 && LResult != 1) {
					throw new ElSMimeException(81923, LResult, "Failed to assemble the original part header");
				}
				SBMIMEStream.writeStringToStream(encodedHeaderS, encryptedStream, 1L, -1L);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), encryptedStream, 0L, -1L);
				AnsiString[] fooArray2 = new AnsiString[1];
				ArrayHelper.initObjects(fooArray2, 0);
				fooArray2[0] = encodedHeaderS;
				SBUtils.releaseString(fooArray2);
			}

			// Encrypt part data
			messagePartStream.setPosition(0L);
			// The source is rewound before encrypting. The base64 stream is flushed before it is
			// freed so pending encoded output reaches encryptedStream.
			tmpBase64Stream = new TElBase64Stream(encryptedStream, -1, 0);
			try {
				encrypt(messagePartStream, tmpBase64Stream,
					FIntEncoderCryptCertStorage);
				tmpBase64Stream.flush();
			} finally {
				Object[] os = { tmpBase64Stream };
				SBUtils.freeAndNil(os);
			}

			// Replace original part stream by newly-encrypted data.
			if (tmpStreamAllocated) {
				// Only a temporary stream is copied back; with a caller-supplied encryptedStream,
				// the result stays there and messagePartStream keeps its content.
				SBStreams.streamClear(messagePartStream);
				SBStreams.copyStream(encryptedStream, messagePartStream, 0L, SBStreams.streamSize(encryptedStream), false);
			}

		} finally {
			if (tmpStreamAllocated) {
				Object[] os = { encryptedStream };
				SBUtils.freeAndNil(os);
			}
		}
	}

	/**
	 * Signs messagePartStream into signedStream, or in place through a temporary stream when
	 * signedStream is null or the same stream. The header is the part's own (outer false), a fixed
	 * signed-data header (outer, opaque) or a multipart/signed header with protocol, micalg and
	 * boundary (outer, clear format). In clear format the content and the detached base64
	 * signature become two body parts.
	 */
	public void assembleSigned(TElStream messagePartStream,
		TElStream signedStream, boolean outer, boolean clearFormat,
		String charset, TElHeaderEncoding encoding) {
		boolean tmpStreamAllocated;
		AnsiString encodedHeaderS;
		TElBase64Stream tmpBase64Stream;
		int hashAlgorithm;
		byte[] delimitB;
		byte[] footl;
		// Throws 81921 without the internal signing storage from stage 0. The micalg name, stored
		// lowercased by setEncoderMicalg, then selects the hash constant, and any name not listed
		// throws 81927.
		if (FIntEncoderSignCertStorage == null) {
			throw new ElSMimeException(81921, "No signing certificate storage");
		}

		// Map the micalg name to a hash algorithm
		if (SBStrUtils.stringEquals(getEncoderMicalg(), "md5")) {
			hashAlgorithm = 28930;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha1", true)) {
			hashAlgorithm = 28929;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha256", true)) {
			hashAlgorithm = 28932;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha384", true)) {
			hashAlgorithm = 28933;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha512", true)) {
			hashAlgorithm = 28934;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha3-256", true)) {
			hashAlgorithm = 28946;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha3-384", true)) {
			hashAlgorithm = 28944;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha3-512", true)) {
			hashAlgorithm = 28945;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-128", true)) {
			hashAlgorithm = 28947;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-160", true)) {
			hashAlgorithm = 28948;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-224", true)) {
			hashAlgorithm = 28949;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-256", true)) {
			hashAlgorithm = 28950;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-160", true)) {
			hashAlgorithm = 28951;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-256", true)) {
			hashAlgorithm = 28952;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-384", true)) {
			hashAlgorithm = 28953;
		} else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-512", true)) {
			hashAlgorithm = 28954;
		} else {
			throw new ElSMimeException(81927, "Unknown digest algorithm specified: %s",
				getEncoderMicalg());
		}

		// A temporary stream is needed when writing in place, because the source is still read
		// after the header has been written.
		tmpStreamAllocated = signedStream == null || signedStream == messagePartStream;
		TElStream signingStream = tmpStreamAllocated ? new TElMemoryStream() : signedStream;
		try {
			// The part header is assembled with fHideContentFields set, so onAssemble writes the
			// S/MIME Content-Type block in place of the original content fields. Results other
			// than 0 or 1 throw 81923.
			if (!outer) {
				// Write encoded header
				fHideContentFields = true;
				TElMessageHeader header = fElMessagePart.getHeader();
				AnsiString[] fooArray1 = new AnsiString[1];
				ArrayHelper.initObjects(fooArray1, 0);
				fooArray1[0] = null;
				int LResult = header.assemble(fooArray1, charset, encoding, this);
				encodedHeaderS = fooArray1[0];
				fHideContentFields = false;
				if (LResult != 0 && LResult != 1) {
					throw new ElSMimeException(81923, LResult, "Failed to assemble the original part header");
				}
				SBMIMEStream.writeStringToStream(encodedHeaderS, signingStream, 1L, -1L);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
				AnsiString[] fooArray2 = new AnsiString[1];
				ArrayHelper.initObjects(fooArray2, 0);
				fooArray2[0] = encodedHeaderS;
				SBUtils.releaseString(fooArray2);
			} else if (!clearFormat) {
				String sTmp = SBStrUtils.format("Content-Type: application/pkcs7-mime; smime-type=signed-data;\r\n" +
						"\tname=smime.p7m; charset=\"%s\"\r\n" +
						"Content-Transfer-Encoding: base64\r\n" +
						"Content-Disposition: attachment; filename=smime.p7m\r\n",
						new Object[] { charset });
				byte[] sTmpB = SBUtils.bytesOfString(sTmp);
				String[] fooArray3 = new String[1];
				ArrayHelper.initStrings(fooArray3, 0);
				fooArray3[0] = sTmp;
				SBUtils.releaseString(fooArray3);
				SBMIMEStream.writeStringToStream(sTmpB, signingStream, 0L, -1L);
				byte[][] fooArray4 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray4, 0);
				fooArray4[0] = sTmpB;
				SBUtils.releaseArray(fooArray4);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
			} else {
				String delimit = SBStrUtils.format("Content-Type: multipart/signed; charset=\"%s\";\r\n" +
						"\tprotocol=\"application/pkcs7-signature\"; micalg=%s;\r\n" +
						"\tboundary=\"%s\"\r\n",
						new Object[] { charset, getEncoderMicalg(), fBoundary });
				delimitB = SBUtils.bytesOfString(delimit);
				String[] fooArray5 = new String[1];
				ArrayHelper.initStrings(fooArray5, 0);
				fooArray5[0] = delimit;
				SBUtils.releaseString(fooArray5);

				SBMIMEStream.writeStringToStream(delimitB, signingStream, 0L, -1L);
				byte[][] fooArray6 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray6, 0);
				fooArray6[0] = delimitB;
				SBUtils.releaseArray(fooArray6);
			}

			// Clear-format layout, with B the boundary: [preamble CRLF, only when inner] CRLF --B
			// CRLF content CRLF --B CRLF signature-part header CRLF base64 signature CRLF --B--
			// CRLF.
			if (clearFormat) {
				if (!outer) {
					// The preamble is the parent message's MIME prefix or a default sentence. On
					// the onAssemble path, stage 0 goes on only when the part has a parent
					// message.
					footl = SBUtils.bytesOfString(!SBStrUtils.stringIsEmpty(fElMessagePart.
							getParentMessage().getMIMEPrefix()) ?
							fElMessagePart.getParentMessage().getMIMEPrefix() : "This is a multi-part message in MIME format");

					SBMIMEStream.writeStringToStream(footl, signingStream, 0L, -1L);
					byte[][] fooArray7 = new byte[1][];
					ArrayHelper.initByteArrays(fooArray7, 0);
					fooArray7[0] = footl;
					SBUtils.releaseArray(fooArray7);
					SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
				}

				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), signingStream, 0L, -1L);
				delimitB = SBUtils.bytesOfString(fBoundary);
				SBMIMEStream.writeStringToStream(delimitB, signingStream, 0L, -1L);
				byte[][] fooArray8 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray8, 0);
				fooArray8[0] = delimitB;
				SBUtils.releaseArray(fooArray8);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);

				// The content is copied from offset 0, and the same stream is rewound and signed
				// below, so the detached signature is computed over the bytes placed in the first
				// body part.
				SBStreams.copyStream(messagePartStream, signingStream, 0L, SBStreams.streamSize(messagePartStream), false);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), signingStream, 0L, -1L);
				delimitB = SBUtils.bytesOfString(fBoundary);
				SBMIMEStream.writeStringToStream(delimitB, signingStream, 0L, -1L);
				byte[][] fooArray9 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray9, 0);
				fooArray9[0] = delimitB;
				SBUtils.releaseArray(fooArray9);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);

				footl = SBUtils.bytesOfString("Content-Type: application/pkcs7-signature; name=smime.p7s\r\n" +
					"Content-Transfer-Encoding: base64\r\n" +
					"Content-Disposition: attachment; filename=smime.p7s\r\n");
				SBMIMEStream.writeStringToStream(footl, signingStream, 0L, -1L);
				byte[][] fooArray10 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray10, 0);
				fooArray10[0] = footl;
				SBUtils.releaseArray(fooArray10);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
			}

			// Sign part data
			messagePartStream.setPosition(0L);
			tmpBase64Stream = new TElBase64Stream(signingStream, -1, 0);
			try {
				// detached follows clearFormat: a detached signature for multipart/signed, a
				// non-detached one in the opaque layout.
				sign(messagePartStream, tmpBase64Stream, FIntEncoderSignCertStorage,
					hashAlgorithm,
					outer,
					clearFormat);
				tmpBase64Stream.flush();
			} finally {
				Object[] os = { tmpBase64Stream };
				SBUtils.freeAndNil(os);
			}

			// Closes the multipart with --B-- after the signature part.
			if (clearFormat) {
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), signingStream, 0L, -1L);
				delimitB = SBUtils.bytesOfString(fBoundary);
				SBMIMEStream.writeStringToStream(delimitB, signingStream, 0L, -1L);
				byte[][] fooArray12 = new byte[1][];
				ArrayHelper.initByteArrays(fooArray12, 0);
				fooArray12[0] = delimitB;
				SBUtils.releaseArray(fooArray12);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.TwoDashesByteArray), signingStream, 0L, -1L);
				SBMIMEStream.writeStringToStream(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), signingStream, 0L, -1L);
			}

			// Replace original part stream by newly-signed data.
			if (tmpStreamAllocated) {
				SBStreams.streamClear(messagePartStream);
				SBStreams.copyStream(signingStream, messagePartStream, 0L, SBStreams.streamSize(signingStream), false);
			}

		} finally {
			if (tmpStreamAllocated) {
				Object[] os = { signingStream };
				SBUtils.freeAndNil(os);
			}
		}
	}

	/**
	 * Applies both layers through a temporary memory stream. The inner layer is written with
	 * outer=true (fixed header), the outer layer with outer=false, so the part's own header,
	 * rewritten by onAssemble, tops the result. The default sign-before-crypt order gives
	 * enveloped data holding the signed content; the reverse gives a signed part wrapping the
	 * enveloped data. The empty-storage check happens inside assembleEncrypted.
	 */
	public void assembleSignedAndEncrypted(TElStream messagePartStream,
		String charset, TElHeaderEncoding encoding) {
		TElMemoryStream encryptedStream;
		if (FIntEncoderSignCertStorage == null) {
			throw new ElSMimeException(81921, "No signing certificate storage");
		}
		if (FIntEncoderCryptCertStorage == null) {
			throw new ElSMimeException(81924, "No encryption certificate storage");
		}
		encryptedStream = new TElMemoryStream();
		try {
			if (!fEncoderSignBeforeCrypt) {
				// Create encrypted data
				assembleEncrypted(messagePartStream, encryptedStream, true,
					charset, encoding);
				// Sign the encrypted data and replace the message body
				SBStreams.streamRewind(encryptedStream);
				// The original stream is emptied because the second layer writes straight into
				// messagePartStream.
				SBStreams.streamClear(messagePartStream);
				assembleSigned(encryptedStream, messagePartStream, false,
					fEncoderSignOnlyClearFormat, charset, encoding);

			} else {
				// Sign data first
				assembleSigned(messagePartStream, encryptedStream, true, fEncoderSignOnlyClearFormat, charset, encoding);
				SBStreams.streamRewind(encryptedStream);
				SBStreams.streamClear(messagePartStream);
				assembleEncrypted(encryptedStream, messagePartStream, false, charset, encoding);
			}
		} finally {
			Object[] os = { encryptedStream };
			SBUtils.freeAndNil(os);
		}
	}

	/**
	 * Resets encoder and decoder settings to defaults and frees the owned objects, including the
	 * cert ID list and the internal encoder storages. fCertificatesStorage is only dropped. The
	 * user encoder storages, crypto provider manager, sign times and fUseSystemCertificates are
	 * left as they are.
	 */
	@Override
	public void clear() {
		super.clear();
		fCertificatesStorage = null;
		fErrors = 0;
		fSMimeType = TElSMimeType.smtUnknown;
		fHideContentFields = false;
		fBoundary = "";

		fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
		fDecoderIncludeIssuerCertificates = true;
		fDecoderCrypted = false;
		fDecoderSigned = false;
		FDecoderCryptAlgorithm = 0;
		FDecoderHashAlgorithm = 0;
		{
			Object[] os = { fDecryptedStream };
			SBUtils.freeAndNil(os);
			fDecryptedStream = (TAnsiStringMIMEStream) os[0];
		}
		{
			Object[] os = { fDecoderSignCertStorage };
			SBUtils.freeAndNil(os);
			fDecoderSignCertStorage = (TElCustomCertStorage) os[0];
		}
		{
			Object[] os = { fDecoderCryptCertStorage };
			SBUtils.freeAndNil(os);
			fDecoderCryptCertStorage = (TElCustomCertStorage) os[0];
		}
		{
			Object[] os = { fDecoderDecodedPart };
			SBUtils.freeAndNil(os);
			fDecoderDecodedPart = (TElMessagePart) os[0];
		}
		{
			Object[] os = { FDecoderCertIDs };
			SBUtils.freeAndNil(os);
			FDecoderCertIDs = (TSBObjectList) os[0];
		}

		fEncoderCrypted = false;
		fEncoderSignBeforeCrypt = true;
		fEncoderSigned = false;
		fEncoderSignOnlyClearFormat = false;
		fEncoderMicalg = "sha1";
		fEncoderCryptAlgorithm = 28675;
		fEncoderCryptBitsInKey = 192;
		fEncoderIncludeCertificate = true;
		fEncoderIncludeIssuerCertificates = false;
		fEncoderSignRootHeader = false;
		FEncoderAlignEncryptedKey = false;
		{
			Object[] os = { FIntEncoderSignCertStorage };
			SBUtils.freeAndNil(os);
			FIntEncoderSignCertStorage = (TElMemoryCertStorage) os[0];
		}
		{
			Object[] os = { FIntEncoderCryptCertStorage };
			SBUtils.freeAndNil(os);
			FIntEncoderCryptCertStorage = (TElMemoryCertStorage) os[0];
		}
		FEncoderIgnoreCertAddress = false;
		FSigningCertIndex = -1;
	}

	/**
	 * Creates a handler through the owner constructor, so clear defaults apply, and copies only
	 * part of the state. That means the decrypted stream's memory into a new stream, the two
	 * encoder switches, micalg, key alignment, the system-certificate flag, the shared
	 * fCertificatesStorage reference and a clone of the decoded part. The signature state is
	 * reset, so the clone re-verifies on demand.
	 */
	@Override
	public TElMessagePartHandler clone_2() {
		TElMessagePartHandlerSMime result;
		result = new TElMessagePartHandlerSMime(null);
		if (fDecryptedStream != null) {
			result.fDecryptedStream = new TAnsiStringMIMEStream();
			result.fDecryptedStream.setMemory(fDecryptedStream.getMemory());
		}

		result.fEncoderCrypted = fEncoderCrypted;
		result.fEncoderSigned = fEncoderSigned;
		result.fEncoderMicalg = fEncoderMicalg;
		result.FEncoderAlignEncryptedKey = FEncoderAlignEncryptedKey;
		result.fCertificatesStorage = fCertificatesStorage;
		result.fUseSystemCertificates = fUseSystemCertificates;
		result.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
		if (fDecoderDecodedPart != null) {
			result.fDecoderDecodedPart = fDecoderDecodedPart.clone_2();
		}

		return result;
	}

	/**
	 * Clears the error mask first so bits left from an earlier decode don't make onParse report 1.
	 */
	@Override
	public int decode(boolean ActivatePartHandlers) {
		fErrors = 0;
		return super.decode(ActivatePartHandlers);
	}

	/**
	 * Verifies the detached signature of a multipart/signed part; errors are
	 * recorded in the root handler if one is given.
	 */
	public final void decoderCheckSign(TElMessagePartHandlerSMime rootHandler) {
		TElCustomCertStorage[] verifyCertStorages = new TElCustomCertStorage[2];
		byte[] dataToVerify = new byte[0];
		TElMessagePartHandlerSMime messagePartHandler;
		String sFrom;

		// Runs only while the state is ordinal 0. The state becomes false up front, so every early
		// exit below leaves a definite result and a second call does nothing.
		if (fDecoderSignIsCorrectly.fpcOrdinal() == 0) {
			fDecoderSigned = false;
			fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;

			if (rootHandler != null) {
				messagePartHandler = rootHandler;
			} else {
				messagePartHandler = this;
			}
			TElMessagePart self = fElMessagePart;
			TElMessagePart signaturePart;
			// Bit 0x40 when there is no source stream to reread. Bit 1 when the part is not a
			// multipart/signed with a pkcs7-signature protocol and at least one part.
			if (self.getStream() == null || self.getStreamPosBegin() < 0) {
				messagePartHandler.fErrors |= 0x40;
			} else if (!self.isMultipart() || self.getPartsCount() <= 0 ||
				!isSignedOnly(self)) {
				messagePartHandler.fErrors |= 1;
			} else {
				TElX509Certificate certificate = null;
				boolean bExternalStorageAssigned;
				bExternalStorageAssigned = false;
				verifyCertStorages[0] = null;
				verifyCertStorages[1] = null;
				// Only slot 0 is ever filled, and only with a non-empty user storage; without one,
				// the verifier runs once with its default setup.
				if (fCertificatesStorage != null &&
					fCertificatesStorage.getCount() > 0) {
					bExternalStorageAssigned = true;
					verifyCertStorages[0] = fCertificatesStorage;
				}

				// The signature is expected in the last part
				signaturePart = null;
				if (self.getPartsCount() > 0 && isSMime(self)) {
					signaturePart = self.getPart(self.getPartsCount() - 1);
					if (!isSignedOnly(signaturePart)) {
						signaturePart = null;
					}
				}
				// Bit 2 when no S/MIME signature part ends the multipart; bit 4 when the signature
				// is the only part, leaving no signed body.
				if (signaturePart == null) {
					messagePartHandler.fErrors |= 2;
				} else if (self.getPartsCount() == 1) {
					messagePartHandler.fErrors |= 4;
				} else {
					TElCustomMemoryMIMEStream msg = new TAnsiStringMIMEStream();
					TElCustomMemoryMIMEStream sig = null;
					try {
						sig = new TAnsiStringMIMEStream(signaturePart.getBodyLen());
						byte[] partData = signaturePart.getData();
						// The signature part is parsed here only if its data is empty and the
						// stream, its start offset, body length and header offset are all
						// positive. It is then read from the parent's stream with the header
						// charset, options 7 and no part handlers.
						if ((partData == null || partData.length == 0) &&
							signaturePart.getStream() != null &&
							signaturePart.getStreamPosBegin() > 0 &&
							signaturePart.getBodyLen() > 0 &&
							signaturePart.getHeader() != null &&
							signaturePart.getHeader().getStreamPosBegin() > 0) {
							// Signature present, but it hasn't been loaded yet.
							// Load it as usual MessagePart.
							self.getStream().setPosition(signaturePart.getHeader().getStreamPosBegin());
							AnsiString headerS;
							if (self.getParentMessage() == null) {
								headerS = SBMIME.getHeaderFromStream(self.getStream());
							} else {
								headerS = SBMIME.getHeaderFromStream(
										self.getStream(),
										self.getParentMessage().getMaxHeaderSize());
							}
							TElMessageHeader tmpHeader = new TElMessageHeader();
							try {
								tmpHeader.setStreamPosBegin(signaturePart.getHeader().
									getStreamPosBegin());
								String[] fooArray1 = new String[1];
								ArrayHelper.initStrings(fooArray1, 0);
								fooArray1[0] = self.getHeaderCharset();
								tmpHeader.parse(headerS, fooArray1, false);
								AnsiString[] fooArray2 = new AnsiString[1];
								ArrayHelper.initObjects(fooArray2, 0);
								fooArray2[0] = headerS;
								SBUtils.releaseString(fooArray2);
								tmpHeader.setBodyLen(signaturePart.getHeader().
									getBodyLen());
								signaturePart.parse(tmpHeader, self.getStream(), "",
									self.getHeaderCharset(),
									self.getBodyCharset(),
									(short) 7,
									true, true, false);
								// the header is not freed once the part has been parsed
								tmpHeader = null;
							} finally {
								Object[] fooArray3 = { tmpHeader };
								SBUtils.freeAndNil(fooArray3);
							}
						}
						partData = signaturePart.getData();
						if (partData == null || partData.length <= 0) {
							// Part has no contents stored.
							messagePartHandler.fErrors |= 2;
						} else {
							sig.setMemory(signaturePart.getData());

							// Determine the place where the signed data starts
							int msgSize = 0;
							if (self.getPartsCount() > 0) {
								// The signed bytes start at the first part's header offset and
								// span its header's getBodyLen plus the part's getBodyLen. For
								// example, 120 + 880 reads 1000 bytes; with 0, the message stream
								// stays empty.
								int bodyLen = self.getPart(0).getBodyLen();
								msgSize = self.getPart(0).getHeader().getBodyLen() + bodyLen;
							}

							// Signed part retrieved here
							if (msgSize > 0) {
								msg.setSize(msgSize);
								self.getStream().setPosition(self.getPart(0).
									getHeader().
									getStreamPosBegin());
								byte[] tmpData = (byte[]) ArrayHelper.resizeArray(dataToVerify, new byte[msgSize], false, true);
								self.getStream().read(tmpData, 0, msgSize);
								msg.setMemory(tmpData);
							}

							// Init the verifier for the detached signature case.
							TElSMIMEMessageVerifier msgVerifier = new TElSMIMEMessageVerifier(
								null);
							msgVerifier.setCryptoProviderManager(FCryptoProviderManager);
							try {
								try {
									msgVerifier.setVerificationOptions((short) (msgVerifier.getVerificationOptions() | 0x20));

									// [0] contains the storage assigned by the user or null.
									boolean verifyDetachedResult = false;
									// Null slots are skipped, and the first successful
									// verification ends the loop.
									if (bExternalStorageAssigned) {
										for (int i = 0; i <= 1; i++) {
											if (verifyCertStorages[i] == null) {
												continue;
											}
											msgVerifier.setCertStorage(verifyCertStorages[i]);
											if (msgVerifier.verifyDetached(msg.getMemory(), sig.getMemory()) == 0) {
												verifyDetachedResult = true;
												break;
											}
										}
									} else {
										verifyDetachedResult = msgVerifier.
											verifyDetached(msg.getMemory(), sig.getMemory()) == 0;
									}
									// A verifyDetached result of 0 is the only way to a true
									// state, and a verifier without certificates forces false
									// again right after, even on success.
									if (verifyDetachedResult) {
										fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
									}
									// Hash, signing time and signer IDs are recorded whether or
									// not verification succeeded.
									FDecoderHashAlgorithm = msgVerifier.getHashAlgorithm();
									FDecoderSignTime = msgVerifier.getSigningTime();
									copyCertIDs(msgVerifier);
									if (msgVerifier.getCertificates() == null ||
										msgVerifier.getCertificates().getCount() == 0) {
										fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
									}
									// For a valid signature, the sender is matched as in
									// checkSender, but results go to messagePartHandler (the root
									// handler when one is given). A match adds that certificate
									// and optionally its issuer chains; no match, or no sender,
									// merges all certificates and sets bit 0x10.
									if (fDecoderSignIsCorrectly.fpcOrdinal() == 2) {
										sFrom = getSenderAddress();
										if (sFrom != null && sFrom.length() != 0) {
											// Look for certificate, where owning email = sFrom.
											TElStringList oAdditionalEmails = new TElStringList();
											TElByteArrayList AOIDs = new TElByteArrayList();
											int foundIndex = -1;
											boolean bCheckSender = false;
											try {
												int lastIndex = msgVerifier.getCertificates().getCount() - 1;
												for (int i = 0; i <= lastIndex; i++) {
													certificate = msgVerifier.getCertificates().
														getCertificate(i);
													certificate.getSubjectRDN().getValuesByOID(
														TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL),
														AOIDs);
													int lastOID = AOIDs.getCount() - 1;
													for (int j = 0; j <= lastOID; j++) {
														oAdditionalEmails.add(SBChSUnicode.wideLowerCase(SBUtils.stringOfBytes(AOIDs.getItem(j))));
													}
													if (oAdditionalEmails.indexOf(sFrom) >= 0 ||
														(certificate.getExtensions().getIncluded() & 0x40) != 0 &&
														certificate.getExtensions()
															.getSubjectAlternativeName().getContent().containsEmailAddress(
																sFrom)) {
														foundIndex = i;
														break;
													}
													oAdditionalEmails.clear();
												}
												if (foundIndex >= 0) {
													bCheckSender = true;
												} else {
													TElCustomCertStorage[] fooArray5 = { messagePartHandler.fDecoderSignCertStorage };
													SBSMIMECore.mergeCertStorages(fooArray5,
														msgVerifier.getCertificates(),
														messagePartHandler.
														getDecoderIncludeIssuerCertificates());
													messagePartHandler.fDecoderSignCertStorage = fooArray5[0];
													messagePartHandler.fErrors |= 0x10;
												}
											} finally {
												Object[] os = { oAdditionalEmails };
												SBUtils.freeAndNil(os);
												Object[] os1 = { AOIDs };
												SBUtils.freeAndNil(os1);
												String[] fooArray6 = new String[1];
												ArrayHelper.initStrings(fooArray6, 0);
												fooArray6[0] = sFrom;
												SBUtils.releaseString(fooArray6);
											}
											if (bCheckSender) {
												TElCustomCertStorage[] fooArray7 = { messagePartHandler.fDecoderSignCertStorage };
												SBSMIMECore.addCertificate(fooArray7,
													msgVerifier.getCertificates(), foundIndex);
												messagePartHandler.fDecoderSignCertStorage = fooArray7[0];
												if (messagePartHandler.getDecoderIncludeIssuerCertificates() &&
													msgVerifier.getCertificates() != null) {
													// certificate still holds the matched entry because
													// the scan broke on it.
													TElX509Certificate tCert = certificate;
													int tI_ = msgVerifier.getCertificates().getIssuerCertificate(tCert);
													while (tI_ >= 0) {
														tCert = msgVerifier.getCertificates().getCertificate(tI_);
														if (!messagePartHandler.fDecoderSignCertStorage.isPresent(tCert)) {
															messagePartHandler.fDecoderSignCertStorage.add(tCert, false);
														}
														tI_ = msgVerifier.getCertificates().getIssuerCertificate(tCert);
													}
													if (msgVerifier.getCertStorage() != null) {
														tCert = msgVerifier.getCertificates().getCertificate(foundIndex);
														tI_ = msgVerifier.getCertStorage().getIssuerCertificate(tCert);
														while (tI_ >= 0) {
															tCert = msgVerifier.getCertStorage().getCertificate(tI_);
															if (!messagePartHandler.fDecoderSignCertStorage.isPresent(tCert)) {
																messagePartHandler.fDecoderSignCertStorage.add(tCert, false);
															}
															tI_ = msgVerifier.getCertStorage().getIssuerCertificate(tCert);
														}
													}
												}
											}
										} else {
											TElCustomCertStorage[] fooArray4 = { messagePartHandler.fDecoderSignCertStorage };
											SBSMIMECore.mergeCertStorages(fooArray4,
												msgVerifier.getCertificates(),
												messagePartHandler.
												getDecoderIncludeIssuerCertificates());
											messagePartHandler.fDecoderSignCertStorage = fooArray4[0];
											messagePartHandler.fErrors |= 0x10;
										}
									} else {
										// Invalid signature: all message certificates are merged
										// so they can be inspected, and bit 8 is set.
										TElCustomCertStorage[] fooArray8 = { messagePartHandler.fDecoderSignCertStorage };
										SBSMIMECore.mergeCertStorages(fooArray8, msgVerifier.getCertificates(),
											messagePartHandler.getDecoderIncludeIssuerCertificates());
										messagePartHandler.fDecoderSignCertStorage = fooArray8[0];
										messagePartHandler.fErrors |= 8;
									}
								} finally {
									Object[] os = { msgVerifier };
									SBUtils.freeAndNil(os);
								}
							} catch (Exception e) {
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
									throw e;
								}
							}
						}
					} finally {
						// Both streams are freed on every path out of the verification.
						Object[] os = { msg };
						SBUtils.freeAndNil(os);
						Object[] os1 = { sig };
						SBUtils.freeAndNil(os1);
					}
				}
			}
		}
	}


	/**
	 * Decodes an S/MIME part: verifies clear-signed parts, unsigns or decrypts
	 * application/(x-)pkcs7-mime parts.
	 */
	public final boolean decoderDecode(String HeaderCharset, String BodyCharset, short AOptions, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset,
		boolean bActivatePartHandlers, TElMessagePartHandlerSMime rootHandler) {
		// All helpers share this object: the caller's parse options, this handler as self, the
		// root handler and the streams loadMessagePartBody creates.
		SMimeCoreState iSC = new SMimeCoreState();
		boolean res;
		iSC.hiddenACharset = "";
		res = false;
		iSC.hiddenTmp = new byte[0];
		iSC.hiddenfElMessagePart = null;
		iSC.hiddenmsgBody64 = null;
		iSC.hiddenmsgBody = null;
		iSC.hiddensmBase64Encoder = null;
		iSC.hiddenbIsCertStorages = false;
		// assign parameters
		iSC.bActivatePartHandlers = bActivatePartHandlers;
		iSC.IgnoreBodyNativeCharset = IgnoreBodyNativeCharset;
		iSC.BodyCharset = BodyCharset;
		iSC.AOptions = AOptions;
		iSC.IgnoreHeaderNativeCharset = IgnoreHeaderNativeCharset;
		iSC.HeaderCharset = HeaderCharset;
		iSC.RootHandler = rootHandler;
		iSC.self = this;
		iSC.fElMessagePart = fElMessagePart;

		// clear temp data
		{
			// Previous results are freed and the flags reset first, so a repeated decode starts
			// clean; each freeAndNil round trip stores the cleared reference back.
			Object[] fooArray1 = { fDecoderDecodedPart };
			SBUtils.freeAndNil(fooArray1);
			fDecoderDecodedPart = (TElMessagePart) fooArray1[0];
		}
		{
			Object[] fooArray2 = { fDecryptedStream };
			SBUtils.freeAndNil(fooArray2);
			fDecryptedStream = (TAnsiStringMIMEStream) fooArray2[0];
		}
		{
			Object[] fooArray3 = { fDecoderSignCertStorage };
			SBUtils.freeAndNil(fooArray3);
			fDecoderSignCertStorage = (TElCustomCertStorage) fooArray3[0];
		}
		{
			Object[] fooArray4 = { fDecoderCryptCertStorage };
			SBUtils.freeAndNil(fooArray4);
			fDecoderCryptCertStorage = (TElCustomCertStorage) fooArray4[0];
		}
		fDecoderSigned = false;
		fDecoderCrypted = false;
		fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;

		// Clear-signed multipart: the result is true only when the detached signature verified to
		// ordinal 2.
		if (iSC.self.isSignedOnlyClearFormat(iSC.fElMessagePart)) {
			// part is S/MIME signed
			iSC.self.fDecoderSigned = true;
			iSC.self.decoderCheckSign(iSC.RootHandler);
			if (iSC.self.fDecoderSignIsCorrectly.fpcOrdinal() == 2) {
				res = true;
			}
		} else if (iSC.self.isApplicationPkcsData(iSC.fElMessagePart)) {
			// part is S/MIME encoded

			// Load certificates
			iSC.bIsCertStorages = assignCertStorages(iSC);

			iSC.msgBody = null;
			iSC.smBase64Encoder = null;
			iSC.msgBody64 = null;
			try {
				if (!loadMessagePartBody(iSC)) {
					// Can't load body.
					res = false;
				} else {
					// Dispatch on smime-type. signed-data is unwrapped, and any value that is not
					// empty is decrypted. An empty one tries unSignPart first and falls back to
					// decryptPart when it throws and the exception handler doesn't ask to rethrow.
					if (iSC.self.isApplicationPkcsDataSMimeTypeSigned(iSC.fElMessagePart)) {
						TElMessagePart[] fooArray5 = { iSC.self.fDecoderDecodedPart };
						res = unSignPart(iSC, iSC.fElMessagePart, fooArray5);
						iSC.self.fDecoderDecodedPart = fooArray5[0];
					} else if (!iSC.self.isApplicationPkcsDataSMimeType(iSC.fElMessagePart, "")) {
						TElMessagePart[] fooArray6 = { iSC.self.fDecoderDecodedPart };
						res = decryptPart(iSC, iSC.fElMessagePart, fooArray6);
						iSC.self.fDecoderDecodedPart = fooArray6[0];
					} else {
						// No smime-type given: try to verify the signature, then fall back to decryption
						try {
							TElMessagePart[] fooArray8 = { iSC.self.fDecoderDecodedPart };
							res = unSignPart(iSC, iSC.fElMessagePart, fooArray8);
							iSC.self.fDecoderDecodedPart = fooArray8[0];
						} catch (Exception E) {
							if (SBBaseClasses.defaultExceptionHandler(E, iSC.self.getInternalObjectID())) {
								throw E;
							}
							TElMessagePart[] fooArray10 = { iSC.self.fDecoderDecodedPart };
							res = decryptPart(iSC, iSC.fElMessagePart, fooArray10);
							iSC.self.fDecoderDecodedPart = fooArray10[0];
						}
					}
					// Only the root handler publishes the result in the base-class field
					// fDecodedPart; a nested handler keeps it for decryptPart to take over.
					if ((iSC.self.fDecoderDecodedPart != null) && iSC.self == iSC.RootHandler) {
						iSC.self.fDecodedPart = iSC.self.fDecoderDecodedPart;
						iSC.self.fDecoderDecodedPart = null;
					}
				}
			} finally {
				// When the decoded part was parsed over msgBody64 and keeps it as its stream, the
				// part is told to dispose of it; otherwise it is freed here. msgBody and the
				// base64 encoder are freed in every case.
				if (iSC.self.fDecodedPart != null &&
					iSC.self.fDecodedPart.getStream() == iSC.msgBody64) {
					iSC.self.fDecodedPart.setDisposeStream(true);
				} else if (iSC.self.fDecoderDecodedPart != null &&
					iSC.self.fDecoderDecodedPart.getStream() == iSC.msgBody64) {
					iSC.self.fDecoderDecodedPart.setDisposeStream(true);
				} else {
					Object[] fooArray12 = { iSC.msgBody64 };
					SBUtils.freeAndNil(fooArray12);
					iSC.msgBody64 = (TAnsiStringMIMEStream) fooArray12[0];
				}
				{
					Object[] fooArray13 = { iSC.msgBody };
					SBUtils.freeAndNil(fooArray13);
					iSC.msgBody = (TAnsiStringMIMEStream) fooArray13[0];
				}
				{
					Object[] fooArray14 = { iSC.smBase64Encoder };
					SBUtils.freeAndNil(fooArray14);
					iSC.smBase64Encoder = (TElBase64Stream) fooArray14[0];
				}
			}
		}
		return res;
	}

	/**
	 * True after decryptPart ran on this handler, or when the part's header alone announces
	 * enveloped-data.
	 */
	public final boolean decoderIsCrypted() {
		if (!fDecoderCrypted) {
			return isApplicationPkcsDataSMimeTypeEnveloped(fElMessagePart);
		}
		return true;
	}

	/**
	 * Combines the flag set while decoding with the header tests; isSignedOnly is tried before
	 * isSigned, which calls it again.
	 */
	public final boolean decoderIsSigned() {
		boolean result = fDecoderSigned;
		if (!result) {
			result = isSignedOnly(fElMessagePart);
			if (!result) {
				result = isSigned(fElMessagePart);
			}
		}
		return result;
	}

	/**
	 * Header-only test for a signature without encryption, false whenever decoderIsCrypted holds.
	 * It accepts multipart/signed with a pkcs7-signature protocol. It also accepts
	 * application/(x-)pkcs7-mime, but only with smime-type signed-data, a .p7m name, base64
	 * transfer encoding and an attachment disposition with a .p7m filename. Anything else, or a
	 * missing Content-Type field, gives false.
	 */
	public final boolean decoderIsSignedOnly() {
		boolean result;
		TElMessageHeaderField headerField;
		String tmpStr;
		int dotPosition;
		result = false;
		if (!(decoderIsCrypted())) {
			if (fElMessagePart != null) {
				headerField = fElMessagePart.getHeader().getField(
					"Content-Type", 0);
				if (headerField != null) {
					if (SBMIME.wideSameText(headerField.getValue(), "multipart/signed")) {
						// check if we have protocol (smime-protocol)
						tmpStr = headerField.getParamValue("protocol");
						if (!SBMIME.wideSameText(tmpStr, "application/pkcs7-signature") &&
							!SBMIME.wideSameText(tmpStr, "application/x-pkcs7-signature")) {
							return result;
						}
					} else {
						// Content-Type: application/(x-)pkcs7-mime; smime-type=signed-data; ...
						// Content-Transfer-Encoding: base64
						// Content-Disposition: attachment; filename=smime.p7m
						if (SBMIME.wideSameText(headerField.getValue(), "application/pkcs7-mime") ||
							SBMIME.wideSameText(headerField.getValue(), "application/x-pkcs7-mime")) {
							tmpStr = headerField.getParamValue("smime-type");
							if (!SBMIME.wideSameText(tmpStr, "signed-data")) {
								return result;
							}
							tmpStr = headerField.getParamValue("name");
							// does attachment has .p7m extension ?
							dotPosition = SBStrUtils.widePosLast(".", tmpStr);
							// The extension is the text after the last dot, compared
							// case-insensitively; a dot position of 0 or less fails the test.
							if (!((dotPosition > 0) && SBMIME.wideSameText(SBStrUtils.stringSubstring(
										tmpStr, dotPosition + 1,
										((tmpStr == null) ?
											0 : tmpStr.length()) - dotPosition),
									"p7m"))) {
								return result;
							}

							// Content-Transfer-Encoding must be Base64
							headerField = fElMessagePart.getHeader()
									.getField(
										"Content-Transfer-Encoding", 0);
							if ((headerField == null) ||
								!SBMIME.wideSameText(headerField.getValue(),
									"base64")) {
								return result;
							}

							// Disposition must be attachment
							headerField = fElMessagePart.getHeader()
									.getField(
										"Content-Disposition", 0);
							if ((headerField == null) ||
								!SBMIME.wideSameText(headerField.getValue(),
									"attachment")) {
								return result;
							}

							// does attachment has .p7m extension ?
							tmpStr = headerField.getParamValue(
								"filename");
							dotPosition = SBStrUtils.widePosLast(".", tmpStr);
							if (!((dotPosition > 0) && SBMIME.wideSameText(SBStrUtils.stringSubstring(
										tmpStr, dotPosition + 1,
										((tmpStr == null) ?
											0 : tmpStr.length()) - dotPosition),
									"p7m"))) {
								return result;
							}
						} else {
							return result;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Encrypts with the encoder algorithm, key size and key alignment for the recipients in
	 * certStorage. A nonzero result throws 81926 carrying that code; the encryptor is freed on
	 * every path.
	 */
	public void encrypt(TElStream sourceStream, TElStream destStream,
		TElCustomCertStorage certStorage) {
		TElMessageEncryptor msgEncryptor;
		int res;
		msgEncryptor = new TElMessageEncryptor(null);
		try {
			msgEncryptor.setAlgorithm(fEncoderCryptAlgorithm);
			msgEncryptor.setAlignEncryptedKey(FEncoderAlignEncryptedKey);
			msgEncryptor.setBitsInKey(fEncoderCryptBitsInKey);
			msgEncryptor.setCertStorage(certStorage);
			msgEncryptor.setCryptoProviderManager(FCryptoProviderManager);
			res = msgEncryptor.encrypt(sourceStream, destStream, 0L);
			if (res != 0) {
				throw new ElSMimeException(81926, res, "Failed to encrypt data");
			}
		} finally {
			Object[] os = { msgEncryptor };
			SBUtils.freeAndNil(os);
		}
	}

	public TElCustomCertStorage getCertificatesStorage() {
		return fCertificatesStorage;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	/**
	 * IDs recorded by the last decryption or verification; null until copyCertIDs first runs and
	 * again after clear.
	 */
	public TSBObjectList getDecoderCertIDs() {
		return FDecoderCertIDs;
	}


	public int getDecoderCryptAlgorithm() {
		return FDecoderCryptAlgorithm;
	}

	/**
	 * On the root handler, holds decryption certificates from every nested level; freed by clear
	 * and at the start of decoderDecode.
	 */
	public TElCustomCertStorage getDecoderCryptCertStorage() {
		return fDecoderCryptCertStorage;
	}

	public TElMessagePart getDecoderDecodedPart() {
		return fDecoderDecodedPart;
	}

	public int getDecoderHashAlgorithm() {
		return FDecoderHashAlgorithm;
	}

	public boolean getDecoderIncludeIssuerCertificates() {
		return fDecoderIncludeIssuerCertificates;
	}

	public TElCustomCertStorage getDecoderSignCertStorage() {
		return fDecoderSignCertStorage;
	}

	/**
	 * Verifies on the first call without a root handler, so error bits land on this handler;
	 * reports true only for ordinal 2.
	 */
	public final boolean getDecoderSignIsCorrectly() {
		boolean result;
		// Signature not checked yet
		if (fDecoderSignIsCorrectly.fpcOrdinal() == 0) {
			decoderCheckSign(null);
		}
		result = fDecoderSignIsCorrectly.fpcOrdinal() == 2;
		return result;
	}

	public Date getDecoderSignTime() {
		return FDecoderSignTime;
	}

	public boolean getEncoderAlignEncryptedKey() {
		return FEncoderAlignEncryptedKey;
	}

	public int getEncoderCryptAlgorithm() {
		return fEncoderCryptAlgorithm;
	}

	public int getEncoderCryptBitsInKey() {
		return fEncoderCryptBitsInKey;
	}

	public TElCustomCertStorage getEncoderCryptCertStorage() {
		return FEncoderCryptCertStorage;
	}

	public boolean getEncoderCrypted() {
		return fEncoderCrypted;
	}

	public boolean getEncoderIgnoreCertAddress() {
		return FEncoderIgnoreCertAddress;
	}

	public boolean getEncoderIncludeCertificate() {
		return fEncoderIncludeCertificate;
	}

	public boolean getEncoderIncludeIssuerCertificates() {
		return fEncoderIncludeIssuerCertificates;
	}

	public String getEncoderMicalg() {
		return fEncoderMicalg;
	}

	public boolean getEncoderSignBeforeCrypt() {
		return fEncoderSignBeforeCrypt;
	}

	public TElCustomCertStorage getEncoderSignCertStorage() {
		return FEncoderSignCertStorage;
	}

	public boolean getEncoderSignOnlyClearFormat() {
		return fEncoderSignOnlyClearFormat;
	}

	public boolean getEncoderSignRootHeader() {
		return fEncoderSignRootHeader;
	}

	public Date getEncoderSignTime() {
		return FEncoderSignTime;
	}

	public boolean getEncoderSigned() {
		return fEncoderSigned;
	}

	/**
	 * Bit mask described at fErrors; setError turns the known bits into text.
	 */
	public short getErrors() {
		return fErrors;
	}

	public int getSigningCertIndex() {
		return FSigningCertIndex;
	}

	public boolean getUseSystemCertificates() {
		return fUseSystemCertificates;
	}

	/**
	 * Returns @true if <code>part</code> has content type application/(x-)pkcs7-mime.
	 */
	public final boolean isApplicationPkcsData(TElMessagePart part) {
		boolean result;
		result = false;
		// A part without a Content-Type field is never treated as pkcs7-mime, whatever
		// getContentType reports.
		if (part == null || part.getHeader().getField("Content-Type",
				0) == null) {
			return result;
		}

		String g = part.getContentType();
		String t = part.getContentSubtype();
		if ((g != null) && (g.length() != 0) && (t != null) &&
			(t.length() != 0) && SBMIME.wideSameText(g, "application")) {
			if (SBMIME.wideSameText(t, "pkcs7-mime") ||
				SBMIME.wideSameText(t, "x-pkcs7-mime")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns @true if <code>part</code> has content type application/(x-)pkcs7-mime
	 * with the given smime-type.
	 */
	public final boolean isApplicationPkcsDataSMimeType(TElMessagePart part,
		String kind) {
		boolean result;
		result = false;
		if (part != null) {
			TElMessageHeaderField hField = part.getHeader().
					getField("Content-Type", 0);
			if (hField != null) {
				String g = part.getContentType();
				String t = part.getContentSubtype();

				if ((g != null) && (g.length() != 0) && (t != null) &&
					(t.length() != 0) && SBMIME.wideSameText(g, "application")) {
					if (SBMIME.wideSameText(t, "pkcs7-mime") ||
						SBMIME.wideSameText(t, "x-pkcs7-mime")) {
						// smime-type is compared case-insensitively with kind; decoderDecode
						// passes an empty kind to tell an empty smime-type from a named one.
						if (SBMIME.wideSameText(hField.getParamValue("smime-type"),
								kind)) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns @true if <code>part</code> is S/MIME encrypted body.
	 */
	public final boolean isApplicationPkcsDataSMimeTypeEnveloped(
		TElMessagePart part) {
		boolean result;
		result = isApplicationPkcsDataSMimeType(part, envelopedDataType);
		return result;
	}

	/**
	 * Returns @true if <code>part</code> is S/MIME signed-data body.
	 */
	public final boolean isApplicationPkcsDataSMimeTypeSigned(
		TElMessagePart part) {
		boolean result;
		result = isApplicationPkcsDataSMimeType(part, signedDataType);
		return result;
	}

	/**
	 * Returns @true if <code>part</code> is part of a S/MIME subtree.
	 */
	public final boolean isSMime(TElMessagePart part) {
		boolean result;
		TElMessageHeaderField headerField;
		String tmpStr;
		String g, t;
		int dotPosition;
		result = false;
		if (part == null) {
			return result;
		}

		TElMessagePart parent = part.getParent();
		// A non-multipart part counts as S/MIME when its parent does, and the check recurses while
		// parents are non-multipart. The header tests below decide only when no parent qualified.
		if (!part.isMultipart() && (parent != null)) {
			result = isSMime(parent);
			if (result) {
				return result;
			}
		}

		headerField = part.getHeader().getField("Content-Type", 0);
		if (headerField == null) {
			return result;
		}
		g = part.getContentType();
		t = part.getContentSubtype();
		if ((g == null || g.length() == 0) || (t == null || t.length() == 0))
			return result;
		// The application subtypes pkcs7-mime, x-pkcs7-mime and pkcs10 qualify directly; the other
		// application subtype named below qualifies only by its filename extension.
		if (SBMIME.wideSameText(g, "application")) {
			if (SBMIME.wideSameText(t, "pkcs7-mime") ||
				SBMIME.wideSameText(t, "x-pkcs7-mime") ||
				SBMIME.wideSameText(t, "pkcs10")) {
				result = true;
				return result;
			}
			// Certificate file names are also accepted
			if (SBMIME.wideSameText(t, "ocet-stream")) {
				String str = headerField.getParamValue("filename");
				dotPosition = SBStrUtils.widePosLast(".", str);
				if (dotPosition > 0) {
					str = SBStrUtils.stringSubstring(str, dotPosition + 1,
							((str == null) ? 0 : str.length()) - dotPosition);

					// does attachment has .p7m, .p7s or .p7c or .p10 or .aps extension ?
					if (SBMIME.wideSameText(str, "p7m") ||
						SBMIME.wideSameText(str, "p7s") ||
						SBMIME.wideSameText(str, "p7c") ||
						SBMIME.wideSameText(str, "p10") ||
						SBMIME.wideSameText(str, "aps")) {
						return true;
					}
				}
			}
		} else {
			// Outside application, only a multipart part with subtype signed and a pkcs7-signature
			// protocol qualifies.
			if (part.isMultipart() && SBMIME.wideSameText(t, "signed")) {
				// check if we have protocol (smime-protocol)
				tmpStr = headerField.getParamValue("protocol");
				if (SBMIME.wideSameText(tmpStr, "application/pkcs7-signature") ||
					SBMIME.wideSameText(tmpStr, "application/x-pkcs7-signature")) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Returns @true if <code>part</code> is digitally signed.
	 */
	public final boolean isSigned(TElMessagePart part) {
		boolean result;
		TElMessageHeaderField headerField;
		String tmpStr;
		int dotPosition;
		result = false;
		if (part == null) {
			return result;
		}
		result = isSignedOnly(part);
		// Besides signed-only parts, an S/MIME attachment counts when its smime-type is
		// signed-data and its disposition filename ends in .p7m, .p7c or .p10.
		if (!result && part.isAttachment() && isSMime(part)) {
			headerField = part.getHeader().getField("Content-Type", 0);
			if (headerField != null &&
				SBMIME.wideSameText(headerField.getParamValue("smime-type"), signedDataType)) {
				// if content type is OK, let's make sure that we have .p7m for this
				headerField = part.getHeader().getField("Content-Disposition",
						0);
				if (headerField != null) {
					tmpStr = headerField.getParamValue("filename");
					dotPosition = SBStrUtils.widePosLast(".", tmpStr);
					if (dotPosition > 0) {
						tmpStr = SBStrUtils.stringSubstring(tmpStr, dotPosition + 1,
								((tmpStr == null) ? 0 : tmpStr.length()) - dotPosition);

						// does attachment has .p7m/.p7c/.p10 extension ?
						if (SBMIME.wideSameText(tmpStr, "p7m") || SBMIME.wideSameText(
								tmpStr, "p7c") ||
							SBMIME.wideSameText(tmpStr, "p10")) {
							return true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns @true if <code>part</code> is digitally signed without encryption.
	 */
	public final boolean isSignedOnly(TElMessagePart part) {
		boolean result;
		TElMessageHeaderField headerField;
		String tmpStr;
		int dotPosition;
		result = false;
		if (part == null) {
			return result;
		}

		// A multipart part qualifies only as multipart/signed with a pkcs7-signature protocol. A
		// non-multipart part qualifies only as the signature attachment of a signed-only parent,
		// identified by a .p7s or .aps filename, so the parent test recurses upward.
		if (part.isMultipart()) {
			// Content-Type: multipart/signed...
			// Content-Type: application/(x-)pkcs7-signature; name=smime.p7s
			// Content-Transfer-Encoding: base64
			// Content-Disposition: attachment; filename=smime.p7s
			// Base64String
			headerField = part.getHeader().getField("Content-Type", 0);
			if ((headerField != null)) {
				if (SBMIME.wideSameText(headerField.getValue(), "multipart/signed")) {
					tmpStr = headerField.getParamValue("protocol");
					result = SBMIME.wideSameText(tmpStr, "application/pkcs7-signature") ||
						SBMIME.wideSameText(tmpStr, "application/x-pkcs7-signature");
				}
			}
		} else if (part.isAttachment() && isSMime(part) &&
			part.getParent() != null && isSignedOnly(part.getParent())) {
			// Signature attachment with .p7s or .aps extension
			headerField = part.getHeader().getField("Content-Disposition",
					0);
			if ((headerField == null)) {
				result = false;
				return result;
			}
			tmpStr = headerField.getParamValue("filename");
			dotPosition = SBStrUtils.widePosLast(".", tmpStr);
			if (dotPosition > 0) {
				tmpStr = SBStrUtils.stringSubstring(tmpStr, dotPosition + 1,
						((tmpStr == null) ? 0 : tmpStr.length()) - dotPosition);
				result = SBMIME.wideSameText(tmpStr, "p7s") ||
					SBMIME.wideSameText(tmpStr, "aps");
			}
		}
		return result;
	}

	/**
	 * Returns @true if <code>part</code> is digitally signed without encryption
	 * using clear text format.
	 */
	public final boolean isSignedOnlyClearFormat(TElMessagePart part) {
		boolean result;
		TElMessageHeaderField headerField;
		String tmpStr;
		result = false;
		// Unlike isSignedOnly it never looks at attachments; only the multipart/signed container
		// with a pkcs7-signature protocol qualifies.
		if (part == null || !part.isMultipart()) {
			return result;
		}

		headerField = part.getHeader().getField("Content-Type", 0);
		if (!(headerField != null)) {
			return result;
		}

		if (SBMIME.wideSameText(headerField.getValue(), "multipart/signed")) {
			tmpStr = headerField.getParamValue("protocol");
			result = SBMIME.wideSameText(tmpStr, "application/pkcs7-signature") ||
				SBMIME.wideSameText(tmpStr, "application/x-pkcs7-signature");
			return result;
		}
		return result;
	}

	/**
	 * Fills the internal sign and crypt storages used during assembly. Both targets are cleared
	 * first. Signing certificates are picked from FEncoderSignCertStorage, and encryption
	 * certificates are copied from FEncoderCryptCertStorage without duplicates. Throws when the
	 * part has no sender address; otherwise returns true. A null target or source leaves that side
	 * empty.
	 */
	public final boolean loadCertificates(TElCustomCertStorage signCertStorage, TElCustomCertStorage cryptCertStorage) {
		TElX509Certificate certificate;
		String sFrom;
		int i;
		sFrom = getSenderAddress();

		// Sender address is not defined. So we must exit with error.
		if (sFrom == null || sFrom.length() == 0) {
			throw new ElSMimeException(SBStrUtils.format("Field \"%s\" not defined.", new Object[] { "From" }));
		}

		if (signCertStorage != null) {
			signCertStorage.clear();
		}

		if (FEncoderSignCertStorage != null && (signCertStorage != null)) {
			TElStringList oAdditionalEmails = new TElStringList();
			TElByteArrayList AOIDs = new TElByteArrayList();
			try {
				int lastIndex = FEncoderSignCertStorage.getCount() - 1;
				for (int i2 = 0; i2 <= lastIndex; i2++) {
					certificate = FEncoderSignCertStorage.getCertificate(i2);
					// select only certificates with private keys, or the one at FSigningCertIndex
					if (!certificate.getPrivateKeyExists() || FSigningCertIndex >= 0) {
						if ((FSigningCertIndex < 0) ||
							(FSigningCertIndex != i2))
							continue;
					}
					boolean matches = true;
					// Unless addresses are ignored, a candidate must carry the sender address
					// among its lowercased subject e-mails or, when bit 0x40 of its included
					// extensions is set, in its subject alternative name.
					if (!FEncoderIgnoreCertAddress) {
						oAdditionalEmails.clear();
						certificate.getSubjectRDN().getValuesByOID(
							TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), AOIDs);
						int lastOID = AOIDs.getCount() - 1;
						for (int j = 0; j <= lastOID; j++) {
							oAdditionalEmails.add(SBChSUnicode.wideLowerCase(SBUtils.stringOfBytes(AOIDs.getItem(j))));
						}
						matches = oAdditionalEmails.indexOf(sFrom) >= 0 ||
							((certificate.getExtensions().getIncluded() & 0x40) != 0) &&
							certificate.getExtensions().getSubjectAlternativeName().getContent().containsEmailAddress(sFrom);
					}
					if (matches) {
						signCertStorage.add(certificate, true);

						// Add the whole certificate chain to the storage if requested.
						if (!certificate.getSelfSigned() && fEncoderIncludeIssuerCertificates) {
							// Follows issuers inside FEncoderSignCertStorage until a self-signed
							// certificate or a missing issuer. sign disables chain inclusion, so
							// these added issuers are the only chain the signer gets.
							do {
								i = FEncoderSignCertStorage.getIssuerCertificate(certificate);
								if (i < 0) {
									break;
								}
								certificate = FEncoderSignCertStorage.getCertificate(i);
								if (!signCertStorage.isPresent(certificate)) {
									signCertStorage.add(certificate, false);
								}
							} while (!certificate.getSelfSigned());
						}
					}
					if (FSigningCertIndex == i2) {
						break;
					}
				}
			} finally {
				Object[] os = { AOIDs };
				SBUtils.freeAndNil(os);
				Object[] os1 = { oAdditionalEmails };
				SBUtils.freeAndNil(os1);
			}
		}

		String[] fooArray1 = new String[1];
		ArrayHelper.initStrings(fooArray1, 0);
		fooArray1[0] = sFrom;
		SBUtils.releaseString(fooArray1);

		if (cryptCertStorage != null) {
			cryptCertStorage.clear();
		}
		// Copy all encryption certificates.
		if (FEncoderCryptCertStorage != null && (cryptCertStorage != null)) {
			int lastIndex = FEncoderCryptCertStorage.getCount() - 1;
			for (int j = 0; j <= lastIndex; j++) {
				certificate = FEncoderCryptCertStorage.getCertificate(j);
				if (!cryptCertStorage.isPresent(certificate)) {
					cryptCertStorage.add(certificate, true);
				}
			}
		}
		return true;
	}

	/**
	 * Keeps the raw source of clear-signed multiparts while this handler is not active yet, since
	 * decoderCheckSign rereads the signed bytes and the signature part from the part's stream.
	 */
	@Override
	public boolean mustStoreMultiPartSourceData() {
		boolean result = (fElMessagePart != null &&
			!fElMessagePart.getIsActivatedMessagePartHandler() &&
			isSignedOnlyClearFormat(fElMessagePart));
		return result;
	}

	/**
	 * Header-assembly callback that drives S/MIME encoding. Stage 0 prepares type, internal
	 * storages and boundary. Stage 1 rewrites dest in place and then releases resources. Stages 4,
	 * 7, 8 and 9 decide per field through skipName and write the S/MIME Content-Type block.
	 * skipName starts false on each call, and every path returns 0.
	 */
	@Override
	public int onAssemble(TAnsiStringMIMEStream dest, String charset,
		TElHeaderEncoding encoding, String name, String data,
		TElOnAssembleState assembleStage, int fieldIndex, String extraData,
		TSBBoolean skipName, TSBBoolean skipValue) {
		TSBBoolean.assign(false).fpcDeepCopy(skipName);
		// With skipValue set nothing is written, but at stage 1 the resources prepared at stage 0
		// are still released.
		if (TSBBoolean.assign(skipValue)) {
			if (assembleStage.fpcOrdinal() != 1) {
				return 0;
			}
			releaseResources();
			return 0;
		}
		// Stages after 0 do nothing unless stage 0 chose an S/MIME type.
		if (assembleStage.fpcOrdinal() != 0 && fSMimeType.fpcOrdinal() == 0) {
			return 0;
		}
		boolean include = true;
		boolean writeContentType = false;
		TSBBoolean skipResult = null;
		switch (assembleStage.fpcOrdinal()) {
			case 0:
				releaseResources();
				// No work when neither signing nor encryption is requested or the part has no
				// parent message; fSMimeType then stays at ordinal 0 and later stages return at
				// once.
				if (!getEncoderSigned() && !getEncoderCrypted() ||
					fElMessagePart.getParentMessage() == null) {
					return 0;
				}
				// The internal storages are created fresh for the chosen type. loadCertificates
				// then fills them and throws when the part has no sender address, which fails the
				// whole assembly.
				if (getEncoderSigned()) {
					if (getEncoderCrypted()) {
						fSMimeType = TElSMimeType.smtSignAndCrypt;
						FIntEncoderCryptCertStorage = new TElMemoryCertStorage(null);
						FIntEncoderSignCertStorage = new TElMemoryCertStorage(null);
					} else {
						fSMimeType = TElSMimeType.smtSignOnly;
						FIntEncoderSignCertStorage = new TElMemoryCertStorage(null);
					}
				} else {
					if (getEncoderCrypted()) {
						fSMimeType = TElSMimeType.smtCryptOnly;
						FIntEncoderCryptCertStorage = new TElMemoryCertStorage(null);
					} else {
						return 0;
					}
				}

				// Build certificate storages.
				if (!loadCertificates(FIntEncoderSignCertStorage, FIntEncoderCryptCertStorage)) {
					return 0;
				}

				// Generate MIME message boundary
				fBoundary = TElMultiPartList.generateBoundary();
				return 0;
			case 1:
				// dest is both source and target, so the assemble methods go through their
				// temporary stream and copy the result back. On any exception, resources are
				// released before rethrowing.
				if (!TSBBoolean.or(skipName, skipValue)) {
					try {
						switch (fSMimeType.fpcOrdinal()) {
							case 1:
								assembleSigned(dest, dest, false,
									fEncoderSignOnlyClearFormat, charset,
									encoding);
								break;
							case 2:
								assembleEncrypted(dest, dest, false,
									charset, encoding);
								break;
							default:
								assembleSignedAndEncrypted(dest, charset, encoding);
								break;
						}
					} catch (Throwable e) {
						releaseResources();
						throw e;
					}
				}
				releaseResources();
				return 0;
			case 4:
				// Stage 4 gives skipName true outside the hidden pass and leaves it false inside
				// it.
				if (fHideContentFields) {
					return 0;
				}
				skipResult = TSBBoolean.assign(include);
				break;
			case 7:
				// Stage 7 rearms the Content-Type flag for a new header pass.
				fContentTypeHandled = false;
				return 0;
			case 8: {
				// Outside the hidden pass, Content-Type and Content-Transfer-Encoding get skipName
				// false. Other fields get true, or false when fEncoderSignRootHeader is set and
				// the field is not message scope. Inside it, Content-Type is replaced by the
				// S/MIME block, Content-Transfer-Encoding and Content-Disposition get true, and
				// other fields keep false.
				TElMessageHeaderField headerField = fElMessagePart.getHeader().getField(fieldIndex);
				if (headerField == null) {
					return 0;
				}
				if (!fHideContentFields) {
					if (SBMIME.wideSameText(headerField.getName(), "Content-Type") ||
						SBMIME.wideSameText(headerField.getName(), "Content-Transfer-Encoding")) {
						skipResult = TSBBoolean.assign(false);
					} else {
						if (!SBMIME.isMessageScopeField(headerField.getName()) && fEncoderSignRootHeader) {
							include = false;
						}
						skipResult = TSBBoolean.assign(include);
					}
				} else if (SBMIME.wideSameText(headerField.getName(), "Content-Type")) {
					TSBBoolean.assign(true).fpcDeepCopy(skipName);
					fContentTypeHandled = true;
					writeContentType = true;
				} else if (!SBMIME.wideSameText(headerField.getName(), "Content-Transfer-Encoding") &&
					!SBMIME.wideSameText(headerField.getName(), "Content-Disposition")) {
					return 0;
				} else {
					skipResult = TSBBoolean.assign(include);
				}
				break;
			}
			case 9:
				// Stage 9 writes the block for headers without a Content-Type field, but only
				// inside the hidden pass.
				if (fContentTypeHandled || !fHideContentFields) {
					return 0;
				}
				fContentTypeHandled = true;
				writeContentType = true;
				break;
			default:
				return 0;
		}

		// The block matches what the assemble methods produce. Sign-only gets signed-data or
		// multipart/signed, encrypt-only gets enveloped-data, and sign-and-encrypt gets the type
		// of its outer layer, which is enveloped-data when signing comes first.
		if (writeContentType) {
			String sTmp;
			switch (fSMimeType.fpcOrdinal()) {
				case 1:
					if (!fEncoderSignOnlyClearFormat) {
						sTmp = SBStrUtils.format("Content-Type: application/pkcs7-mime; smime-type=signed-data;\r\n" +
								"\tname=smime.p7m; charset=\"%s\"\r\n" +
								"Content-Transfer-Encoding: base64\r\n" +
								"Content-Disposition: attachment; filename=smime.p7m\r\n",
								new Object[] { charset });
					} else {
						sTmp = SBStrUtils.format("Content-Type: multipart/signed; charset=\"%s\";\r\n" +
								"\tprotocol=\"application/pkcs7-signature\"; micalg=%s;\r\n" +
								"\tboundary=\"%s\"\r\n",
								new Object[] { charset, fEncoderMicalg, fBoundary });
					}
					break;
				case 2:
					sTmp = SBStrUtils.format("Content-Type: application/pkcs7-mime; smime-type=enveloped-data;\r\n" +
							"\tname=smime.p7m; charset=\"%s\"\r\n" +
							"Content-Transfer-Encoding: base64\r\n" +
							"Content-Disposition: attachment; filename=smime.p7m\r\n",
							new Object[] { charset });
					break;
				default:
					if (!fEncoderSignBeforeCrypt) {
						if (!fEncoderSignOnlyClearFormat) {
							sTmp = SBStrUtils.format("Content-Type: application/pkcs7-mime; smime-type=signed-data;\r\n" +
									"\tname=smime.p7m; charset=\"%s\"\r\n" +
									"Content-Transfer-Encoding: base64\r\n" +
									"Content-Disposition: attachment; filename=smime.p7m\r\n",
									new Object[] { charset });
						} else {
							sTmp = SBStrUtils.format("Content-Type: multipart/signed; charset=\"%s\";\r\n" +
									"\tprotocol=\"application/pkcs7-signature\"; micalg=%s;\r\n" +
									"\tboundary=\"%s\"\r\n",
									new Object[] { charset, fEncoderMicalg, fBoundary });
						}
					} else {
						sTmp = SBStrUtils.format("Content-Type: application/pkcs7-mime; smime-type=enveloped-data;\r\n" +
								"\tname=smime.p7m; charset=\"%s\"\r\n" +
								"Content-Transfer-Encoding: base64\r\n" +
								"Content-Disposition: attachment; filename=smime.p7m\r\n",
								new Object[] { charset });
					}
					break;
			}
			byte[] sTmpB = SBUtils.bytesOfString(sTmp);
			String[] fooArray6 = new String[1];
			ArrayHelper.initStrings(fooArray6, 0);
			fooArray6[0] = sTmp;
			SBUtils.releaseString(fooArray6);
			SBMIMEStream.writeStringToStream(sTmpB, dest, 0L, -1L);
			byte[][] fooArray7 = new byte[1][];
			ArrayHelper.initByteArrays(fooArray7, 0);
			fooArray7[0] = sTmpB;
			SBUtils.releaseArray(fooArray7);
			return 0;
		}

		// Every path reaching here has assigned skipResult, since each case either assigns it,
		// sets writeContentType or returns.
		skipResult.fpcDeepCopy(skipName);
		return 0;
	}

	/**
	 * Decodes at parse stage 15 unless both skip flags are set, using this handler as root.
	 * Returns 9 for a failed decode, 1 for a decode that succeeded with error bits set, and 0
	 * otherwise.
	 */
	@Override
	public int onParse(TElStream source, String name, String headerCharset,
		String bodyCharset, short aOptions, boolean ignoreHeaderNativeCharset,
		boolean ignoreBodyNativeCharset, boolean bActivatePartHandlers,
		TElOnParseState parseStage, int parseScope, TSBBoolean skipName,
		TSBBoolean skipValue) {
		if (parseStage.fpcOrdinal() == 15 &&
			!TSBBoolean.and(skipName, skipValue)) {
			// Try to decode it.
			if (!decoderDecode(
					headerCharset,
					bodyCharset,
					aOptions, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, bActivatePartHandlers,
					this)) {
				return 9;
			}
			if (fErrors != 0) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Undoes stage 0 of onAssemble: the type goes back to unknown, the internal storages are
	 * freed, the hidden pass ends and the boundary is released, so the next assembly starts from
	 * scratch.
	 */
	public void releaseResources() {
		fSMimeType = TElSMimeType.smtUnknown;
		{
			Object[] os = { FIntEncoderSignCertStorage };
			SBUtils.freeAndNil(os);
			FIntEncoderSignCertStorage = (TElMemoryCertStorage) os[0];
		}
		{
			Object[] os = { FIntEncoderCryptCertStorage };
			SBUtils.freeAndNil(os);
			FIntEncoderCryptCertStorage = (TElMemoryCertStorage) os[0];
		}
		fHideContentFields = false;
		{
			String[] fooArray1 = new String[1];
			ArrayHelper.initStrings(fooArray1, 0);
			fooArray1[0] = fBoundary;
			SBUtils.releaseString(fooArray1);
			fBoundary = fooArray1[0];
		}
	}

	/**
	 * Kept by reference only; clear drops it without freeing.
	 */
	public void setCertificatesStorage(TElCustomCertStorage value) {
		this.fCertificatesStorage = value;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FCryptoProviderManager = value;
	}

	/**
	 * Replaces the reference without freeing the old part; decryptPart passes null after taking
	 * the part over.
	 */
	public void setDecoderDecodedPart(TElMessagePart value) {
		fDecoderDecodedPart = value;
	}

	public void setDecoderIncludeIssuerCertificates(boolean value) {
		this.fDecoderIncludeIssuerCertificates = value;
	}

	public void setEncoderAlignEncryptedKey(boolean value) {
		FEncoderAlignEncryptedKey = value;
	}

	/**
	 * Accepts only the listed algorithm constants and throws ElSMimeException naming the rejected
	 * number; the 28675 set by clear is among them.
	 */
	public final void setEncoderCryptAlgorithm(int value) {
		if (value != 28673 &&
			value != 28674 &&
			value != 28675 &&
			value != 28676 &&
			value != 28677 &&
			value != 28678 &&
			value != 28679 &&
			value != 29954 &&
			value != 29955 &&
			value != 29956) {
			String s = SBStrUtils.format("Unsupported encryption algorithm \"%d\"", new Object[] { Integer.valueOf(value) });
			throw new ElSMimeException(s);
		}

		fEncoderCryptAlgorithm = value;
	}

	/**
	 * The key size must lie in 32..256 inclusive: 192 (the default) and 256 pass, 16 and 512
	 * throw.
	 */
	public final void setEncoderCryptBitsInKey(int value) {
		if (value < 32 || value > 256) {
			String s = SBStrUtils.format("Value \"%s\" for %s not supported",
					new Object[] { SBStrUtils.intToStr(value),
					"EncoderCryptBitsInKey" });
			throw new ElSMimeException(s);
		}

		fEncoderCryptBitsInKey = value;
	}

	/**
	 * Kept by reference; loadCertificates copies from it at each assembly.
	 */
	public final void setEncoderCryptCertStorage(TElCustomCertStorage value) {
		FEncoderCryptCertStorage = value;
	}

	public void setEncoderCrypted(boolean value) {
		this.fEncoderCrypted = value;
	}

	public void setEncoderIgnoreCertAddress(boolean value) {
		FEncoderIgnoreCertAddress = value;
	}

	public void setEncoderIncludeCertificate(boolean value) {
		this.fEncoderIncludeCertificate = value;
	}

	public void setEncoderIncludeIssuerCertificates(boolean value) {
		this.fEncoderIncludeIssuerCertificates = value;
	}

	/**
	 * Lowercases first and stores the lowercased name, so "SHA256" is kept as "sha256"; names
	 * outside the list, or an empty value, throw.
	 */
	public final void setEncoderMicalg(String value) {
		String tmpValue = SBStrUtils.lowerCase(value);
		if (!((tmpValue != null && tmpValue.length() > 0 &&
					(SBStrUtils.sameText(tmpValue, "sha1") ||
					SBStrUtils.sameText(tmpValue, "md5") ||

					SBStrUtils.sameText(tmpValue, "sha256") ||
					SBStrUtils.sameText(tmpValue, "sha384") ||
					SBStrUtils.sameText(tmpValue, "sha512") ||

					SBStrUtils.sameText(tmpValue, "sha3-256") ||
					SBStrUtils.sameText(tmpValue, "sha3-384") ||
					SBStrUtils.sameText(tmpValue, "sha3-512") ||

					SBStrUtils.sameText(tmpValue, "blake2s-128") ||
					SBStrUtils.sameText(tmpValue, "blake2s-160") ||
					SBStrUtils.sameText(tmpValue, "blake2s-224") ||
					SBStrUtils.sameText(tmpValue, "blake2s-256") ||

					SBStrUtils.sameText(tmpValue, "blake2b-160") ||
					SBStrUtils.sameText(tmpValue, "blake2b-256") ||
					SBStrUtils.sameText(tmpValue, "blake2b-384") ||
					SBStrUtils.sameText(tmpValue, "blake2b-512"))))) {
			throw new ElSMimeException(SBStrUtils.format(
				"Value \"%s\" for %s not supported",
				new Object[] { value, "EncoderMicalg" }));
		}
		fEncoderMicalg = tmpValue;
	}

	public void setEncoderSignBeforeCrypt(boolean value) {
		this.fEncoderSignBeforeCrypt = value;
	}

	public final void setEncoderSignCertStorage(TElCustomCertStorage value) {
		FEncoderSignCertStorage = value;
	}

	public void setEncoderSignOnlyClearFormat(boolean value) {
		this.fEncoderSignOnlyClearFormat = value;
	}

	public void setEncoderSignRootHeader(boolean value) {
		this.fEncoderSignRootHeader = value;
	}

	public void setEncoderSignTime(Date value) {
		FEncoderSignTime = value;
	}

	public void setEncoderSigned(boolean value) {
		this.fEncoderSigned = value;
	}

	/**
	 * Builds fErrorText from the mask, or defers to the base class when it is 0. tmpErr starts at
	 * Short.MIN_VALUE, and the first decrement wraps it to 32767. Each positive value whose bits
	 * are all set in fErrors is tested. For fErrors = 0x18, values 24, 16 and 8 match; 24 has no
	 * text, giving " Signing certificate mismatch. Invalid signature." The loop ends back at
	 * Short.MIN_VALUE.
	 */
	@Override
	public void setError() {
		String errStr;
		short tmpErr;

		errStr = "";
		if (fErrors != 0) {
			// Walk all values from 32767 down and describe the single error bits that are set
			tmpErr = Short.MIN_VALUE;
			while (true) {
				tmpErr--;
				if (tmpErr == (short) (fErrors & tmpErr) && tmpErr >= 1) {
					switch (tmpErr) {
						case 1:
							errStr = errStr +
								" Cannot check S/MIME Message. Message was corrupted.";
							break;
						case 2:
							errStr = errStr + " Signature part not found.";
							break;
						case 4:
							errStr = errStr + " Body part not found.";
							break;
						case 8:
							errStr = errStr + " Invalid signature.";
							break;
						case 16:
							errStr = errStr +
								" Signing certificate mismatch.";
							break;
						case 32:
							errStr = errStr +
								" Encrypting certificate mismatch.";
							break;
					}
				}
				if (tmpErr <= Short.MIN_VALUE) {
					break;
				}
			}
			fErrorText = errStr;
		} else {
			super.setError();
		}
	}

	public void setSigningCertIndex(int value) {
		FSigningCertIndex = value;
	}

	public void setUseSystemCertificates(boolean value) {
		this.fUseSystemCertificates = value;
	}

	/**
	 * Signs with the given storage and hash constant, the encoder signing time and the
	 * certificate-inclusion switch. Chain inclusion is off, so issuers appear only if
	 * loadCertificates put them into certStorage. detached is true for clear format. A nonzero
	 * result throws 81928; the signer is freed on every path.
	 */
	public void sign(TElStream sourceStream, TElStream destSignedStream, TElCustomCertStorage certStorage,
						int hashAlgorithm, boolean outer, boolean detached) {
		TElSMIMEMessageSigner msgSigner = new TElSMIMEMessageSigner(null);

		try {
			int res;
			msgSigner.setCryptoProviderManager(FCryptoProviderManager);
			msgSigner.setCertStorage(certStorage);
			msgSigner.setHashAlgorithm(hashAlgorithm);
			msgSigner.setSigningTime(FEncoderSignTime);
			msgSigner.setIncludeCertificates(fEncoderIncludeCertificate);
			msgSigner.setIncludeChain(false);

			res = msgSigner.sign(sourceStream, destSignedStream, detached,
				0L);
			if (res != 0) {
				throw new ElSMimeException(81928, res, "Failed to sign data");
			}

		} finally {
			Object[] os = { msgSigner };
			SBUtils.freeAndNil(os);
		}
	}

	/**
	 * Each plain static forwards to the base dispatcher with the class, and the matching
	 * __fpcvirtualclassmethod__ variant holds this class's answer; here the description is SMIME.
	 */
	public static String getDescription(Class ASelf) {
		return TElMessagePartHandler.getDescription(ASelf);
	}
		public static String getDescription__fpcvirtualclassmethod__(Class ASelf) {
		return "SMIME";
	}
	public static boolean isAttachment(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isAttachment(ASelf, contentType, contentDisposition, aHeader);
	}
		public static boolean isAttachment__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(ASelf, contentType, contentDisposition, aHeader);
	}

	public static boolean isAudio(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isAudio(ASelf, contentType, contentDisposition, aHeader);
	}
		public static boolean isAudio__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(ASelf, contentType, contentDisposition, aHeader);
	}

	public static boolean isImage(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isImage(ASelf, contentType, contentDisposition, aHeader);
	}
		public static boolean isImage__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(ASelf, contentType, contentDisposition, aHeader);
	}

	public static boolean isInline(Class ASelf, String contentType, TElMessageHeaderField disposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isInline(ASelf, contentType, disposition, aHeader);
	}
		public static boolean isInline__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField disposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(ASelf, contentType, disposition, aHeader);
	}

	public static boolean isMessage(Class ASelf, String contentType, TElMessageHeaderField disposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isMessage(ASelf, contentType, disposition, aHeader);
	}
		public static boolean isMessage__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField disposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(ASelf, contentType, disposition, aHeader);
	}

	public static boolean isMultipart(Class ASelf, String contentType, TElMessageHeaderField disposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isMultipart(ASelf, contentType, disposition, aHeader);
	}
		/**
		 * Only multipart/signed counts as multipart for this handler.
		 */
		public static boolean isMultipart__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField disposition, TElMessageHeader aHeader) {
		return SBMIME.wideSameText(contentType, "multipart/signed");
	}

	/**
	 * The one-element array lets the base method replace the chosen data object, which is copied
	 * back into the caller's array.
	 */
	public static boolean isSupportedThisBody(Class ASelf, TElMessagePart aPart, DestructibleObject[] chooseFromData) {
		DestructibleObject[] chosen = {chooseFromData[0]};
		boolean ret = TElMessagePartHandler.isSupportedThisBody(ASelf, aPart, chosen);
		chooseFromData[0] = chosen[0];
		return ret;
	}
		public static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class ASelf, TElMessagePart aPart, DestructibleObject[] chooseFromData) {
		DestructibleObject[] chosen = {chooseFromData[0]};
		boolean ret = TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(ASelf, aPart, chosen);
		chooseFromData[0] = chosen[0];
		return ret;
	}

	public static boolean isSupportedThisContentType(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isSupportedThisContentType(ASelf, contentType, contentDisposition, aHeader);
	}
		/**
		 * pkcs7-mime in either spelling is supported directly. multipart/signed is supported only
		 * when the protocol parameter of the field passed as contentDisposition is a
		 * pkcs7-signature type.
		 */
		public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		TElMessageHeaderField hField;
		if (!SBMIME.wideSameText(contentType, "multipart/signed")) {
			return SBMIME.wideSameText(contentType, "application/x-pkcs7-mime") ||
				SBMIME.wideSameText(contentType, "application/pkcs7-mime");
		} else {
			hField = contentDisposition;
			return SBMIME.wideSameText(hField.getParamValue("protocol"),
					"application/pkcs7-signature") ||
				SBMIME.wideSameText(hField.getParamValue("protocol"), "application/x-pkcs7-signature");
		}
	}

	public static boolean isText(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isText(ASelf, contentType, contentDisposition, aHeader);
	}
		/**
		 * Parts handled here are never reported as text or text/plain.
		 */
		public static boolean isText__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return false;
	}

	public static boolean isTextPlain(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isTextPlain(ASelf, contentType, contentDisposition, aHeader);
	}
		public static boolean isTextPlain__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return false;
	}

	public static boolean isVideo(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isVideo(ASelf, contentType, contentDisposition, aHeader);
	}
		public static boolean isVideo__fpcvirtualclassmethod__(Class ASelf, String contentType, TElMessageHeaderField contentDisposition, TElMessageHeader aHeader) {
		return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(ASelf, contentType, contentDisposition, aHeader);
	}

	/**
	 * Parameter values and the header name that the tests above compare against; set once by the
	 * static initializer.
	 */
	static String envelopedDataType;
	static String signedDataType;
	static String fromHeaderName;
	static {
		String[] types = new String[2];
		ArrayHelper.initStrings(types, 0);
		assembleTypes = types;
		envelopedDataType = "enveloped-data";
		signedDataType = "signed-data";
		fromHeaderName = "From";
		types[0] = "signed-data";
		types[1] = "enveloped-data";
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Reflective invoker whose invoke calls the bound method with the owner and returns the
	 * handler it creates.
	 */
	public static final class VirtualClassMethodCall extends VirtualClassMethodInvoker {
		public final TElMessagePartHandlerSMime invoke(DestructibleObject AOwner){return (TElMessagePartHandlerSMime)invokeObjectFunc(new Object[]{AOwner});}
		public VirtualClassMethodCall(Object selfInstance, String methodName, Class[] methodArgs){super(selfInstance, methodName, methodArgs);}
		public VirtualClassMethodCall(MethodRecord p0){super(p0);}
		public VirtualClassMethodCall(){}
	}
	/**
	 * Looks up create__fpcvirtualclassmethod__ on ASelf by name and invokes it with the owner, so
	 * the class passed in decides what gets constructed.
	 */
	public static TElMessagePartHandlerSMime create(Class ASelf, DestructibleObject AOwner){
		VirtualClassMethodCall invoker = new VirtualClassMethodCall();
		new VirtualClassMethodCall(ASelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, DestructibleObject.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AOwner);
	}
	/**
	 * Constructs through the owner constructor, which runs clear.
	 */
	public static TElMessagePartHandlerSMime create__fpcvirtualclassmethod__(Class ASelf, DestructibleObject AOwner){
		return new TElMessagePartHandlerSMime(AOwner);
	}

}
