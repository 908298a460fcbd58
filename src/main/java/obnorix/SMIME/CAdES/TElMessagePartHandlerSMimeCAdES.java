/*
 * Decodes S/MIME message parts and signs content, with an optional CAdES path for signing and for
 * checking signatures. On parse, onParse calls decoderDecode, which clears earlier results. It
 * then takes one of three paths for the part: it verifies a clear-signed multipart, verifies an
 * embedded signature, or decrypts the body. Recovered content is reparsed through
 * processRecursive, which decodes nested parts of this same class in turn and merges their signed,
 * encrypted and verdict states into the outer handler. The static helpers share one
 * SMIMECAdESDecoderDecodeNestedVars object, which carries the parameters, streams and certificate
 * storages of a single decode. The root handler collects decryption certificates and publishes the
 * final decoded part.
 */
package obnorix.SMIME.CAdES;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElOnParseState;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESSignatureValidity;
import obnorix.SMIME.ElSMimeException;
import obnorix.SMIME.TElMessagePartHandlerSMime;
import obnorix.SMIME.TElSMimeBoolState;

/**
 * The fields below hold CAdES results and event handlers. Decode flags, storages and decoded parts
 * come from the superclass, because this class uses them without declaring them.
 */
public class TElMessagePartHandlerSMimeCAdES extends TElMessagePartHandlerSMime 
{
	/**
	 * Written only by handleCertValidatorFinished, so it changes only during CAdES validation.
	 */
	protected TSBCertificateValidity FCAdESCertValidity;

	/**
	 * Set in checkSignature: a fixed code when a revocation check has no CRL or OCSP data, the
	 * library code when validation throws, or -1 for any other exception.
	 */
	protected int FCAdESErrorCode;

	protected int FCAdESReason;

	/**
	 * Result of the CAdES processor's validate call. It keeps its earlier value when that call
	 * throws.
	 */
	protected TSBCAdESSignatureValidity FCAdESValidity;

	/**
	 * Invoked once for each signature that sign creates while CAdES is on.
	 */
	protected TSBSMimeCAdESSign FOnSign;

	/**
	 * Invoked before each CAdES validation. processRecursive passes a copy down to nested handlers
	 * of this class.
	 */
	protected TSBSMimeCAdESValidate FOnValidate;

	/**
	 * Selects the CAdES branch in both checkSignature and sign.
	 */
	protected boolean FUseCAdES;

	/**
	 * Builds a VirtualClassMethodInvoker bound to cls, to the name create__fpcvirtualclassmethod__
	 * and to the (Class, DestructibleObject) parameter types. It copies that invoker into a fresh
	 * one and calls it with AOwner, so the instance comes from whatever that method constructs.
	 */
	public static TElMessagePartHandlerSMimeCAdES create(Class cls, DestructibleObject AOwner)
	{
		__fpc_virtualclassmethod_pv_t84 invoker = new __fpc_virtualclassmethod_pv_t84();
		new __fpc_virtualclassmethod_pv_t84(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, DestructibleObject.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke(AOwner);
	}

	/**
	 * Default target of create, which always builds this class with the given owner.
	 */
	public static TElMessagePartHandlerSMimeCAdES create__fpcvirtualclassmethod__(Class cls, DestructibleObject AOwner)
	{
		return new TElMessagePartHandlerSMimeCAdES(AOwner);
	}

	/**
	 * Passes the one-element out-parameter through a private copy and writes the slot back, so
	 * anything the base check stores in messageObject[0] reaches the caller. The check itself
	 * belongs entirely to the base class.
	 */
	public static boolean isSupportedThisBody(Class cls, TElMessagePart part, DestructibleObject[] messageObject)
	{
		DestructibleObject[] messageObjectRef = {messageObject[0]};
		boolean ret = TElMessagePartHandlerSMime.isSupportedThisBody(cls, part, messageObjectRef);
		messageObject[0] = messageObjectRef[0];
		return ret;
	}

	/**
	 * Same copy-in, copy-out handling of messageObject as above, delegating to the base class's
	 * overridable variant.
	 */
	public static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class cls, TElMessagePart part, DestructibleObject[] messageObject)
	{
		DestructibleObject[] messageObjectRef = {messageObject[0]};
		boolean ret = TElMessagePartHandlerSMime.isSupportedThisBody__fpcvirtualclassmethod__(cls, part, messageObjectRef);
		messageObject[0] = messageObjectRef[0];
		return ret;
	}

	/**
	 * Registered on the CAdES processor in checkSignature. Each call overwrites both fields, so
	 * after validation they hold the values from the last report the validator made. The validator
	 * and certificate arguments are not read.
	 */
	public final void handleCertValidatorFinished(DestructibleObject sender, TElX509CertificateValidator certValidator, TElX509Certificate certificate, TSBCertificateValidity validity, int reason)
	{
		FCAdESCertValidity = validity;
		FCAdESReason = reason;
	}

	/**
	 * CAdES starts off, so sign defers to the base class and checkSignature uses plain CMS
	 * validation until setUseCAdES turns it on.
	 */
	public TElMessagePartHandlerSMimeCAdES(DestructibleObject AOwner)
	{
		super(AOwner);
		FOnSign = new TSBSMimeCAdESSign();
		FOnValidate = new TSBSMimeCAdESValidate();
		FUseCAdES = false;
	}

	/**
	 * Fills the two storage slots that decryptPart tries in order. Slot 0 receives the handler's
	 * certificate storage only when the storage exists and holds at least one certificate; slot 1
	 * is cleared. The result feeds checkIsCertStorages, where an empty storage counts as none: a
	 * storage with getCount() of 0 yields false.
	 */
	public static final boolean assignCertStorages(SMIMECAdESDecoderDecodeNestedVars vars)
	{
		boolean ret = false;
		vars.CertStorages[0] = null;
		vars.CertStorages[1] = null;
		if ((vars.$self.fCertificatesStorage != null && vars.$self.fCertificatesStorage.getCount() > 0))
		{
			vars.CertStorages[0] = vars.$self.fCertificatesStorage;
			ret = true;
		}
		return ret;
	}

	/**
	 * Guard placed before each decryption in decoderDecode. It depends on bIsCertStorages having
	 * been set by assignCertStorages earlier in the same decode.
	 */
	public static final void checkIsCertStorages(SMIMECAdESDecoderDecodeNestedVars vars)
	{
		if (!vars.bIsCertStorages)
			throw new ElSMimeException("Certificate storage not specified or the storage is empty");
	}

	/**
	 * Decrypts the part into msgBody64 and reparses the plaintext. The decryptor runs once with an
	 * empty buffer to learn the needed size, then once per storage with msgBody64's memory sized
	 * to it. The encrypted flag is set before anything can fail, so it stays set even if
	 * decryption throws. Decryption failures raise ElSMimeException rather than returning false;
	 * the value returned comes from processRecursive.
	 */
	public static final boolean decryptPart(SMIMECAdESDecoderDecodeNestedVars vars, TElMessagePart part)
	{
		boolean ret = false;
		TSBInteger DestSize = new TSBInteger();
		vars.$self.fDecoderCrypted = true;
		TElMessageDecryptor decryptor = new TElMessageDecryptor(null);
		decryptor.setCryptoProviderManager(vars.$self.FCryptoProviderManager);
		TElMessageHeader header = null;
		try 
		{
			int ecode = 0;
			int i = 0;
			int j = 0;
			// first pass only calculates the size of the destination buffer
			TSBInteger.assign(0).fpcDeepCopy(DestSize);
			byte[] emptyBuffer = SBUtils.emptyArray();
			ecode = decryptor.decrypt(vars.fElMessagePart.getData(), emptyBuffer, DestSize);
			// The size pass must return the specific code 8196 together with a positive size. Any
			// other code, or a size of zero or less, aborts before any storage is tried.
			if ((ecode != 8196 || !TSBInteger.greater(DestSize, 0)))
			{
				if (ecode != 8196)
					throw new ElSMimeException(SBStrUtils.format("Message decryption error code: %d", new Object[] {Integer.valueOf(ecode)}));
				if (TSBInteger.lower_or_equal(DestSize, 0))
					throw new ElSMimeException("Failed to decrypt message: cannot calculate destination buffer size");
			}
			// Preallocates msgBody64 to the reported size and keeps that size in i, because each
			// decrypt call below overwrites DestSize with the number of bytes actually written.
			vars.msgBody64.setSize(TSBInteger.assign_2(DestSize));
			i = TSBInteger.assign(DestSize);
			ecode = 0;
			j = -1;
			// Tries slot 0 and then slot 1, skipping null slots, and resets DestSize to the
			// preallocated size i before each try. On success msgBody64 is trimmed to the written
			// length and the loop ends. On failure its size drops to 0 and ecode keeps the last
			// error for the messages below.
			do 
			{
				j+=1;
				if (vars.CertStorages[j] != null)
				{
					decryptor.setCertStorage(vars.CertStorages[j]);
					TSBInteger.assign(i).fpcDeepCopy(DestSize);
					byte[] memory = vars.msgBody64.getMemory();
					ecode = decryptor.decrypt(part.getData(), memory, DestSize);
					vars.msgBody64.setMemory(memory);
					if (ecode == 0)
					{
						vars.msgBody64.setSize(TSBInteger.assign_2(DestSize));
						ret = true;
						break;
					}
					vars.msgBody64.setSize(0L);
				}
			}
			while (j < 1);
			// When no slot succeeded, the last decrypt code chooses the message: 8194 is reported
			// as a missing certificate, and any other code is reported by number. If both slots
			// were null, ecode is still 0 and is reported as such.
			if (!ret)
			{
				if (ecode != 8194)
					throw new ElSMimeException(SBStrUtils.format("Message decryption error code: %d", new Object[] {Integer.valueOf(ecode)}));
				else
					throw new ElSMimeException("Certificate needed to decode the message was not found");
			}
			// Even a successful decrypt is rejected when the decryptor reports no used-certificate
			// index.
			if (decryptor.getUsedCertificate() < 0)
				throw new ElSMimeException("Certificate needed to decode the message was not found");
			// addCertificate receives the root handler's storage through a one-element array so
			// that it can replace the reference, and the result is stored back. Decryption
			// certificates from every nested level therefore collect on the root handler.
			TElCustomCertStorage[] cryptStorageRef = {vars.RootHandler.fDecoderCryptCertStorage};
			SBSMIMECAdES.addCertificate(cryptStorageRef, decryptor.getCertStorage(), decryptor.getUsedCertificate());
			vars.RootHandler.fDecoderCryptCertStorage = cryptStorageRef[0];
			// With issuer inclusion on, walks up the chain from the used certificate inside the
			// decryptor's storage. getIssuerCertificate yields an index, or a negative value that
			// ends the walk, and each issuer not already present in the root storage is added.
			if ((vars.$self.getDecoderIncludeIssuerCertificates() && decryptor.getCertStorage() != null))
			{
				TElX509Certificate issuerCert;
				issuerCert = decryptor.getCertStorage().getCertificate(decryptor.getUsedCertificate());
				i = 0;
				do 
				{
					i = decryptor.getCertStorage().getIssuerCertificate(issuerCert);
					if (i >= 0)
					{
						issuerCert = decryptor.getCertStorage().getCertificate(i);
						if (!vars.RootHandler.fDecoderCryptCertStorage.isPresent(issuerCert))
							vars.RootHandler.fDecoderCryptCertStorage.add(issuerCert, false);
					}
				}
				while (!(i < 0));
			}
			// The decrypted bytes are parsed as a new MIME entity, so an encrypted payload that is
			// itself signed or encrypted is unwrapped again.
			ret = vars.$self.processRecursive(vars.RootHandler, vars.msgBody64, vars.HeaderCharset, vars.BodyCharset, vars.AOptions, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers);
		}
		finally
		{
			// Only the decryptor and header are freed here. msgBody64 stays alive because the
			// decoded part may read from it, and decoderDecode decides whether it is freed.
			Object[] decryptorRef = {decryptor};
			SBUtils.freeAndNil(decryptorRef);
			decryptor = (TElMessageDecryptor) decryptorRef[0];
			Object[] headerRef = {header};
			SBUtils.freeAndNil(headerRef);
			header = (TElMessageHeader) headerRef[0];
		}
		return ret;
	}

	/**
	 * Prepares the raw body of a body part and returns false, touching nothing, when the handler
	 * is not a body. It clears the part's data stream and creates the two working streams, which
	 * decoderDecode frees later. If the part already holds data, only DataSize is synced with it.
	 * Otherwise the body is read from the source stream and passed through TElBase64Stream into
	 * msgBody.
	 */
	public static final boolean loadMessagePartBody(SMIMECAdESDecoderDecodeNestedVars vars)
	{
		boolean ret = false;
		if (vars.$self.isBody())
		{
			vars.fElMessagePart.setDataStream(null);
			vars.msgBody = new TAnsiStringMIMEStream();
			vars.msgBody64 = new TAnsiStringMIMEStream();
			if ((vars.fElMessagePart.getData() != null && vars.fElMessagePart.getData().length > 0))
			{
				vars.fElMessagePart.setDataSize((vars.fElMessagePart.getData() != null ? vars.fElMessagePart.getData().length : 0));
			}
			else
			{
				if ((vars.fElMessagePart.getStream() != null && vars.fElMessagePart.getBodyLen() > 0))
				{
					// Reads BodyLen bytes starting at the part's recorded body start into Tmp, and
					// makes that array msgBody64's memory.
					vars.msgBody64.setSize(vars.fElMessagePart.getBodyLen());
					vars.fElMessagePart.getStream().setPosition(vars.fElMessagePart.getStreamPosBegin());
					vars.Tmp = (byte[]) ArrayHelper.resizeArray(vars.Tmp, new byte[(int) vars.msgBody64.getSize()], false, true);
					vars.fElMessagePart.getStream().read(vars.Tmp, 0, (int) vars.msgBody64.getSize());
					vars.msgBody64.setMemory(vars.Tmp);
					vars.smBase64Encoder = new TElBase64Stream(vars.msgBody64, -1, 0);
					// Reserves three bytes for every four input bytes: a 400-byte body gives (400
					// >>> 2) * 3 = 300. squeeze then trims msgBody to what was actually written.
					vars.msgBody.setCapacity((vars.msgBody64.getSize() >>> 2) * 3L);
					vars.smBase64Encoder._CopyTo(vars.msgBody, 0L);
					vars.msgBody.squeeze();
					{
						Object[] encoderRef = {vars.smBase64Encoder};
						SBUtils.freeAndNil(encoderRef);
						vars.smBase64Encoder = (TElBase64Stream) encoderRef[0];
					}
					// The converted bytes become the part's Data, which decryptPart and
					// checkSignEmbedded read. Both working streams are emptied but kept, and
					// msgBody64 later serves as the decryption target.
					vars.fElMessagePart.setData(vars.msgBody.getMemory());
					vars.fElMessagePart.setDataSize((vars.fElMessagePart.getData() != null ? vars.fElMessagePart.getData().length : 0));
					vars.msgBody.clear(0L);
					vars.msgBody64.clear(0L);
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Delegates to the base class. The overridable variant below supplies this handler's own name.
	 */
	public static String getDescription(Class cls)
	{
		return TElMessagePartHandlerSMime.getDescription(cls);
	}

	public static String getDescription__fpcvirtualclassmethod__(Class cls)
	{
		return "SMIMECAdES";
	}

	/**
	 * isAttachment through isVideo and isSupportedThisContentType, in both their plain and
	 * overridable forms, forward unchanged to the base class. Content-type classification
	 * therefore matches the plain S/MIME handler.
	 */
	public static boolean isAttachment(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isAttachment(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isAttachment__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isAttachment__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isAudio(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isAudio(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isAudio__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isAudio__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isImage(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isImage(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isImage__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isImage__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isInline(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isInline(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isInline__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isInline__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isMessage(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isMessage(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isMessage__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isMessage__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isMultipart(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isMultipart(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isMultipart__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isMultipart__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isSupportedThisContentType(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isSupportedThisContentType(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isSupportedThisContentType__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isText(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isText(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isTextPlain(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isTextPlain(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isTextPlain__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isTextPlain__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isText__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isText__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isVideo(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isVideo(cls, contentType, contentTypeField, aParent);
	}

	public static boolean isVideo__fpcvirtualclassmethod__(Class cls, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader aParent)
	{
		return TElMessagePartHandlerSMime.isVideo__fpcvirtualclassmethod__(cls, contentType, contentTypeField, aParent);
	}

	/**
	 * Verifies a clear-signed multipart in which part 0 is the signed content and the last part
	 * carries the signature. The bytes of part 0 are copied for the header's body length plus the
	 * part's body length; values of 120 and 880, for example, copy 1000 bytes. These bytes serve
	 * as detached content for checkSignature, and the outcome is left in fDecoderSignIsCorrectly.
	 */
	public final void checkSignClearFormat(TElMessagePartHandlerSMimeCAdES RootHandler)
	{
		TElMemoryStream signedStream = new TElMemoryStream();
		try 
		{
			TElMemoryStream TmpStream = new TElMemoryStream();
			try 
			{
				int bse = 0;
				int bl = 0;
				TElMessagePart bodyPart = null;
				bodyPart = fElMessagePart.getPart(0);
				bl = bodyPart.getBodyLen();
				bse = bodyPart.getHeader().getBodyLen();
				bse+=bl;
				// The copy starts at the part header's stream position, so the header lines are
				// included in the signed bytes.
				fElMessagePart.getStream().setPosition(bodyPart.getHeader().getStreamPosBegin());
				TmpStream = new TElMemoryStream();
				SBStreams.copyStream(fElMessagePart.getStream(), TmpStream, fElMessagePart.getStream().getPosition(), bse, true);
				TElMessagePart TmpPart;
				TmpPart = fElMessagePart.getPart(fElMessagePart.getPartsCount() - 1);
				SBStreams.streamWrite(signedStream, TmpPart.getData());
				checkSignature(signedStream, TmpStream);
			}
			finally
			{
				Object[] tmpStreamRef = {TmpStream};
				SBUtils.freeAndNil(tmpStreamRef);
				TmpStream = (TElMemoryStream) tmpStreamRef[0];
			}
		}
		finally
		{
			Object[] signedStreamRef = {signedStream};
			SBUtils.freeAndNil(signedStreamRef);
			signedStream = (TElMemoryStream) signedStreamRef[0];
		}
	}

	/**
	 * Checks a signature that embeds its content, then parses that content. When the S/MIME type
	 * is stated, signature errors are recorded in fIsError, fErrorCode and fErrorText instead of
	 * being thrown, so the content is still parsed. When it is not stated, they are thrown so the
	 * caller can try decryption instead.
	 */
	public final boolean checkSignEmbedded(TElMessagePartHandlerSMimeCAdES RootHandler, String HeaderCharset, String BodyCharset, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean bActivatePartHandlers, short AOptions)
	{
		boolean ret = false;
		TElMemoryStream signedStream = new TElMemoryStream();
		try 
		{
			TElMemoryStream TmpStream = new TElMemoryStream();
			try 
			{
				SBStreams.streamWrite(signedStream, fElMessagePart.getData());
				try 
				{
					checkSignature(signedStream, TmpStream);
				}
				catch (EObnoRixError e)
				{
					if (isApplicationPkcsDataSMimeType(fElMessagePart, ""))
						throw e;
					fIsError = true;
					fErrorCode = e.getErrorCode();
					fErrorText = e.getMessage();
				}
				catch (Exception e)
				{
					if (isApplicationPkcsDataSMimeType(fElMessagePart, ""))
						throw e;
					fIsError = true;
					fErrorCode = 0;
					fErrorText = e.getMessage();
				}
				// Rewound so that processRecursive reads the header from the first byte of the
				// recovered content.
				TmpStream.setPosition(0L);
				ret = processRecursive(RootHandler, TmpStream, HeaderCharset, BodyCharset, AOptions, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers);
			}
			finally
			{
				// If the decoded part reads from TmpStream, disposal passes to that part;
				// otherwise TmpStream is freed here.
				if ((fDecoderDecodedPart != null && fDecoderDecodedPart.getStream() == TmpStream))
					fDecoderDecodedPart.setDisposeStream(true);
				else
				{
					Object[] tmpStreamRef = {TmpStream};
					SBUtils.freeAndNil(tmpStreamRef);
					TmpStream = (TElMemoryStream) tmpStreamRef[0];
				}
			}
		}
		finally
		{
			Object[] signedStreamRef = {signedStream};
			SBUtils.freeAndNil(signedStreamRef);
			signedStream = (TElMemoryStream) signedStreamRef[0];
		}
		return ret;
	}

	/**
	 * Opens the CMS data and validates only the first signature. An empty msgContent means the
	 * content is embedded: it is read out of the message into msgContent, which is how
	 * checkSignEmbedded obtains the text to parse. A non-empty msgContent is passed as detached
	 * content. The verdict starts as false, and fDecoderSigned is set only when no exception
	 * escapes.
	 */
	public final void checkSignature(TElMemoryStream signedData, TElMemoryStream msgContent)
	{
		fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
		TElSignedCMSMessage smsg = new TElSignedCMSMessage();
		try 
		{
			signedData.setPosition(0L);
			msgContent.setPosition(0L);
			if (SBStreams.streamSize(msgContent) <= 0L)
			{
				smsg.open(signedData, null, 0L, 0L);
				if (smsg.getContent().getSize() > 0L)
				{
					msgContent.setLength(smsg.getContent().getSize());
					byte[] buff = msgContent.getBuffer();
					smsg.getContent().read(buff, 0, (int) smsg.getContent().getSize(), 0L);
				}
			}
			else
				smsg.open(signedData, msgContent, 0L, 0L);
			TElCMSSignature sgnr;
			sgnr = smsg.getSignature(0);
			// Plain path: the signature counts as correct only when its validity ordinal is 0.
			if (!getUseCAdES())
			{
				if (sgnr.validate().fpcOrdinal() == 0)
					fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
			}
			else
			{
				// CAdES path: certificate results arrive through handleCertValidatorFinished, and
				// the OnValidate handler sees the processor before validation.
				TElCAdESSignatureProcessor proc = new TElCAdESSignatureProcessor(sgnr);
				try 
				{
					proc.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this, "handleCertValidatorFinished", new Class[] {DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class}));
					doBeforeValidateSign(proc);
					// revocation check requested without any supplied CRL or OCSP response
					if (proc.getPerformRevocationCheck() && proc.getCustomRevocationInfo().getCRLs().getCount() == 0 && proc.getCustomRevocationInfo().getOCSPResponseCount() == 0)
						FCAdESErrorCode = 82177;
					try 
					{
						FCAdESValidity = proc.validate();
						if (FCAdESValidity.fpcOrdinal() == 0)
							fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
					}
					catch (Exception E)
					{
						// The library's default exception handler decides whether to rethrow.
						// Otherwise the error is recorded, using a library error's own code or -1
						// for any other exception, and the verdict stays false.
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
							throw E;
						if (!(E instanceof EObnoRixError))
							FCAdESErrorCode = -1;
						else
							FCAdESErrorCode = ((EObnoRixError) E).getErrorCode();
						fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
					}
				}
				finally
				{
					// The processor is freed in this inner block, before the CMS message that it
					// wraps.
					Object[] procRef = {proc};
					SBUtils.freeAndNil(procRef);
					proc = (TElCAdESSignatureProcessor) procRef[0];
				}
			}
		}
		finally
		{
			Object[] smsgRef = {smsg};
			SBUtils.freeAndNil(smsgRef);
			smsg = (TElSignedCMSMessage) smsgRef[0];
		}
		fDecoderSigned = true;
	}

	/**
	 * Entry point of one decode. It frees the decoded part, decrypted stream and both certificate
	 * storages left from any earlier run, and resets the signed, encrypted and verdict flags. A
	 * clear-signed part returns true only when the verdict ordinal is 2. PKCS data returns the
	 * result of the signature or decryption path, and any other part returns false. The vars
	 * object carries parameters and streams to the static helpers.
	 */
	public final boolean decoderDecode(String HeaderCharset, String BodyCharset, short AOptions, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean bActivatePartHandlers, TElMessagePartHandlerSMimeCAdES RootHandler)
	{
		final SMIMECAdESDecoderDecodeNestedVars vars = new SMIMECAdESDecoderDecodeNestedVars();
		boolean ret = false;
		vars.$hiddenTmp = new byte[0];
		vars.$hiddenfElMessagePart = null;
		vars.$hiddenmsgBody64 = null;
		vars.$hiddenmsgBody = null;
		vars.$hiddensmBase64Encoder = null;
		vars.$hiddenbIsCertStorages = false;
		vars.bActivatePartHandlers = bActivatePartHandlers;
		vars.IgnoreBodyNativeCharset = IgnoreBodyNativeCharset;
		vars.IgnoreHeaderNativeCharset = IgnoreHeaderNativeCharset;
		vars.AOptions = AOptions;
		vars.BodyCharset = BodyCharset;
		vars.HeaderCharset = HeaderCharset;
		vars.RootHandler = RootHandler;
		vars.$self = this;
		vars.fElMessagePart = fElMessagePart;
		{
			Object[] decodedPartRef = {fDecoderDecodedPart};
			SBUtils.freeAndNil(decodedPartRef);
			fDecoderDecodedPart = (TElMessagePart) decodedPartRef[0];
		}
		{
			Object[] decryptedStreamRef = {fDecryptedStream};
			SBUtils.freeAndNil(decryptedStreamRef);
			fDecryptedStream = (TAnsiStringMIMEStream) decryptedStreamRef[0];
		}
		{
			Object[] signStorageRef = {fDecoderSignCertStorage};
			SBUtils.freeAndNil(signStorageRef);
			fDecoderSignCertStorage = (TElCustomCertStorage) signStorageRef[0];
		}
		{
			Object[] cryptStorageRef = {fDecoderCryptCertStorage};
			SBUtils.freeAndNil(cryptStorageRef);
			fDecoderCryptCertStorage = (TElCustomCertStorage) cryptStorageRef[0];
		}
		fDecoderSigned = false;
		fDecoderCrypted = false;
		fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
		if (vars.$self.isSignedOnlyClearFormat(vars.fElMessagePart) == true)
		{
			vars.$self.fDecoderSigned = true;
			vars.$self.checkSignClearFormat(vars.RootHandler);
			if (vars.$self.fDecoderSignIsCorrectly.fpcOrdinal() == 2)
				ret = true;
		}
		else
		{
			if (vars.$self.isApplicationPkcsData(vars.fElMessagePart))
			{
				vars.bIsCertStorages = assignCertStorages(vars);
				vars.msgBody = null;
				vars.smBase64Encoder = null;
				vars.msgBody64 = null;
				try 
				{
					if (loadMessagePartBody(vars))
					{
						// A type marked as signed data is verified. When
						// isApplicationPkcsDataSMimeType with an empty type holds, verification is
						// tried first, and any exception that the default handler does not rethrow
						// falls back to decryption. Otherwise the body is decrypted directly.
						// Decryption first requires a non-empty certificate storage.
						if (vars.$self.isApplicationPkcsDataSMimeTypeSigned(vars.fElMessagePart))
							ret = vars.$self.checkSignEmbedded(vars.RootHandler, vars.HeaderCharset, vars.BodyCharset, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers, vars.AOptions);
						else
						{
							if (vars.$self.isApplicationPkcsDataSMimeType(vars.fElMessagePart, ""))
							{
								try 
								{
									ret = vars.$self.checkSignEmbedded(vars.RootHandler, vars.HeaderCharset, vars.BodyCharset, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers, vars.AOptions);
								}
								catch (Exception e)
								{
									if (SBBaseClasses.defaultExceptionHandler(e, vars.$self.getInternalObjectID()))
										throw e;
									checkIsCertStorages(vars);
									ret = decryptPart(vars, vars.fElMessagePart);
								}
							}
							else
							{
								checkIsCertStorages(vars);
								ret = decryptPart(vars, vars.fElMessagePart);
							}
						}
						// Only the root handler publishes its result as fDecodedPart and clears
						// fDecoderDecodedPart. Nested handlers leave the part there for
						// processRecursive to adopt.
						if ((vars.$self.fDecoderDecodedPart != null && vars.$self == vars.RootHandler))
						{
							vars.$self.fDecodedPart = vars.$self.fDecoderDecodedPart;
							vars.$self.fDecoderDecodedPart = null;
						}
					}
				}
				finally
				{
					// msgBody64 may now be the stream of a decoded part; in that case the part is
					// told to dispose of it, otherwise it is freed here. msgBody and the Base64
					// stream are always freed.
					if ((vars.$self.fDecodedPart != null && vars.$self.fDecodedPart.getStream() == vars.msgBody64))
						vars.$self.fDecodedPart.setDisposeStream(true);
					else if ((vars.$self.fDecoderDecodedPart != null && vars.$self.fDecoderDecodedPart.getStream() == vars.msgBody64))
						vars.$self.fDecoderDecodedPart.setDisposeStream(true);
					else
					{
						Object[] body64Ref = {vars.msgBody64};
						SBUtils.freeAndNil(body64Ref);
						vars.msgBody64 = (TAnsiStringMIMEStream) body64Ref[0];
					}
					Object[] bodyRef = {vars.msgBody};
					SBUtils.freeAndNil(bodyRef);
					vars.msgBody = (TAnsiStringMIMEStream) bodyRef[0];
					Object[] encoderRef = {vars.smBase64Encoder};
					SBUtils.freeAndNil(encoderRef);
					vars.smBase64Encoder = (TElBase64Stream) encoderRef[0];
				}
			}
		}
		return ret;
	}

	/**
	 * Runs the OnValidate handler, if one is assigned, with the processor. Anything it changes on
	 * the processor is therefore in place for the revocation check and the validate call that
	 * follow in checkSignature.
	 */
	public final void doBeforeValidateSign(TElCAdESSignatureProcessor Sender)
	{
		if (FOnValidate.method.method != null)
			FOnValidate.invoke(this, Sender);
	}

	/**
	 * Runs the OnSign handler, if one is assigned, with the processor already pointing at the
	 * current signature.
	 */
	public final void doSign(TElCAdESSignatureProcessor Sender)
	{
		if (FOnSign.method.method != null)
			FOnSign.invoke(this, Sender);
	}

	/**
	 * These four getters report results left by CAdES validation in checkSignature. The plain
	 * validation path does not change them, so they keep earlier values.
	 */
	public TSBCertificateValidity getCAdESCertValidity()
	{
		return FCAdESCertValidity;
	}

	public int getCAdESErrorCode()
	{
		return FCAdESErrorCode;
	}

	public int getCAdESReason()
	{
		return FCAdESReason;
	}

	public TSBCAdESSignatureValidity getCAdESValidity()
	{
		return FCAdESValidity;
	}

	/**
	 * Returns a deep copy, so changing the result leaves this handler's handler untouched;
	 * setOnSign copies in the other direction.
	 */
	public TSBSMimeCAdESSign getOnSign()
	{
		TSBSMimeCAdESSign result = new TSBSMimeCAdESSign();
		FOnSign.fpcDeepCopy(result);
		return result;
	}

	public TSBSMimeCAdESValidate getOnValidate()
	{
		TSBSMimeCAdESValidate result = new TSBSMimeCAdESValidate();
		FOnValidate.fpcDeepCopy(result);
		return result;
	}

	public boolean getUseCAdES()
	{
		return FUseCAdES;
	}

	/**
	 * Acts only on parse state ordinal 15, and not when both bStop and bHandleOnly are set; this
	 * handler is passed in as the root. Returns 9 when decoding fails, 1 when decoding succeeds
	 * but fErrors is nonzero, and 0 otherwise.
	 */
	@Override
	public int onParse(TElStream Stream, String Part, String HeaderCharset, String BodyCharset, short AOptions, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean bActivatePartHandlers, TElOnParseState bPart, int iLevel, TSBBoolean bStop, TSBBoolean bHandleOnly)
	{
		int ret = 0;
		if (bPart.fpcOrdinal() == 15 && !TSBBoolean.and(bStop, bHandleOnly))
		{
			if (!decoderDecode(HeaderCharset, BodyCharset, AOptions, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers, this))
				ret = 9;
			else
			{
				if (fErrors != 0)
					ret = 1;
			}
		}
		return ret;
	}

	/**
	 * Parses one MIME entity from aStream: first the header, then a part built for that header,
	 * with option bit 2 added. If the new part's handler is this class, the storage, CAdES flag
	 * and OnValidate handler are passed down. Nested PKCS data is decoded with the same root
	 * handler, and its states are merged upward. For any other handler, the result is true only
	 * for parse results 0 or 1.
	 */
	public final boolean processRecursive(TElMessagePartHandlerSMimeCAdES RootHandler, TElStream aStream, String HeaderCharset, String BodyCharset, short AOptions, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean bActivatePartHandlers)
	{
		boolean ret = false;
		AnsiString partStr = SBMIME.getHeaderFromStream(aStream);
		TElMessageHeader ph = new TElMessageHeader();
		ret = true;
		String[] charsetRef = new String[1];
		ArrayHelper.initStringElement(charsetRef, 0);
		charsetRef[0] = HeaderCharset;
		ph.parse(partStr, charsetRef, IgnoreHeaderNativeCharset);
		AnsiString[] partStrRef = new AnsiString[1];
		ArrayHelper.initObjectElement(partStrRef, 0);
		partStrRef[0] = partStr;
		SBUtils.releaseString(partStrRef);
		// With option bit 1, the header is recorded as starting at 0, with a body length equal to
		// the stream position after the header was read.
		if ((short)(AOptions & 1) == 1)
		{
			ph.setStreamPosBegin(0);
			ph.setBodyLen((int) aStream.getPosition());
		}
		fDecoderDecodedPart = TElMessagePart.createPartForHeader(ph, fElMessagePart.getParentMessage(), fElMessagePart.getParent());
		int parseResult = fDecoderDecodedPart.parse(ph, aStream, "", HeaderCharset, BodyCharset, (short)(AOptions | 2), IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers);
		boolean parsed = parseResult == 0 || parseResult == 1;
		if (fDecoderDecodedPart.getMessagePartHandler() instanceof TElMessagePartHandlerSMimeCAdES)
		{
			TElMessagePartHandlerSMimeCAdES bph = (TElMessagePartHandlerSMimeCAdES) fDecoderDecodedPart.getMessagePartHandler();
			bph.setCertificatesStorage(fCertificatesStorage);
			bph.setUseCAdES(getUseCAdES());
			bph.setOnValidate(getOnValidate());
			if (bph.isApplicationPkcsData(fDecoderDecodedPart))
			{
				ret = bph.decoderDecode(HeaderCharset, BodyCharset, (short)(1 | 2 | 4), IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, bActivatePartHandlers, RootHandler);
				if (bph.decoderIsCrypted())
					fDecoderCrypted = true;
				if (bph.getDecoderDecodedPart() != null)
				{
					if (bph.fDecoderSigned)
					{
						fDecoderSigned = true;
						// Once the outer verdict has ordinal 1 it is kept, and later nested
						// results do not overwrite it.
						if (fDecoderSignIsCorrectly.fpcOrdinal() != 1)
							fDecoderSignIsCorrectly = bph.fDecoderSignIsCorrectly;
					}
					TElMessagePart bodyPart = null;
					bodyPart = fDecoderDecodedPart;
					// The inner decoded part becomes this handler's result, and the inner
					// handler's reference is cleared before the intermediate wrapper part is
					// freed.
					fDecoderDecodedPart = bph.getDecoderDecodedPart();
					bph.setDecoderDecodedPart(null);
					{
						Object[] bodyPartRef = {bodyPart};
						SBUtils.freeAndNil(bodyPartRef);
						bodyPart = (TElMessagePart) bodyPartRef[0];
					}
				}
			}
			else
			{
				// A signed-only nested part updates the verdict, and makes the result false unless
				// the merged verdict ordinal is 2.
				if (bph.decoderIsSignedOnly())
				{
					fDecoderSigned = true;
					if (fDecoderSignIsCorrectly.fpcOrdinal() != 1)
						fDecoderSignIsCorrectly = bph.fDecoderSignIsCorrectly;
					if (fDecoderSignIsCorrectly.fpcOrdinal() != 2)
						ret = false;
				}
			}
		}
		else
			ret = parsed;
		return ret;
	}

	/**
	 * Copies the given holder into the existing field, so value must not be null.
	 */
	public void setOnSign(TSBSMimeCAdESSign value)
	{
		value.fpcDeepCopy(FOnSign);
	}

	public void setOnValidate(TSBSMimeCAdESValidate value)
	{
		value.fpcDeepCopy(FOnValidate);
	}

	public void setUseCAdES(boolean value)
	{
		FUseCAdES = value;
	}

	/**
	 * With CAdES off, signing belongs to the base class. With it on, a null storage fails with
	 * code 81921. When FSigningCertIndex is out of range, the storage must hold at least one
	 * certificate with a private key, or code 81922 is raised. Each signature gets the digest
	 * algorithm and an SMIMECapabilities attribute, and mMsg is written to SignedStream after the
	 * loop.
	 */
	@Override
	public void sign(TElStream Stream, TElStream SignedStream, TElCustomCertStorage aCertStorage, int DigestAlgorithm, boolean Encrypt, boolean aDetached)
	{
		if (!FUseCAdES)
			super.sign(Stream, SignedStream, aCertStorage, DigestAlgorithm, Encrypt, aDetached);
		else
		{
			if (aCertStorage == null)
				throw new ElSMimeException(81921, "No signing certificate storage");
			// With FSigningCertIndex 3 and two certificates, private keys are counted over indices
			// 0 and 1. An index of -1 always takes this check.
			if (FSigningCertIndex < 0 || aCertStorage.getCount() <= FSigningCertIndex)
			{
				int lastIndex = aCertStorage.getCount() - 1;
				int i = -1;
				int keyCount = 0;
				if (lastIndex >= 0)
				{
					do 
					{
						i+=1;
						if (aCertStorage.getCertificate(i).getPrivateKeyExists())
							keyCount+=1;
					}
					while (lastIndex > i);
				}
				if (keyCount == 0)
					throw new ElSMimeException(81922, "No signing certificate with private key available in the storage");
			}
			TElSignedCMSMessage mMsg = new TElSignedCMSMessage();
			TElCAdESSignatureProcessor ln = new TElCAdESSignatureProcessor();
			try 
			{
				mMsg.setDetached(aDetached);
				mMsg.createNew(Stream, 0L, SBStreams.streamSize(Stream));
				int lastIndex = aCertStorage.getCount() - 1;
				int i = -1;
				if (lastIndex >= 0)
				{
					do 
					{
						i+=1;
						// When FSigningCertIndex is nonnegative, only index 0 receives a
						// signature. When it is negative, every certificate holding a private key
						// gets a signature of its own.
						if ((FSigningCertIndex >= 0 && i == 0 || FSigningCertIndex < 0 && aCertStorage.getCertificate(i).getPrivateKeyExists()))
						{
							TElCMSSignature signature;
							signature = mMsg.getSignature(mMsg.addSignature());
							signature.setDigestAlgorithm(DigestAlgorithm);
							byte[] signPref;
							// SMIMECapabilities attribute value listing the supported algorithms
							TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
							try 
							{
								// Builds a DER SEQUENCE (tag 48) of SEQUENCEs. Each inner SEQUENCE
								// holds an OBJECT IDENTIFIER (tag 6), and the two RC2 entries also
								// hold an INTEGER (tag 2) parameter. The order of the addField
								// calls is the order of the capabilities in the encoding.
								Tag.setTagId((byte) 48);
								TElASN1ConstrainedTag seqDesEde3 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqDesEde3.setTagId((byte) 48);
								TElASN1SimpleTag oidDesEde3 = (TElASN1SimpleTag) seqDesEde3.getField(seqDesEde3.addField(false));
								oidDesEde3.setTagId((byte) 6);
								oidDesEde3.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC));
								TElASN1ConstrainedTag seqRc2 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqRc2.setTagId((byte) 48);
								TElASN1SimpleTag oidRc2 = (TElASN1SimpleTag) seqRc2.getField(seqRc2.addField(false));
								oidRc2.setTagId((byte) 6);
								oidRc2.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC));
								TElASN1SimpleTag keyBitsRc2 = (TElASN1SimpleTag) seqRc2.getField(seqRc2.addField(false));
								keyBitsRc2.setTagId((byte) 2);
								keyBitsRc2.setContent(SBUtils.bytesOfString("\0\u0080"));
								TElASN1ConstrainedTag seqAes128 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqAes128.setTagId((byte) 48);
								TElASN1SimpleTag oidAes128 = (TElASN1SimpleTag) seqAes128.getField(seqAes128.addField(false));
								oidAes128.setTagId((byte) 6);
								oidAes128.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC));
								TElASN1ConstrainedTag seqAes192 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqAes192.setTagId((byte) 48);
								TElASN1SimpleTag oidAes192 = (TElASN1SimpleTag) seqAes192.getField(seqAes192.addField(false));
								oidAes192.setTagId((byte) 6);
								oidAes192.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC));
								TElASN1ConstrainedTag seqAes256 = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqAes256.setTagId((byte) 48);
								TElASN1SimpleTag oidAes256 = (TElASN1SimpleTag) seqAes256.getField(seqAes256.addField(false));
								oidAes256.setTagId((byte) 6);
								oidAes256.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC));
								TElASN1ConstrainedTag seqRc2Short = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqRc2Short.setTagId((byte) 48);
								TElASN1SimpleTag oidRc2Short = (TElASN1SimpleTag) seqRc2Short.getField(seqRc2Short.addField(false));
								oidRc2Short.setTagId((byte) 6);
								oidRc2Short.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC));
								TElASN1SimpleTag keyBitsRc2Short = (TElASN1SimpleTag) seqRc2Short.getField(seqRc2Short.addField(false));
								keyBitsRc2Short.setTagId((byte) 2);
								keyBitsRc2Short.setContent(SBBufferUtils.getByteArrayFromByte((byte) 64));
								TElASN1ConstrainedTag seqDes = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqDes.setTagId((byte) 48);
								TElASN1SimpleTag oidDes = (TElASN1SimpleTag) seqDes.getField(seqDes.addField(false));
								oidDes.setTagId((byte) 6);
								oidDes.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC));
								TElASN1ConstrainedTag seqSha1Rsa = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
								seqSha1Rsa.setTagId((byte) 48);
								TElASN1SimpleTag oidSha1Rsa = (TElASN1SimpleTag) seqSha1Rsa.getField(seqSha1Rsa.addField(false));
								oidSha1Rsa.setTagId((byte) 6);
								oidSha1Rsa.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA));
								// first call only reports the required size
								byte[][] bufferRef = new byte[1][];
								ArrayHelper.initByteArrayElement(bufferRef, 0);
								bufferRef[0] = new byte[0];
								int[] sizeRef = new int[1];
								int[] requiredSizeRef = {0};
								Tag.saveToBuffer(bufferRef, 0, requiredSizeRef);
								int requiredSize = requiredSizeRef[0];
								sizeRef[0] = requiredSize;
								// The buffer is resized to the reported size, and sizeRef carries
								// that size into the second call, which writes the encoding.
								byte[] resized = (byte[]) ArrayHelper.resizeArray(bufferRef[0], new byte[requiredSize], false, true);
								byte[][] outputRef = new byte[1][];
								ArrayHelper.initByteArrayElement(outputRef, 0);
								outputRef[0] = resized;
								Tag.saveToBuffer(outputRef, 0, sizeRef);
								signPref = outputRef[0];
							}
							finally
							{
								Object[] tagRef = {Tag};
								SBUtils.freeAndNil(tagRef);
								Tag = (TElASN1ConstrainedTag) tagRef[0];
							}
							// Appends the attribute at the next free index, so attributes already
							// present are kept; with 2 existing attributes it lands at index 2.
							int j = signature.getCustomSignedAttributes().getCount();
							signature.getCustomSignedAttributes().setCount(j + 1);
							signature.getCustomSignedAttributes().setAttribute(j, TByteArrayConst.assign_2(SBConstants.SB_OID_SMIME_CAPABILITIES));
							signature.getCustomSignedAttributes().getValue(j).add(signPref);
							byte[][] signPrefRef = new byte[1][];
							ArrayHelper.initByteArrayElement(signPrefRef, 0);
							signPrefRef[0] = signPref;
							SBUtils.releaseArray(signPrefRef);
							if (!FUseCAdES)
							{
								signature.setSigningTime((!SBDateUtils.isEmptyDateTime(getEncoderSignTime()) ? SBDateUtils.dateTimeClone(getEncoderSignTime()) : SBDateUtils.dateTimeUtcNow()));
								signature.sign(aCertStorage.getCertificate(i), null);
							}
							else
							{
								// The shared processor is pointed at the new signature, and doSign
								// hands it to OnSign. No signing happens here beyond that call,
								// and the same processor serves every signer in turn.
								ln.setSignature(signature);
								doSign(ln);
							}
						}
					}
					while (lastIndex > i);
				}
				// Saved only after every signer has been added. The finally block frees the
				// processor before mMsg.
				mMsg.save(SignedStream);
			}
			finally
			{
				Object[] lnRef = {ln};
				SBUtils.freeAndNil(lnRef);
				ln = (TElCAdESSignatureProcessor) lnRef[0];
				Object[] msgRef = {mMsg};
				SBUtils.freeAndNil(msgRef);
				mMsg = (TElSignedCMSMessage) msgRef[0];
			}
		}
	}

	/**
	 * Only allocates the event holders. The base class's no-argument constructor runs implicitly,
	 * and FUseCAdES keeps the Java default of false.
	 */
	public TElMessagePartHandlerSMimeCAdES()
	{
		FOnSign = new TSBSMimeCAdESSign();
		FOnValidate = new TSBSMimeCAdESValidate();
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker used by create: invoke passes AOwner as the single argument and casts the
	 * result to this handler class.
	 */
	public static final class __fpc_virtualclassmethod_pv_t84 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t84(MethodRecord method)
		{
			super(method);
		}

		public final TElMessagePartHandlerSMimeCAdES invoke(DestructibleObject AOwner)
		{
			return (TElMessagePartHandlerSMimeCAdES) invokeObjectFunc(new Object[] {AOwner});
		}

		public __fpc_virtualclassmethod_pv_t84(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t84()
		{
		}
	}

}
